/*
 * Static service methods that validate data-sync profile, subscription, target and DB-import
 * requests, list sync targets, DB exports and profiles, mark entity-change rows exported for full
 * syncs, and compute export sequence numbers, file names and directories. Each manage method casts
 * the environment to YFSContext, fetches the API output template, runs validation checks, then
 * calls YCPEntityApi with the entity API name. The list methods combine organization-configuration
 * and attribute where clauses in one PLTQueryBuilder, then page or read up to 1000 rows. Full-sync
 * marking issues UPDATE statements on YFS_ENTITY_CHANGE, consulting YSCChangeDataExportStruct per
 * organization and start time to skip marking already done.
 */
package com.pelmevel.ysc.business.datasync;

import com.ibm.icu.lang.UCharacter;
import com.sterlingcommerce.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.dbclasses.YFS_Entity_ChangeDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_QueryDBHome;
import com.pelmevel.shared.dbclasses.YFS_Sync_DB_ExportDBHome;
import com.pelmevel.shared.dbclasses.YFS_Sync_ProfileDBHome;
import com.pelmevel.shared.dbclasses.YFS_Sync_SubscriptionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Sync_TargetDBHome;
import com.pelmevel.shared.dbi.YFS_Entity_Change;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Query;
import com.pelmevel.shared.dbi.YFS_Sync_DB_Export;
import com.pelmevel.shared.dbi.YFS_Sync_Profile;
import com.pelmevel.shared.dbi.YFS_Sync_Subscription;
import com.pelmevel.shared.dbi.YFS_Sync_Target;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.shared.ysc.struct.YSCChangeDataExportStruct;
import com.pelmevel.shared.ysc.util.YSCExecuteSqlUtil;
import com.pelmevel.shared.ysc.util.YSCMultiSchemaHelper;
import com.pelmevel.shared.ysc.util.YSCSQLUtils;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.ycp.common.YCPConfigurationManager;
import com.pelmevel.ycp.common.YCPOrgConfiguration;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dblayer.page.YFCDBPageManager;
import com.pelmevel.yfc.dblayer.page.YFCPageData;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no instance state; every method and field is static.
 */
public class YSCDataSyncManager {

	/**
	 * Shared logger; public operations bracket their work with beginTimer and endTimer under an
	 * operation name, in most methods inside a finally block so the timer closes even when a step
	 * throws.
	 */
	private static YFCLogCategory cat = YFCLogCategory
			.instance(YSCDataSyncManager.class.getName());

	public YSCDataSyncManager() {
	}

	/** validates the sync profile input and calls the manageSyncProfile api
	 */
	public static YFCDocument manageSyncProfile(YFSEnvironment env,
			org.w3c.dom.Document inDoc) {
		cat.beginTimer("manageSyncProfile");
		try {
			// get the document
			YFCElement inpDoc = YFCDocument.getDocumentFor(inDoc)
					.getDocumentElement();
			// docInput wraps the same caller document as inpDoc and is what both the template
			// lookup and the entity API call below receive.
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);

			YFSContext ctx = (YFSContext) env;
			// The output template is resolved from the API name and the input before validation
			// runs, and the same element shapes the entity API's output.
			YFCElement outTemplate = getDataSyncTemplate(ctx,
					"manageSyncProfile", docInput);

			// With manageProfile true the table group is checked even for an existing profile; an
			// existing profile sent with Operation Create is refused, and a new one needs an
			// OrganizationCode found in the cache.
			validateProfileInput(env, inpDoc, true);

			// Call the API
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"manageSyncProfile", docInput, outTemplate);

