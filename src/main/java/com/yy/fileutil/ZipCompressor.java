/*
 * Packs one source file into a new zip archive at the given path, as a single entry named after
 * the text that follows the last '/'. Errors are printed and swallowed, so callers get no sign of
 * failure.
 */
package com.yy.fileutil;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipCompressor
{
	private String[] sourcePaths;
	private String zipPath;
	
	public ZipCompressor(String src, String zip)
	{
		sourcePaths = new String[] {src};
		zipPath = zip;
	}
	
	public final void compress()
	{
		BufferedInputStream bis = null;
		ZipOutputStream    zos = null;
		try
		{
			FileOutputStream dest = new FileOutputStream(zipPath);
			zos = new ZipOutputStream(new BufferedOutputStream(dest));
			byte[] data = new byte[2048];
			
			for (int i=0; i < sourcePaths.length; ++i)
			{
				Log.v("Compress", "Adding: " + sourcePaths[i]);
				FileInputStream fi = new FileInputStream(sourcePaths[i]);
				bis = new BufferedInputStream(fi, 2048);
				// Example: "logs/app.log" becomes the entry "app.log", and a path with no '/'
				// keeps its whole name.
				ZipEntry entry = new ZipEntry(sourcePaths[i].substring(sourcePaths[i].lastIndexOf("/") + 1 ));
				zos.putNextEntry(entry);
				int count;
				// Copies in 2048-byte chunks until read returns -1.
				while((count = bis.read(data, 0, 2048)) != -1)
					zos.write(data, 0, count);
				bis.close();
			}
			zos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closing here again covers the paths where an exception skipped the closes above.
			try
			{
				if (bis != null)
					bis.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				if (zos != null)
					zos.close();
			}
			catch (Exception e)
			{
			}
		}
	}
}
