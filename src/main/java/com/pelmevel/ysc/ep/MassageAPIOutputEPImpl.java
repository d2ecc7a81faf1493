/*
 * Runs as an extension point after an API call. It takes the output, the input and the API name
 * list from the context map, and lets the massageApiOutputBeforeReturning user exit rewrite the
 * output. The result goes back into the map under "apioutput". The last entry of the API list is
 * taken as the current API name.
 */
package com.pelmevel.ysc.ep;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.japi.ue.YCPMassageApiOutputUE;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSUserExitHelper;
import com.pelmevel.yfs.japi.YFSUserExitException;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MassageAPIOutputEPImpl implements YCPExtension {

	private static YFCLogCategory cat = YFCLogCategory.instance(MassageAPIOutputEPImpl.class);

	public void contribute(YFSContext oEnv, String extensionPoint, Object contextMap) {
		HashMap oMap = (HashMap) contextMap;
		Document apiInp = (Document) oMap.get("apiinput");
		List apiList = (List) oMap.get("apilist");
		Document apiOut = (Document) oMap.get("apioutput");

		// A missing output or an empty API list ends the call with the map untouched. The input
		// may be null and is passed on as it is.
		if (apiOut == null || apiList == null || apiList.isEmpty()) {
			return;
		}

		if (cat.isDebugEnabled()) {
			cat.debug("Handle API output Extension point impl. API name:" + apiList.get(apiList.size() - 1));
		}
		
		oMap.put("apioutput", callUserExit(oEnv, apiOut, apiInp, (String) apiList.get(apiList.size() - 1)));
	}

	/**********************************************************************************
	 * This method calls the massageApiOutputBeforeReturning user exit.
	 *
	 * @param oEnv
	 * @param output
	 * @param input
	 * @param currentApiName
	 * @return the output. If the user exit is not implemented, the same output is
	 *         returned.
	 * 
	 **********************************************************************************/
	private Document callUserExit(YFSContext oEnv, Document output, Document input, String currentApiName) {
		YCPMassageApiOutputUE oUe = (YCPMassageApiOutputUE) YFSUserExitHelper.getUserExit(oEnv,
				"",
				"yfs.ue.massageApiOutputBeforeReturning.class");

		if (oUe != null) {
			cat.debug("Found user exit for YCPMassageApiOutputUE: calling the user exit..");
			// Any failure from the exit becomes a YFCException. Only a YFSUserExitException keeps
			// its message and gets the exit's property name as the UserExit attribute.
			try {
				return oUe.massageApiOutputBeforeReturning(oEnv, output, input, currentApiName);

			} catch (YFSUserExitException e) {
				YFCException ex = new YFCException(e, e.getMessage());
				ex.setAttribute("UserExit", "yfs.ue.massageApiOutputBeforeReturning.class");
				throw ex;
			} catch (Exception e) {
				throw new YFCException(e);
			}
		}
		// With no exit configured the same output object is returned, so the map ends up holding
		// the document it already had.
		return output;

	}

}
