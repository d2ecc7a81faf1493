/*
 * Runs as an extension point before an API call. It reads the input document and API name from the
 * context map and passes them to the massageInputBeforeApiCall user exit when one is configured.
 * The returned document is written back into the map under the same key.
 */
package com.pelmevel.ysc.ep;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.japi.ue.YCPMassageApiInputUE;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSUserExitException;

import java.util.HashMap;

import org.w3c.dom.Document;

public class GenericMassageAPIInputEPImpl implements YCPExtension {
	private static YFCLogCategory cat = YFCLogCategory.instance(MassageAPIInputEPImpl.class);

	public void contribute(YFSContext oEnv, String extensionPoint, Object contextMap) {

		HashMap<String, Object> oMap = (HashMap) contextMap;
		Document apiInp = (Document) oMap.get("apiInput");
		String apiName = (String) oMap.get("apiName");

		if (apiInp == null || apiName == null) {
			return;
		}

		// Call massageInputBeforeApiCall UE before any other service is called
		YCPMassageApiInputUE massageInputUE = (YCPMassageApiInputUE) oEnv
				.getUserExit("yfs.ue.massageInputBeforeApiCall.class");
		if (massageInputUE != null) {
			try {
				apiInp = massageInputUE.massageInputBeforeApiCall(oEnv, apiInp, apiName);
				// Storing the result back in the map is how the changed input reaches the caller,
				// since the exit may return a different document.
				oMap.put("apiInput", apiInp);
			} catch (YFSUserExitException e) {
				// A user exit failure is rethrown as a YFCException tagged with the exit's
				// property name, so the error shows which exit failed.
				YFCException ex = new YFCException(e, e.getMessage());
				ex.setAttribute("UserExit", "yfs.ue.massageInputBeforeApiCall.class");
				throw ex;
			}
		}

	}
}
