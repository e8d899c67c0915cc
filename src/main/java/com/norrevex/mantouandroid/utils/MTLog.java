/*
 * Logs messages to logcat and to a text file in the app's log directory, filtered by one global
 * level. init opens or rotates the file and must run before file output works; until then
 * appendLog only reports that its writer is null. Each error, warn or trace call formats one line,
 * writes and flushes it, and calls init again once the file reaches MAX_SIZE, which moves it to a
 * backup name. zipLogFiles packs the current and backup files into one archive.
 */
package com.norrevex.mantouandroid.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.norrevex.mantouandroid.MTApplication;
import com.norrevex.mantouandroid.config.MTConsts;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * <br>类描述: 本地文件日志打印根据模式自动适应日志的存储方式
 */

/**
 * @hide
 */

public final class MTLog {

    //---------------- Declare ---------------//
    public static final String TAG = "MTLog";

    /**
     * Timestamp at the start of each file line: month, day and time, with no year.
     */
    public static final String DATE_FORMAT = "MM-dd HH:mm:ss";

    /**
     * 524288 bytes; once the current file reaches this size it is moved to the backup name,
     * keeping disk use near two files of this size.
     */
    public static final int MAX_SIZE = 1024 * 512; // log日志 最大文件大小 512k

    private static final String LOG_NAME = "mantou.log"; //log名

    private static final String LOG_BACKUP_NAME = "mantou-Bak.log"; //备份log名


    /**
     * A call logs only when LOG_LEVEL is at or below that call's level: 0 lets trace, warn and
     * error through, 2 lets only error through, and at 3 none of the three writes anything.
     */
    private static int LOG_LEVEL = 0;
    public static final int LEVEL_TRACE = 0;
    public static final int LEVEL_WARNING = 1;
    public static final int LEVEL_ERROR = 2;
    public static final int LEVEL_KEYPATH = 3;
    public static final int LEVEL_NO_LOG = 4;

    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized appendLog,
     * which serialises access.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat(
            DATE_FORMAT);

    private static File mFile;
    private static FileWriter mFileWriter;
    private static BufferedWriter mBufferedWriter;

    /**
     * Kept so the next zipLogFiles call can delete the previous archive first.
     */
    private static String mZipFileName;// 日志 压缩 完成后的文件名

    //---------------- Action ---------------//

