/*
 * Binds YFS_PARTICIPANT_NOTE rows to their DB home; no accessors are declared, so all column work
 * uses the inherited entity methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Participant_NoteDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PARTICIPANT_NOTE.
 */
public class YFS_Participant_Note extends YFCEntity<YFS_Participant_Note> {

	public YFCEntityDBHome<YFS_Participant_Note, ?> getDBHomeInstance() {
		return YFS_Participant_NoteDBHome.getInstance();
	}
}
