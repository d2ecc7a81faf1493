/*
 * Pairs the YFS_INVENTORY_ORG_RELATIONSHIP table with the YFS_Inventory_Org_Relationship row class
 * and gives every caller the same home object.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Inventory_Org_Relationship;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_INVENTORY_ORG_RELATIONSHIP.
 */
public class YFS_Inventory_Org_RelationshipDBHome extends YFCEntityDBHome<YFS_Inventory_Org_Relationship, YFS_Inventory_Org_Relationship> {

	private static final YFS_Inventory_Org_RelationshipDBHome _instance = new YFS_Inventory_Org_RelationshipDBHome();

	protected YFS_Inventory_Org_RelationshipDBHome() {
		// Registers the table name and row class with the base home, which handles the generic
		// table work.
		super("YFS_INVENTORY_ORG_RELATIONSHIP", YFS_Inventory_Org_Relationship.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Inventory_Org_RelationshipDBHome getInstance() {
		return _instance;
	}
}
