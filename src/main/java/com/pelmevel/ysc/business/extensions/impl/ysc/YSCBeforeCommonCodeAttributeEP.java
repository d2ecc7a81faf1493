package com.pelmevel.ysc.business.extensions.impl.ysc;

import com.pelmevel.shared.dbclasses.YFS_Common_CodeDBHome;
import com.pelmevel.shared.dbi.YFS_Common_Code_Attribute;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCException;

/**
 * Before a common code attribute is inserted, updated or deleted: the attribute belongs to a
 * common code, so its CommonCodeKey must name an existing common code; inserts and updates also
 * need a Name.
 */
public class YSCBeforeCommonCodeAttributeEP implements YCPExtension {

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		// The context is cast without a check, so this extension is only for common code attribute
		// events.
		YFS_Common_Code_Attribute attr = (YFS_Common_Code_Attribute) context;
		String commonCodeKey = attr.getCommon_Code_Key();
		// An empty key and a key with no common code both fail with YFS10137.
		if (YFCObject.isVoid(commonCodeKey) || YFS_Common_CodeDBHome.getInstance().selectWithPK(env, commonCodeKey) == null) {
			YFCException ex = new YFCException("YFS10137");
			ex.setAttribute("CommonCodeKey", commonCodeKey);
			throw ex;
		}
		// Deletes are told apart by the extension point name. They skip the Name check because the
		// row is being removed.
		if (!extensionPoint.endsWith("BEFORE_DELETE") && YFCObject.isVoid(attr.getName())) {
			YFCException ex = new YFCException("YFS10138");
			ex.setAttribute("CommonCodeKey", commonCodeKey);
			throw ex;
		}
	}
}
