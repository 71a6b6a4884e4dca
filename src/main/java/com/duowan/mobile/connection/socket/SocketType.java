/*
 * Picks which transport SocketFactory builds for a connection.
 */
package com.duowan.mobile.connection.socket;

public enum SocketType
{
    Nio, Java, Native
}
