/*
 * Handles incoming protocol messages before and during dispatch. preHandle answers heart-beat
 * challenges and anti requests itself and returns Skip for them. It records the uid from each
 * LoginAck, so a later anti response can be matched against the current login; every other message
 * returns Continue. handle then routes transmit-data notifications, after decoding extra data for
 * two transmit types, to the core's transmit dispatcher. Other messages go to the login dispatcher
 * first and fall back to the general dispatcher. Errors in handling are logged and, in debug
 * builds, reported as crashes.
 */
package com.duowan.mobile.connection;

import com.duowan.mobile.net.CrashGuard;
import com.duowan.mobile.parser.AppGroupMsgNative;
import com.duowan.mobile.parser.ConnectProtoNative;
import com.duowan.mobile.parser.ConnectProtoParser;
import com.duowan.mobile.parser.LoginProtoParser;
import com.duowan.mobile.protocol.IProto;
import com.duowan.mobile.service.ConnectManager;
import com.duowan.mobile.service.YService;
import com.duowan.mobile.utils.ExecutorHelper;
import com.duowan.mobile.utils.Logger;
import com.dw.android.itna.DwItna;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public final class ConnectProtoProcessor extends ProtoProcessor
{
	/**
	 * Uid from the latest LoginAck, 0 before any arrives or when the ack carries none; it is read
	 * from a pool thread, hence atomic.
	 */
	final AtomicInteger uid = new AtomicInteger();
    final ConnectManager sender;
    
    public ConnectProtoProcessor(ConnectManager sender)
    {
    	this.sender = sender;
    }
    
    @Override
    protected final HandleResult preHandle(IProto _proto)
    {
    	HandleResult hSkip = HandleResult.Skip;
    	HandleResult hContinue = HandleResult.Continue;
    	
    	/** 计算契约 */
    	if (_proto.getUri() == ConnectProtoParser.YYConnectProto.Type.HEART_BEAT_REQ)
    	{
    		Logger.debug(this, "Got heart beat req");
    		ConnectProtoParser.HeartBeatReq heartBeatReq = (ConnectProtoParser.HeartBeatReq)_proto;
    		if (heartBeatReq.challenge == null)
    		{
    			// A request without a challenge gets an ack with no payload.
    			sender.sendData(ConnectProtoNative.toHeartBeatAck(null));
    		}
    		else
    		{
    			try
    			{
    				// If key generation or sending throws, nothing is sent; the error is only
    				// logged and the message is still skipped.
    				byte[] pktHBAck = GenKey.generateKey(heartBeatReq.challenge);
    				Logger.info(this, "heart beat challenge, answer = %s", 
    					Arrays.toString(pktHBAck));
    				
    				sender.sendData(ConnectProtoNative.toHeartBeatAck(pktHBAck));
    			}
    			catch (Throwable e) 
    			{
    				Logger.error(this, "heart beat challenge failed, %s", e);
    			}
    		}
    		
    		return hSkip;
    	}
    	
    	/** 生成HeartBeatReq后由dataChannel发送, 不需要处理 */
    	if (_proto.getUri() == ConnectProtoParser.YYConnectProto.Type.HEART_BEAT_ACK)
    	{
    		return hSkip;
    	}
    	
    	/** 本地服务不需要处理的协议 */
		if (_proto.getUri() == ConnectProtoParser.YYConnectProto.Type.ANTI_REQUEST)
		{
			final ConnectProtoParser.AntiRequest request = (ConnectProtoParser.AntiRequest)_proto;
			Logger.info(this, "handleAntiRequest begin");
			// Captured before the work is queued, so the response can be dropped if a different
			// login arrived meanwhile.
			final int requestUid = uid.get();
			ExecutorHelper.getCachedPool().execute(new Runnable() {
				@Override
				public void run() 
				{
					// Fixed 512-byte output buffer; the answer is taken as its first requestLen
					// bytes, the length returned by exec.
					byte[] pktReq = new byte[512];
					Logger.info(this, "handleAntiRequest, uid = %d", requestUid);
					final int requestLen = DwItna.exec(CrashGuard.getInstance().getContext(), 
						request.max_version, 
						request.req, 
						pktReq);
					byte[] answer = new byte[requestLen];
					System.arraycopy(pktReq, 0, answer, 0, requestLen);
					byte[] response = ConnectProtoNative.toAntiResponse(answer);
					int currentUid = uid.get();
    				// Sends when either uid is 0 or both match; e.g. request uid 5 with current 5
    				// sends, while request 5 with current 7 drops the response.
    				if (requestUid ==0 || currentUid == 0 || currentUid == requestUid)
    				{
						Logger.info(this, "handleAntiRequest, send AntiResponse");
						sender.sendTaggedData(response, "AntiResponse");
    				}
    				else
    				{
    					Logger.warn(this, "handleAntiRequest, uid(%d) is different so abondon process", 
    						currentUid);
    				}
				}
			});
			return hSkip;
		}
        
        if (_proto instanceof LoginProtoParser.LoginAck)
        {
        	LoginProtoParser.LoginAck m = (LoginProtoParser.LoginAck)_proto;
        	// Records the uid, 0 when absent, yet still returns Continue, so handle dispatches the
        	// ack as usual.
        	this.uid.set(m.uid != null ? m.uid : 0);
        }
    	
		return hContinue;
    }
    
    @Override
    protected final void handle(IProto _proto)
    {
    	try 
    	{
    		// Non-transmit protos go to ConnectManager.dispatchLoginProto first. They are dispatched
    		// through YService.dispatchProto only when it returns false.
    		if (_proto.getUri() != ConnectProtoParser.YYConnectProto.Type
    			.TRANSMIT_DATA_NOTIFY) 
    		{
    			if (YService.getCore().dispatchLoginProto(_proto))
				{
					// Only a consumed LoginAck whose result is LOGIN_SUCCESS triggers login sync;
					// other consumed messages just return.
					if (_proto instanceof LoginProtoParser.LoginAck
						&& ((LoginProtoParser.LoginAck)_proto).result
							== LoginProtoParser.LoginAckResult.LOGIN_SUCCESS) 
					{
						YService.getInstance().syncLogin();
					}
					
					return;
				}
    			
    			YService.dispatchProto(_proto);
    			return;
    		}
    		
    		ConnectProtoParser.TransmitDataNotify notify = 
    			(ConnectProtoParser.TransmitDataNotify)_proto;
    		
    		Logger.debug(this, "receive transmit data, type = %s, data.length = %d", 
    			notify.type, notify.data.length);
    		
    		// This inner catch covers decoding and transmit dispatch so the transmit type gets
    		// logged; the outer catch covers everything else.
    		try
    		{
        		// Only these two transmit types get extraData decoded from the raw payload; other
        		// types are dispatched with extraData left as it was.
        		if (notify.type == ConnectProtoParser.TransmitType.IM_APP)
        		{
        			notify.extraData = 
        				ConnectProtoNative.parseImAppBaseInfo(notify.data);
        		}
        		else if (notify.type == ConnectProtoParser.TransmitType.IM_COMMON_MSG)
        		{
        			notify.extraData = 
        				AppGroupMsgNative.parse(notify.data);
        		}

        		YService.getCore().dispatchTransmitData(notify);
        	}
        	catch (Throwable e) 
        	{
        		Logger.error(this, "Exception on transmit data %s received, %s", 
        			notify.type, e);
        		reportError(e);
        	}
    	}
    	catch (Throwable e2) 
    	{
    		Logger.error(this, "Exception on handling proto %s, %s", 
    			_proto.getUri(), e2);
    		reportError(e2);
    	}
    } 
    
    /**
     * Crash reporting happens only in debug builds; release builds just log.
     */
    private static void reportError(Throwable e) {
        if (CrashGuard.isDebugBuild()) {
            CrashGuard.getInstance().reportCrash(e);
        }
    }
    
	@Override 
	protected final HandleResult onHandled() 
	{
		// Always Continue, so handleProto never breaks the data channel because of this processor.
		return HandleResult.Continue;
	}
}
