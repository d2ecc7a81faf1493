/*
 * Implements the search client, mapper and querier in one object that prints each request and
 * keeps nothing but pending batch entries. Mapper and querier calls wrap their inputs in DummyDoc
 * values; addToIndexBatch tags a DummyDoc with tenant and version and queues it in the Batcher for
 * its (batch id, index) pair, and batchIndex or clearBatch later swap that Batcher's buffers and
 * drain the old one. After shutdown, the indexing and batch methods throw ShutdownException.
 */
package com.pelmevel.ssi.provider.dummy;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.provider.BatchClientException;
import com.pelmevel.ssi.provider.BatchResult;
import com.pelmevel.ssi.provider.ClientException;
import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.provider.DocException;
import com.pelmevel.ssi.provider.DocRef;
import com.pelmevel.ssi.provider.DocVersion;
import com.pelmevel.ssi.provider.Mapper;
import com.pelmevel.ssi.provider.MapperException;
import com.pelmevel.ssi.provider.Querier;
import com.pelmevel.ssi.provider.QuerierException;
import com.pelmevel.ssi.provider.ResultStruct;
import com.pelmevel.ssi.provider.SearchEngineClient;
import com.pelmevel.ssi.provider.SearchResultStruct;
import com.pelmevel.ssi.provider.ShutdownException;
import com.pelmevel.ssi.provider.StatusResultDoc;
import com.pelmevel.ssi.provider.search.qb.AbstractFacet;
import com.pelmevel.ssi.provider.search.qb.QueryFilter;
import com.pelmevel.ssi.provider.search.qb.QueryStringBooleanQuery;
import com.pelmevel.ssi.provider.search.qb.ResultFilter;
import com.pelmevel.ssi.provider.search.qb.Sort;
import com.pelmevel.ssi.utils.Pair;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.json.JSONObject;

/**
 * Search engine stand-in that prints the requests it receives to standard
 * output instead of sending them to a real search provider.
 */
public class DummySearchEngine implements SearchEngineClient, Mapper, Querier {

	@Override
	public Doc getDoc(String index, String type, YFCEntity entity) {
		if (entity == null) {
			throw new NullPointerException("entity passed was 'null'");
		}

		Doc doc = new DummyDoc(entity.getEntityMetaName(), entity.getPrimaryKey());
		System.out.println("Got request to parse entity: " + entity);
		return doc;
	}

	
	@Override
	public boolean index(YFSContext ctx, String index, String tenant,
			Doc indexableObject, DocVersion versionCue) throws ClientException {
		// Apart from the shutdown check this never throws and always returns true, after printing
		// the request.
		if (shutdown) {
			throw new ShutdownException();
		}

		System.out.println("=========================");
		System.out.println(" -- index name: " + index);
		System.out.println(" -- tenant name: " + tenant);
		System.out.println(" -- indexable obj: " + indexableObject);
		System.out.println(" -- version cue: " + versionCue);
		System.out.println("=========================");

		return true;
	}

	@Override
	public BatchResult batchIndex(YFSContext ctx, Object id, String index)
			throws BatchClientException {
		if (shutdown) {
			throw new ShutdownException();
		}

		BatchResult result = null;

		// Every caller with an equal index string locks the same interned object, so batchIndex,
		// clearBatch and batcher creation for one index run one at a time, whatever the batch id.
		synchronized (index.intern()) {
			System.out.println();
			System.out.println("Starting batch index for: " + index);

			Batcher batcher = getBatcher(id, index);
			// Swapping first lets adds continue into the other container while this one is
			// drained. Example: with idx 0 the call returns batches[0] and later adds go to
			// batches[1].
			LockableContainer<Pair<Doc, DocRef>> c = batcher.swapAndGet();

			try {
				Queue<Pair<Doc, DocRef>> q = c.lockAndGet();
				int successCount = 0, failureCount = 0, docExceptionCount = 0, clientExceptionCount = 0;
				ArrayList<ResultStruct> res = new ArrayList<ResultStruct>();

				for (Pair<Doc, DocRef> tr : q) {
					boolean result1 = false;
					ClientException ex = null;
					try {

						// Each queued doc must be a DummyDoc; its tenant and version are the ones
						// addToIndexBatch set on it.
						DummyDoc doc = (DummyDoc) tr.getFirst();
						result1 = this.index(ctx, index, doc.getTenant(), doc,
								doc.getVersion());
					} catch (ClientException e) {

						ex = e;
					}

					// Each entry raises exactly one counter: true is a success, a caught
					// ClientException a client failure, and false without an exception a plain
					// failure. Example: three entries that all index give successCount 3.
					if (result1) {
						successCount++;
					} else if (ex != null) {

						clientExceptionCount++;
					} else {

						failureCount++;
					}

					// The DocRef travels with each outcome so the caller can tell which record it
					// belongs to.
					res.add(new DummyResultStruct(tr.getSecond(), result1, ex));
				}

				result = new BatchResult(successCount, failureCount,
						docExceptionCount, clientExceptionCount, res);
			} finally {
				// Runs even if an exception, such as a failed cast, escapes the loop, so the
				// drained container is reset and unlocked before the next swap.
				c.resetAndUnlock();
				System.out.println("Finished batch indexing for: " + index);
				System.out.println();
			}

		}

		return result;
	}