			return outDoc;
		} finally {
			cat.endTimer("manageSyncProfile");
		}
	}

	/** manages the input and calls the api
	 */
	public static YFCDocument manageSyncSubscription(YFSEnvironment env,
			org.w3c.dom.Document inDoc) {
		cat.beginTimer("manageSyncSubscription");
		try {
			// get the document
			YFCElement inpDoc = YFCDocument.getDocumentFor(inDoc)
					.getDocumentElement();
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);

			YFSContext ctx = (YFSContext) env;
			YFCElement outTemplate = getDataSyncTemplate(ctx,
					"manageSyncSubscription", docInput);

			// Runs on the caller's element: the subscription or its organization must exist, every
			// child of SyncProfileList passes validateProfileInput without the forced table-group
			// check, and each listed target or its organization must exist.
			validateSubscriptionInput(env, inpDoc);

			// The API gets a fresh document parsed from the element's string form, not the
			// caller's document object; its SyncProfileList is made the SyncProfileSubscriptionList
			// whose rows link the subscription saved to its profiles.
			YFCDocument docEntity = YFCDocument.getDocumentFor(inpDoc.toString());
			// A profile named by ID and organization is linked by its key; one that does not exist
			// yet is first created, as manageSyncProfile creates one.
			for (YFCElement eProfile : docEntity.getDocumentElement().getChildElement("SyncProfileList", true).getChildren()) {
				// Rows that already carry a SyncProfileKey are kept as given; keyless rows are
				// resolved by SyncProfileID and OrganizationCode.
				if (YFCCommon.isVoid(eProfile.getAttribute("SyncProfileKey"))) {
					// getProfile matches the ID case-insensitively and throws YSC921_0006 when the
					// row has no key and lacks the ID or the organization, which validation above
					// would already have raised for the same row.
					YFS_Sync_Profile oProfile = getProfile(env, eProfile);
					// A profile that does not exist is created by calling the entity API directly
					// rather than manageSyncProfile, and its new key is read from the root of the
					// returned document.
					eProfile.setAttribute("SyncProfileKey", oProfile != null ? oProfile.getPrimaryKey()
							: YCPEntityApi.getInstance().invoke(ctx, "manageSyncProfile", YFCDocument.getDocumentFor(eProfile.getString()))
									.getDocumentElement().getAttribute("SyncProfileKey"));
				}
			}
			// Must run after the keys are filled in: it copies each SyncProfileKey into a new
			// SyncProfileSubscription row and then removes SyncProfileList, so the subscription
			// API never sees the profile list itself.
			manipulateSyncSubscriptionXML(env, docEntity);
			// The saved subscription's key comes back on the output root; before this call the
			// link rows only hold a subscription key if the input root had one.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"manageSyncSubscription", docEntity, outTemplate);
			// getChildElement with true creates an empty list when no SyncProfile rows existed, so
			// the loop runs zero times. Each link gets the saved subscription key and is stored
			// with its own manageSyncProfileSubscription call, after the subscription row exists.
			for (YFCElement eLink : docEntity.getDocumentElement().getChildElement("SyncProfileSubscriptionList", true).getChildren()) {
				eLink.setAttribute("SyncSubscriptionKey", outDoc.getDocumentElement().getAttribute("SyncSubscriptionKey"));
				YCPEntityApi.getInstance().invoke(ctx, "manageSyncProfileSubscription", YFCDocument.getDocumentFor(eLink.getString()));
			}

			return outDoc;
		} finally {
			cat.endTimer("manageSyncSubscription");
		}

	}

	/** validates a sync target and calls the manageSyncTarget api
	 */
	public static YFCDocument manageSyncTarget(YFSEnvironment env,
			org.w3c.dom.Document inDoc) {
		cat.beginTimer("manageSyncTarget");
		try {
			YFCElement inpDoc = YFCDocument.getDocumentFor(inDoc)
					.getDocumentElement();
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);

			YFSContext ctx = (YFSContext) env;
			YFCElement outTemplate = getDataSyncTemplate(ctx, "manageSyncTarget", docInput);

			// The target must exist by SyncTargetKey, or by SyncTargetID plus OrganizationCode, or
			// else its organization must exist; otherwise YSC921_0007 carries the organization
			// code. targetExists can throw YSC921_0008 first when no key is given and the ID or
			// organization is null.
			validateTargetInput(env, inpDoc);

			// The API receives a document reparsed from the element's string form, together with
			// the template.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"manageSyncTarget",
					YFCDocument.getDocumentFor(inpDoc.toString()), outTemplate);

			if (!YFCObject.isVoid(outTemplate.getAttribute("TargetingOutput"))){
			}
			return outDoc;
		} finally {
			cat.endTimer("manageSyncTarget");
		}

	}

	/** validates input and calls manager
	 */
	public static YFCDocument manageSyncDBImport(YFSEnvironment env,
			org.w3c.dom.Document inDoc) {
		cat.beginTimer("manageSyncDBImport");
		try {
			// get the document
			YFCElement inpDoc = YFCDocument.getDocumentFor(inDoc)
					.getDocumentElement();
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);

			YFSContext ctx = (YFSContext) env;
			YFCElement outTemplate = getDataSyncTemplate(ctx,
					"manageSyncDBImport", docInput);

			// Validate the input
			validateSyncDBInput((YFSContext) env, inpDoc);

			// Reached only when SyncType is one of the cached sync-type common codes and
			// ProfileOrganizationCode names an organization found in the cache.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"manageSyncDBImport",
					YFCDocument.getDocumentFor(inpDoc.toString()), outTemplate);
			return outDoc;
		} finally {
			cat.endTimer("manageSyncDBImport");
		}

	}

	/**  returns the list of sync targets, restricted to the target of the
	 *   TargetingOrg when one is passed
	 */
	public static YFCDocument getSyncTargetList(YFSEnvironment env,
			org.w3c.dom.Document inDoc) {
		cat.beginTimer("getSyncTargetList");
		try {
			// get the document
			YFCElement inpDoc = YFCDocument.getDocumentFor(inDoc)
					.getDocumentElement();
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);

			YFSContext ctx = (YFSContext) env;
			YFCElement outTemplate = getDataSyncTemplate(ctx, "getSyncTargetList", docInput);

			// TargetingOrg narrows the list to the single target recorded in that organization's
			// Sync_Target_ID.
			if (inpDoc.hasAttribute("TargetingOrg")){
				String sTargetID = getTargetFromTargetingOrg(ctx, inpDoc.getAttribute("TargetingOrg"));
				// A null target ID, from a missing organization or a null Sync_Target_ID, returns
				// an empty SyncTargetList without calling listSyncTarget.
				if (sTargetID == null){
					if (!YFCObject.isVoid(inpDoc.getChildElement("Paginate"))) {
						// For a paginated request the empty result still carries page output: one
						// valid page numbered 1, flagged both first and last, with page size 1 and
						// start row 1, rendered under a SyncTargetList root.
						YFCPageData pageData = new YFCPageData();
						pageData.isValidPage = true;
						pageData.pageNumber = 1;
						pageData.isFirstPage = true;
						pageData.isLastPage = true;
						pageData.pageSize = 1;
						pageData.startRowNumber = 1;
						YFCDocument oPageDoc = YFCDocument.createDocument("SyncTargetList");
						return YFCDBPageManager.formPageOutput(ctx, pageData, oPageDoc, oPageDoc.getDocumentElement()).getOwnerDocument();
					}
					else{
						return YFCDocument.createDocument("SyncTargetList");
					}
				}
				if (inpDoc.hasAttribute("SyncTargetID")){
					// A requested SyncTargetID that differs from the organization's target,
					// compared case-sensitively, cannot match, so the same empty result is
					// returned.
					if (!inpDoc.getAttribute("SyncTargetID").equals(sTargetID)){
						if (!YFCObject.isVoid(inpDoc.getChildElement("Paginate"))) {
							YFCPageData pageData = new YFCPageData();
							pageData.isValidPage = true;
							pageData.pageNumber = 1;
							pageData.isFirstPage = true;
							pageData.isLastPage = true;
							pageData.pageSize = 1;
							pageData.startRowNumber = 1;
							YFCDocument oPageDoc = YFCDocument.createDocument("SyncTargetList");
							return YFCDBPageManager.formPageOutput(ctx, pageData, oPageDoc, oPageDoc.getDocumentElement()).getOwnerDocument();
						}
						else{
							return YFCDocument.createDocument("SyncTargetList");
						}
					}
				}
				else{
					//	Map the Targeting Org to the Sync Target ID from the given Targeting Org Code.
					inpDoc.setAttribute("SyncTargetID", sTargetID);
				}
			}
			// inpDoc may now carry the SyncTargetID filled in above; listSyncTarget gets a copy
			// reparsed from its string form along with the template.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"listSyncTarget",
					YFCDocument.getDocumentFor(inpDoc.toString()), outTemplate);
			return outDoc;
		} finally {
			cat.endTimer("getSyncTargetList");
		}
	}

	/**
	 * returns the list of sync DB exports for the input
	 */
	public static YFCDocument getSyncDBExportList(YFSEnvironment env,
			org.w3c.dom.Document inDoc) {
		cat.beginTimer("getSyncDBExportList");
		try {
			YFCElement inpDoc = YFCDocument.getDocumentFor(inDoc)
					.getDocumentElement();
			// Here docInput is the owner document of inpDoc itself, so the template lookup reads
			// the input before OrganizationCode is removed below.
			YFCDocument docInput = inpDoc.getOwnerDocument();

			YFSContext ctx = (YFSContext) env;
			YFCElement outTemplate = getDataSyncTemplate(ctx,
					"getSyncDBExportList", docInput);

			// CallingOrganizationCode takes precedence and OrganizationCode is the fallback; with
			// neither, no configuration clause restricts the rows.
			String sCallingOrg = inpDoc
					.getAttribute("CallingOrganizationCode");
			if (sCallingOrg == null) {
				sCallingOrg = inpDoc.getAttribute("OrganizationCode");
			}
			String sTableGroup = inpDoc.getAttribute("TableGroup");

			PLTQueryBuilder oPLT = new PLTQueryBuilder(false);
			// TableGroup is required here even when no calling organization is given; YFS10364
			// carries a null TableGroup attribute.
			if (sTableGroup == null) {
				YFCException ex = new YFCException("YFS10364");
				ex.setAttribute("TableGroup", null);
				throw ex;
			}

			// The configuration where clause for the calling organization and table group is built
			// with the sync profile DB home and opens the query with WHERE.
			if (sCallingOrg != null) {
				oPLT.appendWHERE().appendQueryBuilder(
						YCPConfigurationManager.getInstance()
								.getWhereClauseForConfigTablesPS(ctx,
										sCallingOrg, null, null, sTableGroup,
										(YFCEntityDBHome) YFS_Sync_ProfileDBHome.getInstance()));
			}

			// OrganizationCode has already served as the fallback above; removing it keeps it out
			// of the attribute-derived clause that getWhereClausePS builds from this element.
			inpDoc.removeAttribute("OrganizationCode");
			PLTQueryBuilder oPLTExportWhere = new PLTQueryBuilder(false);
			oPLTExportWhere = YFS_Sync_DB_ExportDBHome.getInstance()
					.getWhereClausePS(inpDoc);

			// Attribute conditions join with WHERE when no configuration clause was written,
			// otherwise with AND, and are wrapped in parentheses so they combine as one unit with
			// the configuration clause.
			if (oPLTExportWhere.hasQueryAdded()) {
				if (sCallingOrg == null) {
					oPLT.appendWHERE();

				} else {
					oPLT.appendAND();
				}

				oPLT.appendOpenParenthesis().appendQueryBuilder(
						oPLTExportWhere).appendCloseParenthesis();
			}

			YFCElement ePageInfoElem = inpDoc.getChildElement("Paginate");
			YFCElement eOrderBy = inpDoc.getChildElement("OrderBy");
			List<YFS_Sync_DB_Export> oExport = new ArrayList<YFS_Sync_DB_Export>();
			YFCDocument outDoc = YFCDocument.createDocument("SyncDBExportList");
			YFCElement outElem = outDoc.getDocumentElement();
			boolean isPaginated = false;

			// With Paginate, getPage fills oExport with only the requested page's rows and returns
			// page metadata, which formPageOutput renders under a Page root; its PageData child is
			// then imported into the output.
			if (ePageInfoElem != null) {
				isPaginated = true;
				YFCDocument oPageDataDoc = YFCDocument.createDocument("Page");

				if (cat.isDebugEnabled()) {
					cat
							.debug("Calling getPage with Page information: "
									+ ePageInfoElem.getString());
				}

				YFCPageData oPageData = YFCDBPageManager.getPage(ctx,
						(YFCEntityDBHome) YFS_Sync_DB_ExportDBHome.getInstance(),
						oExport, oPLT, ePageInfoElem, eOrderBy, null);

				if (oPageData != null) {
					YFCElement ePageDataRoot = oPageDataDoc
							.getDocumentElement();
					YFCDBPageManager.formPageOutput(ctx, oPageData,
							oPageDataDoc, ePageDataRoot);
				}

				if (oPageDataDoc != null
						&& oPageDataDoc.getDocumentElement() != null) {
					YFCElement ePageData = oPageDataDoc.getDocumentElement()
							.getChildElement("PageData");
					if (ePageData != null) {
						outElem.importNode(ePageData);
					}
				}

			} else if (eOrderBy != null) {
				YFS_Sync_DB_ExportDBHome.getInstance().listWithWhere(ctx, oPLT,
						YFS_Sync_DB_ExportDBHome.getInstance().getOrderByClause(
								eOrderBy), oExport, 1000);
			} else {
				YFS_Sync_DB_ExportDBHome.getInstance().listWithWhere(ctx, oPLT,
						oExport, 1000);
			}

			// An empty result returns a bare SyncDBExportList without TotalNumberOfRecords, even
			// when the template asks for it.
			if ((oExport != null) && (oExport.size() > 0)) {

				// Paged, the total comes from countWithWhere over the whole query; unpaged, it is
				// the number of rows read, which cannot exceed 1000.
				if (outTemplate.hasAttribute("TotalNumberOfRecords")) {
					outElem
							.setAttribute("TotalNumberOfRecords",
									(isPaginated) ? YFS_Sync_DB_ExportDBHome
											.getInstance().countWithWhere(ctx,
													oPLT) : (long) oExport
											.size());
				}

				// Rows are rendered with the first SyncDBExport element of the template; without
				// such an element the rows are read but none are written.
				YFCElement oTemplate = (YFCElement) outTemplate
						.getElementsByTagName("SyncDBExport").item(0);
				YFCElement exportElem = null;
				if (oTemplate != null) {
					for (YFS_Sync_DB_Export oDBExport : oExport) {
						exportElem = (oDBExport.getXML(outDoc, oTemplate));
						outElem.appendChild(exportElem);
					}
				}
			}
			return outElem.getOwnerDocument();
		} finally {
			cat.endTimer("getSyncDBExportList");
		}

	}

	/**
	 * Lists sync profiles visible to the calling organization: the configuration clause for one
	 * TableGroup, or for every table-group common code when none is given, is combined with
	 * conditions from the other input attributes, then the rows are paged or read up to 1000 and
	 * rendered through the SyncProfile template element.
	 */
	public static YFCDocument getSyncProfileList(YFSEnvironment env,
			org.w3c.dom.Document inDoc) {
		cat.beginTimer("getSyncProfileList");
		try {
			// get the document
			YFCElement inpDoc = YFCDocument.getDocumentFor(inDoc)
					.getDocumentElement();
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);

			YFSContext ctx = (YFSContext) env;
			YFCElement outTemplate = getDataSyncTemplate(ctx,
					"getSyncProfileList", docInput);

			String sCallingOrg = inpDoc
					.getAttribute("CallingOrganizationCode");
			if (sCallingOrg == null) {
				sCallingOrg = inpDoc.getAttribute("OrganizationCode");
			}
			String sTableGroup = inpDoc.getAttribute("TableGroup");

			PLTQueryBuilder oPLT = new PLTQueryBuilder(false);

			if (sCallingOrg != null) {
				if (YFCObject.isVoid(sTableGroup)) {
					List<String> oTablegroups =
						YSCFactory.getCache(ctx).getTableGroupCommonCodes(ctx);

					// All per-group clauses are placed inside one pair of parentheses right after
					// WHERE.
					oPLT.appendWHERE().appendOpenParenthesis();

					// OR together the clauses of the table groups that add new organizations
					int i = 0;
					boolean first = true;
					List<String> orgNames = new ArrayList<String>();
					// Each group's organization list is fetched with the profile table's
					// organization and node columns; a group contributes a clause only when it
					// brings at least one organization code not seen in an earlier group.
					for (String group : oTablegroups) {
						YFS_Sync_ProfileDBHome dbhome = YFS_Sync_ProfileDBHome.getInstance();
						YCPOrgConfiguration oOrgConfig = YCPConfigurationManager.
								getInstance().getOrganizationListWithEntity(
										ctx, sCallingOrg, null, null, group,
										dbhome.getTableName(),
										dbhome.getOrgColumnName(),
										dbhome.getNodeColumnName());
						boolean notThere = false;
						for (Object obj : oOrgConfig.getOrgList()) {
							YFS_Organization org = (YFS_Organization) obj;
							if (!orgNames.contains(org.getOrganization_Code())) {
								notThere = true;
								orgNames.add(org.getOrganization_Code());
							}
						}
						i++;
						if (notThere) {
							// Inside the loop i never exceeds the number of groups, so the test
							// reduces to !first and OR precedes every written clause but the
							// first. Example: groups G1, G2, G3 with organizations {A}, {A}, {A,
							// B} write G1's clause, skip G2, then write OR and G3's clause.
							if (i <= oTablegroups.size() && !first)
								oPLT.appendOR();
							else
								first = false;
							oPLT.appendQueryBuilder(YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(ctx,
									sCallingOrg, null, null, group, ((YFCEntityDBHome) YFS_Sync_ProfileDBHome.getInstance()
									)));
						}
					}

					oPLT.appendCloseParenthesis();

				} else {
					/**
					 * Test to see if the group is valid.
					 */
					List<String> oTablegroups =
						YSCFactory.getCache(ctx).getTableGroupCommonCodes(ctx);
					// An explicit TableGroup must exactly match one of the cached table-group
					// common codes; otherwise YSC921_0002 names the group.
					if (oTablegroups.contains(sTableGroup) == false) {
						Map<String, String> errorMap =
							new HashMap<String, String>();
						errorMap.put("TableGroup", sTableGroup);
						YFCException ex = new YFCException("YSC921_0002");
						ex.setAttributes(errorMap);
						throw ex;
					}

					oPLT.appendWHERE().appendQueryBuilder(
							YCPConfigurationManager.getInstance()
									.getWhereClauseForConfigTablesPS(ctx,
											sCallingOrg, null, null,
											sTableGroup,
											(YFCEntityDBHome) YFS_Sync_ProfileDBHome.getInstance()));
				}
			}

			// Removed so the organization code, already used for the configuration clause, is not
			// also read as a profile attribute by getWhereClauseNode.
			inpDoc.removeAttribute("OrganizationCode");
			YFCQueryBuilder.EntityNode query = YFS_Sync_ProfileDBHome
					.getInstance().getWhereClauseNode(ctx, inpDoc, true);

			PLTQueryBuilder oPLTExportWhere = new PLTQueryBuilder(
					new YFCQueryBuilder().getWhereClausePS(query));

			if (oPLTExportWhere.hasQueryAdded()) {
				if (sCallingOrg == null) {
					oPLT.appendWHERE();
				} else {
					oPLT.appendAND();
				}

				// The readable clause is taken to open with the word WHERE padded by a space on
				// each side; dropping those seven characters leaves only the condition, which is
				// nested in parentheses after WHERE or AND.
				String whereClause = oPLTExportWhere.getReadableWhereClause();

				oPLT.appendOpenParenthesis().append(
						whereClause.substring(" WHERE ".length()))
						.appendCloseParenthesis();
			}

			if (cat.isDebugEnabled()) {
				cat.debug(oPLT.getReadableWhereClause());
			}

			YFCElement ePageInfoElem = inpDoc.getChildElement("Paginate");
			YFCElement eOrderBy = inpDoc.getChildElement("OrderBy");
			List<YFS_Sync_Profile> oExport = new ArrayList<YFS_Sync_Profile>();
			YFCDocument outDoc = YFCDocument.createDocument("SyncProfileList");
			YFCElement outElem = outDoc.getDocumentElement();
			boolean isPaginated = false;

			if (ePageInfoElem != null) {
				isPaginated = true;
				YFCDocument oPageDataDoc = YFCDocument.createDocument("Page");

				if (cat.isDebugEnabled()) {
					cat
							.debug("Calling getPage with Page information: "
									+ ePageInfoElem.getString());
				}

				YFCPageData oPageData = YFCDBPageManager.getPage(ctx,
						(YFCEntityDBHome) YFS_Sync_ProfileDBHome.getInstance(),
						oExport, oPLT, ePageInfoElem, eOrderBy, null);

				if (oPageData != null) {
					YFCElement ePageDataRoot = oPageDataDoc
							.getDocumentElement();
					YFCDBPageManager.formPageOutput(ctx, oPageData,
							oPageDataDoc, ePageDataRoot);
				}

				if (oPageDataDoc != null
						&& oPageDataDoc.getDocumentElement() != null) {
					YFCElement ePageData = oPageDataDoc.getDocumentElement()
							.getChildElement("PageData");
					if (ePageData != null) {
						outElem.importNode(ePageData);
					}
				}

			} else if (eOrderBy != null) {
				YFS_Sync_ProfileDBHome.getInstance().listWithWhere(ctx, oPLT,
						YFS_Sync_ProfileDBHome.getInstance().getOrderByClause(
								eOrderBy), oExport, 1000);
			} else {
				YFS_Sync_ProfileDBHome.getInstance().listWithWhere(ctx, oPLT,
						oExport, 1000);
			}

			// Unlike the export list, TotalNumberOfRecords is written even for an empty result:
			// the paged count, else the number of rows read, else 0.
			if (outTemplate.hasAttribute("TotalNumberOfRecords")) {
				outElem
						.setAttribute("TotalNumberOfRecords",
								(isPaginated) ? (long) YFS_Sync_ProfileDBHome
										.getInstance().countWithWhere(ctx, oPLT)
										: (oExport != null) ? oExport.size()
												: 0);
			}

			if ((oExport != null) && (oExport.size() > 0)) {

				// Each profile is rendered with the first SyncProfile element of the template;
				// without one nothing is appended.
				YFCElement oTemplate = (YFCElement) outTemplate
						.getElementsByTagName("SyncProfile").item(0);
				YFCElement exportElem = null;
				if (oTemplate != null) {
					for (YFS_Sync_Profile oDBExport : oExport) {
						exportElem = (oDBExport.getXML(outDoc, oTemplate));
						outElem.appendChild(exportElem);
					}
				}
			}

			return outElem.getOwnerDocument();
		} finally {
			cat.endTimer("getSyncProfileList");
		}

	}

	// We are expecting an EntityList and/or SyncProfileList

	public static YFCDocument markEntityChangesForFullSync(YFSEnvironment env,
			org.w3c.dom.Document inDoc) {
		cat.beginTimer("markEntityChangesForFullSync");
		try {

			// get the document
			YFCElement inpDoc = YFCDocument.getDocumentFor(inDoc)
					.getDocumentElement();

			YFSContext ctx = (YFSContext) env;

			// The organization must be given and found in the cache; otherwise YSC921_0007 carries
			// the code before either list is read.
			String sOrganizationCode = inpDoc.getAttribute("OrganizationCode");
			if ((YFCObject.isVoid(sOrganizationCode)
					|| !organizationExists(ctx, sOrganizationCode))) {
				Map<String, String> errorMap = new HashMap<String, String>();
				errorMap.put("OrganizationCode", sOrganizationCode);
				YFCException ex = new YFCException("YSC921_0007");
				ex.setAttributes(errorMap);
				throw ex;
			}

			// Handle SyncProfileList
			processSyncProfileListFromInput(inpDoc, ctx);

			// Handle EntityList
			processEntityListFromInput(inpDoc, ctx);

			// No output document is produced; the effect is the UPDATE statements issued on
			// YFS_ENTITY_CHANGE.
			return null;
		} finally {
			cat.endTimer("markEntityChangesForFullSync");
		}

	} // end markEntityChangesForFullSync

	/**
	 * For each requested profile of the organization, marks entity-change rows exported:
	 * configuration table groups mark the organization's configuration changes as a whole, other
	 * groups mark changes of each group entity whose keys the profile's driver query selects. When
	 * the profile has an earlier DELTA export, only changes created at or after it are marked.
	 */
	private static void processSyncProfileListFromInput(YFCElement inpDoc,
			YFSContext ctx) {
		String sOrganizationCode = inpDoc.getAttribute("OrganizationCode");

		if (YFCObject.isVoid(sOrganizationCode)) {
			return;
		}
		// A set, so a profile ID repeated in the input is looked up and validated once.
		Set<String> profiles = new HashSet<String>();

		// Setup criteria element for use in getDriverKeyQuery
		YFCElement criteriaElem = YFCDocument.createDocument("Criteria")
				.getDocumentElement();
		// FULL is the sync type handed to getDriverKeyQuery for every entity of every profile.
		criteriaElem.setAttribute("SyncType", "FULL");

		YFCElement elemSyncProfileList = inpDoc
				.getChildElement("SyncProfileList");

		if (!YFCObject.isVoid(elemSyncProfileList)) {
			YFCNodeList<YFCElement> eProfiles = elemSyncProfileList
					.getElementsByTagName("SyncProfile");

			// A SyncProfileList without SyncProfile elements ends the method with nothing marked.
			if (eProfiles.getLength() > 0) {
				for (YFCElement eProfile : eProfiles) {
					profiles.add(eProfile.getAttribute("SyncProfileID"));
				}

			} else {
				return;
			}

			YFS_Sync_ProfileDBHome syncProfileDbHome = YFS_Sync_ProfileDBHome
					.getInstance();

			// Get List
			PLTQueryBuilder query = new PLTQueryBuilder(
					(YFCEntityDBHome) syncProfileDbHome, true);
			query.appendString("ORGANIZATION_CODE", "=", sOrganizationCode);
			query.appendAND().appendStringForIN(
					(YFCEntityDBHome) syncProfileDbHome, "SYNC_PROFILE_ID",
					profiles.toArray(new String[profiles.size()])
					);
			// No row limit is applied; the IN list matches IDs exactly within the given
			// organization.
			List<YFS_Sync_Profile> profileList = YFS_Sync_ProfileDBHome
					.getInstance().listWithWhere(ctx, query, Integer.MAX_VALUE);

			// Throws before any UPDATE when some requested ID matched no row.
			validateSyncProfileFromInput(profiles, profileList);

			EntityRepository er = (EntityRepository) YFCEntityRepositoryImpl
					.getInstance();

			// One database timestamp is taken for the whole call and passed to every marking step,
			// so each YSCChangeDataExportStruct lookup uses the same organization and timestamp
			// pair across profiles.
			YTimestamp oMaxModifyTS = ctx.getDBDate();

			for (YFS_Sync_Profile profile : profileList) {

				// With no earlier DELTA export the time builder stays empty and the updates get no
				// Createts limit.
				String sProfileID = profile.getSync_Profile_ID();
				// Get most recent DELTA export timestamp
				YTimestamp oLastExportTime = getLatestDeltaExportTimestamp(ctx,
						"DELTA", sProfileID, sOrganizationCode);

				// Get only entity changes after these
				PLTQueryBuilder lastExportTimeQuery = new PLTQueryBuilder(
						false);

				// starts with AND because it is appended to an existing WHERE clause
				if (!YFCObject.isVoid(oLastExportTime)) {
					lastExportTimeQuery.appendAND().appendYTimestamp(
							"YFS_ENTITY_CHANGE.Createts", ">=",
							oLastExportTime);
				}

				// Configuration and HubConfiguration groups, matched case-insensitively, skip
				// per-entity work and mark the organization's configuration changes in one
				// statement.
				if (profile.getTableGroup().equalsIgnoreCase("Configuration")
						|| profile.getTableGroup().equalsIgnoreCase(
								"HubConfiguration")) {

					markConfigEntitiesExportedForFullSync(ctx,
							sOrganizationCode, oMaxModifyTS,
							lastExportTimeQuery);

				} else {

					YFCElement tableGroup = ProfileManager.getTableGroup(ctx,
							profile.getTableGroup());

					for (YFCElement entity : tableGroup.getChildren()) {

						// The entity is found by EntityName, then by the Table attribute; entries
						// resolving to neither are skipped.
						Entity oEntity = er.getEntity(entity
								.getAttribute("EntityName"));
						if (YFCObject.isVoid(oEntity)) {
							oEntity = er.getEntityFromTableName(entity
									.getAttribute("Table"));
						}

						if (YFCObject.isVoid(oEntity)) {
							continue;
						}
						// The driver query is built from the FULL criteria, the group's entity
						// element, the profile's sync query key and the last export time; its
						// readable form is embedded below as a subquery.
						PLTQueryBuilder profQuery = ProfileManager
								.getDriverKeyQuery(ctx, criteriaElem, entity,
										profile.getSync_Query_Key(), profile,
										oLastExportTime);

						// Change rows are matched by the entity's table name in LOCKING_ENTITY.
						markMasterEntitiesExportedForFullSync(ctx,
								profQuery.getReadableWhereClause(), oEntity
										.getTableName(), null, tableGroup,
								sOrganizationCode, oMaxModifyTS,
								lastExportTimeQuery);

					}
				}
			}
		}
	}

	/**
	 *
	 * @param profiles
	 *            profiles to be validated
	 * @param profileList
	 *            their representation in preexisting profiles
	 * @throws YFCException
	 *             if any profile doesn't exist, return an exception
	 */
	private static void validateSyncProfileFromInput(Set<String> profiles,
			List<YFS_Sync_Profile> profileList) {
		// The check runs only when fewer rows came back than IDs were asked for. Found IDs are
		// removed from the caller's set, and each remaining one becomes SyncProfileID_1,
		// SyncProfileID_2 and so on, in set iteration order. Example: asking for P1, P2, P3 and
		// finding only P1 reports P2 and P3 under two numbered attributes.
		if (profileList.size() < profiles.size()) {
			for (YFS_Sync_Profile profile : profileList) {
				profiles.remove(profile.getSync_Profile_ID());
			}
			if (!profiles.isEmpty()) {
				YFCException ex = new YFCException("YFS10363");
				int i = 0;
				for (String profile : profiles) {
					ex.setAttribute("SyncProfileID_" + ++i, profile);
				}
				throw ex;
			}
		}
	}

	/**
	 * Marks the organization's change rows exported for entities named by table name in each
	 * Entity's EntityID; master and configuration entities are updated in separate statements
	 * under their own table type.
	 */
	private static void processEntityListFromInput(YFCElement inpDoc,
			YFSContext ctx) {
		String sOrganizationCode = inpDoc.getAttribute("OrganizationCode");

		if (YFCObject.isVoid(sOrganizationCode)) {
			return;
		}

		EntityRepository er = (EntityRepository) YFCEntityRepositoryImpl
				.getInstance();

		YFCElement elemEntityList = inpDoc.getChildElement("EntityList");

		if (!YFCObject.isVoid(elemEntityList)) {
			YFCNodeList<YFCElement> eEntities = elemEntityList
					.getElementsByTagName("Entity");

			if (eEntities.getLength() > 0) {
				Map<String, Set<String>> entities = new HashMap<String, Set<String>>();
				initializeEntitiesMap(entities);
				for (YFCElement entity : eEntities) {

					// EntityID is resolved as a table name, and the same name then locates the DB
					// home whose supported table types decide the sets it joins.
					Entity oEntity = er.getEntityFromTableName(entity
							.getAttribute("EntityID"));
					if (!YFCObject.isVoid(oEntity)) {
						YFCEntityDBHome dbHome = YFCEntityDBHome
								.lookupDBHome(entity.getAttribute("EntityID"));
						List tableTypeList = Arrays.asList(dbHome
								.getSupportedTableTypes());
						// An entity supporting both types lands in both sets and is marked by both
						// statements; one supporting neither is dropped without error.
						if (tableTypeList.contains("CONFIGURATION")) {
							entities.get("CONFIGURATION").add(
									entity.getAttribute("EntityID"));
						}
						if (tableTypeList.contains("MASTER")) {
							entities.get("MASTER").add(
									entity.getAttribute("EntityID"));
						}
					} else {
						entities.get("INVALID_ENTITY").add(
								entity.getAttribute("EntityID"));
					}
				}
				// The map always holds the three keys put in by initializeEntitiesMap, so the
				// per-set checks below decide what happens.
				if (!entities.isEmpty()) {
					// Any unknown entity stops the request with YFS10363 and EntityID_n attributes
					// before either UPDATE runs, so no partial marking occurs.
					if (!(entities.get("INVALID_ENTITY").isEmpty())) {
						YFCException ex = new YFCException("YFS10363");
						int i = 0;
						for (String profile : entities.get("INVALID_ENTITY")) {
							ex.setAttribute("EntityID_" + ++i, profile);
						}
						throw ex;
					}
					// MASTER rows are updated before CONFIGURATION rows.
					if (!(entities.get("MASTER").isEmpty())) {
						markEntitiesExportedForFullSync(ctx, entities.get(
								"MASTER").toArray(
								new String[entities.get("MASTER").size()]),
								sOrganizationCode, "MASTER");
					}
					if (!(entities.get("CONFIGURATION").isEmpty())) {
						markEntitiesExportedForFullSync(ctx, entities.get(
								"CONFIGURATION").toArray(
								new String[entities.get("CONFIGURATION")
										.size()]), sOrganizationCode,
								"CONFIGURATION");
					}
				}
			}

		}
	}

	/**
	 *
	 * @param entities
	 *            Initialize the Entities Map
	 */
	private static void initializeEntitiesMap(Map<String, Set<String>> entities) {
		// All three keys exist up front so callers can add to each set without null checks.
		entities.put("CONFIGURATION", new HashSet<String>());
		entities.put("MASTER", new HashSet<String>());
		entities.put("INVALID_ENTITY", new HashSet<String>());
	}

	/**
	 * Returns the root element of the output template that YCPTemplateManager resolves for the API
	 * name and input, using a fresh data buffer per call.
	 */
	private static YFCElement getDataSyncTemplate(YFSContext ctx,
			String apiName, YFCDocument docInput) {

		cat.beginTimer("getDataSyncTemplate");
		try {
			YFCDataBuf dataBuf = new YFCDataBuf();
			YFCDocument outTemplate = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, apiName, docInput, dataBuf);
			return outTemplate.getDocumentElement();
		}

		finally {
			cat.endTimer("getDataSyncTemplate");
		}

	}

	/**
	 *
	 * @throws YFCException
	 *             - error code YSC921_0001 is no table group was passed in
	 *             error code YSC921_0002 if the table group does not exist
	 */
	private static void validateTableGroup(YFSEnvironment oEnv, YFCElement inDoc) {

		if (cat.isVerboseEnabled()) {
			cat.verbose("**********");
			cat.verbose("validateTableGroup:\n");
			cat.verbose(inDoc.toString());
			cat.verbose("**********");
		}

		String sTableGroup = inDoc.getAttribute("TableGroup");

		if (YFCObject.isVoid(sTableGroup)) {
			Map<String, String> errorMap = new HashMap<String, String>();
			errorMap.put("TableGroup", null);
			YFCException ex = new YFCException("YSC921_0001");
			ex.setAttributes(errorMap);
			throw ex;
		}

		/**
		 * Check if this is a valid table group.
		 * 
		 */
		List<String> oTablegroups = YSCFactory.getCache((YFSContext) oEnv)
				.getTableGroupCommonCodes((YFSContext) oEnv);

		// contains is an exact, case-sensitive match against those codes.
		if (oTablegroups.contains(sTableGroup) == false) {
			Map<String, String> errorMap = new HashMap<String, String>();
			errorMap.put("TableGroup", sTableGroup);
			YFCException ex = new YFCException("YSC921_0002");
			ex.setAttributes(errorMap);
			throw ex;
		}

	} // End validateTableGroup

	/**
	 *
	 * @throws YFCException
	 *             - error YSC921_0003 is the sync query is wrong
	 */
	private static void validateSyncQuery(YFSEnvironment oEnv,
			String oSyncQueryKey) {

		YFSContext ctx = (YFSContext) oEnv;
		String partitionID = null;
		try {
			// With Colony enabled the lookup runs in a pushed partition tagged TableType
			// CONFIGURATION; the finally block pops it when a partition ID was obtained, even when
			// the key is missing and the method throws.
			if (ColonyUtil.isEnabled()) {
				partitionID = ctx.getPoolResolver().pushPartition(
						"validateSyncQuery");
				ctx.getPoolResolver().addFact("TableType", "CONFIGURATION");
			}

			// A missing or empty SyncQueryKey is accepted without any lookup.
			if (!YFCObject.isVoid(oSyncQueryKey)) {

				if (cat.isVerboseEnabled()) {
					cat.verbose("Looking for SyncQueryKey" + oSyncQueryKey);
				}

				PLTQueryBuilder oQueryQuery = new PLTQueryBuilder();
				oQueryQuery.appendWHERE().appendString("QUERY_KEY", "=",
						oSyncQueryKey);
				// Reading one row is enough to prove the key exists.
				List<YFS_Query> oQueries = YFS_QueryDBHome.getInstance()
						.listWithWhere((YFCDBContext) oEnv, oQueryQuery, 1);

				if (oQueries.isEmpty()) {
					if (cat.isVerboseEnabled()) {
						cat.verbose("SyncQueryKey " + oSyncQueryKey
								+ "  is not in the database.");
					}

					Map<String, String> errorMap = new HashMap<String, String>();
					errorMap.put("SyncQueryKey", oSyncQueryKey);
					YFCException ex = new YFCException("YSC921_0003");
					ex.setAttributes(errorMap);
					throw ex;
				}
			}
		} finally {
			if (ColonyUtil.isEnabled()) {
				if (!YFCObject.isVoid(partitionID))
					ctx.getPoolResolver().popPartition(partitionID);
			}
		}
	} // End validateSyncQuery

	/**
	 *
	 * @throws YFCException
	 */
	private static void validateProfileInput(YFSEnvironment oEnv,
			YFCElement inDoc, boolean manageProfile) {

		if (cat.isVerboseEnabled()) {
			cat.verbose("**********");
			cat.verbose("validateProfileInput:\n");
			cat.verbose(inDoc.toString());
			cat.verbose("**********");
		}

		// Existence is decided by getProfile, which throws YSC921_0006 when the element has no key
		// and lacks the ID or the organization.
		boolean profileExists = profileExists(oEnv, inDoc);

		if (profileExists == true
				&& !YFCCommon.isVoid(inDoc.getAttribute("Operation"))) {
			// Only Operation Create on an existing profile is refused, with YSC921_0020; any other
			// operation, or none, proceeds.
			if (YFCCommon.equals("Create", inDoc.getAttribute("Operation"))) {
				Map<String, String> errorMap = new HashMap<String, String>();
				errorMap.put("SyncProfileID", inDoc
						.getAttribute("SyncProfileID"));
				errorMap.put("SyncProfileKey", inDoc
						.getAttribute("SyncProfileKey"));
				errorMap.put("OrganizationCode", inDoc
						.getAttribute("OrganizationCode"));
				YFCException ex = new YFCException("YSC921_0020");
				ex.setAttributes(errorMap);
				throw ex;
			}
		}

		// A profile that does not exist yet needs an organization found in the cache.
		if (profileExists == false
				&& !organizationExists(oEnv, inDoc
						.getAttribute("OrganizationCode"))) {
			Map<String, String> errorMap = new HashMap<String, String>();
			errorMap.put("OrganizationCode", inDoc
					.getAttribute("OrganizationCode"));
			YFCException ex = new YFCException("YSC921_0007");
			ex.setAttributes(errorMap);
			throw ex;
		}

		// From manageSyncProfile the table group is always checked; from a subscription only new
		// profiles are checked, so an existing profile may be referenced without a TableGroup.
		if (manageProfile || profileExists == false)
			validateTableGroup(oEnv, inDoc);

		// Runs for every profile; a void key passes.
		validateSyncQuery(oEnv, inDoc.getAttribute("SyncQueryKey"));

	} // End validateProfileInput

	/**
	 *
	 * @throws YFCException
	 */
	public static void validateTableGroups(YFCDBContext ctx, YFCElement inDoc) {

		// The context is cast to YFSEnvironment, so a context of another type fails with
		// ClassCastException.
		validateTableGroup((YFSEnvironment) ctx, inDoc);

	} // End method

	/**
	 *
	 * @throws YFCException
	 */
	public static void validateTargets(YFCDBContext ctx, String sTargetOrg,
			String sTargetID, String sTargetKey) {

		// targetExists throws YSC921_0008 itself when no key is given and the ID or organization
		// is null; a lookup that finds nothing raises YSC921_0010 with all three values.
		if (!targetExists((YFSEnvironment) ctx, sTargetID, sTargetKey,
				sTargetOrg)) {
			Map<String, String> errorMap = new HashMap<String, String>();
			errorMap.put("SyncTargetKey", sTargetKey);
			errorMap.put("OrganizationCode", sTargetOrg);
			errorMap.put("SyncTargetID", sTargetID);
			YFCException ex = new YFCException("YSC921_0010");
			ex.setAttributes(errorMap);
			throw ex;
		}

	} // End method validateTargets

	/**
	 *
	 * @throws YFCException
	 */
	private static void validateSubscriptionInput(YFSEnvironment oEnv,
			YFCElement inDoc) {

		// subscriptionExists throws YSC921_0009 when the key is null and the ID or organization is
		// too; otherwise the subscription or its organization must exist.
		if (!subscriptionOrOrgExists(oEnv, inDoc)) {

			Map<String, String> errorMap = new HashMap<String, String>();
			errorMap.put("OrganizationCode", inDoc
					.getAttribute("OrganizationCode"));
			YFCException ex = new YFCException("YSC921_0007");
			ex.setAttributes(errorMap);
			throw ex;
		}

		// loop through profiles
		// get profile information
		YFCElement oProfileList = inDoc.getChildElement("SyncProfileList");
		if (oProfileList != null) {
			// Every child element is validated as a profile with manageProfile false, whatever its
			// tag.
			for (YFCElement oSyncProfile : oProfileList.getChildren()) {

				if (cat.isVerboseEnabled()) {
					cat.verbose("Validating profile: "
							+ oSyncProfile.toString());
				}

				validateProfileInput(oEnv, oSyncProfile, false);
			}
		}

		// loop through targets
		YFCElement oTargetList = inDoc.getChildElement("SyncTargetList");
		if (oTargetList != null) {
			for (YFCElement oSyncTarget : oTargetList.getChildren()) {
				// Each target must exist or have an existing organization; the error names that
				// target's organization code.
				if ((oSyncTarget != null) && !targetOrOrgExists(oEnv, oSyncTarget)) {
					Map<String, String> errorMap = new HashMap<String, String>();
					errorMap.put("OrganizationCode", oSyncTarget.getAttribute("OrganizationCode"));
					YFCException ex = new YFCException("YSC921_0007");
					ex.setAttributes(errorMap);
					throw ex;
				}
			}
		}

	} // End validateSubscriptionInput

	/**
	 * True when the profile is found or, failing that, the organization exists; the profile lookup
	 * can throw YSC921_0006 before the organization is consulted.
	 */
	private static boolean profileOrOrgExists(YFSEnvironment oEnv, YFCElement inDoc) {
		return profileExists(oEnv, inDoc) || organizationExists(oEnv, inDoc.getAttribute("OrganizationCode"));
	}

	private static boolean profileExists(YFSEnvironment oEnv, YFCElement inDoc) {
		return getProfile(oEnv, inDoc) != null;
	}

	/**
	 * The profile profileExists looks up; null when there is none.
	 */
	private static YFS_Sync_Profile getProfile(YFSEnvironment oEnv, YFCElement inDoc) {
		// create the query
		PLTQueryBuilder oProfileQuery = new PLTQueryBuilder();

		String sProfileKey = inDoc.getAttribute("SyncProfileKey");
		String sProfileID = inDoc.getAttribute("SyncProfileID");
		String sProfileOrg = inDoc.getAttribute("OrganizationCode");

		// A non-empty key wins and the ID and organization are ignored; ID and organization are
		// only tested for null, so empty strings reach the query.
		if (!YFCCommon.isVoid(sProfileKey)) {
			oProfileQuery.appendWHERE().appendString("SYNC_PROFILE_KEY", "=",
					sProfileKey);
		} else if ((sProfileID == null) || (sProfileOrg == null)) {
			Map<String, String> errorMap = new HashMap<String, String>();
			errorMap.put("SyncProfileKey", sProfileKey);
			errorMap.put("SyncProfileID", sProfileID);
			errorMap.put("OrganizationCode", sProfileOrg);
			YFCException ex = new YFCException("YSC921_0006");
			ex.setAttributes(errorMap);
			throw ex;
		} else {
			// Both sides are upper-cased, so ID matching ignores case, for example p1 finds P1;
			// the organization code must match exactly.
			oProfileQuery.appendWHERE().appendString("UPPER(SYNC_PROFILE_ID)",
					"=", UCharacter.toUpperCase(sProfileID));
			oProfileQuery.appendAND();
			oProfileQuery.appendString("ORGANIZATION_CODE", "=", sProfileOrg);
		}

		// At most one row is read; if several matched, the database's row order decides which is
		// returned.
		List<YFS_Sync_Profile> oProfiles = YFS_Sync_ProfileDBHome
				.getInstance().listWithWhere((YFCDBContext) oEnv, oProfileQuery, 1);
		if (oProfiles.isEmpty())
			return null;

		return oProfiles.get(0);
	}

	private static boolean targetOrOrgExists(YFSEnvironment oEnv, YFCElement inDoc) {
		String sTargetKey = inDoc.getAttribute("SyncTargetKey");
		String sTargetID = inDoc.getAttribute("SyncTargetID");
		String sTargetOrg = inDoc.getAttribute("OrganizationCode");
		return targetExists(oEnv, sTargetID, sTargetKey, sTargetOrg) ||
			organizationExists(oEnv, sTargetOrg);
	}

	private static boolean targetExists(YFSEnvironment oEnv, String sTargetID,
			String sTargetKey, String sTargetOrg) {
		PLTQueryBuilder oTargetQuery = new PLTQueryBuilder();

		// The key is tested only for null, so an empty key is queried as is rather than falling
		// back to ID and organization; the ID match is exact, unlike in getProfile.
		if (sTargetKey != null) {
			oTargetQuery.appendWHERE().appendString("SYNC_TARGET_KEY", "=",
					sTargetKey);
		} else if ((sTargetID == null) || (sTargetOrg == null)) {
			Map<String, String> errorMap = new HashMap<String, String>();
			errorMap.put("SyncTargetKey", sTargetKey);
			errorMap.put("SyncTargetID", sTargetID);
			errorMap.put("OrganizationCode", sTargetOrg);
			YFCException ex = new YFCException("YSC921_0008");
			ex.setAttributes(errorMap);
			throw ex;
		} else {
			oTargetQuery.appendWHERE().appendString("SYNC_TARGET_ID", "=",
					sTargetID);
			oTargetQuery.appendAND();
			oTargetQuery.appendString("ORGANIZATION_CODE", "=", sTargetOrg);
		}

		// check length of result
		List<YFS_Sync_Target> oTargets = YFS_Sync_TargetDBHome.getInstance()
				.listWithWhere((YFCDBContext) oEnv, oTargetQuery, 1);
		if (oTargets.isEmpty())
			return false;

		return true;
	}

	private static boolean subscriptionOrOrgExists(YFSEnvironment oEnv, YFCElement inDoc) {
		return subscriptionExists(oEnv, inDoc) || organizationExists(oEnv, inDoc.getAttribute("OrganizationCode"));
	}

	private static boolean subscriptionExists(YFSEnvironment oEnv, YFCElement inDoc) {
		PLTQueryBuilder oSubscriptionQuery = new PLTQueryBuilder();

		String sSubscriptionKey = inDoc.getAttribute("SyncSubscriptionKey");
		String sSubscriptionID = inDoc.getAttribute("SyncSubscriptionID");
		String sSubscriptionOrg = inDoc.getAttribute("OrganizationCode");

		// As in targetExists, only a null key falls back to ID and organization, and the ID is
		// matched exactly.
		if (sSubscriptionKey != null) {
			oSubscriptionQuery.appendWHERE().appendString(
					"SYNC_SUBSCRIPTION_KEY", "=", sSubscriptionKey);
		} else if ((sSubscriptionID == null) || (sSubscriptionOrg == null)) {
			Map<String, String> errorMap = new HashMap<String, String>();
			errorMap.put("SyncSubscriptionKey", sSubscriptionKey);
			errorMap.put("SyncSubscriptionID", sSubscriptionID);
			errorMap.put("OrganizationCode", sSubscriptionOrg);
			YFCException ex = new YFCException("YSC921_0009");
			ex.setAttributes(errorMap);
			throw ex;
		} else {
			oSubscriptionQuery.appendWHERE().appendString(
					"SYNC_SUBSCRIPTION_ID", "=", sSubscriptionID);
			oSubscriptionQuery.appendAND();
			oSubscriptionQuery.appendString("ORGANIZATION_CODE", "=",
					sSubscriptionOrg);
		}

		List<YFS_Sync_Subscription> oSubscriptions = YFS_Sync_SubscriptionDBHome
				.getInstance().listWithWhere((YFCDBContext) oEnv, oSubscriptionQuery, 1);

		if (oSubscriptions.isEmpty())
			return false;

		return true;
	}
	
    /**
     * Checks whether the organization exists.
     */
    private static boolean organizationExists(YFSEnvironment oEnv, String sOrgCode) {

    	// Looks the code up through the context's cache with flag false; a null result means not
    	// found.
    	return YSCFactory.getCache((YFSContext) oEnv).getOrganization((YFSContext) oEnv, sOrgCode, false) != null;
    }
	  
	private static void validateTargetInput(YFSEnvironment oEnv, YFCElement inDoc) {

		// The same check as for subscription targets; YSC921_0008 can come from targetExists
		// first.
		if (!targetOrOrgExists(oEnv, inDoc)) {
			Map<String, String> errorMap = new HashMap<String, String>();
			errorMap.put("OrganizationCode", inDoc
					.getAttribute("OrganizationCode"));
			YFCException ex = new YFCException("YSC921_0007");
			ex.setAttributes(errorMap);
			throw ex;
		}

	} // End validateTargetInput

	/**
	 * Records sTargetID on the targeting organization, or clears it when no targeting organization
	 * is given, in which case oldOrgCode names the organization. The target must exist with that
	 * ID under the organization's primary enterprise key, even when clearing; otherwise
	 * YSC921_0011 names the targeting organization and sTargetOrgCode. An organization that cannot
	 * be found leaves everything unchanged.
	 */
	public static void setTargetingOrg(YFSContext oCtx, String sTargetingOrg,
			String sTargetID, String sTargetOrgCode, String oldOrgCode) {
		cat.beginTimer("setTargetingOrg");
		YFS_Organization oOrganization = null;
		if (!YFCObject.isVoid(sTargetingOrg)){
			if (cat.isVerboseEnabled()) {
				cat.verbose("Targeting Org passed is " + sTargetingOrg);
			}

			oOrganization = YSCFactory.getInstance().getOrganization(oCtx,
					sTargetingOrg, true);
		}
		else{
			oOrganization = YSCFactory.getInstance().getOrganization(oCtx,
					oldOrgCode, true);
		}
		
		if (!YFCObject.isVoid(oOrganization)) {

			if (cat.isVerboseEnabled()) {
				cat.verbose("Organization "
						+ oOrganization.getOrganization_Code().toString()
						+ " found.");
			}

			// The key passed is null, so a null sTargetID makes targetExists throw YSC921_0008.
			boolean targetExists = targetExists(oCtx, sTargetID, null,
					oOrganization.getPrimary_Enterprise_Key());

			if (!targetExists) {
				Map<String, String> errorMap = new HashMap<String, String>();
				errorMap.put("TargetingOrg", sTargetingOrg);
				errorMap.put("SyncTarget OrganizationCode", sTargetOrgCode);
				YFCException ex = new YFCException("YSC921_0011");
				ex.setAttributes(errorMap);
				throw ex;
			}

			if (cat.isVerboseEnabled()) {
				cat.verbose("Target " + sTargetID + " Exists");
			}

			// A void sTargetingOrg means the old organization's target is cleared after the check
			// passed.
			if (YFCObject.isVoid(sTargetingOrg)){
				oOrganization.setSync_Target_ID(null);
			}
			else{
				oOrganization.setSync_Target_ID(sTargetID);
			}
			// update writes the changed Sync_Target_ID back to the organization row.
			oOrganization.update();

		}
		cat.endTimer("setTargetingOrg");
	}


	/**
	 * Clears Sync_Target_ID on the targeting organization, or on oldOrgCode's organization when
	 * none is given, without checking any target; an organization not found is ignored.
	 */
	public static void removeTargetingOrg(YFSContext oCtx,
									   String sTargetingOrg, String oldOrgCode) {
		cat.beginTimer("removeTargetingOrg");

		YFS_Organization oOrganization;
		if (!YFCObject.isVoid(sTargetingOrg))
			oOrganization = YSCFactory.getInstance().getOrganization(oCtx,
				sTargetingOrg, true);
		else
			oOrganization = YSCFactory.getInstance().getOrganization(oCtx,
					oldOrgCode, true);
			

		if (!YFCObject.isVoid(oOrganization)) {
			oOrganization.setSync_Target_ID(null);
			oOrganization.update();
		}

		cat.endTimer("removeTargetingOrg");
	}


	/**
	 * Finds the organization under the given primary enterprise whose Sync_Target_ID is sTargetID
	 * and returns its code, or null when selectWithWhere finds none; the reverse of
	 * getTargetFromTargetingOrg.
	 */
	public static String getTargetingOrg(YFSContext oCtx,
			String sPrimaryEnterprise, String sTargetID) {

		cat.beginTimer("getTargetingOrg");
		try {
			// create the query
			PLTQueryBuilder oOrganizationQuery = new PLTQueryBuilder();

			oOrganizationQuery.appendWHERE().appendString(
					"PRIMARY_ENTERPRISE_KEY", "=", sPrimaryEnterprise);
			oOrganizationQuery.appendAND();
			oOrganizationQuery.appendString("SYNC_TARGET_ID", "=", sTargetID);

			YFS_Organization oOrganization = YFS_OrganizationDBHome
					.getInstance().selectWithWhere(oCtx, oOrganizationQuery);

			if (YFCObject.isVoid(oOrganization
					)) {
				return null;
			}
			return oOrganization.getOrganization_Code();

		} finally {
			cat.endTimer("getTargetingOrg");
		}

	}

	/**
	 * Returns the Sync_Target_ID stored on the organization with this exact code, or null when no
	 * such organization exists; getSyncTargetList uses it to narrow its list.
	 */
	public static String getTargetFromTargetingOrg(YFSContext ctx,
			String sOrgCode) {

		cat.beginTimer("getTargetingOrg");
		try {
			// create the query
			PLTQueryBuilder oOrganizationQuery = new PLTQueryBuilder();
			oOrganizationQuery.appendWHERE().appendString("ORGANIZATION_CODE",
					"=", sOrgCode);
			YFS_Organization oOrganization = YFS_OrganizationDBHome
					.getInstance().selectWithWhere(ctx, oOrganizationQuery);
			if (YFCObject.isVoid(oOrganization)) {
				return null;
			}
			return oOrganization.getSync_Target_ID();
		} finally {
			cat.endTimer("getTargetingOrg");
		}

	}

	/**This method will do validation for the parameter to Sync DB
	 * Import Service.
	 * If any of the parameter is invalid then it will throw YFCException.
	 * YFCException will have error code and error description.
	 *
	 * @throws YFCException
	 */
	private static void validateSyncDBInput(YFSContext oEnv, YFCElement inDoc) {

		String sSyncType = inDoc.getAttribute("SyncType");

		if (YFCObject.isVoid(sSyncType)) {
			// An absent or empty SyncType is reported with a null value in the error attributes.
			Map<String, String> errorMap = new HashMap<String, String>();
			errorMap.put("SyncType", null);
			YFCException ex = new YFCException("YSC921_0005");
			ex.setAttributes(errorMap);
			throw ex;
		}

		// The sync type is checked against the cached sync-type common codes before the
		// organization checks, so a bad type is reported first.
		List<String> oSyncTypes = YSCFactory.getCache(oEnv).getSyncTypeCommonCodes(oEnv);
		if (oSyncTypes.contains(sSyncType) == false) {
			Map<String, String> errorMap = new HashMap<String, String>();
			errorMap.put("SyncType", sSyncType);
			YFCException ex = new YFCException("YSC921_0004");
			ex.setAttributes(errorMap);
			throw ex;
		}

		// ProfileOrganizationCode is required and must exist
		String profileOrganizationCode = inDoc.getAttribute("ProfileOrganizationCode");
		if (YFCObject.isVoid(profileOrganizationCode)) {
			Map<String, String> errorMap = new HashMap<String, String>();
			errorMap.put("ProfileOrganizationCode", null);
			YFCException ex = new YFCException("YSC921_0018");
			ex.setAttributes(errorMap);
			throw ex;
		} else if (!organizationExists(oEnv, profileOrganizationCode)) {
			Map<String, String> errorMap = new HashMap<String, String>();
			errorMap.put("ProfileOrganizationCode", profileOrganizationCode);
			YFCException ex = new YFCException("YSC921_0019");
			ex.setAttributes(errorMap);
			throw ex;
		}
	}

	/**
	 * Sequence numbers read W.P: W rises with each full export and P counts deltas since the
	 * latest full. Traces: no full and FULL gives 1.0; no full, no delta and DELTA gives 1.1; no
	 * full and latest delta 1.3 gives 1.4; latest full 2.0 and FULL gives 3.0; latest full 2.0 and
	 * delta 1.5 gives 2.1; latest full 2.0 and delta 2.3 gives 2.4.
	 */
	public static String getNextSyncDBExportSequenceNo(YFSContext oEnv,
			String sSyncType, YFS_Sync_Profile oProfile) {

		cat.beginTimer("getNextSyncDBExportSequenceNo");
		try {
			// get last full

			YFS_Sync_DB_Export oLatestFull = YSCFactory.getCache(oEnv)
					.getLatestDataSyncExport(oEnv, "FULL",
							oProfile.getSync_Profile_ID(),
							oProfile.getOrganization_Code());

			YFS_Sync_DB_Export oLatestDelta = null;

			// Without a full export, any sync type other than FULL is numbered as a delta, under
			// whole number 1 or the latest delta's whole number.
			if (null == oLatestFull) {

				if (sSyncType.equalsIgnoreCase("FULL")) {
					return "1.0";
				}

				oLatestDelta = YSCFactory.getCache(oEnv)
						.getLatestDataSyncExport(oEnv, "DELTA",
								oProfile.getSync_Profile_ID(),
								oProfile.getOrganization_Code());
				if (null == oLatestDelta) {
					return "1.1";
				} else {
					String sDeltaSeq = oLatestDelta.getSequence_No();
					// Parts are parsed as integers, so 1.9 is followed by 1.10; a stored number
					// without a dot makes substring throw.
					int iLatestDeltaPart = Integer.parseInt(sDeltaSeq
							.substring(sDeltaSeq.indexOf(".") + 1));
					return sDeltaSeq.substring(0, sDeltaSeq.indexOf(".")) + "."
							+ (iLatestDeltaPart + 1);
				}
			}

			String sFullSeq = oLatestFull.getSequence_No();
			int iLatestFullWhole = Integer.parseInt(sFullSeq.substring(0,
					sFullSeq.indexOf(".")));

			// Only DELTA continues the latest full; any other sync type starts the next full.
			if (sSyncType.equalsIgnoreCase("DELTA")) {

				// get the last DELTA
				oLatestDelta = YSCFactory.getCache(oEnv)
						.getLatestDataSyncExport(oEnv, "DELTA",
								oProfile.getSync_Profile_ID(),
								oProfile.getOrganization_Code());
				if (null == oLatestDelta) {
					return sFullSeq.substring(0, sFullSeq.indexOf("."))
							+ ".1";
				}

				int iOldWholeFull = Integer.parseInt(oLatestDelta
						.getSequence_No().substring(0,
								oLatestDelta.getSequence_No().indexOf(".")));
				// A delta belonging to an older full restarts the part at 1 under the latest
				// full's whole number.
				if (iOldWholeFull < iLatestFullWhole) {
					return sFullSeq
							.substring(0, sFullSeq.indexOf("."))
							+ ".1";
				} else {
					int iLatestDeltaPart = Integer.parseInt(oLatestDelta
							.getSequence_No().substring(
									oLatestDelta.getSequence_No()
											.indexOf(".") + 1));
					return sFullSeq
							.substring(0, sFullSeq.indexOf("."))
							+ "." + (iLatestDeltaPart + 1);
				}
			}
			return Integer.toString(iLatestFullWhole + 1) + ".0";

		} finally {
			cat.endTimer("getNextSyncDBExportSequenceNo");
		}
	}

	/**
	 * Helper method to get the last sequence number for a full or delta sysnc
	 * type.  Returns null if no sync has been done.
	 */
	public static String getLatestExportSequence(YFSContext oEnv,
			String sSyncType, YFS_Sync_Profile oProfile) {
		YFS_Sync_DB_Export latest = YSCFactory.getCache(oEnv)
				.getLatestDataSyncExport(oEnv, sSyncType,
						oProfile.getSync_Profile_ID(),
						oProfile.getOrganization_Code());

		return null == latest ? null : latest.getSequence_No();
	}

	/**
	 * The name is the matching sync-type common code, then the profile ID, an underscore and the
	 * next sequence number. Example: type full with code FULL, profile P1 and no earlier exports
	 * give FULLP1_1.0; with no matching code the prefix is left out.
	 */
	public static String getExportZipFilename(YFSContext ctx,
			String sSyncType, YFS_Sync_Profile oProfile) {
		cat.beginTimer("getExportZipFilename");

		String sProfileID = oProfile.getSync_Profile_ID();
		StringBuffer sFilename = new StringBuffer();

		List<String> commonCodes = YSCFactory.getCache(ctx).getSyncTypeCommonCodes(ctx);
		// the sync type is written as its common code
		for (String sCurrentSyncType : commonCodes) {			
			if (sCurrentSyncType.equalsIgnoreCase(sSyncType)) {
				sFilename.append(sCurrentSyncType);
			}
		}


		sFilename.append(sProfileID).append("_");
		// The number comes from getNextSyncDBExportSequenceNo, so it reflects the latest recorded
		// FULL and DELTA exports for this profile.
		sFilename.append(getNextSyncDBExportSequenceNo(ctx, sSyncType,
				oProfile));

		cat.endTimer("getExportZipFilename");
		return sFilename.toString();
	}

	/**
	 * Builds root/version[/colony][/syncType]/enterprise/changeProject/profile/sequence with
	 * File.separator, writing DEFAULT for a null change project or profile. Example with a slash
	 * separator: root /exp, version V, no colony, FULL, enterprise E1, no project, profile P1,
	 * sequence 1.0 give /exp/V/FULL/E1/DEFAULT/P1/1.0. A null enterprise or sequence is
	 * concatenated as the text null.
	 */
	public static String getExportFileDirectory(YFSContext ctx, String root, String sSyncType,
			String sChangeProject, String sProfileID, String sExportSequence,
			String sEnterpriseCode) {

		cat.beginTimer("getExportFileDirectory");

		String dir = root + File.separator +
		YSCMultiSchemaHelper.getVersion(ctx);

		if (YSCMultiSchemaHelper.getColonyID(ctx) != null) {
			dir += File.separator + YSCMultiSchemaHelper.getColonyID(ctx);
		}
		
		if (sSyncType != null) {
			dir += File.separator + sSyncType;
		}

		dir += File.separator + sEnterpriseCode;
		if (sChangeProject != null) {
			dir += File.separator + sChangeProject;
		} else {
			dir += File.separator + "DEFAULT";
		}

		if (sProfileID != null) {
			dir += File.separator + sProfileID;
		} else {
			dir += File.separator + "DEFAULT";
		}

		dir += File.separator + sExportSequence;

		cat.endTimer("getExportFileDirectory");
		return dir;
	}

	/**
	 * Gets the ColonyID starting with the Organization Code
	 */
	public static String getColonyIdFromOrgCode(YFSContext oEnv,
			String sOrgCode) {
		// Returns the Assigned_Colony_Id of the organization read through the context's cache with
		// flag true.
		YFS_Organization oOrg = YSCFactory.getCache(oEnv).
				getOrganization(oEnv, sOrgCode, true);

		return oOrg.getAssigned_Colony_Id();
	}

	/**
	 * Does nothing unless verbose logging is on; then, for each table type in tableTypeList, logs
	 * up to 1000 YFS_ENTITY_CHANGE rows ordered by entity, each as one line of its key fields.
	 */
	public static void printDebugEntityChangeTableSnapshot(YFSContext ctx) {

		if (cat.isVerboseEnabled()) {
			String partitionID = null;
			
			YFS_Entity_ChangeDBHome dbHome = YFS_Entity_ChangeDBHome.getInstance();
			PLTQueryBuilder oQuery = new PLTQueryBuilder();
			// 1=1 gives the builder a condition matching every row before the ORDER BY is added.
			oQuery.append("1=1");
			oQuery.appendOrderBy(" " +
					dbHome.getColumnName("Entity") + " ASC");
			List<YFS_Entity_Change> oEntityTable;

			cat.verbose("Entity Change Table Snapshot");
			for (String tableType : tableTypeList) {
				// With Colony enabled each table type is read in its own pushed partition tagged
				// with that TableType and popped after its rows are logged.
				if (ColonyUtil.isEnabled()) {
					partitionID = ctx.getPoolResolver()
							.pushPartition("printDebugEntityChangeTableSnapshot");
					ctx.getPoolResolver().addFact("TableType", tableType);
				}
	
				oEntityTable = dbHome.listWithWhere(ctx,
							oQuery, 1000);
				
				for (YFS_Entity_Change oNext : oEntityTable) {
					if (oNext != null) {
						cat.verbose("**************\nColonyID:" + oNext.getColony_Id() + " || " +
								"TableType:" +
								oNext.getTable_Type() + " || " +
								"OrganizationCode:" +
								oNext.getOrganization_Code() + " || " +
								"ChangeProjectKey:" + oNext.getChange_Project_Key() +
								" || " + "ChangeRequestKey:" +
								oNext.getChange_Request_Key() +
								" || " + "LockingEntity:" +
								oNext.getLocking_Entity() +
								" || " + "LockingEntityKey:" +
								oNext.getLocking_Entity_Key() +
								" || " + "Entity:" +
								oNext.getEntity() +
								" || " + "EntityKey:" +
								oNext.getEntity_Key() +
								" || " + "DBOperation:" +
								oNext.getDB_Operation() +
								" || " + "Exported:" +
								oNext.getExported() +
								" || " + "Sync_Exported:" +
								oNext.getSync_Exported() +
								" || " + "ModifyTS:" + oNext.getModifyts() +
								"\n**************");
					}
				}
				if (ColonyUtil.isEnabled()) {
					ctx.getPoolResolver().popPartition(partitionID);
					partitionID = null;
				}
			}
		}

	} // end method


	/**
	 * Returns the DB_Export_Time of the latest export of whichever sync type is passed, or null
	 * when there is none; processSyncProfileListFromInput passes DELTA.
	 */
	public static YTimestamp getLatestDeltaExportTimestamp(YFSContext ctx, String sSyncType, String sProfileID, String sOrganizationCode) {
		cat.beginTimer("getLatestDeltaExportTimestamp");

		YFS_Sync_DB_Export oLatest = YSCFactory.getCache(ctx).
		getLatestDataSyncExport(ctx, sSyncType, sProfileID,
				sOrganizationCode);

		cat.endTimer("getLatestDeltaExportTimestamp");
		return null == oLatest ? null : oLatest.getDB_Export_Time();
	}

	/**
	 * Compares whole parts, then sub parts, as integers: 2.10 is greater than 2.9, 3.0 is greater
	 * than 2.9, and equal numbers give false. Both arguments need a dot.
	 */
	public static boolean seqNoGreater(String seqNo1, String seqNo2) {

		int whole1 = Integer.parseInt(seqNo1.substring(0, seqNo1.indexOf(".")));
		int whole2 = Integer.parseInt(seqNo2.substring(0, seqNo2.indexOf(".")));

		if (whole1 > whole2) {
			return true;
		} else if (whole1 == whole2) {

			int part1 = Integer.parseInt(seqNo1
					.substring(seqNo1.indexOf(".") + 1));
			int part2 = Integer.parseInt(seqNo2
					.substring(seqNo2.indexOf(".") + 1));
			if (part1 > part2)
				return true;
		}
		return false;

	}

	/**
	 * Moves each SyncProfile under SyncProfileList into its own SyncProfileSubscription row under
	 * SyncProfileSubscriptionList, then deletes SyncProfileList from the root.
	 */
	public static void manipulateSyncSubscriptionXML(YFSEnvironment env,
			YFCDocument docInput) {
		YFCElement eSyncSub = docInput.getDocumentElement();
		YFCElement eSyncProfList = eSyncSub.getChildElement("SyncProfileList");

		if (eSyncProfList != null) {
			YFCIterable<YFCElement> eSyncProfs = eSyncProfList
					.getChildren("SyncProfile");

			YFCElement eSyncProfSubList = null;

			// The link list is created only when at least one SyncProfile child exists.
			if (eSyncProfs.hasNext()) {
				eSyncProfSubList = eSyncSub.getChildElement(
						"SyncProfileSubscriptionList", true);

				for (YFCElement eSyncProf : eSyncProfs) {
					YFCElement eSyncProfSub = eSyncProfSubList
							.createChild("SyncProfileSubscription");

					// The link row carries the profile key and, when the subscription root has
					// one, the subscription key; keys absent on input are left off.
					String sSyncProfKey = eSyncProf
							.getAttribute("SyncProfileKey");
					if (null != sSyncProfKey) {
						eSyncProfSub.setAttribute("SyncProfileKey", sSyncProfKey);
					}

					String sSyncSubKey = eSyncSub
							.getAttribute("SyncSubscriptionKey");
					if (null != sSyncSubKey) {
						eSyncProfSub
								.setAttribute("SyncSubscriptionKey", sSyncSubKey);
					}

					// The profile element loses any SyncSubscriptionKey of its own before it is
					// nested inside the link row.
					eSyncProf.removeAttribute("SyncSubscriptionKey");
					eSyncProfSub.importNode(eSyncProf);
				}
			}
			// SyncProfileList is removed even when it held no SyncProfile children.
			eSyncSub.removeChild(eSyncProfList);
		}
	}

	/**
	 * mark the Sync_Exported flag for full export
	 *
	 * @param ctx
	 * @param entities
	 *            locking entities whose changes are marked
	 */
	private static void markEntitiesExportedForFullSync(YFSContext ctx,
			String[] entities, String sOrganizationCode, String sTableType) {

		// Builds one UPDATE setting SYNC_EXPORTED to Y together with the housekeeping columns, for
		// change rows of the organization whose LOCKING_ENTITY is in the list and that are not yet
		// Y, and runs it under the given table type.
		StringBuffer sUpdate = new StringBuffer();

		sUpdate
				.append(" UPDATE YFS_ENTITY_CHANGE YFS_ENTITY_CHANGE SET YFS_ENTITY_CHANGE.SYNC_EXPORTED = 'Y', ");
		sUpdate
				.append(YSCSQLUtils.getUpdateSQLForHouseKeepingFields(ctx, "YFS_ENTITY_CHANGE"));

		PLTQueryBuilder oEntitiesQuery = new PLTQueryBuilder(
				(YFCEntityDBHome) YFS_Entity_ChangeDBHome.getInstance());
			oEntitiesQuery.appendString("ORGANIZATION_CODE", "=", sOrganizationCode);
			oEntitiesQuery.appendAND().appendStringForIN("LOCKING_ENTITY",
				entities);

		// Only rows not yet marked
		oEntitiesQuery.appendAND().appendString("SYNC_EXPORTED", "<>", "Y");

		sUpdate.append(oEntitiesQuery.getReadableWhereClause());

		YSCExecuteSqlUtil.executeUpdate(ctx, sUpdate.toString(), sTableType);

	}

	/**
	 * Marks every not-yet-exported CONFIGURATION change row of the organization, limited by
	 * lastExportTimeQuery when it holds a condition. getAndSetConfigMarked on the struct for this
	 * organization and start time decides whether to run; when it reports marking already done,
	 * the update is skipped, so several configuration profiles in one call issue it once.
	 */
	private static void markConfigEntitiesExportedForFullSync(YFSContext ctx,
			String sEnterpriseCode, YTimestamp agentStartTime,
			PLTQueryBuilder lastExportTimeQuery) {

		cat.beginTimer("markConfigExportedByFull");

		try {
			if (!YSCChangeDataExportStruct.getStruct(sEnterpriseCode,
					agentStartTime).getAndSetConfigMarked()) {
				if (cat.isDebugEnabled()) {
					cat
							.debug("Marking config exported by FULL sync because it has NOT already happened for: "
									+ sEnterpriseCode);
				}

				StringBuffer sUpdate = new StringBuffer();

				sUpdate
						.append(" UPDATE YFS_ENTITY_CHANGE YFS_ENTITY_CHANGE SET YFS_ENTITY_CHANGE.SYNC_EXPORTED = 'Y', ");

				sUpdate
						.append(YSCSQLUtils
								.getUpdateSQLForHouseKeepingFields(ctx,
										"YFS_ENTITY_CHANGE"));

				// The organization code is passed through fixDBString because it is written into
				// the SQL as a literal.
				sUpdate
						.append(" WHERE YFS_ENTITY_CHANGE.ORGANIZATION_CODE='"
								+ YFCEntityDBHome.fixDBString(sEnterpriseCode)
								+ "'"
								+ " AND YFS_ENTITY_CHANGE.SYNC_EXPORTED<>'Y'"
								+ " AND YFS_ENTITY_CHANGE.TABLE_TYPE='CONFIGURATION'");

				// The time condition begins with AND, so it extends this WHERE clause directly.
				if (lastExportTimeQuery.hasQueryAdded()) {
					sUpdate.append(lastExportTimeQuery
							.getReadableWhereClause());
				}

				YSCExecuteSqlUtil.executeUpdate(ctx, sUpdate.toString(),
						"CONFIGURATION");

			} else {
				if (cat.isDebugEnabled()) {
					cat
							.debug("Skipping marking config exported by FULL sync because it has already happened for: "
									+ sEnterpriseCode);
				}
			}
		} finally {
			cat.endTimer("markConfigExportedByFull");
		}
	}

	/**
	 * Marks MASTER change rows exported for one table: first rows locked by keys the driver query
	 * selects, then, per ChildEntity of that table in the group, child rows whose parents the
	 * driver query selects. Delete rows of the organization are added when the struct for this
	 * organization and start time reports them not yet marked for the table.
	 */
	private static void markMasterEntitiesExportedForFullSync(YFSContext ctx,
			String queryStr, String tableName, String keyName,
			YFCElement tableGroup, String sEnterpriseCode,
			YTimestamp agentStartTime, PLTQueryBuilder lastExportTimeQuery) {

		cat.beginTimer("markEntitiesExportedByFull");

		try {

			PLTQueryBuilder query = new PLTQueryBuilder();
			// Counts change rows locked by this table in the MASTER partition; with none, the
			// method returns before any UPDATE, child tables included.
			query.appendString("LOCKING_ENTITY", "=", tableName);
			String partitionID = null;
			int count = 0;
			try {
				if (ColonyUtil.isEnabled()) {
					partitionID = ctx.getPoolResolver()
							.pushPartition("markEntityChangesExported");
					ctx.getPoolResolver().addFact("TableType", "MASTER");
				}
				count = YFS_Entity_ChangeDBHome.getInstance().countWithWhere(
						ctx, query);

			} finally {
				if (ColonyUtil.isEnabled()) {
					if (!YFCObject.isVoid(partitionID))
						ctx.getPoolResolver().popPartition(partitionID);
				}

			}
			if (count <= 0) {
				return;
			}
			// ORDER BY is cut from the driver query because it is nested inside IN; the pattern is
			// case-insensitive and, without DOTALL, removes text only to the end of that line.
			// Example: SELECT K FROM T WHERE X=1 ORDER BY K becomes SELECT K FROM T WHERE X=1
			// followed by a space.
			String sQueryNoOrderBy = queryStr.replaceFirst(
					"(?i)order by .*", " ");

			StringBuffer sUpdate = new StringBuffer();

			sUpdate
					.append(" UPDATE YFS_ENTITY_CHANGE YFS_ENTITY_CHANGE SET YFS_ENTITY_CHANGE.SYNC_EXPORTED = 'Y', ");
			sUpdate
					.append(YSCSQLUtils
							.getUpdateSQLForHouseKeepingFields(ctx,
									"YFS_ENTITY_CHANGE"));
			sUpdate
					.append(" WHERE YFS_ENTITY_CHANGE.LOCKING_ENTITY='"
							+ tableName
							+ "'"
							+ " AND YFS_ENTITY_CHANGE.SYNC_EXPORTED<>'Y'"
							+ " AND (YFS_ENTITY_CHANGE.LOCKING_ENTITY_KEY IN ");
			sUpdate.append(" (").append(sQueryNoOrderBy).append(") ");

			// When getAndSetMasterDeleteMarked reports the table not yet marked, OR
			// DB_OPERATION='DELETE' AND the organization condition goes inside the parentheses;
			// SQL binds AND before OR, so the result reads key IN (subquery) OR (delete AND
			// organization).
			if (!(YSCChangeDataExportStruct.getStruct(sEnterpriseCode,
					agentStartTime)).getAndSetMasterDeleteMarked(tableName)) {

				if (cat.isDebugEnabled()) {
					cat
							.debug("Marking master deletes exported by FULL sync (based on locking entity) because it has NOT already happened for: "
									+ sEnterpriseCode + " and " + tableName);
				}
				sUpdate.append(" OR YFS_ENTITY_CHANGE.DB_OPERATION='DELETE'"
						+ " AND ");
				appendECOrgsForMarkingExported(ctx, sUpdate, sEnterpriseCode,
						tableName);

			} else {
				if (cat.isDebugEnabled()) {
					cat
							.debug("Not marking master deletes exported by FULL sync (based on locking entity) becuase it has already happend for: "
									+ sEnterpriseCode + " and " + tableName);
				}
			}

			// Closes the parenthesis opened before LOCKING_ENTITY_KEY IN; the time condition then
			// follows outside it.
			sUpdate.append(") ");

			if (lastExportTimeQuery.hasQueryAdded()) {
				sUpdate.append(lastExportTimeQuery.getReadableWhereClause());
			}

			YSCExecuteSqlUtil.executeUpdate(ctx, sUpdate.toString(), "MASTER");
			EntityRepository er = (EntityRepository) YFCEntityRepositoryImpl
					.getInstance();

			// Child statements are built for ChildEntity elements of the group entity whose Table
			// equals this table; a child whose DB home cannot be found is skipped.
			for (YFCElement entity : tableGroup.getChildren("Entity")) {

				if (YFCCommon.equals(entity.getAttribute("Table"), tableName)) {
					for (YFCElement childEntity : entity
							.getChildren("ChildEntity")) {
						YFCEntityDBHome childDBHome = YFCEntityDBHome
								.lookupDBHome(childEntity
										.getAttribute("Table"));
						YFCEntityDBHome parentDBHome = YFCEntityDBHome
								.lookupDBHome(tableName);
						if (null != childDBHome) {
							Entity oChildEntity = er
									.getEntityFromTableName(childDBHome
											.getTableName());
							StringBuffer sUpdate2 = new StringBuffer();
							sUpdate2
									.append(" UPDATE YFS_ENTITY_CHANGE YFS_ENTITY_CHANGE SET YFS_ENTITY_CHANGE.SYNC_EXPORTED = 'Y', ");
							sUpdate2
									.append(YSCSQLUtils
											.getUpdateSQLForHouseKeepingFields(
													ctx, "YFS_ENTITY_CHANGE"));

							sUpdate2
									.append(" WHERE YFS_ENTITY_CHANGE.LOCKING_ENTITY='"
											+ childDBHome.getTableName()
											+ "'"
											+ " AND YFS_ENTITY_CHANGE.SYNC_EXPORTED<>'Y'"
											+ " AND (YFS_ENTITY_CHANGE.LOCKING_ENTITY_KEY IN ");
							sUpdate2.append(" (");
							// The child key column comes from the child home's first primary-key
							// attribute, and the parent table is joined under its own name as
							// alias.
							sUpdate2
									.append(" SELECT "
											+ childDBHome.getTableName()
											+ "."
											+ childDBHome
													.getColumnName(childDBHome
															.getPrimaryKeyAttrNames()[0])
											+ " FROM "
											+ childDBHome.getTableName() + " "
											+ childDBHome.getTableName()
											+ " JOIN " + tableName + " "
											+ tableName + " ON ");
							YFCIterable<YFCElement> attribs = childEntity
									.getChildren("QueryAttr");
							YFCIterable<YFCElement> literals = childEntity
									.getChildren("LiteralAttr");
							boolean firstAttr = true;
							// Each QueryAttr adds parent column (from ParentAttrXML) = child
							// column (from ChildColumn), and each LiteralAttr adds an escaped
							// literal = child column, all joined by AND in the ON clause.
							for (YFCElement attr : attribs) {
								if (!firstAttr) {
									sUpdate2.append(" AND ");
								}
								firstAttr = false;
								sUpdate2
										.append(tableName
												+ "."
												+ parentDBHome
														.getColumnName(attr
																.getAttribute("ParentAttrXML")))
										.append("=")
										.append(
												childDBHome.getTableName()
														+ "."
														+ oChildEntity
																.getAttributeByColumnName(
																		attr
																				.getAttribute("ChildColumn"))
																.getColumnName());
							}

							for (YFCElement lit : literals) {
								if (!firstAttr) {
									sUpdate2.append(" AND ");
								}
								firstAttr = false;
								sUpdate2
										.append(
												"'"
														+ YFCEntityDBHome
																.fixDBString(lit
																		.getAttribute("Literal"))
														+ "'")
										.append("=")
										.append(
												childDBHome.getTableName()
														+ "."
														+ oChildEntity
																.getAttributeByColumnName(
																		lit
																				.getAttribute("ChildColumn"))
																.getColumnName());
							}

							sUpdate2.append(" ");
							// Parents are limited to those whose first primary-key column value is
							// in the driver query result.
							sUpdate2.append(" WHERE " + tableName + "."
									+ parentDBHome.getColumnName(parentDBHome
											.getPrimaryKeyAttrNames()[0])
									+ " IN(");
							sUpdate2.append(sQueryNoOrderBy).append(") ");

							sUpdate2.append(")");
							// Delete marking is tracked per child table name, while its
							// organization condition is chosen from the parent table name.
							if (!(YSCChangeDataExportStruct.getStruct(
									sEnterpriseCode, agentStartTime))
									.getAndSetMasterDeleteMarked(childDBHome
											.getTableName())) {

								if (cat.isDebugEnabled()) {
									cat
											.debug("Marking master deletes exported by FULL sync (based on locking entity) because it has NOT already happened for: "
													+ sEnterpriseCode
													+ " and "
													+ childDBHome
															.getTableName());
								}
								sUpdate2
										.append(" OR YFS_ENTITY_CHANGE.DB_OPERATION='DELETE'"
												+ " AND ");
								appendECOrgsForMarkingExported(ctx, sUpdate2,
										sEnterpriseCode, tableName);

							} else {
								if (cat.isDebugEnabled()) {
									cat
											.debug("Not marking master deletes exported by FULL sync (based on locking entity) becuase it has already happend for: "
													+ sEnterpriseCode
													+ " and "
													+ childDBHome
															.getTableName());
								}
							}

							// Closes the parenthesis opened before LOCKING_ENTITY_KEY IN, ahead of
							// the time condition.
							sUpdate2.append(") ");

							if (lastExportTimeQuery.hasQueryAdded()) {
								sUpdate2.append(lastExportTimeQuery
										.getReadableWhereClause());
							}

							YSCExecuteSqlUtil.executeUpdate(ctx, sUpdate2
									.toString(), "MASTER");
						}
					}
				}
			}

		} finally {
			cat.endTimer("markEntitiesExportedByFull");
		}

	}

	// Appends the organization condition used when marking delete changes exported
	private static void appendECOrgsForMarkingExported(YFSContext ctx,
			StringBuffer sUpdate, String sEnterpriseCode, String sTableName) {

		// Tables listed in ProfileManager.getChildOrgsList match delete rows of any child
		// organization of the enterprise, through the IN list splitQuery builds; every other table
		// matches the enterprise code alone, escaped by fixDBString.
		if (ProfileManager.getChildOrgsList.contains(sTableName)) {
			sUpdate.append(" (YFS_ENTITY_CHANGE.ORGANIZATION_CODE IN (");
			String[] orgs = YSCFactory.getCache(ctx).getChildOrgs(ctx, sEnterpriseCode);
			sUpdate.append(ProfileManager.splitQuery(orgs,
					"YFS_ENTITY_CHANGE.ORGANIZATION_CODE"));
			sUpdate.append(")");

		} else {
			sUpdate
					.append(" YFS_ENTITY_CHANGE.ORGANIZATION_CODE='"
							+ YFCEntityDBHome.fixDBString(sEnterpriseCode)
							+ "'");
		}
	}

	/**
	 * Sets the order in which printDebugEntityChangeTableSnapshot visits partitions:
	 * CONFIGURATION, then MASTER.
	 */
	private static final String[] TABLETYPES = new String[] {
			"CONFIGURATION", "MASTER"};
	
	/**
	 * A modifiable copy of TABLETYPES; TABLETYPES is already set here because static fields are
	 * initialized in textual order.
	 */
	public static final ArrayList<String> tableTypeList = new ArrayList<String>(
			Arrays.asList(TABLETYPES));


}
