package com.yy.pushsvc.sm;

import android.util.Log;

import com.yy.pushsvc.PushService;
import com.yy.pushsvc.msg.EventType;
import com.yy.pushsvc.msg.SMTimerEvent;
import com.yy.pushsvc.util.PushLog;

/**
 * Entered when the server forces the service out. Connectivity stays off until the forced-out
 * timer fires; then the service connects again.
 */
public class StateForcedOut extends State {

	public StateForcedOut() {
		PushLog.inst().log("push service is forced out, waiting before reconnecting.");
	}

	@Override
	public void handleEvent(PushService context, int eventType, Object msg) {
		Log.i("state", "state forced out. receive event, eventtype = " + eventType);
		if (eventType == EventType.INTERNAL_EVENT_SM_TIMER) {
			SMTimerEvent timerEvent = (SMTimerEvent) msg;
			if (SM_TIMER_KEY_FORCEOUT_TIMER.equals(timerEvent.key)) {
				PushLog.inst().log("forced out timer fired, connecting again.");
				context.resumeConnectivity(true);
				context.setState(new StateConnecting());
			}
		} else if (eventType == EventType.INTERNAL_EVENT_NETWORK_CHANGED) {
			// A network coming back does not end the wait; a network going away keeps it off.
			if (!((Boolean) msg).booleanValue()) {
				context.resumeConnectivity(false);
			}
		}
	}
}
