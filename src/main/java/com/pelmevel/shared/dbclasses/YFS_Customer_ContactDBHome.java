/*
 * Ties the YFS_CUSTOMER_CONTACT table to its entity class through the base home and serves one
 * shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Customer_Contact;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CUSTOMER_CONTACT.
 */
public class YFS_Customer_ContactDBHome extends YFCEntityDBHome<YFS_Customer_Contact, YFS_Customer_Contact> {

	/**
	 * Built once during class initialization and never replaced.
	 */
	private static final YFS_Customer_ContactDBHome _instance = new YFS_Customer_ContactDBHome();

	protected YFS_Customer_ContactDBHome() {
		super("YFS_CUSTOMER_CONTACT", YFS_Customer_Contact.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Customer_ContactDBHome getInstance() {
		return _instance;
	}
}
