package com.pelmevel.ycp.business.device;

import com.pelmevel.shared.dbclasses.YFS_DeviceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Device_Sub_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Device;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;
import java.util.List;

/**
 * This class is for managing the devices created in YCP application
 * 
 */
public class YCPManageDevice {
	private static YFCLogCategory cat = YFCLogCategory
			.instance(YCPManageDevice.class.getName());

	/**
	 * This method is the input document provided to be used to create or update
	 * or delete device
	 * 
	 * @param oCtx
	 * @param inDoc
	 */
	public void manageDevice(YFSContext oCtx, YFCDocument inDoc) {
		validateInputXML(inDoc);
		if (cat.isDebugEnabled()) {
			cat.debug("input to manageDevice API" + inDoc.getDocumentElement());
		}
		
		// Every Device element anywhere under the root is processed, not only direct children.
		// Each one is handled on its own, so a failure stops the loop and the devices before it
		// have already been processed.
		YFCNodeList deviceList = inDoc.getElementsByTagName("Device");
		if (deviceList != null) {
			for (int i = 0; i < deviceList.getLength(); i++) {
				YFCElement deviceElem = (YFCElement) deviceList.item(i);
				if(deviceElem != null){
					processManageDeviceXML(oCtx, deviceElem);
				}
			}
		}
	}
	
	/**
	 * This method will validate the basic structure of input XML
	 * @param inDoc the Input XML with root node as "Devices"
	 */
	private void validateInputXML(YFCDocument inDoc) {
		// A missing document and a missing root element both raise YCP0073, the same code used
		// below for an unknown Action.
		if (inDoc == null || inDoc.getDocumentElement()==null) {
			YFCException oException = new YFCException("YCP0073");
			throw oException;
		} else if (!YFCObject.equals(inDoc.getDocumentElement().getTagName(),
				"Devices")) {
			YFCException oException = new YFCException("YCP0042");
			oException.setAttribute("Expected Node","Devices");
			oException.setAttribute("Found Node",inDoc.getDocumentElement().getTagName());
			throw oException;
		}
	}
	
	/**
	 * This method is to process the deviceElem created with "Device" as the root document
	 * @param oCtx
	 * @param deviceElem
	 */
	private void processManageDeviceXML(YFSContext oCtx, YFCElement deviceElem){
		if (cat.isDebugEnabled()) {
			cat.debug("XML in processManageDeviceXML :"+deviceElem);
		}
		String sOrganizationCode = "";
		String sDeviceType = "";
		String sDeviceSubType = "";
		String sAction = "";
		String sDeviceId = "";
		String sDeviceKey = "";
		
		sOrganizationCode = deviceElem.getAttribute("OrganizationCode", "");
		sDeviceType = deviceElem.getAttribute("DeviceType", "");
		sDeviceSubType = deviceElem.getAttribute("DeviceSubType", "");
		sDeviceId = deviceElem.getAttribute("DeviceId", "");
		sAction = deviceElem.getAttribute("Action", "");
		sDeviceKey = deviceElem.getAttribute("DeviceKey", "");
		
		if (cat.isDebugEnabled()) {
			cat.debug("OrganizationCode :"+sOrganizationCode+"::DeviceType :"+sDeviceType+"::DeviceSubType :"+sDeviceSubType+"::DeviceId :"+sDeviceId+"::Action :"+sAction);
		}
		
		// Rejected only when a natural-key field is blank and the key cannot stand in for it. A
		// non-empty DeviceKey excuses blanks only when Action is present and not CREATE. For
		// example, blank DeviceId with DeviceKey "K1" and Action MODIFY passes, but the same input
		// with no Action fails.
		if( (YFCUtils.isVoid(sOrganizationCode) || YFCUtils.isVoid(sDeviceType) || YFCUtils.isVoid(sDeviceSubType) || YFCUtils.isVoid(sDeviceId)) 
				&& (YFCUtils.isVoid(sDeviceKey) || YFCObject.equals(sAction,"CREATE") || YFCUtils.isVoid(sAction))) {
			YFCException oException = new YFCException("YCP0235");
			oException.setAttribute("OrganizationCode",sOrganizationCode);
			oException.setAttribute("DeviceType",sDeviceType);
			oException.setAttribute("DeviceSubType",sDeviceSubType);
			oException.setAttribute("DeviceId",sDeviceId);
			oException.setAttribute("Action",sAction);
			oException.setAttribute("DeviceKey",sDeviceKey);
			
			if(YFCObject.equals(sAction,"CREATE")){
				oException.setAttribute("MoreInfo","Mandatory parameters for action CREATE not passed.");
			}
			
			throw oException;
		}
		
		YFS_Device oDevice = getDeviceObject(oCtx, deviceElem, sAction);
		// CREATE always gets a fresh object, so only MODIFY, DELETE or any other action can reach
		// here with no device. An unknown action with an existing device passes this check and is
		// rejected later in updateDevice.
		if(YFCObject.isVoid(oDevice) && !YFCObject.equals(sAction, "CREATE")){
			YFCException oException = new YFCException("YCP0045");
			oException.setAttribute("OrganizationCode",deviceElem.getAttribute("OrganizationCode"));
			oException.setAttribute("DeviceType",deviceElem.getAttribute("DeviceType"));
			oException.setAttribute("DeviceSubType",deviceElem.getAttribute("DeviceSubType"));
			oException.setAttribute("DeviceId",sDeviceId);
			oException.setAttribute("DeviceKey",sDeviceKey);
			
			throw oException;
			
		}
		updateDevice(oCtx, oDevice, deviceElem, sAction);
	}
	
