package com.pelmevel.ysc.business.resourceplanning;

import com.pelmevel.shared.dbclasses.YFS_Planned_TaskDBHome;
import com.pelmevel.shared.dbi.YFS_Planned_Task;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPHelperFactory;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequestHelper;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Used for managing the Planned tasks. Planned tasks are taken via XML where each <PlannedTask>
 * under the <PlannedTasks> root is created, or modified when it carries a PlannedTaskKey.
 * Unless Reset="N" is passed, the existing planned tasks of the given EntityName,EntityKey
 * are deleted first.
 * 
 * Attributes will correspond to database columns.
 */
public class YSCManagePlannedTasks {

    /**
     * For class YSCManagePlannedTasks
     */
    private static YFCLogCategory cat = YFCLogCategory
            .instance(YSCManagePlannedTasks.class.getName());

    /**
     * Constructor
     */
    public YSCManagePlannedTasks() {
    }//YSCManagePlannedTasks()

    /**
     * This method will manage the planned tasks.
     * Input XML for this API
     * <PlannedTasks Reset="Y/N" EntityName="" EntityKey="">
     *   <PlannedTask PlannedTaskKey="" PlannedDateType="" Completed=""/>
     * </PlannedTasks>
     * @param ctx
     *            The context under which the method is executed.
     * @param inDoc
     *            The input to this method under a context.
     * 
     * @return YFCDocument
     */
    public YFCDocument managePlannedTasks(YFSContext ctx, YFCDocument inDoc) {

        // A null input document fails with YCP0073 before anything is read.
        YFCObject.assertThat(!(inDoc == null), "YCP0073");
        if (cat.isVerboseEnabled()) {
            cat.verbose("Input to managePlannedTasks : "
                    + inDoc.getString());
        }//if
        YFCElement inElem = inDoc.getDocumentElement();

        // Validate Input XML
        validateInputXML(ctx,inElem,"PlannedTasks");

        // Handle Create/Update Planned Tasks, and adjust Resource Pool Consumption details.
        List oPlannedTasks = managePlannedTasks(ctx,inElem);

        // Generate Out Xml     
        YFCDocument outDoc = massagePlannedTasksOutDoc(ctx,inDoc,oPlannedTasks);

        if (cat.isDebugEnabled()) {
            cat.debug("<<--managePlannedTasks API Output-->>");
            cat.debug(outDoc.getDocumentElement().toString());
        }//if

        return outDoc;
    }//managePlannedTasks(YFSContext, YFCDocument)

    /**
     * Template driven Output XML for this API
     * <PlannedTasks>
     *  <PlannedTask/>
     * </PlannedTasks>
     * 
     * @param ctx
     * @param inDoc
     * @param plannedTaskList
     * @return YFCDocument
     */
    private YFCDocument massagePlannedTasksOutDoc(YFSContext ctx,YFCDocument inDoc,List plannedTaskList){
        YCPTemplateManager.getInstance().appendTemplate(ctx, "managePlannedTasks", inDoc);
        
        YFCElement template = inDoc.getDocumentElement().getChildElement("Template");
        YFCElement plannedTaskTemplateElem = null;
        if(template != null){
            if (cat.isDebugEnabled()) {
                cat.debug("Template Obtained: " + template.getFirstChildElement());
            }//if
            plannedTaskTemplateElem = template.getFirstChildElement().getChildElement("PlannedTask");            
        }         
        YFCDocument outDoc = YFCDocument.createDocument("PlannedTasks");
        YFCElement plannedTasksElem = outDoc.getDocumentElement();        
        for(int i=0;i<plannedTaskList.size();i++){
            YFS_Planned_Task oPlannedTask = (YFS_Planned_Task)plannedTaskList.get(i);
            YFCElement plannedTaskElem = oPlannedTask.getXML(outDoc,plannedTaskTemplateElem);
            plannedTasksElem.appendChild(plannedTaskElem);
        }//for
        
        return outDoc;
    }//massagePlannedTasksOutDoc(YFSContext,YFCDocument,List)

