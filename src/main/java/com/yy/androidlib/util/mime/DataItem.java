/*
 * Holds one name and string value tagged with a DataType. All fields are public and can be
 * reassigned after construction.
 */
package com.yy.androidlib.util.mime;

public class DataItem {
    public DataType type;
    public String name;
    public String value;

    public DataItem(final DataType type, final String name, final String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public enum DataType {
        String,
        File,
        ZipData,
        ZipFile,
        FileBlock,
        FileData
    }
}
