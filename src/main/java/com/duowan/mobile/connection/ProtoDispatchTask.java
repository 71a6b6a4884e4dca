/*
 * Passes one parsed proto and its id to the processor's handleProto, logging any Throwable with
 * the proto's uri instead of letting it escape run.
 */
package com.duowan.mobile.connection;

import com.duowan.mobile.protocol.IProto;
import com.duowan.mobile.utils.Logger;

final class ProtoDispatchTask implements Runnable {
	final ProtoDispatcher dispatcher;
	final long protoId;

	final IProto proto;

	ProtoDispatchTask(ProtoDispatcher dispatcher, long protoId, IProto proto) {
		this.dispatcher = dispatcher;
		this.protoId = protoId;
		this.proto = proto;
	}

	@Override
	public final void run() {
		try {
			dispatcher.listener.handleProto(protoId, proto);
		} catch (Throwable t) {
			Logger.e("Proto", "Exception happend on handling proto %s, %s", proto.getUri(),
					Logger.getStackTrace(t));
		}
	}
}
