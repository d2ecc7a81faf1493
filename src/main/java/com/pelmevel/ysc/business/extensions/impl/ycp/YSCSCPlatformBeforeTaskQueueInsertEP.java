/*
 * Stamps the current stage rollout version on task queue records just before they are inserted.
 * contribute reacts only to the task queue BEFORE_DB_INSERT extension point, and
 * updateRolloutVersion ignores any context that is not a YFS_Task_Queue.
 */
package com.pelmevel.ysc.business.extensions.impl.ycp;

import com.pelmevel.shared.dbi.YFS_Task_Queue;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.util.YCPStageRolloutUtils;
import com.pelmevel.yfc.core.YFCObject;

public class YSCSCPlatformBeforeTaskQueueInsertEP  implements YCPExtension {
	
	public void contribute(
            YFSContext oEnv,
            String extensionPoint,
            Object context) {
		
		if (YFCObject.equals("dbclasses.YFS_Task_QueueDBHome.BEFORE_DB_INSERT", extensionPoint)) {
			updateRolloutVersion(oEnv, context);
        }
      
	}
	
	private void updateRolloutVersion(
            YFSContext oEnv,
            Object context) {
		if (context instanceof YFS_Task_Queue) {
        	YFS_Task_Queue oTaskQ = (YFS_Task_Queue)context;
        	String sRolloutVersion = YCPStageRolloutUtils.getRolloutVersion();
	        // A void rollout version leaves the record's field untouched; a non-numeric one makes
	        // Long.parseLong throw NumberFormatException out of contribute.
	        if (!YFCObject.isVoid(sRolloutVersion)) {
	        	oTaskQ.setRollout_Version(Long.parseLong(sRolloutVersion));
	        }
		}
    }


}
