/*
 * Contract shared by every transport: connect, framed readProto and write, raw byte access, and a
 * codec held in an AtomicReference. FramedSocket reads the codec on each read and write, so a
 * codec set through setTransformer applies from the next call.
 */
package com.duowan.mobile.connection.socket;

import com.duowan.mobile.utils.Codec;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

public abstract class SocketBase
{
    protected AtomicReference<Codec> transformer = new AtomicReference<Codec>();

    public final void setTransformer(Codec codec)
    {
        transformer.set(codec);
    }

    public abstract int readRaw(byte[] buffer, int pos);

    public abstract InetSocketAddress getRemoteAddress();

    public abstract void connect(InetSocketAddress address, InetSocketAddress proxyAddr) throws IOException;

    public abstract boolean write(byte[] message);

    public abstract int writeRaw(byte[] data);

    public abstract boolean isConnected();

    public abstract void close();

    /**
     * Returns one decoded payload per call. FramedSocket's version can also throw other exceptions
     * unchecked.
     */
    public abstract byte[] readProto() throws java.net.SocketTimeoutException;

}
