/*
 * Keeps rolling on-disk debug logs and uploads crash reports with those logs attached. writeLog
 * formats a line on the calling thread and queues it on the single thread created by init. That
 * thread appends the line to logger.log.0 and shifts older files up by index when the size cap is
 * hit. postCrashLog sends each file in crashlog as an "m06" message, attaching logs from the
 * ziplogger subdirectory of the same name, and counts sends per day in SharedPreferences, stopping
 * at 100.
 */
package com.ixvirex.sdk.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;

import com.ixvirex.sdk.core.AnalyticsCoreHelper;
import com.ixvirex.sdk.internal.DroiLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Handle datas of logs
 */
public class LoggerManager {

    private static final String TAG = "LoggerManager";
    /**
     * Size cap in bytes for logger.log.0; appendLog compares it with the current file size plus
     * the new message's byte length.
     */
    private static int maxLogSize = 10000;//单位:字节
    /**
     * Number of rotated files kept, indices 0 to maxLogFiles - 1, with 0 newest; appendLog deletes
     * indices from this value up to 4.
     */
    private static int maxLogFiles = 5;
    /**
     * Null until init runs; writeLog silently drops lines while it is null.
     */
    private static ExecutorService executor;


    /**
     * Get log file path
     */
    private static String logFilePath(String dirPath, int index) {
        return FileUtils.joinPath(dirPath, "logger.log." + index);
    }