	/**
	 * This method returns the object of YFS_Device. In case of action CREATE a new object is returned, in case of
	 * action DELETE and MODIFY, in case input contains device key, object corresponding to that device key is
	 * returned else if device is not found it simply returns null instead of creating a new object
	 * 
	 * @param oCtx
	 * @param deviceElem
	 * @param sAction
	 * @return the device object, or null if no existing device was found
	 */
	private YFS_Device getDeviceObject(YFSContext oCtx, 
			YFCElement deviceElem, String sAction) {
		YFS_Device oDevice = null;
		if (YFCObject.equals(sAction, "CREATE")) {
			oDevice = YFS_Device.newInstance(oCtx);
		} else {
			// A non-empty DeviceKey wins over the natural key. OrganizationCode, DeviceType,
			// DeviceSubType and DeviceId are then ignored for the lookup, even when they are
			// given.
			if(!YFCObject.isVoid(deviceElem.getAttribute("DeviceKey"))){
				oDevice = YFS_DeviceDBHome.getInstance().selectWithPK(oCtx,deviceElem.getAttribute("DeviceKey"));
			}
			else{
				PLTQueryBuilder oPLT = new PLTQueryBuilder();
				oPLT.appendWHERE().appendString("ORGANIZATION_CODE", "=",deviceElem.getAttribute("OrganizationCode"));
				oPLT.appendAND().appendString("DEVICE_SUB_TYPE", "=",deviceElem.getAttribute("DeviceSubType"));
				oPLT.appendAND().appendString("DEVICE_TYPE", "=",deviceElem.getAttribute("DeviceType"));
				oPLT.appendAND().appendString("DEVICE_ID", "=",deviceElem.getAttribute("DeviceId"));
				
				if(cat.isDebugEnabled()){
					cat.debug("Where clause executed while modifying or deleting device :"+oPLT.getReadableWhereClause());
				}
				
				// Asks for at most one row. The four natural-key columns are all matched on
				// equality, so the first row found is taken as the device.
				List deviceList = YFS_DeviceDBHome.getInstance().listWithWhere(oCtx, oPLT, 1);
				if(deviceList.size() > 0 ){
					Iterator i = deviceList.iterator();
					// The loop leaves oDevice as the last element. With a limit of 1 that is the
					// only element.
					while(i.hasNext()){
						oDevice = (YFS_Device) i.next();
					}
				}
			}
		}
		return oDevice;
	}
	
