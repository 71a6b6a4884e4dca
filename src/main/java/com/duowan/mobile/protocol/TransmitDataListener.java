/*
 * Receives pass-through data; ConnectManager calls it only for registrations whose type matches
 * the notification.
 */
package com.duowan.mobile.protocol;

import com.duowan.mobile.parser.ConnectProtoParser;

/**
 * 透传数据监听器
 *
 */
public interface TransmitDataListener {
	void onTransmitDataRecved(ConnectProtoParser.TransmitDataNotify notify);
}
