package com.pelmevel.ycp.business.prints.sockets;

/**
 * An unsigned 16-bit value of the print server protocol (such as a printer number), two bytes,
 * least significant first.
 */
public class YCPLoftwareWord {

	private final byte[] bytes = new byte[2];

	/**
	 * The value of two bytes as read from the wire.
	 */
	public YCPLoftwareWord(byte[] wire) {
		System.arraycopy(wire, 0, bytes, 0, 2);
	}

	/**
	 * The value, 0 to 65535.
	 */
	public int getWord() {
		// Bytes 0x34, 0x12 give 0x1234, which is 4660; masking keeps bytes above 127 positive.
		return ((bytes[1] & 0xFF) << 8) | (bytes[0] & 0xFF);
	}

	public String toString() {
		return String.valueOf(getWord());
	}
}
