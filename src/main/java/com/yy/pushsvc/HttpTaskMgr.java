/*
 * Queues push messages and later processes them in a batch; the only message type handled asks the
 * device to upload its push logs. addTask appends to a shared list, and handleTasks drains it in
 * insertion order, sending each message to a handler chosen by its type. For a log-upload request,
 * an empty payload uploads the current and backup logs whole, each as its own zip. A non-empty
 * payload is parsed into a start and end time, so only matching lines are copied to a temporary
 * file, zipped and uploaded. Zip names embed the message's app key, uid, message ID and a shared
 * upload timestamp.
 */
package com.yy.pushsvc;

import android.util.Log;

import com.yy.fileutil.FileUtils;
import com.yy.fileutil.VersionTuple;
import com.yy.pushsvc.msg.InternalServiceBroadcastMsg;
import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.util.AppInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class HttpTaskMgr {
	private final static String TAG = "HttpTaskMgr";
	/**
	 * Created on the first call to instance() and never cleared here, so every caller shares one
	 * task list.
	 */
	private static HttpTaskMgr mInstance = null;
	
	/**
	 * Pending messages, filled by addTask and emptied by handleTasks.
	 */
	private ArrayList<PushMessage> mTaskList;

	private HttpTaskMgr() {
		mTaskList = new ArrayList<PushMessage>();
	}

	public static HttpTaskMgr instance() {
		if (mInstance == null) {
			mInstance = new HttpTaskMgr();
		}
		return mInstance;
	}

	public void addTask(PushMessage msg) {
		Log.d("HttpTaskMgr", "addTask");
		mTaskList.add(msg);
	}

	/**
	 * Removes each message through the iterator right after handling it; calling list.remove
	 * inside the loop would throw ConcurrentModificationException. If a handler throws, that
	 * message and all later ones stay queued.
	 */
	public void handleTasks() {
		Iterator<PushMessage> iter = mTaskList.iterator();
		while (iter.hasNext()) {
			PushMessage msg = iter.next();
			handlePushEvtSpecialPushMsg(msg);
			iter.remove();
		}
	}


	public void handlePushEvtSpecialPushMsg(PushMessage msg) {
		// Only type 10000 is handled; any other type matches no case and is dropped, because
		// handleTasks still removes it.
		switch (msg.msgType) {
		case 10000:
			InternalServiceBroadcastMsg broadcastMsg = new InternalServiceBroadcastMsg();
			broadcastMsg.unmarshall(msg.msgBody);
			String payload = "";
			// A null payload is treated like an empty one, so both lead to a full upload of both
			// logs.
			if (broadcastMsg.payload == null)
				payload = "";
			else {
				payload = new String(broadcastMsg.payload);
			}
			
			//get now as yyyy-MM-dd-HH-mm-ss
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			// Computed once, so the main and backup zips from one request carry the same
			// timestamp.
			String uploadTime = dateFormat.format(new Date(System.currentTimeMillis()));
			
			if (payload.isEmpty()) {
				//date is null, upload all log data, each log is uploaded as a different file
				UploadLog uploadLog = new UploadLog();
				
				//first log and upload
				if (uploadLog.setOriLog(AppInfo.instance().getLogPath(), AppInfo.instance().getLogName())) {
					// This zip is named and uploaded only when setOriLog returns true; the same
					// UploadLog object is reused below with its source and destination reset for
					// the backup log.
					String dstZip = "PushLog_AppKey" + msg.appKey + "_UID" + msg.uid + "_MsgID" + msg.msgID + "_UploadTime" + uploadTime;
					dstZip += ".zip";
					uploadLog.setDstZip(AppInfo.instance().getLogPath(), dstZip);
					uploadLog.uploadLogDirectly();
				}
				
				//second log and upload
				if (uploadLog.setOriLog(AppInfo.instance().getLogPath(), AppInfo.instance().getLogNameBak())) {
					// The "_BAK" suffix keeps the backup zip's name distinct from the main one,
					// which has the same timestamp.
					String dstZip = "PushLog_AppKey" + msg.appKey + "_UID" + msg.uid + "_MsgID" + msg.msgID + "_UploadTime" + uploadTime + "_BAK";
					dstZip += ".zip";
					uploadLog.setDstZip(AppInfo.instance().getLogPath(), dstZip);
					uploadLog.uploadLogDirectly();
				}
			}
			else {
				//date is not null, only upload logs within these dates
				VersionTuple[] vt = UploadLog.handleUploadLogDate(payload);
				// A range upload happens only when the payload parses to a non-null pair with both
				// bounds set; otherwise nothing is uploaded.
				if (vt != null && vt[0] != null && vt[1] != null) {
					// Used only for logging: the six fields are joined with dashes in declaration
					// order.
					String StartTimeStr = vt[0].major + "-" + vt[0].minor + "-"
							+ vt[0].patch + "-" + vt[0].build + "-" + vt[0].revision
							+ "-" + vt[0].tweak;

					Log.i("StateConnected", "startTime=" + StartTimeStr);

					String EndTimeStr = vt[1].major + "-" + vt[1].minor + "-" + vt[1].patch
							+ "-" + vt[1].build + "-" + vt[1].revision + "-"
							+ vt[1].tweak;

					Log.i("StateConnected", "endTime=" + EndTimeStr);
					
					UploadLog uploadLog = new UploadLog();
					
					//set time 
					uploadLog.setLogBeginTime(vt[0]);
					uploadLog.setLogEndTime(vt[1]);
					
					//first log should be upload
					uploadLog.setOriLog(AppInfo.instance().getLogPath(), AppInfo.instance().getLogName());
					String fileName = UploadLog.uploadFileName(AppInfo.instance().getLogName(), vt[0], vt[1]);
					uploadLog.setDstLog(AppInfo.instance().getLogPath(), fileName);
					String dstZip = "PushLog_AppKey" + msg.appKey + "_UID" + msg.uid + "_MsgID" + msg.msgID + "_UploadTime" + uploadTime;
					dstZip += ".zip";
					uploadLog.setDstZip(AppInfo.instance().getLogPath(), dstZip);
					// The zip path goes into the static UploadLog.mFileToRemove list, which all
					// UploadLog instances share.
					UploadLog.mFileToRemove.add(AppInfo.instance().getLogPath() + File.separator + dstZip);
					uploadLog.traverseFileByLine();
					// The filtered copy named by uploadFileName is deleted once traverseFileByLine
					// returns.
					FileUtils.deleteFile(AppInfo.instance().getLogPath(), fileName);
					
					//second log should be upload
					uploadLog.setOriLog(AppInfo.instance().getLogPath(), AppInfo.instance().getLogNameBak());
					// The backup log repeats the same steps with getLogNameBak and a "_BAK" zip
					// name, using the same time bounds.
					fileName = UploadLog.uploadFileName(AppInfo.instance().getLogNameBak(), vt[0], vt[1]);
					uploadLog.setDstLog(AppInfo.instance().getLogPath(), fileName);
					dstZip = "PushLog_AppKey" + msg.appKey + "_UID" + msg.uid + "_MsgID" + msg.msgID + "_UploadTime" + uploadTime + "_BAK";
					dstZip += ".zip";
					uploadLog.setDstZip(AppInfo.instance().getLogPath(), dstZip);
					UploadLog.mFileToRemove.add(AppInfo.instance().getLogPath() + File.separator + dstZip);
					uploadLog.traverseFileByLine();
					FileUtils.deleteFile(AppInfo.instance().getLogPath(), fileName);
				}		
			}
			
			break;
		}
	}
	
}
