package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Participant_Note;

/**
 * Participant note record with no behavior beyond its parent class.
 */
public class YFS_Participant_NoteImpl
    extends YFS_Participant_Note
{
}
