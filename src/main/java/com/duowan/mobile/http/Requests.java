/*
 * Value types for the HTTP service: requests with URL, retry count, priority and tag; upload
 * items; key-value task types; and string results. schedule hands a request to the singleton
 * HttpService thread, which offers it to each of its workers.
 */
package com.duowan.mobile.http;

import com.duowan.mobile.utils.ListUtils;
import com.duowan.mobile.utils.Logger;

import java.util.List;

/**
 * HTTP service requests and tasks
 */
public final class Requests {
    public static enum Priority {
        /**
         * Low, Default and High map to 1, 2 and 3 through getValue.
         */
        Low(1), Default(2), High(3);

        private int value;

        Priority(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Basic HTTP request object, which store key information of a request
     */
    public static class BaseRequest {
        public String url;

        public int retryCount;

        /**
         * HTTP Priority of this request
         */
        public Priority priority;

        public Object tag;

        /**
         * Transmit this request to working thread and schedule a new transfer
         * task
         */
        public final void schedule() {
            Logger.log(this, "schedule request with url:%s", url);

            // getInstance starts the service on first use, so the first scheduled request also
            // creates the worker thread.
            HttpService svc = HttpService.getInstance();
            svc.post(this);
        }

    }

    /**
     * File upload object
     */
    public static final class UploadItem {
        public static enum ItemType {
            String,

            File,

            ZipData,

            ZipFile,

            FileBlock,

            FileData
        }

        /**
         * Type of upload object
         */
        public ItemType type;

        public String name;

        public String value;

        /**
         * index, offset and size are not set by the constructor and stay 0 unless assigned.
         */
        public int index;
        public int offset;
        public int size;

        public UploadItem(ItemType type, String name, String value) {
            this.type = type;
            this.name = name;
            this.value = value;
        }
    }

    public static class UploadRequest extends BaseRequest {
        public List<String> urls;

        public List<UploadItem> items;

        /**
         * urls is left null and retryCount starts at 3; priority is stored as given and may be
         * null.
         */
        public UploadRequest(String url, List<UploadItem> items, Priority proiority) {
            this.url = url;
            this.urls = null;
            this.items = items;
            this.priority = proiority;

            this.retryCount = 3;
        }
    }

    /**
     * There is no constructor, so retryCount is 0, priority is null and resume is false until the
     * caller sets them.
     */
    public static class DownloadRequest extends BaseRequest {
        public List<String> urlPrefixes;

        public boolean resume;

        public String filePath;
    }

    public static class TextRequest extends BaseRequest {
        public TextRequest(String url, Priority proiority) {
            this.url = url;
            this.priority = proiority;

            // Text requests start with the same retry count of 3 as uploads.
            this.retryCount = 3;
        }
    }

    /**
     * Cancels the pending task with this url; a null context matches any task with that url.
     */
    public static class DeleteRequest {
        public String url;

        public Object context;
    }

    /**
     * Key-value pair of a task
     */
    public static class KeyValue {
        public String key;

        public Object value;
    }

    /**
     * These empty subclasses serve as the task class tokens passed to HttpServiceImpl: UploadTask
     * for uploads, DownloadTask for text, and FileTask for downloads.
     */
    public static class UploadTask extends KeyValue {

    }

    public static class DownloadTask extends KeyValue {

    }

    public static class FileTask extends KeyValue {

    }

    /**
     * Result of text request/transfer
     */
    public static class StringResult extends TaskResult {
        public String content;

        @Override
        public String toString() {
            // Gives, for example, "Success:ok" for a successful result whose content is "ok".
            return String.format("%s:%s", status, content);
        }

        public boolean isSuccess() {
            // Success status with empty content still counts as a failure; both conditions must
            // hold.
            return !ListUtils.isEmpty(content) && status == ResultCode.Success;
        }
    }

    public static class UploadResult extends TaskResult {
        public String content;
    }

    public static class DownloadResult extends TaskResult {
        public String content;
    }
}
