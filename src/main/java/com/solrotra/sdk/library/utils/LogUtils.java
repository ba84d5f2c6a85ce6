/*
 * Formats and writes Android log messages through static settings: the Builder constructor sets
 * the log-file folder, its setters change the shared switches, and the d/i/w/e methods all go
 * through log. log finds the calling frame outside this class, picks a tag, wraps the message in
 * an optional box with a thread and call-site header, splits it into logcat-sized pieces and, when
 * file output is on, appends a line to a per-day file.
 */
package com.solrotra.sdk.library.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志相关工具类
 * <p>先用 {@link Builder} 设置开关和全局标签，再调用 d/i/w/e 输出</p>
 */
public final class LogUtils {

    /**
     * log 总开关
     */
    public static boolean sLogSwitch = true;

    /**
     * Empty means no global tag; log then falls back to the caller's simple class name.
     */
    private static String sGlobalTag = "";
    /**
     * Off until setLog2FileSwitch(true); even then nothing is written until a Builder has set
     * sDir.
     */
    private static boolean sLog2FileSwitch = false;
    private static boolean sLogHeadSwitch = true;
    private static boolean sLogBorderSwitch = true;
    /**
     * Set only by the Builder constructor; while null, print2File returns at once.
     */
    private static String sDir;

    private static final String LINE_SEP = System.getProperty("line.separator");
    /**
     * The three border pieces frame each message when sLogBorderSwitch is on: a top line, one left
     * prefix per message line, and a bottom line.
     */
    private static final String TOP_BORDER = "╔═══════════════════════════════════════════════════════════════════════════════════════════════════";
    private static final String LEFT_BORDER = "║ ";
    private static final String BOTTOM_BORDER = "╚═══════════════════════════════════════════════════════════════════════════════════════════════════";
    /**
     * logcat 单条日志的最大长度
     */
    private static final int MAX_LEN = 4000;

    private LogUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static class Builder {

        /**
         * Prefers the external cache folder and falls back to the internal one when it is
         * unavailable; logs then go to a log folder inside it.
         */
        public Builder(Context context) {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }
            sDir = cacheDir.getPath() + File.separator + "log" + File.separator;
        }

        /**
         * 设置 log 总开关
         */
        public Builder setLogSwitch(boolean logSwitch) {
            LogUtils.sLogSwitch = logSwitch;
            return this;
        }

        /**
         * 设置 log 全局标签，为空时使用调用者的类名作为标签
         */
        public Builder setGlobalTag(String tag) {
            // Trimmed, and null is stored as "", so log's emptiness check sees no global tag.
            sGlobalTag = tag == null ? "" : tag.trim();
            return this;
        }

        /**
         * 设置 log 是否写入文件
         */
        public Builder setLog2FileSwitch(boolean log2FileSwitch) {
            sLog2FileSwitch = log2FileSwitch;
            return this;
        }

        /**
         * 设置 log 头信息开关（线程名和调用位置）
         */
        public Builder setLogHeadSwitch(boolean logHeadSwitch) {
            sLogHeadSwitch = logHeadSwitch;
            return this;
        }

        /**
         * 设置 log 边框开关
         */
        public Builder setBorderSwitch(boolean borderSwitch) {
            sLogBorderSwitch = borderSwitch;
            return this;
        }