    /**
     * Used for validating the input XML.
     * 
     * @param ctx
     * @param inElem
     *            YFCElement
     * @param rootNodeName
     *            the expected root node name
     */
    private void validateInputXML(YFSContext ctx, YFCElement inElem,String rootNodeName) {
        if (!YFCObject.equals(inElem.getTagName(), rootNodeName)) {
            YFCException ex = new YFCException("YCP0042");
            ex.setAttribute(YFSSystem.getString(ctx, "Expected_Node"),rootNodeName);
            ex.setAttribute(YFSSystem.getString(ctx,"Found_Node"), inElem.getTagName());
            throw ex;
        }//if
    }//validateInputXML(YFSContext,YFCElement,String)

    /**
     * This method is entry point for creating/updating planned tasks
     * 
     * @param ctx
     * @param inElem
     * @return List of YFS_Planned_Task objects that are processed.
     */
    private List managePlannedTasks(YFSContext ctx,YFCElement inElem){
        List oPlannedTasks = new ArrayList();
        YFCElement plannedTaskElem = null;        
        // Handle Reset Flag, PlannedTask.EntityName, PlannedTask.EntityKey.
        String sReset = inElem.getAttribute("Reset");
        String sEntityName = inElem.getAttribute("EntityName");
        String sEntityKey = inElem.getAttribute("EntityKey");
        // Any Reset value other than exactly "N", including a missing one, is treated as "Y".
        if (!YFCObject.equals(sReset, "N")){
            sReset = "Y";
        }//if
        if (YFCObject.equals(sReset, "Y")) {
            // Reset deletes all existing tasks of the entity before the new ones are processed, so
            // keys passed for Modify may point at rows just deleted.
            resetPlannedTasks(ctx,sEntityName,sEntityKey);
        }//if

        // Iterate through all the PlannedTask. If one has Planned Task Key, then modify. Otherwise, create.
        Iterator iter = inElem.getChildren();
        while(iter.hasNext()){
            plannedTaskElem = (YFCElement)iter.next();
            // Ignore elements other than PlannedTask element.
            if (!YFCObject.equals(plannedTaskElem.getTagName(), "PlannedTask")) {
                // Other child elements, such as an appended Template, are skipped.
                continue;
            }//if
            // copy the root entity Name,Key onto the planned task, when passed on the root.
            if (!YFCObject.isVoid(sEntityName)) {
                // Root-level EntityName and EntityKey overwrite any values on each task element.
                plannedTaskElem.setAttribute("EntityName",sEntityName);
            }//if
            if (!YFCObject.isVoid(sEntityKey)) {
                plannedTaskElem.setAttribute("EntityKey",sEntityKey);
            }//if
            // set Action attribute based on if PlannedTaskKey attribute is passed in or not.
            if (plannedTaskElem.hasAttribute("PlannedTaskKey")
                    && !YFCObject.isVoid(plannedTaskElem
                            .getAttribute("PlannedTaskKey"))) {
                // A PlannedTaskKey that is present but empty is treated as a Create.
                plannedTaskElem.setAttribute("Action","Modify");
            }//if
            else {
                plannedTaskElem.setAttribute("Action","Create");
            }//else
            if(cat.isDebugEnabled()){
                cat.debug("Action set to : " + plannedTaskElem.getAttribute("Action"));
                cat.debug("PlannedTask Element : " + plannedTaskElem);
            }//if
            // Validations
            validatePlannedTaskElement(ctx,plannedTaskElem);

            YFS_Planned_Task oPlannedTask = null;
            if (YFCObject.equals(plannedTaskElem.getAttribute("Action"), "Modify")) {
                oPlannedTask = YFS_Planned_TaskDBHome.getInstance().selectWithPK(
                        ctx, plannedTaskElem.getAttribute("PlannedTaskKey"));
                // Under Reset="N" a missing task raises YFS10001; otherwise it raises YCP0361,
                // which is the case when the row was removed by the reset above.
                if (YFCObject.isVoid(oPlannedTask)
                        && !YFCObject.equals(sReset, "Y")) {
                    YFCException ex = new YFCException("YFS10001");
                    ex.setAttributes(plannedTaskElem.getAttributes()); 
                    throw ex;                    
                }//if
                if (YFCObject.isVoid(oPlannedTask)) {
                    YFCException ex = new YFCException("YCP0361");
                    ex.setAttributes(plannedTaskElem.getAttributes()); 
                    throw ex;                    
                }//if
                
                if(plannedTaskElem.hasAttribute("PlannedTaskKey")){
                    // The key is removed so that readXML does not reassign the primary key of the
                    // loaded record.
                    plannedTaskElem.removeAttribute("PlannedTaskKey");
                }//if
                
                // update Planned Task.
                oPlannedTask.readXML(plannedTaskElem);
                // update the Cached Resource Pool Usage
                modifyResPoolConsmptnDtls(ctx, oPlannedTask);
                // Cached pool consumption is adjusted before the task is written, while the task
                // still carries its Action.
                oPlannedTask.updateRecursive();
                oPlannedTasks.add(oPlannedTask);              
            }//if
            else {
                // Create a new Planned Task.
                oPlannedTask = createPlannedTask(ctx,plannedTaskElem);
                oPlannedTasks.add(oPlannedTask);
            }//else
        }//while
        // Cached pool consumption is persisted once, after every task has been created, modified
        // or deleted.
        persistCachedResPoolConsmptnDtls(ctx);
        return oPlannedTasks;
    }//managePlannedTasks(YFSContext,YFCElement)

