package com.pelmevel.shared.dbext;

import com.pelmevel.shared.dbi.YFS_Notes;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * The custom methods of YFS_Notes, answered by a replaceable implementation.
 */
public interface YSCNotesCustomDBUtil {

	/**
	 * Appends the note's audit detail to the element.
	 * @deprecated use the form with bAuditAll
	 */
	@Deprecated
	void getAuditXML(YFS_Notes obj, YFCElement retVal, String sAuditType);

	/** Appends the note's audit detail (changed or, with bAuditAll, all attributes) to the element. */
	void getAuditXML(YFS_Notes obj, YFCElement retVal, String sAuditType, boolean bAuditAll);
}
