/*
 * Binds the YFS_NOTES table to the YFS_Notes row class and provides one shared home object.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Notes;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_NOTES.
 */
public class YFS_NotesDBHome extends YFCEntityDBHome<YFS_Notes, YFS_Notes> {

	private static final YFS_NotesDBHome _instance = new YFS_NotesDBHome();

	protected YFS_NotesDBHome() {
		// Hands the table name and row class to the base home.
		super("YFS_NOTES", YFS_Notes.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_NotesDBHome getInstance() {
		return _instance;
	}
}