	@Override
	public List<DocRef> clearBatch(YFSContext ctx, Object id, final String index) {
		if (shutdown) {
			throw new ShutdownException();
		}

		final List<DocRef> o;
		synchronized (index.intern()) {
			// Like batchIndex it swaps buffers, but it only copies out the refs before it empties
			// and unlocks the container, so the docs are dropped without being indexed.
			LockableContainer<Pair<Doc, DocRef>> c = getBatcher(id, index)
					.swapAndGet();
			final Queue<Pair<Doc, DocRef>> q = c.lockAndGet();

			o = new ArrayList<DocRef>() {
				{
					for (Pair<Doc, DocRef> pair : q) {
						add(pair.getSecond());
					}
				}
			};
			c.resetAndUnlock();
		}

		return o;
	}

	@Override
	public void addToIndexBatch(YFSContext ctx, Object id, String index, String tenant,
			DocRef ref, Doc indexableObject, DocVersion versionCue)
			throws ClientException {
		if (shutdown) {
			throw new ShutdownException();
		}

		// The doc must be a DummyDoc: tenant and version are stored on it below because batchIndex
		// reads them back from the doc when it flushes.
		System.out.println(
				"Adding to batch (Index, Tenant, Id, Doc, versionCue): "
						+ index + ", " + tenant + "," + ref + ", "
						+ indexableObject + ", " + versionCue);

		((DummyDoc) indexableObject).setTenant(tenant);
		((DummyDoc) indexableObject).setVersion(versionCue);
		Batcher batcher = getBatcher(id, index);
		// The record joins whichever buffer is active now without taking the index lock, so one
		// added just after a swap waits for the next flush.
		batcher.add(new Pair<Doc, DocRef>(indexableObject, ref));
	}

	/**
	 * Batchers keyed by (batch id, index); a null id is the default batch of the index.
	 */
	ConcurrentHashMap<Pair<Object, String>, Batcher> batcherMap = new ConcurrentHashMap<>();

	/**
	 * Looks up without locking, then checks again under the index lock before creating, so
	 * concurrent first calls for one key share a single Batcher.
	 */
	private Batcher getBatcher(Object id, String index) {
		Batcher retval = null;
		Pair<Object, String> key = new Pair<Object, String>(id, index);
		if ((retval = batcherMap.get(key)) == null) {
			synchronized (index.intern()) {
				if ((retval = batcherMap.get(key)) == null) {
					retval = new Batcher(index);
					batcherMap.put(key, retval);
				}
			}
		}

		return retval;
	}

	/**
	 * Double buffer of pending records: new records go into the active
	 * container while the other one is handed out for processing.
	 */
	static class Batcher {
		final String indexName;
		@SuppressWarnings("unchecked")
		LockableContainer<Pair<Doc, DocRef>>[] batches = new LockableContainer[] {
				new LockableContainer<Pair<Doc, DocRef>>(),
				new LockableContainer<Pair<Doc, DocRef>>() };
		/**
		 * Volatile so a swap made under the index lock is seen by add calls on other threads,
		 * which do not take that lock.
		 */
		volatile int idx = 0;

		Batcher(String name) {
			this.indexName = name;
		}

		public void add(Pair<Doc, DocRef> record) {
			batches[idx].add(record);
		}

		public LockableContainer<Pair<Doc, DocRef>> swapAndGet() {
			final int last = idx;
			// Toggles between 0 and 1: (0 + 1) % 2 is 1 and (1 + 1) % 2 is 0.
			idx = (last + 1) % 2;

			return batches[last];
		}
	}

	/**
	 * Set by shutdown and never cleared; index, batchIndex, clearBatch and addToIndexBatch check
	 * it first.
	 */
	boolean shutdown = false;

	@Override
	public void shutdown(YFSContext ctx) {
		shutdown = true;
	}

