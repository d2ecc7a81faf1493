/*
 * Builds an audit entry for a notes record and attaches it to a caller-supplied parent element.
 * The three-argument form delegates to the four-argument one, which fills an OrderAuditDetail
 * element with the action, the audit type, the two key IDs (Tranid and SequenceNo), and one
 * Attribute child per audited field holding its old and new values. Hangoff tables get a chance to
 * add their own detail to the same element. The element is appended only when the record or its
 * hangoff tables produced something to audit.
 */
package com.pelmevel.ysc.customutil;

import com.pelmevel.shared.dbext.YSCNotesCustomDBUtil;
import com.pelmevel.shared.dbi.YFS_Notes;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.util.YFSAPILiterals;
import com.pelmevel.yfs.util.YFSConsts;
import com.pelmevel.yfs.util.YFSErrors;

import java.util.Set;

/**	Customization Framework - Sample code demonstrating how to extend or customize 
 * out of the box Functionality of YFS_Notes DB Object.
 */
 public class YSCNotesCustomDBUtilImpl implements YFSAPILiterals, YFSErrors, YFSConsts, YSCNotesCustomDBUtil {
	 private static YFCLogCategory cat = YFCLogCategory.instance(YSCNotesCustomDBUtilImpl.class);

		@Deprecated
		/* 
		 * (non-Javadoc)
		 * @see com.pelmevel.shared.dbext.YSCNotesCustomDBUtil#getAuditXML(com.pelmevel.shared.dbi.YFS_Notes, com.pelmevel.yfc.dom.YFCElement, java.lang.String)
		 */
		public void getAuditXML(YFS_Notes obj, YFCElement retVal, String sAuditType) {
			// Passing false means only attributes that actually changed are audited.
			this.getAuditXML(obj, retVal, sAuditType, false);
		} 

		/* 
		 * (non-Javadoc)
		 * @see com.pelmevel.shared.dbext.YSCNotesCustomDBUtil#getAuditXML(com.pelmevel.shared.dbi.YFS_Notes, com.pelmevel.yfc.dom.YFCElement, java.lang.String, boolean)
		 */
		public void getAuditXML(YFS_Notes obj, YFCElement retVal, String sAuditType, boolean bAuditAll) {
			// The element is created from retVal's own document so that it can later be appended
			// under retVal.
			YFCDocument doc = retVal.getOwnerDocument();
			YFCElement orderAuditDetail = doc.createElement("OrderAuditDetail");
			boolean bAudited = false;

			// When nothing changed and bAuditAll is false, this block is skipped, and only hangoff
			// tables can still cause the entry to be written.
			if (bAuditAll || obj.getChangedAttributes().size() > 0) {

				// An explicit Action attribute on the record takes precedence; the database action
				// is used only when that attribute is void.
				String sAction = (String)obj.getAttribute("Action");
				if (YFCCommon.isVoid(sAction)) {
					sAction = obj.getDBAction();
				}

				orderAuditDetail.setAttribute("Action", sAction);
				orderAuditDetail.setAttribute("AuditType", sAuditType);

				YFCElement ids = null;
				YFCElement id = null;

				// IDs
				ids = orderAuditDetail.createChild("IDs");
				id = ids.createChild("ID");
				id.setAttribute("Name", "Tranid");
				id.setAttribute("Value", obj.getTranid());
				id.setAttribute("DataType", YFS_Notes.getAttributeType("Tranid").toString());
				id = ids.createChild("ID");
				id.setAttribute("Name", "SequenceNo");
				id.setAttribute("Value", obj.getSequence_No());
				id.setAttribute("DataType", YFS_Notes.getAttributeType("SequenceNo").toString());

				// Attributes
				YFCElement attributes = orderAuditDetail.createChild("Attributes");

				String[] changedAttrs = null;
				// With bAuditAll, every audited attribute name is listed whether or not it
				// changed; otherwise only the changed names are listed, so an unchanged field
				// never appears.
				if (bAuditAll) {
					//get all the Audited attributes
					Set cAuditedAttr = YFS_Notes.getAuditXMLAttributeNames();
					changedAttrs = new String[cAuditedAttr.size()];
					cAuditedAttr.toArray(changedAttrs);
				}
				else {
					changedAttrs = obj.getChangedAttributes().toArray(new String[0]);
				}
				for(int i=0;i<changedAttrs.length;i++) {
					String propName = changedAttrs[i];
					Object oldVal = obj.getOldValue(propName);
					Object newVal = obj.getValue(propName);
					YFCElement attribute = attributes.createChild("Attribute");
					attribute.setAttribute("Name", propName);
					attribute.setAttribute("DataType", YFS_Notes.getAttributeType(propName).toString());
					attribute.setAttribute("OldValue", YFCUtils.getStringValue(oldVal));
					attribute.setAttribute("NewValue", YFCUtils.getStringValue(newVal));
				}
				bAudited = true;
			}
			// The hangoff call sits to the left of the OR so that it always runs and adds its
			// detail, even when bAudited is already true; swapping the operands would
			// short-circuit it.
			bAudited = obj.getAuditForHangoffTables(orderAuditDetail, "OrderAuditDetail", false) || bAudited;
			// If nothing was audited, retVal is left untouched.
			if (bAudited) {
				retVal.appendChild(orderAuditDetail);
			}
		}

	}
