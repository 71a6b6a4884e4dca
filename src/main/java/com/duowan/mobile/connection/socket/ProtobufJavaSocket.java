/*
 * CompressedSocket transport over a blocking java.net.Socket with TCP_NODELAY. doConnect either
 * connects directly or opens an HTTP CONNECT tunnel through a proxy, then sets a 20-second read
 * timeout. FramedSocket then drives doRead and doWrite with framed bytes. readRaw and writeRaw
 * bypass both framing and the codec.
 */
package com.duowan.mobile.connection.socket;

import com.duowan.mobile.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class ProtobufJavaSocket extends CompressedSocket
{
    /**
     * Created once per object. A closed java.net.Socket cannot be connected again, so each new
     * connection needs a new instance.
     */
    private final Socket socket = new Socket();

    ProtobufJavaSocket()
    {
        try
        {
            // TCP_NODELAY turns off Nagle's algorithm so small frames go out at once. A failure
            // here is only logged.
            socket.setTcpNoDelay(true);
        }
        catch(SocketException socketexception)
        {
            Logger.error(this, "ProtobufSocket, fail to set TcpNoDelay, %s", new Object[] { socketexception });
        }
    }

    @Override
    public final void doConnect(InetSocketAddress dstAddr, InetSocketAddress proxyAddr) throws IOException
    {
        String hostAddress;
        Logger.verbose(this, "Connecting to:%s", new Object[] { dstAddr });
        assert (!socket.isConnected());
        try
        {
            // Tunnel path: connects to the proxy with a 12000 ms timeout, then asks it to CONNECT
            // to the destination's IP address on port 443. The port in dstAddr is not used on this
            // path.
            if(proxyAddr != null)
            {
                hostAddress = dstAddr.getAddress().getHostAddress();
                Logger.debug(this, "Connecting to %s : %d via HTTP tunnel:%s", new Object[] { hostAddress, Integer.valueOf(443), proxyAddr });
                socket.connect(proxyAddr, 12000);
                Logger.debug(this, "Send connect %s:%d command to HTTP tunnel:%s", new Object[] { hostAddress, Integer.valueOf(443), proxyAddr });
                socket.getOutputStream().write(String.format(java.util.Locale.US, "CONNECT %s:%d HTTP/1.1\r\nHOST: %s:%d\r\n\r\n", new Object[] { hostAddress, Integer.valueOf(443), hostAddress, Integer.valueOf(443)
                }).getBytes());
                Logger.debug(this, "Reading connect %s:%d response from HTTP tunnel:%s", new Object[] { hostAddress, Integer.valueOf(443), proxyAddr });
                InputStream inputstream = socket.getInputStream();
                byte[] responseBuffer = new byte[1024];
                // A single read of up to 1024 bytes is taken as the whole proxy reply. Zero bytes
                // or end of stream fails the connect.
                int read = inputstream.read(responseBuffer);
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
                // Index 9 is the first digit of the status code in a reply such as "HTTP/1.1 200
                // Connection established", so any 2xx status is accepted. The string is built from
                // the full 1024-byte array, so the substring has characters even after a short
                // read.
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
                socket.connect(dstAddr, 12000);
            }
            // A 20000 ms read timeout makes an idle doRead throw SocketTimeoutException, which
            // readProto passes to its caller.
            socket.setSoTimeout(20000);
            Logger.debug(this, "connect to:" + remoteAddress + " SUCC");
            return;
        }
        catch(Exception exception)
        {
            // remoteAddress was already set by FramedSocket.connect before doConnect ran.
            Logger.warn("socket", (new StringBuilder()).append("socket fails to connect ").append(remoteAddress).append(", ").append(exception).toString());
            throw exception;
        }
    }

    @Override
    public final void close()
    {
        // The super call first clears the connected flag so that readProto stops taking frames.
        super.close();
        try
        {
            transformer = null;
            // Discards any partial frame still held in the buffer.
            readPos = 0;
            // Shutdown is attempted only on a connected socket, because shutdownInput and
            // shutdownOutput throw otherwise. Their failures are ignored so that close still runs.
            if(socket.isConnected())
            {
                try
                {
                    socket.shutdownInput();
                }
                catch(IOException ioexception) { }
                try
                {
                    socket.shutdownOutput();
                }
                catch(IOException ioexception1) { }
            }
            socket.close();
        }
        catch(Exception exception)
        {
            Logger.debug(this, "Close socket %s", new Object[] { exception });
        }
    }

    @Override
    protected final int doWrite(byte[] data) throws IOException
    {
        OutputStream outputstream = socket.getOutputStream();
        outputstream.write(data);
        outputstream.flush();
        // OutputStream.write returns only after taking every byte, so the full length is reported.
        // FramedSocket.write counts any nonempty frame as written.
        return data.length;
    }


    @Override
    protected final int doRead(byte[] buffer, int pos, int n) throws IOException
    {
        // Returns -1 at end of stream, which readProto turns into EOFException.
        return socket.getInputStream().read(buffer, pos, n);
    }

    @Override
    public final boolean isConnected()
    {
        return socket != null && socket.isConnected();
    }

    @Override
    public final int writeRaw(byte[] data)
    {
        int size = 0;
        // Writes only when connected, with no frame header, codec or flush. Returns 0 when not
        // connected or on failure.
        if(socket.isConnected())
            try
            {
                socket.getOutputStream().write(data);
                size = data.length;
            }
            catch(Exception exception)
            {
                Logger.error("socket", "ProtobufSocket.rawWrite fail, %s", new Object[] { exception });
            }
        return size;
    }

    @Override
    public final int readRaw(byte[] buffer, int pos)
    {
        try
        {
            // Fills the rest of buffer starting at pos. Returns -1 on error, the same value as end
            // of stream.
            return socket.getInputStream().read(buffer, pos, buffer.length - pos);
        }
        catch(Exception exception)
        {
            Logger.error("socket", "ProtobufSocket.rawRead fail, %s", new Object[] { exception });
            return -1;
        }
    }
}