	@Override
	public SearchResultStruct search(YFSContext ctx, String index, String type, Doc queryObject) {
		System.out.println("Searching for: " + queryObject);
		System.out.println("Returning nothing");

		return new SearchResultStruct();
	}

	@Override
	public DocVersion getDocVersion(Comparable<?> versionCue) {
		// Example: the Long 7 and the String "7" both give a LongVersion of 7; a String like "x"
		// makes Long.parseLong throw NumberFormatException, and an Integer 7 is not a Long and
		// reaches the exception below.
		if (versionCue instanceof Long) {
			return new LongVersion((Long) versionCue);
		} else if (versionCue instanceof String) {
			return new LongVersion(Long.parseLong((String) versionCue));
		}

		throw new UnsupportedOperationException(
				"Only 'Long' or 'String' types acceptable for version");
	}

	@Override
	public Mapper getMapper() {

		// Returning this means mapper, querier and client share one set of batchers and one
		// shutdown flag.
		return this;
	}

	@Override
	public Querier getQuerier() {
		return this;
	}

	@Override
	public Doc getSearchDoc(String index, YFCDocument indexDoc)
			throws QuerierException {
		// String.valueOf makes a null document the text "null" rather than throwing.
		return new DummyDoc(index, String.valueOf(indexDoc));
	}

	@Override
	public boolean delete(YFSContext ctx, String table, Doc queryObject) throws DocException, ClientException {

		return false;
	}

	@Override
	public void addToIndexBatch(YFSContext ctx, String index, String tenant, DocRef ref, Doc indexableObject,
			DocVersion versionCue) throws DocException, ClientException {
		// A null batch id selects the index's default batch, the same key the id-less batchIndex
		// and clearBatch use.
		addToIndexBatch(ctx, null, index, tenant, ref, indexableObject, versionCue);
	}

	@Override
	public BatchResult batchIndex(YFSContext ctx, String index) throws BatchClientException {
		return batchIndex(ctx, null, index);
	}

	@Override
	public List<DocRef> clearBatch(YFSContext ctx, String index) {
		return clearBatch(ctx, null, index);
	}

	@Override
	public void closeBatch(Object id, String index) {
		// Drops the batcher together with any docs still queued in it.
		batcherMap.remove(new Pair<Object, String>(id, index));
	}

	@Override
	public Doc getAggregationSearchDoc(String index, String type, String[] aggregationField, boolean fetchResults,
			String[] searchResultFields, YFCElement indexElem) throws QuerierException {
		return new DummyDoc(index, String.valueOf(indexElem));
	}

	@Override
	public Doc getKeyDoc(String index, String index2, String entityKey) throws MapperException {

		if (entityKey == null) {
			throw new NullPointerException("entityKey passed was 'null'");
		}

		Doc doc = new DummyDoc(index, entityKey);
		System.out.println("Got request to create doc with entityKey: " + entityKey);
		return doc;
	}

	@Override
	public Doc getDocForDelete(String index, String type, String entityKey) throws MapperException {
		// Delete docs are built as key docs, with the type in the index2 position, so a null key
		// throws NullPointerException here too.
		return getKeyDoc(index, type, entityKey);
	}

	@Override
	public Doc getSearchDoc(String index, String type, boolean explain, int from, int size, String[] sortIgnoreCaseFields,
			YFCElement indexElem) throws QuerierException {
		return new DummyDoc(index, String.valueOf(indexElem));
	}

	@Override
	public void refreshIndex(String indexName) throws ClientException {
	}

	@Override
	public Doc getDoc(YFSContext ctx, String index, String type, Object bean) throws MapperException {
		return new DummyDoc(index, String.valueOf(bean));
	}

	@Override
	public Doc getDoc(String index, String type, String id, JSONObject doc) {
		return new DummyDoc(index, id);
	}

	@Override
	public StatusResultDoc indexStatus(String indexName) throws ClientException {
		// Nothing is stored, so the index is always empty.
		return new StatusResultDoc(0, 0);
	}

	@Override
	public Doc getDefaultSearchDoc(String index, String type, boolean explain, int from, int size,
			String[] sortIgnoreCaseFields, List<QueryStringBooleanQuery> boolQueries, List<QueryFilter> queryFilters,
			List<ResultFilter> resultFilterList, List<Sort> sort, List<AbstractFacet> facetsList, String rawQuery) {
		// The doc is built from the index and the list's text form; with every list null and
		// rawQuery "q" that text is [null, null, null, null, null, q].
		return new DummyDoc(index, Arrays.asList(boolQueries, queryFilters, resultFilterList, sort, facetsList, rawQuery).toString());
	}

}
