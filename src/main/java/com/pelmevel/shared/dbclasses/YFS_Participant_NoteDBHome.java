/*
 * Exposes one home object for the YFS_PARTICIPANT_NOTE table, made eagerly and shared by every
 * caller of getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Participant_Note;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_PARTICIPANT_NOTE.
 */
public class YFS_Participant_NoteDBHome extends YFCEntityDBHome<YFS_Participant_Note, YFS_Participant_Note> {

	private static final YFS_Participant_NoteDBHome _instance = new YFS_Participant_NoteDBHome();

	protected YFS_Participant_NoteDBHome() {
		// Hands the base this table's name and the YFS_Participant_Note class, which also serves
		// as both type arguments.
		super("YFS_PARTICIPANT_NOTE", YFS_Participant_Note.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Participant_NoteDBHome getInstance() {
		return _instance;
	}
}
