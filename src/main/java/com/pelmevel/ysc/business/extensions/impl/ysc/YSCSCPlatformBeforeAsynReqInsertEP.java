/*
 * Stamps the current stage rollout version on asynchronous request records just before they are
 * inserted. contribute acts only on the asynchronous request BEFORE_DB_INSERT extension point, and
 * updateRolloutVersion ignores any context that is not a YFS_Asyncronous_Request.
 */
package com.pelmevel.ysc.business.extensions.impl.ysc;

import com.pelmevel.shared.dbi.YFS_Asyncronous_Request;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.util.YCPStageRolloutUtils;
import com.pelmevel.yfc.core.YFCObject;

public class YSCSCPlatformBeforeAsynReqInsertEP  implements YCPExtension {
	
	public void contribute(
            YFSContext oEnv,
            String extensionPoint,
            Object context) {
		
		if (YFCObject.equals("dbclasses.YFS_Asyncronous_RequestDBHome.BEFORE_DB_INSERT", extensionPoint)) {
			updateRolloutVersion(oEnv, context);
        }
      
	}
	
	private void updateRolloutVersion(
            YFSContext oEnv,
            Object context) {
		if (context instanceof YFS_Asyncronous_Request) {
			YFS_Asyncronous_Request oAsyncReq = (YFS_Asyncronous_Request)context;
        	String sRolloutVersion = YCPStageRolloutUtils.getRolloutVersion();
	        // A void rollout version leaves the record's field unset; a value that is not a valid
	        // long makes Long.parseLong throw NumberFormatException out of contribute.
	        if (!YFCObject.isVoid(sRolloutVersion)) {
	        	oAsyncReq.setRollout_Version(Long.parseLong(sRolloutVersion));
	        }
		}
    }


}
