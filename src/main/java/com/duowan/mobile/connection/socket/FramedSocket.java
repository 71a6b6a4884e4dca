/*
 * Turns a byte stream into whole frames. readProto pulls bytes through the subclass's doRead into
 * a growable buffer, runs the codec over each new chunk, and asks the subclass for the frame
 * length and payload once enough bytes are buffered. buffer and readPos hold the received but
 * unconsumed bytes, which always start at offset 0. write goes the other way: encodeFrame, then
 * the codec, then doWrite. connect records the address and sets the connected flag, which close
 * clears and readProto checks.
 */
package com.duowan.mobile.connection.socket;

import com.duowan.mobile.utils.Codec;
import com.duowan.mobile.utils.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 管理buffer
 */
public abstract class FramedSocket extends SocketBase
{
    /**
     * Set before connecting, so log lines and getRemoteAddress show the target even when the
     * attempt fails.
     */
    protected AtomicReference<InetSocketAddress> remoteAddress = new AtomicReference<InetSocketAddress>();
    /**
     * Count of valid bytes at the front of buffer; the next read lands at this index.
     */
    protected int readPos = 0;

    /**
     * Capacity that readProto may fill. It is raised to a frame's length when that frame is
     * larger, and it never exceeds buffer.length.
     */
    protected int bufferSize = 8192;
    protected byte buffer[] = new byte[bufferSize];

    /**
     * Starts true, so readProto works before connect. Once close sets it false, pickupProto
     * returns null and readProto returns null.
     */
    protected AtomicBoolean connected = new AtomicBoolean(true);

    @Override
    public void close()
    {
        connected.set(false);
    }

    protected abstract void doConnect(InetSocketAddress address, InetSocketAddress proxyAddr) throws IOException;

    protected abstract int doWrite(byte[] data) throws IOException;

    protected abstract int doRead(byte[] buffer, int pos, int n) throws IOException;

    protected abstract int getFrameLength();

    protected abstract byte[] extractPayload(byte[] data);

    @Override
    public final void connect(InetSocketAddress address, InetSocketAddress proxyAddr) throws IOException {
        remoteAddress.set(address);
        try
        {
            doConnect(address, proxyAddr);
            connected.set(true);
        }
        catch(Exception exception)
        {
            // Rethrows the same exception after clearing the flag. Because doConnect declares only
            // IOException, the compiler accepts this rethrow under this method's throws clause.
            connected.set(false);
            throw exception;
        }
    }

    @Override
    public final InetSocketAddress getRemoteAddress()
    {
        return remoteAddress.get();
    }

    /**
     * Passes data through unframed; CompressedSocket overrides it to add the length header.
     */
    protected byte[] encodeFrame(byte[] data)
    {
        return data;
    }

    /**
     * 读取一个完整的数据包，读到的数据先经过transformer处理
     */
    @Override
    public final byte[] readProto()
    {
        try
        {
            // Each pass first tries to take a frame from bytes already buffered. Several frames
            // from one read therefore come out one per call, with no further reads.
            for (int resultSize; ; ) {
                byte result[] = pickupProto();
                if (result != null) {
                    return result;
                }
                if (!connected.get()) {
                    break;
                }
                // Space left before bufferSize. Zero means the buffer is full but still holds no
                // whole frame, which is reported as -2.
                int leftLength = bufferSize - readPos;
                if (leftLength <= 0) {
                    Logger.debug(this, "No space to hold data");
                    resultSize = -2;
                    if (leftLength < 0) {
                        Logger.error("socket", "Socket read error: current position is out of bound pos %d, limit %d, buffer length %d.", readPos, this.bufferSize, buffer.length);
                    }
                } else {
                    resultSize = readSome(leftLength);
                }
                // Maps the read result to exceptions: -1 (end of stream) becomes EOFException, -2
                // becomes a generic Exception, and 0 becomes SocketTimeoutException.
                if (resultSize == -1) {
                    throw new EOFException();
                }
                if (resultSize == -2) {
                    throw new Exception("No buffer space to hold data");
                }
                if (resultSize <= 0) {
                    throw new SocketTimeoutException();
                }
                result = pickupProto();
                if (result != null) {
                    return result;
                }
                // The new bytes did not complete a frame, or a failed inflate dropped one, so the
                // loop reads again.
                Logger.info(this, "readSome returns null proto, continue");
            }
            return null;
        }
        catch (SocketException e)
        {
            // A socket exception whose message mentions a timeout is rethrown as
            // SocketTimeoutException, so callers can tell it apart. Every other failure surfaces
            // unchanged and unchecked through sneakyThrow.
            if (e.getMessage().contains("timed out")) {
                throw sneakyThrow(new SocketTimeoutException(e.getMessage()));
            }
            throw sneakyThrow(e);
        }
        catch (Exception e)
        {
            throw sneakyThrow(e);
        }
    }