    /**
     * @hide
     */
    public static synchronized void init() {
        // Null when the log directory is unavailable; then only the error is reported, and any
        // existing writer is left as it was.
        String logPath = MTCommonUtils.getAbsPath(MTConsts.DIR_LOG);
        if(logPath == null) {
            error(TAG, "init failed!");
        } else {
            String logname = logPath + File.separator + LOG_NAME;
            String logname_bak = logPath + File.separator + LOG_BACKUP_NAME;
            //每次重新初始化先清空
            destroy();
            //---------------------------------------
            Boolean isWriteHeader = false;

            try {
                if (mFile == null) {
                    mFile = new File(logname);
                }

                if (!mFile.exists()) {
                    mFile.createNewFile();
                    isWriteHeader = true;
                } else { //---------------------------------------文件存在,检测文件大小是否已经超标
                    // Rotation: with a file of 600000 bytes, the old backup is deleted, this file
                    // is renamed to mantou-Bak.log, and a fresh mantou.log receives the header.
                    if (mFile.length() >= MAX_SIZE) {
                        File backFile = new File(logname_bak); //删除备份文件 将当前文件重命名
                        if (backFile.exists()) {
                            backFile.delete();
                        }
                        mFile.renameTo(backFile); // 重命名为备份文件
                        mFile = null;
                        mFile = new File(logname);
                        mFile.createNewFile();
                        isWriteHeader = true;
                    }
                }

                // Append mode keeps earlier lines when a file still below the limit is reopened.
                mFileWriter = new FileWriter(mFile, true);
                mBufferedWriter = new BufferedWriter(mFileWriter);

                // The header (device model, OS release, app version) goes only into a newly
                // created file. It is written through trace, so it is skipped above LEVEL_TRACE,
                // and the call re-enters the class lock this method already holds.
                if (isWriteHeader)
                    trace(TAG, getHeaderInfo());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @hide
     */
    public static synchronized void destroy() {
        try {
            mFile = null;

            if (mFileWriter != null) {
                mFileWriter.close();
                mFileWriter = null;
            }

            if (mBufferedWriter != null) {
                mBufferedWriter.close();
                mBufferedWriter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---------------- Tool Method ---------------//

    /**
     * 获取异常堆栈信息
     */
    public static String getExceptionStackTrace(Exception exp) {
        String exp_info = null;
        // Returns null for a null exception; otherwise toString() followed by one stack frame per
        // line.
        if (exp == null) return exp_info;
        exp_info = exp.toString();
        StackTraceElement[] stack_trace = exp.getStackTrace();
        for (int i = 0; stack_trace != null && i < stack_trace.length; i++) {
            exp_info += ("\n" + stack_trace[i].toString());
        }
        return exp_info;
    }

    /**
     * @hide
     */
    public static void printExceptionStackTrace(Exception exp) {
        if (exp == null) {
            return;
        }

        // Each frame becomes its own error line under the tag Exception, so nothing is written
        // when LOG_LEVEL is 3.
        error("Exception", "Exception: " + exp.toString());
        StackTraceElement[] stack_trace = exp.getStackTrace();

        for (int i = 0; stack_trace != null && i < stack_trace.length; i++) {
            error("Exception", stack_trace[i].toString());
        }
    }

    //---------------- Main Method ---------------//
    private static synchronized void appendLog(String logstr, String levelStr) {
        // Before init succeeds, or after destroy, lines go to logcat only.
        if (mBufferedWriter == null) {
            Log.e(TAG, "mBufferedWriter is null");
            return;
        }

        StringBuffer logbuf = new StringBuffer();
        // Line layout: timestamp, level letter, thread id, name and message, separated by tabs and
        // ending in CRLF.
        logbuf.append(SDF.format(new Date())).append("\t ").append(levelStr).append("\t").append(Thread.currentThread().getId())
                .append("\t").append(logstr).append("\r\n");

        try {
            mBufferedWriter.write(logbuf.toString());
            // Flushing every line keeps the file length current for the size check below.
            mBufferedWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (mFile != null && mFile.length() >= MAX_SIZE) {
                // Calling init from here is allowed because both are static synchronized on the
                // same class lock; init closes the writer and rotates the oversized file.
                init();
            }
        }
    }

    public static void error(String name, String msg) {
        if (LOG_LEVEL <= LEVEL_ERROR) {
            Log.e(name, Thread.currentThread().getId() + "  " + msg);
            appendLog(name + "\t" + msg, "e");
        }
    }

    public static void warn(String name, String msg) {
        if (LOG_LEVEL <= LEVEL_WARNING) {
            Log.w(name, Thread.currentThread().getId() + "  " + msg);
            appendLog(name + "\t" + msg, "w");
        }
    }

    public static void trace(String class_name, String msg) {
        if (LOG_LEVEL <= LEVEL_TRACE) {
            Log.i(class_name, Thread.currentThread().getId() + "  " + msg);
            appendLog(class_name + "\t" + msg, "i");
        }
    }

    public static void trace(String class_name, String msg, boolean condition) {
        if (condition && LOG_LEVEL <= LEVEL_TRACE) {
            Log.i(class_name, Thread.currentThread().getId() + "  " + msg);
            appendLog(class_name + "\t" + msg, "i");
        }
    }

    private static void setPriority(int priority) {
        LOG_LEVEL = priority;
    }

    /**
     * @hide
     */
    public static int getPriority() {
        return LOG_LEVEL;
    }

    /**
     * @hide
     */
    public static boolean openLog(int level) {
        boolean ret = false;
        // Accepts only LEVEL_TRACE to LEVEL_KEYPATH; openLog(4) returns false and leaves the level
        // unchanged.
        if (level < LEVEL_NO_LOG && level >= LEVEL_TRACE) {
            setPriority(level);
            ret = true;
        }

        return ret;
    }

    /**
     * @hide
     */
    public static void closeLog() {
        // Raises the threshold to LEVEL_ERROR, so errors are still logged while warnings and
        // traces stop.
        setPriority(LEVEL_ERROR);
    }

    /**
     * @hide
     */
    private static String getHeaderInfo() {
        StringBuilder headerInfo = new StringBuilder();
        headerInfo.append(Build.MODEL)
                .append("-")
                .append(Build.VERSION.RELEASE)
                .append("-")
                .append(MTApplication.sAppVersionName);
        return headerInfo.toString();
    }

    /**
     * 压缩需要的log文件到一个zip文件
     *
     * @return zip 文件名.
     */
    public static String zipLogFiles() {
        String logPath = MTCommonUtils.getAbsPath(MTConsts.DIR_LOG);
        // No log directory returns null, which differs from the empty string returned when zipping
        // fails.
        if(TextUtils.isEmpty(logPath)) {
            error(TAG, "zipLogFiles | logPath is invalid!");
            return null;
        }
        // 预先删除已有压缩日志文件
        if (!TextUtils.isEmpty(mZipFileName)) {
            File file = new File(mZipFileName);
            if (file.exists()) {
                file.delete();
            }
        }

        // Set before zipping, so even a partly written archive from a failed call is deleted on
        // the next call.
        mZipFileName = logPath + File.separator + MTConsts.NAME_LOG_ZIP;

        String[] fileNames = {
                logPath + File.separator + LOG_NAME,
                logPath + File.separator + LOG_BACKUP_NAME,
        };

        ZipOutputStream out = null;
        FileInputStream fi = null;
        try {
            // -------------- 压缩日志------------------
            trace(TAG, "zip log attach start");
            int BUFFER = 4096;
            File zipFile = new File(mZipFileName);
            out = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(zipFile)));
            byte data[] = new byte[BUFFER];

            // A file that cannot be opened, such as a missing backup, is logged and skipped, so
            // the archive may hold only the current log.
            for (int i = 0; i < fileNames.length; i++) {
                String tmpFileName;
                try {
                    if (fileNames[i] == null || fileNames[i].isEmpty()) {
                        continue;
                    }
                    File tmpFile = new File(fileNames[i]);
                    tmpFileName = tmpFile.getName();
                    fi = new FileInputStream(tmpFile);
                } catch (Exception e) {
                    printExceptionStackTrace(e);
                    continue;
                }
                // The entry uses only the file name, so both logs sit at the archive root.
                ZipEntry entry = new ZipEntry(tmpFileName);
                out.putNextEntry(entry);
                int count;
                while ((count = fi.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                fi.close();
                out.closeEntry();
            }
            out.close();
            trace(TAG, "zip end: feedback attach length: " + zipFile.length());
        } catch (Exception e) {
            printExceptionStackTrace(e);
            return "";
        } finally {
            try {
                if (fi != null) fi.close();
                if (out != null) out.close();
            } catch (IOException e) {
                printExceptionStackTrace(e);
            }
        }

        return mZipFileName;
    }
}
