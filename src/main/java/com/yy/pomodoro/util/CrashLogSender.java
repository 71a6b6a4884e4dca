/*
 * Sends two crash reports for one crash text. The first posts device, product and exception fields
 * to the report endpoint. After a 500 ms pause, the second posts a crash.txt file part to the dump
 * endpoint; that file holds the crash text followed by the tail of the log file. Both posts start
 * from the product fields built by buildProductParams, including a report id that is a CRC32 of
 * the crash method, the last stack line naming the app package, and the exception message. Each
 * post passes a null listener, so no result is read here.
 */
package com.yy.pomodoro.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.mime.DataItem;
import com.yy.androidlib.util.mime.HttpClient;

/**
 * <pre>
 * desc: Crash日志上报逻辑。
 * </pre>
 */
public final class CrashLogSender {

    private static final String CRASH_ESELEASE_REPORT_URL = "http://crashreport.example/crashreport/crashreport.php";
    /**
     * Receives the second post, whose crash.txt part joins the crash text with the log tail.
     */
    private static final String CRASH_DUMP_REPORT_URL = "http://crashreport.example/crashreport/uploaddumpfile.php";

    private Context context;
    private String productId;
    /**
     * File whose last 16 KiB readLatestLog attaches to the dump post.
     */
    private String logPath;

    public CrashLogSender(Context context, String productId, String logPath) {
        this.context = context;
        this.productId = productId;
        this.logPath = logPath;
    }

    /**
     * Both posts and the sleeps run in order on the calling thread, which is blocked at least 500
     * ms and 5 s more in debug mode; logContent must be non-null, because cutAtCausedBy calls
     * lastIndexOf on it.
     */
    public final void sendReport(String logContent) {

        List<DataItem> psParams = this.buildProductParams(logContent);
        // IMID and UID are fixed at zero, so custom_property always begins "IMID=0, UID=0".
        String imid = Integer.toString(0);

        StringBuilder builder = new StringBuilder("IMID=");
        builder.append(imid);
        builder.append(", UID=");
        builder.append("0");
        builder.append(", DISPLAY=");
        builder.append(Build.DISPLAY);
        builder.append(", Manufacturer=");
        builder.append(Build.MANUFACTURER);
        builder.append(", Brand=");
        builder.append(Build.BRAND);
        builder.append(", Model=");
        builder.append(Build.MODEL);
        builder.append(", Version=");
        // API 14 and up read the radio version through getRadioVersion; older levels use the
        // Build.RADIO field.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder.append(Build.getRadioVersion());
        } else {
            builder.append(Build.RADIO);
        }
        builder.append(", Device=");
        builder.append(Build.DEVICE);
        builder.append(", SDKLevel=");
        builder.append(Build.VERSION.SDK_INT);


        // os_ver：终端信息（操作系统、设备型号等）
        String osInfo = Build.MANUFACTURER + ", " + Build.BRAND + ", " + Build.MODEL + ", " + Build.VERSION.RELEASE + ", "
                + Build.DEVICE;
        // 只保留最接近crash点的堆栈，最多6000字符
        String discription = cutAtCausedBy(logContent);
        // The cut runs after the text is trimmed to the last "Caused by:", so the 6000 characters
        // kept come from the innermost cause.
        if (discription.length() > 6000) {
            discription = discription.substring(0, 6000);
        }

        // 这里把IMID放到custom_property中
        psParams.add(new DataItem(DataItem.DataType.String, "count_24hour", "1")); // 24小时内crash次数，默认1
        psParams.add(new DataItem(DataItem.DataType.String, "custom_property", builder.toString())); // 用户自定义属性，终端手机型号+IMID
        psParams.add(new DataItem(DataItem.DataType.String, "excep_addr", "0x6000ffee")); // 异常地址，pc地址
        psParams.add(new DataItem(DataItem.DataType.String, "excep_code", "0xc0000005")); // 异常号，保留字段
        psParams.add(new DataItem(DataItem.DataType.String, "excep_discription", discription)); // excep_discription 异常描述
        psParams.add(new DataItem(DataItem.DataType.String, "excep_module", "Android")); // 异常模块（操作系统）
        psParams.add(new DataItem(DataItem.DataType.String, "os_ver", osInfo)); // os_ver 终端信息
        psParams.add(new DataItem(DataItem.DataType.String, "user_action", "close")); // user_action 用户动作
        psParams.add(new DataItem(DataItem.DataType.String, "user_contact", "")); // user_contact 联系方式
        psParams.add(new DataItem(DataItem.DataType.String, "user_discription", "")); // user_discription 用户描述
        psParams.add(new DataItem(DataItem.DataType.String, "user_id", "0")); // user_id 用户id

        // report to server：异常日志文件上报
        HttpClient.post(CRASH_ESELEASE_REPORT_URL, psParams, (HttpClient.ResultListener) null);

        try {
            // 暂停500毫秒
            Thread.sleep(500);
        } catch (InterruptedException e0) {
            LogUtil.error(this, e0);
        }

        // dump日志上传
        String dumpContent = readLatestLog();
        // A new list is built because the first one already holds the exception fields; report_id
        // comes from the same logContent, so both posts carry the same id.
        psParams = this.buildProductParams(logContent);

        String appendContent = logContent + "\n" + dumpContent;
        psParams.add(new DataItem(DataItem.DataType.FileData, "crash.txt", appendContent));
        HttpClient.post(CRASH_DUMP_REPORT_URL, psParams, (HttpClient.ResultListener) null);

