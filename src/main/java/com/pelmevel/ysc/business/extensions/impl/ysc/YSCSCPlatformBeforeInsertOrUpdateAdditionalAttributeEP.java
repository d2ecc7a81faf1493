/*
 * Checks an additional-attribute record before it is inserted or updated, and stops the save by
 * throwing a YFCException when a check fails. contribute skips unchanged records, requires a name
 * and at least one value, and then, if there is a master attribute, rejects reference and derived
 * attributes and requires the value field that matches the data type. Unless the item turns value
 * validation off, it also checks duplicates, text length and whether the value is allowed. A value
 * that is not allowed is either rejected or added to the allowed values, depending on a flag on
 * the item.
 */
package com.pelmevel.ysc.business.extensions.impl.ysc;

import com.pelmevel.shared.dbclasses.YFS_Additional_AttributeDBHome;
import com.pelmevel.shared.dbi.YFS_Additional_Attribute;
import com.pelmevel.shared.dbi.YFS_Attr_Allowed_Value;
import com.pelmevel.shared.dbi.YFS_Attribute;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.List;

public class YSCSCPlatformBeforeInsertOrUpdateAdditionalAttributeEP implements YCPExtension {

	private static YFCLogCategory cat;

	static {
		cat = YFCLogCategory.instance(YSCSCPlatformBeforeInsertOrUpdateAdditionalAttributeEP.class);
	}

	public YSCSCPlatformBeforeInsertOrUpdateAdditionalAttributeEP() {
	}

	@Override
	public void contribute(YFSContext oEnv, String extensionPoint, Object context){
		YFS_Additional_Attribute oAddlAttribute = (YFS_Additional_Attribute) context;
		// Unchanged records skip every check below, so data already saved is not checked again.
		if (!oAddlAttribute.hasChanged()) {
			return;
		}
		validateInput(oAddlAttribute);
		// Without a master attribute, only the name and value checks in validateInput apply.
		YFS_Attribute oAttr = oAddlAttribute.getMasterAttribute();
		if (oAttr != null) {
			validateIfReference(oAttr, oAddlAttribute);
			validateIfDerivedAttribute(oAttr, oAddlAttribute);
			validateInputForValue(oAddlAttribute, oAttr);
			if (isAddtnlAttrValueValidationReqd(oAddlAttribute)) {
				// Only an exact "Y" permits several values; any other setting runs the duplicate
				// lookup.
				if (!YFCCommon.equals(oAttr.getAllow_Multiple_Values(), "Y")) {
					validateMultipleValues(oEnv, oAddlAttribute);
				}
				validateAllowedValueLength(oAttr, oAddlAttribute);
				boolean isValidValue = oAttr.isAssignedValueValid(oEnv, oAddlAttribute.getValue(),
						oAddlAttribute.getDouble_Value(), oAddlAttribute.getInteger_Value(), null, null);
				if (!isValidValue) {
					// With the item flag set, the unknown value is stored as a new allowed value
					// instead of being rejected, and the save then goes on.
					if (!isMissingAttributeAllowedValuesInsertReqd(oAddlAttribute)) {
						YFCException ex = throwExceptionAll("YSC84_0006", oAddlAttribute);
						ex.setAttribute("DataType", oAttr.getData_Type());
						throw ex;
					} else {
						if (cat.isDebugEnabled()) {
							cat.debug("the missing attribute allowed values will be inserted through manageItem calls");
						}	
						insertMissingAttributeAllowedValues(oEnv, oAddlAttribute, oAttr);
					}
				}
			}
		}
	}

	private void insertMissingAttributeAllowedValues(YFSContext oEnv, YFS_Additional_Attribute oAddlAttribute,
			YFS_Attribute oAttr) {
		YFS_Attr_Allowed_Value attrAllowedValObj = YFS_Attr_Allowed_Value.newInstance(oEnv);
		if (cat.isDebugEnabled()) {
			cat.debug("Attribute Key.. " + oAttr.getPrimaryKey());
		}
		attrAllowedValObj.setAttribute_Key(oAttr.getPrimaryKey());
		// contribute reaches this point only after validateInput has required one of the three
		// values, so the same assigned value fills the value and both descriptions.
		if (!(YFCCommon.isVoid(oAddlAttribute.getValue()) && YFCCommon.isVoid(oAddlAttribute.getDouble_Value()) && YFCCommon
				.isVoid(oAddlAttribute.getInteger_Value()))) {
			attrAllowedValObj.setValue(oAddlAttribute.getAssignedValue());
			attrAllowedValObj.setLong_Description(oAddlAttribute.getAssignedValue());
			attrAllowedValObj.setShort_Description(oAddlAttribute.getAssignedValue());
		}
		if (cat.isDebugEnabled()) {
			cat.debug("Additional Attribute assigned value.. " + oAddlAttribute.getAssignedValue());
		}
		attrAllowedValObj.setAttribute(oAttr);
		attrAllowedValObj.updateRecursive();
	}

