/*
 * Sends requests to an LPS server over a single TCP socket and reads its replies. openConnection
 * opens the socket and its streams. login, logout, printDocument and loginSendWait each pack their
 * strings into a byte body with a zero byte after each string, then wrap the body with a command,
 * length and sequence word. sendData writes that message, reads back a header and a body, and
 * either returns the reply or throws a YFCException coded YCP73_00025, depending on the reply
 * command. All calls share the socket and stream fields, so openConnection must run before any
 * send, and closeConnection releases them.
 */
package com.pelmevel.ycp.business.prints.sockets;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.awt.image.DataBufferByte;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Every request writes to the same output stream and reads its reply from the same input wrapper,
 * so calls on one instance must not overlap. Otherwise a reply could be read by the wrong request.
 */
public class YCPLPSSend {

	/**
	 * Shared by all instances. Each public operation starts a named timer on it and ends that
	 * timer in a finally block, so the timer closes even when an exception escapes.
	 */
	private static YFCLogCategory cat = YFCLogCategory
			.instance(YCPLPSSend.class);

	/**
	 * Assigned only by openConnection. Methods that use it before then fail with a
	 * NullPointerException.
	 */
	private Socket client;

	private OutputStream out;

	private InputStream in;

	private DataInputStream dataInput;

	/**
	 * Connects and prepares both directions of the socket. Every failure comes back as an
	 * unchecked YFCException that carries the host name, and the port as well except for a
	 * host-lookup failure.
	 */
	public void openConnection(String lpsName, int lpsPort) {
		try {
			// The Socket constructor resolves the host and connects at once, so lookup and connect
			// errors surface here.
			client = new Socket(lpsName, lpsPort);
			if (cat.isDebugEnabled()) {
				cat
						.debug("Creating socket for communication to server "
								+ lpsName + " at port " + lpsPort);
			}
			out = client.getOutputStream();
			out.flush();
			
			in = client.getInputStream();

			// Replies are always read through this buffered wrapper and never through in directly.
			// The buffer may already hold bytes pulled from the socket, and reading in directly
			// would skip them.
			dataInput = new DataInputStream(new BufferedInputStream(in));
		}
		catch (UnknownHostException e) {
			// UnknownHostException and SocketException are both subclasses of IOException, so they
			// must be caught before the IOException clause.
			YFCException yfce = new YFCException(e);
			yfce.setAttribute("lpsName", lpsName);
			throw yfce;
		}
		catch (SocketException e) {
			YFCException yfce = new YFCException(e);
			yfce.setAttribute("lpsName", lpsName);
			yfce.setAttribute("lpsPort", lpsPort + "");
			throw yfce;
		}
		catch (IOException e) {
			YFCException yfce = new YFCException(e);
			yfce.setAttribute("lpsName", lpsName);
			yfce.setAttribute("lpsPort", lpsPort + "");
			throw yfce;
		}
	}
	
	public boolean isConnected() {
		// Needs openConnection to have assigned client first. Socket.isConnected keeps returning
		// true after the socket is closed.
		return client.isConnected();
	}

