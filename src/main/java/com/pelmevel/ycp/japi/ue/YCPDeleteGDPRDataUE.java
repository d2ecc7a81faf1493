package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit (key ycp.ue.deleteGDPRData.class) called before personal data is deleted. It
 * receives the GDPRData request with the PersonInfoList/PersonInfo (PersonInfoKey) about to be
 * masked, and returns null or a document whose root has IsDeletionSuccessful: N stops the
 * deletion (its document is answered), Y lets it go ahead.
 */
public interface YCPDeleteGDPRDataUE {

	/**
	 * Null or the decision on the deletion.
	 */
	Document deleteGDPRData(YFSEnvironment env, Document inDoc) throws YFSUserExitException;
}
