/*
 * Holds only public static final String constants: names for attributes, comment message keys,
 * statistics, paging fields and input and output elements.
 */
package com.pelmevel.ssi.utils;

public class Literals {
	public static final String _indexName = "IndexName";
	public static final String _markInSyncForEnterprise = "MarkInSyncForEnterprise";
	public static final String _markInSyncForAllEnterprises = "MarkInSyncForAllEnterprises";
	public static final String _markNotInSyncForEnterprise = "MarkNotInSyncForEnterprise";
	public static final String _markNotInSyncForAllEnterprises = "MarkNotInSyncForAllEnterprises";
	public static final String _Reason="Reason";
	public static final String _IndexException="IndexException";
	public static final String _Warning_Message="Warning_Message";
	public static final String _enterpriseCode = "EnterpriseCode";
	public static final String _referenceName = "ReferenceName";
	public static final String _referenceValue = "ReferenceValue";
	public static final String _comments = "Comments";
	/**
	 * The three individual-failure comment keys differ only by their referAwaiting or
	 * referEntityKey suffix. This field's name says Failure while its value says Failed, so search
	 * by value when tracing uses.
	 */
	public static final String _comment_IndividualDocumentIndexingFailureReferAwaitingIndex = "Comment_IndividualDocumentIndexingFailed_referAwaiting";
	public static final String _comment_BatchIndexFailed = "Comment_BatchIndexFailed";
	public static final String _comment_IndividualDocumentIndexingFailureReferEntityKey = "Comment_IndividualDocumentIndexingFailed_referEntityKey";
	public static final String _comment_UnableToAddToBatch = "Comment_UnableToAddToBatch";
	public static final String _comment_individualDocumentDeleteFailed_referEntityKey = "Comment_IndividualDocumentDeleteFailed_referEntityKey";

	public static final String _searchCriteria = "SearchCriteria";

	//statistics
	public static final String _statSearchIndexType = "IndexRequest";
	/**
	 * These values match their field names without the _stat prefix; _statSearchIndexType above is
	 * the exception, with the value IndexRequest.
	 */
	public static final String _statSearchIndexDocMapping = "SearchIndexDocMapping";
	public static final String _statSearchIndexBatchBuild = "SearchIndexBatchBuild";	
	public static final String _statSearchIndexBuild = "SearchIndexBuild";
	public static final String _statSearchIndexGet = "SearchIndexGet";
	public static final String _statSearchIndexDelete = "SearchIndexDelete";
	public static final String _statInvocations = "Invocations";
	public static final String _statNumOfDocs = "NumOfDocs";
	public static final String _statNumOfHits = "NumOfHits";

	/**
	 * Unlike the constants above, these use an SSI_ prefix and upper-case field names, while their
	 * values are plain mixed-case text.
	 */
	public static final String SSI_PAGE_SIZE = "PageSize";
	public static final String SSI_PAGE_NUMBER = "PageNumber";
	public static final String SSI_TOTAL_HITS = "TotalHits";
	public static final String SSI_TOTAL_PAGES = "TotalPages";
	public static final String SSI_INDEX_TYPE = "IndexType";
	
	public static final String SSI_INPUT = "Input";
	public static final String SSI_OUTPUT = "Output";
	public static final String SSI_NAME = "Name";
	public static final String SSI_VALUE= "Value";
	
}