	/**
	 * This method will update device
	 * 
	 * @param oCtx
	 * @param oDevice
	 * @param deviceElem
	 * @param sAction
	 */
	private void updateDevice(YFSContext oCtx, 
			YFS_Device oDevice, YFCElement deviceElem, String sAction) {
		
		if (YFCObject.equals(sAction, "CREATE")) {
			// The sub type must exist for the same organization and device type before the insert,
			// so a device never points at an undefined sub type. This check runs only for CREATE.
			if(!isValidDeviceSubType(oCtx, deviceElem)){
				YFCException oException = new YFCException("YCP0045");
				oException.setAttribute("MoreInfo","No DeviceSubType found for the input passed");
				oException.setAttribute("OrganizationCode",deviceElem.getAttribute("OrganizationCode"));
				oException.setAttribute("DeviceType",deviceElem.getAttribute("DeviceType"));
				oException.setAttribute("DeviceSubType",deviceElem.getAttribute("DeviceSubType"));
				throw oException;
			}
			oDevice.setOrganization_Code(deviceElem
					.getAttribute("OrganizationCode"));
			oDevice.setDevice_Type(deviceElem
					.getAttribute("DeviceType"));
			oDevice.setDevice_Sub_Type(deviceElem
					.getAttribute("DeviceSubType"));
			oDevice.setDevice_Id(deviceElem
					.getAttribute("DeviceId"));
			// Attributes is optional. When it is absent, CREATE leaves Device_Params_Xml unset and
			// MODIFY keeps the stored value.
			if (deviceElem.getChildElement("Attributes") != null) {
				String sDeviceParams = processDeviceParamsXML(deviceElem
						.getChildElement("Attributes"));
				oDevice.setDevice_Params_Xml(sDeviceParams);
			}
			oDevice.insert();
		} else if (YFCObject.equals(sAction, "MODIFY")) {
			if (deviceElem.getChildElement("Attributes") != null) {
				String sDeviceParams = processDeviceParamsXML(deviceElem
						.getChildElement("Attributes"));
				oDevice.setDevice_Params_Xml(sDeviceParams);
			}
			// MODIFY changes only the params XML. Organization, type, sub type and id stay as they
			// are stored, even when the input carries other values.
			oDevice.update();
		} else if (YFCObject.equals(sAction, "DELETE")) {
			oDevice.delete();
		} else {
			YFCException oException = new YFCException("YCP0073");
			oException.setAttribute("Action",sAction);
			throw oException;
		}
	}
	
	/**
	 * This method will check if device sub type present for passed device sub type, device type and
	 * organization code
	 * @param oCtx
	 * @param deviceElem
	 * @return true if device sub type present else false
	 */
	private boolean isValidDeviceSubType(YFSContext oCtx,
			YFCElement deviceElem) {
		
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE().appendString("ORGANIZATION_CODE", "=",deviceElem.getAttribute("OrganizationCode"));
		oPLT.appendAND().appendString("DEVICE_SUB_TYPE", "=",deviceElem.getAttribute("DeviceSubType"));
		oPLT.appendAND().appendString("DEVICE_TYPE", "=",deviceElem.getAttribute("DeviceType"));
		
		if(cat.isDebugEnabled()){
			cat.debug("Where clause for checking validity of input passed while creating new device :"+oPLT.getReadableWhereClause());
		}
		
		List deviceSubTypeList = YFS_Device_Sub_TypeDBHome.getInstance().listWithWhere(oCtx, oPLT, 1);
		if(deviceSubTypeList.size() > 0 ){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Copies the value of Name of each Attribute element into a new
	 * attribute DisplayName
	 * @param deviceParamsXML
	 * @return the processed element as a string
	 */
	private String processDeviceParamsXML(YFCElement deviceParamsXML) {

		YFCNodeList deviceParamsList = deviceParamsXML
				.getElementsByTagName("Attribute");
		if (deviceParamsList != null) {
			for (int i = 0; i < deviceParamsList.getLength(); i++) {
				YFCElement deviceParamsAttrElem = (YFCElement) deviceParamsList
						.item(i);
				
				// A missing Name gives an empty DisplayName rather than leaving the attribute off.
				String sName = deviceParamsAttrElem.getAttribute("Name","");
				deviceParamsAttrElem.setAttribute("DisplayName",sName);
			}
		}

		// The Attributes element, with the DisplayName values just added, is stored as text. This
		// changes the caller's input document in place.
		return deviceParamsXML.toString();

	}

}
