package com.pelmevel.ycp.api;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Platform API hooks: the extenders told when organization relationships change.
 */
public class YCPApiImpl {

	/**
	 * The copy-on-write list lets extenders register while another thread is notifying; each loop
	 * sees the list as it was when it started.
	 */
	private static final List<OrgRelationshipExtender> orgRelationshipExtenders = new CopyOnWriteArrayList<OrgRelationshipExtender>();

	/**
	 * Told when organization relationships were changed, with the input that changed them.
	 */
	public interface OrgRelationshipExtender {

		/** Does the module's follow-up work for the relationship change. */
		void handleOrgRelationship(YFSContext ctx, YFCDocument inDoc);
	}

	/**
	 * Registers an extender told of organization relationship changes.
	 */
	public static void addOrgRelationshipExtender(OrgRelationshipExtender extender) {
		orgRelationshipExtenders.add(extender);
	}

	/**
	 * Tells every registered extender, in order, that the input changed organization
	 * relationships.
	 */
	public static void handleOrgRelationship(YFSContext ctx, YFCDocument inDoc) {
		for (OrgRelationshipExtender e : orgRelationshipExtenders) {
			// An exception from one extender stops the ones registered after it.
			e.handleOrgRelationship(ctx, inDoc);
		}
	}
}
