/*
 * Cuts a time window out of a log file and uploads it as a zip. Callers set the source log, the
 * destination file, the begin and end times and the zip target. The line-reader hooks then copy
 * each line whose leading timestamp falls in the window into the destination, and at the end zip
 * it and send it with MediaUploader. uploadLogDirectly instead zips and uploads the whole source
 * log without filtering. Timestamps are held in VersionTuple, with date parts in major, minor and
 * patch and time parts in build, revision and tweak.
 */
package com.yy.pushsvc;

import android.util.Log;

import com.melvirex.duowan.mobile.b.a.ImageUrlBuilder;
import com.melvirex.duowan.mobile.b.b.MediaUploader;
import com.yy.fileutil.FileLineReader;
import com.yy.fileutil.FileUtils;
import com.yy.fileutil.VersionTuple;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class UploadLog extends FileLineReader
{
	private static final String TAG = "UploadLog";
	public static ArrayList<String> mFileToRemove = new ArrayList<String>();
	private String mOriLogPath = null;
	private String mOriLogName = null;
	private File mOriLog = null;
	private String mDstLogPath = null;
	private String mDstLogName = null;
	private File mDstLog = null;	
	
	private FileWriter mFileWriter = null;
	
	private String mZipPath = null;
	private String mZipName = null;
	
	private VersionTuple mBeginTime = null;
	private VersionTuple mEndTime = null;
	
	/**
	 * Parses a range string of exactly five space-separated fields: date, time, separator, date,
	 * time; the middle field is ignored. For "1-2-3 4:5:6 to 1-2-4 0:0:0" it yields begin
	 * 1,2,3,4,5,6 and end 1,2,4,0,0,0. Any other field count gives null, and a malformed half
	 * gives a null element.
	 */
	public static VersionTuple[] handleUploadLogDate(String strDate)
	{
		VersionTuple[] result = new VersionTuple[2];
		String[] arrayDate =  strDate.split(" ");
		if(arrayDate.length != 5)
		{
			return null;
		}
		result[0] = timeStringToDateInfo(arrayDate[0], arrayDate[1]);
		result[1] = timeStringToDateInfo(arrayDate[3], arrayDate[4]);
		return result;
	}
	
	/**
	 * Unlike getTimeFromLine, non-numeric parts are not caught here and throw
	 * NumberFormatException to the caller.
	 */
	private static VersionTuple timeStringToDateInfo(String date, String time)
	{
		VersionTuple dateTime = new VersionTuple();
		String[] arrayDate = date.split("-");
		if(arrayDate.length < 3)
		{
			return null;
		}
		dateTime.major = Integer.valueOf(arrayDate[0]);
		dateTime.minor = Integer.valueOf(arrayDate[1]);
		dateTime.patch = Integer.valueOf(arrayDate[2]);
		
		String[] arrayTime = time.split(":");
		if(arrayTime.length < 3)
		{
			return null;
		}
		dateTime.build = Integer.valueOf(arrayTime[0]);
		dateTime.revision = Integer.valueOf(arrayTime[1]);
		dateTime.tweak = Integer.valueOf(arrayTime[2]);
		
		String strTime = dateTime.major + "-" + dateTime.minor + "-" + dateTime.patch + "-"
		+ dateTime.build + "-" + dateTime.revision + "-" + dateTime.tweak;
		Log.i("StateConnected", "time="+strTime);
		return dateTime;
	}
	
	/**
	 * Inserts the range before the last dot. "push.log" with the times above becomes
	 * "push_from_1-2-3-4-5-6_to_1-2-4-0-0-0.log", and a name without a dot gets the suffix
	 * appended.
	 */
	public static String uploadFileName(String orifile, VersionTuple startTime, VersionTuple endTime)
	{
		String result = null;
		int last = orifile.lastIndexOf(".");
		if(last == -1)
		{
			result = orifile + "_from_" + startTime.major + "-" + startTime.minor + "-" + startTime.patch
				+ "-" + startTime.build + "-" + startTime.revision + "-" + startTime.tweak + "_to_"
				+ endTime.major + "-" + endTime.minor + "-" + endTime.patch + "-" + endTime.build 
				+ "-" + endTime.revision + "-" + endTime.tweak;
		}
		else
		{
			result = orifile.substring(0, last) + "_from_" + startTime.major + "-" + startTime.minor
			+ "-" + startTime.patch + "-" + startTime.build + "-" + startTime.revision + "-" + startTime.tweak + "_to_"
			+ endTime.major + "-" + endTime.minor + "-"+ endTime.patch + "-" + endTime.build 
			+ "-" + endTime.revision + "-" + endTime.tweak + orifile.substring(last, orifile.length());
		}
		return result;
	}
	
	/**
	 * Lines without a parseable timestamp are skipped and the scan continues. A line at or after
	 * begin and at or before end is written and flushed. The first line past end stops the scan,
	 * which relies on the log being in time order. Lines before begin continue unless begin itself
	 * lies after end. Missing state returns RETURN, and a write failure returns BREAK.
	 */
	@Override
	public LineAction onHandleLine(String strline)
	{
		LineAction result = LineAction.CONTINUE;
		if(strline == null || mDstLog == null || mOriLog == null || mFileWriter == null)
		{
			Log.e(TAG, "onHandleLine invalid");
			return LineAction.RETURN;
		}
		else
		{
			VersionTuple currentLogTime = getTimeFromLine(strline);
			if(currentLogTime != null)
			{	
				if(currentLogTime.compareWith(mBeginTime) >= 0)
				{
					if(currentLogTime.compareWith(mEndTime) <= 0)
					{	
						try 
						{
							mFileWriter.write(strline+"\n");
							mFileWriter.flush();
						} 
						catch (IOException e) 
						{
							Log.e(TAG, "error while FileWriter.write");
							e.printStackTrace();
							result = LineAction.BREAK;
						}
					}
					else
					{
						result = LineAction.BREAK;
					}
				}
				else
				{
					result = currentLogTime.compareWith(mEndTime) > 0 ? LineAction.BREAK : LineAction.CONTINUE;
				}
			}
		}
		return result;
	}
	
	/**
	 * Needs setOriLog and setDstZip first. Returns true whenever the zip exists after zipping; the
	 * upload's own result is not checked.
	 */
	public boolean uploadLogDirectly()
	{		
		if(mOriLogPath == null || mOriLogName == null)
		{
			return false;
		}
		
		FileUtils.zipFile(mOriLogPath, mOriLogName, mZipPath, mZipName);
		
		String strZipName = mZipPath + File.separator + mZipName;
		boolean fileExist = FileUtils.fileExists(strZipName);
		if(!fileExist)
		{
			Log.e(TAG, strZipName+" not exist");
		}
		else
		{		
			MediaUploader.uploadByHttp(strZipName, ImageUrlBuilder.UploadType.SCREEN_SHOT);
			return true;
		}
		return false;
	}

	/**
	 * Also hands the file to the inherited reader, or null if it is missing, so a missing log
	 * clears any earlier source.
	 */
	public boolean setOriLog(String logPath, String logName)
	{
		mOriLogPath = logPath;
		mOriLogName = logName;
		mOriLog = FileUtils.fileExists(logPath + File.separator + logName) ? new File(logPath + File.separator + logName) : null;
		if(mOriLog == null)
		{
			Log.e(TAG, "mOriLog getFile " + logPath + File.separator + logName + " fali");
			setFile(null);
			return false;
		}
		else
		{
			setFile(mOriLog);
			return true;
		}
	}
	public boolean setDstLog(String logPath, String logName)
	{	
		mDstLogPath = logPath;
		mDstLogName = logName;
		// The writer later opens this file in append mode.
		mDstLog = FileUtils.createFile(logPath, logName);
		if(mDstLog == null)
		{
			Log.e(TAG, "mDstLog alwaysCreateFile " + logPath + File.separator + logName + " fali");	
		}
		return mDstLog == null ? false : true;
	}
	public void setLogBeginTime(VersionTuple begin)
	{
		mBeginTime = begin;
	}
	public void setLogEndTime(VersionTuple end)
	{
		mEndTime = end;
	}
	public void setDstZip(String zipPath, String zipName)
	{
		mZipPath = zipPath;
		mZipName = zipName;
	}

	/**
	 * Takes the first two space-separated fields as "Y-M-D" and "h:m:s". Too few fields or parts,
	 * or non-numeric parts, give null.
	 */
	private VersionTuple getTimeFromLine(String line)
	{
		String[] arryData = line.split(" ");
		if(arryData.length < 2)
		{
			return null;
		}
		
		String date = arryData[0];
		String time = arryData[1];
	
		VersionTuple currentLogTime = new VersionTuple();
		String[] arrayDate = date.split("-");
		if(arrayDate.length < 3)
		{
			return null;
		}

		try
		{
		currentLogTime.major = Integer.valueOf(arrayDate[0]);
		currentLogTime.minor = Integer.valueOf(arrayDate[1]);
		currentLogTime.patch = Integer.valueOf(arrayDate[2]);
		
		String[] arrayTime = time.split(":");
		if(arrayTime.length < 3)
		{
			return null;
		}
		currentLogTime.build = Integer.valueOf(arrayTime[0]);
		currentLogTime.revision = Integer.valueOf(arrayTime[1]);
		currentLogTime.tweak = Integer.valueOf(arrayTime[2]);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		return currentLogTime;
	}
		
	/**
	 * Closes the writer before zipping, then zips the destination log into the zip path and
	 * uploads it only if the zip was produced.
	 */
	@Override
	public void onTraverseFileByLineFinish()
	{	
		Log.i(TAG, "UploadLogonTraverseFileByLineFinish");
		try 
		{
			if(mFileWriter != null)
			{
				mFileWriter.close();
				mFileWriter = null;
			}
		} 
		catch (IOException e) 
		{
			Log.i(TAG, "UploadLogFileWriter.close error");
			e.printStackTrace();
		}
		FileUtils.zipFile(mDstLogPath, mDstLogName, mZipPath, mZipName);
		
		String strZipName = mZipPath + File.separator + mZipName;
		boolean fileExist = FileUtils.fileExists(strZipName);
		if(!fileExist)
		{
			Log.e(TAG, strZipName+" not exist");
		}
		else
		{
			MediaUploader.uploadByHttp(strZipName, ImageUrlBuilder.UploadType.SCREEN_SHOT);
		}
	}
	
	@Override
	public LineAction onError()
	{
		Log.e(TAG, "onError!!!");
		return null;
	}

	/**
	 * Opens the destination in append mode, so a reused destination keeps earlier content. Returns
	 * RETURN without opening when either file is unset or opening fails.
	 */
	@Override
	public LineAction OnTraverseFileByLineStart()
	{
		LineAction result;
		Log.i(TAG, "UploadLogOnTraverseFileByLineStart");
		if(mDstLog == null || mOriLog == null)
		{
			Log.e(TAG, "onHandleLine invalid");
			return LineAction.RETURN;
		}
		try 
		{
			mFileWriter = new FileWriter(mDstLog, true);
			result = LineAction.NOTHING;
		} 
		catch (IOException e) 
		{
			Log.e(TAG, "UploadLog new FileWriter error");
			e.printStackTrace();
			result = LineAction.RETURN;
		}
		return result;
	}
}
