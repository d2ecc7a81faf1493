package com.pelmevel.ycp.pm.ui.backend;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rule-set screen hooks: extenders filtering the associated document types and narrowing the
 * ship node list.
 */
public class YCPRuleSetExtender {

	private static final List<RuleSetExtender> extenders = new CopyOnWriteArrayList<RuleSetExtender>();

	/**
	 * A module's part in the rule-set screens.
	 */
	public interface RuleSetExtender {

		/** Removes from the output the document types the input does not ask for. */
		void filterAssociatedDocumentTypes(YFCElement assocDocInputElem, YFCDocument assocDocOutDoc);

		/** Appends conditions (each starting with " AND ") to the ship node list query. */
		void addWCForShipNodeList(StringBuffer whereClause);
	}

	/**
	 * Registers an extender.
	 */
	public static void addExtender(RuleSetExtender extender) {
		extenders.add(extender);
	}

	/**
	 * Lets every extender filter the associated document types.
	 */
	public static void filterAssociatedDocumentTypes(YFCElement assocDocInputElem, YFCDocument assocDocOutDoc) {
		for (RuleSetExtender e : extenders) {
			// Every extender works on the same output document, so later ones see only what
			// earlier ones left.
			e.filterAssociatedDocumentTypes(assocDocInputElem, assocDocOutDoc);
		}
	}

	/**
	 * Lets every extender append its ship node conditions.
	 */
	public static void addWCForShipNodeList(StringBuffer whereClause) {
		for (RuleSetExtender e : extenders) {
			// Same buffer for all, appended in registration order, so every piece needs its own
			// leading " AND ".
			e.addWCForShipNodeList(whereClause);
		}
	}
}