	/**
	 * Defaults to false. It is true only when the item is already loaded, not null, and its
	 * InsertMissingAttributeAllowedValues attribute equals "Y". An item that is not loaded is not
	 * fetched here.
	 */
	private boolean isMissingAttributeAllowedValuesInsertReqd(YFS_Additional_Attribute oAddlAttribute) {
		boolean retVal = false;
		if (oAddlAttribute.isItemLoaded()) {
			YFS_Item item = oAddlAttribute.getItem();
			if (item != null) {
				String sInsertMissingAttributeAllowedValues = (String) item
						.getAttribute("InsertMissingAttributeAllowedValues");
				if (cat.isDebugEnabled()) {
					cat.debug("sInsertMissingAttributeAllowedValues.. " + sInsertMissingAttributeAllowedValues);
				}
				if (!YFCCommon.isVoid(sInsertMissingAttributeAllowedValues)
						&& YFCCommon.equals(sInsertMissingAttributeAllowedValues, "Y")) {
					retVal = true;
				}
			}
		}
		return retVal;
	}

	/**
	 * Defaults to true. Validation is turned off only when a loaded, non-null item has
	 * ValidateAdditionalAttributeValues equal to "N"; an absent or other value keeps it on.
	 */
	private boolean isAddtnlAttrValueValidationReqd(YFS_Additional_Attribute oAddlAttribute) {
		boolean retVal = true;
		if (oAddlAttribute.isItemLoaded()) {
			YFS_Item item = oAddlAttribute.getItem();
			if (item != null) {
				String validateAddnlAttrValues = (String) item
						.getAttribute("ValidateAdditionalAttributeValues");
				if (!YFCCommon.isVoid(validateAddnlAttrValues)
						&& YFCCommon.equals(validateAddnlAttrValues, "N")) {
					retVal = false;
				}
			}
		}
		return retVal;
	}

	/**
	 * Any non-null reference raises YSC84_0013. The error carries the identifying fields but not
	 * the value.
	 */
	private void validateIfReference(YFS_Attribute oAttr, YFS_Additional_Attribute oAddlAttribute) {
		if (oAttr.getAttribute_Reference() != null) {
			YFCException ex = throwException("YSC84_0013", oAddlAttribute);
			throw ex;
		} else {
			return;
		}
	}

	private void validateIfDerivedAttribute(YFS_Attribute oAttr, YFS_Additional_Attribute oAddlAttribute) {
		if (oAttr.getDerived_From_Attr_Key() != null) {
			YFCException ex = throwException("YSC84_0015", oAddlAttribute);
			throw ex;
		} else {
			return;
		}
	}

	/**
	 * Applies only to TEXT attributes that have a length limit and no defined allowed values. For
	 * example, a limit of 5 with the value "ABCDEFG" (length 7) raises YSC84_0012.
	 */
	private void validateAllowedValueLength(YFS_Attribute oAttr, YFS_Additional_Attribute oAddlAttribute) {
		if (oAttr.getAllowed_Value_Length() != null && oAttr.getData_Type()
				.equals("TEXT") && !"Y".equalsIgnoreCase(oAttr
				.getIs_Allowed_Value_Defined()) && oAddlAttribute.getValue().length() > oAttr
				.getAllowed_Value_Length().intValue()) {
			YFCException ex = throwException("YSC84_0012", oAddlAttribute);
			ex.setAttribute("Value", oAddlAttribute.getValue());
			ex.setAttribute("AllowedValueLength", oAttr.getAllowed_Value_Length().toString());
			throw ex;
		} else {
			return;
		}
	}

