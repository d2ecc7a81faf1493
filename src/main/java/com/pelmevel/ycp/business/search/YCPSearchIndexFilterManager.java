package com.pelmevel.ycp.business.search;

import com.pelmevel.ycp.business.search.filters.YCPBooleanFilter;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queries.FilterClause;
import org.apache.lucene.queries.TermsFilter;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.DocIdSet;
import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryWrapperFilter;
import org.apache.lucene.util.OpenBitSet;
import org.apache.lucene.util.OpenBitSetDISI;

/**
 * This class provides utilities to work with Lucene Filters.
 */
public class YCPSearchIndexFilterManager{
	/**
	 * Joins the filters so a document must pass every one. An empty list gives null rather than a
	 * match-all filter, and a single filter is returned as is, unwrapped.
	 */
	public Filter andFilters(List<Filter> filters){
		if(filters.size()==0) return null;
		if(filters.size()==1) return filters.get(0);
		YCPBooleanFilter bFilter = new YCPBooleanFilter();
		for(int i=0;i<filters.size();i++){
			bFilter.add(new FilterClause(filters.get(i),BooleanClause.Occur.MUST));
		}
		return bFilter;			
	}
	
	/**
	 * Joins the filters so a document passing any one is kept. An empty list gives null, and a
	 * single filter is returned as is.
	 */
	public Filter orFilters(List<Filter> filters){
		if(filters.size()==0) return null;
		if(filters.size()==1) return filters.get(0);
		YCPBooleanFilter bFilter = new YCPBooleanFilter();
		for(int i=0;i<filters.size();i++){
			bFilter.add(new FilterClause(filters.get(i),BooleanClause.Occur.SHOULD));
		}
		return bFilter;		
	}
	
	/**
	 * Joins the filters as MUST_NOT clauses, so a document passing none of them is kept. An empty
	 * list gives null.
	 */
	public Filter notFilters(List<Filter> filters){
		//if multiple filters are applied, all of them are anded together
		if(filters.size()==0) return null;
		YCPBooleanFilter bFilter = new YCPBooleanFilter();
		for(int i=0;i<filters.size();i++){
			bFilter.add(new FilterClause(filters.get(i),BooleanClause.Occur.MUST_NOT));
		}
		return bFilter;		
	}
	
	public Filter getRangeFilter(String fieldName, String lowVal, String highVal, boolean inclusive){
		return getRangeFilter(fieldName, lowVal, highVal, inclusive, inclusive);
	}

	public Filter getRangeFilter(String fieldName, String lowVal, String highVal, boolean includeLow, boolean includeHigh){
		Query rangeQuery = YCPSearchIndexQueryManager.getRangeQuery(fieldName, lowVal, highVal, includeLow, includeHigh); 
		return getQueryFilter(rangeQuery);
	}

	/**
	 * Convert <code> oDocIdSet </code> to <code> OpenBitSet </code>. <i> note: </i> passing <code> maxDoc <code> document count is 
	 * a huge waste.. should use lazy like logic
	 * @param oDocIdSet
	 * @param maxDoc
	 * @return OpenBitSet
	 */
	private static OpenBitSet convertToOpenBitSet(DocIdSet oDocIdSet, int maxDoc){
		// An OpenBitSet input is returned as the same object, so callers that change the result
		// change the filter's set too.
		OpenBitSet retValue = null;
		if(oDocIdSet instanceof OpenBitSet){
			retValue = (OpenBitSet)oDocIdSet;
		}else{
			try{
				DocIdSetIterator iterator = oDocIdSet.iterator();
				// A null iterator means the set has no documents, and null is passed up so the
				// caller skips this leaf.
				if(iterator==null) return null;
				// The bit set is sized to the whole index's maxDoc even though only leaf-relative
				// ids are set.
				retValue = new OpenBitSetDISI(iterator, maxDoc);
			}catch(IOException e){
				throw new YFCException(e, "YCP85_0014");
			}
		}
		return retValue;
	}
	
