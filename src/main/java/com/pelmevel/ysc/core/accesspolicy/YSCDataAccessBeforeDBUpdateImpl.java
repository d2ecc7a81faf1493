/*
 * Decides, before an entity row is written to the database, whether the current user may perform
 * the given operation on it. applyDSBeforeDBUpdate skips the checks when data access processing is
 * ignored or the table is a history table, and lets a few fixed table and operation pairs through.
 * Otherwise it applies one policy: restricted rules for anonymous access, catalog or pricing
 * rules, user-override rules, or the generic chain in isGenericDataAccessGranted. That chain tries
 * external, enterprise, buyer, seller and node checks in turn and stops at the first grant. Both
 * methods share the per-context state held by YSCDataAccessPolicyUtil.
 */
package com.pelmevel.ysc.core.accesspolicy;

import com.pelmevel.shared.dbi.YFS_Inbox;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.util.YFCCommon;

public class YSCDataAccessBeforeDBUpdateImpl {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YSCDataAccessBeforeDBUpdateImpl.class);

	/**
	 * Apply Data Security to the operations processed by Entity Repository
	 * implementation.
	 * 
	 * @return true if the operation is allowed
	 */
	public boolean applyDSBeforeDBUpdate(YFSContext oEnv, YFCEntity oEntityObject, String sOperation) {
		// When the policy util reports data access processing as ignored for this context, every
		// write is allowed and no timer is started.
		if (YSCDataAccessPolicyUtil.getInstance(oEnv).ignoreDataAccessProcessing(oEnv)) {
			return true;
		}
		YSCDataAccessPolicyUtil oPolicyUtil = YSCDataAccessPolicyUtil.getInstance(oEnv);
		// setIsHistory must run before historyEntity is read, both here and in the debug message
		// near the end.
		oPolicyUtil.setIsHistory(oEntityObject.getTableName());

		// A history table, marked by historyEntity equal to "_H", is never checked.
		if (YFCCommon.equals(oPolicyUtil.historyEntity, "_H")) {
			return true;
		}
		// The timer started here is closed in the finally block, so each return inside the try
		// still stops it.
		_cat.beginTimer("applyDSBeforeDBUpdate");
		boolean bDataSecurityAccessGranted = true;
		try {

			YFS_User oUser = oPolicyUtil.getDataAccessUser(oEnv);
			// Without a data access user, the write is denied.
			if (YFCCommon.isVoid(oUser)) {
				return false;
			}
			else if (!YFCCommon.isVoid(oUser)) {
				// Ship node inserts and inbox inserts or updates return before any entity lookup.
				// For example, an inbox DELETE falls through to the policies below.
				if ((YFCObject.equals(YFS_Ship_Node.getTableCode(), oEntityObject.getTableName())
						&& YFCObject.equals(sOperation, "INSERT"))
						|| (YFCObject.equals(YFS_Inbox.getTableCode(), oEntityObject.getTableName()) && (YFCObject
								.equals(sOperation, "INSERT")
								|| YFCObject.equals(sOperation, "UPDATE")))) {
					// Ship node inserts and inbox inserts/updates are always allowed
					return true;
				}
				EntityRepository repository = (EntityRepository) YFCEntityRepositoryImpl.getInstance();
				Entity _Entity = repository.getEntityFromTableName(oEntityObject.getTableName());
				YSCDataAccessPolicyEntityUtil oAccessPolicy = YSCDataAccessPolicyEntityUtil.getInstance(oEnv, _Entity);

				// Anonymous access on an entity enabled for restricted security takes priority
				// over every other policy below.
				if ((oPolicyUtil.hasAnonymousDataAccess(oEnv) || oUser.isAnonymousUser(oEnv))
						&& oAccessPolicy.isEntityEnabledForRestrictedDataSecurity()) {
					// A valid act-as user bypasses the restricted rules entirely.
					if (oPolicyUtil.isValidActAsUser(oEnv)) {
						return true;
					}
					return YSCDataAccessWebChannelRememberMePolicy.checkRestrictedAccessRules(oEnv, _Entity,
							oEntityObject, oAccessPolicy);
				} else if (oAccessPolicy.isEntityEnabledForDataSecurity() && !oPolicyUtil.isApiOverridenForDataAccess(oEnv)) {
					// Check Catalog, Pricing, User Override and finally Generic
					// Entity access, in that order
					if (oAccessPolicy.isEntityEnabledForCatalogDataSecurity()) {
						// In the catalog branch, a non-catalog API leaves the flag false, so the
						// negated return allows the write without applying any other policy.
						bDataSecurityAccessGranted = false;
						// Check if Catalog Access Policy is enabled for this
						// Action/API
						if (!YFCCommon.isVoid(YFCLogRegistry.getCurrentApi().split(":")) && oPolicyUtil.isCatalogApi()) {
							bDataSecurityAccessGranted = YSCDataAccessCatalog.checkCatalogAccessRules(oEnv, _Entity,
									oEntityObject, oAccessPolicy, oPolicyUtil, sOperation);
							return bDataSecurityAccessGranted;
						}
						// No need to apply other policies for Catalog access
						return !bDataSecurityAccessGranted;
					} else if (oAccessPolicy.isEntityEnabledForPricingDataSecurity()) {
						// The pricing branch mirrors the catalog one: only pricing APIs are
						// checked, and all other APIs are allowed.
						bDataSecurityAccessGranted = false;
						// Check if Pricing Access Policy is enabled for this
						// Action/API
						if (oPolicyUtil.isPricingApi()) {
							if (YSCDataAccessPricing.isPricingDataAccessGranted(oEnv, _Entity, oEntityObject,
									oAccessPolicy, oUser, oPolicyUtil)) {
								bDataSecurityAccessGranted = true;
							}
							return bDataSecurityAccessGranted;
						}
						// No need to apply other policies for Pricing access
						return !bDataSecurityAccessGranted;
					} else if (oPolicyUtil.isAccessPolicyOverridenForEntity(oEnv, _Entity.getTableName(),
							oAccessPolicy)) {
						// Check if the user is allowed to override the API
						bDataSecurityAccessGranted = YSCDataAccessUserOverride.checkUserOverrideAccessRules(oEnv,
								_Entity, oEntityObject, oAccessPolicy, oPolicyUtil);
					} else if (isGenericDataAccessGranted(oEnv, oUser, _Entity, oEntityObject,
							oAccessPolicy, oPolicyUtil)) {
						bDataSecurityAccessGranted = true;
					} else {
						// The generic chain granted nothing, so the write is denied.
						_cat.debug("Can't complete the operation as no User found");
						return false;
					}

				} else {
					// Reached when the entity is not enabled for data security or the API
					// overrides it, so the flag stays true and the write is allowed.
					if (_cat.isDebugEnabled()) {
						_cat.debug("Access Policy will not be applied for Entity " + _Entity.getTableName()
								+ oPolicyUtil.historyEntity);
					}
				}
			}
			// Returns true unless the user-override branch set the flag to false.
			return bDataSecurityAccessGranted;
		} finally {
			_cat.endTimer("applyDSBeforeDBUpdate");
		}
	}

	public boolean isGenericDataAccessGranted(YFSContext oEnv, YFS_User oUser, Entity _Entity,
			YFCEntity oEntityObject, YSCDataAccessPolicyEntityUtil oAccessPolicy, YSCDataAccessPolicyUtil oPolicyUtil) {
		boolean bDataSecurityAccessGranted = false;
		// The external system check runs first; a grant there skips every built-in check.
		boolean bExternalAccessGranted = YSCDataAccessExtnSys.applyExternalDataAccessPolicy(oEnv, null, // no query builder for a document check
				oUser, _Entity, oAccessPolicy, oPolicyUtil, true);

		if (!bExternalAccessGranted) {
			// Consumers and anonymous users are excluded from the enterprise check even when
			// flagged as enterprise users.
			if (oUser.isEnterpriseUser() && oAccessPolicy.isEntityEnabledForEnterpriseDataSecurity()
					&& !oUser.isConsumer(oEnv) && !oUser.isAnonymousUser(oEnv)) {
				bDataSecurityAccessGranted = YSCDataAccessEnterprise.checkEnterpriseAccessRules(oEnv, _Entity,
						oEntityObject, oAccessPolicy, oPolicyUtil);
			}
			if (_cat.isDebugEnabled()) {
				_cat.debug("Data Access granted is " + bDataSecurityAccessGranted + " after enterprise validations");
			}

			// The first check that grants access ends the chain, so later user types are not
			// evaluated.
			if (bDataSecurityAccessGranted)
				return bDataSecurityAccessGranted;

			// Check for Buyer, Consumer or Anonymous user
			if ((oUser.isBuyerUser() || oUser.isConsumer(oEnv) || oUser.isAnonymousUser(oEnv))
					&& oAccessPolicy.isEntityEnabledForBuyerDataSecurity()
					&& !oPolicyUtil.bypassBuyerDataAccess(oEnv)) {
				bDataSecurityAccessGranted = YSCDataAccessBuyer.checkBuyerAccessRules(oEnv, _Entity, oEntityObject,
						oAccessPolicy, oPolicyUtil);
			}

			if (_cat.isDebugEnabled()) {
				_cat.debug("Data Access granted is " + bDataSecurityAccessGranted + " after Buyer validations");
			}
			if (bDataSecurityAccessGranted)
				return bDataSecurityAccessGranted;

			// Check for Seller
			if (oUser.isSellerUser() && oAccessPolicy.isEntityEnabledForSellerDataSecurity()
					&& !oPolicyUtil.bypassSellerDataAccess(oEnv) && !oUser.isEnterpriseUser()) {
				// A user who is both seller and enterprise skips the seller check and relies on
				// the enterprise result.
				bDataSecurityAccessGranted = YSCDataAccessSeller.checkSellerAccessRules(oEnv, _Entity, oEntityObject,
						oAccessPolicy, oPolicyUtil);
			}

			if (_cat.isDebugEnabled()) {
				_cat.debug("Data Access granted is " + bDataSecurityAccessGranted + " after Seller validations");
			}
			if (bDataSecurityAccessGranted)
				return bDataSecurityAccessGranted;

			// Check for Node
			if (oUser.isNodeUser() && oAccessPolicy.isEntityEnabledForNodeDataSecurity()) {
				// The node check is the last one, so its result, or false if it did not run,
				// becomes the final answer.
				bDataSecurityAccessGranted = YSCDataAccessNode.checkNodeAccessRules(oEnv, _Entity, oEntityObject,
						oAccessPolicy, oPolicyUtil);
			}

			if (_cat.isDebugEnabled()) {
				_cat.debug("Data Access granted is " + bDataSecurityAccessGranted + " after Node validations");
			}

		} else {
			bDataSecurityAccessGranted = true;
		}
		return bDataSecurityAccessGranted;
	}

}
