/*
 * Receives push messages and command results from the MiPush SDK and forwards each one to the
 * application handler as an android Message, so the follow-up work runs on that handler's thread
 * rather than inside the SDK callback. Message callbacks put the title in a bundle under
 * "actionDes" and the JSON content in obj, while command callbacks put a readable log string in
 * obj. MiPushMessageHandler switches on the same what codes: it logs commands, and for messages it
 * parses the JSON into MiPushData to decide which screen to open.
 */
package com.yy.pomodoro.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.yy.androidlib.util.log.Logger;
import com.yy.pomodoro.App;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.pomodoro.activity.main.MainActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.domain.MiPushData;

import java.util.List;

/**
 * 小米推送消息处理
 */
public class MiPushMessageReceiver extends PushMessageReceiver {

	@Override
	public void onReceiveMessage(final Context context, MiPushMessage miPushMessage) {
		Logger.info(this, "onReceiveMessage is called. messageId=" + miPushMessage.getMessageId());
		String title = miPushMessage.getTitle();
		Message msg = Message.obtain();
		msg.what = MiPushMessageHandler.HANDLER_MESSAGE;
		Bundle bundle = new Bundle();
		bundle.putString("actionDes", title);
		msg.setData(bundle);
		// Content is attached only for notified messages; otherwise obj stays null and the
		// handler's message branch ignores the message.
		if (miPushMessage.isNotified()) {
			msg.obj = miPushMessage.getContent();
		}
		App.getHandler().sendMessage(msg);
	}

