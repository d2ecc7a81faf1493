package com.pelmevel.ycp.business.prints.sockets;

/**
 * One message of the print server protocol: a 16-byte header of four DWords (command, body
 * length, sequence number, and a reserved DWord sent as 0) followed by the body bytes in data.
 * A request is built from its parts; a reply is first built from its header, and its body is
 * put in data once read.
 */
public class YCPLoftwareMessage {

	/** The length of the header in bytes. */
	public static final int HEADER_LENGTH = 16;

	private final YCPLoftwareDWord cmd;

	private final YCPLoftwareDWord len;

	private final YCPLoftwareDWord seq;

	private final YCPLoftwareDWord reserved;

	/** The body. */
	public byte[] data;

	/**
	 * A message to send.
	 */
	public YCPLoftwareMessage(YCPLoftwareDWord cmd, YCPLoftwareDWord len, YCPLoftwareDWord seq, byte[] data) {
		this.cmd = cmd;
		// len is not derived from data; the caller must pass the body's length, since the header
		// declares it.
		this.len = len;
		this.seq = seq;
		// A message built to send always carries 0 in the reserved DWord.
		this.reserved = new YCPLoftwareDWord(0L);
		this.data = data;
	}

	/**
	 * A received message, from its 16 header bytes; the body is still empty.
	 */
	public YCPLoftwareMessage(byte[] hdr) {
		// hdr must hold at least 16 bytes; the DWords sit at offsets 0, 4, 8 and 12.
		this.cmd = new YCPLoftwareDWord(part(hdr, 0));
		this.len = new YCPLoftwareDWord(part(hdr, 4));
		this.seq = new YCPLoftwareDWord(part(hdr, 8));
		this.reserved = new YCPLoftwareDWord(part(hdr, 12));
		this.data = new byte[0];
	}

	private static byte[] part(byte[] hdr, int offset) {
		byte[] b = new byte[4];
		System.arraycopy(hdr, offset, b, 0, 4);
		return b;
	}

	/**
	 * The command.
	 */
	public YCPLoftwareDWord getCmd() {
		return cmd;
	}

	/**
	 * The body length the header declares.
	 */
	public YCPLoftwareDWord getLen() {
		return len;
	}

	/**
	 * The sequence number.
	 */
	public YCPLoftwareDWord getSeq() {
		return seq;
	}

	/**
	 * The 16 header bytes.
	 */
	public byte[] getHeader() {
		byte[] hdr = new byte[HEADER_LENGTH];
		System.arraycopy(cmd.getBytes(), 0, hdr, 0, 4);
		System.arraycopy(len.getBytes(), 0, hdr, 4, 4);
		System.arraycopy(seq.getBytes(), 0, hdr, 8, 4);
		System.arraycopy(reserved.getBytes(), 0, hdr, 12, 4);
		return hdr;
	}

	/**
	 * The whole message: header, then body.
	 */
	public byte[] getMessage() {
		// A null body is sent as a bare 16-byte header.
		byte[] body = data == null ? new byte[0] : data;
		byte[] msg = new byte[HEADER_LENGTH + body.length];
		System.arraycopy(getHeader(), 0, msg, 0, HEADER_LENGTH);
		System.arraycopy(body, 0, msg, HEADER_LENGTH, body.length);
		return msg;
	}
}
