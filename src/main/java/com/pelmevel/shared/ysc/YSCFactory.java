package com.pelmevel.shared.ysc;

import com.pelmevel.shared.dbclasses.YFS_CustomerDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_ContactDBHome;
import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Customer_Contact;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

import java.util.List;

/**
 * Finds the master data of the ysc module.
 */
public class YSCFactory {

	private static final YSCFactory INSTANCE = new YSCFactory();

	/**
	 * The single instance.
	 */
	public static YSCFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The ysc cache of the context's current transaction, made on first use; the context drops
	 * it when the transaction ends.
	 */
	public static YSCTransactionCache getCache(YFSContext ctx) {
		YSCTransactionCache cache = (YSCTransactionCache) ctx.getTxnObject(YSCTransactionCache.class.getName());
		// The first request in a transaction stores a new cache under the class name; later
		// requests in it share that cache.
		if (cache == null) {
			cache = new YSCTransactionCache();
			ctx.setTxnObject(YSCTransactionCache.class.getName(), cache);
		}
		return cache;
	}

	/**
	 * The organization with the code as stored, or null; read in the context's transaction
	 * either way, so cached is only a hint.
	 */
	public YFS_Organization getOrganization(YFSContext ctx, String organizationCode, boolean cached) {
		return YCPFactory.getInstance().findOrganization(ctx, organizationCode);
	}

	/**
	 * The user with the login id, or null; read in the context's transaction either way, so
	 * cached is only a hint.
	 */
	public YFS_User getUser(YFSContext ctx, String loginId, boolean cached) {
		return YCPFactory.getInstance().findUser(ctx, loginId, null);
	}

	/**
	 * The customer with the key when one is given, else the customer of the organization with
	 * the customer ID; null when none matches or neither is given.
	 */
	public YFS_Customer getCustomer(YFSContext ctx, String organizationCode, String customerId, String customerKey) {
		// A given key wins over the organization and customer ID.
		if (!YFCObject.isVoid(customerKey)) {
			return YFS_CustomerDBHome.getInstance().selectWithPK(ctx, customerKey);
		}
		// Both the organization and the customer ID are needed. If either is missing, null is
		// returned without a query.
		if (YFCObject.isVoid(organizationCode) || YFCObject.isVoid(customerId)) {
			return null;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder(YFS_CustomerDBHome.getInstance());
		qb.appendString("ORGANIZATION_CODE", "=", organizationCode);
		qb.appendAND().appendString("CUSTOMER_ID", "=", customerId);
		return YFS_CustomerDBHome.getInstance().selectWithWhere(ctx, qb);
	}

	/**
	 * The customer contacts whose user ID is the login ID.
	 */
	public List<YFS_Customer_Contact> getCustomerContact(YFSContext ctx, String userId) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("USER_ID", "=", userId);
		return YFS_Customer_ContactDBHome.getInstance().listWithWhere(ctx, qb, 0);
	}

	/**
	 * The contact with the user ID among the customers of the organization, or null.
	 */
	public YFS_Customer_Contact getCustomerContact(YFSContext ctx, String organizationCode, String userId) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("USER_ID", "=", userId);
		// The subquery limits the contacts to customers of the organization. The ")" appended
		// after the ORGANIZATION_CODE condition closes the IN, so these appends must stay in this
		// order.
		qb.appendAND().append("CUSTOMER_KEY IN (SELECT CUSTOMER_KEY FROM YFS_CUSTOMER WHERE");
		qb.appendString("ORGANIZATION_CODE", "=", organizationCode).append(")");
		return YFS_Customer_ContactDBHome.getInstance().selectWithWhere(ctx, qb);
	}
}