	/**
	 * Sends a login of computer name, version and user name in that order, with a zero byte after
	 * each, even though the parameter order differs. It returns true only for reply command 33285.
	 */
	public boolean login(String computerName, String userName, String version) {
		cat.beginTimer("login");
		try {
			int cLen = computerName.getBytes().length;
			int vLen = version.getBytes().length;
			int uLen = userName.getBytes().length;

			// Three terminators are added to the byte lengths. For example, "PC", "1.0" and "bob"
			// give 2+3+3+3 = 11 bytes: P C 0 1 . 0 0 b o b 0.
			int dataBufLen = cLen + vLen + uLen + 3;
			byte[] dataBuf = new byte[dataBufLen];
			System.arraycopy(computerName.getBytes(), 0, dataBuf, 0, cLen);
			dataBuf[cLen] = '\0';
			System.arraycopy(version.getBytes(), 0, dataBuf, cLen + 1, vLen);
			dataBuf[cLen + vLen + 1] = '\0';
			System
					.arraycopy(userName.getBytes(), 0, dataBuf, cLen + vLen + 2, uLen);
			dataBuf[cLen + vLen + uLen + 2] = '\0';

			// Login uses command 517 with sequence 1, and the length word counts only the body
			// bytes.
			YCPLoftwareDWord cmd = new YCPLoftwareDWord(517L);
			YCPLoftwareDWord len = new YCPLoftwareDWord(dataBufLen);
			YCPLoftwareDWord seq = new YCPLoftwareDWord(1);
			YCPLoftwareMessage msg = new YCPLoftwareMessage(cmd, len, seq,
					dataBuf);

			if (cat.isDebugEnabled()) {
				cat.debug("msg: " + byteArrayToString(msg.getMessage()));
				cat.debug("Now writing into the socket output stream");
			}

			YCPLoftwareMessage response = sendData(msg);
			// sendData already throws for an error reply or an unknown command. A false result
			// therefore means sendData returned one of its other accepted commands: 62000, 33106
			// or 32779.
			if (response.getCmd().getDWord() == 33285L) {
				cat.verbose("Successfully logged in");
				return true;
			}
			else {
				cat.verbose("Log in failed");
				return false;
			}
		}
		finally {
			cat.endTimer("login");
		}
	}

	public void logout() {
		cat.beginTimer("logout");
		try {
			// Logout is command 11 with a zero length word and a single zero body byte.
			YCPLoftwareDWord cmd = new YCPLoftwareDWord(11L);
			YCPLoftwareDWord len = new YCPLoftwareDWord(0);
			YCPLoftwareDWord seq = new YCPLoftwareDWord(1);
			byte[] emptyMsg = new byte[1];
			emptyMsg[0] = '\0';
			YCPLoftwareMessage msg = new YCPLoftwareMessage(cmd, len, seq,
					emptyMsg);

			if (cat.isDebugEnabled()) {
				cat.debug("msg: " + byteArrayToString(msg.getMessage()));
			}

			// The reply is discarded, but sendData still throws for an error reply or an unlisted
			// command.
			sendData(msg);
		}
		finally {
			cat.endTimer("logout");
		}
	}

	/**
	 * Reads the whole file as characters with FileReader, which uses the platform default charset,
	 * then hands the text to the StringBuffer overload. That overload starts its own timer under
	 * the same name, nested inside this one.
	 */
	public void printDocument(int requestType, int printerNumber,
			String printerAlias, String jobName, String fileName,
			boolean waitForFeedback) {
		cat.beginTimer("printDocument");
		try {

			StringBuffer sBuf = new StringBuffer();

			if (cat.isDebugEnabled()) {
				cat.debug("Begin reading the file: " + fileName);
			}

			int i;
			FileReader fReader = new FileReader(fileName);

			while ((i = fReader.read()) != -1) {
				sBuf.append((char) i);
			}
			// close the file reader, else can leave open file handles
			fReader.close();

			if (cat.isDebugEnabled()) {
				cat.debug("Print document buffer length: " + sBuf.length());
			}

			// now print the document
			printDocument(requestType, printerNumber, printerAlias, jobName,
					sBuf, waitForFeedback);
		}
		catch (FileNotFoundException fnfe) {
			YFCException yfce = new YFCException(fnfe);
			yfce.setAttribute("fileName", fileName);
			throw yfce;
		}
		catch (SocketException se) {
			// Must come before the IOException clause because SocketException extends it. Unlike
			// the other file errors, it carries no fileName attribute.
			throw new YFCException(se);
		}
		catch (IOException ioe) {
			YFCException yfce = new YFCException(ioe);
			yfce.setAttribute("fileName", fileName);
			throw yfce;
		}
		finally {
			cat.endTimer("printDocument");
		}

	} /* printDocument(String fileName) method ends here */

