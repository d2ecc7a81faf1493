/*
 * Shuts down the IndexManager singleton when this extension fires, but only when SSI is enabled;
 * the context and extension point arguments are not used.
 */
package com.pelmevel.ssi.ep;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.IndexManager;
import com.pelmevel.ssi.utils.Utils;

public class SSIShutdownHandler implements YCPExtension {

	@Override
	public void contribute(YFSContext oEnv, String extensionPoint, Object context) {
		if (Utils.IsSSIEnabled() == true) {
			IndexManager.getInstance().shutdown();
		}
	}

}
