package com.duowan.mobile.connection.socket;

public final class SocketFactory
{
    public static SocketBase create(SocketType socketType)
    {
        CompressedSocket localSocketBase = null;
        switch (socketType)
        {
            case Java:
                localSocketBase = new ProtobufJavaSocket();
                break;
            case Nio:
                localSocketBase = new ProtobufNioSocket();
                break;
            case Native:
                localSocketBase = new ProtobufNativeSocket();
                break;
        }

        return (SocketBase) localSocketBase;
    }
}
