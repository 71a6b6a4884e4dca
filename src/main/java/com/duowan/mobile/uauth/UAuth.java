/*
 * Exposes native token and ticket functions from the yyauth library as static methods. A failed
 * library load is logged and swallowed, so the class still initialises and the first native call
 * throws UnsatisfiedLinkError.
 */
package com.duowan.mobile.uauth;

import android.util.Log;

public class UAuth {
	static {   
		try{
			System.loadLibrary("yyauth");
		}catch (Throwable e) {
			Log.e("UAuth", "load libyyauth fail, " + e);
			e.printStackTrace();
		}
	}
	
	public static native String getToken(String seq);
	public static native String getImToken();
	public static native String getLinkdToken();
	public static native String getWebToken();
	public static native String getToken2(String Ticket,String TicketExp);
	public static native void setTicket(String Ticket,String TicketExp , byte[] chunk);
	public static native byte [] getChunkData();
	public static native String getGamePayToken();
}
