/*
 * Handles events while the service waits for the channel to come up and for login. Channel state 1
 * registers every non-zero app key and moves to StateConnected, and state 2 moves to
 * StateConnectionBroken. A login result of 200 stores the token and registers apps. Any other
 * result schedules a 60-second retry, and when that timer fires connectivity is switched off and
 * back on.
 */
package com.yy.pushsvc.sm;

import android.util.Log;

import com.yy.pushsvc.PushService;
import com.yy.pushsvc.WakeUpHelper;
import com.yy.pushsvc.msg.EventType;
import com.yy.pushsvc.msg.PushChannelState;
import com.yy.pushsvc.msg.PushLoginRes;
import com.yy.pushsvc.msg.RegCaredApp;
import com.yy.pushsvc.msg.SMTimerEvent;
import com.yy.pushsvc.util.PushLog;

import java.util.List;

public class StateConnecting extends State {
	
	public StateConnecting() {
		PushLog.inst().log("push service is connecting...");
	}
	
	@Override
	public void handleEvent(PushService context, int eventType, Object msg) {
		Log.i("state", "state connecting. receive event, eventtype = "+eventType);
		if (eventType == EventType.EVENT_CHANNEL_STATE) {
			PushChannelState channelState = (PushChannelState)msg;
			Log.i("state", "channel changed. msg.state == " + channelState.state );
			if (channelState.state == 1) {
				Log.i("state", "channel changed.. register apps. ");
				RegCaredApp regCaredApp = new RegCaredApp();
				regCaredApp.deviceID = context.getDeviceID().getBytes();
				// Without a token, the device ID stands in for it.
				regCaredApp.tokenID = context.getTokenID() == null ? context.getDeviceID().getBytes() : context.getTokenID().getBytes();
				List<Integer> appkeySets = context.getAllRegisterAppKeys();
				for (Integer appkey : appkeySets) {
					Log.i("state", "channel changed.. registering appid = " + appkey );
					if(appkey.intValue() != 0)
						regCaredApp.appKeys.add(appkey);
				}
				
				// The request is sent only if at least one key is non-zero, but the move to
				// connected happens either way.
				if (regCaredApp.appKeys.size() > 0)
					context.getNetworkTransceiver().sendRequest(EventType.EVENT_REG_CARED_APP, regCaredApp.marshall());
				context.setState(new StateConnected());
			} else if (channelState.state == 2){
					PushLog.inst().log("Received connection error from underlying network, in connecting state.");
					context.setState(new StateConnectionBroken());
			}
			
			// Returns so the event is not checked against the later branches.
			return;
		}
		
		if (eventType == EventType.EVENT_LOGIN_RES) {
			PushLoginRes pushLoginRes = (PushLoginRes)msg;
			// Only 200 counts as success; any other code, such as 500, starts the retry timer.
			if (pushLoginRes.resCode == 200) {
				PushLog.inst().log("successfully login to push server.");
				// The token is stored before the registration is built, so the new token is sent
				// instead of the device ID fallback.
				context.setTokenID(pushLoginRes.tokenID == null ? null : new String(pushLoginRes.tokenID));
				
				RegCaredApp regCaredApp = new RegCaredApp();
				regCaredApp.deviceID = context.getDeviceID().getBytes();
				regCaredApp.tokenID = context.getTokenID() == null ? context.getDeviceID().getBytes() : context.getTokenID().getBytes();
				// autoBindApp runs before getAllRegisterAppKeys is read below.
				// resetServiceAutoStart makes the auto-start flag act only once.
				if (WakeUpHelper.instance().getServiceAutoStart()) {
					PushLog.inst().log(this.getClass().getSimpleName() + ".handleEvent service is waked up");
					WakeUpHelper.instance().resetServiceAutoStart();
					context.autoBindApp();
				} else {
					PushLog.inst().log(this.getClass().getSimpleName() + ".handleEvent service is not waked up");
				}
				
				List<Integer> appkeySets = context.getAllRegisterAppKeys();
				for (Integer appkey : appkeySets) {
					if(appkey.intValue() != 0){
						Log.i("state", "add app id=" + appkey + "to caredappkeys.");
						regCaredApp.appKeys.add(appkey);
					}
				}
				
				if (regCaredApp.appKeys.size() > 0)
					context.getNetworkTransceiver().sendRequest(EventType.EVENT_REG_CARED_APP, regCaredApp.marshall());
			} else {
				PushLog.inst().log("login to the push server failed, start a timer and try again later.");
				
				SMTimerEvent timerEvent = new SMTimerEvent();
				timerEvent.key = SM_TIMER_KEY_500_RECONNECT;
				// 60*1000 = 60000 ms before the retry timer fires.
				scheduleTimer(context, timerEvent, 60*1000);
			}
			
			return;
		}
		
		// The payload is a Boolean that is passed straight to resumeConnectivity; the state does
		// not change.
		if (eventType == EventType.INTERNAL_EVENT_NETWORK_CHANGED) {
			context.resumeConnectivity((Boolean)msg);
		}
		
		if (eventType == EventType.INTERNAL_EVENT_SM_TIMER) {
			SMTimerEvent timerEvent = (SMTimerEvent)msg;
			// Only the reconnect timer is acted on here; timers with other keys are ignored in
			// this state.
			if (timerEvent.key.equals(State.SM_TIMER_KEY_500_RECONNECT)) {
				PushLog.inst().log("timer fired in connecting state, try to login to push server again.");
				
				// Turning connectivity off and then on again forces a fresh connection and login
				// attempt.
				context.resumeConnectivity(false);
				context.resumeConnectivity(true);
			}
		}
	}
}