	/**
	 * Reads every additional-attribute row that shares this record's parent table, parent key,
	 * name, domain and group, with the row limit set to Integer.MAX_VALUE. One match is accepted;
	 * two or more raise YSC84_0011.
	 */
	private void validateMultipleValues(YFSContext oEnv, YFS_Additional_Attribute oAddlAttribute) {
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT = buildWhereClause(oEnv, oAddlAttribute);
		List col = YFS_Additional_AttributeDBHome.getInstance().listWithWhere(oEnv, oPLT,
				0x7fffffff);
		if (col != null && col.size() > 1) {
			throw throwException("YSC84_0011", oAddlAttribute);
		}
	}

	/**
	 * Each of the five identifying fields adds an equality condition, joined with AND.
	 */
	private PLTQueryBuilder buildWhereClause(YFSContext oEnv, YFS_Additional_Attribute oAddlAttribute) {
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE().appendString("PARENT_TABLE", "=", oAddlAttribute.getParent_Table());
		oPLT.appendAND().appendString("PARENT_KEY", "=", oAddlAttribute.getParent_Key());
		oPLT.appendAND().appendString("NAME", "=", oAddlAttribute.getName());
		oPLT.appendAND().appendString("ATTRIBUTE_DOMAIN_ID", "=", oAddlAttribute.getAttribute_Domain_ID());
		oPLT.appendAND().appendString("ATTRIBUTE_GROUP_ID", "=", oAddlAttribute.getAttribute_Group_ID());
		return oPLT;
	}

	/**
	 * Because && binds tighter than ||, this is three type and field pairs. For example, a DECIMAL
	 * attribute whose double value is void raises YFS10364, even when the text value is set.
	 */
	private void validateInputForValue(YFS_Additional_Attribute oAddlAttribute, YFS_Attribute oAttr) {
		if (YFCCommon.isVoid(oAddlAttribute.getValue()) && YFCCommon.equals("TEXT", oAttr.getData_Type())
				|| YFCCommon.isVoid(oAddlAttribute.getDouble_Value())
				&& YFCCommon.equals("DECIMAL", oAttr.getData_Type())
				|| YFCCommon.isVoid(oAddlAttribute.getInteger_Value())
				&& YFCCommon.equals("INTEGER", oAttr.getData_Type())) {
			YFCException ex = throwExceptionAll("YFS10364", oAddlAttribute);
			throw ex;
		} else {
			return;
		}
	}

	/**
	 * Both failures use YFS10364. Only the missing-value case also reports the value fields.
	 */
	private void validateInput(YFS_Additional_Attribute oAddlAttribute) {
		if (YFCCommon.isVoid(oAddlAttribute.getName())) {
			YFCException ex = throwException("YFS10364", oAddlAttribute);
			throw ex;
		}
		if (YFCCommon.isVoid(oAddlAttribute.getValue()) && YFCCommon.isVoid(oAddlAttribute.getDouble_Value())
				&& YFCCommon.isVoid(oAddlAttribute.getInteger_Value())) {
			YFCException ex = throwExceptionAll("YFS10364", oAddlAttribute);
			throw ex;
		} else {
			return;
		}
	}

	/**
	 * Builds the exception but does not throw it; callers throw it. It carries parent table,
	 * parent key, name, group and domain.
	 */
	private YFCException throwException(String errorCode, YFS_Additional_Attribute oAddlAttribute) {
		YFCException ex = new YFCException(errorCode);
		ex.setAttribute("ParentTable", oAddlAttribute.getParent_Table());
		ex.setAttribute("ParentKey", oAddlAttribute.getParent_Key());
		ex.setAttribute("Name", oAddlAttribute.getName());
		ex.setAttribute("AttributeGroupID", oAddlAttribute.getAttribute_Group_ID());
		ex.setAttribute("AttributeDomainID", oAddlAttribute.getAttribute_Domain_ID());
		return ex;
	}

	/**
	 * Adds the three value fields to the base exception; a null integer or double is reported as
	 * an empty string.
	 */
	private YFCException throwExceptionAll(String errorCode, YFS_Additional_Attribute oAddlAttribute) {
		YFCException ex = throwException(errorCode, oAddlAttribute);
		ex.setAttribute("Value", oAddlAttribute.getValue());
		ex.setAttribute("IntegerValue", oAddlAttribute.getInteger_Value()
				 == null ? "" : oAddlAttribute.getInteger_Value()
				.toString());
		ex.setAttribute("DoubleValue", oAddlAttribute.getDouble_Value() == null ? ""
				: oAddlAttribute.getDouble_Value().toString());
		return ex;
	}

}
