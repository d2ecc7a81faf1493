package com.pelmevel.ysc.ep.changeproject;

import com.pelmevel.shared.dbclasses.YFS_Change_ProjectDBHome;
import com.pelmevel.shared.dbi.YFS_Change_Project;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.changedata.YSCChangeDataRules;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * After the platform is initialized: when changes are managed in change projects, the default
 * change project (key DEFAULT), which collects the changes made outside any project, is made
 * (open, status 1100) if it does not exist yet.
 */
public class YSCPostInitializationEPImpl implements YCPExtension {
	private static YFCLogCategory cat = YFCLogCategory.instance(YSCPostInitializationEPImpl.class);

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		// Nothing is created when change projects are not managed.
		if (!YSCChangeDataRules.getInstance(env).isChangeProjectManagementEnabled()) {
			return;
		}
		YFS_Change_ProjectDBHome home = YFS_Change_ProjectDBHome.getInstance();
		// An existing default project is left alone, so running this on every start inserts it
		// once.
		if (home.selectWithPK(env, "DEFAULT") != null) {
			return;
		}
		YFS_Change_Project project = home.newEntityInstance(env);
		// The key has to be DEFAULT, the key looked up above, or every later start would insert
		// another default project.
		project.setColumnValue("CHANGE_PROJECT_KEY", "DEFAULT");
		project.setColumnValue("CHANGE_PROJECT_ID", "DEFAULT");
		project.setColumnValue("ORGANIZATION_CODE", "DEFAULT");
		project.setColumnValue("DESCRIPTION", "Default change project");
		// The default project starts open (1100), not as draft (1000), so it can collect changes
		// at once.
		project.setStatus("1100");
		project.insertNoKeyGen();
		cat.info("Default change project created");
	}
}
