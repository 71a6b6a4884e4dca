package com.yy.android.sharesdk.weixin;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap工具类 
 */
public final class BitmapUtil {
	
	/**
	 * 压缩图片
	 * @param b
	 * @param needRecycle
	 * @param compressFormat 压缩的格式
	 * @return
	 */
	public static byte[] compressBitmap(Bitmap b,boolean needRecycle,Bitmap.CompressFormat compressFormat){
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		b.compress(compressFormat, 100, output);
		if (needRecycle) {
			b.recycle();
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
