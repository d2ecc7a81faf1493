package com.pelmevel.ysc.business.resourceplanning;

import com.pelmevel.shared.dbclasses.YFS_Confirm_Demand_PlanDBHome;
import com.pelmevel.shared.dbi.YFS_Confirm_Demand_Plan;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPDemandAggregate;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPDemandHelper;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPHelperFactory;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSEventManager;
import com.pelmevel.ysc.business.resourceplanning.helper.common.YSCRPAbstractDemandHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class YSCDemandPlanner {

    /**
     * For Class YSCDemandPlanner, variable cat
     */
    private static YFCLogCategory cat = YFCLogCategory
            .instance(YSCDemandPlanner.class.getName());

    /**
     * This method returns the summary of the demands. Appropriate Grouping is
     * done on the demand based on the input XML.
     * 
     * @param oEnv
     *            the environment in which this API is called.
     * @param inDoc
     *            the YFCDocument representing the XML of the API call
     * 
     * @return the Planned demand.
     */
    public YFCDocument getPlannedDemandSummary(YFSContext oEnv,
            YFCDocument inDoc) {
        // A void input document fails at once with YCP0073, before any grouping, backlog flag or
        // entity lookup reads it.
        YFCObject.assertThat(!YFCObject.isVoid(inDoc), "YCP0073");

        // The group-by set and the backlog flag are both read from the same root element and
        // handed to the entity's demand helper in one call.
        Collection colPlannedDemands = getPlannedDemandsForEntity(oEnv, inDoc,
                getGroupByAttributes(oEnv, inDoc),
                isBacklogToBeConsidered(oEnv, inDoc));

        YFCDocument docTemplate = YCPTemplateManager.getInstance()
                .getAPITemplate(oEnv, "getPlannedDemandSummary", inDoc, null);
        // Both the template document and its root element must be present; either missing fails
        // with YCP0048.
        YFCObject.assertThat(!YFCObject.isVoid(docTemplate), "YCP0048");
        YFCElement elemTemplate = docTemplate.getDocumentElement();
        YFCObject.assertThat(!YFCObject.isVoid(elemTemplate), "YCP0048");

        if (cat.isDebugEnabled()) {
            cat.debug("Template Obtained: " + elemTemplate.getFirstChildElement());
        }//if(cat.isDebugEnabled())

        // Only the first child of the template root is passed on, so each demand is shaped by that
        // element alone.
        return getOutputDocument(colPlannedDemands,
                elemTemplate.getFirstChildElement());
    }//getPlannedDemandSummary(YFSContext,YFCDocument)


    /**
     * This method returns in the output XML, the list of demands.
     * 
     * @param colPlannedDemands
     *            the Collection containing the list of PlannedDemands
     * @param template
     *            the YFCElement representing the template
     * 
     * @return the YFCDocument representing the output XML.
     */
    private YFCDocument getOutputDocument(Collection colPlannedDemands,
            YFCElement template) {
        // An empty collection still yields a Demands root with no children, not an error.
        YFCDocument outDoc = YFCDocument.createDocument("Demands");

        YFCElement outElem = outDoc.getDocumentElement();

        Iterator i = colPlannedDemands.iterator();
        while (i.hasNext()) {
            // The child element is created before the aggregate is read, so every aggregate gets
            // its own Demand element in iteration order.
            YFCElement childElement = outElem.createChild("Demand");
            YSCRPDemandAggregate oDateDemand = (YSCRPDemandAggregate) i.next();
            oDateDemand.getXML(childElement, template);
        }//while(i.hasNext())

        return outDoc;
    }//getOutputDocument(Collection,YFCElement)


    /**
     * This method indicates if the backlog is to be considered while planning
     * the demands.
     * 
     * @param oEnv
     *            the environment in which this API is called.
     * @param inDoc
     *            the YFCDocument representing the input XML
     * 
     * @return returns a boolean value - true/false.
     */
    private boolean isBacklogToBeConsidered(YFSContext oEnv, YFCDocument inDoc) {
        YFCElement inElem = inDoc.getDocumentElement();
        YFCObject.assertThat(!YFCObject.isVoid(inElem), "YCP0073");
        // An absent attribute is read as false by the boolean accessor, so backlog is only
        // considered when the flag is set.
        return inElem
                .getBooleanAttribute("ConsiderIncompletePlannedDemandsAsBacklog");
    }//isBacklogToBeConsidered(YFSContext,YFCDocument)


    /**
     * This method returns the demand planned for the entity.
     * 
     * @param oEnv
     *            the environment in which this API is called.
     * @param inDoc
     *            the YFCDocument representing the input XML
     * @param groupByAttributes
     *            the grouping attributes
     * @param considerBacklog
     *            the flag for considering the backlog in demand planning
     * 
     * @return the Collection containing the list of planned demands.
     */
    private Collection getPlannedDemandsForEntity(YFSContext oEnv,
            YFCDocument inDoc, Set groupByAttributes, boolean considerBacklog) {

        YFCElement entityElement = YSCRPAbstractDemandHelper.getEntityElement(
                oEnv, inDoc);

        // With no entity element the helper is looked up under an empty name rather than failing
        // here.
        String entityElementName = entityElement==null?"":entityElement.getNodeName();

        YSCRPDemandHelper oPlannedDemand = YSCRPHelperFactory.getInstance()
                .getDemandHelper(entityElementName);

        return oPlannedDemand.getAggregatedDemands(oEnv, inDoc,
                groupByAttributes, considerBacklog);
    }//getPlannedDemandsForEntity(YFSContext,YFCDocument,Set,boolean)


    /**
     * This method returns the attributes which are defined to be grouped by,
     * from the input XML.
     * 
     * @param oEnv
     *            the environment in which this API is called.
     * @param inDoc
     *            the YFCDocument representing the input XML
     * 
     * @return the Set containing the attributes defined for grouping by
     */
    private Set getGroupByAttributes(YFSContext oEnv, YFCDocument inDoc) {
        YFCElement inElem = inDoc.getDocumentElement();
        YFCObject.assertThat(!YFCObject.isVoid(inElem), "YCP0073");
        // A TreeSet keeps the names sorted and drops duplicates, so two GroupByAttribute elements
        // with the same Name count once.
        Set groupByAttributes = new TreeSet();
        //populating this Set with values from the input XML
        YFCElement elemGroupByAttributes = inElem
                .getChildElement("GroupByAttributes");
        // With no GroupByAttributes element the set stays empty and no grouping attributes are
        // passed on.
        if (!YFCObject.isVoid(elemGroupByAttributes)) {
            Iterator i = elemGroupByAttributes.getChildren();
            while (i.hasNext()) {
                YFCElement elemGroupByAttribute = (YFCElement) i.next();
                // Every child is read for Name, whatever its tag.
                groupByAttributes.add(elemGroupByAttribute.getAttribute("Name"));
            }//while(i.hasNext())
        }//if(!YFCObject.isVoid(elemGroupByAttributes))
        return groupByAttributes;
    }//getGroupByAttributes(YFSContext,YFCDocument)


    /**
     * This method confirms that the planning for demand has been done for the
     * given date and organization, and raises the DEMAND_PLANNING_COMPLETE
     * event when required.
     * 
     * @param ctx
     *            the environment in which this API is called.
     * @param inpDoc
     *            the YFCDocument representing the input XML
     * 
     * @return the YFCDocument representing output XML.
     */
    public YFCDocument confirmDemandPlanningCompletion(YFSContext ctx,
            YFCDocument inpDoc) {
        // Checking whether inpDoc is not null and creating objects.
        YFCObject.assertThat(!(inpDoc == null), "YCP0073");
        YFCElement inpElem = inpDoc.getDocumentElement();

        // Checking whether attributes PlannedForDate,OrganizationCode are not void.
        if (YFCObject.isVoid(inpElem.getAttribute("PlannedForDate")))
            throw new YFCException("YCP0360");
        // PlannedForDate is checked before OrganizationCode, so input missing both reports
        // YCP0360.
        if (YFCObject.isVoid(inpElem.getAttribute("OrganizationCode")))
            throw new YFCException("YCP0154");

        String sOrganizationCode = inpElem.getAttribute("OrganizationCode");

        // The organization code must resolve as a ship node; the lookup is called only for its
        // validation effect and its result is discarded.
        validateNode(ctx, sOrganizationCode);

        if (cat.isDebugEnabled()) {
            cat.debug("Input to confirmDemandPlanningCompletion: " + inpElem);
        }//if (cat.isDebugEnabled())

        // If PlannedOnTimestamp is void set it to the current DB time.
        if (YFCObject.isVoid(inpElem.getAttribute("PlannedOnTimestamp"))) {
            cat.debug("Setting System Time");
            // The default timestamp is written back onto the input element, so the insert or
            // update below and the output both see it.
            inpElem.setAttribute("PlannedOnTimestamp",YTimestamp.newTimestamp(ctx.getDBDate().getTime()));
        } //if (YFCObject.isVoid(inpElem.getAttribute("PlannedOnTimestamp")))

        // Look up an existing record for the input key.
        YFS_Confirm_Demand_Plan oConPlan = YFS_Confirm_Demand_PlanDBHome
                .getInstance().selectWithKey(ctx,inpElem);

        // The input element is the lookup key, so repeat calls for the same key update the
        // timestamp instead of adding a second row.
        if (oConPlan != null) {
            cat.debug("Modifying Existing Record");
            // On update only the timestamp changes; the date and organization of the stored row
            // stay as they were.
            oConPlan.setPlanned_On_Timestamp(inpElem.getYTimestampAttribute("PlannedOnTimestamp"));
            oConPlan.update();
        } else {
            cat.debug("Inserting New Record");
            oConPlan = YFS_Confirm_Demand_Plan.newInstance(ctx);
            oConPlan.setPlanned_For_Date(inpElem.getYDateAttribute("PlannedForDate"));
            oConPlan.setPlanned_On_Timestamp(inpElem.getYTimestampAttribute("PlannedOnTimestamp"));
            oConPlan.setOrganization_Code(sOrganizationCode);
            oConPlan.insert();
        }//else
            
        // Construct output XML.
        YFCDocument outDoc = YFCDocument.createDocument("DemandPlan");
        // The template is appended into the input document, which is then read back for its
        // Template child.
        YCPTemplateManager.getInstance().appendTemplate(ctx,
                "confirmDemandPlanningCompletion", inpDoc);
        YFCElement template = inpDoc.getDocumentElement().getChildElement(
        "Template");
        if (template == null)
            throw new YFCException("YCP0048");
        if (cat.isDebugEnabled()) {
			cat.debug("Template Obtained: " + template.getFirstChildElement());
		}//if (cat.isDebugEnabled())

        YFCElement elem = oConPlan.getXML(outDoc, template.getFirstChildElement());
        // Only the attributes of the generated element are copied onto the DemandPlan root; its
        // child elements are not carried over.
        outDoc.getDocumentElement().setAttributes(elem.getAttributes());

        // The event is raised only after the record has been written and the output built.
        raiseEvent(ctx, oConPlan);
        return outDoc;
    }//confirmDemandPlanningCompletion(YFSContext,YFCDocument)

    
	private void raiseEvent(YFSContext oEnv,
			YFS_Confirm_Demand_Plan oConPlan) {
		YFSEventManager oEventManager = new YFSEventManager();
		// The event document and template are only built when the event is configured to be
		// raised.
		boolean bEventRequired = oEventManager.isRaiseEventReqd(oEnv,
				"DEMAND_PLANNING_COMPLETE", "ON_SUCCESS");
		if (bEventRequired) {
			// create the event document using the template appropriate for
			// the event
			YFCDocument oDoc = YFCDocument.createDocument("DemandPlan");		
			YFCDocument oTemplateDoc = YCPTemplateManager.getInstance()
					.getEventTemplate(oEnv, "DEMAND_PLANNING_COMPLETE",
							"ON_SUCCESS", null);
			// The event uses the event template root itself, unlike the API output, which uses the
			// first child of Template.
			YFCElement elem = oConPlan.getXML(oDoc, oTemplateDoc.getDocumentElement());
			oDoc.getDocumentElement().setAttributes(elem.getAttributes());
			
			if(cat.isDebugEnabled()){
				cat.debug("Output Doc for Event:" + oDoc.getDocumentElement());
			}
			oEventManager.raiseEvent(oEnv, new HashMap(), oDoc,
					"DEMAND_PLANNING_COMPLETE", "ON_SUCCESS", "");
		}

	}//raiseEvent(YFSContext,YFS_Confirm_Demand_Plan)
    
    
    /**
     * This method validates the node by looking it up as a ship node.
     * 
     * @param oEnv
     *            the environment in which this API is called.
     * @param nodeKey
     *            the String representing the node code
     */
    private void validateNode(YFSContext oEnv, String nodeKey) {
        YCPFactory.getInstance().getShipNode(oEnv, nodeKey);
    }//validateNode(YFSContext,String)

}//YSCDemandPlanner
