/*
 * Opens a TCP tunnel to ip:port through an HTTP proxy with the CONNECT method. connect opens the
 * socket to the configured proxy and writes the request line plus the headers from ProxyHeaders.
 * readResponse then collects bytes until the header block ends, the peer closes or the read times
 * out, and parseResponse extracts the status code. Only a 2xx status counts as success; each
 * failure path logs and returns false.
 */
package com.duowan.mobile.net;

import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.duowan.mobile.connection.socket.SocketBase;
import com.duowan.mobile.utils.ListUtils;
import com.duowan.mobile.utils.Logger;

import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * 用http协议
 * 使用CONNECT命令
 */
public final class ProxyConnector
{
    private static final String TAG = "ProxyConnection";

    /**
     * Idle limit: reading gives up after 10 seconds with no new bytes, counted from the last
     * successful read rather than from the start.
     */
    private static long timeoutMillis = 10 * 1000;

    private final ProxyStatus.ProxyAddress proxyAddress;
    private final ProxyHeaders headerProvider;

    public ProxyConnector(ProxyStatus.ProxyAddress address, ProxyHeaders provider)
    {
        proxyAddress = address;
        headerProvider = provider;
    }

    /**
     * Any exception from socket.connect is swallowed and treated as failure to reach the proxy.
     */
    public final boolean connect(String ip, int port, SocketBase socket, InetSocketAddress proxyAddr)
    {
        String address = ip + ":" + port;
        Log.d(TAG, "try to connect " + address + " with HTTP proxy " + proxyAddress);
        Logger.debug(TAG, "try to connect %s with HTTP proxy %s", address, proxyAddress);
        boolean proxyConnected = false;
        try
        {
            socket.connect(new InetSocketAddress(proxyAddress.host, proxyAddress.port), proxyAddr);
            proxyConnected = true;
        } catch (Exception ignored)
        {
        }
        if (proxyConnected)
        {
            Log.d(TAG, proxyAddress + " is connected");
            Logger.debug(TAG, "connected to %s", proxyAddress);

            String fmt = "CONNECT %s HTTP/1.1\r\n%s\r\n\r\n";
            String headers = headerProvider.getHeaders();
            String content = String.format(fmt, address, headers);

            Log.d(TAG, content);
            // Encodes with the platform default charset, and any positive count is taken as sent.
            int writeLength = socket.writeRaw(content.getBytes());
            boolean sent = writeLength > 0;

            if (!sent)
            {
                Logger.debug(TAG, "fail to send connect request");
                Log.d(TAG, "fail to send connect request");
            } else
            {
                ProxyResponse res = readResponse(socket);
                // Only 200 to 299 succeed, e.g. "HTTP/1.1 200 Connection established"; a null
                // parse result logs nothing here.
                boolean success = res != null && res.statusCode >= 200 && res.statusCode < 300;
                if (success)
                {
                    Log.d(TAG, "succ to establish tcp channel");
                    Logger.debug(TAG, "succ to establish tcp channel");
                    return true;
                } else if (res != null)
                {
                    Log.d(TAG, "fail to establish tcp channel, res = [" + res.statusCode + ", " + res.message + "]");
                    Logger.debug(TAG, "fail to establish tcp channel, res = [%d, %s]", res.statusCode, res.message);
                }
            }
        } else
        {
            Log.d(TAG, "fail to connect proxy " + proxyAddress);
            Logger.error(TAG, "fail to connect proxy %s", proxyAddress);
        }
        return false;
    }

    private static ProxyResponse readResponse(SocketBase socket)
    {
        // Starts at 4 KB and grows in 4 KB steps whenever it fills, so a long header block is not
        // cut short.
        byte[] buffer = new byte[4096];
        int read = 0;
        int offset = 0;
        Log.d(TAG, "getResponse, start read");
        long lastReadTime = SystemClock.elapsedRealtime();
        do
        {
            if (buffer.length - offset == 0)
            {
                // Arrays.copyOf is used above FROYO and a manual System.arraycopy at FROYO or
                // below; both produce the same grown copy.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
                {
                    buffer = Arrays.copyOf(buffer, buffer.length + 4096);
                } else
                {
                    byte[] newBuffer = new byte[buffer.length + 4096];
                    System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
                    buffer = newBuffer;
                }
            }
            // readRaw fills from offset; 0 means no data yet, and -1 ends the loop.
            read = socket.readRaw(buffer, offset);
            if (read > 0)
            {
                offset += read;
            }
            // The timeout is checked only on empty reads, so a slow but steady proxy is not cut
            // off.
            if (read == 0 && SystemClock.elapsedRealtime() - lastReadTime >= timeoutMillis)
            {
                Log.d(TAG, "getResponse, read timeout");
                break;
            }
            if (read > 0)
            {
                lastReadTime = SystemClock.elapsedRealtime();
            }
        } while (read != -1 && new String(buffer, 0, offset).indexOf("\r\n\r\n") < 0);
        Log.d(TAG, "getResponse, read = " + read + ", offset = " + offset);
        // Bytes after the blank line, if any arrived, stay in the array, but only the first line
        // is parsed.
        return parseResponse(Arrays.copyOf(buffer, offset));
    }

    /**
     * In "HTTP/1.1 200 Connection established" index 8 is a space and the next space is at 12,
     * giving code "200" and reason "Connection established"; "HTTP/1.0 407" with no reason takes
     * the code from index 9 to the end. A missing CRLF, a non-numeric code or any other parse
     * error is caught and gives null.
     */
    private static ProxyResponse parseResponse(byte[] data)
    {
        try
        {
            String ret = new String(data);
            Log.d(TAG, "parseResponse, ret = " + ret + "\r\n");
            String firstLine = ret.substring(0, ret.indexOf("\r\n"));
            Log.d(TAG, "parseResponse, firstLine = " + firstLine);
            if (ListUtils.isNullOrEmpty(firstLine))
            {
                return null;
            }
            // Accepts only "HTTP/1." with a single-character minor version followed by a space.
            if (!firstLine.startsWith("HTTP/1.") || 8 >= firstLine.length() || firstLine.charAt(8) != ' ')
            {// http response格式ERROR
                return null;
            }

            int position = firstLine.indexOf(' ', 9);
            String reason = "";
            String statusCode = "";
            if (position != -1)
            {
                statusCode = firstLine.substring(9, position);
                reason = firstLine.substring(position + 1);
            } else
            {
                statusCode = firstLine.substring(9);
            }
            Log.d(TAG, "parseResponse, code = " + statusCode + ", msg = " + reason);
            return new ProxyResponse(Integer.valueOf(statusCode), reason);
        } catch (Exception e)
        {
            Logger.debug(TAG, "fail to parse response of tcp proxy, %s", e);
            return null;
        }
    }

    /**
     * Holds the parsed status code and reason phrase.
     */
    private static final class ProxyResponse
    {
        public final int statusCode;
        public final String message;

        public ProxyResponse(int code, String message)
        {
            this.statusCode = code;
            this.message = message;
        }
    }

}
