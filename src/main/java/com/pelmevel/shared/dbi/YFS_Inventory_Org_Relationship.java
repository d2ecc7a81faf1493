/*
 * Represents one YFS_INVENTORY_ORG_RELATIONSHIP row; its single method returns the table's DBHome
 * through getInstance, and everything else comes from YFCEntity.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Inventory_Org_RelationshipDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_INVENTORY_ORG_RELATIONSHIP.
 */
public class YFS_Inventory_Org_Relationship extends YFCEntity<YFS_Inventory_Org_Relationship> {

	public YFCEntityDBHome<YFS_Inventory_Org_Relationship, ?> getDBHomeInstance() {
		return YFS_Inventory_Org_RelationshipDBHome.getInstance();
	}
}
