package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Customer_Contact;

/**
 * Customer contact record with no behavior beyond its parent class.
 */
public class YFS_Customer_ContactImpl
    extends YFS_Customer_Contact
{
}
