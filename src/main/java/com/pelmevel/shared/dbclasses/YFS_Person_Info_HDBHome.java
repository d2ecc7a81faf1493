package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Person_Info_H;

/**
 * The home of YFS_PERSON_INFO_H, the history of YFS_PERSON_INFO: its rows are person infos.
 */
public class YFS_Person_Info_HDBHome extends YFS_Person_InfoDBHome {

	/**
	 * Initializing this class first initializes YFS_Person_InfoDBHome, so both singletons exist
	 * once this one does.
	 */
	private static final YFS_Person_Info_HDBHome _instance = new YFS_Person_Info_HDBHome();

	protected YFS_Person_Info_HDBHome() {
		super("YFS_PERSON_INFO_H", YFS_Person_Info_H.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Person_Info_HDBHome getInstance() {
		return _instance;
	}
}
