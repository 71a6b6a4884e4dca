package com.duowan.mobile.connection.socket;

/**
 * The native socket behind NativeSocketWrapper (SocketType.Native), addressed by an int handle.
 * Like the parsers' natives it is backed by the SDK's native library and has no Java body.
 */
final class YYNSocketImpl {

    private YYNSocketImpl() {
    }

    static native int create();

    /**
     * Returns 0 once connected within timeoutMs.
     */
    static native int connect(int handle, String host, int port, int timeoutMs);

    static native void close(int handle);

    static native int write(int handle, byte[] data, int offset, int len);

    static native int read(int handle, byte[] buffer, int offset, int len);

    static native void setSoTimeout(int handle, int timeoutMs);

    static native void shutdownInput(int handle);

    static native void shutdownOutput(int handle);
}