    /**
     * @param zipName 压缩文件名称
     * @return 压缩前的文件
     */
    private static StringBuilder readLogs(String zipName) {
        // Returns null only when the root directory can't be resolved; other failures are logged
        // and whatever was read so far is returned.
        String zipDirPath;
        try {
            zipDirPath = FileUtils.getRootDir() + File.separator + "ziplogger" + File.separator + zipName;
        } catch (IOException e) {
            DroiLog.e(TAG, e);
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();

        try {
            // Reading from the highest index down puts the oldest content first, e.g. .4, then .1,
            // then .0.
            int k = maxLogFiles - 1;
            //先读取压缩日志文件最早的数据
            for (int j = k; j >= 0; j--) {
                String oldPath = logFilePath(zipDirPath, j);
                if (FileUtils.exists(oldPath)) {
                    stringBuilder.append(FileUtils.readFile(oldPath));
                }
            }
            //删除压缩后的日志
            for (int i = 0; i < 5; i++) {
                String zipEntry = logFilePath(zipDirPath, i);
                FileUtils.deleteFile(zipEntry);
            }
        } catch (Exception e) {
            DroiLog.e(TAG, e);
        }

        return stringBuilder;
    }


    public static void init() {
        executor = Executors.newSingleThreadExecutor();
    }


    /**
     * 保存错误数量
     *
     * @param num 错误数量
     */
    private static void saveErrorCount(int num) {
        // Stored as "date::count" with the date from today(), which getErrorCount parses back;
        // DataSender.context must be set before this runs.
        SharedPreferences prefs = DataSender.context.getSharedPreferences("Droi_Error_SharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("error_count", today() + "::" + num);
        editor.apply();//异步提交
    }

    /**
     * 记录日志
     *
     * @param level
     * @param tag
     * @param msg
     */
    protected static void writeLog(final int level, final String tag, final String msg) {
        if (!Config.logEnabled) {
            return;
        }
        try {
            //后台线程打印日志
            if (executor != null) {
                executor.execute(new Runnable() {
                    // These field initializers run when the Runnable is created on the calling
                    // thread, so the timestamp is the call time and an IOException from getRootDir
                    // reaches the catch below.
                    String message = formatLine(level, tag, msg);
                    String logDir = FileUtils.getRootDir() + File.separator + "logger";

                    @Override
                    public void run() {
                        appendLog(message, logDir);
                    }
                });
            }
        } catch (IOException e) {
            DroiLog.e(TAG, e);
        }
    }

    /**
     * 上传日志，上传后删除压缩文件
     */
    protected static void postCrashLog() {
        DroiLog.i(TAG, "post crashLog");
        File crashDir;
        File zipLoggerDir;

        try {
            crashDir = new File(FileUtils.getRootDir(), "crashlog");
            zipLoggerDir = new File(FileUtils.getRootDir(), "ziplogger");
        } catch (IOException e) {
            DroiLog.e(TAG, e);
            return;
        }

        // Nothing is sent or deleted when crashlog is empty or the device id is null, so those
        // files wait for a later call.
        if (FileUtils.hasFiles(crashDir)) {
            String did = AnalyticsCoreHelper.getDeviceId();
            if (did != null) {
                Map<String, String> crashMap = new HashMap<String, String>();
                File[] fileNames = crashDir.listFiles();
                if (fileNames != null) {
                    for (File file : fileNames) {
                        String content = FileUtils.readFile(file.getAbsolutePath());
                        crashMap.put(file.getName(), content);
                    }
                }
                if (crashMap == null || crashMap.size() == 0) {
                    return;
                }
                Iterator iter = crashMap.entrySet().iterator();
                MessageHeader header = new MessageHeader(1, 0, 2, "m06");

                try {
                    while (iter.hasNext()) {
                        int errorCount = getErrorCount();
                        // The daily cap is rechecked before every file, since each send raises the
                        // stored count by one; at 100 the loop stops.
                        if (errorCount >= 100) {
                            DroiLog.i(TAG, "exceed maximum");
                            break;
                        }
                        Map.Entry entry = (Map.Entry) iter.next();
                        if (entry != null && entry.getValue() != null && entry.getKey() != null) {
                            //日志文件路径
                            String logFilePath = FileUtils.getRootDir() + File.separator + "ziplogger" + File.separator + entry.getKey();
                            // Each crash file must hold JSON with an "mc" object; "did" and the
                            // encoded logs as "plog" are added to it before sending.
                            try {
                                //读取错误信息
                                JSONObject jsonObject = new JSONObject((String) entry.getValue());
                                //获取mc内容
                                JSONObject jsonMc = jsonObject.getJSONObject("mc");
                                //读取日志
                                StringBuilder sb = readLogs((String) entry.getKey());
                                String logContent;
                                jsonMc.put("did", did);
                                if (sb == null || sb.length() == 0) {
                                    logContent = "";
                                } else {
                                    logContent = CommonUtils.encode(sb.toString());
                                }

                                jsonMc.put("plog", logContent);

                                //累计错误数
                                saveErrorCount(errorCount + 1);
                                DataSender.send(header.toString(), jsonObject.toString());
                            } catch (Exception e) {
                                DroiLog.e(TAG, e);
                            } finally {
                                FileUtils.deleteFile(logFilePath);
                            }
                        }
                    }
                } catch (Exception e) {
                    DroiLog.e(TAG, e);
                } finally {
                    // Both directories are emptied after the loop even when it stopped at the cap,
                    // so crash files not yet sent are discarded.
                    try {
                        //将文件夹中的文件清空
                        FileUtils.clearDirectory(crashDir);
                        FileUtils.clearDirectory(zipLoggerDir);
                    } catch (Exception e) {
                        DroiLog.e(TAG, e);
                    }
                }
            }
        } else {
            DroiLog.i(TAG, "Have no crashlog file");
        }
    }


    /**
     * @param message   message
     * @param dirLogger the directory of the logger files
     */
    private static void appendLog(final String message, final String dirLogger) {
        if (FileUtils.isEmpty(message) || FileUtils.isEmptyArray(message.getBytes()) || FileUtils.isEmpty(dirLogger)) {
            return;
        }

        File loggerFile = new File(dirLogger);
        if (!loggerFile.exists()) {
            loggerFile.mkdirs();
        }

        int logSize = message.getBytes().length;
        //删除多余的日志文件
        for (int i = maxLogFiles; i < 5; i++) {
            // Deletes any files with an index from maxLogFiles up to 4, outside the kept range;
            // with maxLogFiles at 5 nothing is deleted.
            String zipEntry = logFilePath(dirLogger, i);
            FileUtils.deleteFile(zipEntry);
        }

        //最新日志路径
        String path = logFilePath(dirLogger, 0);
        //日志文件大小
        long logFileSize = FileUtils.fileSize(path);

        // Rotation starts only when the new bytes would push logger.log.0 past maxLogSize, e.g.
        // 9,990 bytes plus a 20-byte message gives 10,010 > 10,000.
        if (logFileSize + logSize > maxLogSize) {
            for (int i = 0; i < maxLogFiles; i++) {
                //目标文件路径
                String newPath = logFilePath(dirLogger, i);
                // Picks the first free index, or the last one when all are taken. With .0 and .1
                // present and .2 missing, i is 2: .1 moves to .2, .0 to .1, and the append below
                // starts a fresh .0. With all five present, .4 is deleted and every file shifts
                // up.
                if (!FileUtils.exists(newPath) || i == maxLogFiles - 1) {

                    if (i == maxLogFiles - 1) {
                        //文件滚动
                        FileUtils.deleteFile(newPath);
                    }
                    //文件从后向前移动
                    for (int j = i - 1; j >= 0; j--) {
                        String oldPath = logFilePath(dirLogger, j);
                        String newPath2 = logFilePath(dirLogger, j + 1);
                        FileUtils.moveFile(oldPath, newPath2);
                    }
                    FileUtils.appendText(path, message);
                    break;
                }
            }
        } else {
            FileUtils.appendText(path, message);
        }
    }

    /**
     * 提取保存的错误数
     */
    protected static int getErrorCount() {
        SharedPreferences prefs = DataSender.context.getSharedPreferences("Droi_Error_SharedPref", Context.MODE_PRIVATE);
        String str = prefs.getString("error_count", "");

        String savedDate = "";
        long errNum = -1;

        if (!str.isEmpty()) {
            try {
                // An unreadable value, such as one without "::", leaves errNum at -1 and falls
                // through to a reset.
                String[] items = str.split("::");
                savedDate = items[0];
                errNum = Integer.valueOf(items[1]);
            } catch (Exception e) {
                DroiLog.e(TAG, e);
            }
        }

        // A count from a different day, or none at all, is reset to 0 and written back, so the cap
        // of 100 applies per calendar day in the default time zone.
        if (errNum < 0 || !savedDate.equals(today())) {
            errNum = 0;
            saveErrorCount(0);
        }

        return (int) errNum;
    }

    /**
     * 格式化日志内容
     */
    private static String formatLine(int level, String tag, String msg) {
        SparseArray<String> levels = new SparseArray<String>();
        levels.put(Log.VERBOSE, " V/");
        levels.put(Log.DEBUG, " D/");
        levels.put(Log.INFO, " I/");
        levels.put(Log.WARN, " W/");
        levels.put(Log.ERROR, " E/");
        return CommonUtils.formatTime(System.currentTimeMillis()) + levels.get(level) + tag + ": " + msg;
    }

    /**
     * 今天日期字符串
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }
}
