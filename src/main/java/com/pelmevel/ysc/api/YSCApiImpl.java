package com.pelmevel.ysc.api;
import com.pelmevel.shared.dbclasses.YFS_ProductivityDBHome;
import com.pelmevel.shared.dbclasses.YFS_Productivity_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Productivity;
import com.pelmevel.shared.dbi.YFS_Productivity_Type;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCConstants;
import com.pelmevel.shared.ysc.YSCLiterals;
import com.pelmevel.ycp.business.barcode.YCPTranslateBarCode;
import com.pelmevel.ycp.business.prints.YCPManageLabelPreference;
import com.pelmevel.ycp.business.prints.YCPPrintDocumentSet;
import com.pelmevel.ycp.business.prints.YCPPrinterUtil;
import com.pelmevel.ycp.business.productivity.YCPComputeSAM;
import com.pelmevel.ycp.business.productivity.YCPProductivitySummary;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.customdb.YFS_Ship_NodeCustomDBHome;
import com.pelmevel.ycp.em.server.YCPCreateAndCompleteTask;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;

public class YSCApiImpl implements YSCLiterals, YSCConstants{

    private static YFCLogCategory cat = YFCLogCategory.instance(YSCApiImpl.class);
    
    /**
     * This returns null when the environment is not a YFSContext, and every caller passes that
     * null on as the context.
     */
    private YFSContext getContext(YFSEnvironment env){

        if (env instanceof YFSContext)
            return (YFSContext) env;
        return null;
    }

    public Document getDeviceList(YFSEnvironment env, Document inDoc) {

        YFSContext ctx = getContext(env);
        YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

        YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getDeviceList", inpDoc, "listDevice");
        YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listDevice", inpDoc);

        return outDoc.getDocument();

    }


