/*
 * Maps file names to MIME types through a fixed extension table, and offers small helpers for
 * paths and external storage.
 */
package com.duowan.mobile.utils;

import android.os.Environment;

import com.duowan.mobile.net.SdkConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class MimeTypes {
    
    //MIME type（数据类型），可简单的理解为文件类型
    private static Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        
        MIME_TYPES.put(".zip", "application/zip");
        MIME_TYPES.put(".bmp", "image/bmp");
        MIME_TYPES.put(".gif", "image/gif");
        MIME_TYPES.put(".jpe", "image/jpeg");
        MIME_TYPES.put(".jpeg", "image/jpeg");
        MIME_TYPES.put(".jpg", "image/jpeg");
        MIME_TYPES.put(".png", "image/png");
        MIME_TYPES.put(".speex", "audio/speex"); //媒体专用的媒体类型
        MIME_TYPES.put(".spx", "audio/speex");
        MIME_TYPES.put(".aud", "audio/speex");
    }
    
     public static boolean isExternalStorageMounted(){
          
        return Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);      
      
    }
    
    public static String getExternalStorageDir(){
        
        // Storage root path followed by a folder named after SdkConfig's app name.
        return Environment.getExternalStorageDirectory().getPath()+File.separator+SdkConfig.getAppName();
      
    }
    
    /**
     * Returns the text after the last slash: "a/b.png" gives "b.png", a trailing slash gives "",
     * and no slash or null gives null.
     */
    public static String getFileName(String filepath){
        
        if (filepath != null) {
            
            int pos = filepath.lastIndexOf("/") + 1;
            if (pos > 0) {
                
                return filepath.substring(pos);
            }
        }
        return null;
    }
    
    public static String getMimeType(String fileName) {
        
        Map<String, String> mimeTypes = MIME_TYPES;
        String extension;
        int dotPos = fileName.lastIndexOf(".");
        if (dotPos == -1) {
            extension = "";
        } else {
            extension = fileName.substring(dotPos).toLowerCase(Locale.ROOT);
        }

        String mimeType = mimeTypes.get(extension);
        if (mimeType == null) {
            return "*/*";
        } else {
            return mimeType;
        }
    }
}
