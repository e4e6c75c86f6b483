/*
 * Writes a snapshot of recent logcat output, together with log and exception lines supplied by the
 * caller, into a new text file under the SDK download directory, working on a background thread.
 * Every call queues one task on a shared single-thread executor, so tasks run one at a time in the
 * order they were submitted. A task makes sure polyvlog/<today> exists, deletes every entry in
 * polyvlog that is not named for today or yesterday, runs logcat, and then writes the file: a
 * timestamp header, the logList lines, a separator, the exceptionList lines, another separator,
 * and finally the logcat output or the error text. If a directory cannot be made, or the file
 * cannot be created or written, the task logs the message, reports it and then the exception list
 * through PolyvTestEvent, and stops.
 */
package com.easefun.polyvsdk.log;

import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvDevMountInfo;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>
 * 日志记录文件工具
 * <p>
 * <p>
 * 1.保留最多两天的日志 2.保留最近的70行的日志
 */
public class PolyvLogFile {
    /**
     * Tag used for every android.util.Log call in this class.
     */
    private static final String TAG = "PolyvLogFile";
    /**
     * Because there is only one worker thread, the directory cleanup and file write of one call
     * never overlap those of another call.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Passes null for both lists, and the task treats null as an empty section.
     */
    public static void extractLogcat2File(final String playId, final String videoId) {
        extractLogcat2File(playId, videoId, null);
    }

    /**
     * Passes null for logList, so only the exception section can have content.
     */
    public static void extractLogcat2File(final String playId, final String videoId, final List<String> exceptionList) {
        extractLogcat2File(playId, videoId, exceptionList, null);
    }

