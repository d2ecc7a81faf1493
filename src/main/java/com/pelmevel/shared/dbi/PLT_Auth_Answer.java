package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.PLT_Auth_AnswerDBHome;
import com.pelmevel.shared.dbclasses.YFS_GDPR_RestrictionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of PLT_AUTH_ANSWER.
 */
public class PLT_Auth_Answer extends YFCEntity<PLT_Auth_Answer> {

	public YFCEntityDBHome<PLT_Auth_Answer, ?> getDBHomeInstance() {
		return PLT_Auth_AnswerDBHome.getInstance();
	}

	/** AUTH_ANSWER_KEY. */
	public String getAuth_Answer_Key() {
		return getString("AUTH_ANSWER_KEY");
	}

	/**
	 * The Java type of the column with the XML name, or null for no column.
	 */
	public static Class<?> getAttributeType(String xmlName) {
		// This method is static, so a type can be looked up without a row. It reads the column
		// data held by this table's home.
		return attributeTypeOf(PLT_Auth_AnswerDBHome.getInstance(), xmlName);
	}

	/**
	 * The GDPR restriction row of this row (its table and key), or null when it is not restricted.
	 */
	public YFS_GDPR_Restriction getAuthAnswerRestriction() {
		// The lookup is keyed by this row's table name and primary key together, and each call
		// runs it afresh.
		return YFS_GDPR_RestrictionDBHome.getInstance().selectWithPK(getDBContext(), getTableName(), getPrimaryKey());
	}
}
