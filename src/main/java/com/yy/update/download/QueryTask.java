/*
 * Asks the update server whether a newer version exists and copies the answer into the shared
 * update info. run builds a signed query URL from the config in task.info and passes it, with a
 * QueryCallback, to HttpHelper.requestUrl. The callback reads the JSON body. parseQueryResult
 * stores the decoded link and note, the rule id, the updateInfo path and the cdnl host list.
 * notifyQueryResult posts the result code to the listener, and task.state becomes 1 only when an
 * update is reported available. HTTP errors and connection failures also send a failure report.
 */
package com.yy.update.download;

import com.yy.update.UpdateManager;
import com.yy.update.UpdateTask.ContextTask;
import com.yy.update.callback.QueryListener;
import com.yy.update.callback.result.QueryResult;
import com.yy.update.download.TaskExecutor.Notifier;
import com.yy.update.http.HttpExecutor;
import com.yy.update.http.HttpHelper;
import com.yy.update.http.ParamBuilder;
import com.yy.update.log.AppLog;
import com.yy.update.util.CommonUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 查询升级任务
 */
final class QueryTask extends BaseTask {

    /**
     * 查询回调接口
     */
    private QueryListener listener;

    /**
     * 检查更新类型（默认3）
     */
    private int queryType;

    ///////////////////////////////////////////////////////////////////////////
    // 构造函数
    ///////////////////////////////////////////////////////////////////////////
    public QueryTask(ContextTask context, Notifier notifier, QueryListener listener) {
        super(context, notifier);
        this.listener = listener;
        this.queryType = 3;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Runnable implementation
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public final void run() {
        // The one timestamp string is both signed and sent through appendType, so the two carry
        // the same value.
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        String productId = this.task.info.config.productId;
        String sourceVersion = this.task.info.config.sourceVersion;
        String signature = CommonUtils.buildSignature(productId, sourceVersion, time, this.task.info.config.key);
        String channel = this.task.info.config.channel;
        String mc = this.task.info.config.mc;
        String sp = CommonUtils.getSp(this.task.context);
        String ns = CommonUtils.getNs(this.task.context);
        // 生成参数
        ParamBuilder builder = new ParamBuilder();
        // The size and the downloaded byte count are appended only when fileSize is nonzero; with
        // zero, both parameters are left out.
        if (task.info.fileSize != 0) {
            builder.appendUid(Long.toString(task.info.fileSize));
            builder.appendYid(Long.toString(task.info.downloadedBytes));
        }
        String host;
        // The test server base URL replaces the fixed host only when useTestServer is set on the
        // UpdateManager instance.
        if (UpdateManager.getInstance().useTestServer) {
            host = UpdateManager.getInstance().serverUrl + "/check4update?";
        } else {
            host = "http://updateplf.example/check4update?";
        }
        String url = builder.prepend(host).appendProductId(productId).appendType(time)
                .appendSourceVersion(sourceVersion).appendFile(Integer.toString(queryType))
                .appendName(signature).appendChannel(channel).appendMc(CommonUtils.encode(mc))
                .appendSp(sp).appendNs(ns).build();
        AppLog.logInfo("[Http Update Query] host=%s," +
        		"sv=%s,t=%s,uinfo_mc=%s,uinfo_sp=%s,uinfo_ns=%s",
                host, sourceVersion, time, mc, sp, ns);

        HttpHelper.requestUrl(url, new QueryCallback());
    }

    ///////////////////////////////////////////////////////////////////////////
    // private
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 处理JSON字符串
     */
    private boolean parseQueryResult(String res) {
        JSONObject object;
        try {
            // Returns true only when a description object exists and both updateInfo and cdnl pass
            // their checks; in that case nothing is posted here, and the caller posts
            // UPDATE_AVAILABLE. A missing description posts UPDATE_NOT_AVAILABLE. Any exception
            // posts PARSE_UPDATE_JSON_ERROR, including the checks below and malformed percent
            // escapes rejected by URLDecoder. Both of these paths return false.
            object = new JSONObject(res);
            JSONObject description = object.optJSONObject("description");
            if (description != null) {
                String link = description.optString("link");
                String note = description.optString("note");
                if (link != null) {
                    try {
                        // If decoding throws UnsupportedEncodingException, the undecoded value is
                        // kept and parsing goes on.
                        link = URLDecoder.decode(link, "UTF-8");
                    } catch (UnsupportedEncodingException ex) {
                        AppLog.logError("[Http Update Query] parse error! Exception: %s", ex.toString());
                    }
                }
                if (note != null) {
                    try {
                        note = URLDecoder.decode(note, "UTF-8");
                    } catch (UnsupportedEncodingException ex) {
                        AppLog.logError("[Http Update Query] parse error! Exception: %s", ex.toString());
                    }
                }
                // These fields are written before updateInfo and cdnl are checked, so they stay
                // set even when the parse fails afterwards.
                this.task.info.apkPath = link;
                this.task.info.description = note;
                this.task.info.ruleId = object.optString("r");
                // 备份URL中使用的路径部分
                String md5 = object.optString("updateInfo");
                // An empty or missing updateInfo is rejected, which ends in the parse error
                // result.
                if (CommonUtils.isEmpty(md5)) {
                    throw new IllegalStateException("parse json failed! updateInfo is null!");
                }
                this.task.info.md5 = md5;
                // cdn资源列表，用于生成备份URL
                String cdnl = object.optString("cdnl");
                // cdnl is split on '|'. "a|b" gives two hosts. A missing key gives [""] and fails.
                // "a||b" fails on the empty middle entry. "a|" gives just ["a"], because split
                // drops trailing empty strings.
                String[] array = cdnl.split("\\|");
                if (!isCdnListValid(array)) {
                    throw new IllegalStateException("parse json failed! cdnList is empty!");
                }
                // Arrays.asList gives a fixed-size list backed by the array, which UpdateTask
                // reads to build its backup URLs.
                this.task.info.urls = Arrays.asList(array);

                return true;
            } else {
                notifyQueryResult(QueryListener.UPDATE_NOT_AVAILABLE, false);
            }
        } catch (Exception e) {
            AppLog.logError("[Http Update Query]Json parse error! json string:%s", res);
            // Json解析错误
            notifyQueryResult(QueryListener.PARSE_UPDATE_JSON_ERROR, false);
        }

        return false;
    }

    /**
     * 通知更新查找结果
     */
    private void notifyQueryResult(final int code, final boolean isValid) {
        post(new Runnable() {

            @Override
            public void run() {
                // task.state is changed inside the posted Runnable, so it only becomes 1 when the
                // notifier runs it.
                if(isValid) {
                    QueryTask.this.task.state = 1;
                }
                if(QueryTask.this.listener != null) {
                    // The QueryResult always carries task.info.description, which on failure paths
                    // holds whatever was stored before.
                    QueryTask.this.listener.onQueryResult(code,new QueryResult(QueryTask.this.task.info.description));
                }
            }
        });
    }

    /**
     * 校验字段CDNL数据的合法性
     */
    private static boolean isCdnListValid(String[] items) {
        if (items.length > 0) {
            for (int i = 0; i < items.length; ++i) {
                if (CommonUtils.isEmpty(items[i])) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // inner class
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 检查更新 Http回调
     */
    final class QueryCallback implements HttpExecutor.ResponseCallback {
        @Override
        public final void onHttpConnectedSuccess(int resCode, Response response) {
            // Any status other than 200 counts as no update available and is also reported as a
            // failure.
            if (resCode != HttpURLConnection.HTTP_OK) {
                AppLog.logError("[Http Update Query] resCode Error! resCode:%d", resCode);
                notifyQueryResult(QueryListener.UPDATE_NOT_AVAILABLE, false);
                reportFailure();
                return;
            }

            try {
                InputStream is = response.getInputStream();
                // 读取返回的JSON字符串
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String temp;
                while ((temp = br.readLine()) != null) {
                    sb.append(temp);
                }
                // 解析数据
                if (parseQueryResult(sb.toString())) {
                    // 注意回调的逻辑，表示为查到新版本可更新
                    notifyQueryResult(QueryListener.UPDATE_AVAILABLE, true);
                }
            } catch (Exception ex) {
                // Read and stream errors post UPDATE_NOT_AVAILABLE but send no report, unlike the
                // HTTP status and connection failures.
                AppLog.logError("[Http Update Query] HttpConnet Failed, Exception:%s", ex.toString());
                notifyQueryResult(QueryListener.UPDATE_NOT_AVAILABLE, false);
            }
        }

        @Override
        public final void onHttpConnectedFailed(String msg) {
            AppLog.logError("[Http Update Query] HttpConnet Failed, message:%s", msg);
            // 连接失败
            notifyQueryResult(QueryListener.UPDATE_NOT_AVAILABLE, false);
            reportFailure();
        }

        /**
         * 执行上报数据功能：上报检查更新的失败结果
         */
        private void reportFailure() {
            new ReportEvent.Builder().context(QueryTask.this.task.context)
                    .type(0)
                    .code(100).info(QueryTask.this.task.info)
                    .build().send();
        }

    }
}
