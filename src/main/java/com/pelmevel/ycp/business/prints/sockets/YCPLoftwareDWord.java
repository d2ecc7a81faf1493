package com.pelmevel.ycp.business.prints.sockets;

/**
 * An unsigned 32-bit value of the print server protocol, held as four bytes, least significant
 * first (the same order the protocol uses for the two-byte printer number).
 */
public class YCPLoftwareDWord {

	private final byte[] bytes = new byte[4];

	/**
	 * The low 32 bits of the value.
	 */
	public YCPLoftwareDWord(long value) {
		for (int i = 0; i < 4; i++) {
			// The cast keeps the low eight bits of each shift, so 258 gives bytes 2, 1, 0, 0.
			bytes[i] = (byte) (value >> (8 * i));
		}
	}

	/**
	 * The value, which must not be negative.
	 */
	public YCPLoftwareDWord(int value) {
		// A negative int keeps its low 32 bits: -1 reads back as 4294967295.
		this((long) value);
	}

	/**
	 * The value of four bytes as read from the wire.
	 */
	public YCPLoftwareDWord(byte[] wire) {
		System.arraycopy(wire, 0, bytes, 0, 4);
	}

	/**
	 * The value, 0 to 4294967295.
	 */
	public long getDWord() {
		long v = 0;
		for (int i = 3; i >= 0; i--) {
			// The mask undoes sign extension of bytes above 127.
			v = (v << 8) | (bytes[i] & 0xFF);
		}
		return v;
	}

	/**
	 * The four bytes as written on the wire.
	 */
	public byte[] getBytes() {
		return bytes.clone();
	}

	public String toString() {
		return String.valueOf(getDWord());
	}
}
