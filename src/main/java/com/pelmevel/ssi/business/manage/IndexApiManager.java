package com.pelmevel.ssi.business.manage;

import com.ibm.sterling.Utils;
import com.pelmevel.shared.dbclasses.YFS_Index_StatusDBHome;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.IndexManager;
import com.pelmevel.ssi.core.DbIndexSyncManager;
import com.pelmevel.ssi.provider.ClientException;
import com.pelmevel.ssi.provider.StatusResultDoc;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

public class IndexApiManager {

	private static final YFCLogCategory logger = YFCLogCategory.instance(IndexApiManager.class);

	/**
	 * IndexName is required; a void value raises YFS10364 before any template or entity call is
	 * made.
	 */
	public YFCDocument getIndexStatus(YFSContext ctx, YFCDocument doc) { //NOPMD
		String indexName = doc.getDocumentElement().getAttribute("IndexName");
		if(YFCCommon.isVoid(indexName)) {
			YFCException ex = new YFCException("YFS10364");
			ex.setAttribute("IndexName","");
			throw ex;
		}
		
		// The template resolved here drives both the entity output and whether the live index
		// figures are fetched.
		YFCElement template = YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getIndexStatus", doc, "getIndexStatus");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke( ctx, "getIndexStatus", doc , template==null? (YFCElement)null : template );

		if(outDoc!=null && template!=null) {
			// Document count and size are only fetched from the index when the template asks for them
			if(template.hasAttribute("NumberOfDocs") || template.hasAttribute("SizeInBytes")) {
				IndexManager im = IndexManager.getInstance();
				try {
					// ClientException from the index is caught, so the status record is still
					// returned, just without NumberOfDocs and SizeInBytes.
					StatusResultDoc statusResult  = im.indexStatus(indexName);
					outDoc.getDocumentElement().setAttribute("NumberOfDocs", statusResult.getNumberOfDocs());
					outDoc.getDocumentElement().setAttribute("SizeInBytes", statusResult.getSizeInBytes());
				} catch (ClientException e) {
					e.printStackTrace();
				}
			}
		}
		
		return outDoc;
	}
	
	public YFCDocument markIndexAvailability(YFSContext ctx, YFCDocument doc) { //NOPMD
		YFCDocument outDoc = null;
		YFCDocument eOutDoc = null;
		// A void input document does nothing and returns null.
		if(!YFCCommon.isVoid(doc)) {
			YFCElement inElem = doc.getDocumentElement();
			
			//<:Error if index is not specified
			String indexName = inElem.getAttribute("IndexName");
			
			if(YFCCommon.isVoid(indexName)) {
				YFCException ex = new YFCException("YFS10364");
				ex.setAttribute("IndexName","");
				throw ex;
			}
			
			String markInSyncForEnterprise = inElem.getAttribute("MarkInSyncForEnterprise");
			String markNotInSyncForEnterprise = inElem.getAttribute("MarkNotInSyncForEnterprise");
			boolean markInSyncForAllEnterprises = inElem.getBooleanAttribute("MarkInSyncForAllEnterprises", false);
			boolean markNotInSyncForAllEnterprises = inElem.getBooleanAttribute("MarkNotInSyncForAllEnterprises", false);

			
			//Validation check: mark in sync and mark not in sync enterprise must not be the same.
			if(!YFCCommon.isStringVoid(markInSyncForEnterprise) && YFCCommon.equals(markInSyncForEnterprise, markNotInSyncForEnterprise, false)) {
				//<:There cannot be a conflict condition in the call. One enterprise cannot have both flags.
				YFCException ex = new YFCException("YCP0073");
				ex.setAttribute("MarkInSyncForEnterprise",markInSyncForEnterprise);
				ex.setAttribute("MarkNotInSyncForEnterprise",markNotInSyncForEnterprise);
				throw ex;
		    }
			
			//Validation check: Mark Not in sync for all enterprises and mark in sync for all enterprises cannot be both Y
            if((markInSyncForAllEnterprises) && (markNotInSyncForAllEnterprises)) {
				// Both all-enterprise flags set to Y is rejected with the same code, YCP0073, as
				// the per-enterprise conflict.
				YFCException ex = new YFCException("YCP0073");
				ex.setAttribute("MarkInSyncForAllEnterprises",inElem.getAttribute("MarkInSyncForAllEnterprises"));
				ex.setAttribute("MarkNotInSyncForAllEnterprises",inElem.getAttribute("MarkNotInSyncForAllEnterprises"));
				throw ex;
		    }
            //MarkInSyncForAllEnterprises or MarkInSyncForEnterprise attr.
			if(markInSyncForAllEnterprises) {
				// In-sync marking runs before not-in-sync marking; in each branch the
				// all-enterprises flag wins over the single-enterprise attribute.
				DbIndexSyncManager.markInSync(ctx, indexName);
			} else if(!YFCCommon.isVoid(markInSyncForEnterprise) ) {
				DbIndexSyncManager.markInSync(ctx, indexName, markInSyncForEnterprise);
			} //endif

			//MarkNotInSyncForAllEnterprises or MarkNotInSyncForEnterprise attr.
			if(markNotInSyncForAllEnterprises) {
				DbIndexSyncManager.markInSync(ctx, indexName, false);
			} else if(!YFCCommon.isVoid(markNotInSyncForEnterprise) ) {
				DbIndexSyncManager.markInSync(ctx, indexName, markNotInSyncForEnterprise, false);
			} //endif
			
			//Get the RefreshIndex attr from the input and remove it.
			// In case it is true (e.g Y), the search index is refreshed.
			boolean refreshIndex = Utils.isTrue(inElem.removeAttribute("RefreshIndex"));
	
			//Update the index status record when other attributes remain.
			if(inElem.getAttributes().size() > 1) { //attributes more than the IndexName attr.
				// RefreshIndex was removed just above, so it does not count here; input with only
				// IndexName and RefreshIndex gives 1 attribute, skips the update and the method
				// returns null.
				YFCElement template = YCPTemplateManager.getInstance().setEntityTemplate(ctx, "markIndexAvailability", doc, "manageIndexStatus");
				// Both template and input roots are renamed to the index status entity's XML name
				// so manageIndexStatus accepts them.
				YFCDocument templateDoc = com.pelmevel.ssi.utils.Utils.replaceDocumentRoot(template, YFS_Index_StatusDBHome.getInstance().getXMLName());
				YFCDocument edoc = com.pelmevel.ssi.utils.Utils.replaceDocumentRoot(inElem, YFS_Index_StatusDBHome.getInstance().getXMLName());
	
				eOutDoc = YCPEntityApi.getInstance().invoke( ctx, "manageIndexStatus", edoc , templateDoc==null? (YFCElement)null : templateDoc.getDocumentElement() );

				//<:Frame the output, with the root node changed to Index.
				outDoc = com.pelmevel.ssi.utils.Utils.replaceDocumentRoot(eOutDoc.getDocumentElement(), "Index");
			}
			
			//<:IndexManager code
			if(refreshIndex) {
				// The refresh runs after the status update; ClientException is caught so the
				// updated status is still returned.
				IndexManager im = IndexManager.getInstance();
				try {
					im.refreshIndex(indexName);
				} catch (ClientException e) {
					e.printStackTrace();
				} 
			} //endif
		} //endif
		
		return outDoc;
	}

}
