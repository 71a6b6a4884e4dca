/*
 * Wraps a native keyword filter reached through an int handle. The native library loads when the
 * class initialises; finalize destroys a nonzero handle and zeroes it, so a handle is destroyed at
 * most once.
 */
package com.duowan.mobile.utils;

public class WordFilter{
	private static native boolean jniCheckFilter(int handle, String input);
	private static native String jniFilter(int handle, String input, char replaceChar);
	private static native boolean jniLoadFromFile(int handle, String file);
	private static native int jniCreateInst();
	private static native void jniDestroyInst(int handle);

	static {   
		System.loadLibrary("keywordfilter");
    }
		
	private int handle;
	
	public WordFilter() {
		handle = 0;
	}
	

	protected void finalize() {
		if (handle != 0) {
			jniDestroyInst(handle);
			handle = 0;
		}
	}
}