	/**
	 * BitSet returned from applying a filter on a leaf (individual index of a composite reader) will have to be offset adjusted in order
	 * to merge with the result set and hence cannot be directly merged as logical OR.
	 * @param docBase
	 * @param resultBitSet
	 * @param leafBitSet
	 * @throws IOException
	 */
	private void mergeLeafSetIntoResult(int docBase, OpenBitSet resultBitSet, OpenBitSet leafBitSet) throws IOException {
		DocIdSetIterator leafIterator = leafBitSet.iterator();
		int docID;
		// Only an unpositioned iterator (docID -1) is read, so a set whose iterator has already
		// advanced adds nothing.
		if(leafIterator != null && leafIterator.docID() == -1) {
			while( ( docID = leafIterator.nextDoc()) != DocIdSetIterator.NO_MORE_DOCS) {
				// Leaf ids start at zero in every segment, so docBase shifts them to index-wide
				// ids; with docBase 1000, leaf doc 5 sets bit 1005.
				resultBitSet.set(docBase + docID);
			}
		}
		return;
	}
	
	/**
	 * Get final filtered <code> OpenBitSet </code> wrt complete index <code> reader </code> for a given  <code> filter </code>
	 * @param filter
	 * @param reader
	 * @return OpenBitSet
	 */
	public OpenBitSet getOpenBitSet(Filter filter, IndexReader reader){
		// maxDoc counts deleted documents as well, so every index-wide id fits in the result set.
		int maxDoc = reader.maxDoc();
		OpenBitSet resultSet = new OpenBitSet(maxDoc);
		OpenBitSet leafResultSet = null;
		DocIdSet docIdSet = null;
		try {
			List<AtomicReaderContext> leaves = reader.leaves();
			for(AtomicReaderContext ctx : leaves) {
				// The accept-docs argument is null, so deleted documents are not filtered out
				// here.
				docIdSet = filter.getDocIdSet(ctx, null);
				if(docIdSet != null) {
					leafResultSet = convertToOpenBitSet(docIdSet, maxDoc);
					if(leafResultSet != null) {
						mergeLeafSetIntoResult(ctx.docBase, resultSet, leafResultSet);
					}
				}
			}
		}catch(Exception e){
			YFCException ex = new YFCException(e, "YCP85_0012");
			throw ex;
		}				
		return resultSet;
	}
	
	/**
	 * Get final filtered <code> OpenBitSet </code> wrt complete index <code> reader </code> for a given field name <code> fieldName 
	 * </code> and field value <code> fieldValue </code>.
	 * @param fieldName
	 * @param fieldValue
	 * @param reader
	 * @return OpenBitSet
	 */
	public OpenBitSet getOpenBitSet(String fieldName, String fieldValue, IndexReader reader){
		Filter filter = getTermFilter(fieldName, fieldValue);
		return getOpenBitSet(filter, reader);
	}
	
	/**
	 * Build <code> Filter </code> for a given <code> Query </code> query
	 * @param query
	 * @return Filter
	 */
	public Filter getQueryFilter(Query query){
		QueryWrapperFilter filter = new QueryWrapperFilter(query);
		return filter;
	}
	
	/**
	 * Build <code> Filter </code> for term field name <code> fieldName </code> and field value <code> fieldValue </code>
	 * @param fieldName
	 * @param fieldValue
	 * @return Filter
	 */
	public Filter getTermFilter(String fieldName, String fieldValue){
		// Matches documents whose field holds exactly this term; the value is not analysed.
		TermsFilter filter = new TermsFilter(new Term(fieldName, fieldValue));
		return filter;
	}
	
	/**
	 * Returns <code> docIdSet </code> as an <code> OpenBitSet </code> if it is one, otherwise null.
	 * @param docIdSet
	 * @return OpenBitSet
	 */
	public static OpenBitSet getBitSet(DocIdSet docIdSet){
		if(docIdSet instanceof OpenBitSet){
			// The empty set built here is discarded at once; the cast result is what gets
			// returned.
			OpenBitSet obs = new OpenBitSet();
			obs = (OpenBitSet)docIdSet;
			return obs;			
		}		
		return null;
	}

	
}
