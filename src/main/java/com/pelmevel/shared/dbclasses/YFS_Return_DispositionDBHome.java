/*
 * One shared home for YFS_RETURN_DISPOSITION, tied to the YFS_Return_Disposition row class.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Return_Disposition;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_RETURN_DISPOSITION.
 */
public class YFS_Return_DispositionDBHome extends YFCEntityDBHome<YFS_Return_Disposition, YFS_Return_Disposition> {

	/**
	 * Static final and eager: set when the class initializes, so every getInstance call sees this
	 * object.
	 */
	private static final YFS_Return_DispositionDBHome _instance = new YFS_Return_DispositionDBHome();

	protected YFS_Return_DispositionDBHome() {
		super("YFS_RETURN_DISPOSITION", YFS_Return_Disposition.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Return_DispositionDBHome getInstance() {
		return _instance;
	}
}