	/**
	 * Builds a print request from text already in memory and sends it with sequence 2. The reply
	 * is not returned, so any failure reaches the caller only as a YFCException from sendData.
	 */
	public void printDocument(int requestType, int printerNumber,
			String printerAlias, String jobName, StringBuffer sBuffer,
			boolean waitForFeedback) {

		cat.beginTimer("printDocument");
		try {
			int pasFileContentLen = sBuffer.length();

			if (cat.isVerboseEnabled()) {
				cat.verbose("pasFileContentLen: " + pasFileContentLen);
			}
			byte jobData[] = new byte[pasFileContentLen];
			String sEncodingStandard = YFSSystem
					.getProperty("yfs.encoding.standard.for.prints");

			if (cat.isDebugEnabled()) {
				cat
						.debug("sEncodingStandardInSocketMode :"
								+ sEncodingStandard);
			}

			// When YFCObject.isVoid reports the encoding property as not void, its value names the
			// charset for the job text. Otherwise the platform default is used, and an unknown
			// charset name is caught below as UnsupportedEncodingException.
			if (!YFCObject.isVoid(sEncodingStandard)) {
				jobData = sBuffer.toString().getBytes(sEncodingStandard);
			}
			else {
				jobData = sBuffer.toString().getBytes();
			}

			if (printerAlias == null) {
				// A null alias is replaced so that getBytes below cannot fail.
				printerAlias = "Empty";
			}

			int printerAliasLen = (printerAlias.getBytes()).length;
			int jobNameLen = (jobName.getBytes()).length;
			int jobDataLen = jobData.length;

			int printRequestBufLen;

			// Two-byte little-endian printer number
			DataBufferByte printerNumberBuf = new DataBufferByte(2);
			// For example, printer number 300 gives 300 % 256 = 44 and (300 >> 8) % 256 = 1, so
			// the bytes are 44, 1.
			printerNumberBuf.setElem(0, (int) (printerNumber % 256));
			printerNumberBuf.setElem(1, (int) ((printerNumber >> 8) % 256));

			// Counts the type byte, the two number bytes, the three strings and their terminators.
			// For example, alias "P1", job name "J" and 3 data bytes give 1+2+1+2+1+1+1+3+1 = 13.
			printRequestBufLen = 1 + 2 + 1 + printerAliasLen + 1 + jobNameLen
					+ 1 + jobDataLen + 1;
			byte[] printRequestBuf = new byte[printRequestBufLen];

			if (cat.isDebugEnabled()) {
				cat.debug("printerNumber.getData().length: "
						+ printerNumberBuf.getData().length);
				cat.debug("printerAliasLen: " + printerAliasLen);
				cat.debug("jobNameLen: " + jobNameLen);
				cat.debug("jobDataLen: " + jobDataLen);
				cat.debug("printRequestBufLen: " + printRequestBufLen);
			}

			byte requestTypeBuf[] = new byte[1];
			requestTypeBuf[0] = '\0';

			// The layout is the type byte at 0, the printer number at 1 and 2, and the alias from
			// offset 3. After the alias come a zero byte, the job name, a zero byte, the job data
			// and a final zero byte, with each offset derived from the lengths before it.
			printRequestBuf[0] = requestTypeBuf[0];
			System.arraycopy(printerNumberBuf.getData(), 0, printRequestBuf, 1,
					2);
			System.arraycopy(printerAlias.getBytes(), 0, printRequestBuf, 3,
					printerAliasLen);
			printRequestBuf[3 + printerAliasLen] = '\0';
			System.arraycopy(jobName.getBytes(), 0, printRequestBuf,
					4 + printerAliasLen, jobNameLen);
			printRequestBuf[4 + printerAliasLen + jobNameLen] = '\0';
			System.arraycopy(jobData, 0, printRequestBuf, 5 + printerAliasLen
					+ jobNameLen, jobDataLen);
			printRequestBuf[5 + printerAliasLen + jobNameLen + jobDataLen] = '\0';

			YCPLoftwareDWord cmd;
			
			// The two commands differ only in whether the reply should follow the job; the body is
			// identical either way.
			if (waitForFeedback) {
				cat.debug("Printing with feedback on, message cmd: REQ_SNDJOB");
				cmd = new YCPLoftwareDWord(336L);
			}
			else {
				cat.debug("Printing with feedback off, message cmd: REQ_NOWAITJOBPRINT");
				cmd = new YCPLoftwareDWord(338L);
			}
			
			YCPLoftwareDWord len = new YCPLoftwareDWord(printRequestBufLen);
			YCPLoftwareDWord seq = new YCPLoftwareDWord(2);
			YCPLoftwareMessage msg = new YCPLoftwareMessage(cmd, len, seq,
					printRequestBuf);

			if (cat.isDebugEnabled()) {
				cat.debug("msg: " + byteArrayToString(msg.getMessage()));
				cat.debug("Now writing into the socket output stream");
			}

			sendData(msg);
		}
		catch (UnsupportedEncodingException e) {
			YFCException yfce = new YFCException(e);
			throw yfce;
		}
		finally {
			cat.endTimer("printDocument");
		}
	}

