/*
 * Handles events while the push channel is down. A channel-state message with state 1 re-registers
 * the service's nonzero app keys with the server and moves to StateConnected. A network change
 * passes the new availability to the service and moves to StateConnecting only when the network is
 * available. The reconnect timer turns connectivity off and back on, then moves to
 * StateConnecting. Other event types are ignored.
 */
package com.yy.pushsvc.sm;

import android.util.Log;

import com.yy.pushsvc.PushService;
import com.yy.pushsvc.msg.EventType;
import com.yy.pushsvc.msg.PushChannelState;
import com.yy.pushsvc.msg.RegCaredApp;
import com.yy.pushsvc.msg.SMTimerEvent;
import com.yy.pushsvc.util.PushLog;

public class StateConnectionBroken extends State
{
	public StateConnectionBroken()
	{
		PushLog.inst().log("push service connection is broken");
	}
	
	public void handleEvent(PushService service, int evtType, Object evtData)
	{
		Log.i("state", "statebroken. receive event, eventtype = " + evtType);
		if (evtType == EventType.EVENT_CHANNEL_STATE)
		{
			// push channel state changed
			PushChannelState msg = (PushChannelState) evtData;
			
			Log.i("state", "statebroken. msg.state == " + msg.state);
			if (msg.state == 1)
			{
				//recoverd
				RegCaredApp regCaredApp = new RegCaredApp();
				regCaredApp.deviceID = service.getDeviceID().getBytes();
				// When the service has no token yet, the device ID bytes are sent as the token
				// too.
				regCaredApp.tokenID = service.getTokenID() == null ? service.getDeviceID().getBytes() : service.getTokenID().getBytes();
				for (Integer appKey : service.getAllRegisterAppKeys())
				{
					// Key 0 is skipped and never registered.
					if (appKey != 0)
					{
						regCaredApp.appKeys.add(appKey); // all apps
					}
				}
				
				// The request is sent only if at least one key is left, but the state still
				// switches to connected either way.
				if(regCaredApp.appKeys.size() > 0)
				{
					service.getNetworkTransceiver().sendRequest(EventType.EVENT_REG_CARED_APP, regCaredApp.marshall());
				}
				service.setState(new StateConnected());
			}
		}
		else if (evtType == EventType.INTERNAL_EVENT_NETWORK_CHANGED)
		{
			boolean networkAvailable = (((Boolean) evtData).booleanValue());
			service.resumeConnectivity(networkAvailable);
			// When the network is unavailable, the state stays as broken.
			if(networkAvailable)
			{
				service.setState(new StateConnecting());
			}
		}
		else if (evtType == EventType.INTERNAL_EVENT_SM_TIMER)
		{
			// timer event
			SMTimerEvent evt = (SMTimerEvent) evtData;
			if(evt.key.equals(SM_TIMER_KEY_500_RECONNECT))
			{
				PushLog.inst().log("timer fired in connecting state, try to login to push server again.");
				// Turning connectivity off and then on forces a fresh login instead of reusing the
				// current link.
				service.resumeConnectivity(false);
				
				// login
				service.resumeConnectivity(true);
				
				service.setState(new StateConnecting());
			}
		}
	}
}
