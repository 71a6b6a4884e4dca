/*
 * A DataItem whose type, name and value are all null; its payload is the public byte array.
 */
package com.yy.androidlib.util.mime;

public final class ByteDataItem extends DataItem {
    public byte[] data;

    protected ByteDataItem() {
        super(null, null, null);
    }
}
