package com.pelmevel.ssi.provider.wrapper;

/**
 * Told by {@link DbIndexStatusManager} when the working flag of an action of an index is seen to
 * change in YFS_INDEX_STATUS, whoever changed it.
 */
public interface StatusChangeListener {

	/**
	 * The flag of the action for the index went from oldValue to newValue (true means working).
	 */
	public void notify(Action action, String index, boolean oldValue, boolean newValue);
}
