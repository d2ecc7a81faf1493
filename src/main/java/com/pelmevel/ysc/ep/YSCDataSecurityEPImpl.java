package com.pelmevel.ysc.ep;

import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.ycp.datasecurity.YCPDSExtensionPoint;
import com.pelmevel.ysc.core.accesspolicy.YSCDataAccessBeforeDBUpdateImpl;
import com.pelmevel.ysc.core.accesspolicy.YSCDataAccessPolicyEntityUtil;
import com.pelmevel.ysc.core.accesspolicy.YSCDataAccessPolicyUtil;
import com.pelmevel.ysc.core.accesspolicy.YSCDataAccessWebChannelRememberMePolicy;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCException;

/**
 * Data security of the database operations, named for them by YSCEntityInitializer while data
 * access policy rules exist. An entity written (beforeInsert, beforeUpdate, beforeDelete) is
 * checked by YSCDataAccessBeforeDBUpdateImpl and the write is refused when not granted. Reads
 * (beforeList, beforeSelect, beforeCount) and writes by condition (beforeUpdateWithWhere,
 * beforeDeleteWithWhere) of a remember-me (anonymous) user get the restricted filter on
 * restricted entities (no rows), else the override filter; writes by condition to the tables such
 * a user may write are not filtered.
 */
public class YSCDataSecurityEPImpl implements YCPDSExtensionPoint {

	/** Set while a check runs: the database reads of the check itself are not checked. */
	private static final ThreadLocal<Boolean> RUNNING = new ThreadLocal<Boolean>();

	/**
	 * Writes that carry an entity are checked whole and either pass unchanged or throw. Every
	 * WithWhere operation, and any call without an entity, is handed to restrict, whose returned
	 * builder is used for the statement.
	 */
	public PLTQueryBuilder before(YFSContext ctx, String operation, YFCEntityDBHome<?, ?> home, YFCEntity<?> entity,
			PLTQueryBuilder qb) {
		// A call on a thread where a check is already running returns the condition untouched, so
		// the check's own reads neither get checked nor recurse.
		if (RUNNING.get() != null) {
			return qb;
		}
		RUNNING.set(Boolean.TRUE);
		try {
			if (entity != null && !operation.endsWith("WithWhere")) {
				// beforeInsert -> INSERT, beforeUpdate -> UPDATE, beforeDelete -> DELETE
				String op = operation.substring("before".length()).toUpperCase();
				if (!new YSCDataAccessBeforeDBUpdateImpl().applyDSBeforeDBUpdate(ctx, entity, op)) {
					throw new YFCException("YFC0009", "Data access denied: " + op + " of " + home.getTableName()
							+ " by user " + ctx.getUserId());
				}
				return qb;
			}
			return restrict(ctx, operation, home, qb);
		} finally {
			// This runs in finally so a refused write does not leave the flag set and switch
			// checking off for later work on the same thread.
			RUNNING.remove();
		}
	}

	private static PLTQueryBuilder restrict(YFSContext ctx, String operation, YFCEntityDBHome<?, ?> home, PLTQueryBuilder qb) {
		YSCDataAccessPolicyUtil util = YSCDataAccessPolicyUtil.getInstance(ctx);
		if (util.ignoreDataAccessProcessing(ctx)) {
			return qb;
		}
		YFS_User user = util.getDataAccessUser(ctx);
		// Only anonymous data access or an anonymous user is restricted; a null user without
		// anonymous access passes unfiltered.
		if (!util.hasAnonymousDataAccess(ctx) && (user == null || !user.isAnonymousUser(ctx))) {
			return qb;
		}
		Entity entity = home.getEntity();
		util.setIsHistory(home.getTableName());
		YSCDataAccessPolicyEntityUtil policy = YSCDataAccessPolicyEntityUtil.getInstance(ctx, entity);
		// A write by condition to an entity that the remember-me rules let such a user write is
		// not filtered.
		if (operation.endsWith("WithWhere") && policy.isEntityEnabledForRestrictedDataSecurity()
				&& YSCDataAccessWebChannelRememberMePolicy.checkRestrictedAccessRules(ctx, entity, home.newEntity(), policy)) {
			return qb;
		}
		PLTQueryBuilder filter = new PLTQueryBuilder(false);
		// The restricted filter is not added to the caller's condition; it replaces it, so no row
		// passes whatever was asked.
		if (YSCDataAccessWebChannelRememberMePolicy.addRestrictedFilterToQB(ctx, entity, filter, false, util)) {
			// no row passes the restricted filter, whatever the condition
			PLTQueryBuilder none = new PLTQueryBuilder(home);
			return none.appendQueryBuilder(filter);
		}
		// Without an override filter the caller's condition is used as given.
		if (!YSCDataAccessWebChannelRememberMePolicy.addOverrideFilterToQB(ctx, entity, filter, false, util)) {
			return qb;
		}
		// A null condition starts from the home's builder, so the override filter alone selects
		// the rows.
		PLTQueryBuilder restricted = qb == null ? new PLTQueryBuilder(home) : new PLTQueryBuilder(qb);
		util.appendPLTQuery(false, true, false, restricted, filter);
		return restricted;
	}
}
