/*
 * Shared home for YFS_ATTRIBUTE_GROUP; YFS_AttributeBase finds an attribute's group through it by
 * organization code, domain ID and group ID.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Attribute_Group;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ATTRIBUTE_GROUP.
 */
public class YFS_Attribute_GroupDBHome extends YFCEntityDBHome<YFS_Attribute_Group, YFS_Attribute_Group> {

	private static final YFS_Attribute_GroupDBHome _instance = new YFS_Attribute_GroupDBHome();

	protected YFS_Attribute_GroupDBHome() {
		super("YFS_ATTRIBUTE_GROUP", YFS_Attribute_Group.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Attribute_GroupDBHome getInstance() {
		// Returns the eagerly built instance.
		return _instance;
	}
}
