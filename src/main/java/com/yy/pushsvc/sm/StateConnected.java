/*
 * Handles events while the channel to the push server is up. The flows it covers are heartbeats
 * with delivery-stat reports, the notify-fetch-ack cycle, direct broadcasts, app registration (v1
 * and v2), and channel and network changes. mNotifyStatus and mNotifyTime are written when a
 * notification arrives and read when the fetch reply comes back, so the ack carries that status
 * and the time the round trip took. Leaving this state always goes through context.setState with a
 * new StateConnecting, StateConnectionBroken or StateForcedOut.
 */
package com.yy.pushsvc.sm;

import android.util.Log;

import com.yy.pushsvc.PushConfig;
import com.yy.pushsvc.PushService;
import com.yy.pushsvc.msg.APPing;
import com.yy.pushsvc.msg.EventType;
import com.yy.pushsvc.msg.FetchPushMsg;
import com.yy.pushsvc.msg.FetchPushMsgAck;
import com.yy.pushsvc.msg.FetchPushMsgRes;
import com.yy.pushsvc.msg.PushChannelState;
import com.yy.pushsvc.msg.PushEvtRegPushAppResV2;
import com.yy.pushsvc.msg.PushEvtUnRegPushAppResV2;
import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.msg.PushMsgDirect;
import com.yy.pushsvc.msg.PushMsgStat;
import com.yy.pushsvc.msg.PushMsgStatAck;
import com.yy.pushsvc.msg.PushNotification;
import com.yy.pushsvc.msg.RegCaredApp;
import com.yy.pushsvc.msg.RegCaredAppRes;
import com.yy.pushsvc.msg.RegPushAppV2Req;
import com.yy.pushsvc.msg.SMTimerEvent;
import com.yy.pushsvc.msg.UnRegPushAppV2Req;
import com.yy.pushsvc.util.PushLog;

import java.util.Map;
import java.util.Set;

public class StateConnected extends State {
	
	private int mNotifyStatus;
	/**
	 * Stays -1 until the first notification sets it.
	 */
	private long mNotifyTime = -1;
	
	/**
	 * A new instance is built on each transition into this state, so this logs once per entry.
	 */
	public StateConnected() {
		PushLog.inst().log("push service is connected to the server.");
	}
	
