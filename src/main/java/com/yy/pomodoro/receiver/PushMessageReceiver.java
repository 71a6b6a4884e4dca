/*
 * Handles push-service callbacks. The token is handed to the push manager. Each message is decoded
 * from JSON into PushData, dropped if its sequence id was already seen, and then routed by kind:
 * multiplayer messages go to the room dispatcher only while a room exists, system and activity
 * messages go to the push manager, and jump messages may open a dialog activity. Each handled
 * message is parsed twice, first generically to read its kind and seq id, then again into its
 * specific subtype.
 */
package com.yy.pomodoro.receiver;

import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.App;
import com.yy.pomodoro.activity.global.JumpDialogActivity;
import com.yy.pomodoro.activity.schedule.EditBadgeActivity;
import com.yy.pomodoro.activity.schedule.ScheduleActivity;
import com.yy.pomodoro.activity.schedule.ScheduleNameEditActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.jsonresult.PushData;
import com.yy.pushsvc.YYPushMsgBroadcastReceiver;

import java.util.HashSet;
import java.util.Set;

public class PushMessageReceiver extends YYPushMsgBroadcastReceiver {

	private static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Seq ids already handled by this receiver instance; the set only grows, and it deduplicates
	 * only within the same instance.
	 */
	private Set<Integer> seenSeqIds = new HashSet<Integer>();

	@Override
	public void onTokenReceived(byte[] token, Context context) {
		super.onTokenReceived(token, context);
		// The token bytes become a String using the platform default charset.
		LogUtil.info(this, "push token:%s", new String(token));
		AppModel.INSTANCE.getPushManager().setPushToken(new String(token));
	}

	@Override
	public void onPushMessageReceived(long uid, long messageId,
			byte[] message, Context context) {
		super.onPushMessageReceived(uid, messageId, message, context);
		String msg = new String(message);
		LogUtil.info(this, "messageId:%s,bpush message:%s",
				String.valueOf(messageId), msg);
		try {
			LogUtil.info("PushMessage", "message: " + msg);
			PushData pushData = objectMapper.readValue(msg,
					new TypeReference<PushData>() {
					});
			boolean shouldHandle = true;
			// A repeated seq id, e.g. a second delivery of seq 42, is skipped; the first sighting
			// records the id before any handling, so it stays recorded even if handling later
			// throws.
			if (seenSeqIds.contains(pushData.getSeqId())) {
				shouldHandle = false;
			} else {
				seenSeqIds.add(pushData.getSeqId());
			}
			if (shouldHandle) {
				// The kind checks run in this order and only the first match is handled; a message
				// of none of these kinds is recorded as seen and otherwise ignored.
				if (pushData.isMultiPlayerMessage()) {
					// mutiplayer message
					if (AppModel.INSTANCE.getMultiPlayerManager().hasRoom()) {
						PushData.MultiPlayerPushData data = objectMapper
								.readValue(msg,
										new TypeReference<PushData.MultiPlayerPushData>() {
										});
						AppModel.INSTANCE.getPushManager().dispatchRoomPush(data);
					}
				} else if (pushData.isSysMessage()) {
					// sys message
					PushData.SysPushData sysData = objectMapper.readValue(msg,
							new TypeReference<PushData.SysPushData>() {
							});
					AppModel.INSTANCE.getPushManager()
							.showMessageForUid(sysData.data.uid,
									sysData.data.msg);
				} else if (pushData.isActMessage()) {
					PushData.ActPushData actData = objectMapper.readValue(msg,
							new TypeReference<PushData.ActPushData>() {
							});
					AppModel.INSTANCE.getPushManager().handleActPush(actData);
				} else if (pushData.isJumpMessage()) {
					PushData.JumpData jumpData = objectMapper.readValue(msg,
							new TypeReference<PushData.JumpData>() {
							});
					AppModel.INSTANCE.getPushManager();
					if (jumpData != null && jumpData.data != null) {
						// Only jump code 1 does anything; any other code reaches the empty
						// default.
						switch (jumpData.data.jump) {
						case 1: {
							// don't interrupt the schedule editing screens
							String className = App.getTopActivity(
									AppModel.INSTANCE.getContext()).getClassName();
							// The check compares full class names of the top activity; when none
							// of them matches, the message text is passed as the dialog's "title"
							// extra.
							if (!className.equals(ScheduleActivity.class.getName())
									&& !className.equals(EditBadgeActivity.class.getName())
									&& !className.equals(ScheduleNameEditActivity.class.getName())) {
								String title = jumpData.data.msg;
								Intent intent = new Intent(
										AppModel.INSTANCE.getContext(),
										JumpDialogActivity.class);
								// NEW_TASK is needed because the activity is started from an
								// application context rather than from an activity.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("title", title);
								AppModel.INSTANCE.getContext().startActivity(intent);
							}
							break;
						}
						default:
							break;
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any parse or dispatch failure, such as malformed JSON, is only logged, so one bad
			// message does not stop later ones.
			LogUtil.info(this, "push message parse error:" + ex);
		}
	}

}
