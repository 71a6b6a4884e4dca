/*
 * Adds the wire format on top of FramedSocket's buffering. Every frame starts with a four-byte
 * length word, and the top bit of that word marks a deflate-compressed body. Bodies over 128 bytes
 * are compressed on send. FramedSocket calls getFrameLength once four bytes are buffered, then
 * calls extractPayload when the whole frame is present, and calls encodeFrame before each write.
 * Inflated output is capped at 2097152 bytes.
 */
package com.duowan.mobile.connection.socket;

import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * 解析socket的底层数据结构
 */
public abstract class CompressedSocket extends FramedSocket {
    private AtomicBoolean closed = new AtomicBoolean();

    @Override
    public void close() {
        closed.set(true);
        super.close();
    }

    /**
     * buffer的前四位转化成Integer再加4，就是rawlenth 最高位（符号位）是压缩标志
     */
    @Override
    protected final int getFrameLength() {
        // Masks off the compression bit and adds the header size. For example, a header word of
        // 0x80000064 gives a 100-byte body and a frame length of 104.
        return (NetworkUtils.bytesToInt(buffer) & 0x7fffffff) + 4;
    }

    /**
     * 取出，解压。。
     */
    @Override
    protected final byte[] extractPayload(byte[] source) {
        // Reads the header from the shared buffer, where the frame always starts at offset 0 and
        // the codec has already been applied by FramedSocket.
        int rawLength = NetworkUtils.bytesToInt(buffer);

        int realLen = rawLength & 0x7fffffff;
        Logger.debug("socket", "get proto, realLen = %d", Integer.valueOf(realLen));

        byte[] payload = null;
        // With the bit clear, the body is copied as is from offset 4. With it set, realLen counts
        // compressed bytes, and the inflated result can be longer.
        if (0x80000000 == (rawLength & 0x80000000))// 最高位是压缩标志，是0就是没有被压缩
        {
            payload = inflate(source, realLen);
        } else {
            payload = new byte[realLen];
            System.arraycopy(buffer, 4, payload, 0, realLen);
        }
        return payload;
    }

    /**
     * Inflates length bytes that start after the four-byte header. On any failure, including
     * output past 2097152 bytes, it logs and returns null. readProto then sees no frame and keeps
     * reading, so that frame is dropped.
     */
    private static byte[] inflate(byte[] source, int length) {
        byte[] retbuf = null;
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream (source, 4, length);
            InflaterInputStream uncompress = new InflaterInputStream (bin);
            ByteArrayOutputStream out = new ByteArrayOutputStream ();
            byte[] buffer = new byte[256];
            int total = 0;
            for (;;)
            {
                int len = uncompress.read(buffer);
                if (len == -1)
                {
                    break;
                }
                total += len;
                // The running total is checked before each write, so decompression stops as soon
                // as the output would pass the cap.
                if (total > 2097152)
                {
                    uncompress.close();
                    throw new IOException("too large inflated size");
                }
                out.write(buffer, 0, len);
            }
            retbuf = out.toByteArray();
            out.close();
            uncompress.close();
            bin.close();

        } catch (Exception ex) {
            Logger.error("socket", "decompressData fail, %s", new Object[] { ex });
        }
        return retbuf;

    }


    /**
     * 把data转成需要发送出去的字节流
     */
    @Override
    protected final byte[] encodeFrame(byte[] data) {
        int len = data.length;
        // Only bodies longer than 128 bytes are deflated. If compression throws, the original data
        // and its plain length are sent.
        if (data.length > 128) {

            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DeflaterOutputStream compress = new DeflaterOutputStream(out);
                compress.write(data, 0, data.length);
                compress.close();
                byte[] retbuf = out.toByteArray();
                out.close();
                Logger.verbose(this, "before compressed length:%d, compressed length:%d",
                        new Object[] { Integer.valueOf(data.length), Integer.valueOf(retbuf.length) });
                data = retbuf;
                // Sets the top bit on the compressed size. For example, 300 bytes deflated to 120
                // give a header word of 0x80000078.
                len = retbuf.length | 0x80000000;
            } catch (IOException ex) {
            }

        }
        //len被压缩后加上最高位表示压缩，
        ByteBuffer byteBuff = ByteBuffer.allocate(4);
        // The length word is written little-endian in front of the body. An uncompressed 100-byte
        // body becomes a 104-byte frame with header 100.
        byteBuff.order(ByteOrder.LITTLE_ENDIAN);
        byteBuff.putInt(len);//前4个字节把数据长度放进去
        ((Buffer) byteBuff).flip();
        byte[] frame = new byte[data.length + 4];
        System.arraycopy(byteBuff.array(), 0, frame, 0, 4);
        System.arraycopy(data, 0, frame, 4, data.length);

        return frame;
    }

}
