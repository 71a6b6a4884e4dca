/*
 * Supplies handshake and heartbeat packets to the abstract data channel, encoding the exchange-key
 * request and heartbeat and decoding the exchange-key ack into interval, server version and
 * encrypted key.
 */
package com.duowan.mobile.connection;

import com.duowan.mobile.parser.ConnectProtoNative;
import com.duowan.mobile.parser.ConnectProtoParser;
import com.duowan.mobile.protocol.IProto;
import com.duowan.mobile.utils.Logger;

/**
 * 握手协议处理
 */
public final class KeyExchangeConnector extends AbstractDataChannel
{
	@Override
	protected final byte[] buildExchangeKey(byte[] e, byte[] n)
	{
		return ConnectProtoNative.toExchangeKeyReq(e, n);
	}
	
	@Override
	protected final ExchangeResult parseKeyAck(byte[] encodedBytes)
	{
		IProto proto = ConnectProtoNative.nativeParse(encodedBytes);
		// Null signals a failed exchange, both for an unparsable reply and for a reply that is not
		// an exchange-key ack.
		if (proto == null 
			|| proto.getUri() != ConnectProtoParser.YYConnectProto.Type.EXCHANGE_KEY_ACK)
		{
			Logger.error("socket", "parseExchangeKeyInfo return null, proto = %s", 
				proto != null ? proto.getUri() : "");
			return null;
		}
		
		ConnectProtoParser.ExchangeKeyAck ack = (ConnectProtoParser.ExchangeKeyAck)proto;
		
		// Any result other than SUCCESS also yields null; on success the encrypted key is carried
		// along with interval and server version.
		if (ack.result == ConnectProtoParser.ExchangeKeyAck.Result.SUCCESS) 
		{
			ExchangeResult result = 
				new ExchangeResult(ack.heartbeat_interval, ack.server_version);
			result.encryptedKey = ack.encrypted_rc4_key;
			return result;
		}
		
		Logger.error("socket", "parseExchangeKeyInfo return null, proto = %s", proto.getUri());
		return null;
	}
	
	@Override
	public final byte[] buildHeartbeat()
	{
		return ConnectProtoNative.toHeartBeatReq();
	}
}