	/**
	 * Reads the job file with FileReader in the default charset and passes the text to the
	 * StringBuffer overload. Open or read failures are rethrown with the fileName attribute.
	 */
	public void loginSendWait(String computerName, String version,
			int requestType, int printerNumber, String printerAlias,
			String jobName, String fileName) {

		cat.beginTimer("loginSendWait");
		try {
			File pasFile = new File(fileName);
			try {
				int i;
				StringBuffer sBuf = new StringBuffer();

				FileReader fReader = new FileReader(pasFile);
				while ((i = fReader.read()) != -1) {
					sBuf.append((char) i);
				}
				fReader.close();
				loginSendWait(computerName, version, requestType,
						printerNumber, printerAlias, jobName, sBuf);
			}
			catch (FileNotFoundException fnfe) {
				YFCException yfce = new YFCException(fnfe);
				yfce.setAttribute("fileName", fileName);
				throw yfce;
			}
			catch (IOException ioe) {
				YFCException yfce = new YFCException(ioe);
				yfce.setAttribute("fileName", fileName);
				throw yfce;
			}
		}
		finally {
			cat.endTimer("loginSendWait");
		}
	}

	/**
	 * Sends the login fields and a print request together in one message, command 518 with
	 * sequence 1. The user name comes from the JVM, and the reply command is only logged.
	 */
	public void loginSendWait(String computerName, String version,
			int requestType, int printerNumber, String printerAlias,
			String jobName, StringBuffer sBuffer) {
		cat.beginTimer("loginSendWait");
		try {
			// The JVM user.name property supplies the user, rather than a caller argument as in
			// login.
			String userName = System.getProperty("user.name");

			int cLen = (computerName.getBytes()).length;
			int vLen = (version.getBytes()).length;
			int uLen = userName.getBytes().length;

			// One null terminator each for computer name, version and user name
			int iDataBufLen = cLen + vLen + uLen + 3;
			int fDataBufLen;
			int pasFileContentLen = sBuffer.length();

			if (cat.isDebugEnabled()) {
				cat.debug("cLen: " + cLen);
				cat.debug("vLen: " + vLen);
				cat.debug("uLen: " + uLen);
				cat.debug("Initial dataBufLen: " + iDataBufLen);
				if (cat.isVerboseEnabled()) {
					cat.verbose("Size of the pasFile: " + pasFileContentLen);
				}
			}

			byte jobData[] = new byte[pasFileContentLen];
			// Job text here always uses the platform default charset; the encoding property read
			// by printDocument is not consulted.
			jobData = sBuffer.toString().getBytes();

			if (printerAlias == null) {
				printerAlias = "Empty";
			}

			int printerAliasLen = (printerAlias.getBytes()).length;
			int jobNameLen = (jobName.getBytes()).length;
			int jobDataLen = jobData.length;

			int printRequestBufLen;

			// Two-byte little-endian printer number
			DataBufferByte printerNumberBuf = new DataBufferByte(2);
			printerNumberBuf.setElem(0, (int) (printerNumber % 256));
			printerNumberBuf.setElem(1, (int) ((printerNumber >> 8) % 256));

			printRequestBufLen = 1 + 2 + 1 + printerAliasLen + 1 + jobNameLen
					+ 1 + jobDataLen + 1;
			byte[] printRequestBuf = new byte[printRequestBufLen];
			// The combined body is the login part followed by the print part. For example, the
			// 11-byte login and 13-byte print request from the examples above make 24 bytes.
			fDataBufLen = iDataBufLen + printRequestBufLen;

			if (cat.isDebugEnabled()) {
				cat.debug("printerNumber.getData().length: "
						+ printerNumberBuf.getData().length);
				cat.debug("printerAliasLen: " + printerAliasLen);
				cat.debug("jobNameLen: " + jobNameLen);
				cat.debug("jobDataLen: " + jobDataLen);
				cat.debug("printRequestBufLen: " + printRequestBufLen);
				cat.debug("Final dataBufLen: " + fDataBufLen);
			}

			byte[] dataBuf = new byte[fDataBufLen];
			System.arraycopy(computerName.getBytes(), 0, dataBuf, 0, cLen);
			dataBuf[cLen] = '\0';
			System.arraycopy(version.getBytes(), 0, dataBuf, cLen + 1, vLen);
			dataBuf[cLen + vLen + 1] = '\0';
			System
					.arraycopy(userName.getBytes(), 0, dataBuf, cLen + vLen + 2, uLen);
			dataBuf[cLen + vLen + uLen + 2] = '\0';

			byte requestTypeBuf[] = new byte[1];
			requestTypeBuf[0] = '\0';

			printRequestBuf[0] = requestTypeBuf[0];
			System.arraycopy(printerNumberBuf.getData(), 0, printRequestBuf, 1,
					2);
			System.arraycopy(printerAlias.getBytes(), 0, printRequestBuf, 3,
					printerAliasLen);
			printRequestBuf[3 + printerAliasLen] = '\0';
			System.arraycopy(jobName.getBytes(), 0, printRequestBuf,
					4 + printerAliasLen, jobNameLen);
			printRequestBuf[4 + printerAliasLen + jobNameLen] = '\0';
			System.arraycopy(jobData, 0, printRequestBuf, 5 + printerAliasLen
					+ jobNameLen, jobDataLen);
			printRequestBuf[5 + printerAliasLen + jobNameLen + jobDataLen] = '\0';

			// The print request starts right after the third terminator, at offset iDataBufLen,
			// and fills the rest of dataBuf exactly.
			System.arraycopy(printRequestBuf, 0, dataBuf, iDataBufLen,
					printRequestBufLen);
			YCPLoftwareDWord cmd = new YCPLoftwareDWord(518L);
			YCPLoftwareDWord len = new YCPLoftwareDWord(fDataBufLen);
			YCPLoftwareDWord seq = new YCPLoftwareDWord(1);
			YCPLoftwareMessage msg = new YCPLoftwareMessage(cmd, len, seq,
					dataBuf);

			if (cat.isDebugEnabled()) {
				cat.debug("msg: " + byteArrayToString(msg.getMessage()));
				cat.debug("Now writing into the socket output stream");
			}

			YCPLoftwareMessage response = sendData(msg);
			if (cat.isDebugEnabled()) {
				cat.debug("rspcmd: " + response.getCmd());
			}
		}
		finally {
			cat.endTimer("loginSendWait");
		}
	}

