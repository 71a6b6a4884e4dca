/*
 * Writes an HTTP body stream into a temporary file derived from the destination path, then renames
 * that file onto the destination, reporting progress as bytes arrive. The plain and gzip writers
 * both delegate to the same writeStream.
 */
package com.duowan.mobile.http;

import com.duowan.mobile.http.TaskResult.ResultCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileWriters {
	
	public static final class PlainFileWriter extends StreamFileWriter {

		public static ResultCode write(InputStream stream, String filename, HttpProgress progress) throws IOException {
			return writeStream(stream, filename, progress);
		}
	}
	
	public static final class GzipFileWriter extends StreamFileWriter {

		public static ResultCode write(InputStream stream, String filename, HttpProgress progress) throws IOException {
			return writeStream(stream, filename, progress);
		}
	}
	
	public static abstract class StreamFileWriter {

		protected static ResultCode writeStream(InputStream stream, String filename, HttpProgress progress) throws IOException {

			ResultCode resultCode = ResultCode.Fail_Unknown;
			
			String tempPath = HttpService.tempPath(filename);
			FileOutputStream output = null;
			int lastProgress = -1;
			try {
				// A positive downloadedBytes means DownloadTask kept a partial file, so the temp
				// file is opened in append mode; otherwise it is truncated.
				boolean hasResume = progress.downloadedBytes > 0L;
				output = new FileOutputStream(tempPath, hasResume);
				byte[] buffer = new byte[4096];
				int readBytes = 0;
				while (true) {
					// read returns -1 at end of stream, and a read of 0 also ends the loop.
					if ((readBytes = stream.read(buffer)) <= 0) {
						break;
					}
					progress.downloadedBytes += readBytes;
					int currentProgress = progress.getProgress();
					// Only report when the progress value has changed.
					if (lastProgress != currentProgress) {
						lastProgress = currentProgress;
						ResultDispatcher.dispatchProgress(progress);
					}
					output.write(buffer, 0, readBytes);
				}
			} finally {
				if (output != null)
					output.close();
			}

			File tmpFile = new File(tempPath);
			File dstFile = new File(filename);
			tmpFile.renameTo(dstFile);
			resultCode = ResultCode.Success;

			return resultCode;
		}
	}
}
