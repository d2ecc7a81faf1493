package com.pelmevel.ysc.ep;

import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCAccessPolicyOverrideStruct;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.yfc.dblayer.dbi.IAttribute;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.ysc.core.accesspolicy.YSCDataAccessPolicyCacheContainer;
import com.pelmevel.ysc.core.accesspolicy.YSCDataAccessPolicyUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class MassageAPIInputEPImpl implements YCPExtension {
	private static YFCLogCategory cat = YFCLogCategory.instance(MassageAPIInputEPImpl.class);

	public void contribute(YFSContext oEnv, String extensionPoint, Object contextMap) {

		HashMap<String, Object> oMap = (HashMap) contextMap;
		Document apiInp = (Document) oMap.get("apiInput");
		String apiName = (String) oMap.get("apiName");

		if (apiInp == null || apiName == null) {
			return;
		}
		// Check <UserOverride> element for override criteria. It is applied only if the user is
		// authorized to override the access policy, and removed from the input in any case
		YFCElement root = YFCDocument.getDocumentFor(apiInp).getDocumentElement();
		YFCElement userOverrideElem = root.getChildElement("UserOverride");
		// Without a UserOverride element nothing is done. An element with no children is left in
		// the input as it is.
		if (YFCCommon.isVoid(userOverrideElem) || userOverrideElem.getChildren() == null)
			return;

		// Data access override only allowed to users with override permissions. 
		  
		YSCDataAccessPolicyUtil oPolicyUtil = YSCDataAccessPolicyUtil.getInstance(oEnv);
		YFS_User oUser = oPolicyUtil.getDataAccessUser(oEnv);
		// Without a user or override permission, the criteria are ignored, but the element is
		// still removed below.
		if (!YFCCommon.isVoid(oUser) && oUser.hasOverridePermissions(oEnv)) {
			if (cat.isDebugEnabled()) {
				cat.debug("Access Policy Override Element :::: " + userOverrideElem);
			}

			massageAPIInputForUserOverride(oEnv, userOverrideElem);
		}
		 
		// Removal happens whether or not the override was applied, so the element never reaches
		// the API itself.
		root.removeChild(userOverrideElem);
	}

	/**
	 * Collects the data security column values of each overridden entity and stores them
	 * in the data access policy cache.
	 * 
	 * @param userOverrideElem 
	 */
	private void massageAPIInputForUserOverride(YFSContext oEnv,  YFCElement userOverrideElem) {

		// Run through each entity we need to check, and add corresponding values to map
		Map<String, YSCAccessPolicyOverrideStruct> accessPolicyOverrideEntityMap = new HashMap<String, YSCAccessPolicyOverrideStruct>();

		// Each child is named after an entity. Names with no matching entity in the repository are
		// skipped.
		for (Iterator<YFCElement> iter = userOverrideElem.getChildren().iterator(); iter.hasNext();) {
			YFCElement childElement = iter.next();
			String nodeName = childElement.getNodeName();
			EntityRepository repository = (EntityRepository) YFCEntityRepositoryImpl.getInstance();
			Entity entity = repository.getEntity(nodeName);
			if (!YFCCommon.isVoid(entity)) {

				YSCAccessPolicyOverrideStruct apStruct = new YSCAccessPolicyOverrideStruct();

				List<IAttribute> attrs = entity.getDataSecurityColumns();
				for (Iterator<IAttribute> i = attrs.iterator(); i.hasNext();) {
					Attribute attr = (Attribute) i.next();
					// Only attributes that are data security columns of the entity are read; any
					// other attributes are ignored.
					if( childElement.hasAttribute(attr.getXMLName())) {
						// Based on whether these criteria are specific to the enterprise, or the customer,
						// we need to distinguish those
						if( YFCCommon.equals( attr.getDataSecurityUsageType(), "CUSTOMER") ||
									YFCCommon.equals( attr.getDataSecurityUsageType(), "CONTACTID") ) {
							apStruct.entityCustomerColumns.put( attr.getColumnName(), childElement.getAttribute(attr.getXMLName()) );
						}
						else {
							apStruct.entityEnterpriseColumns.put( attr.getColumnName(), childElement.getAttribute(attr.getXMLName()) );
						}
					}
				}

				// Only populate if we got something
				if( apStruct.entityEnterpriseColumns.size() > 0 || apStruct.entityCustomerColumns.size() > 0 ) { 
					// The key is the table code, so a second child for the same entity replaces
					// the first.
					accessPolicyOverrideEntityMap.put( entity.getTableCode(), apStruct  );
				}
			}
		}

		// Now stuff this map into our data security cache and we are done
		if( accessPolicyOverrideEntityMap.size() > 0 ) {
			// The cache is written only when at least one entity produced a column. Otherwise any
			// earlier UserOverrideInfo stays as it was.
			YSCDataAccessPolicyCacheContainer dsCache = YSCDataAccessPolicyCacheContainer.getInstance(oEnv);
			dsCache.put("UserOverrideInfo", accessPolicyOverrideEntityMap);
		}
	}
}
