/*
 * Subclass of b whose write also keeps a running byte count, seeded from c.e.b(), and reports
 * progress through c.e.a and h.access$6100 with code 2100. Reports happen at most about once per
 * second, plus once when the count exactly equals the total a.
 */
package com.huawei.hms.update.a;

import java.io.File;
import java.io.IOException;

class i extends b {
   final h c;
   final int a;
   final String b;
   /**
    * Last report time, starting at 0 so the first write reports.
    */
   private long d = 0L;
   private int e;

   i(h outer, File file, int bufferSize, int total, String key) throws IOException {
      super(file, bufferSize);
      this.c = outer;
      this.a = total;
      this.b = key;
      this.e = this.c.e.b();
   }

   @Override
   public void write(byte[] buffer, int offset, int length) throws IOException {
      super.write(buffer, offset, length);
      this.e += length;
      // Once the count passes 209715200, writes continue but nothing more is reported.
      if (this.e <= 209715200) {
         long now = System.currentTimeMillis();
         // report at most once per second, and always on completion
         if (Math.abs(now - this.d) > 1000L) {
            this.d = now;
            this.a(this.e);
         }

         if (this.e == this.a) {
            this.a(this.e);
         }

      }
   }

   private void a(int progress) {
      this.c.e.a(this.c.b(), progress, this.b);
      h.access$6100(this.c, 2100, progress, this.a);
   }
}
