/*
 * Encodes a bitmap into a byte array at quality 100 in the given format. It can then recycle the
 * bitmap, which happens only after compress has read it. A failure to close the stream is only
 * logged.
 */
package com.yy.android.sharesdk.weixin;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap工具类 
 */
public final class BitmapUtil {
	
	/**
	 * 压缩图片
	 * @param bitmap
	 * @param needRecycle
	 * @param compressFormat 压缩的格式
	 * @return
	 */
	public static byte[] compressBitmap(Bitmap bitmap,boolean needRecycle,Bitmap.CompressFormat compressFormat){
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(compressFormat, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}
		
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
