/*
 * Appends timestamped lines to per-day log files under a "log" folder in the app cache directory,
 * with one subfolder each for crashes, caught exceptions and info messages. The three public entry
 * points pick the subfolder, and exception entries first render the throwable and its cause chain
 * to text. A day's file is renamed aside once it grows past 200 KB, and a fresh one takes its
 * place.
 */
package com.dorrazo.name.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LogUtil {
    public static final String LOG_TYPE_EXC = "exc";
    public static final String LOG_TYPE_INFO = "info";
    public static final String LOG_TYPE_CRASH = "crash";
    /**
     * Shared by all calls; log passes it to StorageUtils.getCacheDirectory on every write to
     * locate the cache directory.
     */
    public static Context context;

    public static void logCrash(Throwable ex) {
        log(LOG_TYPE_CRASH, exceptionInfo(ex));
    }

    public static void logExc(Throwable ex) {
        log(LOG_TYPE_EXC, exceptionInfo(ex));
    }

    public static void logInfo(String msg) {
        log(LOG_TYPE_INFO, msg);
    }

    /**
     * 输出异常信息
     *
     * @param ex
     * @return 返回异常信息
     */
    private static String exceptionInfo(Throwable ex) {
        Map<String, String> infos = new HashMap<>();
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        // Prints the stack trace of ex and then of each cause in turn into one string; the
        // returned text is this trace alone.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String err = writer.toString();
        sb.append(err);
        return err;
    }

    /**
     * 写入日志
     *
     * @param dirName 子文件夹名称
     * @param msg     消息体
     */
    private static void log(String dirName, String msg) {
        // The path is <cache>/log/<dirName>/<yyyy-MM-dd>.log, so entries of one type written on
        // the same day share one file.
        File file = new File(new File(StorageUtils.getCacheDirectory(context), "log"), dirName + "/" + CommonUtil.parseDate("yyyy-MM-dd", new Date()) + ".log");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (file.length() > 1024 * 200) {// 日志文件达到200KB时另存为一份
            File saveFile = new File(new File(StorageUtils.getCacheDirectory(context), "log"), dirName + "/" + CommonUtil.parseDate("yyyy-MM-dd(HH:mm:ss)", new Date()) + ".log");
            file.renameTo(saveFile);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // I/O failures while creating, writing or closing the file are printed and swallowed
        // rather than passed to the caller.
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.append(parseDate("yyyy-MM-dd HH:mm:ss", new Date()) + " " + msg + "\r\n");
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 字符串转Date
     *
     * @param format
     * @param time
     * @return Date
     */
    public static Date parseDate(String format, String time) throws ParseException {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
        // parse throws ParseException when the text does not match the format.
        SimpleDateFormat ds = new SimpleDateFormat(format);
        return ds.parse(time);
    }

    /**
     * Date转字符串
     *
     * @param format
     * @param date
     * @return String
     */
    public static String parseDate(String format, Date date) {
        SimpleDateFormat ds = new SimpleDateFormat(format);
        return ds.format(date);
    }
}
