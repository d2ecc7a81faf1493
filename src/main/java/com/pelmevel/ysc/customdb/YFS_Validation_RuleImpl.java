/*
 * Extends the validation rule record. Its XML output can add the Greex rule, the data for the
 * predefined rule and a Region child, each only when the template asks for it. The parsed rule and
 * data capture are served from the transaction cache. Is_Active defaults to "Y" when unset. After
 * each insert, update or delete, when running in an app server whose "VAL_RULES" cache is
 * external, it clears that cache through CacheUtil, with or without the record's context depending
 * on test mode.
 */
package com.pelmevel.ysc.customdb;

import com.sterlingcommerce.woodstock.util.frame.cache.CacheManager;
import com.sterlingcommerce.woodstock.util.frame.cache.CacheUtil;
import com.pelmevel.shared.dbclasses.YFS_RegionDBHome;
import com.pelmevel.shared.dbi.YFS_Region;
import com.pelmevel.shared.dbi.YFS_Validation_Rule;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.shared.ysc.YSCTransactionCache;
import com.pelmevel.ycp.core.YCPAppSingleTon;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.ysc.config.YSCCacheExecutionManager;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class YFS_Validation_RuleImpl extends YFS_Validation_Rule {

	/**
	 * Used only for the verbose messages in insert and update.
	 */
	private static final YFCLogCategory cat = YFCLogCategory
    
            .instance(YFS_Validation_RuleImpl.class);
    

	public YFCElement getXML(YFCDocument doc, YFCElement template) {
		return getXML(doc, template, "ValidationRule");
	}

	@Override
	public YFCElement getXML(YFCDocument doc, YFCElement template,
			String elementName) {
		// The base attributes come first, and the template-driven children are then appended in
		// the order the template lists them.
		YFCElement retVal = super.getXML(doc, template, elementName);

		if (template != null) {
			for (Iterator i = template.getChildren(); i.hasNext();) {
				YFCElement tmpNode = (YFCElement) i.next();
				String tagName = tmpNode.getTagName();

				if ("GreexRule".equals(tagName)) {
					String s = getGreex_Rule();
					if (s != null) {
						retVal.addXMLToNode(s);
					}
				}

				if ("DataForPreDefinedRule".equals(tagName)) {
					String s = getData_For_Pre_Defined_Rule();
					if (s != null) {
						retVal.addXMLToNode(s);
					}
				}

				if ("Region".equals(tagName)) {

					YFS_RegionDBHome.getInstance();
					YFS_Region oRegion = null;
					// The key is read from the element already built rather than from the record,
					// so it depends on what super.getXML wrote out.
					String sRegionKey = retVal.getAttribute("RegionKey");

					if (!YFCCommon.isVoid(sRegionKey)) {
						oRegion = YFS_RegionDBHome.getInstance().selectWithPK(
								(YFSContext) getDBContext(), sRegionKey);
					} else {
						oRegion = null;
					}
					// With no key or no matching row, an empty Region element is still appended,
					// so callers always find a Region child when the template requested one.
					if (!YFCCommon.isVoid(oRegion)) {
						// The template's Region child shapes the region's own output.
						retVal.appendChild(oRegion.getXML(doc, template
								.getChildElement("Region")));
					} else {
						retVal.appendChild(doc.createElement("Region"));
					}
				}
			}
		}

		return retVal;
	}

	@Override
	public Document getGreex_Rule_Doc(YFSContext oCtx) {
		YSCTransactionCache tc = YSCFactory.getCache(oCtx);
		return tc.getGreexRule(oCtx, this, null);
	}

	@Override
	public Node getData_Capture(YFSContext oCtx) {
		YSCTransactionCache tc = YSCFactory.getCache(oCtx);
		return tc.getDataCapture(oCtx, this);
	}

	@Override
	public String getIs_Active() {
		// An unset flag is treated as active.
		return (super.getIs_Active() != null) ? super.getIs_Active() : "Y";
	}
	
	 @Override
		public void insert(){
			super.insert();
			// The cache is cleared only after the base insert has returned; outside an app server,
			// or when VAL_RULES is not an external cache, nothing more happens.
			if(YCPAppSingleTon.isInAppServer() && CacheManager.isExternalCache("VAL_RULES")) {
				if (cat.isVerboseEnabled()){
					cat.verbose("Inserting validation rule - TestMode is "+YSCCacheExecutionManager.isTestMode());
				}
				// In test mode the overload without a context is used; otherwise this record's DB
				// context is passed as a YCPContext.
				if(YSCCacheExecutionManager.isTestMode())
					CacheUtil.getInstance().handleCache("VAL_RULES",null,null,null);
				else
					CacheUtil.getInstance().handleCache((YCPContext)getDBContext(), "VAL_RULES", null, null, null);
			}
		}
		
	 @Override
		public void update(){
			super.update();
			if(YCPAppSingleTon.isInAppServer() && CacheManager.isExternalCache("VAL_RULES")) {
				if (cat.isVerboseEnabled()){
					cat.verbose("Updating validation rule - TestMode is "+YSCCacheExecutionManager.isTestMode());
				}
				if(YSCCacheExecutionManager.isTestMode())
					CacheUtil.getInstance().handleCache("VAL_RULES",null,null,null);
				else
					CacheUtil.getInstance().handleCache((YCPContext)getDBContext(), "VAL_RULES", null, null, null);
			}
		}
		
	 @Override
		public void delete(){
			// Same cache clearing as insert and update, but without the verbose log.
			super.delete();
			if(YCPAppSingleTon.isInAppServer() && CacheManager.isExternalCache("VAL_RULES")) {
				if(YSCCacheExecutionManager.isTestMode())
					CacheUtil.getInstance().handleCache("VAL_RULES",null,null,null);
				else
					CacheUtil.getInstance().handleCache((YCPContext)getDBContext(), "VAL_RULES", null, null, null);
			}
		}
}
