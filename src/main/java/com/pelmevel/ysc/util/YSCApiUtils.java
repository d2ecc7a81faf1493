package com.pelmevel.ysc.util;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientCreationException;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

/**
 * Helpers for custom APIs and agents called with an environment.
 */
public class YSCApiUtils {

	/**
	 * The context behind the environment.
	 */
	public static YFSContext getContext(YFSEnvironment env) {
		// The cast holds only when the environment passed in is a YFSContext; any other
		// implementation fails here with ClassCastException.
		return (YFSContext) env;
	}

	/**
	 * Calls the service (isService true) or API of the given name with the input in the
	 * environment's transaction; its errors reach the caller as YFCException.
	 */
	public static YFCDocument invokeAPI(YFSEnvironment env, String name, YFCDocument input, boolean isService) {
		try {
			YIFApi api = YIFClientFactory.getInstance().getLocalApi();
			// A service is run as a flow with executeFlow, and an API with invoke. Both get the
			// same environment, so both run in its transaction.
			Document out = isService ? api.executeFlow(env, name, input.getDocument()) : api.invoke(env, name, input.getDocument());
			// A null output is returned as null rather than wrapped.
			return out == null ? null : YFCDocument.getDocumentFor(out);
		} catch (RemoteException | YIFClientCreationException e) {
			// Checked remote and client-creation failures become the unchecked YFCException, so
			// callers declare nothing.
			throw new YFCException(e);
		}
	}
}
