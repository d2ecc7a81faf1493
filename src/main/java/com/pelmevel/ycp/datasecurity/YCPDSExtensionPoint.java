package com.pelmevel.ycp.datasecurity;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A data-security implementation, named in YCPDSExtensionPointRegistry for database operations
 * (beforeList, beforeCount, beforeSelect, beforeInsert, beforeUpdate, beforeDelete,
 * beforeUpdateWithWhere, beforeDeleteWithWhere). The DB home runs it before the operation while
 * PLTDataSecurityUtil has data security on.
 */
public interface YCPDSExtensionPoint {

	/**
	 * Runs before the operation on the home's table with the entity written (null for reads and
	 * deletes by condition) and the condition (null for entity writes). Returns the condition to
	 * use instead (the given one when nothing is added); a refused write throws.
	 */
	PLTQueryBuilder before(YFSContext ctx, String operation, YFCEntityDBHome<?, ?> home, YFCEntity<?> entity,
			PLTQueryBuilder qb);
}