	public static void main(String[] args) {

	}

	/**
	 * Writes one request, then blocks until a full reply arrives. It returns the reply for
	 * commands 33285, 33106 and 32779, and for 62000 unless the update type is 2, 6 or 8. Every
	 * other reply throws a YFCException coded YCP73_00025, and I/O failures are wrapped in
	 * YFCException.
	 */
	public YCPLoftwareMessage sendData(YCPLoftwareMessage inMsg) {
		try {

			cat.debug("Inside sendData()");
			out.write(inMsg.getMessage(), 0, inMsg.getMessage().length);
			out.flush();
			cat.debug("After out.flush()");
			byte[] hdr = new byte[YCPLoftwareMessage.HEADER_LENGTH];
			cat.debug("Reading the header now");

			// The 16-byte header is read in full, waiting for the rest if it arrives in several
			// parts.
			dataInput.readFully(hdr, 0, YCPLoftwareMessage.HEADER_LENGTH);
			// The message is first built from the header alone, and its length word gives how many
			// body bytes follow.
			YCPLoftwareMessage outMsg = new YCPLoftwareMessage(hdr);
			hdr = null;
			long bodyLength = outMsg.getLen().getDWord();

			// The check makes the int cast below exact and stops a negative count from reaching
			// readBody.
			if (bodyLength < 0 || bodyLength > Integer.MAX_VALUE) {
				YFCException yfce = new YFCException("YCP73_00025");
				yfce.setAttribute("LPSError", "Invalid response length: " + bodyLength);
				throw yfce;
			}
			cat.debug("Entering try block");
			try {
				cat.verbose("Reading full data");
				// Any failure while reading the body, including the EOFException from a short
				// stream, is wrapped unchecked.
				outMsg.data = readBody((int) bodyLength);
			}
			catch (Exception e) {
				throw new YFCException(e);
			}
			cat.debug("Just outside the try block");
			if (cat.isDebugEnabled()) {
				cat.debug("outMsg.data: "
						+ byteArrayToString(outMsg.getMessage()));
			}
			// The command word of the reply decides the outcome. The error commands 32769 and
			// 62004, and anything not listed, end in an exception carrying the printable text.
			long rspcmd = outMsg.getCmd().getDWord();
			
			if (cat.isDebugEnabled()) {
				cat.debug("rspcmd: " + rspcmd);
			}

			// Interpret response from LPS and take action.
			if (rspcmd == 32769L) {
				YFCException yfce = new YFCException("YCP73_00025");
				yfce.setAttribute("LPSError",
						byteArrayToString(outMsg.getMessage()));
				throw yfce;
			}
			else if (rspcmd == 62004L) {
				if (cat.isDebugEnabled()) {
					cat
							.debug("RSP_INTPRTERROR message from LPS: "
									+ byteArrayToString(outMsg.getMessage()));
					cat.debug("outMsg.getMessage().length: "
							+ outMsg.getMessage().length);
				}

				int hdrLen, msgLen, bodyLen;
				
				// The body is whatever follows the header in the full message bytes.
				hdrLen = outMsg.getHeader().length;
				msgLen = outMsg.getMessage().length;
				bodyLen = msgLen - hdrLen;

				byte[] responseBody = new byte[bodyLen];

				// response body has the following
				// 1. printer number - unsigned word
				// 2. printer alias - string terminated by null
				// 3. error message - string terminated by null

				// Copy the remaing part of the message to the response body
				System.arraycopy(outMsg.getMessage(), hdrLen, responseBody, 0,
						bodyLen);

				// get the printer number
				byte[] printerNoBuf = new byte[2];
				// The first two body bytes are the printer number; a body shorter than two bytes
				// makes this copy throw.
				System.arraycopy(responseBody, 0, printerNoBuf, 0, 2);
				YCPLoftwareWord printerNoWord = new YCPLoftwareWord(
						printerNoBuf);

				// get the printer alias
				int printerAliasEndIndex = 0;

				// The search starts after the two-byte printer number and stays within the bodyLen
				// bytes of responseBody.
				for (int i = 2; i < bodyLen; i++) {
					if (responseBody[i] == '\0') {
						printerAliasEndIndex = i;
						break;
					}
				}

				// The alias starts at body offset 2, after the two-byte printer number, so its
				// length is the null index minus 2. If no null is found, the length is negative
				// and the allocation throws.
				int printerAliasLen = printerAliasEndIndex - 2;
				byte[] printerAliasBuf = new byte[printerAliasLen];
				System.arraycopy(responseBody, 2, printerAliasBuf, 0,
						printerAliasLen);

				if (cat.isDebugEnabled()) {
					cat.debug("printerNo: " + printerNoWord.getWord());
					cat.debug("printerAlias: "
							+ byteArrayToString(printerAliasBuf));
				}

				// get the text
				int errorTxtLen = bodyLen - printerAliasEndIndex - 1;
				// The error text runs from just after the alias terminator to the end of the body,
				// so a trailing zero byte is included. byteArrayToString drops it. For example,
				// body n0 n1 A B 0 E r 0 gives an alias end of 4, an alias length of 2 and
				// errorTxtLen 8-4-1 = 3, which prints as "Er".
				byte[] errorTxtBuf = new byte[errorTxtLen];
				System.arraycopy(responseBody, printerAliasEndIndex + 1, errorTxtBuf, 0, errorTxtLen);

				YFCException yfce = new YFCException("YCP73_00025");
				yfce.setAttribute("LPSError",
						byteArrayToString(errorTxtBuf));
				throw yfce;
			}
			else if (rspcmd == 33285L) {
				cat.verbose("Successfully logged into LPS");
				// Login replies are returned so that the callers can check the command themselves.
				return outMsg;
			}
			else if (rspcmd == 62000L) {
				if (cat.isDebugEnabled()) {
					cat.debug("LPS sending back print job updates: "
							+ byteArrayToString(outMsg.getMessage()));
				}

				int hdrLen, msgLen, bodyLen;
				hdrLen = outMsg.getHeader().length;
				msgLen = outMsg.getMessage().length;
				bodyLen = msgLen - hdrLen;
				// Update body layout: type byte at 0, printer number at 1 and 2, four-byte job
				// number at 3 to 6, then text from 7. An empty body fails at the read of byte 0.
				byte[] responseBody = new byte[bodyLen];

				// Copy the remaing part of the message to the response body
				System.arraycopy(outMsg.getMessage(), hdrLen, responseBody, 0,
						bodyLen);

				// Begin processing the message based on type of response.
				byte updateType = responseBody[0];
				String printStatus = "";

				if (cat.isDebugEnabled()) {
					cat.debug("outMsg.getMessage().length: "
							+ outMsg.getMessage().length);
					cat.debug("Switching based on updateType: " + updateType);
					cat.debug("2 = Critical Failure");
					cat.debug("4 = Printed");
					cat.debug("6 = Printed with Errors");
					cat.debug("8 = Printer Error");
				}
				// Types 2, 6 and 8 throw with the full printable message attached. Type 4 and any
				// unlisted type carry on to the parsing below and return the reply.
				switch (updateType) {
				case 2:
					// Critical Failure, throw an exception
					printStatus = "Critical Failure";
					YFCException yfce = new YFCException("YCP73_00025");
					yfce.setAttribute("LPSError", printStatus);
					yfce.setAttribute("LPSErrorMessage",
							byteArrayToString(outMsg.getMessage()));
					throw yfce;
				case 4:
					printStatus = "Printed";
					// done, nothing else to do
					break;
				case 6:
					printStatus = "Printed with Errors";
					yfce = new YFCException("YCP73_00025");
					yfce.setAttribute("LPSError", printStatus);
					yfce.setAttribute("LPSErrorMessage",
							byteArrayToString(outMsg.getMessage()));
					throw yfce;
				case 8:
					printStatus = "Printer Error";
					yfce = new YFCException("YCP73_00025");
					yfce.setAttribute("LPSError", printStatus);
					yfce.setAttribute("LPSErrorMessage",
							byteArrayToString(outMsg.getMessage()));
					throw yfce;
				}

				// get the printer number
				byte[] printerNoBuf = new byte[2];
				System.arraycopy(responseBody, 1, printerNoBuf, 0, 2);
				YCPLoftwareWord printerNoWord = new YCPLoftwareWord(
						printerNoBuf);

				if (cat.isDebugEnabled()) {
					cat.debug("printerNo: " + printerNoWord.getWord());
				}

				byte[] jobNoBuf = new byte[4];
				// Copy print job number to the jobNoBuf
				System.arraycopy(responseBody, 3, jobNoBuf, 0, 4);
				YCPLoftwareDWord jobNoDWord = new YCPLoftwareDWord(jobNoBuf);

				// A body shorter than seven bytes makes this size negative, and the allocation
				// throws.
				byte[] txtStrBuf = new byte[bodyLen - 7];
				// Copy the remaining text to the txtStrBuf
				System.arraycopy(responseBody, 7, txtStrBuf, 0, (bodyLen) - 7);

				if (cat.isDebugEnabled()) {
					cat.debug("jobNo: " + jobNoDWord.getDWord());
					cat.debug("txtString: " + byteArrayToString(txtStrBuf));
				}

				return outMsg;
			}
			else if (rspcmd == 33106L) {
				int hdrLen, msgLen, bodyLen;
				hdrLen = outMsg.getHeader().length;
				msgLen = outMsg.getMessage().length;
				bodyLen = msgLen - hdrLen;
				if (cat.isDebugEnabled()) {
					cat.debug("hdrLen: " + hdrLen);
					cat.debug("msgLen: " + msgLen);
					cat.debug("bodyLen: " + bodyLen);
				}
				// The body must hold at least four bytes, the job number, or the copy below
				// throws.
				byte[] responseBody = new byte[bodyLen];

				// Copy the remaing part of the message to the response body
				System.arraycopy(outMsg.getMessage(), hdrLen, responseBody, 0,
						bodyLen);

				byte[] jobNoBuf = new byte[4];
				// Copy print job number to the jobNoBuf
				System.arraycopy(responseBody, 0, jobNoBuf, 0, 4);
				YCPLoftwareDWord jobNoDWord = new YCPLoftwareDWord(jobNoBuf);

				if (cat.isVerboseEnabled()) {
					cat.verbose("Print submitted for Job Number: " + jobNoDWord.getDWord());
				}

				return outMsg;
			}
			else if (rspcmd == 32779L) {
				cat.verbose("Successfully logged out");
				return outMsg;
			}
			else {
				// An unlisted command is treated as an error, so a new successful reply type needs
				// its own branch above.
				YFCException yfce = new YFCException("YCP73_00025");
				yfce.setAttribute("LPSError",
						byteArrayToString(outMsg.getMessage()));
				throw yfce;
			}
		}
		catch (SocketException socketexception) {
			// Caught before IOException, which it extends; both end as the same wrapped
			// YFCException.
			throw new YFCException(socketexception);
		}
		catch (IOException cnfex) {
			throw new YFCException(cnfex);
		}

	}

