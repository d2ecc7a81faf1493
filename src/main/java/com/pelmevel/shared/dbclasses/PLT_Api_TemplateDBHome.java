/*
 * Binds the table name PLT_API_TEMPLATE to the entity class PLT_Api_Template in a single home,
 * which getInstance hands out.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.PLT_Api_Template;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of PLT_API_TEMPLATE.
 */
public class PLT_Api_TemplateDBHome extends YFCEntityDBHome<PLT_Api_Template, PLT_Api_Template> {

	/**
	 * Created once, when the class is initialized, so it already exists before any getInstance
	 * call.
	 */
	private static final PLT_Api_TemplateDBHome _instance = new PLT_Api_TemplateDBHome();

	protected PLT_Api_TemplateDBHome() {
		super("PLT_API_TEMPLATE", PLT_Api_Template.class);
	}

	/**
	 * The single instance.
	 */
	public static PLT_Api_TemplateDBHome getInstance() {
		return _instance;
	}
}
