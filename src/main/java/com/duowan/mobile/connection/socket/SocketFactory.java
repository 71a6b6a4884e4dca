/*
 * Maps each SocketType value to a transport: Java to ProtobufJavaSocket, Nio to ProtobufNioSocket
 * and Native to ProtobufNativeSocket. All three values have a case, so a non-null type never
 * yields null.
 */
package com.duowan.mobile.connection.socket;

public final class SocketFactory
{
    public static SocketBase create(SocketType socketType)
    {
        CompressedSocket socket = null;
        switch (socketType)
        {
            case Java:
                socket = new ProtobufJavaSocket();
                break;
            case Nio:
                socket = new ProtobufNioSocket();
                break;
            case Native:
                socket = new ProtobufNativeSocket();
                break;
        }

        return (SocketBase) socket;
    }
}