        if (AppInfo.isDebugMode(context)) {
            // 调试模式下，发送完毕后暂停5秒
            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
                LogUtil.error(this, e);
            }
        }
    }

    private List<DataItem> buildProductParams(String logContent) {

        String productVer = AppInfo.getVersionName(context);
        List<DataItem> psParams = new ArrayList<DataItem>();

        psParams.add(new DataItem(DataItem.DataType.String, "product_id", this.productId));
        psParams.add(new DataItem(DataItem.DataType.String, "product_lang", "zh-CN"));
        psParams.add(new DataItem(DataItem.DataType.String, "product_ver", productVer));
        psParams.add(new DataItem(DataItem.DataType.String, "product_ver_detail", productVer));
        psParams.add(new DataItem(DataItem.DataType.String, "report_id", Long.toString(generateReportId(logContent))));
        psParams.add(new DataItem(DataItem.DataType.String, "run_env", "0"));
        psParams.add(new DataItem(DataItem.DataType.String, "type", "crash"));

        return psParams;
    }

    /**
     * 读取crash发生最近的一段日志
     */
    private String readLatestLog() {
        // For a 20,000-byte file, offset is 3,616 and 16,384 bytes are read. For a 5,000-byte
        // file, offset is 0, all 5,000 bytes are read and the first line is kept.
        long GET_LOG_LENGTH = 16 * 1024;

        RandomAccessFile raf = null;
        long offset = 0;
        String content = "";
        try {
            raf = new RandomAccessFile(this.logPath, "r");
            long fileLength = raf.length();
            if (fileLength > GET_LOG_LENGTH) {
                offset = fileLength - GET_LOG_LENGTH;
            } else {
                offset = 0;
                GET_LOG_LENGTH = fileLength;
            }
            // The cast to int holds because the length never exceeds 16,384.
            byte[] buf = new byte[(int) GET_LOG_LENGTH];
            raf.seek(offset);
            raf.read(buf);
            // Bytes are decoded with the platform default charset.
            content = new String(buf);
            // When the offset is not zero, drops the first line, which may start mid-line there. With no newline,
            // indexOf gives -1, start is 0 and all content is kept.
            int start = content.indexOf('\n') + 1;
            if (offset > 0 && start >= 0 && start < content.length()) {
                // 将内容截取为完整的行（从下一行开始）
                content = content.substring(start);
            }

        } catch (Exception e) {
            // On any failure, such as a missing file, content is empty, and the dump post still
            // sends logContent followed by "\n".
            LogUtil.e(this, "getLatestLog error", e);
            content = "";
        } finally {
            // Runs on both paths; raf is still null if opening the file threw.
            FileUtils.closeQuietly(raf);
        }

        return content;
    }

    /**
     * <pre>
     * 生成上报ID：crash点函数名 + 应用程序在堆栈中的位置 + 异常信息，取CRC32。
     * 出错时返回9999。
     * </pre>
     */
    private long generateReportId(String logContent) {
        final String TAG = "CrashLogSender";
        String hashKey = "";
        // 9999 is returned when any step throws, for example when the text has one line or its
        // second line has no "(".
        long id = 9999L;
        try {
            // Trace: "Caused by: java.lang.NullPointerException: x\n\tat com.a.B.m(B.java:10)"
            // gives info "java.lang.NullPointerException: x". The second word of lines[1] is
            // "com.a.B.m(B.java:10)", so crashMethod becomes "com.a.B.m()".
            String[] lines = cutAtCausedBy(logContent).split("\n");

            // 异常信息
            String info = lines[0].trim();

            // 该处函数名
            String crashMethod = secondWord(lines[1]);
            int split = crashMethod.indexOf('(');
            crashMethod = crashMethod.substring(0, split) + "()";

            String pkg = this.context.getPackageName();
            // 应用程序在堆栈中的位置（取最后一处）
            String appLine = null;
            // Each matching line overwrites appLine, so the last one wins; if none matches,
            // appLine stays null and enters the key as "null".
            for (String line : lines) {
                if (line.contains(pkg)) {
                    appLine = secondWord(line);
                }
            }

            hashKey = crashMethod + "|" + appLine + "|" + info;
            Log.d(TAG, hashKey);
            CRC32 crc32 = new CRC32();
            crc32.update(hashKey.getBytes());
            // CRC32 gives an unsigned 32-bit value, 0 to 4294967295, held in a long.
            id = crc32.getValue();
        } catch (Exception e) {
            Log.e(TAG, "generate id error: " + e);
        }
        return id;
    }

    /**
     * 截取最后一个"Caused by:"之后的内容
     */
    private static String cutAtCausedBy(String crashString) {
        int start;
        String causedBy = "Caused by:";
        // "A\nCaused by: B\nCaused by: C" yields " C", with its leading space; text without the
        // marker comes back unchanged.
        if ((start = crashString.lastIndexOf(causedBy)) >= 0) {
            crashString = crashString.substring(start + causedBy.length());
        }

        return crashString;
    }

    /**
     * 取第二个单词
     *
     * @param line 当前行
     */
    private static String secondWord(String line) {
        // Splits on single spaces, so a line with fewer than two tokens throws
        // ArrayIndexOutOfBoundsException, which generateReportId catches.
        return line.split(" ")[1];
    }
}
