package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbclasses.YFS_Productivity_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Productivity_Type;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.struct.YSCInputElementValidationStruct;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.customdb.YFS_Ship_NodeCustomDBHome;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Custom bean for query
 */

public class YFS_Task_TypeImpl
    extends YFS_Task_Type
{
    private static YFCLogCategory cat = YFCLogCategory
            .instance(YFS_Task_TypeImpl.class);

    public YFS_Task_TypeImpl() {
        super();
    }

    /**
     * This method reads the input <code>Element</code> to populate the
     * attributes. In this method, if node is given, org is derived from the
     * node. If only org is given, then node is derived from the org.
     * 
     * @param element
     *            An XML element
     * @return The bean populated
     */
    public YFS_Task_Type readXML(YFCElement element) throws YFCException {
        String sNode = element.getAttribute("Node");
        String sOrgCode = element.getAttribute("OrganizationCode");
        
        if(cat.isDebugEnabled())
        	cat.debug("Node:"+sNode+":Org:"+sOrgCode);
        
        // Node takes precedence: when both Node and OrganizationCode are given, the organization
        // is overwritten with the one derived from the node.
        if (!YFCCommon.isVoid(sNode)) {
            YCPFactory
                    .getInstance()
                    .getShipNode((YFSContext) getDBContext(), sNode);
            // getShipnode throws exception if there is no valid node 
            sOrgCode = getOrganizationFromNode(sNode);
            // The derived values are written back onto the input element so the extension point
            // and super.readXML below see them.
            element.setAttribute("OrganizationCode", sOrgCode);
            if(cat.isDebugEnabled())
            	cat.debug("Organization after setting:"+sOrgCode);
        } else if (!YFCCommon.isVoid(sOrgCode)) {
            YCPFactory
                    .getInstance().getOrganization(
                    		(YFSContext) getDBContext(),
                    		sOrgCode);
            // getOrganization throws exception if there is no valid organization
            sNode = getNodeFromOrganization(element
                    .getAttribute("OrganizationCode"));
            // The node is derived from the OrganizationCode attribute as it stands on the element,
            // which at this point equals sOrgCode.
            element.setAttribute("Node", sNode);
        }

        YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
        YSCInputElementValidationStruct oStruct = new YSCInputElementValidationStruct();
        oStruct.setInpElem(element);
        // Extensions run after Node and OrganizationCode are resolved and before the bean is
        // populated, so any change they make to the element is what super.readXML reads.
        epr.invokeExtensions((YFSContext) getDBContext(),
                "com.pelmevel.ysc.ep.beforeReadXmlTaskTypeImplEP", oStruct);
        YFS_Task_Type old =  super.readXML(element);
        
        return old;
    }

    /**
     * Returns the Organization Code for the given Node
     * 
     * @param sNodeKey
     *            Node to find the Organization Code for
     * @return Organization Code
     */
    private String getOrganizationFromNode(String sNodeKey) {
        return YFS_Ship_NodeCustomDBHome.getOrganizationFromNode(
                (YFSContext) getDBContext(), sNodeKey);
    }

    /**
     * Returns the Node for the given Organization Code
     * 
     * @param sOrgCode
     *            Organization code
     * @return Node for the organization
     */
    private String getNodeFromOrganization(String sOrgCode) {
        return YFS_Ship_NodeCustomDBHome.getNodeFromOrganization(
                (YFSContext) getDBContext(), sOrgCode);

    }

    /**
     * The output is populated with the Node derived from the Organization Code
     * 
     * @param doc
     *            The XML document
     * @param template
     *            Template for the output
     * @param elementName
     *            The name of the root element
     * @returns the generated XML
     */
    public YFCElement getXML(YFCDocument doc, YFCElement template,
            String elementName) {
        YFCElement root = super.getXML(doc, template, elementName);
        // Node is only computed when the template asks for it; it is derived from the organization
        // code, not read from a stored column.
        if (template != null && template.hasAttribute("Node"))
            root.setAttribute("Node",
                    getNodeFromOrganization(getOrganization_Code()));
        return root;
    }

	public YFS_Productivity_Type getProductivityType() {
		String prodType = getProductivity_Type();
		YFCDBContext oEnv = getDBContext();
		String orgCode = getOrganization_Code();
		
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE().appendString("ORGANIZATION_CODE", "=", orgCode);
		oPLT.appendAND().appendString("PRODUCTIVITY_TYPE", "=", prodType);
		
		// The query is only run when a productivity type is set; otherwise null is returned, and
		// getStandard_Rate falls back to the super class' rate.
		if (!YFCObject.isVoid(prodType))
			return (YFS_Productivity_Type) YFS_Productivity_TypeDBHome
					.getInstance().selectWithWhere(oEnv, oPLT);
		return null;
	}
	
	/**
	 * Overriding super classes' method to return actual standard rate. In this implementation, standard rate
	 * is calculated from the allowed minutes of the productivity type: the allowed minutes of the
	 * various stages of the task are added up and the number of such tasks per hour is returned.
	 * Falls back to the super class' rate if there is no productivity type.
	 * @return returns the number of tasks per hour
	 */
	public long getStandard_Rate() {
		if ( YFCCommon.isVoid(getProductivity_Type()) )
			return super.getStandard_Rate();
		
		YFS_Productivity_Type oProd = getProductivityType();
		if ( oProd == null )
			return super.getStandard_Rate();
		
		// Per-stage minutes add up, but case, pallet and unit minutes are alternatives, so only
		// the largest of the three counts. Example: task 1, item 0.5, aisles and locations 0, case
		// 2, pallet 4, unit 0.25 gives 1 + 0.5 + 4 = 5.5 minutes.
		double minsPerTask = oProd.getAllowed_Mins_Per_Task() + 
			oProd.getAllowed_Mins_Per_Item() +
			oProd.getAllowed_Mins_Per_Source_Aisle() +
			oProd.getAllowed_Mins_Per_Source_Locn() + 
			oProd.getAllowed_Mins_Per_Target_Aisle() +
			oProd.getAllowed_Mins_Per_Target_Locn() + 
			(Math.max(oProd.getAllowed_Mins_Per_Case(),
					Math.max(oProd.getAllowed_Mins_Per_Pallet(), 
						oProd.getAllowed_Mins_Per_Unit()))) ;
	    // Guards the division below; a productivity type whose minutes sum to zero or less yields
	    // a rate of 0, not the super class' rate.
	    if ( minsPerTask <= 0 )
	        return 0;
	    // Integer division of 60 by the summed minutes, truncated toward zero: 2.5 minutes gives
	    // 24 tasks per hour, while 45 minutes gives 0.
	    long tasksPerHour = (long)(60 / minsPerTask);
	    return tasksPerHour;
	}

	           /**
	    		 * Overriding the super classes' method to return actual standard rate
	    		 * uom.
	    		 * @return always "01".
	    		 */
	    		public String getStandard_Rate_Uom() {
	    			// The unit of measure is fixed and does not depend on the productivity type.
	    			String uom = "01";
	    			return uom;
	    		}

	/**
	 * Mapping of reference attribute names to batch location reference keys.
	 */
	private static Map attributeGroupMap = new HashMap();

	
	static {
		attributeGroupMap.put("ShipmentNo", "ShipmentKey");
		attributeGroupMap.put("ContainerNo", "ShipmentContainerKey");
		attributeGroupMap.put("ShipmentKey", "ShipmentKey");
		attributeGroupMap.put("ShipmentContainerKey", "ShipmentContainerKey");               
		
		attributeGroupMap.put("MoveRequestNo", "MoveRequestKey");
		attributeGroupMap.put("MoveRequestKey", "MoveRequestKey");
		
		attributeGroupMap.put("CountRequestNo", "CountRequestKey");
		attributeGroupMap.put("CountRequestKey", "CountRequestKey");
	}


	/**
	 * Returns the batch location reference key for the given reference.
	 * @return the mapped reference key, or the reference itself if it has no mapping.
	 */
	public String getBatchLocationReferenceKey(String reference) {
		// Both the number and the key of a reference map to the same key, so callers can pass
		// either form. Unknown references, including null, fall back to the reference itself.
		String str = (String) attributeGroupMap.get(reference);
		if ( str == null )
		    str = reference;
		return str;


	}


}
