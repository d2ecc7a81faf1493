package com.pelmevel.interop.japi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import org.w3c.dom.Document;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Calls APIs and services by name. The API lists (every api/*.xml resource) hold
 * Api elements: Name, Class, Method (the name by default) and Property children (Name, Value)
 * handed to YIFCustomApi classes. The method takes the environment (YFSEnvironment or a context
 * class) and the input (Document or YFCDocument) and returns a Document, a YFCDocument or
 * nothing. Around the call the extension points YCP_HANDLE_API_INPUT_EP (apiInput, apiName) and
 * YCP_HANDLE_API_OUTPUT_EP (apiinput, apilist, apioutput) may change the input and output.
 */
public class YIFApi {

	private static YFCLogCategory cat = YFCLogCategory.instance(YIFApi.class);
	/**
	 * Filled once by the constructor and only read afterwards. A later Api of the same Name
	 * replaces the earlier one, in the order the resources are listed.
	 */
	private final Map<String, YFCElement> apis = new HashMap<String, YFCElement>();

	YIFApi() {
		for (String resource : YFSSystem.getResourceNames("api")) {
			try (InputStream in = YIFApi.class.getClassLoader().getResourceAsStream(resource)) {
				for (YFCElement api : YFCDocument.getDocumentFor(in).getDocumentElement().getChildren("Api")) {
					apis.put(api.getAttribute("Name"), api);
				}
			} catch (java.io.IOException e) {
				throw new YFCException(e);
			}
		}
	}

	/**
	 * Tells whether an API or service of that name is listed.
	 */
	public boolean isApiListed(String name) {
		return apis.containsKey(name);
	}

	/**
	 * Calls the API of the given name with the input, in the caller's environment and
	 * transaction.
	 */
	public Document invoke(YFSEnvironment env, String apiName, Document input) throws YFSException, RemoteException {
		// env must be a YFSContext; anything else fails with ClassCastException.
		YFSContext ctx = (YFSContext) env;
		HashMap<String, Object> inMap = new HashMap<String, Object>();
		inMap.put("apiInput", input);
		inMap.put("apiName", apiName);
		// Input extensions may replace apiInput in the map; the call uses whatever they leave
		// there.
		YCPExtensionPointRegistry.getInstance().invokeExtensions(ctx, "YCP_HANDLE_API_INPUT_EP", inMap);
		Document output = call(ctx, apiName, (Document) inMap.get("apiInput"));
		HashMap<String, Object> outMap = new HashMap<String, Object>();
		List<String> apiList = new ArrayList<String>();
		apiList.add(apiName);
		// Output extensions receive the original input, not one the input extensions replaced.
		// These keys are lower case, unlike the input map's.
		outMap.put("apiinput", input);
		outMap.put("apilist", apiList);
		outMap.put("apioutput", output);
		YCPExtensionPointRegistry.getInstance().invokeExtensions(ctx, "YCP_HANDLE_API_OUTPUT_EP", outMap);
		return (Document) outMap.get("apioutput");
	}

	/**
	 * Runs the service (flow) of the given name with the input.
	 */
	public Document executeFlow(YFSEnvironment env, String flowName, Document input) throws YFSException, RemoteException {
		// Flows run without either extension point.
		return call((YFSContext) env, flowName, input);
	}

	private Document call(YFSContext ctx, String name, Document input) {
		YFCElement api = apis.get(name);
		if (api == null) {
			// An unlisted name fails here, before any class is loaded.
			throw new YFCException("YCP0048", name);
		}
		try {
			Class<?> c = Class.forName(api.getAttribute("Class"));
			// A new instance on every call; the class needs an accessible no-argument constructor.
			Object target = c.getDeclaredConstructor().newInstance();
			if (target instanceof YIFCustomApi) {
				Properties props = new Properties();
				for (YFCElement p : api.getChildren("Property")) {
					props.setProperty(p.getAttribute("Name"), p.getAttribute("Value"));
				}
				((YIFCustomApi) target).setProperties(props);
			}
			String methodName = api.getAttribute("Method", name);
			// Only public methods, inherited ones included. The first match in getMethods order
			// wins, and that order is unspecified when both a Document and a YFCDocument overload
			// exist.
			for (Method m : c.getMethods()) {
				Class<?>[] p = m.getParameterTypes();
				if (m.getName().equals(methodName) && p.length == 2 && p[0].isInstance(ctx)
						&& (p[1] == Document.class || p[1] == YFCDocument.class)) {
					if (cat.isVerboseEnabled()) {
						cat.verbose("Calling " + c.getName() + "." + methodName + " for " + name);
					}
					Object out = m.invoke(target, ctx, p[1] == Document.class ? input : YFCDocument.getDocumentFor(input));
					// A void method, or one returning null, gives null.
					return out instanceof YFCDocument ? ((YFCDocument) out).getDocument() : (Document) out;
				}
			}
			throw new YFCException("YCP0048", name + ": no method " + c.getName() + "." + methodName);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new YFCException(t);
		} catch (YFCException e) {
			throw e;
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}
}