	@Override
	public void onCommandResult(final Context context, MiPushCommandMessage miPushCommandMessage) {
		Logger.info(this, "onCommandResult is called. " + miPushCommandMessage.toString());
		// First and second command arguments, or null when the list is null or too short; for
		// set-accept-time, for example, they fill the two placeholders of the success string.
		String cmdArg1 = ((miPushCommandMessage.getCommandArguments() != null && miPushCommandMessage.getCommandArguments().size() > 0) ? miPushCommandMessage
				.getCommandArguments().get(0) : null);
		String cmdArg2 = ((miPushCommandMessage.getCommandArguments() != null && miPushCommandMessage.getCommandArguments().size() > 1) ? miPushCommandMessage
				.getCommandArguments().get(1) : null);
		String log = "";
		if (MiPushClient.COMMAND_REGISTER.equals(miPushCommandMessage.getCommand())) {
			if (miPushCommandMessage.getResultCode() == ErrorCode.SUCCESS) {
				log = context.getString(R.string.mi_register_success);

				// After a successful registration the alias becomes the logged-in user's id, and
				// the outcome of that call comes back later through this method as a set-alias
				// command.
				MiPushClient.setAlias(context, String.valueOf(AppModel.INSTANCE.getLoginManager().getUserId()), null);
			} else {
				log = context.getString(R.string.mi_register_fail);
			}
		} else if (MiPushClient.COMMAND_SET_ALIAS.equals(miPushCommandMessage.getCommand())) {
			if (miPushCommandMessage.getResultCode() == ErrorCode.SUCCESS) {
				log = context.getString(R.string.mi_set_alias_success, cmdArg1);
			} else {
				log = context.getString(R.string.mi_set_alias_fail, miPushCommandMessage.getReason());
			}
		} else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(miPushCommandMessage.getCommand())) {
			if (miPushCommandMessage.getResultCode() == ErrorCode.SUCCESS) {
				log = context.getString(R.string.mi_unset_alias_success, cmdArg1);
			} else {
				log = context.getString(R.string.mi_unset_alias_fail, miPushCommandMessage.getReason());
			}
		} else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(miPushCommandMessage.getCommand())) {
			if (miPushCommandMessage.getResultCode() == ErrorCode.SUCCESS) {
				log = context.getString(R.string.mi_subscribe_topic_success, cmdArg1);
			} else {
				log = context.getString(R.string.mi_subscribe_topic_fail, miPushCommandMessage.getReason());
			}
		} else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(miPushCommandMessage.getCommand())) {
			if (miPushCommandMessage.getResultCode() == ErrorCode.SUCCESS) {
				log = context.getString(R.string.mi_unsubscribe_topic_success, cmdArg1);
			} else {
				log = context.getString(R.string.mi_unsubscribe_topic_fail, miPushCommandMessage.getReason());
			}
		} else if (MiPushClient.COMMAND_SET_ACCEPT_TIME.equals(miPushCommandMessage.getCommand())) {
			if (miPushCommandMessage.getResultCode() == ErrorCode.SUCCESS) {
				log = context.getString(R.string.mi_set_accept_time_success, cmdArg1, cmdArg2);
			} else {
				log = context.getString(R.string.mi_set_accept_time_fail, miPushCommandMessage.getReason());
			}
		} else {
			// Unrecognised commands log only the SDK's reason, which may be empty; the handler
			// drops empty strings.
			log = miPushCommandMessage.getReason();
		}
		Message msg = Message.obtain();
		msg.what = MiPushMessageHandler.HANDLER_COMMAND;
		msg.obj = log;
		App.getHandler().sendMessage(msg);
	}

	/**
	 * 处理消息及命令
	 */
	public static final class MiPushMessageHandler extends Handler {

		/**
		 * The what codes both callbacks use; handleMessage ignores any other value.
		 */
		public static final int HANDLER_MESSAGE = 0x0;
		public static final int HANDLER_COMMAND = 0x1;

		/**
		 * Used only to start an activity named by class name; the web and main branches use
		 * AppModel's context instead.
		 */
		private Context context;

		public MiPushMessageHandler(Context context) {
			this.context = context;
		}

		@Override
		public final void handleMessage(Message message) {
			if (message.what == HANDLER_COMMAND) {
				if (!TextUtils.isEmpty((String) message.obj))
					Logger.info("mipush command", (String) message.obj);
			} else if (message.what == HANDLER_MESSAGE && message.obj != null) {
				Logger.info("mipush message", message.obj.toString());
				try {
					ObjectMapper mapper = new ObjectMapper();
					// Any JSON that does not map onto MiPushData throws here and ends up in the
					// catch below, which only logs it.
					MiPushData pushData = mapper.readValue(message.obj.toString(), new TypeReference<MiPushData>() {
					});
					// The push title from the bundle replaces whatever title the JSON carried.
					pushData.title = message.getData().getString("actionDes");
					if (!TextUtils.isEmpty(pushData.activity)) {
						if (pushData.activity.equals("web")) {
							String url = pushData.payload;
							IntentNavigator.openChannelAct(AppModel.INSTANCE.getContext(), url, null);
						} else if (pushData.activity.equals("main")) {
							Intent intent = new Intent(AppModel.INSTANCE.getContext(), MainActivity.class);
							// NEW_TASK is set because the activity is started from a context that
							// is not an activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("from", "mipush");
							// The tab index starts at 0: payload "Calendar" keeps 0 and also adds
							// a calendar event titled with the push title, "Persist" selects 1,
							// and any other payload leaves 0.
							int position = 0;
							String title = pushData.title;
							String payload = pushData.payload;
							if (!TextUtils.isEmpty(payload)) {
								if (payload.equals("Calendar")) {
									position = 0;
									AppModel.INSTANCE.getCalendarManager().addEvent(title);
								} else if (payload.equals("Persist")) {
									position = 1;
								}
							}
							intent.putExtra("homeIndex", position);
							AppModel.INSTANCE.getContext().startActivity(intent);
						} else {
							// Any other activity value is treated as a fully qualified class name,
							// so an unknown name throws ClassNotFoundException and is logged by
							// the catch.
							Class<?> intentClass = Class.forName(pushData.activity);
							Intent intent = new Intent(context, intentClass);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}
				} catch (Exception e) {
					Logger.info("mipush message", "handle message failed: " + e.toString());
				}
			}
		}
	}
}
