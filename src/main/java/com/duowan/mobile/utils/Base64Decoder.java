/*
 * Decodes Base64 bytes into an OutputStream and returns the number of decoded bytes written. A
 * shared instance builds a reverse lookup table from its alphabet once. Decoding trims trailing
 * whitespace and decodes every full quantum but the last while skipping interior whitespace. It
 * then decodes the final four characters, handling padding. IOExceptions from the stream are
 * rethrown as RuntimeException.
 */
package com.duowan.mobile.utils;

import java.io.IOException;
import java.io.OutputStream;

public final class Base64Decoder {

    private static final Base64Decoder INSTANCE = new Base64Decoder();

    protected final byte[] alphabet = new byte[] { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90,
            97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51,
            52, 53, 54, 55, 56, 57, 43, 47 };

    /**
     * Only the third and fourth characters of the final quantum are compared with this.
     */
    protected byte padding = (byte) '=';

    /**
     * Indexed by the input byte value; entries for bytes outside the alphabet stay 0.
     */
    protected final byte[] decodeTable = new byte[128];

    /**
     * Delegates to the shared instance, whose tables are only read after construction.
     */
    public static int decode(byte[] base64Data, OutputStream dataOut) {

        return INSTANCE.decodeBase64(base64Data, dataOut);
    }

    public Base64Decoder() {

        initDecodeTable();
    }

    private void initDecodeTable() {

        for (int i = 0; i < alphabet.length; i++)
            decodeTable[alphabet[i]] = (byte) i;
    }

    protected int decodeBase64(byte[] base64Data, OutputStream dataOut) {

        try {
            int numBytes = 0;

            int bytesWritten = 0;

            // numBytes is 0, so finish starts at the array length and the loop moves it back past
            // trailing whitespace, e.g. length 9 ending in one newline gives finish 8.
            int finish = base64Data.length - numBytes;
            for (int i = base64Data.length + numBytes; i > 0; i--) {
                if (!isWhitespace((char) base64Data[i - 1]))
                    break;

                finish--;
            }
            // all quantums but the last one, which may carry padding
            int end = finish - 4;
            // With finish 8, end is 4: one pass decodes indices 0 to 3, and indices 4 to 7 are
            // left for the final quantum.
            for (int i = skipWhitespace(base64Data, 0, end); i < end; i = skipWhitespace(base64Data, i + 1, end)) {
                byte b1 = 0;
                byte b2 = 0;
                byte b3 = 0;
                byte b4 = 0;
                b1 = decodeTable[base64Data[i]];
                i = skipWhitespace(base64Data, i + 1, end);
                b2 = decodeTable[base64Data[i]];
                i = skipWhitespace(base64Data, i + 1, end);
                b3 = decodeTable[base64Data[i]];
                i = skipWhitespace(base64Data, i + 1, end);
                b4 = decodeTable[base64Data[i]];
                // Packs four 6-bit values into three bytes; write keeps only the low 8 bits of
                // each int, so bits shifted past them are dropped.
                dataOut.write(b1 << 2 | b2 >> 4);
                dataOut.write((b2 << 4 | b3 >> 2));
                dataOut.write((b3 << 6 | b4));

                bytesWritten += 3;
            }

            // The final quantum is read by position, with no whitespace skipping, so at least four
            // non-whitespace bytes must end the input.
            char d1 = (char) base64Data[finish - 4];
            char d2 = (char) base64Data[finish - 3];
            char d3 = (char) base64Data[finish - 2];
            char d4 = (char) base64Data[finish - 1];

            // One padding character (d4 only) yields two bytes; two padding characters yield one.
            if (d3 == padding) {
                byte b1 = decodeTable[d1];
                byte b2 = decodeTable[d2];

                dataOut.write(b1 << 2 | b2 >> 4);

                bytesWritten++;
            } else if (d4 == padding) {
                byte b1 = decodeTable[d1];
                byte b2 = decodeTable[d2];
                byte b3 = decodeTable[d3];
                dataOut.write(b1 << 2 | b2 >> 4);
                dataOut.write(b2 << 4 | b3 >> 2);
                bytesWritten += 2;
            } else {
                byte b1 = decodeTable[d1];
                byte b2 = decodeTable[d2];
                byte b3 = decodeTable[d3];
                byte b4 = decodeTable[d4];
                dataOut.write(b1 << 2 | b2 >> 4);
                dataOut.write(b2 << 4 | b3 >> 2);
                dataOut.write(b3 << 6 | b4);
                bytesWritten += 3;
            }

            return bytesWritten;
        } catch (IOException e) {

            throw new RuntimeException("exception decoding base64 string: " + e);
        }
    }

    /**
     * Returns finish when every byte from index onward is whitespace.
     */
    private static int skipWhitespace(byte[] data, int index, int finish) {

        int finalIndex;
        for (finalIndex = index; finalIndex < finish; finalIndex++)
            if (!isWhitespace((char) data[finalIndex]))
                break;

        return finalIndex;
    }

    /**
     * Only these four characters count as whitespace.
     */
    private static boolean isWhitespace(char ch) {

        return ch == '\n' || ch == '\r' || ch == '\t' || ch == ' ';
    }
}
