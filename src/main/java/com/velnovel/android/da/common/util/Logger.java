package com.velnovel.android.da.common.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * App log. Each call takes either a format and its arguments or a tag and a message (plus an
 * optional trailing Throwable); it returns the line written. With file logging on, lines are
 * also appended to log.txt in the directory AppInitializer sets.
 */
public final class Logger {
    private static final String TAG = "DataAssistant";

    private static volatile File logDirectory;
    private static volatile boolean fileLogging;

    private Logger() {
    }

    public static void setLogDirectory(File directory) {
        logDirectory = directory;
    }

    public static void setFileLogging(boolean enabled) {
        fileLogging = enabled;
    }

    public static String format(String format, Object... args) {
        return FormatUtils.format(format, args);
    }

    public static String log(String text, Object... args) {
        return write(Log.DEBUG, text, args);
    }

    public static String info(String text, Object... args) {
        return write(Log.INFO, text, args);
    }

    public static String warn(String text, Object... args) {
        return write(Log.WARN, text, args);
    }

    public static String error(String text, Object... args) {
        return write(Log.ERROR, text, args);
    }

    private static String write(int priority, String text, Object[] args) {
        Throwable thrown = null;
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            thrown = (Throwable) args[args.length - 1];
            args = Arrays.copyOf(args, args.length - 1);
        }
        String message = compose(text, args);
        Log.println(priority, TAG, (thrown == null) ? message : message + '\n' + Log.getStackTraceString(thrown));
        if (fileLogging && logDirectory != null) {
            append(message, thrown);
        }
        return message;
    }

    /** Formats text with args; when text has no conversion for them, they are appended. */
    private static String compose(String text, Object[] args) {
        if (args.length == 0) {
            return String.valueOf(text);
        }
        String formatted;
        try {
            formatted = FormatUtils.format(text, args);
        } catch (RuntimeException e) {
            formatted = text;
        }
        if (formatted.equals(text)) {
            StringBuilder sb = new StringBuilder(String.valueOf(text));
            for (Object arg : args) {
                sb.append(": ").append(arg);
            }
            formatted = sb.toString();
        }
        return formatted;
    }

    private static synchronized void append(String message, Throwable thrown) {
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(logDirectory, "log.txt"), true))) {
            out.print(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
            out.print(' ');
            out.println(message);
            if (thrown != null) {
                thrown.printStackTrace(out);
            }
        } catch (IOException e) {
            Log.w(TAG, "Log file not writable: " + e.getMessage());
        }
    }
}