	@Override
	public void handleEvent(PushService context, int eventType, Object msg) {
		Log.i("state", "state connected received event, id = "+eventType);
		
		if (eventType == EventType.EVENT_PING) {
			PushLog.inst().log("push service sends a heart beat request to push server");
			
			APPing ping = new APPing();
			context.getNetworkTransceiver().sendRequest(EventType.EVENT_PING, ping.marshall());
		} else if (eventType == EventType.EVENT_PONG) {
			PushLog.inst().log("push service receives a heart beat response from push server");
				
			Map<Long, Long> unreportedMsgs = context.getUnreportedMsgs();
			// Stats are sent only after a pong, and only when there are entries and a token.
			// Otherwise they wait for a later pong.
			if (unreportedMsgs != null && unreportedMsgs.size() > 0) {
				String token = context.getTokenID();
				if (token != null) {
					Log.i("state", "sending msg stat with size = "+unreportedMsgs.size());
					PushMsgStat req = new PushMsgStat();
					req.msgStat.putAll(unreportedMsgs);
					// getBytes uses the platform default charset.
					req.token = token.getBytes();
					context.getNetworkTransceiver().sendRequest(EventType.EVENT_PUSH_MSG_STAT, req.marshall());
				}
			}
		} else if (eventType == EventType.EVENT_PUSH_MSG_STAT_ACK) {
			Log.i("state", "received msg stat ack");
			
			PushMsgStatAck statAck = (PushMsgStatAck)msg;
			if (statAck.msgStat != null) {
				Set<Map.Entry<Long, Long> > statSet = statAck.msgStat.entrySet();
				Log.i("state", "msg stat size = "+statSet.size());
				for (Map.Entry<Long, Long> entry : statSet) {
					Log.i("state", "key = "+entry.getKey()+", value = "+entry.getValue());
					
					// Each acknowledged message ID and its value from the ack are passed on to
					// clearMsgState.
					context.clearMsgState(entry.getKey(), entry.getValue());
				}
			}
			
			context.printReceivedMsgs();
		} else if (eventType == EventType.INTERNAL_EVENT_APP_REGISTER){
			// The payload is an Integer app key. A key of 0 is ignored, matching StateConnecting,
			// which skips zero keys.
			int appKey = ((Integer) msg).intValue();
			if (appKey == 0)
				return;
			
			RegCaredApp regCaredApp = new RegCaredApp();
			regCaredApp.deviceID = context.getDeviceID().getBytes();
			String tokenID = context.getTokenID();
			// Without a token, the device ID is sent in the token field.
			regCaredApp.tokenID = (tokenID != null ? tokenID : context.getDeviceID()).getBytes();
			regCaredApp.appKeys.add(appKey);
			context.getNetworkTransceiver().sendRequest(EventType.EVENT_REG_CARED_APP, regCaredApp.marshall());
		} else if (eventType == EventType.EVENT_PUSH_NOTIFICATION) {
			PushLog.inst().log("received notification from push server, we have messages.");
			PushNotification pushNotification = (PushNotification)msg;
			mNotifyStatus = pushNotification.mStatus;
			mNotifyTime = System.currentTimeMillis();
			FetchPushMsg fetchPushMsg = new FetchPushMsg();
			// Asks for the notified count plus the buffer: a notice of 3 requests up to 23
			// messages.
			fetchPushMsg.maxMsgLimit = pushNotification.msgCount + FetchPushMsg.FETCH_PUSH_MSG_LIMIT_BUFFER;
			fetchPushMsg.maxBroadId = PushConfig.getPushConfig().getMaxBroadId();
			context.getNetworkTransceiver().sendRequest(EventType.EVENT_FETCH_PUSH_MSG, fetchPushMsg.marshall());
			PushLog.inst().log("received notification from push server, we have messages, max-local-broad:" + fetchPushMsg.maxBroadId);
			Log.d("state","received notification from push server, we have messages, max-local-broad:" + fetchPushMsg.maxBroadId + ", notify status=" + mNotifyStatus);
										
		} else if (eventType == EventType.EVENT_FETCH_PUSH_MSG_RES) {
			FetchPushMsgAck ack = new FetchPushMsgAck();
			FetchPushMsgRes res = (FetchPushMsgRes)msg;
			PushLog.inst().log("fetched " + res.getMsgs().size() + " messages from server. max-broad-id=" + res.maxBroadId);
			ack.mStatus = mNotifyStatus;
			// Milliseconds since the notification, truncated to int.
			ack.mTimeCost = (int)(System.currentTimeMillis() - mNotifyTime);
			
			// Every fetched message is handed to the service first and then its ID is added to the
			// ack, so the whole batch is acknowledged in one request.
			for (PushMessage pushMessage : res.getMsgs()) {
				context.handlePushMessage(pushMessage);
				ack.addKey(pushMessage.msgID);
			}
				
			// The stored maximum is overwritten with the server's value, which the next fetch
			// request sends.
			PushConfig.getPushConfig().setMaxBroadId(res.maxBroadId);	
			context.getNetworkTransceiver().sendRequest(EventType.EVENT_FETCH_PUSH_MSG_ACK, ack.marshall());
		} else if (eventType == EventType.EVENT_CHANNEL_STATE) {
			PushChannelState channelState = (PushChannelState)msg;
			Log.i("state", "channel changed state to "+ channelState.state);
			// Channel state 3 or 0 goes back to connecting, 2 goes to broken, and any other value,
			// such as 1, keeps this state.
			if (channelState.state == 3 || 
					channelState.state == 0) {
				context.setState(new StateConnecting());
			} else if (channelState.state == 2){
				context.setState(new StateConnectionBroken());
			}
		} else if (eventType == EventType.EVENT_REG_CARED_APP_RES) {

			Log.i("state", "got reg cared app res, rescode = "+((RegCaredAppRes)msg).resCode );
		} else if (eventType == EventType.EVENT_MSG_DIRECT) {
			PushMsgDirect msgDirect = (PushMsgDirect)msg;
			// Unlike fetched messages, direct broadcasts are not acknowledged here; only the
			// maximum broadcast ID is updated.
			int count = msgDirect.msgList.size();
			PushLog.inst().log("received "+ count +" broadcast messages from server. max-broad-id=" + msgDirect.maxBroadId);
			for (PushMessage pushMessage : msgDirect.msgList) {
				context.handlePushMessage(pushMessage);
			}	
			
			PushConfig.getPushConfig().setMaxBroadId(msgDirect.maxBroadId);	
		} else if (eventType == EventType.EVENT_FORCE_OUT) {
			// start a 30s timer and switch to the forced out state.
			PushLog.inst().log("service is forced out by server.");
			// Connectivity is suspended before the 30*1000 = 30000 ms timer is set under the
			// forced-out key, and only then does the state change.
			context.resumeConnectivity(false);
			
			SMTimerEvent timerEvent = new SMTimerEvent();
			timerEvent.key = SM_TIMER_KEY_FORCEOUT_TIMER;
			scheduleTimer(context, timerEvent, 30*1000);
			
			context.setState(new StateForcedOut());
		} else if (eventType == EventType.INTERNAL_EVENT_NETWORK_CHANGED) {
			// The payload is a Boolean. true only resumes connectivity; false also moves to the
			// broken state.
			context.resumeConnectivity((Boolean)msg);
			if ((Boolean)msg == false) {
				PushLog.inst().log("We received a system event indicating the network is disabled.");
				context.setState(new StateConnectionBroken());
			}
		}else if (eventType == EventType.EVENT_REG_PUSH_APP_V2) {
			RegPushAppV2Req req = (RegPushAppV2Req)msg;
			PushLog.inst().log("StateConnected.handleEvent RegPushAppV2Req" + " appid=" + req.mAppID + ", account=" + req.mAccount);
			// V2 requests are passed as objects to a sendRequest overload instead of as marshalled
			// bytes with a type code.
			context.getNetworkTransceiver().sendRequest(req);
		} else if (eventType == EventType.EVENT_UNREG_PUSH_APP_V2) {
			UnRegPushAppV2Req req = (UnRegPushAppV2Req)msg;
			PushLog.inst().log("StateConnected.handleEvent UnRegPushAppV2Req" + " appid=" + req.mAppID + ", account=" + req.mAccount);
			context.getNetworkTransceiver().sendRequest(req);
		} else if (eventType == EventType.EVENT_REG_PUSH_APP_RES_V2) {
			PushEvtRegPushAppResV2 evt = (PushEvtRegPushAppResV2)msg;
			PushLog.inst().log("StateConnected.handleEvent PushEvtRegPushAppResV2" + " appid=" + evt.mAppID + ", account=" + evt.mAccount + ", rescode=" + evt.mResCode);
			// Results are forwarded to PushService with the app ID, account and result code.
			context.regPushAppRes(evt.mAppID, evt.mAccount, evt.mResCode);
		} else if (eventType == EventType.EVENT_UNREG_PUSH_APP_RES_V2) {
			PushEvtUnRegPushAppResV2 evt = (PushEvtUnRegPushAppResV2)msg;
			PushLog.inst().log("StateConnected.handleEvent PushEvtUnRegPushAppResV2" + " appid=" + evt.mAppID + ", account=" + evt.mAccount + ", rescode=" + evt.mResCode);
			context.unregPushAppRes(evt.mAppID, evt.mAccount, evt.mResCode);
		}
	}
	
}
