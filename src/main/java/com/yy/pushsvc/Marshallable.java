package com.yy.pushsvc;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base of every message exchanged with the native push library. Subclasses push their fields and
 * then return super.marshall(); on the way in they call super.unmarshall(buf) first and then pop
 * their fields in the same order. Little-endian; a bool is one byte; a byte array is an i32 length
 * followed by the bytes; a String16 is a u16 length followed by UTF-8 bytes. A null array or string
 * is written with length 0.
 */
public class Marshallable {

	private int type;

	private ByteBuffer out;
	private ByteBuffer in;

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns what was pushed since the last call and starts a fresh buffer.
	 */
	public byte[] marshall() {
		if (out == null) {
			return new byte[0];
		}
		byte[] result = new byte[out.position()];
		out.flip();
		out.get(result);
		out = null;
		return result;
	}

	public void unmarshall(byte[] buf) {
		in = ByteBuffer.wrap(buf == null ? new byte[0] : buf).order(ByteOrder.LITTLE_ENDIAN);
	}

	private ByteBuffer room(int size) {
		if (out == null) {
			out = ByteBuffer.allocate(Math.max(64, size)).order(ByteOrder.LITTLE_ENDIAN);
		} else if (out.remaining() < size) {
			ByteBuffer bigger = ByteBuffer.allocate(Math.max(out.capacity() * 2, out.position() + size))
					.order(ByteOrder.LITTLE_ENDIAN);
			out.flip();
			bigger.put(out);
			out = bigger;
		}
		return out;
	}

	protected void pushInt(int v) {
		room(4).putInt(v);
	}

	protected void pushInt64(long v) {
		room(8).putLong(v);
	}

	protected void pushBool(boolean v) {
		room(1).put((byte) (v ? 1 : 0));
	}

	protected void pushBytes(byte[] v) {
		int len = v == null ? 0 : v.length;
		room(4 + len).putInt(len);
		if (len > 0) {
			out.put(v);
		}
	}

	protected void pushString16(String v) {
		byte[] data;
		try {
			data = v == null ? new byte[0] : v.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			data = new byte[0];
		}
		if (data.length > 0xFFFF) {
			throw new IllegalArgumentException("string too long for String16: " + data.length);
		}
		room(2 + data.length).putShort((short) data.length);
		out.put(data);
	}

	protected int popInt() {
		return in.getInt();
	}

	protected long popInt64() {
		return in.getLong();
	}

	protected boolean popBool() {
		return in.get() != 0;
	}

	protected byte[] popBytes() {
		int len = in.getInt();
		if (len < 0 || len > in.remaining()) {
			throw new IllegalStateException("bad byte array length " + len);
		}
		byte[] data = new byte[len];
		in.get(data);
		return data;
	}

	protected String popString16UTF8() {
		int len = in.getShort() & 0xFFFF;
		byte[] data = new byte[len];
		in.get(data);
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}
}
