/*
 * Abstract template that reads a file line by line and reports each step to subclass hooks: a
 * start hook, a per-line hook, a finish hook and an error hook. setFile must be called first. A
 * null, missing or empty file goes straight to onError.
 */
package com.yy.fileutil;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class FileLineReader
{
	private static final String TAG   = "FileHelper";
	private              File   mFile = null ;
	
	public FileLineReader() {}
	public void setFile(File aFile) { mFile = aFile; }
	
	public enum LineAction { NOTHING, BREAK, CONTINUE, RETURN, }
	
	public abstract LineAction OnTraverseFileByLineStart();
	public abstract LineAction onHandleLine(final String aLine);
	public abstract LineAction onError() ;
	public abstract void onTraverseFileByLineFinish() ;
	
	public void traverseFileByLine()
	{
		// The do-while(false) lets break jump past the reading code; onError's return value is
		// ignored.
		do {
			if (mFile == null) {
				onError();
				break;
			}
			else if ( !mFile.exists() || mFile.length() <= 0) {
				Log.i(TAG, "file exist=" + mFile.exists() + ", file length=" + mFile.length());
				onError();
				break;
			}
			
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(mFile);
				
				switch( OnTraverseFileByLineStart() ) 
				{
				
				case RETURN:
					return;
					
				default: {
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
					String line = null;
					// only RETURN stops the traversal early
					while ( (line = bufferedReader.readLine()) != null) {
						switch( onHandleLine(line) ) {
						// RETURN ends the walk at once and skips onTraverseFileByLineFinish, while
						// every other action keeps reading.
						case RETURN: 
							return;
						default: break;
						}
					}
					bufferedReader.close();
					fis.close();
					onTraverseFileByLineFinish();
				}}
			} 
			catch (Exception e) {
				Log.e(TAG,String.valueOf(e.getMessage()));
				onError();
				e.printStackTrace();
			}
			finally {
				// Runs on every exit, including the early returns, so the input stream is closed;
				// after the normal path it is closed a second time.
				if(fis != null) try { fis.close(); } catch (IOException e) { e.printStackTrace(); }
			}

		} while(false);
	}
}
