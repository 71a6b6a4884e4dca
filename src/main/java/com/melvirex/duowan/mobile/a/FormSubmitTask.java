/*
 * Uploads a multipart form over HTTP POST as a BaseTask. buildForm turns the request's parts into
 * one MultipartEntity and collects its backup URLs. startUpload then posts that entity to the
 * primary URL or, when the primary is not valid, to each backup in turn until one succeeds. Every
 * attempt writes its outcome into the one FormResult that getResult returns, so after a run it
 * shows the last attempt. buildForm must run before startUpload, because formData is null until
 * then.
 */
package com.melvirex.duowan.mobile.a;

import android.os.Build;
import android.util.Log;

import com.duowan.mobile.utils.ListUtils;
import com.melvirex.duowan.mobile.utils.ImLog;
import com.duowan.mobile.utils.UrlUtils;
import com.yy.pushsvc.UploadLog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class FormSubmitTask extends BaseTask {
    /**
     * Set as the http.useragent parameter on each per-attempt client; it is built once from the OS
     * release string.
     */
    private static final String userAgent = "Android" + Build.VERSION.RELEASE;
    /**
     * A set, so duplicate backup URLs from the request collapse to one, and the order in which
     * they are tried is not the request's order.
     */
    private HashSet<String> backupUrls;
    /**
     * Shared by all attempts; each uploadToUrl call overwrites its state and status code, and
     * overwrites its content on success.
     */
    private UploadModels.FormResult result;
    private MultipartEntity formData;

    public FormSubmitTask() {
        backupUrls = new HashSet<>();
        result = new UploadModels.FormResult();
    }

    @Override
    protected final void buildForm(UploadModels.Request request) {
        super.buildForm(request);
        // The cast assumes a FormRequest and throws ClassCastException for any other Request
        // subtype.
        UploadModels.FormRequest formRequest = ((UploadModels.FormRequest) request);
        List<UploadModels.FormPart> parts = formRequest.parts;
        MultipartEntity entity = new MultipartEntity(Charset.forName("UTF-8"));
        UploadModels.FormPart part;
        for (Iterator<UploadModels.FormPart> it = parts.iterator(); it.hasNext();) {
            part = it.next();
            ImLog.infoFormatted(this, "type=%d, name=%s, value=%s", part.type.ordinal(), part.name, part.value);
            // Each listed part type has its own MultipartEntity adder; any other type falls
            // through to addField, which sends the value as a plain field.
            switch (part.type) {
                case File:
                    entity.addFile(part.name, part.value);
                    break;
                case ZipData:
                    entity.addZipData(part.name, part.value);
                    break;
                case ZipFile:
                    entity.addZipFile(part.name, part.value);
                    break;
                case FileBlock:
                    entity.addFileBlock(part.name, part.value, part.offset, part.length, part.total);
                    break;
                case FileData:
                    entity.addFileData(part.name, part.value);
                    break;
                default:
                    entity.addField(part.name, part.value);
                    break;
            }
        }
        formData = entity;
        // Backup URLs are optional; a null list leaves the set empty, which startUpload treats as
        // having no fallback.
        if (formRequest.backupUrls != null) {
            for (String backUpUrl : formRequest.backupUrls) {
                backupUrls.add(backUpUrl);
            }
        }
        ImLog.debug("upload_task", "YyHttpTaskSubmitForm, mUrl = " + getUrl());
    }

    @Override
    protected final void startUpload() {
        String postUrl = getUrl();
        // A valid primary URL is the only one tried: if it fails, the backups are not used.
        if (UrlUtils.isValid(postUrl)) {
            uploadToUrl(postUrl);
        } else {
            // no usable primary URL: try the backup URLs until one upload succeeds
            if (!ListUtils.isEmpty(backupUrls)) {
                // The loop stops at the first true from uploadToUrl, so backups after a successful
                // one are never contacted.
                for (String url : UrlUtils.toList(backupUrls)) {
                    if (uploadToUrl(url)) {
                        break;
                    }
                }
            }
        }
    }

    private boolean uploadToUrl(String postUrl) {
        HttpClientFactory.Client client = null;
        // This local boolean shadows the result field, so the field is reached as this.result
        // throughout the method.
        boolean result = false;
        InputStream inputStream;
        try {
            // Reset first, so an exception anywhere below leaves this attempt marked Fail_Unknown
            // instead of keeping an earlier attempt's state.
            this.result.state = TaskResult.ResultState.Fail_Unknown;
            BasicHttpParams httpParams = new BasicHttpParams();
            // connectTimeout and socketTimeout are not declared here and come from BaseTask.
            HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
            client = HttpClientFactory.create(httpParams);
            client.getParams().setParameter("http.useragent", userAgent);
            ImLog.debug(this, "HttpMultipartPost, start to upload");
            HttpPost httpPost = new HttpPost(postUrl);
            httpPost.setHeader("Accept", "*/*");
            httpPost.setHeader("Cache-Control", "no-cache");
            httpPost.setHeader("Keep-alive", "115");
            httpPost.setEntity(formData);
            HttpResponse resp = client.execute(httpPost);
            this.result.statusCode = resp.getStatusLine().getStatusCode();
            // A non-success status marks Fail_Server and skips reading the body, but temp files
            // are still cleaned up.
            if (!isSuccessStatus(this.result.statusCode)) {
                this.result.state = TaskResult.ResultState.Fail_Server;
                // Each key of the entity's files map is passed to deleteTempFile as a path; keys
                // not registered for removal are left on disk.
                for (Map.Entry<String, String> entry : formData.getFiles().entrySet()) {
                    Log.i("upload_task", "mFiles: key=" + entry.getKey() + ", value=" + entry.getValue());
                    deleteTempFile(entry.getKey());
                }
            } else {
                inputStream = resp.getEntity().getContent();
                this.result.content = readContent(inputStream);
                Log.d("upload_task", "YyHttpTaskSubmitForm.doSubmit, mResult.content = " + this.result.content);
                inputStream.close();
                this.result.state = TaskResult.ResultState.Success;
                for (Map.Entry<String, String> entry : formData.getFiles().entrySet()) {
                    Log.i("upload_task", "mFiles: key=" + entry.getKey() + ", value=" + entry.getValue());
                    deleteTempFile(entry.getKey());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ImLog.errorFormatted(this, "post failed, %s", e.toString());
        } finally {
            if (client != null) {
                // A new client is created for each URL, so its connection manager is shut down
                // after every attempt, whether it succeeded or failed.
                client.getConnectionManager().shutdown();
            }
        }
        ImLog.debugFormatted(this, "YyHttpTaskSubmitForm, end to upload, result = %s, statusCode = %d", this.result.state, this.result.statusCode);
        // Only Success yields true, which is the signal that ends the backup loop in startUpload.
        if (this.result.state == TaskResult.ResultState.Success) {
            result = true;
        }
        return result;
    }

    @Override
    public final TaskResult getResult() {
        return result;
    }

    /**
     * Deletes the path only if UploadLog.mFileToRemove lists it, then drops it from that set so a
     * second call does nothing; the result of File.delete is ignored.
     */
    private static void deleteTempFile(String tempFile) {
        if (UploadLog.mFileToRemove.contains(tempFile)) {
            Log.d("upload_task", "zip file to remove = " + tempFile);
            new File(tempFile).delete();
            UploadLog.mFileToRemove.remove(tempFile);
        }
    }
}