    /**
     * This method is used for validating the Planned Task Element
     * 
     * @param ctx
     * @param plannedTaskElem
     */
    private void validatePlannedTaskElement(YFSContext ctx,YFCElement plannedTaskElem){

        YSCRPRequestHelper oRPHelper = YSCRPHelperFactory.getInstance().getRequestHelper(plannedTaskElem.getAttribute("EntityName"));
        oRPHelper.validatePlannedDateType(plannedTaskElem.getAttribute("PlannedDateType"));
        
    }//validatePlannedTaskElement(YFSContext,YFCElement)
    
    /**
     * This method creates new planned task.
     * 
     * @param ctx
     * @param plannedTaskElem
     * @return the created YFS_Planned_Task
     */
    private YFS_Planned_Task createPlannedTask(YFSContext ctx,YFCElement plannedTaskElem){
        cat.verbose("Creating a new Planned Task.");
        YFS_Planned_Task oPlannedTask = YFS_Planned_Task.newInstance(ctx);
        // A missing or empty Completed attribute defaults to "N" on new tasks only.
        if(!plannedTaskElem.hasAttribute("Completed") || YFCObject.isVoid(plannedTaskElem.getAttribute("Completed"))){
            plannedTaskElem.setAttribute("Completed", "N");
        }//if
        
        // Create Planned task.
        oPlannedTask.readXML(plannedTaskElem);
        // Update Resource Pools Usage
        createResPoolConsmptnDtls(ctx, oPlannedTask);
        oPlannedTask.updateRecursive();
        return oPlannedTask;
    }//createPlannedTask(YFSContext,YFCElement)
    
