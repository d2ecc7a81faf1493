package com.pelmevel.ycp.pm.server;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What organization list queries may be given: the roles (each selected by an input flag
 * attribute) and the extenders adding conditions.
 */
public class YCPGetOrganizationListManager {

	private static final YCPGetOrganizationListManager INSTANCE = new YCPGetOrganizationListManager();

	/**
	 * Kept in registration order and guarded by the synchronized methods on this instance.
	 * Registering a role again replaces its attribute.
	 */
	private final Map<String, String> roles = new LinkedHashMap<String, String>();
	/**
	 * Copy-on-write: getExtraWhereClause walks a snapshot, so extenders added meanwhile need no
	 * lock and apply from the next call.
	 */
	private final List<OrgListExtender> extenders = new CopyOnWriteArrayList<OrgListExtender>();

	/**
	 * Adds conditions to organization list queries.
	 */
	public interface OrgListExtender {

		/** SQL to add to the query's where clause, each piece starting with " AND "; empty for none. */
		String getExtraWhereClause(YFSContext oEnv, YFCElement input);
	}

	/**
	 * The single instance.
	 */
	public static YCPGetOrganizationListManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Registers a role and the input attribute that selects it.
	 */
	public synchronized void registerOrgRole(String role, String attributeName) {
		roles.put(role, attributeName);
	}

	/**
	 * The input attribute selecting a role, or null.
	 */
	public synchronized String getOrgRoleAttribute(String role) {
		return roles.get(role);
	}

	/**
	 * Registers an extender.
	 */
	public void addExtender(OrgListExtender extender) {
		extenders.add(extender);
	}

	/**
	 * The conditions every extender adds for the input, in the order registered.
	 */
	public String getExtraWhereClause(YFSContext oEnv, YFCElement input) {
		StringBuilder sb = new StringBuilder();
		for (OrgListExtender e : extenders) {
			String s = e.getExtraWhereClause(oEnv, input);
			// A null is skipped like an empty string. Pieces are joined as given, so each must
			// bring its own leading " AND ".
			if (s != null) {
				sb.append(s);
			}
		}
		return sb.toString();
	}
}
