/*
 * Base for the push service's connection states; each subclass handles events in handleEvent.
 * Timers live in one static map keyed by name and shared by every state, so a timer scheduled in
 * one state can be cancelled from anywhere through stopTimer.
 */
package com.yy.pushsvc.sm;

import com.yy.pushsvc.PushService;
import com.yy.pushsvc.msg.SMTimerEvent;

import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

public abstract class State {
	/**
	 * Scheduling again under the same key replaces the map entry without cancelling the earlier
	 * task, so stopTimer then cancels only the latest one.
	 */
	private static Map<String, SMTimer> timerTasks = new TreeMap<String, SMTimer>();
	
	protected static String SM_TIMER_KEY_FORCEOUT_TIMER = "SM_FORCED_OUT_TIMER";
	protected static String SM_TIMER_KEY_500_RECONNECT = "SM_500_RECONNECT_TIMER";
	
	public abstract void handleEvent(PushService context, int eventType, Object msg);
	
	protected boolean scheduleTimer(PushService context, SMTimerEvent evt, long delay) {
		boolean result = true;
		
		// The key is the map key, so a null key is refused and false is returned.
		if (evt.key == null) {
			result = false;
		} else {
		
			SMTimer timerTask = new SMTimer(context, evt);
			timerTasks.put(evt.key, timerTask);
			// Each timer gets its own daemon Timer thread, which does not keep the process alive.
			new Timer(true).schedule(timerTask, delay);
		}
		
		return result;
	}
	
	public static void stopTimer(String timerKey) {
		SMTimer timerTask = timerTasks.remove(timerKey);
		if (timerTask != null) {
			timerTask.cancel();
		}
	}
}
