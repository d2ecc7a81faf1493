/*
 * Stand-in for the Loftware print server, a device server that cannot be had here. Written from
 * the project's client, com.pelmevel.ycp.business.prints.sockets.YCPLPSSend: it speaks the socket
 * protocol that class writes and records the jobs it receives instead of printing them.
 */
package com.pelmevel.stubs.lps;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A print server on 127.0.0.1. Every message is a 16-byte header of four little-endian unsigned
 * 32-bit values (command, body length, sequence, reserved) and then the body. It answers
 * <ul>
 * <li>517 (login: computer\0 version\0 user\0) with 33285;</li>
 * <li>336 (job, wait for feedback) with 33106 (body: job number) followed by the job update
 * 62000 (body: type 4 "printed", printer number, job number, text);</li>
 * <li>338 (job, no feedback) with 33106 only;</li>
 * <li>11 (logout) with 32779;</li>
 * <li>anything else with 32769 (error, body: text).</li>
 * </ul>
 * A job body is: request type (1 byte), printer number (2 bytes), alias\0, job name\0, the pass
 * file's bytes\0. setJobReply makes jobs be answered with another command, such as 32769, to try
 * the client's error handling.
 */
public class LoftwarePrintServerStandIn implements Runnable {

	/** One job the server received. */
	public static class Job {
		public final int printerNumber;
		public final String printerAlias;
		public final String jobName;
		public final String data;

		Job(int printerNumber, String printerAlias, String jobName, String data) {
			this.printerNumber = printerNumber;
			this.printerAlias = printerAlias;
			this.jobName = jobName;
			this.data = data;
		}

		public String toString() {
			return "Job " + jobName + " for " + printerAlias + " (" + data.length() + " chars)";
		}
	}

	private final ServerSocket server;
	private final List<Long> commands = Collections.synchronizedList(new ArrayList<Long>());
	private final List<Job> jobs = Collections.synchronizedList(new ArrayList<Job>());
	private volatile long jobReply = 33106L;
	private volatile boolean verbose;
	private int jobNumber;

	private LoftwarePrintServerStandIn(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	/**
	 * Starts a server on the port (0 for a free one) in a daemon thread.
	 */
	public static LoftwarePrintServerStandIn start(int port) throws IOException {
		LoftwarePrintServerStandIn s = new LoftwarePrintServerStandIn(port);
		Thread t = new Thread(s, "lps-stand-in");
		t.setDaemon(true);
		t.start();
		return s;
	}

	/** The port the server listens on. */
	public int getPort() {
		return server.getLocalPort();
	}

	/** The commands received, in order. */
	public List<Long> getCommands() {
		synchronized (commands) {
			return new ArrayList<Long>(commands);
		}
	}

	/** The jobs received, in order. */
	public List<Job> getJobs() {
		synchronized (jobs) {
			return new ArrayList<Job>(jobs);
		}
	}

	/** The command jobs are answered with (33106 unless set). */
	public void setJobReply(long cmd) {
		this.jobReply = cmd;
	}

	/** Stops listening. */
	public void stop() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				}, "lps-stand-in-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] hdr = new byte[16];
			while (true) {
				try {
					in.readFully(hdr);
				} catch (EOFException e) {
					return;
				}
				long cmd = dword(hdr, 0);
				long len = dword(hdr, 4);
				long seq = dword(hdr, 8);
				byte[] body = new byte[(int) len];
				in.readFully(body);
				commands.add(cmd);
				if (verbose) {
					System.out.println("received command " + cmd + ", " + len + " bytes, sequence " + seq);
				}
				if (cmd == 517L) {
					reply(out, 33285L, seq, new byte[0]);
				} else if (cmd == 11L) {
					reply(out, 32779L, seq, new byte[0]);
				} else if (cmd == 336L || cmd == 338L) {
					Job job = parseJob(body);
					jobs.add(job);
					if (verbose) {
						System.out.println(job + ":\n" + job.data);
					}
					int number;
					synchronized (this) {
						number = ++jobNumber;
					}
					if (jobReply != 33106L) {
						reply(out, jobReply, seq, text("Job " + job.jobName + " rejected"));
						continue;
					}
					reply(out, 33106L, seq, le(number, 4));
					if (cmd == 336L) {
						byte[] text = text("Printed");
						byte[] update = new byte[7 + text.length];
						update[0] = 4;
						System.arraycopy(le(job.printerNumber, 2), 0, update, 1, 2);
						System.arraycopy(le(number, 4), 0, update, 3, 4);
						System.arraycopy(text, 0, update, 7, text.length);
						reply(out, 62000L, seq, update);
					}
				} else {
					reply(out, 32769L, seq, text("Unknown command " + cmd));
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private static Job parseJob(byte[] body) {
		int printer = (body[1] & 0xFF) | ((body[2] & 0xFF) << 8);
		int p = 3;
		int end = zero(body, p);
		String alias = new String(body, p, end - p, StandardCharsets.UTF_8);
		p = end + 1;
		end = zero(body, p);
		String name = new String(body, p, end - p, StandardCharsets.UTF_8);
		p = end + 1;
		end = zero(body, p);
		String data = new String(body, p, end - p, StandardCharsets.UTF_8);
		return new Job(printer, alias, name, data);
	}

	private static int zero(byte[] b, int from) {
		for (int i = from; i < b.length; i++) {
			if (b[i] == 0) {
				return i;
			}
		}
		return b.length;
	}

	private static byte[] text(String s) {
		byte[] t = s.getBytes(StandardCharsets.UTF_8);
		byte[] b = new byte[t.length + 1];
		System.arraycopy(t, 0, b, 0, t.length);
		return b;
	}

	private static void reply(OutputStream out, long cmd, long seq, byte[] body) throws IOException {
		byte[] msg = new byte[16 + body.length];
		System.arraycopy(le(cmd, 4), 0, msg, 0, 4);
		System.arraycopy(le(body.length, 4), 0, msg, 4, 4);
		System.arraycopy(le(seq, 4), 0, msg, 8, 4);
		System.arraycopy(body, 0, msg, 16, body.length);
		out.write(msg);
		out.flush();
	}

	private static long dword(byte[] b, int off) {
		return (b[off] & 0xFFL) | ((b[off + 1] & 0xFFL) << 8) | ((b[off + 2] & 0xFFL) << 16) | ((b[off + 3] & 0xFFL) << 24);
	}

	private static byte[] le(long v, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) (v >> (8 * i));
		}
		return b;
	}

	/**
	 * Runs the server on the port (default 2723) and prints every message and job it receives.
	 */
	public static void main(String[] args) throws Exception {
		LoftwarePrintServerStandIn s = new LoftwarePrintServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 2723);
		s.verbose = true;
		System.out.println("Print server stand-in listening on 127.0.0.1:" + s.getPort());
		s.run();
	}
}
