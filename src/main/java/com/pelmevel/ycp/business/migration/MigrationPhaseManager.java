/*
 * Moves one table's migration status through a fixed series of phases and returns a small document
 * echoing the result. The request names a table and a target phase; the table is resolved through
 * the entity repository, and the status row for that name in the "Migrate" domain is loaded.
 * Unless turned off, the target phase is checked against the phase read back from the row. The row
 * is then inserted, updated or deleted. Each phase is stored as three columns, a modifications
 * flag, a start flag and a sync status, which getCurrentPhase reads and transition writes.
 */
package com.pelmevel.ycp.business.migration;

import com.pelmevel.migration.MigrationComponentStatus;
import com.pelmevel.shared.dbclasses.YFS_Component_StatusDBHome;
import com.pelmevel.shared.dbi.YFS_Component_Status;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.util.YFSInitializer;

/** MigrationPhaseManager <br>
 * This class will be used to manage migration phase details.
 * 
 */

public class MigrationPhaseManager {
	public static final String PHASE_XMLNAME = "Phase";
	public static final String TABLENAME_XMLNAME = "TableName";

	/**
	 * Declaration order matters: validateTransition compares ordinals, so reordering these
	 * constants changes which transitions are allowed.
	 */
	private static enum Phase {
		INITIAL, BEGIN_PROPAGATION, BEGIN_MIGRATION, BEGIN_VERIFICATION, COMPLETE_VERIFICATION;

		/**
		 * Only exact upper-case names match. A void or unknown value throws YSC95_IA002, carrying
		 * the value as received in the Phase attribute.
		 */
		private static Phase getPhase(String phase) {
			if (!YFCCommon.isVoid(phase)) {
				switch (phase) {
				case INITIAL_PHASE:
					return INITIAL;
				case BEGIN_PROPAGATION_PHASE:
					return BEGIN_PROPAGATION;
				case BEGIN_MIGRATION_PHASE:
					return BEGIN_MIGRATION;
				case BEGIN_VERIFICATION_PHASE:
					return BEGIN_VERIFICATION;
				case COMPLETE_VERIFICATION_PHASE:
					return COMPLETE_VERIFICATION;
				default:
					break;
				}
			}
			YFCException ex = new YFCException("YSC95_IA002");
			ex.setAttribute(PHASE_XMLNAME, phase);
			throw ex;
		}
	}

	// XML Constants
	public static final String INITIAL_PHASE = "INITIAL";
	public static final String BEGIN_PROPAGATION_PHASE = "BEGIN_PROPAGATION";
	public static final String BEGIN_MIGRATION_PHASE = "BEGIN_MIGRATION";
	public static final String BEGIN_VERIFICATION_PHASE = "BEGIN_VERIFICATION";
	public static final String COMPLETE_VERIFICATION_PHASE = "COMPLETE_VERIFICATION";

	/**
	 * Resolved once when the class loads; the static block initializes the repository and fetches
	 * it again if the first lookup returns null.
	 */
	private static EntityRepository entityRepository = (EntityRepository) YFCEntityRepositoryImpl.getInstance();

	static {
		if (entityRepository == null) {
			YFSInitializer.initializeEntityRepository();
			entityRepository = (EntityRepository) YFCEntityRepositoryImpl.getInstance();
		}
	}

	/**
	 * This API manages migration phase of an entity.
	 */

