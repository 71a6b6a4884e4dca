package com.yy.pushsvc.sm;

import com.yy.pushsvc.PushService;
import com.yy.pushsvc.msg.EventType;
import com.yy.pushsvc.msg.SMTimerEvent;

import java.util.TimerTask;

/**
 * A state machine timer: when it fires, its event goes to the service's current state on the main
 * thread.
 */
public class SMTimer extends TimerTask {

	private PushService context;
	private SMTimerEvent evt;

	public SMTimer(PushService context, SMTimerEvent evt) {
		this.context = context;
		this.evt = evt;
	}

	@Override
	public void run() {
		context.sendEventToServiceOnMainThread(EventType.INTERNAL_EVENT_SM_TIMER, evt);
	}
}
