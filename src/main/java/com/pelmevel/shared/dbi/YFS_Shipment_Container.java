package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Container_ActivityDBHome;
import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbclasses.YFS_Shipment_ContainerDBHome;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCDate;

/**
 * A row of YFS_SHIPMENT_CONTAINER.
 */
public class YFS_Shipment_Container extends YFCEntity<YFS_Shipment_Container> {

	/**
	 * The home singleton this row is read, inserted and updated through.
	 */
	public YFCEntityDBHome<YFS_Shipment_Container, ?> getDBHomeInstance() {
		return YFS_Shipment_ContainerDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Shipment_Container newInstance(YFCDBContext ctx) {
		return YFS_Shipment_ContainerDBHome.getInstance().newEntityInstance(ctx);
	}

	/** SHIPMENT_CONTAINER_KEY. */
	public String getShipment_Container_Key() {
		return getString("SHIPMENT_CONTAINER_KEY");
	}

	/** CONTAINER_NO. */
	public String getContainer_No() {
		return getString("CONTAINER_NO");
	}

	/** ENTERPRISE_CODE. */
	public String getEnterprise_Code() {
		return getString("ENTERPRISE_CODE");
	}

	/** SHIPMENT_KEY. */
	public String getShipment_Key() {
		return getString("SHIPMENT_KEY");
	}

	/** The ship node of the container (SHIPNODE_KEY), or null when it has none. */
	public YFS_Ship_Node getShipnode() {
		String node = getString("SHIPNODE_KEY");
		// A blank or whitespace-only key counts as no node, so the factory is never asked for one.
		// The row's context must be a YFSContext here; any other YFCDBContext fails the cast with
		// ClassCastException.
		return node == null || node.trim().length() == 0 ? null : YCPFactory.getInstance().getShipNode((YFSContext) getDBContext(), node);
	}

	/** Tells whether the container belongs to a shipment (has a SHIPMENT_KEY). */
	public boolean isShipmentContainer() {
		String key = getShipment_Key();
		// Trimmed, so a key of only spaces does not make a shipment container.
		return key != null && key.trim().length() > 0;
	}

	/** The shipment of the container, or null. */
	public YFS_Shipment getShipment() {
		// The isShipmentContainer guard keeps a blank key from ever reaching selectWithPK.
		return isShipmentContainer() ? YFS_ShipmentDBHome.getInstance().selectWithPK(getDBContext(), getShipment_Key()) : null;
	}

	/**
	 * Records that an activity was done on the container at a node and location: a row of
	 * YFS_CONTAINER_ACTIVITY, stamped with the given time or, when null, now.
	 */
	public void recordActivity(String activityCode, String nodeKey, String locationId, YFCDate activityTime) {
		// The activity row is made in the container's own context and inserted at once; nothing on
		// the container itself changes.
		YFS_Container_Activity a = YFS_Container_ActivityDBHome.getInstance().newEntityInstance(getDBContext());
		a.setColumnValue("SHIPMENT_CONTAINER_KEY", getShipment_Container_Key());
		a.setColumnValue("ACTIVITY_CODE", activityCode);
		a.setColumnValue("NODE_KEY", nodeKey);
		a.setColumnValue("LOCATION_ID", locationId);
		// A null time is replaced by the time of this call.
		a.setColumnValue("ACTIVITY_TIMESTAMP", activityTime == null ? new YFCDate() : activityTime);
		a.insert();
	}
}