	public static YFCDocument manageMigrationPhase(YFSContext ctx, YFCDocument input, YFCDocument outputTemplate) {
		YFCElement migrationPhaseXML = input.getDocumentElement();

		// The repository's table name is used from here on, for the query and the output, rather
		// than the raw attribute.
		String tableName = validateTableName(migrationPhaseXML.getAttribute(TABLENAME_XMLNAME));
		Phase phase = validatePhase(migrationPhaseXML.getAttribute(PHASE_XMLNAME));
		// Validation runs when the attribute is absent.
		boolean validateTransition = migrationPhaseXML.getBooleanAttribute("ValidateTransition", true);

		PLTQueryBuilder compStatusQuery = new PLTQueryBuilder((YFCEntityDBHome) YFS_Component_StatusDBHome.getInstance(),
				true).appendString("NAME", "=", tableName).appendAND()
						.appendString("DOMAIN", "=", "Migrate");

		// Null when no status row exists yet; validateTransition then skips its checks and
		// validateOperation builds a new row.
		YFS_Component_Status componentStatus = YFS_Component_StatusDBHome.getInstance()
				.selectWithWhere(ctx, compStatusQuery);

		// Defaults to "Manage", which creates the row if needed; "Modify" and "Delete" require an
		// existing row.
		String operation = migrationPhaseXML.getAttribute("Operation", "Manage").trim();

		if (validateTransition) {
			validateTransition(componentStatus, phase, operation);
		}

		transition(ctx, componentStatus, tableName, phase, operation);
		return getOutputXML(tableName, phase);

	}

	private static String validateTableName(String tableName) {

		// A void name and an unknown name both leave entity null, so both end in the same
		// YSC95_IA003.
		Entity entity = YFCCommon.isVoid(tableName) ? null: entityRepository.getEntityFromTableName(tableName);
		if (null == entity) {

			YFCException ex = new YFCException("YSC95_IA003");
			ex.setAttribute(TABLENAME_XMLNAME, tableName);
			throw ex;
		}

		return entity.getTableName();
	}

	private static Phase validatePhase(String phase) {
		// Void check avoided here to reuse same exception
		// ex for null and non-null phase values
		if (!YFCCommon.isVoid(phase)) {
			// Upper-casing and trimming lets " begin_migration " match "BEGIN_MIGRATION".
			phase = phase.toUpperCase().trim();
		}
		return Phase.getPhase(phase);
	}

	private static Phase getCurrentPhase(YFS_Component_Status componentStatus) {

		String syncModifications = componentStatus.getSync_Modifications();
		MigrationComponentStatus syncStatus = MigrationComponentStatus.valueOf(componentStatus.getSync_Status());
		String startSync = componentStatus.getStart_Sync();

		// The modifications flag is checked first, so any row without "Y" reads as INITIAL
		// whatever its status. A row written by COMPLETE_VERIFICATION ("N", "Y", CONFIRMED)
		// therefore reads back as INITIAL.
		if (!YFCCommon.equals(syncModifications, "Y")) {
			return Phase.INITIAL;
		} else if (!YFCCommon.equals(startSync, "Y")) {
			return Phase.BEGIN_PROPAGATION;
		} else {
			// Once both flags are "Y", NOT_STARTED, IN_PROGRESS and COMPLETE all count as
			// BEGIN_MIGRATION.
			switch (syncStatus) {
			case NOT_STARTED:
				return Phase.BEGIN_MIGRATION;
			case IN_PROGRESS:
				return Phase.BEGIN_MIGRATION;
			case COMPLETE:
				return Phase.BEGIN_MIGRATION;
			case VERIFYING:
				return Phase.BEGIN_VERIFICATION;
			case CONFIRMED:
				return Phase.COMPLETE_VERIFICATION;
			default:
				break;
			}
		}

		throw new YFCException("Invalid Sync Status");

	}

