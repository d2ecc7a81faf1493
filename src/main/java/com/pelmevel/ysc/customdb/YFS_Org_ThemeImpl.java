package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Org_Theme;

/**
 * Org theme record with no behavior beyond its parent class.
 */
public class YFS_Org_ThemeImpl
    extends YFS_Org_Theme
{
}