        @Override
        public String toString() {
            // Reports the current static settings, showing an empty global tag as "null".
            return "switch: " + sLogSwitch
                    + LINE_SEP + "tag: " + ("".equals(sGlobalTag) ? "null" : sGlobalTag)
                    + LINE_SEP + "headSwitch: " + sLogHeadSwitch
                    + LINE_SEP + "fileSwitch: " + sLog2FileSwitch
                    + LINE_SEP + "dir: " + sDir
                    + LINE_SEP + "borderSwitch: " + sLogBorderSwitch;
        }
    }

    /**
     * Each public level method passes its Log priority to log; the overloads without a tag pass
     * null, so the global or caller tag is used.
     */
    public static void d(Object contents) {
        log(Log.DEBUG, null, contents);
    }

    public static void d(String tag, Object contents) {
        log(Log.DEBUG, tag, contents);
    }

    public static void i(Object contents) {
        log(Log.INFO, null, contents);
    }

    public static void w(Object contents) {
        log(Log.WARN, null, contents);
    }

    public static void e(Object contents) {
        log(Log.ERROR, null, contents);
    }

    public static void e(String tag, Object contents) {
        log(Log.ERROR, tag, contents);
    }

    private static void log(int type, String tag, Object contents) {
        if (!sLogSwitch) {
            return;
        }
        // Found before the tag because it supplies both the fallback tag and the header's call
        // site.
        StackTraceElement caller = findCaller();
        // Tag order: a non-blank explicit tag, then the global tag, then the caller's simple class
        // name, then "LogUtils" when no caller frame is found.
        if (tag == null || tag.trim().length() == 0) {
            tag = sGlobalTag;
        }
        if (tag.length() == 0) {
            tag = caller == null ? "LogUtils" : simpleClassName(caller.getClassName());
        }
        // A null message is logged as the text "null".
        String msg = contents == null ? "null" : contents.toString();
        StringBuilder sb = new StringBuilder();
        if (sLogBorderSwitch) {
            sb.append(TOP_BORDER).append(LINE_SEP);
        }
        if (sLogHeadSwitch) {
            // The header is the thread name plus the caller frame, such as "main,
            // com.x.Foo.bar(Foo.java:42)".
            String head = Thread.currentThread().getName() + ", "
                    + (caller == null ? "" : caller.toString());
            sb.append(sLogBorderSwitch ? LEFT_BORDER : "").append(head).append(LINE_SEP);
        }
        if (sLogBorderSwitch) {
            // Each message line gets its own left border; without the border the message is
            // appended unchanged.
            for (String line : msg.split(LINE_SEP)) {
                sb.append(LEFT_BORDER).append(line).append(LINE_SEP);
            }
            sb.append(BOTTOM_BORDER);
        } else {
            sb.append(msg);
        }
        String text = sb.toString();
        // logcat 对单条日志有长度限制，超长时分段输出
        for (int start = 0; start < text.length(); start += MAX_LEN) {
            // Prints MAX_LEN-character pieces: a 9000-character text goes out as 0-4000, 4000-8000
            // and 8000-9000, each a separate entry under the same tag.
            Log.println(type, tag, text.substring(start, Math.min(text.length(), start + MAX_LEN)));
        }
        if (sLog2FileSwitch) {
            // The file gets the plain message, without box or header.
            print2File(type, tag, msg);
        }
    }

    /**
     * Frame 0 is findCaller itself; the first frame whose class name does not start with this
     * class's name (nested classes included) is the outside caller.
     */
    private static StackTraceElement findCaller() {
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        String className = LogUtils.class.getName();
        for (StackTraceElement element : stackTrace) {
            if (!element.getClassName().startsWith(className)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Drops the package and any nested-class suffix, so "a.b.Foo$Bar" gives "Foo"; a name starting
     * with $ is kept whole.
     */
    private static String simpleClassName(String className) {
        String name = className.substring(className.lastIndexOf('.') + 1);
        int index = name.indexOf('$');
        return index > 0 ? name.substring(0, index) : name;
    }

    /**
     * synchronized so concurrent calls do not interleave their writes to the day's file.
     */
    private static synchronized void print2File(int type, String tag, String msg) {
        if (sDir == null) {
            return;
        }
        Date now = new Date();
        // One file per day, named by the date and appended to; each line starts with the time.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(now);
        File dir = new File(sDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Picks a letter by Log priority value: VERBOSE 2 gives V, DEBUG 3 gives D, and so on up
        // to ASSERT 7 giving A.
        String level = "--VDIWEA".substring(type, type + 1);
        BufferedWriter bw = null;
        try {
            // FileWriter opened with append true, so earlier lines of the day are kept.
            bw = new BufferedWriter(new FileWriter(new File(dir, date + ".txt"), true));
            bw.write(time + " " + level + "/" + tag + ": " + msg + LINE_SEP);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
