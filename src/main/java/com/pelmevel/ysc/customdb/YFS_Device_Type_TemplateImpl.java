package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Device_Type_Template;

/**
 * Device type template record with no behavior beyond its parent class.
 */
public class YFS_Device_Type_TemplateImpl
    extends YFS_Device_Type_Template
{
}