    /**
     * 提取播放器的日志
     *
     * @param playId        播放id
     * @param videoId       视频的vid
     * @param exceptionList 记录视频播放的过程中的异常集合（主要是播放过程中的异常集合）
     */
    public static void extractLogcat2File(final String playId, final String videoId, final List<String> exceptionList, final List<String> logList) {
        // 使用线程池来提取日志
        executorService.execute(new Runnable() {
            // All file and process work runs here on the executor thread, so the caller never
            // blocks on disk or logcat.
            @Override
            public void run() {
                // 下载目录
                File externalFilesDir = PolyvSDKClient.getInstance().getDownloadDir();
                // 如果 日志目录不存在 则创建
                if (!PolyvDevMountInfo.getInstance().mkdirs(externalFilesDir)) {
                    // Each early return reports two events: first this one-line message, then the
                    // caller's exception list, so the exceptions still reach PolyvTestEvent even
                    // though no file is written.
                    final String logMessage = "download not exists";
                    Log.e(TAG, logMessage);
                    sendErrorTestEvent(playId, videoId, logMessage);
                    PolyvTestEvent.sendExceptionListToTestEvent(playId, videoId, exceptionList);
                    return;
                }
                // 日志保存目录
                File logRegisterDir = new File(externalFilesDir.getAbsolutePath(), "polyvlog");
                if (!PolyvDevMountInfo.getInstance().mkdirs(logRegisterDir)) {
                    final String logMessage = "polyvlog not exists";
                    Log.e(TAG, logMessage);
                    sendErrorTestEvent(playId, videoId, logMessage);
                    PolyvTestEvent.sendExceptionListToTestEvent(playId, videoId, exceptionList);
                    return;
                }
                // The same Calendar is later moved back one day to get yesterday's directory name,
                // so today's name must be built before that change.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // 今日的名字
                String nowDayName = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                        + calendar.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is zero-based, which is why 1 is added above. Nothing is
                // zero-padded, so month index 2 with day 5 gives the segment "3-5".
                File todayDir = new File(logRegisterDir, nowDayName);
                if (!PolyvDevMountInfo.getInstance().mkdirs(todayDir)) {
                    final String logMessage = "today not exists";
                    Log.e(TAG, logMessage);
                    sendErrorTestEvent(playId, videoId, logMessage);
                    PolyvTestEvent.sendExceptionListToTestEvent(playId, videoId, exceptionList);
                    return;
                }
                // The name comes from a second clock read in milliseconds, so each call normally
                // gets its own file. The exists check only matters if two names happen to collide.
                File logFile = new File(todayDir, "polyv_log_" + System.currentTimeMillis() + ".txt");
                if (!logFile.exists()) {
                    try {
                        logFile.createNewFile();
                    } catch (Exception e) {
                        String logMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                        Log.e(TAG, logMessage);
                        sendErrorTestEvent(playId, videoId, logMessage);
                        PolyvTestEvent.sendExceptionListToTestEvent(playId, videoId, exceptionList);
                        return;
                    }
                }

                // 把前天以前的日志目录删除，只保留今天和昨天的目录
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                // calendar.add rolls over month and year boundaries, so on the first day of a
                // month this gives the last day of the previous month.
                String yesterdayDirName = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                        + calendar.get(Calendar.DAY_OF_MONTH);
                // File.list returns null when the path is not a directory or cannot be read, and
                // the loop is skipped in that case.
                String[] fileList = logRegisterDir.list();
                if (fileList != null) {
                    for (String s : fileList) {
                        // The match is an exact string comparison, so any other entry, including
                        // plain files, is deleted.
                        if (!nowDayName.equals(s) && !yesterdayDirName.equals(s)) {
                            deleteDir(new File(logRegisterDir, s));
                        }
                    }
                }
                // error ends up holding one of three things: the exec failure message, the process
                // stderr text, or the logcat output itself, which is then written as the last
                // section.
                Process process = null;
                String error = "";
                try {
                    // -d dumps the buffer and exits, -v time adds timestamps, and -t 70 keeps only
                    // the last 70 lines.
                    String command = "logcat -d -v time -t 70";
                    process = Runtime.getRuntime().exec(command);
                } catch (Exception e) {
                    error = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                }
                // stderr is read to the end first. Only when it is empty is stdout read, so any
                // stderr text replaces the logcat output in the file.
                if (process != null) {
                    error = getProcessMessage(process.getErrorStream());
                    if (TextUtils.isEmpty(error)) {
                        error = getProcessMessage(process.getInputStream());
                    }
                }
                // hh is the 12-hour field and there is no AM/PM marker, so the header time does
                // not show morning or afternoon.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS", Locale.getDefault());
                StringBuilder sb = new StringBuilder();
                sb.append("============================================")
                        .append(simpleDateFormat.format(new Date()))
                        .append("============================================\n");
                if (logList != null) {
                    for (String s : logList) {
                        sb.append(s).append("\n");
                    }
                }
                sb.append("-------------------------------------------------\n");
                if (exceptionList != null) {
                    for (String s : exceptionList) {
                        sb.append(s).append("\n");
                    }
                }
                // The logcat text or error message goes after the second separator with no
                // trailing newline.
                sb.append("-------------------------------------------------\n").append(error);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(logFile);
                    // String.getBytes uses the platform default charset.
                    fos.write(sb.toString().getBytes());
                } catch (Exception e) {
                    String logMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                    Log.e(TAG, logMessage);
                    sendErrorTestEvent(playId, videoId, logMessage);
                    PolyvTestEvent.sendExceptionListToTestEvent(playId, videoId, exceptionList);
                    return;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        }
                    }
                }
                // waitFor runs only after both streams have been read to the end. An exit value of
                // 0 logs where the file was saved.
                if (process != null) {
                    try {
                        process.waitFor();
                    } catch (InterruptedException e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e));
                    }
                    int ret = process.exitValue();
                    Log.i(TAG, "logcat exit value " + ret + (ret == 0 ? " 错误日志保存在" + logFile.getAbsolutePath() + "请查看" : " 命令非正常退出"));
                }
            }

            // Copies the whole stream into memory through NIO channels, decodes it with the
            // default charset, and returns the text. If reading fails, it returns the exception
            // message instead. The channels and the stream are closed in every case.
            private String getProcessMessage(InputStream inputStream) {
                ReadableByteChannel readableByteChannel = null;
                ByteArrayOutputStream byteArrayOutputStream = null;
                WritableByteChannel writableByteChannel = null;
                try {
                    readableByteChannel = Channels.newChannel(inputStream);
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    writableByteChannel = Channels.newChannel(byteArrayOutputStream);

                    ByteBuffer byteBuffer = ByteBuffer.allocate(4 * 1024);
                    // read returns -1 at end of stream. flip makes the bytes just read available
                    // to write, and clear resets the buffer for the next read.
                    while (readableByteChannel.read(byteBuffer) != -1) {
                        byteBuffer.flip();
                        writableByteChannel.write(byteBuffer);
                        byteBuffer.clear();
                    }
                    byteBuffer.clear();
                    return byteArrayOutputStream.toString();
                } catch (Exception e) {
                    return PolyvSDKUtil.getExceptionFullMessage(e, -1);
                } finally {
                    if (writableByteChannel != null) {
                        try {
                            writableByteChannel.close();
                        } catch (IOException e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        }
                    }
                    if (byteArrayOutputStream != null) {
                        try {
                            byteArrayOutputStream.close();
                        } catch (IOException e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        }
                    }
                    if (readableByteChannel != null) {
                        try {
                            readableByteChannel.close();
                        } catch (IOException e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        }
                    }
                }
            }

            // Deletes depth-first and stops at the first child that cannot be deleted, returning
            // false. A path that does not exist counts as success.
            private boolean deleteDir(File dir) {
                if (dir.isDirectory()) {
                    String[] children = dir.list();
                    for (String aChildren : children) {
                        boolean success = deleteDir(new File(dir, aChildren));
                        if (!success) {
                            return false;
                        }
                    }
                }
                // 目录此时为空，可以删除
                if (dir.exists()) {
                    return dir.delete();
                } else {
                    return true;
                }
            }
        });
    }

    /**
     * Wraps a single message in a list so it goes through the same PolyvTestEvent call as
     * exception lists.
     */
    private static void sendErrorTestEvent(final String playId, final String videoId, String logMessage) {
        List<String> list = new ArrayList<>(1);
        list.add(logMessage);
        PolyvTestEvent.sendExceptionListToTestEvent(playId, videoId, list);
    }
}
