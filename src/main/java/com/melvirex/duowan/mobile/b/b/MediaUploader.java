/*
 * Queues an HTTP form upload of a local media file and returns the URL where that file is expected
 * to be served. The file goes to RequestDispatcher as one High-priority form request with a single
 * file part named file. The returned URL comes from ImageUrlBuilder.getDistributedUrl and depends
 * only on the path and type, not on any server reply.
 */
package com.melvirex.duowan.mobile.b.b;

import android.util.Log;

import com.melvirex.duowan.mobile.a.RequestDispatcher;
import com.melvirex.duowan.mobile.a.UploadModels;
import com.melvirex.duowan.mobile.b.a.ImageUrlBuilder;
import com.melvirex.duowan.mobile.utils.FileUtils;
import com.melvirex.duowan.mobile.utils.ImLog;
import com.melvirex.duowan.mobile.utils.Md5Utils;
import com.yy.pushsvc.util.PushLog;

import java.util.ArrayList;
import java.util.List;

public final class MediaUploader {
   public static String uploadByHttp(String filePath, ImageUrlBuilder.UploadType uploadType) {
      // The upload-script URL is only logged; the request below posts to a different fixed
      // address.
      Log.i("UploadMediaUtils", "uploadByHttp postUrl=" + ImageUrlBuilder.getUploadUrl(filePath, uploadType));
      String url;
      // If the file is not ready, nothing is submitted and null is returned.
      if (FileUtils.isFileReady(filePath)) {
         List<UploadModels.FormPart> parts = new ArrayList<>();
         ImLog.infoFormatted("UploadMediaUtils", "md5 filename: %s", ImageUrlBuilder.buildCacheKey(filePath, Md5Utils.md5(filePath)));
         UploadModels.FormPart part = new UploadModels.FormPart(UploadModels.FormPart.PartType.File, "file", filePath);
         parts.add(part);
         UploadModels.FormRequest request = new UploadModels.FormRequest("http://pushlog.upload.example/uploadfile.php", parts, UploadModels.Priority.High);
         request.sourcePath = filePath;
         PushLog.inst().log("ScheduleRequestBase.perform schedule request with url: " + request.url);
         RequestDispatcher.getInstance().submit(request);
         url = ImageUrlBuilder.getDistributedUrl(filePath, uploadType);
      } else {
         url = null;
      }

      return url;
   }
}