    /**
     * Deletes all the planned tasks of the given entity.
     * @param ctx
     * @param entityName
     * @param entityKey
     * @return List of the deleted YFS_Planned_Task objects.
     */
    private List resetPlannedTasks(YFSContext ctx,String entityName,String entityKey){
        List oRmvdPlannedTasks = new ArrayList();
        // Reset needs both EntityName and EntityKey; without either it fails with YCP0353 rather
        // than deleting across entities.
        if (YFCObject.isVoid(entityName) || YFCObject.isVoid(entityKey)) {
            YFCException ex = new YFCException("YCP0353");
            ex.setAttribute("Reset", "Y");
            ex.setAttribute("EntityName",entityName);
            ex.setAttribute("EntityKey",entityKey);
            throw ex;
        }//if
        
        if(cat.isDebugEnabled()){
            cat.debug("Reseting the planned tasks for EntityName : " + entityName 
                    + " and EntityKey : " + entityKey);
        }//if
        PLTQueryBuilder oPLT = new PLTQueryBuilder();
        oPLT.appendWHERE().appendString("ENTITY_NAME", "=",entityName);
        oPLT.appendAND().appendString("ENTITY_KEY","=",entityKey);
        // Integer.MAX_VALUE as the row limit lists every matching task.
        oRmvdPlannedTasks = YFS_Planned_TaskDBHome.getInstance().listWithWhere(ctx, oPLT, Integer.MAX_VALUE);

        for(int i=0;i<oRmvdPlannedTasks.size();i++){
            YFS_Planned_Task oPlannedTask = (YFS_Planned_Task)oRmvdPlannedTasks.get(i);
            // Update the cached Res Pool Consumption details
            deleteResPoolConsmptnDtls(ctx,oPlannedTask);
            oPlannedTask.delete();
        }//for
        return oRmvdPlannedTasks;
    }//resetPlannedTasks(YFSContext,String,String)
    
    /**
     * Sets PlannedTask.Action to Create and adjusts the cached
     * Resource Pool consumption details.
     *  
     * @param ctx
     * @param oPlannedTask
     */
    private void createResPoolConsmptnDtls(YFSContext ctx,YFS_Planned_Task oPlannedTask){
        oPlannedTask.setAttribute("Action", "Create");
        // The flags are delete=false, create=true; modify passes false,false and delete passes
        // true,false.
        adjustResPoolConsmptnDtls(ctx,oPlannedTask,false,true);       
    }//createResPoolConsmptnDtls(YFSContext,YFS_Planned_Task)
    
    /**
     * Sets PlannedTask.Action to Modify and adjusts the cached
     * Resource Pool consumption details.
     * @param ctx
     * @param oPlannedTask
     */
    private void modifyResPoolConsmptnDtls(YFSContext ctx,YFS_Planned_Task oPlannedTask){
        oPlannedTask.setAttribute("Action", "Modify");
        adjustResPoolConsmptnDtls(ctx,oPlannedTask,false,false);  
    }//modifyResPoolConsmptnDtls(YFSContext,YFS_Planned_Task)
    
    
    /**
     * Sets PlannedTask.Action to Delete and adjusts the cached
     * Resource Pool consumption details.
     * @param ctx
     * @param oPlannedTask
     */
    private void deleteResPoolConsmptnDtls(YFSContext ctx,YFS_Planned_Task oPlannedTask){
        oPlannedTask.setAttribute("Action", "Delete");
        adjustResPoolConsmptnDtls(ctx,oPlannedTask,true,false);  
    }//deleteResPoolConsmptnDtls(YFSContext,YFS_Planned_Task)
    
 
    
    /**
     * This method adjusts the cached Entity(Demand/Supply) Resource Pool Consumption Details.
     * @param ctx
     * @param oPlannedTask
     * @param delete - boolean indicating if the consumption details are to be deleted
     * @param bCreate - boolean indicating if the planned task is being created
     */
    private void adjustResPoolConsmptnDtls(YFSContext ctx,YFS_Planned_Task oPlannedTask, boolean delete, boolean bCreate){
        YSCResourcePlanningCommon.adjustCachedResPoolConsmptnDtls(ctx,oPlannedTask,delete,bCreate);
    }//adjustResPoolConsmptnDtls(YFSContext,YFS_Planned_Task,boolean,boolean)
    
    
    private void persistCachedResPoolConsmptnDtls(YFSContext ctx){
        YSCResourcePlanningCommon.persistCachedResPoolConsmptnDtls(ctx);
    }//persistCachedResPoolConsmptnDtls(YFSContext)
}//YSCManagePlannedTasks
