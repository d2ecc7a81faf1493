/*
 * Declares what a search provider offers: indexing, searching and deleting single Doc values, a
 * batch API whose overloads differ by an extra batch id object, and status and refresh calls for
 * an index. getMapper and getQuerier return the Mapper and Querier whose methods produce the Doc
 * and DocVersion values these calls take.
 */
package com.pelmevel.ssi.provider;

import com.pelmevel.shared.ycp.YFSContext;

import java.util.List;

public interface SearchEngineClient {

	public boolean index(YFSContext ctx, String type, String tenant,
			Doc indexableObject, DocVersion versionCue) throws DocException,
			ClientException;

	public SearchResultStruct search(YFSContext ctx, String index, String type,
			Doc queryObject) throws DocException, ClientException;

	public boolean delete(YFSContext ctx, String table, Doc queryObject)
			throws DocException, ClientException;

	/**
	 * Each entry pairs a Doc with a DocRef, the same type clearBatch returns in its list.
	 */
	public void addToIndexBatch(YFSContext ctx, String index, String docType,
			DocRef ref, Doc indexableObject, DocVersion versionCue)
			throws DocException, ClientException;
	public void addToIndexBatch(YFSContext ctx, Object batchId, String index,
			String docType, DocRef ref, Doc indexableObject,
			DocVersion versionCue) throws DocException, ClientException;

	public BatchResult batchIndex(final YFSContext ctx, final String index)
			throws BatchClientException;
	public BatchResult batchIndex(final YFSContext ctx, final Object batchId,
			final String index) throws BatchClientException;

	public List<DocRef> clearBatch(final YFSContext ctx, final String index);
	public List<DocRef> clearBatch(final YFSContext ctx, final Object batchId,
			final String index);

	public void closeBatch(final Object batchId, final String index);

	public void shutdown(YFSContext ctx) throws ClientException;

	public Mapper getMapper();

	public Querier getQuerier();

	public void refreshIndex(final String indexName) throws ClientException;

	public StatusResultDoc indexStatus(final String indexName)
			throws ClientException;

}
