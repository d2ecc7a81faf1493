package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Additional_AttributeDBHome;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ADDITIONAL_ATTRIBUTE.
 */
public class YFS_Additional_Attribute extends YFCEntity<YFS_Additional_Attribute> {

	public YFCEntityDBHome<YFS_Additional_Attribute, ?> getDBHomeInstance() {
		return YFS_Additional_AttributeDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Additional_Attribute newInstance(YFCDBContext ctx) {
		return YFS_Additional_AttributeDBHome.getInstance().newEntityInstance(ctx);
	}

	/** PARENT_TABLE. */
	public String getParent_Table() {
		return getString("PARENT_TABLE");
	}

	/** PARENT_KEY. */
	public String getParent_Key() {
		return getString("PARENT_KEY");
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** ATTRIBUTE_DOMAIN_ID. */
	public String getAttribute_Domain_ID() {
		return getString("ATTRIBUTE_DOMAIN_ID");
	}

	/** ATTRIBUTE_GROUP_ID. */
	public String getAttribute_Group_ID() {
		return getString("ATTRIBUTE_GROUP_ID");
	}

	/** NAME. */
	public String getName() {
		return getString("NAME");
	}

	/** VALUE. */
	public String getValue() {
		return getString("VALUE");
	}
	/** DOUBLE_VALUE, or null when not set. */
	public Double getDouble_Value() {
		// The null check comes first because getDouble returns a primitive; without it an unset
		// column would read as a number instead of null.
		return getColumnValue("DOUBLE_VALUE") == null ? null : Double.valueOf(getDouble("DOUBLE_VALUE"));
	}

	/** INTEGER_VALUE, or null when not set. */
	public Long getInteger_Value() {
		return getColumnValue("INTEGER_VALUE") == null ? null : Long.valueOf(getLong("INTEGER_VALUE"));
	}

	/**
	 * Whether a column was set or changed since the record was read or made.
	 */
	public boolean hasChanged() {
		return !getChangedAttributes().isEmpty();
	}

	/**
	 * The value as text: the text value, else the integer value, else the double value; null
	 * when none is set.
	 */
	public String getAssignedValue() {
		// An empty text counts as unset. Example: VALUE empty and INTEGER_VALUE 5 give "5"; with
		// no integer either, DOUBLE_VALUE 2.5 gives "2.5".
		if (getValue() != null && getValue().length() > 0) {
			return getValue();
		}
		if (getInteger_Value() != null) {
			return getInteger_Value().toString();
		}
		return getDouble_Value() == null ? null : getDouble_Value().toString();
	}

	private YFS_Item item;
	private boolean itemLoaded;

	/**
	 * Whether the parent item was set or read.
	 */
	public boolean isItemLoaded() {
		return itemLoaded;
	}

	/**
	 * The parent item: the one set, else the YFS_ITEM row of PARENT_KEY when PARENT_TABLE is
	 * YFS_ITEM; null otherwise.
	 */
	public YFS_Item getItem() {
		if (!itemLoaded) {
			// Only a YFS_ITEM parent is looked up, and only with a key and a context; any other
			// parent leaves the item null.
			if ("YFS_ITEM".equals(getParent_Table()) && getParent_Key() != null && getDBContext() != null) {
				item = YFS_ItemDBHome.getInstance().selectWithPK(getDBContext(), getParent_Key());
			}
			// Set even when nothing was found, so a null result is kept and the row is not queried
			// again.
			itemLoaded = true;
		}
		return item;
	}

	/**
	 * Sets the parent item (the item being saved, with its properties).
	 */
	public void setItem(YFS_Item item) {
		this.item = item;
		// Marking it loaded stops the lookup in getItem, even when null is set.
		this.itemLoaded = true;
	}

	/**
	 * The attribute this record assigns a value to: the attribute of the organization (else the
	 * parent item's organization) with the record's domain, group and name as attribute ID;
	 * null when there is none.
	 */
	public YFS_Attribute getMasterAttribute() {
		String org = getOrganization_Code();
		// An empty code counts as missing; getItem may query the item row here.
		if ((org == null || org.length() == 0) && getItem() != null) {
			org = getItem().getXMLValue("ORGANIZATION_CODE");
		}
		// The context must be a YFSContext; any other kind fails with a ClassCastException.
		YFSContext ctx = (YFSContext) getDBContext();
		return YSCFactory.getCache(ctx).getAttribute(ctx, org, getAttribute_Domain_ID(), getAttribute_Group_ID(), getName());
	}
}