	/**
	 * Reads exactly length bytes in chunks of up to 8192. A zero length returns an empty array
	 * without reading.
	 */
	private byte[] readBody(int length) throws IOException {
		byte[] chunk = new byte[8192];
		// The starting capacity is capped at one chunk, so a large declared length does not
		// allocate its full size before any data arrives.
		ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(length, chunk.length));
		int remaining = length;
		while (remaining > 0) {
			int n = dataInput.read(chunk, 0, Math.min(chunk.length, remaining));
			// A stream that ends before length bytes arrive throws, rather than returning a short
			// body.
			if (n < 0) {
				throw new EOFException();
			}
			body.write(chunk, 0, n);
			remaining -= n;
		}
		return body.toByteArray();
	}

	/**
	 * Closes the output stream, then both input wrappers, then the socket, and clears each field.
	 * An IOException stops the sequence and is rethrown as YFCException, leaving the later fields
	 * set.
	 */
	public void closeConnection() {
		try {
			if (!YFCObject.isVoid(out)) {
				out.close();
				out = null;
			}
			if (!YFCObject.isVoid(in)) {
				in.close();
				// dataInput wraps in, so both are closed before their fields are cleared together.
				dataInput.close();
				dataInput = null;
				in = null;
			}
			if (!YFCObject.isVoid(client)) {
				client.close();
				client = null;
			}
		}
		catch (IOException ex) {
			throw new YFCException(ex);
		}
	}

	/**
	 * Keeps only bytes from 32 to 126 and drops zero bytes, control bytes and every byte of 128 or
	 * more, which is negative as a Java byte. For example, bytes 72, 0, 105 give "Hi".
	 */
	public static String byteArrayToString(byte[] strm) {
		StringBuffer strBuf = new StringBuffer();

		for (int i = 0; i < strm.length; i++) {
			if (strm[i] >= 32 && strm[i] <= 126)
				strBuf.append((char) strm[i]);
		}

		return strBuf.toString();
	}

}
