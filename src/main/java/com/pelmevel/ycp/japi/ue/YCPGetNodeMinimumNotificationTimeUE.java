package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit (key yfs.ue.getNodeMinimumNotificationTime.class) that decides a node's minimum
 * notification times. It receives ShipNode (ShipNode, OrderReference, MinimumNotificationTime and the
 * configured NodeNotificationList) and returns the same shape; its answer replaces the configuration.
 */
public interface YCPGetNodeMinimumNotificationTimeUE {

	/**
	 * The node's minimum notification times.
	 */
	Document getNodeMinimumNotificationTime(YFSEnvironment env, Document inDoc) throws YFSUserExitException;
}
