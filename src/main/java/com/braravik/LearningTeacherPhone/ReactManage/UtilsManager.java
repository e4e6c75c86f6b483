/*
 * Native module that exposes device utilities to JavaScript under the name returned by getName. It
 * supplies a device UUID as a constant, starts phone calls and the settings screen, queues an APK
 * download, checks notification permission through reflection, and saves a captured view as a JPEG
 * file. takeScreenShot keeps its bitmap in a shared field that recycleQrBmp frees, and each new
 * capture rebuilds the drawing cache rather than reusing that bitmap. Results go back to
 * JavaScript through callbacks, as maps or as strings.
 */
package com.braravik.LearningTeacherPhone.ReactManage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.braravik.LearningTeacherPhone.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UtilsManager extends ReactContextBaseJavaModule {

    /**
     * Holds the drawing cache from the last capture; it is written on the UI thread in
     * takeScreenShot and cleared by recycleQrBmp.
     */
    private Bitmap shareQrCodeBmp = null;

    public UtilsManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    //定义app常用变量
    @Override
    public Map<String, Object> getConstants() {
        // JavaScript reads the UUID as a plain string under the key getUUID rather than calling a
        // method for it.
        final Map<String, Object> constants = new HashMap<>();
        constants.put("getUUID", getUUID(getReactApplicationContext()));
        return constants;
    }

    //获取设备唯一码，调用接口需要READ_PHONE_STATE权限
    @SuppressLint("HardwareIds")
    private String getUUID(Context context) {
        // Three identifiers, each forced to non-null by excludeNull, are combined into a UUID
        // whose string form stays the same as long as those identifiers do not change.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = excludeNull(tm.getDeviceId());// 获取设备唯一号码
        // The SIM serial hash is later masked with 0xffffffffL, so a negative hash such as -1
        // becomes 0x00000000FFFFFFFF instead of sign-extending to all ones and erasing the device
        // hash bits.
        String tmSerial = excludeNull(tm.getSimSerialNumber());// 获取设备SIM卡唯一标识

        // The Android ID hash fills the high 64 bits. The device ID hash is shifted into the upper
        // half of the low 64 bits and the SIM serial hash, unsigned, fills the lower half.
        String androidId = excludeNull(Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID));

        // 使用上面3个唯一标识，生成UUID，可唯一标识该手机
        return new UUID(androidId.hashCode(), (((long) tmDevice.hashCode())<<32)
                | (tmSerial.hashCode() & 0xffffffffL)).toString();
    }

    //拨打电话
    @ReactMethod
    public void callTel(String number) {
        // ACTION_CALL dials at once without a confirmation screen, which needs the CALL_PHONE
        // permission at run time.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        getCurrentActivity().startActivity(intent);
    }

    //回收旧的bitmap，并置null
    @ReactMethod
    public void recycleQrBmp() {
        // The isRecycled guard means repeated calls do nothing after the first.
        if(shareQrCodeBmp !=null && !shareQrCodeBmp.isRecycled()) {
            shareQrCodeBmp.recycle();
            shareQrCodeBmp =null;
        }
    }

    //获取android bitmap
    @ReactMethod
    public void takeScreenShot(final int tag, final Callback callback) {
        // The work is queued as a UI block so it runs on the UI thread after pending view updates,
        // where the React tag can be resolved to its native view.
        final ReactApplicationContext reactContext = getReactApplicationContext();
        UIManagerModule uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
        uiManager.addUIBlock(new UIBlock() {
            @Override
            public void execute (NativeViewHierarchyManager nativeViewHierarchyManager){
                View view = nativeViewHierarchyManager.resolveView(tag);
                view.setDrawingCacheEnabled(true);
                // A fresh cache each time, since recycleQrBmp may have recycled the last one.
                view.destroyDrawingCache();
                view.buildDrawingCache();
                // getDrawingCache returns null when the view cannot be drawn into a cache, for
                // example a zero-size view, and that leads to the failure branch.
                shareQrCodeBmp = view.getDrawingCache();

                if(shareQrCodeBmp !=null) {
                    // 保存图片
                    String fileName = System.currentTimeMillis()+".jpg";
                    //获取手机sd卡的根目录
                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                        + "/hfjytemfiles");
                    // The stream is declared outside the try so the finally block can close it
                    // whether compress succeeded or threw.
                    FileOutputStream outputStream = null;
                    // If the directory cannot be created, opening the stream fails and the capture
                    // is reported as failed.
                    if (!mediaStorageDir.exists()) {
                        mediaStorageDir.mkdir();
                    }

                    File imageFile = new File(mediaStorageDir.getAbsolutePath()+"/",fileName);
                    // saved stays false when the file cannot be opened or written, so every I/O
                    // failure ends in the same failure callback as a failed compress.
                    boolean saved = false;
                    try {
                        // 图片文件路径
                        outputStream = new FileOutputStream(imageFile);
                        // Quality 100 is the highest JPEG quality; compress returns false if the
                        // bitmap could not be encoded.
                        saved = shareQrCodeBmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.flush();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Each path through the block invokes the callback once with a map holding
                    // msg, and only the success path adds url with the absolute file path.
                    if (!saved) {
                        WritableMap map = Arguments.createMap();
                        map.putString("msg","截图失败!");
                        callback.invoke(map);
                        return;
                    }
                    // 其次把文件插入到系统图库
                    new SingleMediaScanner(reactContext,imageFile);
                    WritableMap map = Arguments.createMap();
                    map.putString("msg","截图已保存，快打开微信分享给好友吧");
                    map.putString("url",imageFile.getAbsolutePath());
                    callback.invoke(map);
                }else{
                    WritableMap map = Arguments.createMap();
                    map.putString("msg","截图失败!");
                    callback.invoke(map);
                }
            }
        });
    }

    //下载apk
    @ReactMethod
    public void downloadApk(String downloadUrl){
        Activity activity = getCurrentActivity();
        // A download is queued only when the current activity is MainActivity, because the
        // returned id is stored on its downloadId field; otherwise the call does nothing.
        if(activity !=null && activity instanceof MainActivity) {
            DownloadManager.Request request ;
            try {
                // DownloadManager.Request throws for URIs that are not http or https, so a bad URL
                // is only logged and the method returns without queuing anything.
                request = new DownloadManager.Request(Uri.parse(downloadUrl));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Restricting the download to Wi-Fi means it waits in the queue while the device has
            // only mobile data.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            // Every download is written to the same fixed file name in the public Downloads
            // directory.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "海风名师天团.apk");
            DownloadManager downLoadManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
            ((MainActivity)activity).downloadId =  downLoadManager.enqueue(request);
        }
    }

    // 检查系统消息权限状态
    @ReactMethod
    private void notificationPermission(Callback callback){
        // The callback receives the string "true" or "false", not a boolean.
        Context context = getReactApplicationContext();
        AppOpsManager appOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            // checkOpNoThrow and OP_POST_NOTIFICATION are looked up through reflection, so if
            // either is missing or inaccessible the exception is logged and the result is "false".
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the argument to get is ignored and the constant's int value
            // is read.
            int value = (int)opPostNotificationValue.get(Integer.class);
            int mode =  (Integer)checkOpNoThrowMethod.invoke(appOps, value, uid, pkg);
            // Any mode other than MODE_ALLOWED, such as ignored or errored, falls through to
            // "false".
            if(mode==AppOpsManager.MODE_ALLOWED) {
                callback.invoke("true");
                return;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        callback.invoke("false");
    }

    //跳转到设置页面
    @ReactMethod
    private void gotoSetting() {
        Activity activity = getCurrentActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            activity.startActivity(intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            activity.startActivity(intent);
        }
    }

    /**
     * Null becomes an empty string, so the hashCode calls in getUUID never run on null.
     */
    private String excludeNull(String value){
        return value == null ? "" : value;
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this name in NativeModules.
        return "UtilsManager";
    }
}
