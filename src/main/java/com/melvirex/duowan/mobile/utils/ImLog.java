/*
 * Static logger that adds the process id, thread id, caller name and the file and line of the call
 * site to each message. The message then goes to the Logger when one is set, or to
 * android.util.Log otherwise, always under the same tag. Each level has a plain variant and one
 * that builds the text with String.format. The call site is read at a fixed stack depth, so the
 * public methods must be called directly by the code being logged; a wrapper around them would
 * shift the reported file and line.
 */
package com.melvirex.duowan.mobile.utils;

import android.os.Process;
import android.util.Log;

import com.yy.fileutil.Logger;

import java.util.IllegalFormatException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public final class ImLog {
    /**
     * While null, each method falls back to android.util.Log.
     */
    private static Logger logger = null;
    private static long logSizeLimitLower = 131072;
    private static long logSizeLimitHigher = 262144;
    private static ExecutorService logExecutor = Executors.newSingleThreadExecutor();
    private static String logFilePath = "imsdk.txt";
    private static AtomicReference<String> logFile = new AtomicReference<>("com.duowan.mobile");

    public static void verboseFormatted(Object caller, String format, Object... args) {
        try {
            // A format that does not match its arguments throws IllegalFormatException, which is
            // caught and printed, so the message is dropped instead of being thrown.
            String msg = String.format(format, args);
            int line = getCallerLine();
            msg = buildMessage(caller, getCallerFile(), line, msg);
            if (logger != null) {
                logger.verbose("imcloudsdk", msg);
            } else {
                Log.v("imcloudsdk", msg);
            }
        } catch (IllegalFormatException e) {
            e.printStackTrace();
        }
    }

    public static void verbose(Object caller, String msg) {
        int line = getCallerLine();
        msg = buildMessage(caller, getCallerFile(), line, msg);
        if (logger != null) {
            logger.verbose("imcloudsdk", msg);
        } else {
            Log.v("imcloudsdk", msg);
        }
    }

    public static void debugFormatted(Object caller, String format, Object... args) {
        try {
            String msg = String.format(format, args);
            int line = getCallerLine();
            msg = buildMessage(caller, getCallerFile(), line, msg);
            if (logger != null) {
                logger.debug("imcloudsdk", msg);
            } else {
                Log.d("imcloudsdk", msg);
            }
        } catch (IllegalFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other methods, returns the caller's message without decoration, so it can be
     * logged and reused in one expression.
     */
    public static String debug(Object caller, String msg) {
        int line = getCallerLine();
        String decoratedMsg = buildMessage(caller, getCallerFile(), line, msg);
        if (logger != null) {
            logger.debug("imcloudsdk", decoratedMsg);
        } else {
            Log.d("imcloudsdk", decoratedMsg);
        }
        return msg;
    }

    public static void infoFormatted(Object caller, String format, Object... args) {
        try {
            String msg = String.format(format, args);
            int line = getCallerLine();
            msg = buildMessage(caller, getCallerFile(), line, msg);
            if (logger != null) {
                logger.info("imcloudsdk", msg);
            } else {
                Log.i("imcloudsdk", msg);
            }
        } catch (IllegalFormatException e) {
            e.printStackTrace();
        }
    }

    public static void warnFormatted(Object caller, String format, Object... args) {
        try {
            String msg = String.format(format, args);
            int line = getCallerLine();
            msg = buildMessage(caller, getCallerFile(), line, msg);
            if (logger != null) {
                logger.warn("imcloudsdk", msg);
            } else {
                Log.w("imcloudsdk", msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void warn(Object caller, String msg) {
        int line = getCallerLine();
        msg = buildMessage(caller, getCallerFile(), line, msg);
        if (logger != null) {
            logger.warn("imcloudsdk", msg);
        } else {
            Log.w("imcloudsdk", msg);
        }
    }

    public static void errorFormatted(Object caller, String format, Object... args) {
        try {
            String msg = String.format(format, args);
            int line = getCallerLine();
            msg = buildMessage(caller, getCallerFile(), line, msg);
            if (logger != null) {
                logger.error("imcloudsdk", msg);
            } else {
                // Without a Logger, a Throwable passed as the last format argument also goes to
                // Log.e so its stack trace is printed; with a Logger, only the text is sent.
                if (args.length <= 0 || !(args[args.length - 1] instanceof Throwable)) {
                    Log.e("imcloudsdk", msg);
                } else {
                    Log.e("imcloudsdk", msg, (Throwable) args[args.length - 1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void error(Object caller, String msg) {
        int line = getCallerLine();
        msg = buildMessage(caller, getCallerFile(), line, msg);
        if (logger != null) {
            logger.error("imcloudsdk", msg);
        } else {
            Log.e("imcloudsdk", msg);
        }
    }

    public static void exception(Object caller, Throwable e) {
        int line = getCallerLine();
        String file = getCallerFile();
        // Uses index 3, one frame shallower than the helpers' 4, because the stack is read in this
        // method itself and not in a nested helper.
        String method = Thread.currentThread().getStackTrace()[3].getMethodName();
        StringBuilder msg = new StringBuilder();
        // caller must be non-null here, since getClass on null throws.
        if (caller instanceof String) {
            msg.append((String) caller);
        } else {
            msg.append(caller.getClass().getSimpleName());
        }
        msg.append(" Exception occurs at ").append("(P:").append(Process.myPid()).append(")").append("(T:").append(Thread.currentThread().getId()).append(") at ").append(method).append(" (").append(file).append(":").append(line).append(")");
        if (logger != null) {
            logger.error("imcloudsdk", msg.toString(), e);
        } else {
            Log.e("imcloudsdk", msg.toString(), e);
        }
    }

    /**
     * For example, msg sent, pid 1234, thread 7, caller Net and call site Foo.java:42 give
     * sent(P:1234)(T:7)(C:Net)at (Foo.java:42); a String caller is used as is, and any other
     * caller adds its class's simple name.
     */
    private static String buildMessage(Object caller, String file, int line, String msg) {
        return msg + "(P:" + Process.myPid() + ")" + "(T:" + Thread.currentThread().getId() + ")" + "(C:" + (caller instanceof String ? (String) caller : caller.getClass().getSimpleName()) + ")" + "at (" + file + ":" + line + ")";
    }

    // stack index 4 is the code that called the public logging method
    private static int getCallerLine() {
        return Thread.currentThread().getStackTrace()[4].getLineNumber();
    }

    /**
     * Uses the same fixed depth as getCallerLine, so both must be called straight from a public
     * logging method.
     */
    private static String getCallerFile() {
        return Thread.currentThread().getStackTrace()[4].getFileName();
    }
}
