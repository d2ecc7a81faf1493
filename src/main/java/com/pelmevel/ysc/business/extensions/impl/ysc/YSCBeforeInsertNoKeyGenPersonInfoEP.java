package com.pelmevel.ysc.business.extensions.impl.ysc;

import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;

import java.util.Locale;

/**
 * Before a person info row is written: the country and state are codes and are stored in upper
 * case, and the e-mail address without surrounding blanks, so that equal addresses compare equal.
 */
public class YSCBeforeInsertNoKeyGenPersonInfoEP implements YCPExtension {

	/**
	 * Only these code columns are upper-cased. Other address fields keep their case.
	 */
	private static final String[] CODE_COLUMNS = { "COUNTRY", "STATE" };

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		YFS_Person_Info person = (YFS_Person_Info) context;
		for (String column : CODE_COLUMNS) {
			Object v = person.getColumnValue(column);
			// Only String values are changed, so null and non-text values pass through untouched.
			if (v instanceof String) {
				// Locale.ROOT keeps the case mapping independent of the server locale.
				person.setColumnValue(column, ((String) v).trim().toUpperCase(Locale.ROOT));
			}
		}
		Object email = person.getColumnValue("EMAILID");
		if (email instanceof String) {
			// The e-mail address is trimmed but its case is kept.
			person.setColumnValue("EMAILID", ((String) email).trim());
		}
	}
}