    public Document getLabelFormat(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("getLabelFormat");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			
			YFCDocument outDoc = YCPPrinterUtil.getInstance().getLabelFormat(ctx, inpDoc);
	
			// A null result from the printer utility is passed back as a null document instead of
			// failing.
			if (outDoc == null)
				return null;
	
			return (outDoc.getDocument());
		} catch (Exception e) {
			throw new YFCException(e);
		} finally {
			cat.endTimer("getLabelFormat");
		}	

    }

	public Document getLabelPreferenceList(YFSEnvironment oEnv, Document inXMLDoc) {
	    cat.beginTimer("getLabelPreferenceList");
	    if (cat.isVerboseEnabled())
	        cat.verbose("getLabelPreferenceList:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
	
	    try {
	        YFSContext ctx = getContext(oEnv);
	        YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
	
	        YCPTemplateManager.getInstance().setEntityTemplate(ctx, "listLabelPreference", inpDoc, "listLabelPreference");
	        YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listLabelPreference", inpDoc);
	
	        return outDoc.getDocument();
	    } finally {
	        cat.endTimer("getLabelPreferenceList");
	    }
	}	 

    public Document getPrintDocumentList(YFSEnvironment env, Document inDoc) {

        YFSContext ctx = getContext(env);
        YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

        YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getPrintDocumentList", inpDoc, "listPrintDocument");
        YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listPrintDocument", inpDoc);

        return outDoc.getDocument();
    }

    public Document getPrinter(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("getPrinter");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {
		    YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
	
			YFCDocument outDoc = YCPPrinterUtil.getInstance().getPrinter(ctx, inpDoc);
	
			if (outDoc == null)
				return null;
	
			return (outDoc.getDocument());
		} catch (Exception e) {
			throw new YFCException(e);
		} finally {
			cat.endTimer("getPrinter");
		}	
		
    }

    
    public Document manageLabelPreference(YFSEnvironment oEnv, Document inXMLDoc) {
	    cat.beginTimer("manageLabelPreference");
	    if (cat.isVerboseEnabled())
	        cat.verbose("manageLabelPreference:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
	
	    try {
	    	YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
	    	YCPManageLabelPreference oMLP = new YCPManageLabelPreference();
	    	YFCDocument oDoc = oMLP.manageLabelPreference(getContext(oEnv), inpDoc);
	    	if (oDoc == null)
	    		return null;
	    	
	        return (oDoc.getDocument());
	    } catch (Exception e) {
	        throw new YFCException(e);
	    } finally {
	        cat.endTimer("manageLabelPreference");
	    }	
		
    }
    
	public Document printDocumentSet(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("printDocumentSet");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			
			YFCDocument outDoc = YCPPrintDocumentSet.getInstance().printDocumentSet(ctx, inpDoc);
	
			if (outDoc == null)
				return null;
	
			return (outDoc.getDocument());
		} catch (Exception e) {
			throw new YFCException(e);
		} finally {
			cat.endTimer("printDocumentSet");
		}		

	}

	
	public Document translateBarCode(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("translateBarCode");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
					
			YCPTranslateBarCode oTranslator = new YCPTranslateBarCode();			
			YFCDocument outDoc = oTranslator.translateBarcode(ctx, inpDoc);
	
			if (outDoc == null)
				return null;
	
			return (outDoc.getDocument());
		} catch (Exception e) {
			throw new YFCException(e);
		} finally {
			cat.endTimer("translateBarCode");
		}		
		
    }
	
	public Document computeSAM(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("computeSAM");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			
			YCPComputeSAM oComSAM = new YCPComputeSAM(ctx);
			
			YFCDocument outDoc = oComSAM.computeSAM(inpDoc);
			return outDoc.getDocument();			
		} finally {
			cat.endTimer("computeSAM");
		}
    }

	public Document createProductivity(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "createProductivity", inpDoc, "createProductivity");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "createProductivity", inpDoc);

		YFCElement inpElem = inpDoc.getDocumentElement();
		// The new ProductivityKey is copied onto the input element so the task created next refers
		// to the record just created.
		inpElem.setAttribute("ProductivityKey", outDoc.getDocumentElement().getAttribute("ProductivityKey"));

		// The task is created only after the productivity record exists, because it needs the
		// generated key.
		YCPCreateAndCompleteTask oCreateAndCompleteTask = new YCPCreateAndCompleteTask(ctx);
		oCreateAndCompleteTask.createAndCompleteTaskForLogProductivity(inpElem);

		return outDoc.getDocument();
	}

	public Document deleteProductivity(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement inpEle = inpDoc.getDocumentElement();
		String sProductivityKey = inpEle.getAttribute("ProductivityKey");

		// A blank key is rejected before the delete so it cannot reach the entity call without a
		// key.
		if (YFCObject.isVoid(sProductivityKey)) {
			YFCException e = new YFCException("YCP0046");
			e.setAttribute("ProductivityKey", sProductivityKey);
			throw e;
		}

		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "deleteProductivity", inpDoc, "deleteProductivity");
		YCPEntityApi.getInstance().invoke(ctx, "deleteProductivity", inpDoc);

		// A successful delete always returns null.
		return null;
	}

	public Document getProductivityDetails(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement inpEle = inpDoc.getDocumentElement();
		// The root tag must match the productivity entity's XML name, or YCP0042 is thrown.
		if (!inpEle.getTagName().equals(YFS_ProductivityDBHome.getInstance().getXMLName())) {
			YFCException e = new YFCException("YCP0042");
			throw e;
		}
		String sProductivityKey = inpEle.getAttribute("ProductivityKey");
		if (YFCObject.isVoid(sProductivityKey)) {
			YFCException e = new YFCException("YCP0046");
			e.setAttribute("ProductivityKey", sProductivityKey);
			throw e;
		}

		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getProductivityDetails", inpDoc, "getProductivity");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getProductivity", inpDoc);
		// A null result means no record was found, and that is reported as YCP0045 with the table
		// name.
		if (outDoc != null)
			return outDoc.getDocument();

		YFCException e = new YFCException("YCP0045");
		e.setAttribute("TableName", YFS_ProductivityDBHome.getInstance().getTableName());
		throw e;
	}

	public Document getProductivityList(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getProductivityList", inpDoc, "listProductivity");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listProductivity", inpDoc);

		return outDoc.getDocument();
	}

	public Document getProductivityReferenceList(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getProductivityReferenceList", inpDoc,
				"listProductivityReference");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listProductivityReference", inpDoc);

		return outDoc.getDocument();
	}

	public Document getProductivitySummary(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("getProductivitySummary");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

			YCPProductivitySummary oProdSummary = new YCPProductivitySummary(ctx);

			YFCDocument outDoc = oProdSummary.getProductivitySummary(inpDoc);

			return (outDoc.getDocument());
		} finally {
			cat.endTimer("getProductivitySummary");
		}
	}

	public Document getProductivityTypeList(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		// A null input document is rejected with YCP0042 before its root element is read.
		if (inpDoc == null)
			throw new YFCException("YCP0042");

		YFCElement inpElem = inpDoc.getDocumentElement();
		String sNode = inpElem.getAttribute("Node");
		String sOrganizationCode = inpElem.getAttribute("OrganizationCode");
		if (cat.isDebugEnabled())
			cat.debug("Node:" + sNode + ":Org:" + sOrganizationCode);
		// This lookup only validates the organization code; its result is not used.
		if (!YFCCommon.isVoid(sOrganizationCode))
			YCPFactory.getInstance().getOrganization(ctx, sOrganizationCode);

		// When a Node is given, the organization found for that node replaces any OrganizationCode
		// passed in.
		if (!YFCCommon.isVoid(sNode)) {

			String sOrgCode = YFS_Ship_NodeCustomDBHome.getOrganizationFromNode(ctx, sNode);

			inpElem.setAttribute("OrganizationCode", sOrgCode);
			if (cat.isDebugEnabled())
				cat.debug("Organization after setting:" + sOrgCode);
		}

		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getProductivityTypeList", inpDoc, "listProductivityType");
		YFCDocument outDoc = null;
		// Only the exact value "Y" takes the custom query path. Any other value, or none, uses the
		// plain entity list.
		if (YFCObject.equals(inpElem.getAttribute("ConsiderProductivityOrTask"), "Y")) {
			// EquipmentTypes is dropped before the custom query so it does not take part in the
			// productivity-type where clause.
			if (inpElem.getChildElement("EquipmentTypes") != null)
				inpElem.removeChild(inpElem.getChildElement("EquipmentTypes"));
			outDoc = getProductivityTypeListOutput(ctx, inpDoc);
		} else {
			outDoc = YCPEntityApi.getInstance().invoke(ctx, "listProductivityType", inpDoc);
		}

		return outDoc.getDocument();
	}

	/**
	 * This builds the productivity-type list by direct query when ConsiderProductivityOrTask is Y.
	 * The first TaskType and the first Productivity child narrow the types returned. When neither
	 * child is present, only the remaining input attributes filter the list.
	 */
	private YFCDocument getProductivityTypeListOutput(YFSContext ctx, YFCDocument inpDoc) {
		YFCElement inpElem = inpDoc.getDocumentElement();
		String sTaskTypeWhereClause = null;
		String sProductivityWhereClause = null;
		YFCElement taskTypesElem = inpElem.getChildElement("TaskTypes");
		if (taskTypesElem != null) {
			YFCElement taskTypeElem = taskTypesElem.getChildElement("TaskType");
			if (taskTypeElem != null) {
				YFCQueryBuilder.EntityNode node = YFS_Task_TypeDBHome.getInstance().getWhereClauseNode(ctx, taskTypeElem);
				YFCQueryBuilder qb = new YFCQueryBuilder();
				sTaskTypeWhereClause = qb.getWhereClause(node);
			}
			// TaskTypes is removed once its where clause is built, so the productivity-type where
			// clause built from the remaining input does not see it.
			inpElem.removeChild(taskTypesElem);
		}
		List<YFS_Productivity> productivityList = new ArrayList<YFS_Productivity>();
		YFCElement productivityListElem = inpElem.getChildElement("ProductivityList");
		if (productivityListElem != null) {
			YFCElement productivityElem = productivityListElem.getChildElement("Productivity");
			if (productivityElem != null) {
				YFCQueryBuilder.EntityNode node = YFS_ProductivityDBHome.getInstance().getWhereClauseNode(ctx, productivityElem);
				YFCQueryBuilder qb = new YFCQueryBuilder();
				sProductivityWhereClause = qb.getWhereClause(node);
				// Only OrganizationCode and ProductivityType are read from the matching
				// productivity rows, since those are the only columns used in the OR list below.
				Set<String> productivityColSet = new HashSet<String>();
				productivityColSet.add("OrganizationCode");
				productivityColSet.add("ProductivityType");
				// Integer.MAX_VALUE fetches every matching row without a cap. Each row adds one OR
				// term to the productivity-type query.
				productivityList = YFS_ProductivityDBHome.getInstance().listWithWhere(ctx, sProductivityWhereClause,
						Integer.MAX_VALUE, productivityColSet);
			}
			// ProductivityList is removed for the same reason as TaskTypes, after its rows are
			// fetched.
			inpElem.removeChild(productivityListElem);
		}

		YFCQueryBuilder.EntityNode node = YFS_Productivity_TypeDBHome.getInstance().getWhereClauseNode(ctx, inpElem, true);
		YFCQueryBuilder qb = new YFCQueryBuilder();
		PLTQueryBuilder productivityTypeBuilder = qb.getWhereClausePS(node);
		// The task-type and productivity filters are ANDed onto the productivity-type clause as
		// one parenthesised group, with the two EXISTS tests ORed inside it. A type passes if it
		// matches either filter, e.g. "base AND (EXISTS task OR EXISTS prod)".
		if ((sTaskTypeWhereClause != null) || (sProductivityWhereClause != null)) {
			productivityTypeBuilder.appendAND().appendOpenParenthesis();
			if (sTaskTypeWhereClause != null) {
				// The EXISTS subquery is tied to the outer row by organization code and
				// productivity type, so only task types of the same type and organization count.
				productivityTypeBuilder.append(" EXISTS ( SELECT 'CONST' FROM YFS_TASK_TYPE ");
				productivityTypeBuilder.append(sTaskTypeWhereClause);
				productivityTypeBuilder
						.append(" AND YFS_TASK_TYPE.ORGANIZATION_CODE=YFS_PRODUCTIVITY_TYPE.ORGANIZATION_CODE ");
				productivityTypeBuilder
						.append(" AND YFS_TASK_TYPE.PRODUCTIVITY_TYPE=YFS_PRODUCTIVITY_TYPE.PRODUCTIVITY_TYPE ");
				productivityTypeBuilder.appendCloseParenthesis();
			}
			if (sProductivityWhereClause != null) {
				if (sTaskTypeWhereClause != null)
					productivityTypeBuilder.appendOR();
				productivityTypeBuilder
						.append(" EXISTS ( SELECT 'CONST' FROM YFS_PRODUCTIVITY_TYPE PROD_TYPE WHERE ( ");
				// With no matching productivity rows, the subquery becomes "1 = 2" and this branch
				// matches nothing, rather than leaving an empty parenthesis that would not parse.
				if (productivityList.size() > 0) {
					Iterator itr = productivityList.iterator();
					while (itr.hasNext()) {
						YFS_Productivity oProductivity = (YFS_Productivity) itr.next();
						// quotes in the values are doubled so they stay inside the SQL literals
						productivityTypeBuilder.appendOpenParenthesis();
						productivityTypeBuilder.append(" PROD_TYPE.PRODUCTIVITY_TYPE = '"
								+ String.valueOf(oProductivity.getProductivity_Type()).replace("'", "''") + "' ");
						productivityTypeBuilder.appendAND();
						productivityTypeBuilder.append(" PROD_TYPE.ORGANIZATION_CODE = '"
								+ String.valueOf(oProductivity.getOrganization_Code()).replace("'", "''") + "' ");
						productivityTypeBuilder.appendCloseParenthesis();
						// OR goes only between terms, so N rows give N parenthesised terms joined
						// by N-1 ORs.
						if (itr.hasNext())
							productivityTypeBuilder.appendOR();
					}
					// This closes the parenthesis opened after WHERE in the subquery, before the
					// correlation to the outer row is added.
					productivityTypeBuilder.appendCloseParenthesis();
					productivityTypeBuilder
							.append(" AND PROD_TYPE.ORGANIZATION_CODE=YFS_PRODUCTIVITY_TYPE.ORGANIZATION_CODE ");
					productivityTypeBuilder
							.append(" AND PROD_TYPE.PRODUCTIVITY_TYPE=YFS_PRODUCTIVITY_TYPE.PRODUCTIVITY_TYPE ");
				} else {
					productivityTypeBuilder.append(" 1 = 2 ");
					productivityTypeBuilder.appendCloseParenthesis();
				}
				// This closes the EXISTS subquery opened above.
				productivityTypeBuilder.appendCloseParenthesis();
			}
			// This closes the group opened by appendOpenParenthesis after appendAND.
			productivityTypeBuilder.appendCloseParenthesis();
		}

		if (cat.isDebugEnabled())
			cat.debug("productivityType whereClause : " + productivityTypeBuilder.getReadableWhereClause());
		List<YFS_Productivity_Type> productivityTypeList = YFS_Productivity_TypeDBHome.getInstance().listWithWhere(ctx,
				productivityTypeBuilder, Integer.MAX_VALUE);

		// The template is appended to the input so the Template child read below exists. Without
		// it, YCP0048 is thrown.
		YCPTemplateManager.getInstance().appendTemplate(ctx, "getProductivityTypeList", inpDoc);

		if (inpDoc.getDocumentElement().getChildElement("Template") == null)
			throw new YFCException("YCP0048");

		YFCElement tplElem = inpDoc.getDocumentElement().getChildElement("Template").getFirstChildElement();
		if ((cat.isDebugEnabled()) && (cat.isVerboseEnabled()))
			cat.verbose("Template Obtained: " + tplElem);

		// With no ProductivityType template element, the result is an empty ProductivityTypeList
		// even when types matched.
		YFCElement productivityTypeTemplate = tplElem == null ? null : tplElem.getChildElement("ProductivityType", true);

		YFCDocument outDoc = YFCDocument.createDocument("ProductivityTypeList");

		if (productivityTypeTemplate != null) {
			YFCElement outElem = outDoc.getDocumentElement();
			Iterator i = productivityTypeList.iterator();
			while (i.hasNext()) {
				YFS_Productivity_Type oProdType = (YFS_Productivity_Type) i.next();
				YFCElement elem = oProdType.getXML(outDoc, productivityTypeTemplate);
				outElem.appendChild(elem);
			}
		}

		return outDoc;
	}

}