	private static void validateTransition(YFS_Component_Status componentStatus, Phase phase, String operation) {

		if (null == componentStatus || "Delete".equalsIgnoreCase(operation)) {
			/*
			 * Ignore this validation
			 */
			return;
		}

		Phase currentPhase = getCurrentPhase(componentStatus);

		// Rejects BEGIN_MIGRATION while the row still reads as INITIAL, so propagation has to
		// begin first. For example, a row with modifications flag "N" fails with YSC95_IA004.
		// INITIAL is checked against the raw CONFIRMED status because a confirmed row already
		// reads as INITIAL.
		if ((phase == Phase.BEGIN_MIGRATION && currentPhase.ordinal() < Phase.BEGIN_PROPAGATION.ordinal())
				|| (phase == Phase.INITIAL && YFCCommon.equals(componentStatus.getSync_Status(), "CONFIRMED"))) {
			YFCException ex = new YFCException("YSC95_IA004");
			ex.setAttribute(TABLENAME_XMLNAME, componentStatus.getName());
			ex.setAttribute(PHASE_XMLNAME, phase.toString());
			ex.setAttribute("CurrentPhase", currentPhase.toString());
			throw ex;
		} else if (phase.ordinal() >= Phase.BEGIN_VERIFICATION.ordinal()
				&& !YFCCommon.equals(componentStatus.getSync_Status(), "COMPLETE")) {
			YFCException ex = new YFCException("YSC95_IA005");
			ex.setAttribute(TABLENAME_XMLNAME, componentStatus.getName());
			ex.setAttribute(PHASE_XMLNAME, phase.toString());
			ex.setAttribute("SyncStatus", componentStatus.getSync_Status());
			throw ex;
		}

	}

	private static void transition(YFSContext ctx, YFS_Component_Status componentStatus, String tableName, Phase phase,
			String operation) {
		// Returns a non-null row, either the loaded one or a new unsaved one.
		componentStatus = validateOperation(ctx, componentStatus, tableName, operation);

		// The row is deleted and nothing further is written for it.
		if ("Delete".equals(operation)) {
			componentStatus.delete();
			return;
		}

		// Each phase sets all three columns, so no value from the previous phase carries over.
		switch (phase) {
		case INITIAL:
			componentStatus.setSync_Modifications("N");
			componentStatus.setStart_Sync("N");
			componentStatus.setSync_Status(MigrationComponentStatus.NOT_STARTED.toString());
			break;
		case BEGIN_PROPAGATION:
			componentStatus.setSync_Modifications("Y");
			componentStatus.setStart_Sync("N");
			componentStatus.setSync_Status(MigrationComponentStatus.NOT_STARTED.toString());
			break;
		case BEGIN_MIGRATION:
			componentStatus.setSync_Modifications("Y");
			componentStatus.setStart_Sync("Y");
			componentStatus.setSync_Status(MigrationComponentStatus.NOT_STARTED.toString());
			break;
		case BEGIN_VERIFICATION:
			componentStatus.setSync_Modifications("Y");
			componentStatus.setStart_Sync("Y");
			componentStatus.setSync_Status(MigrationComponentStatus.VERIFYING.toString());
			break;
		case COMPLETE_VERIFICATION:
			componentStatus.setSync_Modifications("N");
			componentStatus.setStart_Sync("Y");
			componentStatus.setSync_Status(MigrationComponentStatus.CONFIRMED.toString());
			break;
		default:
			break;
		}

		// A row built by validateOperation is new and gets inserted; a loaded row is updated.
		if (componentStatus.isNewRecord()) {
			componentStatus.insert();
		} else {
			componentStatus.update();
		}

	}

	private static YFS_Component_Status validateOperation(YFSContext ctx, YFS_Component_Status componentStatus,
			String tableName, String operation) {

		// Only Delete and Modify need an existing row; any other operation goes on to create one.
		if (null == componentStatus && ("Delete".equals(operation) || "Modify".equals(operation))) {
			YFCException ex = new YFCException("YSC95_IA001");
			ex.setAttribute(TABLENAME_XMLNAME, tableName);
			throw ex;
		}
		if (null == componentStatus) {
			componentStatus = YFS_Component_Status.newInstance(ctx);
			componentStatus.setName(tableName);
			componentStatus.setDomain("Migrate");
		}

		return componentStatus;
	}

	private static YFCDocument getOutputXML(String tableName, Phase phase) {
		// The phase is written as the enum constant name, which equals the matching XML constant,
		// so the output can be sent back as input.
		YFCDocument output = YFCDocument.createDocument("MigrationPhase");
		YFCElement migrationPhaseXML = output.getDocumentElement();
		migrationPhaseXML.setAttribute(TABLENAME_XMLNAME, tableName);
		migrationPhaseXML.setAttribute(PHASE_XMLNAME, phase.toString());

		return output;
	}

}
