package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Transaction_Approval_Status;
import com.pelmevel.shared.dbi.YFS_Transaction_Approver;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Custom implementation class for <code>YFS_Transaction_Approver</code> extends the <code>YFS_Transaction_Approver</code>
 * generated DB interface class.
 * 
 * 
 */

public class YFS_Transaction_ApproverImpl
        extends
            YFS_Transaction_Approver {

	
	/**
	 * Flag holding whether the approver has pending changes.
	 */
	private boolean pendingChanges = false;
	
	
	public void setPendingChanges(boolean bPendingChanges) {
		pendingChanges = bPendingChanges;
	}
	
	public boolean getPendingChanges() {
		return pendingChanges;
	}
	
    
	/**
	 * Returns the XML of this approver. If references are given, only the approval
	 * statuses whose violation applies to the references are output, and null is
	 * returned when none of them apply.
	 * 
	 * @param doc
	 * @param templateTransactionApprover
	 * @param elementName
	 * @param mapReferences
	 * @return the generated XML, or null
	 */
	public YFCElement getXMLForReference(YFCDocument doc, 
			YFCElement templateTransactionApprover, String elementName, 
			Map<String, String> mapReferences)
	{
		// Without references the full XML is returned, including every approval status.
		if ( mapReferences== null || mapReferences.isEmpty() )
			return getXML(doc, templateTransactionApprover, elementName);
		
		YFCElement elemOut = null;		
		Collection<YFS_Transaction_Approval_Status> colApplicableStatuses = new ArrayList<YFS_Transaction_Approval_Status>();		
		for (YFS_Transaction_Approval_Status oStatus : getTransaction_Approval_StatusList()) 
		{
			if(oStatus.getTransaction_Violation()!=null && oStatus.getTransaction_Violation().isApplicableForReference(mapReferences)){
				colApplicableStatuses.add(oStatus);
				
			}
			
		}
	
			
		// When no status applies to the references, null is returned rather than an empty element.
		if ( !colApplicableStatuses.isEmpty() ) {
			
			// Shallow clone so the approver's own attributes are output without the template's
			// child lists; the status list is then built here with only the applicable statuses.
			YFCElement templateTransactionApproverClone = (YFCElement)templateTransactionApprover.cloneNode(false);
			elemOut = this.getXML(doc, templateTransactionApproverClone, elementName);
			YFCElement templateTransactionApprovalStatusList = templateTransactionApprover.getChildElement("TransactionApprovalStatusList");			
			if (templateTransactionApprovalStatusList != null ) {
				YFCElement elemTransactionApprovalStatusList = elemOut.createChild("TransactionApprovalStatusList");

				if (templateTransactionApprovalStatusList.hasAttribute("TotalNumberOfRecords") ) 
					elemTransactionApprovalStatusList.setAttribute("TotalNumberOfRecords", colApplicableStatuses.size() );

				YFCElement templateTransactionApprovalStatus = templateTransactionApprovalStatusList.getChildElement("TransactionApprovalStatus");
				if (templateTransactionApprovalStatus != null) {
					for (YFS_Transaction_Approval_Status oStatus : colApplicableStatuses) {
						
						YFCElement elmApprovalStatus = oStatus.getXML(doc, templateTransactionApprovalStatus, "TransactionApprovalStatus");
						elemTransactionApprovalStatusList.appendChild(elmApprovalStatus);
					}
				}
			}
		}
		return elemOut;
		
	}
	
	public void getAuditXML(YFCElement retVal, String sAuditType) {
		YFCDocument doc = retVal.getOwnerDocument();
		// Audit detail is only added when some attribute of the approver has changed.
		if (!( getChangedAttributesForAudit("")).isEmpty()) {
			YFCElement orderAuditDetail = getMyAudit(doc, sAuditType, null, false);
			if (orderAuditDetail != null) {
				retVal.appendChild(orderAuditDetail);
			}
		}
	}

    


}
