/*
 * Exercises the SDK's framed sockets, both the Nio and the Java type, against a one-shot loopback
 * peer thread. Each test connects, writes one message and checks three things: the payload the
 * peer decoded, whether the top length bit marked the frame deflated, and that readProto returns
 * the original from the echoed frame. The peer passes results back through two small blocking
 * queues and two volatile fields. peerKey must be set before connect, because the peer reads it
 * only after accept to build its Codec.
 */
package com.duowan.mobile.connection.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.duowan.mobile.utils.Codec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.InflaterInputStream;

/**
 * The SDK's framed, compressed socket against a local peer that reads each frame on its own
 * (4-byte little-endian length, top bit = deflated), keeps the message and sends the frame back.
 */
@RunWith(RobolectricTestRunner.class)
public class CompressedSocketTest {

    private ServerSocket server;
    private final BlockingQueue<byte[]> received = new ArrayBlockingQueue<byte[]>(4);
    private final BlockingQueue<Boolean> compressed = new ArrayBlockingQueue<Boolean>(4);
    private volatile byte[] peerKey;
    private volatile byte[] rawSeen;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port on loopback with a backlog of 1; connect reads
        // the chosen port back through getLocalPort.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread peer = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    // Read after accept, so a key a test set before connecting is visible here;
                    // null means frames arrive unciphered.
                    Codec codec = peerKey == null ? null : new Codec(peerKey);
                    byte[] header = new byte[4];
                    new DataInputStream(in).readFully(header);
                    // Copies are taken before decoding so the echo returns exactly the wire bytes,
                    // cipher included, and the test can inspect them.
                    byte[] rawHeader = header.clone();
                    if (codec != null) {
                        codec.decode(header, 0, 4);
                    }
                    // Little-endian: bytes 06 00 00 00 give length 6. The top bit is the deflate
                    // flag and is masked off for the body size, so 0x80000104 means a 260-byte
                    // deflated body.
                    int len = (header[0] & 0xff) | (header[1] & 0xff) << 8 | (header[2] & 0xff) << 16
                            | (header[3] & 0xff) << 24;
                    byte[] body = new byte[len & 0x7fffffff];
                    new DataInputStream(in).readFully(body);
                    byte[] rawBody = body.clone();
                    rawSeen = rawBody;
                    if (codec != null) {
                        codec.decode(body, 0, body.length);
                    }
                    boolean deflated = (len & 0x80000000) != 0;
                    compressed.add(deflated);
                    received.add(deflated ? inflate(body) : body);
                    // the frame goes back as it came
                    out.write(rawHeader);
                    out.write(rawBody);
                    out.flush();
                    // Holds the connection open for 500 ms after the echo before
                    // try-with-resources closes it.
                    Thread.sleep(500);
                } catch (Exception e) {
                    // Peer failures are only printed, so the test sees received.poll return null
                    // after its timeout and its assertion fails.
                    e.printStackTrace();
                }
            }
        });
        // Daemon so a peer still blocked in accept cannot keep the JVM alive; tearDown's server
        // close also makes that accept throw.
        peer.setDaemon(true);
        peer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Undoes zlib deflate by reading the InflaterInputStream until read stops returning bytes.
     */
    private static byte[] inflate(byte[] data) throws Exception {
        InflaterInputStream in = new InflaterInputStream(new java.io.ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private SocketBase connect(SocketType type) throws Exception {
        SocketBase socket = SocketFactory.create(type);
        socket.connect(new InetSocketAddress("127.0.0.1", server.getLocalPort()), null);
        assertTrue(socket.isConnected());
        return socket;
    }

    @Test
    public void aShortMessageIsFramedPlainSentAndReadBack() throws Exception {
        SocketBase socket = connect(SocketType.Nio);
        byte[] message = "ping 1".getBytes(StandardCharsets.UTF_8);

        assertTrue(socket.write(message));

        assertArrayEquals(message, received.poll(5, TimeUnit.SECONDS));
        // No wait is needed because the peer adds to compressed before received. The 6-byte
        // message is under the 128-byte threshold, so the flag must be clear.
        assertEquals(Boolean.FALSE, compressed.poll());
        assertArrayEquals(message, socket.readProto());
        socket.close();
    }

    @Test
    public void aMessageOver128BytesGoesDeflatedAndComesBackWhole() throws Exception {
        SocketBase socket = connect(SocketType.Java);
        // The 200 entries are 7 to 9 chars each, 1690 bytes in total and highly repetitive, well
        // over 128 bytes, so the socket must deflate the frame.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            sb.append("tree ").append(i).append(' ');
        }
        byte[] message = sb.toString().getBytes(StandardCharsets.UTF_8);

        assertTrue(socket.write(message));

        assertArrayEquals(message, received.poll(5, TimeUnit.SECONDS));
        assertEquals(Boolean.TRUE, compressed.poll());
        assertArrayEquals(message, socket.readProto());
        socket.close();
    }

    @Test
    public void withASessionCipherOnlyAPeerWithTheSameKeyReadsTheFrame() throws Exception {
        byte[] key = "session-key-0123".getBytes(StandardCharsets.UTF_8);
        peerKey = key;
        SocketBase socket = connect(SocketType.Nio);
        // The transformer is set after connect but before the write. The peer decodes both header
        // and body with the same key, so both must be ciphered for the payload to match.
        socket.setTransformer(new Codec(key));
        byte[] message = "hello over the cipher".getBytes(StandardCharsets.UTF_8);

        assertTrue(socket.write(message));

        assertArrayEquals(message, received.poll(5, TimeUnit.SECONDS));
        // The plain word cipher must not appear in the wire bytes; ISO-8859-1 maps each byte to
        // one char, so any byte sequence can be searched.
        assertFalse(new String(rawSeen, StandardCharsets.ISO_8859_1).contains("cipher"));
        // The echo carries the ciphered bytes back, so readProto must decipher them with the same
        // transformer.
        assertArrayEquals(message, socket.readProto());
        socket.close();
    }
}
