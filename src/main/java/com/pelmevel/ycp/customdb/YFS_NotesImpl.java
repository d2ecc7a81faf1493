package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Notes;

/**
 * Notes record with no behavior beyond its parent class.
 */
public class YFS_NotesImpl
    extends YFS_Notes
{
}
