/*
 * Collects the string codes raised as exceptions or warnings. Codes with the SSI921_ prefix cover
 * indexing, deleting, searching, mass sync, initialization and the batch indexer; SSI_WARN_ codes
 * are warnings; SSI95 codes cover invalid search input.
 */
package com.pelmevel.ssi.common;

public class SSIErrorCodes {
	public static final String SSI_INDEXING_FAILED = "SSI921_0001";

	public static final String SSI_DELETE_FAILED = "SSI921_0002";
	public static final String SSI_SEARCH_FAILED = "SSI921_0003";
	
	public static final String SSI_MASS_SYNC_EXECUTION_EXCEPTION = "SSI921_0011";
	public static final String SSI_MASS_SYNC_UNSET_MODE = "SSI921_0012";
	public static final String SSI_MASS_SYNC_INVALID_MODE = "SSI921_0013";
	
	public static final String SSI_INITIALIZATION_EXCEPTION = "SSI921_0021";	
	public final static String SSI_DELAYED_SYNC_NO_SUCH_COLONY = "SSI921_0022";
	
	public final static String SSI_INVALID_INDEX_NAME = "SSI921_0031";

	public final static String SSI_MANDATORY_ATTRIBUTE_NOT_PRESENT_IN_CRITERIA = "SSI921_0032";
	public final static String SSI_OLDER_THAN_INVALID_NUMBER = "SSI921_0033";
	
	public final static String SSI_UNABLE_TO_START_BATCH_INDEXER = "SSI921_0050";
	
	public static final String SSI_UNHANDLED_BATCH_INDEXER_EXCEPTION = "SSI921_0100";
		

	public static final String SSI_UNHANDLED_EXCEPTION = "SSI921_1000";
	public static final String SSI_INDEX_NOT_WORKING = "SSI921_1111";
	public static final String SSI_SEARCH_NOT_WORKING = "SSI921_2222";

	public final static String SSI_WARN_IN_SYNC_FALSE_SSI_DISABLED = "SSI_WARN_01";
	public final static String SSI_WARN_IN_SYNC_FALSE_VERSION_CHANGE = "SSI_WARN_02";

	// SSI search errors
	public final static String SSI_INVALID_FILTER_TYPE_VALUE = "SSI95001";
	public final static String SSI_INVALID_CONDITION = "SSI95002";
	public final static String SSI_INVALID_FACET_TYPE_VALUE = "SSI95003";
	public final static String SSI_PAGE_NUMBER_MUST_BE_GREATER_THAN_ZERO = "SSI95004";
	public final static String SSI_PAGE_SIZE_MUST_BE_GREATER_THAN_ZERO = "SSI95005";
	/**
	 * Used by SSIQueryContext both when a query or filter lacks every required attribute and when
	 * its Value is void, the latter with an added error description.
	 */
	public final static String SSI_MISSING_VALUE_AND_EXPRESSION = "SSI95006";
	public final static String SSI_SORT_MISSING_FIELD_AND_EXPRESSION = "SSI95007";
	public final static String SSI_MISSING_FACET_FIELD_NAME = "SSI95008";
	/**
	 * Raised by SSIQueryContext for a facet element named other than Facet or RangeFacet, with the
	 * element name set as the Element attribute.
	 */
	public final static String SSI_INVALID_FACET_TYPE = "SSI95009";
}
