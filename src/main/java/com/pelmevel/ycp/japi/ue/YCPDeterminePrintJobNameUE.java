package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit (key ycp.ue.determinePrintJobName.class) that names a print job. It receives the
 * PrintDocument element being printed and returns an element whose PrintJobName attribute is the
 * job name to use.
 */
public interface YCPDeterminePrintJobNameUE {

	/**
	 * The job name for the print document, as the PrintJobName attribute of the returned root.
	 */
	Document determinePrintJobName(YFSEnvironment env, Document inDoc) throws YFSUserExitException;
}