    private byte[] pickupProto() throws IOException {
        byte retbuf[] = null;
        if (!connected.get())
            return null;
        // Fewer than four bytes means the length header is not complete yet.
        if (readPos < 4)
            return null;
        //frameLength是长度，4个字节的Intger加rawlength
        int frameLength = getFrameLength();
        //说明buffer里还不包含frameLength数量的数据
        if (readPos < frameLength) {
            /*
            bufferSize表示buffer当前可用的容量，当拿到了frameLength的时候就可以
            评估下size是不是足够了
             */
            boolean needsGrow = false;
            if (frameLength > bufferSize) {
                needsGrow = true;
            }
            //如果不够。就先增加后重新拉取。
            if (needsGrow) {
                if (frameLength > 2097152) {
                    Logger.error(this, (new StringBuilder ()).append ("Expect ").append (frameLength).append (" bytes buffer size. maybe OOM. give up").toString ());
                    throw new IOException (("too large buffer size"));
                }
                // The new array is at least 8192 bytes, and bufferSize becomes frameLength. For
                // example, a 10004-byte frame with 8192 bytes of capacity gets a 10004-byte array.
                // The next readProto pass then reads into the new space.
                byte tmpbuf[] = new byte[Math.max (frameLength, 8192)];
                System.arraycopy (buffer, 0, tmpbuf, 0, readPos);
                buffer = tmpbuf;
                bufferSize = frameLength;
            }
        } else {
            //找到一帧数据，解压。。
            byte[] payload = extractPayload(buffer);
            //remaining变成移除一帧后的大小
            int remaining = readPos - frameLength;
            // 把后面其它数据往前面移动
            if (remaining > 0)
                System.arraycopy(buffer, frameLength, buffer, 0, remaining);
            // The payload is extracted before the shift, because the shift overwrites the frame.
            // The next frame must then start at index 0, since getFrameLength reads there. For
            // example, readPos 150 with a 104-byte frame leaves readPos at 46.
            readPos = remaining;
            Logger.debug("socket", "get proto, pickupProto, size = %d, mReadBufferPos = %d",
                    new Object[]{frameLength, readPos});
            return payload;
        }
        return retbuf;
    }

    /** 增加pos，socket是一次读不完一个数据包的
     * 每次增加之后都取一次，直到取到数据包为止
     */
    private int readSome(int n) throws  Exception
    {
        int len = 0;
        // Reads at most n bytes at readPos, where n is the free space bufferSize minus readPos.
        len = doRead(buffer,readPos, n);

        Logger.debug("socket", "get proto, readSome, doRead reads %d bytes, mReadBufferPos = %d", new Object[]{
                Integer.valueOf(len), Integer.valueOf(readPos)
        });
        if (len > 0) {

            // Only the freshly read range is given to the codec, before readPos advances. Bytes
            // decoded earlier are not passed again, and pickupProto sees decoded bytes.
            Codec transform = transformer.get();
            if (transform != null)
                transform.decode(buffer, readPos, len);
            readPos += len;
        }
        return len;
    }



    @Override
    public final boolean write(byte[] data) {
        boolean written = false;
        // Returns false without writing when data is null or the subclass reports no connection. A
        // logged IOException also gives false.
        if (data != null && isConnected()) {
            try {
                //根据协议内容把数据编码组包
                byte[] dataWithMeta = encodeFrame(data);
                int len = 0;
                Codec transform = transformer.get();
                // The codec covers the whole frame, header included, which mirrors readSome
                // decoding bytes before the header is parsed.
                if (transform != null) {
                    dataWithMeta = transform.encode(dataWithMeta);
                }
                len = doWrite(dataWithMeta);
                written = len > 0;
            } catch (IOException exception) {
                Logger.warn("socket", "write fail, %s", new Object[]{
                        exception
                });
            }
        }
        return written;

    }

    /**
     * Base versions do nothing and return 0; each concrete socket overrides both.
     */
    @Override
    public int readRaw(byte[] buffer, int pos){
        return 0;
    }

    @Override
    public int writeRaw(byte[] data) {
        return 0;
    }

    /**
     * readProto不声明受检异常，这里把异常原样抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing and checked exceptions escape readProto even
        // though its signature declares none. The RuntimeException return type lets callers write
        // throw sneakyThrow(e).
        throw (T) thrown;
    }
}
