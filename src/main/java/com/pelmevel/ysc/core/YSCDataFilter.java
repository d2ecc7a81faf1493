package com.pelmevel.ysc.core;

import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Customer_Contact;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.ycp.business.common.YCPUserAccesibleShipNodesFilter;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.entityapi.YFCEntityApiImpl;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ysc.core.accesspolicy.YSCDataAccessPolicyEntityUtil;
import com.pelmevel.ysc.core.accesspolicy.YSCDataAccessPolicyUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adds the data-security restrictions of the user to the input of list APIs.
 * <p>
 * The entity listed is the one the API lists (get&lt;Entity&gt;List), else the one named by the
 * input's root. Nothing is added while no data access policy rules exist, when the context has
 * data security switched off, when the API is listed in yfs.dataaccess.override.apis, for hub
 * users, and for entities without data security columns or an enterprise column. Otherwise the
 * input gets a ComplexQuery Or group that lets through the rows the user may see, as the write
 * checks of the access policy decide them:
 * <ul>
 * <li>enterprise users (not consumers or anonymous users): the ENTERPRISE columns hold the
 * user's organization or its primary enterprise; an entity with no data security columns is
 * restricted so on its enterprise column, for every user;</li>
 * <li>buyer, consumer and anonymous users: the BUYER columns hold the user's organization, the
 * CUSTOMER columns a customer the user is a contact of, the CONTACTID columns that contact;</li>
 * <li>seller users that are not enterprise users: the SELLER columns hold the user's
 * organization;</li>
 * <li>node users: the NODE columns hold a node the user may access (its data security group);
 * a user who may access every node is not restricted.</li>
 * </ul>
 * A user none of these lets through sees nothing. The element is changed in place and returned.
 */
