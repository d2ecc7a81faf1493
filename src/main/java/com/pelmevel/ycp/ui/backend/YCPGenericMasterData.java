package com.pelmevel.ycp.ui.backend;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Base of the UI backend classes. The UI backend framework makes an instance for a request,
 * gives it the request's context with setContext, calls one of its public methods with the input
 * document and sends the document it returns back to the screen.
 */
public class YCPGenericMasterData {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPGenericMasterData.class);

	private YFSContext context;

	/**
	 * The context of the request.
	 */
	public YFSContext getContext() {
		return context;
	}

	/**
	 * Sets the context of the request; called by the framework before a method is called.
	 */
	public void setContext(YFSContext context) {
		this.context = context;
	}

	/**
	 * Calls an API by name in the request's context and transaction.
	 */
	public YFCDocument callExternalAPI(String apiName, YFCDocument input) {
		// Runs through the local API with this request's context, so the call shares its
		// transaction.
		try {
			Document out = YIFClientFactory.getInstance().getLocalApi().invoke(getContext(), apiName, input.getDocument());
			// An API that returns no document gives null, not an empty document.
			return out == null ? null : YFCDocument.getDocumentFor(out);
		} catch (YFCException e) {
			// Rethrown as it is, so a YFCException is not wrapped a second time.
			throw e;
		} catch (Exception e) {
			// Any other exception is wrapped so callers only need to handle YFCException.
			throw new YFCException(e);
		}
	}

	/**
	 * Refreshes the master data of the screen named by the root's ResourceIDForMasterData. The
	 * screen's master data are listed by the resource masterdata/&lt;ResourceID&gt;.xml as
	 * <code>&lt;MasterData&gt;&lt;Table Name XMLName/&gt;...</code>; the root's MasterData element is
	 * emptied and each list is appended to it again, by the handler of
	 * YCPGenericMasterDataExtensions that claims the name, else by the entity API list&lt;Name&gt;
	 * for the root's OrganizationCode (else CallingOrganizationCode).
	 */
	public void refreshMasterData(YFCDocument doc) {
		YFCElement root = doc.getDocumentElement();
		String resourceId = root.getAttribute("ResourceIDForMasterData");
		// With no resource ID the document is left untouched, and any MasterData already in it is
		// kept.
		if (YFCObject.isVoid(resourceId)) {
			return;
		}
		YFCDocument definition;
		// try-with-resources closes the stream on every path, including the early return.
		try (InputStream in = YCPGenericMasterData.class.getClassLoader().getResourceAsStream("masterdata/" + resourceId + ".xml")) {
			if (in == null) {
				if (cat.isDebugEnabled()) {
					cat.debug("No master data defined for " + resourceId);
				}
				// Returning here, before the MasterData element is emptied, leaves any existing
				// master data in place.
				return;
			}
			definition = YFCDocument.getDocumentFor(in);
		} catch (IOException e) {
			throw new YFCException(e);
		}
		YFCElement masterData = root.getChildElement("MasterData", true);
		// The children are copied first because removing them while iterating over getChildren
		// could skip elements or fail.
		List<YFCElement> old = new ArrayList<YFCElement>();
		for (YFCElement child : masterData.getChildren()) {
			old.add(child);
		}
		for (YFCElement child : old) {
			masterData.removeChild(child);
		}
		String callingOrgCode = root.getAttribute("CallingOrganizationCode");
		// OrganizationCode falls back to CallingOrganizationCode when the root does not carry it.
		String orgCode = root.getAttribute("OrganizationCode", callingOrgCode);
		for (YFCElement table : definition.getDocumentElement().getChildren("Table")) {
			String name = table.getAttribute("Name");
			String xmlName = table.getAttribute("XMLName");
			// Extensions are asked first, so a handler can take over a name that also has an
			// entity API.
			if (YCPGenericMasterDataExtensions.handleTableName(getContext(), orgCode, name, xmlName, callingOrgCode, masterData)) {
				continue;
			}
			// Names with neither a handler nor an entity API are skipped, with only a debug
			// message.
			if (YCPEntityApi.getEntityApi(name) == null) {
				if (cat.isDebugEnabled()) {
					cat.debug("No master data handler for " + name);
				}
				continue;
			}
			// The input root is named by XMLName, or by Name when XMLName is void.
			YFCDocument listInput = YFCDocument.createDocument(YFCObject.isVoid(xmlName) ? name : xmlName);
			// When no organization code is known, the list input is sent without the
			// OrganizationCode attribute.
			if (!YFCObject.isVoid(orgCode)) {
				listInput.getDocumentElement().setAttribute("OrganizationCode", orgCode);
			}
			// The API name is "list" followed by the table name, for example Name "Region" calls
			// listRegion.
			YFCDocument list = YCPEntityApi.getInstance().invoke(getContext(), "list" + name, listInput, null);
			if (list != null) {
				masterData.importNode(list.getDocumentElement());
			}
		}
	}
}
