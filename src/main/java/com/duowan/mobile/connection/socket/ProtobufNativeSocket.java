/*
 * CompressedSocket transport that does its I/O through NativeSocketWrapper. doConnect builds a
 * fresh wrapper on each call. It then either connects directly or tunnels through an HTTP proxy
 * with a CONNECT request for port 443, and finally sets the native read timeout. FramedSocket
 * drives doRead and doWrite afterwards, while the raw methods skip framing and the codec.
 */
package com.duowan.mobile.connection.socket;

import com.duowan.mobile.utils.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;

public class ProtobufNativeSocket extends CompressedSocket
{
    /**
     * Replaced on each doConnect, so it refers to the latest attempt; null before the first.
     */
    private NativeSocketWrapper nativeSocket;

    @Override
    public final void doConnect(InetSocketAddress dstAddr, InetSocketAddress proxyAddr) throws IOException
    {
        String hostAddress;
        Logger.verbose(this, "Connecting to:" + dstAddr.toString());
        nativeSocket = new NativeSocketWrapper();
        assert (!nativeSocket.isConnected());
        try
        {
            if(proxyAddr != null)
            {
                hostAddress = dstAddr.getAddress().getHostAddress();
                Logger.debug(this, "Connecting to " + hostAddress + ":443 via HTTP tunnel:" + proxyAddr.toString());
                nativeSocket.close();
                nativeSocket = new NativeSocketWrapper();
                // The wrapper connects using its own 12000 timeout and throws ConnectException on
                // failure, which the catch below logs and rethrows.
                nativeSocket.connect(proxyAddr);
                Logger.debug(this, "Send connect " + hostAddress + ":443 command to HTTP tunnel:" + proxyAddr.toString());
                String connectCommand = String.format(java.util.Locale.US, "CONNECT %s:%d HTTP/1.1\r\nHOST: %s:%d\r\n\r\n", new Object[] {
                        hostAddress, Integer.valueOf(443), hostAddress, Integer.valueOf(443) });
                nativeSocket.write(connectCommand.getBytes());
                Logger.debug(this, "Reading connect " + hostAddress + ":443 response from HTTP tunnel:"
                        + proxyAddr.toString());
                byte[] responseBuffer = new byte[1024];
                // One read of up to 1024 bytes is taken as the whole proxy reply; 0 or -1 fails
                // the connect.
                int read = nativeSocket.read(responseBuffer, 0, responseBuffer.length);
                if(read == -1 || read == 0)
                {
                    Logger.error(this,
                            (new StringBuilder()).append("Failed connect to ").append(hostAddress).append(":").append(443)
                                    .append(" via HTTP tunnel:").append(proxyAddr.toString())
                                    .append(". Failed to read http tunnel response").toString());
                    throw new IOException((new StringBuilder()).append("Failed connect to ").append(hostAddress).append(":").append(443)
                            .append(" via HTTP tunnel:").append(proxyAddr.toString())
                            .append(". Failed to read http tunnel response").toString());
                }
                String response = new String(responseBuffer);
                // Checks the first status digit at index 9. "HTTP/1.1 200 Connection established"
                // passes, while a reply such as "HTTP/1.0 502 Bad Gateway" is rejected.
                if(!response.substring(9, 10).equals("2"))
                {
                    Logger.error(this,
                            (new StringBuilder()).append("Failed connect to ").append(hostAddress).append(":").append(443)
                                    .append(" via HTTP tunnel:").append(proxyAddr.toString())
                                    .append(", proxy not support HTTP tunnel.").append(response).toString());
                    throw new IOException((new StringBuilder()).append("Failed connect to ").append(hostAddress).append(":")
                            .append(443).append(" via HTTP tunnel:").append(proxyAddr.toString())
                            .append(", proxy not support HTTP tunnel.").append(response).toString());
                }
                Logger.debug(this,
                        (new StringBuilder()).append("Succ connected to ").append(hostAddress).append(":").append(443)
                                .append(" via HTTP tunnel:").append(proxyAddr.toString()).toString());
            } else
            {
                nativeSocket.connect(dstAddr);
            }
            // Applied on both paths, after whichever connect succeeded.
            nativeSocket.setTimeout();
            Logger.debug(this, "connect to:" + remoteAddress + " SUCC");
            return;
        }
        catch(Exception exception)
        {
            Logger.warn("socket", "socket fails to connect " + remoteAddress + ", " + exception);
            throw exception;
        }
    }

    @Override
    public final void close()
    {
        // After the connected flag is cleared, the native socket is shut down in both directions
        // if the wrapper reports it connected, then closed. Any exception is logged at debug level
        // only.
        super.close();
        try
        {
            if(nativeSocket.isConnected())
            {
                nativeSocket.shutdownInput();
                nativeSocket.shutdownOutput();
            }
            nativeSocket.close();
        }
        catch(Exception exception)
        {
            Logger.debug(this, "Close socket %s", new Object[] { exception });
        }
    }

    @Override
    protected final int doWrite(byte[] data)
    {
        // Returns the native write count directly; FramedSocket.write treats any value above 0 as
        // success.
        return nativeSocket.write(data);
    }

    @Override
    protected final int doRead(byte[] buffer, int pos, int n)
    {
        // Returns the native result unchanged. readProto turns -1 into EOFException and 0 into
        // SocketTimeoutException.
        return nativeSocket.read(buffer, pos, n);
    }

    @Override
    public final boolean isConnected()
    {
        // Uses the wrapper's flag, which only its connect sets and its close clears.
        return nativeSocket != null && nativeSocket.isConnected();
    }

    @Override
    public final int writeRaw(byte[] data)
    {
        int size = 0;

        try
        {
            // Makes no connection check and returns 0 if the native call throws.
            size = nativeSocket.write(data);
        }
        catch(Exception exception)
        {
            Logger.error("socket", "ProtobufNativeSocket.rawWrite fail, %s", new Object[] { exception });
        }
        return size;
    }


    @Override
    public final int readRaw(byte[] buffer, int pos)
    {
        int size = -1;
        try
        {
            // Keeps -1 when the native call throws.
            size = nativeSocket.read(buffer, pos, buffer.length - pos);

        }
        catch(Exception exception)
        {
            Logger.error("socket", "ProtobufNativeSocket.rawRead fail, %s", new Object[] { exception });

        }
        return size;
    }
}
