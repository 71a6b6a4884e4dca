package com.duowan.mobile.utils;

/**
 * The session cipher set up by the key exchange: an RC4 stream keyed by the exchanged key, one
 * stream state for the bytes written and one for the bytes read, so partial reads decode in
 * order.
 */
public final class Codec {
    private final Rc4 encoder;
    private final Rc4 decoder;

    public Codec(byte[] key) {
        encoder = new Rc4(key);
        decoder = new Rc4(key);
    }

    /**
     * Decodes len bytes of buf from pos, in place.
     */
    public void decode(byte[] buf, int pos, int len) {
        synchronized (decoder) {
            decoder.apply(buf, pos, len);
        }
    }

    /**
     * Returns the encoded copy of data.
     */
    public byte[] encode(byte[] data) {
        byte[] out = data.clone();
        synchronized (encoder) {
            encoder.apply(out, 0, out.length);
        }
        return out;
    }

    private static final class Rc4 {
        private final int[] s = new int[256];
        private int i;
        private int j;

        Rc4(byte[] key) {
            for (int k = 0; k < 256; k++) {
                s[k] = k;
            }
            for (int k = 0, m = 0; k < 256; k++) {
                m = (m + s[k] + (key[k % key.length] & 0xff)) & 0xff;
                int t = s[k];
                s[k] = s[m];
                s[m] = t;
            }
        }

        void apply(byte[] buf, int pos, int len) {
            for (int k = pos; k < pos + len; k++) {
                i = (i + 1) & 0xff;
                j = (j + s[i]) & 0xff;
                int t = s[i];
                s[i] = s[j];
                s[j] = t;
                buf[k] ^= (byte) s[(s[i] + s[j]) & 0xff];
            }
        }
    }
}
