package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_User_Printer_Preference;

/**
 * User printer preference record with no behavior beyond its parent class.
 */
public class YFS_User_Printer_PreferenceImpl
    extends YFS_User_Printer_Preference
{
}
