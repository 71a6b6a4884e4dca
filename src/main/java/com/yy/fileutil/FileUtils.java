/*
 * Static helpers that check, create, delete and zip files given a directory and a name.
 */
package com.yy.fileutil;

import android.util.Log;

import java.io.File;

public final class FileUtils
{
	public static boolean fileExists(String path)
	{
		boolean exists = false;
		// A null or empty path reports false, and any exception from File is swallowed as false.
		if(path != null && path.length()>0){
			try {  
                File file = new File(path);  
                exists = file.exists();  
            }catch (Exception e) {}
		}
		
		return exists;
	}
	
	/**
	 * Creates the directory if needed, replaces any existing file with a new empty one and returns
	 * it. A null path or name, or an exception while creating the directory or file, gives null. A
	 * failed mkdirs or a false createNewFile is only logged, and the File is still returned.
	 */
	public static File createFile(String path, String name)
	{
		File file = null;
		do {
			if (path == null || name == null)
				break;
			
			File dir = new File(path);
			if (!dir.exists()){
				try {
					Log.i("FileUtils", "dir " + path + " not exist");
					if(!dir.mkdirs()) Log.e("FileUtils", "unalble to create dir " + path);
				} catch (Exception e) {
					Log.e("FileUtils", "error while create dir " + path + ": " + e.getMessage());
					break;
				}
			}
			
			file = new File(path + File.separator + name);
			if (file.exists()){
				Log.i("FileUtils", "delete file " + path + File.separator + name);
				file.delete();
			}
			
			try {
				if (!file.createNewFile()) Log.e("FileUtils", "unalble to create file " + path + File.separator + name);
			}
			catch (Exception e){
				Log.e("FileUtils", "error while create file " + path + File.separator + name + ": " + e.getMessage());
				file = null;
			}
			
		} while(false);
		return file;
	}
	
	public static void deleteFile(String path, String name){
		new File(path + File.separator + name).delete();
	}

	public static void zipFile(String path, String filename, String destpath, String zipfilename) {
		// Creating the destination first replaces any old archive, and ZipCompressor then writes
		// over that empty file.
		if(createFile(destpath, zipfilename) == null){
			Log.e("FileUtils", "unable to create zip file " + destpath + File.separator + zipfilename);
			return;
		};
		
		new ZipCompressor(path+File.separator+filename, destpath + File.separator + zipfilename).compress();
	}
}
