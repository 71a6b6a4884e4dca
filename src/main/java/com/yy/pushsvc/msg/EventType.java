/*
 * Integer event codes shared with the native layer, plus codes from 200 up for events raised on
 * the Java side. newMessage maps a received code to an empty message object for the caller to
 * unmarshall into.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

public class EventType {
	/**
	 * Codes 4 and 6 are not defined, so newMessage yields null for them.
	 */
	public static final int EVENT_LOGIN = 0;
	public static final int EVENT_LOGIN_RES = 1;
	public static final int EVENT_PING = 2;
	public static final int EVENT_PONG = 3;
	
	public static final int EVENT_FORCE_OUT = 5;
	public static final int EVENT_PUSH_NOTIFICATION = 7;
	public static final int EVENT_FETCH_PUSH_MSG = 8;
	public static final int EVENT_FETCH_PUSH_MSG_RES = 9;
	public static final int EVENT_FETCH_PUSH_MSG_ACK = 10;
	
	public static final int EVENT_REG_CARED_APP = 11;
	public static final int EVENT_REG_CARED_APP_RES = 12;
	public static final int EVENT_PUSH_INIT_ENV = 13;
	public static final int EVENT_MSG_DIRECT = 14;
	
	public static final int EVENT_UNREG_PUSH_APP = 15;
	public static final int EVENT_UNREG_PUSH_APP_RES = 16;
	
	public static final int EVENT_PUSH_MSG_STAT = 17;
	public static final int EVENT_PUSH_MSG_STAT_ACK = 18;
	
	/**
	 * Codes 19 and 21 have no case in newMessage; StateConnected receives them with ready-built
	 * request objects rather than decoded bytes.
	 */
	public static final int EVENT_REG_PUSH_APP_V2 = 19;
	public static final int EVENT_REG_PUSH_APP_RES_V2 = 20;
	
	public static final int EVENT_UNREG_PUSH_APP_V2 = 21;
	public static final int EVENT_UNREG_PUSH_APP_RES_V2 = 22;

	/**
	 * StateConnected and StateConnecting act on channel states 0, 1, 2 and 3 carried by this
	 * event.
	 */
	public static final int EVENT_CHANNEL_STATE = 99;
	public static final int EVENT_NATIVE_LOG = 100;
	
	/** internal event type */
	public static final int INTERNAL_EVENT_APP_REGISTER = 200;
	/**
	 * StateConnected casts the payload of INTERNAL_EVENT_APP_REGISTER to Integer and that of
	 * INTERNAL_EVENT_NETWORK_CHANGED to Boolean. StateConnecting casts the INTERNAL_EVENT_SM_TIMER
	 * payload to SMTimerEvent. None of these come from newMessage.
	 */
	public static final int INTERNAL_EVENT_APP_DEREGISTER = 201;
	
	public static final int INTERNAL_EVENT_SM_TIMER = 202;
	public static final int INTERNAL_EVENT_NETWORK_CHANGED = 203;	
	
	
	/**
	 * Returns null for any code without a case: 13, 19, 21, every internal code from 200 to 203,
	 * and undeclared numbers. PushNativeEventHandler logs and drops those events. Each call builds
	 * a new object, so decoded messages share no state.
	 */
	public static Marshallable newMessage(int eventType) {
		Marshallable msg = null;
		
		switch(eventType) {
		case EVENT_LOGIN:
			msg = new PushLogin();
			break;
		case EVENT_LOGIN_RES:
			msg = new PushLoginRes();
			break;
		case EVENT_REG_CARED_APP_RES:
			msg = new RegCaredAppRes();
			break;
		case EVENT_REG_CARED_APP:
			msg = new RegCaredApp();
			break;
		case EVENT_CHANNEL_STATE:
			msg = new PushChannelState();
			break;
		case EVENT_PING:
			msg = new APPing();
			break;
		case EVENT_PONG:
			msg = new APPong();
			break;
		case EVENT_PUSH_NOTIFICATION:
			msg = new PushNotification();
			break;
		case EVENT_FETCH_PUSH_MSG:
			msg = new FetchPushMsg();
			break;
		case EVENT_FETCH_PUSH_MSG_RES:
			msg = new FetchPushMsgRes();
			break;
		case EVENT_FETCH_PUSH_MSG_ACK:
			msg = new FetchPushMsgAck();
			break;
		case EVENT_MSG_DIRECT:
			msg = new PushMsgDirect();
			break;
		case EVENT_UNREG_PUSH_APP:
			msg = new UnregPushApp();
			break;
		case EVENT_UNREG_PUSH_APP_RES:
			msg = new UnregPushAppRes();
			break;
		case EVENT_NATIVE_LOG:
			msg = new PushLog();
			break;
		case EVENT_FORCE_OUT:
			msg = new ForceOut();
			break;
		case EVENT_PUSH_MSG_STAT:
			msg = new PushMsgStat();
			break;
		case EVENT_PUSH_MSG_STAT_ACK:
			msg = new PushMsgStatAck();
			break;
		case EVENT_REG_PUSH_APP_RES_V2:
			msg = new PushEvtRegPushAppResV2();
			break;
			
		case EVENT_UNREG_PUSH_APP_RES_V2:
			msg = new PushEvtUnRegPushAppResV2();
			break;
		}
		
		return msg;
	}
	
}
