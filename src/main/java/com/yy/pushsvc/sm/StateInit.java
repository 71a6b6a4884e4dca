/*
 * Handles events before the first successful login. A login response with code 200 stores the
 * token (null if the response has none) and moves to StateConnecting. If WakeUpHelper reports that
 * the service was auto-started, it also resets that flag and calls autoBindApp. Any other code
 * schedules the reconnect timer. When that timer fires, connectivity is turned off and on to retry
 * the login, and the state stays as init. Network changes only pass the new availability to the
 * service.
 */
package com.yy.pushsvc.sm;

import android.util.Log;

import com.yy.pushsvc.PushService;
import com.yy.pushsvc.WakeUpHelper;
import com.yy.pushsvc.msg.EventType;
import com.yy.pushsvc.msg.PushLoginRes;
import com.yy.pushsvc.msg.SMTimerEvent;
import com.yy.pushsvc.util.PushLog;

public class StateInit extends State
{
	public StateInit()
	{
		PushLog.inst().log("PushService is initializing.");
	}
	
	public void handleEvent(PushService service, int evtType, Object evtData)
	{
		Log.i("state", "stateinit. receive event, eventtype = " + evtType);
		if (evtType == EventType.EVENT_LOGIN_RES)
		{
			// login response
			PushLoginRes msg = (PushLoginRes) evtData;
			PushLog.inst().log("push service received login response, in init state. rescode = " 
					+ msg.resCode + ", and token= " + (msg.tokenID == null ? null : new String(msg.tokenID)));
			if (msg.resCode == 200)
			{
				service.setTokenID(msg.tokenID != null ? new String(msg.tokenID) : null);
				
				// The state switches before the auto-start check, so autoBindApp runs with the
				// connecting state already set.
				service.setState(new StateConnecting());
				
				if(WakeUpHelper.instance().getServiceAutoStart())
				{
					PushLog.inst().log(getClass().getSimpleName() + ".handleEvent service is waked up");
					// The flag is reset before binding, so this auto-start is acted on once.
					WakeUpHelper.instance().resetServiceAutoStart();
					service.autoBindApp();
				}else
				{
					PushLog.inst().log(getClass().getSimpleName() + ".handleEvent service is not waked up");
				}
			}
			else
			{
				PushLog.inst().log("push service login failed, start a timer to login again.");
				SMTimerEvent evt = new SMTimerEvent();
				evt.key = SM_TIMER_KEY_500_RECONNECT;
				// 60000 ms means the login is retried after one minute.
				scheduleTimer(service, evt, 60000L);
			}
		}
		else if (evtType == EventType.INTERNAL_EVENT_NETWORK_CHANGED)
		{
			// No state change happens here, unlike in the broken state.
			service.resumeConnectivity(((Boolean) evtData).booleanValue());
		}
		else if (evtType == EventType.INTERNAL_EVENT_SM_TIMER)
		{
			// timer event
			SMTimerEvent evt = (SMTimerEvent) evtData;
			
			if (evt.key.equals(SM_TIMER_KEY_500_RECONNECT))
			{
				PushLog.inst().log("timer fired, try to login again.");
				service.resumeConnectivity(false);
				
				// login
				service.resumeConnectivity(true);
			}
		}
	}
}
