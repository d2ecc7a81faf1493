package com.pelmevel.ycp.business.rules;

import com.pelmevel.shared.dbclasses.YFS_Carrier_Service_OverrideDBHome;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSObject;

import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class YCPCarrierServiceOverrideManager extends YFSObject {
	
    /**
     * Reads a fixed local file and rolls the context back afterwards, so nothing it does is
     * committed.
     */
    public static void main(String[] args)throws Exception {
	File x  = new File("c:/testData/manageCarrierServiceOverride.xml");
	FileReader xml = new FileReader(x);
        YFCDocument doc = YFCDocument.parse(xml);
        YFSContext oEnv = new YCPContext("sas", "sdsd");	
	
	YFCDocument outDoc =manageCarrierServiceOverride(oEnv, doc);
	System.out.println(outDoc.toString());
	oEnv.rollback();
    }
    /**
     * manageCarrierServiceOverride : create/update CarrierServiceOverride. Every
     * CarrierServiceOverride child element of the input is validated and passed on
     * to the manageCarrierServiceOverride entity API.
     *
     * Consider the below example:
     *
     *  <CarrierServiceOverrideList CarrierServiceKey="">
     *    <CarrierServiceOverride OverrideDate="12/12/06" OverrideCapacity="1000"/>
     *    <CarrierServiceOverride OverrideDate="12/11/06" OverrideCapacity="100"/>
     *  </CarrierServiceOverrideList>
     * 
     * If the root element has a CarrierServiceKey, it is applied to every child element.
     *
     * The outputs are collected by OverrideDate, so of several outputs with the same
     * OverrideDate only the last one is returned.
     *
     * @param oEnv : Yantra Context object
     * @param inputDoc : Input XML with a list of CarrierServiceOverride elements
     *
     * @return outDoc : list document with the resulting CarrierServiceOverride elements
     *
     *   <CarrierServiceOverrideList  CarrierServiceKey="">
     *      <CarrierServiceOverride />
     *  </CarrierServiceOverrideList>
     */
     public static YFCDocument manageCarrierServiceOverride(YFSContext oEnv, YFCDocument inputDoc){

	// The template decides both which root attributes are copied and what each entity call
	// returns; with no template, tempOverrideElem is null and no child output is collected.
	YFCElement inRootElem =  inputDoc.getDocumentElement();
	YFCDocument tempDoc =  YCPTemplateManager.getInstance().getAPITemplate(oEnv,
														   "manageCarrierServiceOverride",
														   null,
														   null);
	YFCElement tempOverrideListElem = (tempDoc == null) ? null : tempDoc.getDocumentElement();
	YFCElement tempOverrideElem = (tempOverrideListElem == null) ? null : tempOverrideListElem.getChildElement("CarrierServiceOverride");

	// Keyed by the returned OverrideDate, so a later output with the same date replaces an earlier
	// one; HashMap order means the output children come out in no fixed order.
	Map mapElements = new HashMap();

	YFCDocument outDoc  =  null;

	// Null when the root has no CarrierServiceKey, in which case each child keeps its own key.
	String sCarrierServiceKey = inRootElem.getAttribute("CarrierServiceKey");
	outDoc =  YFCDocument.createDocument(YFS_Carrier_Service_OverrideDBHome.getInstance().getListXMLName());
	YFCElement outRootElem = outDoc.getDocumentElement();

	setOutputRootElement(inRootElem, outRootElem, tempOverrideListElem);

	Iterator iter = inRootElem.getChildren();
	while(iter.hasNext()){

	    YFCElement curElement = (YFCElement)iter.next();
	    // Children with any other tag name are skipped without error.
	    if(YFCCommon.equals(curElement.getTagName(), "CarrierServiceOverride")){

		YFCDocument docOverrideInput = createInputDocumentForOverride(curElement, sCarrierServiceKey);

		// Validation runs per child just before its call, so a failure stops the loop after
		// earlier children have already been passed to the entity API.
		validateOverrideInput(oEnv, docOverrideInput.getDocumentElement());

		YFCDocument docOverrideOutput =  YCPEntityApi.getInstance().invoke(oEnv,"manageCarrierServiceOverride", docOverrideInput,tempOverrideElem);

		// Outputs are only kept when a child template exists, so without one the result holds just
		// the root element.
		if (docOverrideOutput != null && tempOverrideElem != null) {
		       mapElements.put(docOverrideOutput.getDocumentElement().getAttribute("OverrideDate"), docOverrideOutput.getDocumentElement());
		}
	     }
	}
			
	for (Iterator iterElements = mapElements.values().iterator(); iterElements.hasNext();) {
		outRootElem.importNode((YFCElement) iterElements.next());
	}			

	return outDoc;
    }

    /**
     * validateOverrideInput : validate override input. A validation exception is thrown
     *  in the below cases.
     *  Case 1 : If CarrierServiceOverrideKey is void and CarrierServiceKey or OverrideDate is void.
     *  Case 2 : If CarrierServiceOverrideKey is not void and CarrierServiceKey or OverrideDate
     *             is passed as an attribute with a void value.
     *     
     * @param curElement : Input XML to be passed to the entity API
     *  <CarrierServiceOverride  CarrierServiceKey=""  OverrideDate="" OverrideCapacity=""/>
     */

     private static void  validateOverrideInput(YFSContext oEnv, YFCElement curElement){

	// A void CarrierServiceOverrideKey means a new override is being created; otherwise an
	// existing one is being updated.
	boolean bVoidCarrierServiceOverrideKey = YFCCommon.isVoid(curElement.getAttribute("CarrierServiceOverrideKey"));
	// hasAttribute distinguishes an absent attribute, allowed on update, from one passed with a
	// void value, rejected on update.
	boolean bCarrierServiceKeySpecified = curElement.hasAttribute("CarrierServiceKey");
	boolean bOverrideDateSpecified = curElement.hasAttribute("OverrideDate");

	boolean bVoidCarrierServiceKey = YFCCommon.isVoid(curElement.getAttribute("CarrierServiceKey"));
	boolean bVoidOverrideDate = YFCCommon.isVoid(curElement.getAttribute("OverrideDate"));

	// Create needs both CarrierServiceKey and OverrideDate non-void; update rejects either only if
	// it is present but void.
	if((bVoidCarrierServiceOverrideKey && (bVoidCarrierServiceKey || bVoidOverrideDate))||
			(!bVoidCarrierServiceOverrideKey && (((bCarrierServiceKeySpecified) && bVoidCarrierServiceKey) || (bOverrideDateSpecified && bVoidOverrideDate)))){

		YFCException eValidation = new YFCException("YFS10364");		
		eValidation.setAttribute("CarrierServiceOverrideKey", curElement.getAttribute("CarrierServiceOverrideKey"));
		eValidation.setAttribute("CarrierServiceKey", curElement.getAttribute("CarrierServiceKey"));
		// Null OverrideDate becomes an empty string for the exception attribute.
		String sOverrideDate = (curElement.getAttribute("OverrideDate") != null) ? curElement.getAttribute("OverrideDate").toString() : "";
		eValidation.setAttribute("OverrideDate", sOverrideDate);

		throw eValidation;
	}
    }

    /**
     * createInputDocumentForOverride : create input Document based on the below input.
     *
     * @param curElement Element
     * @param sCarrierServiceKey CarrierServiceKey to set on the input, if not null
     * @return Input XML to be passed to the entity API
     *
     *  <CarrierServiceOverride CarrierServiceKey=""  OverrideDate, OverrideCapacity/>
     */

     private static YFCDocument createInputDocumentForOverride(YFCElement curElement, String sCarrierServiceKey){

	YFCDocument docOverrideInput = YFCDocument.createDocument( "CarrierServiceOverride");
	YFCElement elemOverrideInput = docOverrideInput.getDocumentElement();
	// Copies every attribute of the child, so unknown attributes are passed on to the entity API
	// too.
	elemOverrideInput.setAttributes(curElement.getAttributes());
	// The root key, when present, overrides any CarrierServiceKey on the child.
	if(null != sCarrierServiceKey){
	    elemOverrideInput.setAttribute("CarrierServiceKey", sCarrierServiceKey);
	}
	return docOverrideInput;

    }
    /**
     * setOutputRootElement : copies CarrierServiceKey from the input root element to the
     * output root element if the template has no attributes or asks for CarrierServiceKey.
     *
     *
     * @param input : Input element input from API
     * @param output : output root element
     * @param template : input template 
     */
    private static void setOutputRootElement(YFCElement input, YFCElement output, YFCElement template){
	
	boolean includeAll = false;
	Map amap = (template == null) ? null :  template.getAttributes();

	// A missing template or one without attributes means all root attributes are wanted.
	if(amap == null || amap.size() ==0 ){
	    includeAll = true;
	}

	// template cannot be null here, because includeAll is true whenever template is null.
	if(includeAll || template.hasAttribute("CarrierServiceKey")){
	    output.setAttribute("CarrierServiceKey",
				input.getAttribute("CarrierServiceKey"));
	}
    }

}
