/*
 * Extends the generated attribute entity with input checks, placement by sequence number, change
 * events and checks on allowed values. readXML parses the input, checks the DerivedFromAttribute
 * and InsertBefore children, defaults the data type for referenced attributes and computes a
 * sequence number that places the record near an InsertBefore record. That record stays in a
 * field, and insertNoKeyGen and update use it to shift the sequence numbers of other records after
 * the write. Insert and update validate first, then write through the superclass. Insert, update
 * and delete then raise an ATTRIBUTE_DEFINITION ON_CHANGE event unless the bShouldEventBeRaised
 * attribute is "N". The allowed-value methods match text and integer values against a lazily
 * built, cached list of computed allowed values, and hand decimal values to each allowed value
 * record.
 */
package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbclasses.YFS_Attr_Allowed_ValueBase;
import com.pelmevel.shared.dbclasses.YFS_Attr_Allowed_ValueDBHome;
import com.pelmevel.shared.dbclasses.YFS_AttributeBase;
import com.pelmevel.shared.dbclasses.YFS_AttributeDBHome;
import com.pelmevel.shared.dbi.YFS_Attr_Allowed_Value;
import com.pelmevel.shared.dbi.YFS_Attribute;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCTransactionCache;
import com.pelmevel.shared.ysc.struct.YSCComputedAttributeAllowedValueStruct;
import com.pelmevel.shared.ysc.util.YSCExecuteSqlUtil;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSEventManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YFS_AttributeImpl extends YFS_Attribute {
	/**
	 * Static logger shared by all instances, used for the debug message before raising events and
	 * for the timer around the allowed value list XML.
	 */
	private static YFCLogCategory cat = YFCLogCategory
			.instance(YFS_AttributeImpl.class);
	/**
	 * Record named by the InsertBefore child in the most recent readXML call, or null. It is reset
	 * at the start of each readXML, and insertNoKeyGen and update read it to decide whether to
	 * shift other records' sequence numbers.
	 */
	YFS_Attribute oInsertBefore = null;

	/**
	 * Runs the superclass parse first so the steps below see the values read from the element.
	 * defaultDataTypeForReference then overrides any DataType given in the input whenever a
	 * reference is set.
	 */
	@Override
	public YFS_Attribute readXML(YFCElement element) {

		YFS_Attribute oldVal = super.readXML(element);

		validateDerivedFromElement(element);

		defaultDataTypeForReference();

		YFCElement insertBeforeElem = element.getChildElement("InsertBefore");

		// Reset on every parse so that an InsertBefore from an earlier readXML on the same
		// instance is not applied to this input.
		oInsertBefore = null;
		if (insertBeforeElem != null) {
			validateInsertBeforeInput(insertBeforeElem);
			oInsertBefore = getInsertBeforeAttribute(insertBeforeElem);
			// The new number is the next multiple of 100 above the InsertBefore record's number.
			// Example: InsertBefore at 250 gives 300. The later mass update moves 250 and above
			// (except this record) up by 200, so InsertBefore ends at 450, after this record.
			long newSeqNo = getNewSequenceNumber(oInsertBefore.getSeq_No());
			// Written back into the element as well as the field, so anything reading the element
			// afterwards sees the computed SequenceNo.
			element.setAttribute("SequenceNo", newSeqNo);
			this.setSeq_No(newSeqNo);
		}

		return oldVal;
	}

	/**
	 * Reads the DerivedFromAttribute child element, if present, into the
	 * derived-from attribute of this record.
	 * 
	 * @param element
	 * @param retVal
	 */
	protected void readDerivedFromAttributeXML(YFCElement element,
			YFS_AttributeBase retVal) {
		// Only acts when the input carries a DerivedFromAttribute child; otherwise the current
		// derived-from reference is left unchanged.
		YFCElement DerivedFromAttributeElement = element
				.getChildElement("DerivedFromAttribute");
		if (DerivedFromAttributeElement != null) {
			YFS_Attribute derived_From_Attribute = getDerived_From_Attribute(DerivedFromAttributeElement);
			YFS_Attribute newDerived_From_Attribute = null;
			// With no derived-from record found, a new instance is built from the child element.
			// Otherwise the existing instance re-reads the child element. Either instance then
			// becomes the derived-from reference.
			if (derived_From_Attribute == null) {
				newDerived_From_Attribute = YFS_Attribute
						.newInstance(this.getDBContext());
				newDerived_From_Attribute
						.readXML(DerivedFromAttributeElement);
			} else {
				YFS_Attribute temp = derived_From_Attribute
						.readXML(DerivedFromAttributeElement);
				newDerived_From_Attribute = derived_From_Attribute;
				derived_From_Attribute = temp;
			}
			setDerived_From_Attribute(newDerived_From_Attribute);
		}
	}

	/**
	 * Loads on the first call only. Later calls return the cached record and ignore the element
	 * passed in.
	 */
	public YFS_Attribute getDerived_From_Attribute(YFCElement element) {
		if (isDerived_From_AttributeLoaded() == false) {
			loadderived_From_Attribute(element);
		}
		return derived_From_Attribute;
	}

	private void loadderived_From_Attribute(YFCElement element) {
		// With a non-empty derived-from key that hasAttributeChanged reports as changed, the
		// superclass loads by key. Otherwise the record is looked up from the identifiers in the
		// element through selectWithKey.
		if (YFCCommon.isVoid(this.getDerived_From_Attr_Key()) == false
				&& hasAttributeChanged("", this.getDerived_From_Attr_Key())) {
			super.loadderived_From_Attribute();
		} else {
			this.setDerived_From_Attribute(YFS_AttributeDBHome.getInstance()
					.selectWithKey(this.getDBContext(), element));
		}

	}

	/**
	 * Applies only when a DerivedFromAttribute child exists. The outer element must then carry
	 * either AttributeKey or all four of OrganizationCode, AttributeID, AttributeDomainID and
	 * AttributeGroupID, or a YFCException is thrown. The error details take some values from this
	 * record as already parsed.
	 */
	private void validateDerivedFromElement(YFCElement element) {
		YFCElement DerivedFromAttributeElement = element
				.getChildElement("DerivedFromAttribute");
		if (DerivedFromAttributeElement != null) {
			if (YFCCommon.isVoid(element.getAttribute("AttributeKey"))
					&& (YFCCommon.isVoid(element
							.getAttribute("OrganizationCode"))
							|| YFCCommon.isVoid(element
									.getAttribute("AttributeID"))
							|| YFCCommon.isVoid(element
									.getAttribute("AttributeDomainID")) || YFCCommon
								.isVoid(element.getAttribute("AttributeGroupID")))) {
				YFCException ex = new YFCException("YFS10364");
				ex.setAttribute("DerivedFromAttributeKey",
						element.getAttribute("DerivedFromAttributeKey"));
				ex.setAttribute("AttributeKey",
						element.getAttribute("AttributeKey"));
				ex.setAttribute("AttributeID", this.getAttribute_ID());
				ex.setAttribute("OrganizationCode",
						this.getOrganization_Code());
				ex.setAttribute("AttributeDomainID",
						this.getAttribute_Domain_ID());
				ex.setAttribute("AttributeGroupID",
						this.getAttribute_Group_ID());
				throw ex;
			}
		}
	}

	/**
	 * Counts attribute rows whose DERIVED_FROM_ATTR_KEY equals this record's key. The result is
	 * true when at least one other attribute is derived from this one.
	 */
	private boolean validateIfThisIsDerivedFromAttribute() {
		PLTQueryBuilder bldr = new PLTQueryBuilder(
				(YFCEntityDBHome) YFS_AttributeDBHome.getInstance());
		bldr.appendString("DERIVED_FROM_ATTR_KEY", "=", this.getAttribute_Key());
		int count = YFS_AttributeDBHome.getInstance().countWithWhere(
				this.getDBContext(), bldr);
		if (count > 0)
			return true;
		else
			return false;
	}

	/**
	 * The InsertBefore element must identify a record either by AttributeKey alone or by all four
	 * identifiers. Example: no key, OrganizationCode and AttributeID set, AttributeDomainID set,
	 * AttributeGroupID empty, so it throws.
	 */
	private void validateInsertBeforeInput(YFCElement insertBeforeElem) {
		String sOrgCode = insertBeforeElem.getAttribute("OrganizationCode");
		String sAttributeID = insertBeforeElem.getAttribute("AttributeID");
		String sDomainID = insertBeforeElem.getAttribute("AttributeDomainID");
		String sGroupID = insertBeforeElem.getAttribute("AttributeGroupID");
		String sAttrKey = insertBeforeElem.getAttribute("AttributeKey");
		if (YFCCommon.isVoid(sAttrKey)
				&& (YFCCommon.isVoid(sOrgCode)
						|| YFCCommon.isVoid(sAttributeID)
						|| YFCCommon.isVoid(sDomainID) || YFCCommon
						.isVoid(sGroupID))) {

			YFCException ex = new YFCException("YFS10364");
			ex.setAttribute("AttributeKey", sAttrKey);
			ex.setAttribute("AttributeID", sAttributeID);
			ex.setAttribute("OrganizationCode", sOrgCode);
			ex.setAttribute("AttributeDomainID", sDomainID);
			ex.setAttribute("AttributeGroupID", sGroupID);

			throw ex;
		}

	}

	/**
	 * Integer division truncates, so the result is always the next multiple of 100 strictly above
	 * the input. 250 gives 300, 300 gives 400, 0 gives 100, and -50 gives 100 because -50 / 100 is
	 * 0 in Java.
	 */
	private long getNewSequenceNumber(long oldSeqNo) {

		long lvalue = oldSeqNo / 100L;
		long newSeqNo = (lvalue + 1) * 100L;
		return newSeqNo;
	}

	private YFS_Attribute getInsertBeforeAttribute(YFCElement inElem) {

		// Also assigns the field directly, so readXML's assignment of the return value stores the
		// same object.
		oInsertBefore = YFS_AttributeDBHome.getInstance().selectWithKey(
				getDBContext(), inElem);

		// Failing lookups throw instead of returning null, so readXML can read the sequence number
		// without a null check.
		if (oInsertBefore == null) {
			YFCException ex = new YFCException("YCP0045",
					"InsertBefore element must be a valid Attribute record.");
			ex.setAttribute("AttributeKey", inElem.getAttribute("AttributeKey"));
			ex.setAttribute("AttributeID", inElem.getAttribute("AttributeID"));
			ex.setAttribute("OrganizationCode",
					inElem.getAttribute("OrganizationCode"));
			ex.setAttribute("AttributeDomainID",
					inElem.getAttribute("AttributeDomainID"));
			ex.setAttribute("AttributeGroupID",
					inElem.getAttribute("AttributeGroupID"));

			throw ex;
		}
		return oInsertBefore;
	}

	/**
	 * This will perform the mass sequence update when a record is added before
	 * another one. All other records in the same group, domain and
	 * organization with a sequence number greater than or equal to the
	 * sequence number of the InsertBefore record get their sequence number
	 * increased by 200.
	 * 
	 * @param oInsertBefore
	 */
	private void performMassSequenceUpdate(YFS_Attribute oInsertBefore) {

		// Runs as one SQL update, not through entity objects, so in-memory attribute instances
		// keep their old SEQ_NO values.
		long oldSeqNo = oInsertBefore.getSeq_No();
		PLTQueryBuilder oPLT = new PLTQueryBuilder(false);
		oPLT.append("update YFS_Attribute set SEQ_NO = ");
		oPLT.append(" SEQ_NO + 200");
		// The >= bound includes the InsertBefore record itself, which is how it moves past the
		// newly placed record.
		oPLT.appendWHERE().appendLong("SEQ_NO", ">=", oldSeqNo);
		// This record is excluded by attribute_id, so its computed number (for example 300) stays
		// put while the others shift.
		oPLT.appendAND().appendString("attribute_id", "<>", this.getAttribute_ID());
		oPLT.appendAND().appendString("attribute_group_id", "=",
				oInsertBefore.getAttribute_Group_ID());
		oPLT.appendAND().appendString("attribute_domain_id", "=",
				oInsertBefore.getAttribute_Domain_ID());
		oPLT.appendAND().appendString("organization_code", "=",
				oInsertBefore.getOrganization_Code());

		YSCExecuteSqlUtil.executeUpdate((YFSContext)this.getDBContext(), oPLT.getReadableWhereClause(true),
				(YFCEntityDBHome) YFS_AttributeDBHome.getInstance());

	}

	/**
	 * Insert record in to database
	 */
	@Override
	public void insertNoKeyGen() {
		// All three checks run before the superclass write, so a failing check throws and nothing
		// is inserted. validateInput runs first and covers the required identifiers and data type
		// rules.
		validateInput();
		validateMultipleValues();
		validateDerivedFromAttribute();

		super.insertNoKeyGen();

		// Only set when readXML saw an InsertBefore child. The shift runs after the insert
		// succeeds.
		if (oInsertBefore != null) {
			performMassSequenceUpdate(oInsertBefore);
		}

		// Raised after the write so the event XML built from getXML reflects the stored record.
		handleRaiseEvent((YFSContext)getDBContext(), "ATTRIBUTE_DEFINITION", "ON_CHANGE", "Create");
		// Clearing the flag to empty means it is no longer "N", so a later operation on this
		// instance raises its event unless the caller suppresses it again.
		setAttribute("bShouldEventBeRaised", "");

	}

	/**
	 * Validates and updates the record
	 */
	@Override
	public void update() {
		// Same validation order as insert. The checks for existing records inside validateInput
		// and validateDerivedFromAttribute apply here because isNewRecord is false.
		validateInput();
		validateMultipleValues();
		validateDerivedFromAttribute();

		super.update();

		// The field is cleared only by readXML, so each further update on this instance without a
		// new readXML runs the shift again.
		if (oInsertBefore != null) {
			performMassSequenceUpdate(oInsertBefore);
		}


		handleRaiseEvent((YFSContext)getDBContext(), "ATTRIBUTE_DEFINITION", "ON_CHANGE", "Modify");
		setAttribute("bShouldEventBeRaised", "");


	}

	@Override
	public void delete() {
		// Deletes with no validation and then raises the event with operation "Delete".
		super.delete();
		handleRaiseEvent((YFSContext)getDBContext(), "ATTRIBUTE_DEFINITION", "ON_CHANGE", "Delete");
		setAttribute("bShouldEventBeRaised", "");

	}

	/**
	 * Rejects a derived-from record that is itself derived, so derivation is at most one level
	 * deep.
	 */
	private void validateDerivedFromAttribute() {
		YFS_Attribute oDerivedFrom = getDerived_From_Attribute();
		if (oDerivedFrom != null) {
			if (YFCCommon
					.isVoid(oDerivedFrom.getDerived_From_Attr_Key()) == false) {
				YFCException ex = new YFCException("YSC85_0004");
				ex.setAttribute("AttributeID", this.getAttribute_ID());
				ex.setAttribute("OrganizationCode",
						this.getOrganization_Code());
				ex.setAttribute("AttributeDomainID",
						this.getAttribute_Domain_ID());
				ex.setAttribute("AttributeGroupID",
						this.getAttribute_Group_ID());
				ex.setAttribute("DerivedFromAttributeKey",
						oDerivedFrom.getAttribute_Key());
				throw ex;
			}

			// A new record cannot yet be the source of another attribute, so the count query is
			// skipped for inserts. An existing attribute that others derive from may not itself
			// become derived.
			if (this.isNewRecord() == false) {
				if (this.validateIfThisIsDerivedFromAttribute()) {
					YFCException ex = new YFCException("YSC85_0005");
					ex.setAttribute("AttributeID", this.getAttribute_ID());
					ex.setAttribute("OrganizationCode",
							this.getOrganization_Code());
					ex.setAttribute("AttributeDomainID",
							this.getAttribute_Domain_ID());
					ex.setAttribute("AttributeGroupID",
							this.getAttribute_Group_ID());
					ex.setAttribute("DerivedFromAttributeKey",
							oDerivedFrom.getAttribute_Key());
					throw ex;

				}
			}

		}
	}

	/**
	 * When multiple values are allowed ("Y"), any number of defaults is accepted. Otherwise at
	 * most one allowed value may be marked default.
	 */
	private void validateMultipleValues() {
		if (YFCCommon.equals(this.getAllow_Multiple_Values(), "Y"))
			return;
		List<YFS_Attr_Allowed_Value> valueList = this
				.getAttr_Allowed_ValueList();
		boolean valueFound = false;
		// The flag is set after the check, so the first default passes and the second throws.
		// Example: defaults N, Y, Y throws at the third entry, while Y, N passes. An empty list
		// passes.
		for (YFS_Attr_Allowed_Value obj : valueList) {
			if (valueFound) {
				if (YFCCommon.equals(obj.getIs_Default_Value(), "Y")) {
					YFCException ex = new YFCException("YSC84_0017");
					ex.setAttribute("AttributeID", this.getAttribute_ID());
					ex.setAttribute("OrganizationCode",
							this.getOrganization_Code());
					ex.setAttribute("AttributeDomainID",
							this.getAttribute_Domain_ID());
					ex.setAttribute("AttributeGroupID",
							this.getAttribute_Group_ID());
					ex.setAttribute("Value", obj.getValue());
					ex.setAttribute("IsDefaultValue", obj.getIs_Default_Value());
					throw ex;
				}
			}

			if (YFCCommon.equals(obj.getIs_Default_Value(), "Y")) {
				valueFound = true;
			}
		}
	}

	/**
	 * Applies only when a reference is set. Only references to the YFS_ITEM table get a
	 * column-type lookup. A Long column maps to INTEGER, a Double column to DECIMAL, and anything
	 * else (other class, other table or unknown column) maps to TEXT.
	 */
	private void defaultDataTypeForReference() {
		if (this.getAttribute_Reference() != null) {
			String refName = this.getAttribute_Reference().getReference_Name();
			Class dataTypeClass = null;
			if (YFCCommon.equals("YFS_ITEM", this.getAttribute_Reference()
					.getTable_Name())) {
				dataTypeClass = YFS_Item.getAttributeType(refName);
			}
			if (dataTypeClass != null) {
				if (YFCCommon.equals("java.lang.Long", dataTypeClass.getName())) {
					this.setData_Type("INTEGER");
				} else if (YFCCommon.equals("java.lang.Double",
						dataTypeClass.getName())) {
					this.setData_Type("DECIMAL");
				} else {
					this.setData_Type("TEXT");
				}
			} else {
				this.setData_Type("TEXT");
			}
		}
	}

	/**
	 * Used to validate whether organization Code, Attribute id, domain and
	 * group are set in input, and that the data type is allowed.
	 */
	private void validateInput() {
		// All four identifiers are required on the record itself, whether it is inserted or
		// updated.
		if (YFCCommon.isVoid(this.getOrganization_Code())
				|| YFCCommon.isVoid(this.getAttribute_ID())
				|| YFCCommon.isVoid(this.getAttribute_Domain_ID())
				|| YFCCommon.isVoid(this.getAttribute_Group_ID())) {

			YFCException ex = new YFCException("YFS10364");
			ex.setAttribute("AttributeKey", this.getAttribute_Key());
			ex.setAttribute("AttributeID", this.getAttribute_ID());
			ex.setAttribute("OrganizationCode", this.getOrganization_Code());
			ex.setAttribute("AttributeDomainID", this.getAttribute_Domain_ID());
			ex.setAttribute("AttributeGroupID", this.getAttribute_Group_ID());

			throw ex;
		}

		String dataType = this.getData_Type();

		// Only these five data types are accepted. A null data type fails too, because each equals
		// call on a literal returns false for null.
		if ("DECIMAL".equals(dataType) || "INTEGER".equals(dataType)
				|| "BOOLEAN".equals(dataType) || "TEXT".equals(dataType)
				|| "DATE".equals(dataType)) {

		} else {
			YFCException ex = new YFCException("YSC84_0009");
			ex.setAttribute("AttributeID", this.getAttribute_ID());
			ex.setAttribute("OrganizationCode", this.getOrganization_Code());
			ex.setAttribute("AttributeDomainID", this.getAttribute_Domain_ID());
			ex.setAttribute("AttributeGroupID", this.getAttribute_Group_ID());
			ex.setAttribute("DataType", this.getData_Type());
			throw ex;
		}

		// This condition passes when the record has no reference and no derived-from object or
		// key, or lacks a group or domain, or the domain purpose is not ENTITY_EXTN. It throws
		// only for a referenced or derived attribute in an ENTITY_EXTN domain.
		if ((this.getAttribute_Reference() == null
				&& this.getDerived_From_Attribute() == null
				&& YFCCommon.isVoid(this.getDerived_From_Attr_Key()))
				|| this.getAttribute_Group() == null
				|| this.getAttribute_Group().getAttribute_Domain() == null
				|| "ENTITY_EXTN".equals(this.getAttribute_Group()
						.getAttribute_Domain().getPurpose()) == false) {

		} else {
			// a referenced or derived attribute is not allowed in an
			// entity extension domain
			YFCException ex = new YFCException("YSC91A_009");
			ex.setAttribute("AttributeID", this.getAttribute_ID());
			ex.setAttribute("OrganizationCode", this.getOrganization_Code());
			ex.setAttribute("AttributeDomainID", this.getAttribute_Domain_ID());
			ex.setAttribute("AttributeGroupID", this.getAttribute_Group_ID());
			ex.setAttribute("DataType", this.getData_Type());

			throw ex;

		}

		// An attribute with a derived-from key must itself be numeric (DECIMAL or INTEGER).
		if (!YFCCommon.isVoid(this
				.getDerived_From_Attr_Key())) {
			if ("DECIMAL".equals(dataType) || "INTEGER".equals(dataType)) {

			} else {
				YFCException ex = new YFCException("YSC84_0019");
				ex.setAttribute("AttributeID", this.getAttribute_ID());
				ex.setAttribute("OrganizationCode", this.getOrganization_Code());
				ex.setAttribute("AttributeDomainID", this.getAttribute_Domain_ID());
				ex.setAttribute("AttributeGroupID", this.getAttribute_Group_ID());
				ex.setAttribute("DataType", this.getData_Type());
				throw ex;
			}
		}

		// The source attribute must also be numeric, and the error reports both attributes' data
		// types.
		if (this.getDerived_From_Attribute() != null) {
			if ("DECIMAL".equals(this.getDerived_From_Attribute()
					.getData_Type())
					|| "INTEGER".equals(this.getDerived_From_Attribute()
							.getData_Type())) {

			} else {
				YFCException ex = new YFCException("YSC84_0020");
				ex.setAttribute("AttributeID", this.getAttribute_ID());
				ex.setAttribute("OrganizationCode", this.getOrganization_Code());
				ex.setAttribute("AttributeDomainID", this.getAttribute_Domain_ID());
				ex.setAttribute("AttributeGroupID", this.getAttribute_Group_ID());
				ex.setAttribute("DataType", this.getData_Type());
				ex.setAttribute("DerivedFromAttribute : AttributeID", this
						.getDerived_From_Attribute().getAttribute_ID());
				ex.setAttribute("DerivedFromAttribute : DataType", this
						.getDerived_From_Attribute().getData_Type());
				throw ex;
			}
		}

		// For existing records, changing DataType is refused in an ENTITY_EXTN domain. Elsewhere,
		// if other attributes derive from this one, the new type must stay DECIMAL or INTEGER.
		if (this.isNewRecord() == false) {
			if (this.hasAttributeChanged("", "DataType")) {
				if ("ENTITY_EXTN".equals(this.getAttribute_Group()
						.getAttribute_Domain().getPurpose())) {
					YFCException ex = new YFCException("YSC91A_007");
					ex.setAttribute("AttributeID", this.getAttribute_ID());
					ex.setAttribute("OrganizationCode",
							this.getOrganization_Code());
					ex.setAttribute("AttributeDomainID",
							this.getAttribute_Domain_ID());
					ex.setAttribute("AttributeGroupID",
							this.getAttribute_Group_ID());
					ex.setAttribute("DataType", this.getData_Type());
					throw ex;
				} else {
					if (this.validateIfThisIsDerivedFromAttribute()) {
						if ("DECIMAL".equals(dataType)
								|| "INTEGER".equals(dataType)) {

						} else {
							YFCException ex = new YFCException("YSC91_0008");
							ex.setAttribute("AttributeID",
									this.getAttribute_ID());
							ex.setAttribute("OrganizationCode",
									this.getOrganization_Code());
							ex.setAttribute("AttributeDomainID",
									this.getAttribute_Domain_ID());
							ex.setAttribute("AttributeGroupID",
									this.getAttribute_Group_ID());
							ex.setAttribute("DataType", this.getData_Type());
							throw ex;
						}
					}
				}
			}
		}

	}

	/**
	 * Adds a ComputedAttributeAllowedValueList after the superclass output. With no template, the
	 * list and its entries are always written. With a template, the list appears only if the
	 * template names it, and entries only if the template also has a ComputedAttributeAllowedValue
	 * child.
	 */
	@Override
	public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName) {

		YFCElement elem = super.getXML(doc, template, elementName);

		YFCElement computedValueList = null;
		YFCElement computedValueElem = null;
		YFCElement computedValueListTemplate = template != null ? template
				.getChildElement("ComputedAttributeAllowedValueList") : null;
		YFCElement computedValueElemTemplate = computedValueListTemplate != null ? computedValueListTemplate
				.getChildElement("ComputedAttributeAllowedValue") : null;
		if (template == null || computedValueListTemplate != null) {
			YFCElement computedValueListElem = doc
					.createElement("ComputedAttributeAllowedValueList");

			if (template == null || computedValueElemTemplate != null) {
				// Asks for values as of the current date. The list is cached after the first load,
				// so on later calls the date passed here has no effect.
				List<YSCComputedAttributeAllowedValueStruct> oComputedValueList = getComputedAllowedValueList(YFCDateUtils
						.getCurrentDate(false));
				Iterator<YSCComputedAttributeAllowedValueStruct> iter = oComputedValueList
						.iterator();
				while (iter.hasNext()) {
					YSCComputedAttributeAllowedValueStruct computedValueStruct = iter
							.next();
					computedValueListElem.appendChild(computedValueStruct
							.getXML(doc, computedValueElem));
				}
			}
			elem.appendChild(computedValueListElem);
		}
		return elem;
	}

	/**
	 * Set true by loadComputedAllowedValueList and never cleared in this class, so the computed
	 * list is built at most once per instance.
	 */
	protected boolean ComputedAllowedValueListLoaded = false;

	public boolean isComputedAllowedValueListLoaded() {
		return this.ComputedAllowedValueListLoaded;
	}

	/**
	 * Flattened computed values from every allowed value record of this attribute. It holds null
	 * until the first load and a list, possibly empty, afterwards.
	 */
	protected List<YSCComputedAttributeAllowedValueStruct> ComputedAllowedValueList = null;

	public List<YSCComputedAttributeAllowedValueStruct> getComputedAllowedValueList(
			YFCDate requestedDate) {
		// requestedDate is used only on the first call. Later calls return the cached list
		// whatever date is passed.
		if (this.ComputedAllowedValueListLoaded == false) {
			loadComputedAllowedValueList(requestedDate);
		}
		return this.ComputedAllowedValueList;
	}

	protected void loadComputedAllowedValueList(YFCDate requestedDate) {

		// A new record gets an empty list without consulting allowed values. An existing record
		// expands each allowed value into computed entries for this data type and date, skipping
		// null entries.
		if (this.isNewRecord() == false) {

			this.ComputedAllowedValueList = new ArrayList<YSCComputedAttributeAllowedValueStruct>();
			Collection allowedValueList = super.getAttr_Allowed_ValueList();
			Iterator i = allowedValueList.iterator();
			while (i.hasNext()) {
				YFS_Attr_Allowed_Value oAllowedValue = (YFS_Attr_Allowed_Value) i
						.next();
				if (oAllowedValue != null)
					this.ComputedAllowedValueList.addAll(oAllowedValue
							.getComputedAllowedValueList(getData_Type(),
									requestedDate));
			}
		}
		// Ensures callers never receive null, so they can iterate without checks.
		if (this.ComputedAllowedValueList == null)
			this.ComputedAllowedValueList = new ArrayList<YSCComputedAttributeAllowedValueStruct>();

		this.ComputedAllowedValueListLoaded = true;
	}

	/**
	 * Dispatches on data type, and the value must match it: Double for DECIMAL, Long for INTEGER,
	 * String for anything else. Other types fail the cast with ClassCastException. A DATE value is
	 * always accepted.
	 */
	public boolean isAssignedValueValid(YFSContext oEnv, Object value) {
		boolean isValid = false;

		String dataType = getData_Type();
		if (YFCCommon.equals("DECIMAL", dataType)) {
			isValid = isAssignedValueValid(oEnv, null, (Double) value, null);
		} else if (YFCCommon.equals("INTEGER", dataType)) {
			isValid = isAssignedValueValid(oEnv, null, null, (Long) value);
		} else if (YFCCommon.equals("DATE", dataType)) {
			isValid = true;
		} else {
			isValid = isAssignedValueValid(oEnv, (String) value, null, null);
		}
		return isValid;
	}

	/**
	 * 
	 * @param oEnv
	 * @param sValue
	 * @param doubleValue
	 * @param intValue
	 * @return
	 */
	public boolean isAssignedValueValid(YFSContext oEnv, String sValue,
			Double doubleValue, Long intValue) {
		// Passes null bounds, so the six-argument version takes the single-value paths for DECIMAL
		// and INTEGER when a value is supplied.
		return isAssignedValueValid(oEnv, sValue, doubleValue, intValue, null,
				null);

	}

	@Override
	public boolean isAssignedValueValid(YFSContext oEnv, String sValue,
			Double doubleValue, Long intValue, Double minValue, Double maxValue) {
		// The length limit is checked first and applies even when no allowed values are defined.
		// Example: limit 5 and TEXT "abcdef" gives false.
		if (this.getAllowed_Value_Length() != null && this.getData_Type().equals("TEXT") && sValue != null && sValue.length() > this.getAllowed_Value_Length()){
		    return false;
		}
		// Without defined allowed values, any value within the length limit is valid.
		if (!"Y".equalsIgnoreCase(this.getIs_Allowed_Value_Defined())) {
			return true;
		}
		boolean isValid = false;

		String dataType = getData_Type();
		String value = "";
		if (YFCCommon.equals("DECIMAL", dataType)) {
			if (doubleValue != null)
				isValid = validateValue(oEnv, doubleValue);
			else
				isValid = validateValue(oEnv, minValue, maxValue);
		} else if (YFCCommon.equals("INTEGER", dataType)) {
			// An integer is matched as its decimal string against the computed list, so 42 matches
			// "42". A null integer falls through to the range check on minValue and maxValue.
			value = YFCCommon.isVoid(intValue) ? "" : intValue.toString();
			if (!value.isEmpty()) {
				isValid = validateValue(oEnv, value);
			}else{
				isValid = validateValue(oEnv, minValue, maxValue);
			}
		} else {
			isValid = validateValue(oEnv, sValue);
		}
		return isValid;
	}
	
	private boolean validateValue(YFSContext oEnv, Double minValue, Double maxValue){
	    // Both bounds are required and must form a proper range. Equal bounds, such as 5 and 5,
	    // are rejected.
	    if (minValue == null || maxValue == null) {
	        return false;
	    }
	    if (minValue >= maxValue) {
	        return false;
	    }
        boolean isValid = false;
        boolean isMinValid = false;
        boolean isMaxValid = false;
        Collection allowedValueList = super.getAttr_Allowed_ValueList();
        Iterator i = allowedValueList.iterator();
        while (i.hasNext()) {
            YFS_Attr_Allowed_Value oAllowedValue = (YFS_Attr_Allowed_Value) i.next();
            // Each allowed value may hold several tokens separated by ';'. A token containing '-'
            // is a range "low-high". Because a bare minus would be read as that separator,
            // negatives are written in parentheses, so "(5)-10" means -5 to 10.
            String[] sSubTokens = oAllowedValue.getValue().split(";");
            for (String sSubToken : sSubTokens) {
                if (sSubToken.contains("-")) {
                    Double allowedMin = getMinValue(sSubToken);
                    Double allowedMax = getMaxValue(sSubToken);
                    // The request passes when it lies wholly inside one range token. Example:
                    // allowed "0-100;200" with request 10 to 50 matches 0-100, so the result is
                    // true.
                    if (minValue >= allowedMin && maxValue <= allowedMax){
                        isValid = true;
                    }
                }else{
                    Double allowedValue;
                    // negative values are written in parentheses
                    if (sSubToken.startsWith("(")) {
                        allowedValue = Double.parseDouble("-" + sSubToken.replaceAll("[()]", ""));
                    }else{
                        allowedValue = Double.parseDouble(sSubToken);
                    }
                    // Single-value tokens only set these two flags. The returned result comes from
                    // isValid, and the flags serve only the early exit of the token loop below.
                    if (minValue >= allowedValue) {
                        isMinValid = true;
                    }
                    if (maxValue <= allowedValue) {
                        isMaxValid = true;
                    }
                }
                if (isValid || (isMaxValid && isMinValid))
                    break;
            }
        }
		return isValid;
	}
	
	private Double getMinValue(String value){
	    // Takes the text before the first '-', turning parentheses into a leading minus. "(3)-(1)"
	    // gives -3.
	    String min = value.split("-")[0];
	    if (min.startsWith("(")) {
	        min = "-" +min.replaceAll("[()]", "");
        }
	    return Double.valueOf(min);
	}
	
	private Double getMaxValue(String value){
        // Takes the text between the first and second '-'. "(3)-(1)" gives -1, and "0-100" gives
        // 100.
        String max = value.split("-")[1];
        if (max.startsWith("(")) {
            max = "-" +max.replaceAll("[()]", "");
        }
        return Double.valueOf(max);
    }

	/**
	 * Compares the date with each computed value parsed as a YFCDate, using the database date to
	 * build the list. A null or void date gives false.
	 */
	private boolean validateDateValue(YFSContext oEnv, YFCDate datevalue) {
		if (YFCCommon.isVoid(datevalue))
			return false;
		List<YSCComputedAttributeAllowedValueStruct> allowedValues = getComputedAllowedValueList(oEnv
				.getDBDate());
		Iterator<YSCComputedAttributeAllowedValueStruct> iter = allowedValues
				.iterator();
		while (iter.hasNext()) {
			YSCComputedAttributeAllowedValueStruct oStruct = iter
					.next();
			if (YFCDateUtils.EQ(datevalue, new YFCDate(oStruct.sValue), false))
				return true;
		}
		return false;
	}

	/**
	 * Requires an exact string match with a computed value. "42" matches "42" but not "42.0".
	 * Empty or null input gives false.
	 */
	private boolean validateValue(YFSContext oEnv, String value) {
		if (YFCCommon.isVoid(value))
			return false;
		List<YSCComputedAttributeAllowedValueStruct> allowedValues = getComputedAllowedValueList(oEnv
				.getDBDate());
		Iterator<YSCComputedAttributeAllowedValueStruct> iter = allowedValues
				.iterator();
		while (iter.hasNext()) {
			YSCComputedAttributeAllowedValueStruct oStruct = iter
					.next();
			if (value.equals(oStruct.sValue))
				return true;
		}
		return false;
	}

	/**
	 * Decimal values are checked by each allowed value record itself. The first record that
	 * accepts the value ends the scan.
	 */
	private boolean validateValue(YFSContext oEnv, Double value) {
		if (YFCCommon.isVoid(value))
			return false;

		boolean isValid = false;
		Collection allowedValueList = super.getAttr_Allowed_ValueList();
		Iterator i = allowedValueList.iterator();

		while (i.hasNext()) {
			YFS_Attr_Allowed_Value oAllowedValue = (YFS_Attr_Allowed_Value) i
					.next();
			isValid = oAllowedValue.validateValue(value);
			if (isValid == true) {
				break;
			}
		}
		return isValid;
	}
	
	private void handleRaiseEvent(
			com.pelmevel.shared.ycp.YFSContext oCtx,
			String sTransactionId, String eventName, String operation) {
		// Callers suppress the event by setting this attribute to "N". Insert, update and delete
		// reset it to empty after the call.
		if ("N".equals(this.getAttribute("bShouldEventBeRaised"))) {
			return;
		}

		cat.debug("Calling Raise event for Attribute  ....");
		YFSEventManager oEventManager = new YFSEventManager();
		// Asks the event manager whether any listener needs this transaction and event. If not, no
		// template or XML is built.
		boolean bEventRequired = oEventManager.isRaiseEventReqd(oCtx,
				sTransactionId, eventName);
		if (bEventRequired == false) {
			return;
		}

		// Get the Template
		YFCDataBuf oBuf = new YFCDataBuf();
		oBuf.append("EnterpriseCode", this.getOrganization_Code());
		// The template is looked up with the organization code passed as EnterpriseCode. A missing
		// template throws instead of raising an event without data.
		YFCDocument oDoc = YCPTemplateManager.getInstance().getEventTemplate(
				oCtx, sTransactionId, eventName, oBuf);
		YFCElement oElem = null;
		if (oDoc == null) {
			YFCException ex = new YFCException("YFS10429");
			ex.setAttribute("EventName", eventName);
			ex.setAttribute("TransactionId", sTransactionId);
			throw ex;
		} else {
			oElem = oDoc.getDocumentElement();
		}

		// Build the event XML from the template
		YFCDocument eventDoc = YFCDocument.createDocument();
		// The template's root shapes the event XML, including whether the computed allowed value
		// list is written.
		YFCElement oAttrElem = getXML(eventDoc, oElem);
		oAttrElem.setAttribute("Operation", operation);
		eventDoc.appendChild(oAttrElem);
		// Call oEventManager.raiseEvent()

		oEventManager.raiseEvent(oCtx, this.getAttributeGroupBuf(), eventDoc,
				sTransactionId, eventName, null);
	}

	/**
	 * Keys sent with the event. The organization code appears under both OrganizationCode and
	 * EnterpriseCode.
	 */
	private Map getAttributeGroupBuf() {
		Map oMap = new HashMap();
		oMap.put("AttributeKey", getAttribute_Key());
		oMap.put("AttributeDomainID", getAttribute_Domain_ID());
		oMap.put("AttributeGroupID", getAttribute_Group_ID());
		oMap.put("OrganizationCode", getOrganization_Code());
		oMap.put("EnterpriseCode", getOrganization_Code());
		oMap.put("AttributeID", getAttribute_ID());
		return oMap;
	}

	/**
	 * 
	 * @param oEnv
	 * @param sValue
	 * @param doubleValue
	 * @param intValue
	 * @return
	 */
	@Override
	public YFS_Attr_Allowed_Value getAttributeAllowedValue(YFSContext oEnv, String sValue,
			Double doubleValue, Long intValue) {
		// Mirrors the valid-value lookup but returns the matching record and skips the length and
		// range checks. It returns null when no allowed values are defined or nothing matches.
		if (!"Y".equalsIgnoreCase(this.getIs_Allowed_Value_Defined())) {
			return null;
		}
		boolean isValid = false;

		String dataType = getData_Type();
		String value = "";
		if (YFCCommon.equals("DECIMAL", dataType)) {
			return getAttributeAllowedValue(oEnv, doubleValue);
		} else if (YFCCommon.equals("INTEGER", dataType)) {
			// A null integer becomes "", which the string lookup treats as void and answers with
			// null.
			value = YFCCommon.isVoid(intValue) ? "" : intValue.toString();
		} else {
			value = sValue;
		}
		return getAttributeAllowedValue(oEnv, value);
	}

	/**
	 * Finds the first computed entry whose string equals the value, then maps it back to its
	 * allowed value record through the record key.
	 */
	public YFS_Attr_Allowed_Value getAttributeAllowedValue(YFSContext oEnv, String value) {
		if (YFCCommon.isVoid(value))
			return null;
		List<YSCComputedAttributeAllowedValueStruct> allowedValues = getComputedAllowedValueList(oEnv
				.getDBDate());
		Iterator<YSCComputedAttributeAllowedValueStruct> iter = allowedValues
				.iterator();
		while (iter.hasNext()) {
			YSCComputedAttributeAllowedValueStruct oStruct = iter
					.next();
			if (value.equals(oStruct.sValue))
				return this.getAttrAllowValueForKey(oStruct.sAttrAllowedValueKey);
		}
		return null;
	}

	/**
	 * Returns the first allowed value record whose own validateValue accepts the decimal, or null
	 * for a void value or no match.
	 */
	private YFS_Attr_Allowed_Value getAttributeAllowedValue(YFSContext oEnv, Double value) {

		if (YFCCommon.isVoid(value))
			return null;

		boolean isValid = false;
		Collection allowedValueList = super.getAttr_Allowed_ValueList();
		Iterator i = allowedValueList.iterator();
		while (i.hasNext()) {
			YFS_Attr_Allowed_Value oAllowedValue = (YFS_Attr_Allowed_Value) i
					.next();
			isValid = oAllowedValue.validateValue(value);
			if (isValid == true) {
				return oAllowedValue;
			}
		}
		return null;
	}

	/**
	 * Linear search by key. It returns null when no record in the list has that key.
	 */
	private YFS_Attr_Allowed_Value getAttrAllowValueForKey(String sKey) {
		Iterator i = getAttr_Allowed_ValueList().iterator();
		while (i.hasNext()) {
			YFS_Attr_Allowed_Value oAllowedValue = (YFS_Attr_Allowed_Value) i
					.next();
			if (YFCCommon.equals(oAllowedValue.getAttr_Allowed_Value_Key(),
					sKey)) {
				return oAllowedValue;
			}
		}
		return null;
	}

	/*
	 * Only plain attributes (not derived, not referenced and not a "Price_"
	 * attribute) are valid for pricing rules.
	 */
	public boolean IsAttributeValidForPricingRule() {
		// The key is tested with == null rather than isVoid, so an empty-string key counts as set.
		// Attribute IDs beginning with "Price_" are excluded.
		if ( this.getDerived_From_Attr_Key( ) == null
				&& (this.getAttribute_Reference() == null)  
				&& !this.getAttribute_ID().startsWith("Price_") ) {
			return true;
		}
		return false;
	}

	public void loadAttr_Allowed_ValueList() {
		// Existing records get their list through the transaction cache registered under "YSC".
		// New records, and null results, get an empty list, and the list is then marked loaded.
		if (this.isNewRecord() == false) {
			YSCTransactionCache oYSCTransCache = (YSCTransactionCache) ((YFSContext)this
					.getDBContext()).getTransactionCache("YSC");
			this.Attr_Allowed_ValueList = oYSCTransCache
					.getAttributeAllowedValueList((YFSContext)this.getDBContext(), this);
		}

		if (this.Attr_Allowed_ValueList == null)
			this.Attr_Allowed_ValueList = new ArrayList();
		Attr_Allowed_ValueListLoaded = true;
	}
	
	protected void getAttributeAllowedValueListXML(YFCElement retVal, YFCElement template) {
	    cat.beginTimer("getAttributeAllowedValueListXML");
	        YFCElement listChild = retVal.getOwnerDocument().createElement("AttributeAllowedValueList");
	        retVal.appendChild(listChild);
	        
	        YFCElement AttributeAllowedValue = template == null ? null: template.getChildElement("AttributeAllowedValue");
	        // When a template is given without an AttributeAllowedValue child, only the count is
	        // written, and only if the template asks for TotalNumberOfRecords. The count comes
	        // from a database query rather than loading the list.
	        if ((AttributeAllowedValue == null) && (template != null) ) {
	            if (template.hasAttribute("TotalNumberOfRecords")) {
	                YFS_Attr_Allowed_ValueDBHome oAllowedValue = YFS_Attr_Allowed_ValueDBHome.getInstance();
	                PLTQueryBuilder pltWhere = new PLTQueryBuilder();
	                pltWhere.appendString("ATTRIBUTE_KEY", "=", getAttribute_Key());
	                int iTotalRecords = oAllowedValue.countWithWhere((YFSContext)this.getDBContext(), pltWhere);
	                listChild.setAttribute("TotalNumberOfRecords", iTotalRecords);
	            }
	        } else {
	            // Otherwise the list is loaded, its size is written when there is no template or
	            // the template asks for it, and each entry is rendered with the child template
	            // (null when there is no template).
	            Collection col = getAttr_Allowed_ValueList();
	            if ((template == null) || (template.hasAttribute("TotalNumberOfRecords"))) {
	                listChild.setAttribute("TotalNumberOfRecords", col.size());
	            }
	            Iterator i = col.iterator();
	            while (i.hasNext()) {
	                YFS_Attr_Allowed_ValueBase anObj = (YFS_Attr_Allowed_ValueBase) i.next();
	                YFCElement child = anObj.getXML(listChild.getOwnerDocument(), AttributeAllowedValue, "AttributeAllowedValue");
	                listChild.appendChild(child);
	            }
	        }
		
	    cat.endTimer("getAttributeAllowedValueListXML");
	}

	
}
