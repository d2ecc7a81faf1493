package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Ship_Node;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ship node entity as the custom layer names it; its custom methods are answered by
 * YSCShipNodeCustomDBUtilImpl through YFS_Ship_Node.
 */
public class YFS_Ship_NodeImpl extends YFS_Ship_Node {

	/**
	 * Copy-on-write, so extenders may be added while a check iterates.
	 */
	private static final List<ShipNodeExtender> extenders = new CopyOnWriteArrayList<ShipNodeExtender>();

	/**
	 * A module's view of a ship node.
	 */
	public interface ShipNodeExtender {

		/** Tells whether the node is run by a warehouse management system integrated with this one. */
		boolean isIntegratedWithWMS(YFS_Ship_Node node);
	}

	/**
	 * Registers an extender.
	 */
	public static void addExtender(ShipNodeExtender extender) {
		extenders.add(extender);
	}

	/**
	 * Tells whether any extender finds the node run by an integrated warehouse management system.
	 */
	public boolean isIntegratedWithWMS() {
		for (ShipNodeExtender e : extenders) {
			// One true answer is enough, and later extenders are not asked. With none registered,
			// a node is never integrated.
			if (e.isIntegratedWithWMS(this)) {
				return true;
			}
		}
		return false;
	}
}