public class YSCDataFilter {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCDataFilter.class);

	/**
	 * The input element restricted to the data the user may see for the API.
	 */
	public static YFCElement addFilter(YFSContext ctx, YFCElement inElem, String apiName) {
		// With data security off in the context, the input is returned before any policy or user
		// lookup.
		if (inElem == null || ctx.isDataSecurityExtensionDisabled()) {
			return inElem;
		}
		YSCDataAccessPolicyUtil util = YSCDataAccessPolicyUtil.getInstance(ctx);
		if (util.ignoreDataAccessProcessing(ctx) || util.isApiOverridenForDataAccess(ctx)) {
			return inElem;
		}
		Entity entity = getEntity(apiName, inElem);
		if (entity == null) {
			return inElem;
		}
		YSCDataAccessPolicyEntityUtil policy = YSCDataAccessPolicyEntityUtil.getInstance(ctx, entity);
		// generic means the entity has no data security columns. It is then restricted only on its
		// enterprise column, and not at all without one.
		boolean generic = !policy.isEntityEnabledForDataSecurity();
		if (generic && entity.getEnterpriseColumnName() == null) {
			return inElem;
		}
		YFS_User user = util.getDataAccessUser(ctx);
		// Once filtering applies, a user is required: a missing user raises YCP0084 rather than
		// returning an unfiltered list.
		if (user == null) {
			throw new YFCException("YCP0084");
		}
		if (user.isHubUser()) {
			return inElem;
		}
		List<String[]> or = new ArrayList<String[]>();
		if (generic) {
			// Generic entities get the enterprise restriction for every kind of user, consumers
			// and buyers included.
			add(or, entity, entity.getEnterpriseColumnName(), util.getUserOrganizations(user, true));
		} else {
			// Consumers and anonymous users never get the enterprise rule, even when flagged as
			// enterprise users.
			if (user.isEnterpriseUser() && !user.isConsumer(ctx) && !user.isAnonymousUser(ctx)) {
				add(or, entity, policy.getColumnsByDSUsageType("ENTERPRISE"), util.getUserOrganizations(user, true));
			}
			if ((user.isBuyerUser() || user.isConsumer(ctx) || user.isAnonymousUser(ctx))
					&& policy.isEntityEnabledForBuyerDataSecurity() && !util.bypassBuyerDataAccess(ctx)) {
				add(or, entity, policy.getColumnsByDSUsageType("BUYER"), util.getUserOrganizations(user, false));
				Set<String> customers = new HashSet<String>();
				Set<String> contacts = new HashSet<String>();
				// The sets drop duplicates, so each customer and contact gives one Exp per column.
				for (YFS_Customer_Contact c : YSCFactory.getInstance().getCustomerContact(ctx, user.getLoginid())) {
					contacts.add(c.getCustomer_Contact_ID());
					YFS_Customer customer = c.getCustomer();
					if (customer != null) {
						customers.add(customer.getCustomer_ID());
					}
				}
				add(or, entity, policy.getColumnsByDSUsageType("CUSTOMER"), customers);
				add(or, entity, policy.getColumnsByDSUsageType("CONTACTID"), contacts);
			}
			if (user.isSellerUser() && policy.isEntityEnabledForSellerDataSecurity()
					&& !util.bypassSellerDataAccess(ctx) && !user.isEnterpriseUser()) {
				add(or, entity, policy.getColumnsByDSUsageType("SELLER"), util.getUserOrganizations(user, false));
			}
			if (user.isNodeUser() && policy.isEntityEnabledForNodeDataSecurity()) {
				List<String> nodes = YCPUserAccesibleShipNodesFilter.getDataSecurityNodeList(ctx);
				// A null node list means every node is accessible. The input is returned
				// unrestricted, which also drops the rules gathered above for other roles.
				if (nodes == null) {
					return inElem;
				}
				add(or, entity, policy.getColumnsByDSUsageType("NODE"), nodes);
			}
		}
		YFCElement cq = inElem.getChildElement("ComplexQuery");
		if (cq == null) {
			cq = inElem.createChild("ComplexQuery");
		} else if ("OR".equalsIgnoreCase(cq.getAttribute("Operator"))) {
			// the caller's own OR query becomes one group beside the restriction
			List<YFCElement> callers = toList(cq.getChildren());
			// The children are copied into a list first, so the new Or group is not among the
			// elements moved into itself.
			YFCElement group = cq.createChild("Or");
			for (YFCElement c : callers) {
				group.appendChild(c);
			}
		}
		// Whatever the operator was, the query is now AND: the caller's conditions and the
		// restriction must both hold.
		cq.setAttribute("Operator", "AND");
		// When no rule matched, or is empty and this Or group is added with no Exp.
		YFCElement group = cq.createChild("Or");
		for (String[] e : or) {
			YFCElement exp = group.createChild("Exp");
			// Name is the attribute's XML name, not its column. One Exp per column and value: two
			// BUYER columns and three organizations give six.
			exp.setAttribute("Name", e[0]);
			exp.setAttribute("Value", e[1]);
		}
		if (cat.isDebugEnabled()) {
			cat.debug(apiName + " input after data security: " + inElem);
		}
		return inElem;
	}

	private static List<YFCElement> toList(Iterable<YFCElement> it) {
		List<YFCElement> l = new ArrayList<YFCElement>();
		for (YFCElement e : it) {
			l.add(e);
		}
		return l;
	}

	private static void add(List<String[]> or, Entity entity, String column, Collection<String> values) {
		List<String> l = new ArrayList<String>();
		l.add(column);
		add(or, entity, l, values);
	}

	private static void add(List<String[]> or, Entity entity, List<String> columns, Collection<String> values) {
		for (String column : columns) {
			Attribute a = entity.getAttributeByColumnName(column);
			for (String v : values) {
				// Every value is paired with every column. An empty value collection adds nothing
				// for that usage type.
				or.add(new String[] { a.getXMLName(), v });
			}
		}
	}

	/**
	 * The entity the API lists: get&lt;Entity&gt;List as registered with the entity APIs, else the
	 * entity whose XML name the input's root has.
	 */
	private static Entity getEntity(String apiName, YFCElement inElem) {
		if (apiName != null && apiName.startsWith("get") && apiName.endsWith("List")) {
			// The entity name lies between "get" and "List": "getShipmentList" has length 15, and
			// substring(3, 11) is "Shipment".
			YFCEntityApiImpl impl = YCPEntityApi.getEntityApi(apiName.substring(3, apiName.length() - 4));
			if (impl != null) {
				return impl.getDBHome().getEntity();
			}
		}
		// The fallback may find no entity. The caller then returns the input unrestricted.
		return ((EntityRepository) YFCEntityRepositoryImpl.getInstance()).getEntityByXMLName(inElem.getTagName());
	}
}
