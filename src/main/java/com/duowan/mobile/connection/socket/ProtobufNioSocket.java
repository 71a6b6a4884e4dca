/*
 * CompressedSocket transport over a SocketChannel. connectChannel makes a non-blocking connect
 * bounded by a selector wait, then switches the channel to blocking mode so that doRead and
 * doWrite behave like stream calls for FramedSocket. doConnect uses it either to reach dstAddr
 * directly or to reach an HTTP proxy and send a CONNECT request for port 443. The channel field is
 * set only after a connect fully succeeds.
 */
package com.duowan.mobile.connection.socket;

import com.duowan.mobile.utils.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class ProtobufNioSocket extends CompressedSocket
{
    /**
     * Null until connectChannel succeeds. When a proxy is used, it holds the tunnel to the proxy.
     */
    private SocketChannel channel = null;

    /**
     * 非阻塞方式连接（超时12秒），成功后切换为阻塞模式并设置读超时时间
     */
    private void connectChannel(InetSocketAddress address) throws IOException
    {
        SocketChannel socketchannel = null;
        Selector selector = null;
        try
        {
            socketchannel = SocketChannel.open();
            socketchannel.configureBlocking(false);
            selector = Selector.open();
            socketchannel.register(selector, SelectionKey.OP_CONNECT);
            socketchannel.connect(address);
            // The connect starts in non-blocking mode so that the selector wait caps it at 12000
            // ms. A select result of 0 means OP_CONNECT never became ready.
            if(selector.select(12000) == 0)
                throw new SocketTimeoutException();
            // finishConnect either completes the connection or throws its error; false means it is
            // still pending.
            if(!socketchannel.finishConnect())
                throw new SocketTimeoutException();
            // The selector is closed before configureBlocking(true), because a channel still
            // registered with a selector cannot switch to blocking mode.
            selector.close();
            socketchannel.configureBlocking(true);
            socketchannel.socket().setSoTimeout(20000);
            socketchannel.socket().setTcpNoDelay(true);
            // Assigned last, so a failed attempt leaves the field as it was.
            channel = socketchannel;
            return;
        }
        catch(IOException e)
        {
            // On any IOException, both the selector and the channel are closed, close errors are
            // ignored, and the original exception is rethrown.
            if(selector != null)
            {
                try
                {
                    selector.close();
                }
                catch(Exception exception) { }
            }
            if(socketchannel != null)
            {
                try
                {
                    socketchannel.close();
                }
                catch(Exception exception1) { }
            }
            throw e;
        }
    }

    @Override
    public final void doConnect(InetSocketAddress dstAddr, InetSocketAddress proxyAddr) throws IOException
    {
        Logger.verbose(this, "Connecting to: %s", new Object[] { dstAddr });
        assert (channel == null || !channel.isConnected());
        try
        {
            if(proxyAddr != null)
            {
                Logger.debug(this, "connect tunnel.");
                String targetAddr = dstAddr.getAddress().getHostAddress();
                Logger.debug(this, "Connecting to %s : %d via HTTP tunnel:%s", new Object[] { targetAddr, Integer.valueOf(443),
                        proxyAddr });

                // connectChannel points channel at the proxy, and the CONNECT exchange below runs
                // over it.
                connectChannel(proxyAddr);
                Logger.debug(this, "Send connect %s:%d command to HTTP tunnel:%s", new Object[] { targetAddr, Integer.valueOf(443),
                        proxyAddr });

                String connectionCmd = String.format(java.util.Locale.US, "CONNECT %s:%d HTTP/1.1\r\nHOST: %s:%d\r\n\r\n", new Object[] { targetAddr, Integer.valueOf(443), targetAddr, Integer.valueOf(443) });
                channel.write(ByteBuffer.wrap(connectionCmd.getBytes()));

                Logger.debug(this, "Reading connect %s:%d response from HTTP tunnel:%s", new Object[] { targetAddr, Integer.valueOf(443), proxyAddr });
                ByteBuffer rsp = ByteBuffer.allocate(1024);
                // One read of up to 1024 bytes is taken as the whole proxy reply; -1 or 0 fails
                // the connect.
                int rspLen = channel.read(rsp);
                if(rspLen == -1 || rspLen == 0)
                {
                    Logger.error(this,
                            "Failed connect to " + targetAddr + ":443 via HTTP tunnel:"
                                    + proxyAddr.toString() + ". Failed to read http tunnel response");

                    throw new IOException("Failed connect to " + targetAddr + ":443"
                            + " via HTTP tunnel:" + proxyAddr.toString() + ". Failed to read http tunnel response");
                }
                ((Buffer) rsp).flip();
                // rsp.array() returns the whole 1024-byte backing array no matter where the buffer
                // position is, so substring(9, 10) always has characters. Index 9 is the first
                // status digit, so "HTTP/1.1 200 Connection established" passes.
                String respStr = new String(rsp.array());
                if(!respStr.substring(9, 10).equals("2"))
                {
                    Logger.error(this,
                            "Failed connect to " + targetAddr + ":443 via HTTP tunnel:"
                                    + proxyAddr.toString() + ", proxy not support HTTP tunnel." + respStr);
                    throw new IOException("Failed connect to " + targetAddr + ":443"
                            + " via HTTP tunnel:" + proxyAddr.toString() + ", proxy not support HTTP tunnel." + respStr);
                }
                Logger.debug(this, "Succ connected to %s:%d via HTTP tunnel:%s", new Object[] { targetAddr, Integer.valueOf(443), proxyAddr });
            }
            else
            {
                Logger.debug(this, "connect directly.");
                // Direct path: the channel connects straight to dstAddr.
                connectChannel(dstAddr);
            }
            Logger.debug("ProtobufNioSocket", "connect to:%s SUCC", dstAddr);
        }
        catch(Exception exception)
        {
            Logger.error("ProtobufNioSocket", "socket fails to connect %s, %s", dstAddr, exception);
            throw exception;
        }
    }

    @Override
    public final void close()
    {
        // After FramedSocket clears the connected flag, the channel is closed, which also closes
        // its socket.
        super.close();
        try
        {
            if(channel != null)
                channel.close();
        }
        catch(Exception exception)
        {
            Logger.debug(this, "Close socket %s", new Object[] { exception });
        }
    }

    @Override
    protected final int doWrite(byte[] data) throws IOException
    {
        // A blocking channel's write returns only after writing all remaining bytes, so the count
        // equals data.length.
        return channel.write(ByteBuffer.wrap(data));
    }


    @Override
    protected final int doRead(byte[] buffer, int pos, int n) throws IOException
    {
        // The wrapped view covers buffer from pos to pos + n, so the read fills exactly the free
        // space FramedSocket offered. It returns -1 at end of stream.
        ByteBuffer buf = ByteBuffer.wrap(buffer, pos, n);

        return channel.read(buf);
    }

    @Override
    public final boolean isConnected()
    {
        return channel != null && channel.isConnected();
    }

    @Override
    public final int writeRaw(byte[] data) {
        int size = 0;
        // Unframed write. Returns 0 when data or channel is null, or when the write throws.
        if(data != null && channel != null)
            try
            {
                size = channel.write(ByteBuffer.wrap(data));
            }
            catch(Exception exception)
            {
                Logger.error("ProtobufNioSocket", "ProtobufNioSocket.rawWrite fail, %s", new Object[] { exception });
            }
        return size;
    }

    @Override
    public final int readRaw(byte[] buffer, int pos)
    {
        // Reads into buffer from pos to the end. Returns -1 on failure.
        ByteBuffer buf = ByteBuffer.wrap(buffer, pos, buffer.length - pos);
        try
        {
            return channel.read(buf);
        }
        catch(Exception exception)
        {
            Logger.error("ProtobufNioSocket", "ProtobufNioSocket.rawRead fail, %s", new Object[] { exception });
            return -1;
        }
    }

}
