package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Customer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The customer bean: after a customer is inserted or updated, the update handlers modules
 * register save the objects it holds (answer sets, ...).
 */
public class YFS_CustomerImpl
    extends YFS_Customer
{
	/**
	 * Copy-on-write lets handlers register while a save is iterating; each loop sees the list as
	 * it stood when the loop began.
	 */
	private static final List<CustomerUpdateHandler> handlers = new CopyOnWriteArrayList<CustomerUpdateHandler>();

	/**
	 * Saves objects a customer holds when the customer is saved.
	 */
	public interface CustomerUpdateHandler {

		/** Saves the objects of the customer just inserted or updated. */
		void updateObjects(YFS_Customer customer);
	}

	/**
	 * Registers an update handler.
	 */
	public static void addUpdateHandler(CustomerUpdateHandler handler) {
		handlers.add(handler);
	}

	@Override
	public void afterInsert() {
		super.afterInsert();
		updateObjects();
	}

	@Override
	public void afterUpdate() {
		super.afterUpdate();
		updateObjects();
	}

	private void updateObjects() {
		// Handlers run in registration order. An exception from one skips the rest and propagates
		// out of afterInsert or afterUpdate.
		for (CustomerUpdateHandler h : handlers) {
			h.updateObjects(this);
		}
	}
}
