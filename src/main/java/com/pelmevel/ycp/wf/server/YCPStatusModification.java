package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.dbclasses.YFS_Process_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Process_Type;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The process types that status modifications are configured for: the process type of a
 * document type and base process type (YFS_PROCESS_TYPE), and, per base process type, the status
 * entities it has, registered at start.
 */
public class YCPStatusModification {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPStatusModification.class);

	/**
	 * A plain HashMap that is written only in the synchronized method below.
	 */
	private static final Map<String, Map<String, Object>> registeredProcessTypes = new HashMap<String, Map<String, Object>>();

	/**
	 * Registers the status entities of a base process type: pairs of a status entity name (such
	 * as ORDER) and a prototype instance of its entity.
	 */
	public static synchronized void registerProcessType(String sBaseProcessType, Object[] statusEntities) {
		Map<String, Object> entities = new LinkedHashMap<String, Object>();
		// Stepping in pairs means that a trailing element with no partner is ignored.
		for (int i = 0; i + 1 < statusEntities.length; i += 2) {
			// A name repeated in the array keeps its first position but takes the later entity.
			entities.put((String) statusEntities[i], statusEntities[i + 1]);
		}
		// Registering a base process type again replaces all of its earlier entities.
		registeredProcessTypes.put(sBaseProcessType, entities);
		if (cat.isDebugEnabled()) {
			cat.debug("Registered process type " + sBaseProcessType + " with " + entities.keySet());
		}
	}

	/**
	 * The key of the process type of the document type and base process type, or null when none
	 * is configured.
	 */
	public static String getProcessType(YFSContext oEnv, String sDocumentType, String sBaseProcessType) {
		PLTQueryBuilder qb = new PLTQueryBuilder(YFS_Process_TypeDBHome.getInstance());
		// The process type is selected by both the document type and the base process type.
		qb.appendString("DOCUMENT_TYPE", "=", sDocumentType);
		qb.appendAND().appendString("BASE_PROCESS_TYPE", "=", sBaseProcessType);
		YFS_Process_Type oType = YFS_Process_TypeDBHome.getInstance().selectWithWhere(oEnv, qb);
		return oType == null ? null : oType.getProcess_Type_Key();
	}
}
