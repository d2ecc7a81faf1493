/*
 * Purges productivity records whose modify timestamp is older than the purge-until date, in two
 * phases. getPurgeJobs fans the criteria out in steps: with no OrganizationCode it returns one
 * copy of the criteria per organization, with OrganizationCode but no EnterpriseCode one copy per
 * enterprise row of that organization, and with both it returns one message per matching
 * productivity key. Each step pages through the last message created, resuming after its
 * OrganizationCode, EnterpriseCode or ProductivityKey in the same sort order. purge then deletes
 * the single record named by a message's ProductivityKey, and getPendingJobCount counts eligible
 * records with the same filter getWhereClause builds.
 */
package com.pelmevel.ycp.agent.server.purge;

import com.pelmevel.shared.dbclasses.YFS_Org_EnterpriseDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_ProductivityDBHome;
import com.pelmevel.shared.dbi.YFS_Org_Enterprise;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Productivity;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class YCPPurgeProductivityAgent extends YCPAbstractPurgeAgent
{
    private static YFCLogCategory cat = YFCLogCategory.instance(YCPPurgeProductivityAgent.class);

    /**
     * This method is called to delete the Productivity entry
     */
    public void purge(YFSEnvironment env, Document executionMessage)
    {

        cat.beginTimer("purge");

        try
        {

            if (cat.isVerboseEnabled())
            {
                cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(executionMessage));
            }

            YFCElement oExecMessageElem = YFCDocument.getDocumentFor(executionMessage).getDocumentElement();
            // A message without ProductivityKey is ignored: nothing is selected, deleted or
            // counted.
            if (!oExecMessageElem.hasAttribute("ProductivityKey"))
            {
                return;
            }

            String sTableKey = oExecMessageElem.getAttribute("ProductivityKey");

            // A key whose record is already gone yields null and only logs at debug level.
            YFS_Productivity pRecord = YFS_ProductivityDBHome.getInstance().selectWithPK((YFSContext) env, sTableKey);

            if (pRecord != null)
            {
                // PrgCallUE receives the table code and key before the row is deleted, so it runs
                // while the record still exists.
                PrgCallUE((YFSContext) env, YFS_Productivity.getTableCode(), sTableKey);

                purge(env, (YFCEntity) pRecord);

                // The statistic grows by one per deleted record and never for a key that was not
                // found.
                YFCStatisticsContextFactory.getContext().addToStatistic(
                        "NumProductivityRecordsPurged", 1.0d);
            } else
            {
                if (cat.isDebugEnabled())
                    cat.debug("Invalid Productivity Key :" + sTableKey);
            }
        } finally
        {
            cat.endTimer("purge");
        }
    }

    /**
     * Builds the purge messages. Without an organization in the criteria one
     * message per organization is created, without an enterprise one message
     * per enterprise of the organization; otherwise one message per
     * productivity record to purge.
     */	  
    @Override
    public List getPurgeJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated)
    {
        cat.beginTimer("getPurgeJobs");

        try{
	    		
	        if (cat.isVerboseEnabled())
	        {
	            if (cat.isVerboseEnabled())
	            {
	                cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
	                        + YFCLogUtil.toString(criteria) + ":"
	                        + YFCLogUtil.toString(lastMessageCreated));
	            }
	        }
	
	        YFCDocument docLastMessageCreated = null;
	
	        // Kept as a YFCDocument because the organization and enterprise helpers read the last
	        // message themselves.
	        docLastMessageCreated = (lastMessageCreated == null ? null : YFCDocument.getDocumentFor(lastMessageCreated));
	
	        List colPurge = new ArrayList();
	        List oDocList = null;
	
	        YFCElement oCritElem = YFCDocument.getDocumentFor(criteria).getDocumentElement();
	
	        // Batch size used by every phase; 5000 when the criteria omit NumRecordsToBuffer.
	        int iNumTasksToBuffer = oCritElem.getIntAttribute("NumRecordsToBuffer", 5000);
	        YFCElement oLastMessageElem = null;
	        String sTableKey;
	        String sOrganizationCode = null;
	
	        if (lastMessageCreated != null)
	            oLastMessageElem = YFCDocument.getDocumentFor(lastMessageCreated).getDocumentElement();
	        YFSContext oCtx = (YFSContext) env;
	
	        sTableKey = null;
	        // Only the ProductivityKey is used for paging in the record phase; on the first call
	        // sTableKey stays null, which leaves the key bound out of the filter.
	        if (oLastMessageElem != null)
	        {
	        	 sTableKey = oLastMessageElem.getAttribute("ProductivityKey");
	             sOrganizationCode = oLastMessageElem.getAttribute("OrganizationCode");
	        }
	
	        
	        // The organization check comes first, so criteria lacking both codes fan out by
	        // organization before any enterprise split.
	        if (!oCritElem.hasAttribute("OrganizationCode"))
	        {
	            return getOrganizationList(oCtx, docLastMessageCreated, oCritElem, iNumTasksToBuffer);
	        }
	        
	        else if (!oCritElem.hasAttribute("EnterpriseCode"))
	        {
	            return getOrgEnterpriseList(oCtx, docLastMessageCreated, oCritElem, iNumTasksToBuffer);
	        }
	        
	        PLTQueryBuilder oPLT = getWhereClause(oCtx,oCritElem,sTableKey);
	
	        // Ordering by key makes the key-greater-than-last bound a correct resume point: with
	        // keys A, B and C and a buffer of 2, the first call returns A and B, the next starts
	        // after B and returns C.
	        oPLT.appendOrderBy("PRODUCTIVITY_KEY");
	        YFS_ProductivityDBHome.getInstance().listWithWhere(oCtx, oPLT, colPurge, iNumTasksToBuffer);
	
	        // With no matching rows oDocList stays null, so the method returns null rather than an
	        // empty list.
	        if (colPurge.size() > 0)
	        {
	            oDocList = new ArrayList(colPurge.size());
	
	            Iterator i = colPurge.iterator();
	
	            while (i.hasNext())
	            {
	                // Each message carries only ProductivityKey, which is the only attribute purge
	                // reads.
	                YFCDocument oDoc = YFCDocument.createDocument("Productivity");
	                YFCElement root=oDoc.getDocumentElement();
	                
	                YFS_Productivity oObj = (YFS_Productivity) i.next();
	
	                root.setAttribute("ProductivityKey", oObj.getProductivity_Key());
	                oDocList.add(oDoc.getDocument());
	            }
	
	        }
	
	        return oDocList;
	
        }
       finally
       {
           cat.endTimer("getPurgeJobs");
       }
    }


    private List getOrganizationList(YFSContext oEnv,
            YFCDocument docLastMessageCreated, YFCElement elemCriteria,
            int iNumTasksToBuffer)
    {

        List lOrgList = new ArrayList();

        // After the first call, organizations resume strictly after the last message's
        // OrganizationCode, in code order.
        if (docLastMessageCreated != null)
        {
            YFCElement elemLastMessageCreated = docLastMessageCreated.getDocumentElement();
            String sRefOrgCode = elemLastMessageCreated.getAttribute("OrganizationCode");
            PLTQueryBuilder oPLT = new PLTQueryBuilder();

            oPLT.appendWHERE().appendString("ORGANIZATION_CODE", ">", sRefOrgCode);
            oPLT.appendOrderBy("ORGANIZATION_CODE");

            YFS_OrganizationDBHome.getInstance().listWithWhere(oEnv, oPLT, lOrgList, iNumTasksToBuffer);
        } else
        {
            // On the first call the builder gets only a blank and the ORDER BY, with no WHERE
            // condition, so organizations are listed from the start up to the buffer size.
            PLTQueryBuilder oPLT = new PLTQueryBuilder(false);

            oPLT.append(" ");
            oPLT.appendOrderBy("ORGANIZATION_CODE");

            YFS_OrganizationDBHome.getInstance().listWithWhere(oEnv, oPLT, lOrgList, iNumTasksToBuffer);
        }

        List oDocList = new ArrayList(lOrgList.size());
        Iterator i = lOrgList.iterator();

        while (i.hasNext())
        {
            YFS_Organization oOrg = (YFS_Organization) i.next();
            YFCDocument oDoc = YFCDocument.createDocument();
            // importNode with deep set to true copies the whole criteria element, so
            // NumRecordsToBuffer and every other attribute carry into the next step along with the
            // added OrganizationCode.
            YFCElement oElem = oDoc.importNode(elemCriteria, true);
            oDoc.appendChild(oElem);
            oElem.setAttribute("OrganizationCode", oOrg.getOrganization_Code());
            oDocList.add(oDoc.getDocument());
        }
        return oDocList;

    }

    private List getOrgEnterpriseList(YFSContext oEnv,
            YFCDocument docLastMessageCreated, YFCElement elemCriteria,
            int iNumTasksToBuffer)
    {

        List lEntList = new ArrayList();
        String sRefEntKey;

        // The organization comes from the criteria rather than the last message, so every page
        // stays within one organization; it is matched against ORGANIZATION_KEY.
        String sRefOrgCode = elemCriteria.getAttribute("OrganizationCode");

        if (docLastMessageCreated != null)
        {
            YFCElement elemLastMessageCreated = docLastMessageCreated
                    .getDocumentElement();
            sRefEntKey = elemLastMessageCreated.getAttribute("EnterpriseCode");

            // An empty EnterpriseCode in the last message is the marker appended at the end of
            // this method, so meeting it ends the enterprise step with an empty list.
            if (YFCObject.isVoid(sRefEntKey))
            {

                List oDocList = new ArrayList(0);

                return oDocList;

            }

            PLTQueryBuilder oPLT = new PLTQueryBuilder();

            // Enterprises resume strictly after the last message's EnterpriseCode, which holds the
            // enterprise organization key set below.
            oPLT.appendWHERE().appendOpenParenthesis().appendString(
                    "ENTERPRISE_ORGANIZATION_KEY", ">", sRefEntKey)
                    .appendCloseParenthesis();

            oPLT.appendAND().appendOpenParenthesis().appendString(
                    "ORGANIZATION_KEY", "=", sRefOrgCode)
                    .appendCloseParenthesis();
            oPLT.appendOrderBy("ENTERPRISE_ORGANIZATION_KEY");

            YFS_Org_EnterpriseDBHome.getInstance().listWithWhere(oEnv, oPLT,
                    lEntList, iNumTasksToBuffer);
        } else
        {
            PLTQueryBuilder oPLT2 = new PLTQueryBuilder();
            oPLT2.appendWHERE().appendString("ORGANIZATION_KEY", "=", sRefOrgCode);
            oPLT2.appendOrderBy("ENTERPRISE_ORGANIZATION_KEY");
            YFS_Org_EnterpriseDBHome.getInstance().listWithWhere(oEnv, oPLT2,
                    lEntList, iNumTasksToBuffer);
        }

        List oDocList = new ArrayList(lEntList.size());
        Iterator i = lEntList.iterator();

        while (i.hasNext())
        {
            YFS_Org_Enterprise oOrgEnt = (YFS_Org_Enterprise) i.next();
            YFCDocument oDoc = YFCDocument.createDocument();
            YFCElement oElem = oDoc.importNode(elemCriteria, true);
            oDoc.appendChild(oElem);
            // The enterprise organization key is stored under EnterpriseCode, which getWhereClause
            // later sends as EnterpriseKey.
            oElem.setAttribute("EnterpriseCode", oOrgEnt
                    .getEnterprise_Organization_Key());
            oDocList.add(oDoc.getDocument());
        }

        // A short page marks the end: with a buffer of 5000 and 1200 enterprise rows, 1200
        // messages plus one with an empty EnterpriseCode are returned, and the next call sees that
        // empty value and returns nothing; exactly 5000 rows add no marker, so paging continues
        // from the last key.
        if(lEntList.size()!=iNumTasksToBuffer)
        {
        	YFCDocument oDoc = YFCDocument.createDocument();
            YFCElement oElem = oDoc.importNode(elemCriteria, true);
            oDoc.appendChild(oElem);
            oElem.setAttribute("EnterpriseCode", "");
            oDocList.add(oDoc.getDocument());
        }
        return oDocList;

    }
    /**
     * This method forms the where clause for the select query based on the
     * parameters specified through the input element
     */
    private PLTQueryBuilder getWhereClause(YFSContext oCtx,
            YFCElement oCritElem, String sTableKey)
    {

        PLTQueryBuilder oPLT = new PLTQueryBuilder();

        YFCDate Tempdate = getPurgeUntilDate(oCtx);

        if (cat.isDebugEnabled())
        {
            cat.debug("Date after computing:" + Tempdate);
        }

        String sOrgCode = oCritElem.getAttribute("OrganizationCode");
        String sEnterpriseCode = oCritElem.getAttribute("EnterpriseCode");
        // The filter is written as a Productivity template element and turned into SQL by
        // getWhereClausePS instead of being built column by column.
        YFCDocument productivityDoc = YFCDocument.createDocument(YFS_ProductivityDBHome.getInstance().getXMLName());
        YFCElement productivityElem = productivityDoc.getDocumentElement();
        
        // Only records modified strictly before the purge-until date qualify.
        productivityElem.setAttribute("ModifytsQryType", "LT");
		productivityElem.setAttribute("Modifyts", Tempdate);

    	// Void codes add no condition, so a missing organization or enterprise widens the filter
    	// instead of matching empty values.
    	if(!YFCObject.isVoid(sOrgCode))
		{
		productivityElem.setAttribute("OrganizationCode", sOrgCode);
		}
		
		if(!YFCObject.isVoid(sEnterpriseCode))
		{
		// The criteria's EnterpriseCode is written into the EnterpriseKey attribute.
		productivityElem.setAttribute("EnterpriseKey", sEnterpriseCode);
		}

		if(!YFCUtils.isVoid(sTableKey))
		{
			// GT makes the resume bound exclusive, so the last record of the previous page is not
			// sent again.
			productivityElem.setAttribute("ProductivityKeyQryType", "GT");
			productivityElem.setAttribute("ProductivityKey", sTableKey);
		}

		// The generated condition is wrapped in parentheses after the WHERE.
		oPLT.appendWHERE().appendOpenParenthesis()
		.appendQueryBuilder(YFS_ProductivityDBHome.getInstance().getWhereClausePS(productivityDoc.getDocumentElement()))
        .appendCloseParenthesis();
		
        return oPLT;
    }

    public long getPendingJobCount(YFSContext oCtx, YFCElement oCritElem)
    {
        cat.beginTimer("getPendingJobCount");

        long lRetVal = 0;

        PLTQueryBuilder oPLT = new PLTQueryBuilder();

        // A null key leaves out the paging bound, so the count covers every eligible record for
        // the criteria's organization and enterprise; the builder created just above is replaced
        // by the returned one.
        oPLT=getWhereClause(oCtx, oCritElem, null);
        
        lRetVal += YFS_ProductivityDBHome.getInstance().countWithWhere(oCtx, oPLT);

        cat.endTimer("getPendingJobCount");

        return lRetVal;
    }


}
