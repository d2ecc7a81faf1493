/*
 * Holds shared names and defaults: a colony id key, two search purpose names, the default index
 * type name, default paging (page size 30, page 1), and attribute and node names to exclude or
 * include.
 */
package com.pelmevel.ssi.common;

import java.util.Arrays;
import java.util.List;

public class SSIConstants {
	public static final String _colonyId = "ColonyId";

	public static final String _transactionalDataSearchPurpose = "TransactionalDataSearch";
	
	public static final String _shardIdentificationSearchPurpose = "ShardIdentificationSearch";

	public static final String _elasticsearchDefaultIndexTypeName = "details";
	
	public final static long SSI_DEFAULT_PAGE_SIZE = 30;
	
	public final static long SSI_DEFAULT_PAGE_NUMBER = 1;
	
	public static final String[] defaultExcludeAttributes = {"TotalNumberOfRecords", "LastRecordSet", "TotalItemList", "LastItemKey", "TotalOrderList", 
										"LastOrderHeaderKey", "LastInboxKey", "MaximumRecords", "PageNumber", "PageSize", "Createts", "Modifyts", "Createuserid", "Modifyuserid", 
												"Createprogid", "Modifyprogid", "Lockid", "ParentTable", "ParentKey"};
	
	public static final String[] defaultIncludeNodes = {"ComplexQuery"};
	
	public static final String[] defaultExcludeNodes = {"OrderBy"};
	
	/**
	 * Arrays.asList wraps the array, so this list has a fixed size and reflects any change made to
	 * the array's elements.
	 */
	public static final List<String> defaultExcludeAttributeList = Arrays.asList(defaultExcludeAttributes);
	
	public static final List<String> defaultExcludeNodeList = Arrays.asList(defaultExcludeNodes);
	
}
