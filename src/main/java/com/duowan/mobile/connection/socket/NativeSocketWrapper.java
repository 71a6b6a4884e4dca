/*
 * Thin wrapper around an integer handle created by YYNSocketImpl. It passes that handle to
 * YYNSocketImpl's static connect, read, write, timeout, shutdown and close calls, and keeps its
 * own connected flag on the Java side. The handle is obtained in the constructor, so one instance
 * serves one connection; close resets the handle to -1.
 */
package com.duowan.mobile.connection.socket;

import com.duowan.mobile.utils.Logger;

import java.net.ConnectException;
import java.net.InetSocketAddress;

public final class NativeSocketWrapper
{
    private int handle = -1;
    private boolean connected = false;

    public NativeSocketWrapper()
    {
        handle = YYNSocketImpl.create();
    }

    public final void connect(InetSocketAddress address) throws ConnectException
    {
        String hostAddress = address.getAddress().getHostAddress();
        int port = address.getPort();

        Logger.debug(this, "connecting to " + hostAddress + ":" + port);

        // Passes the numeric host, the port and a timeout value of 12000. A nonzero result becomes
        // a ConnectException with no detail.
        if(YYNSocketImpl.connect(handle, hostAddress, port, 12000) != 0)
            throw new ConnectException();
        connected = true;
    }

    public final void close()
    {
        // The field is cleared before the native close, so any later call on this wrapper passes
        // -1.
        int oldHandle = handle;
        handle = -1;
        connected = false;
        YYNSocketImpl.close(oldHandle);
    }

    public final boolean isConnected()
    {
        // Reflects only successful connect and close calls on this object, not the native socket's
        // own state.
        return connected;
    }

    public final int write(byte[] data)
    {
        return YYNSocketImpl.write(handle, data, 0, data.length);
    }

    public final int read(byte[] out_buff, int destOffset, int destLen)
    {
        return YYNSocketImpl.read(handle, out_buff, destOffset, destLen);
    }

    public final void setTimeout()
    {
        YYNSocketImpl.setSoTimeout(handle, 20000);
    }

    public final void shutdownInput()
    {
        YYNSocketImpl.shutdownInput(handle);
    }

    public final void shutdownOutput()
    {
        YYNSocketImpl.shutdownOutput(handle);
    }

}
