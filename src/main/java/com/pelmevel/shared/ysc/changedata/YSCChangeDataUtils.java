package com.pelmevel.shared.ysc.changedata;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCException;

/**
 * Checks on the change project work of a context.
 */
public class YSCChangeDataUtils {

	/**
	 * Requires a change project and a change request on the context (YSC91A_0001 otherwise).
	 */
	public static void validateChangeProjectAndChangeRequest(YFSContext ctx) {
		if (YFCObject.isVoid(YSCContextUtils.getChangeProjectKey(ctx)) || YFCObject.isVoid(YSCContextUtils.getChangeRequestKey(ctx))) {
			YFCException ex = new YFCException("YSC91A_0001");
			ex.setAttribute("ChangeProjectKey", YSCContextUtils.getChangeProjectKey(ctx));
			ex.setAttribute("ChangeRequestKey", YSCContextUtils.getChangeRequestKey(ctx));
			throw ex;
		}
	}
}
