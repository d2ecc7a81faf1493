/*
 * Blocks the deletion of a common code while any common code attribute row still refers to its
 * key, raising YFS10139 with the code value.
 */
package com.pelmevel.ysc.business.extensions.impl.ysc;

import com.pelmevel.shared.dbclasses.YFS_Common_Code_AttributeDBHome;
import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.util.YFCException;

/**
 * Before a common code is deleted: a code that still has common code attributes cannot be
 * deleted.
 */
public class YSCValidateBeforeDeleteCommonCodeEP implements YCPExtension {

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		// The context must be a common code; any other type fails this cast.
		YFS_Common_Code code = (YFS_Common_Code) context;
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("COMMON_CODE_KEY", "=", String.valueOf(code.getColumnValue("COMMON_CODE_KEY")));
		// Only the count is needed, since a single referring attribute row is enough to block the
		// delete.
		if (YFS_Common_Code_AttributeDBHome.getInstance().countWithWhere(env, qb) > 0) {
			YFCException ex = new YFCException("YFS10139");
			ex.setAttribute("CodeValue", code.getCode_Value());
			throw ex;
		}
	}
}
