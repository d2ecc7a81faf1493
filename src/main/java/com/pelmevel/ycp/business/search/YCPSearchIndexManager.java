/*
 * Opens file-based Lucene indexes and runs searches on them, turning every failure into a
 * YFCException that records the query, filter, page size and sort. getSearcher opens a reader over
 * an index directory and wraps it in an IndexSearcher. executeSearch then runs one query with an
 * optional filter and closes that reader, so each searcher serves a single search. The collector
 * variant collects the top page through YSCCollector, which also marks every match. getSort turns
 * an optional field name into a string sort, or into no sort for score order.
 */
package com.pelmevel.ycp.business.search;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.io.File;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;

public class YCPSearchIndexManager{	

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPSearchIndexManager.class);
        
/*-----Begin Deprecated-----*/
        @Deprecated
        protected static TopDocs executeSearch(String sFullPath, IndexSearcher searcher, Query query, Filter filter,  int pageSize,String sortField, Boolean sortDescending){
		cat.beginTimer("executeSearch");
		if(cat.isDebugEnabled()) {
			cat.debug("Performing search on directory: " + sFullPath);
			cat.debug("Search query: " + query);
			cat.debug("Search filter: " + filter);
			cat.debug("Search page size: " + pageSize);
			cat.debug("Sort: " + sortField + ", descending=" + sortDescending);
		}
		TopDocs results = null;
		try {
			// A null sort means hits come back in Lucene's score order; otherwise they are ordered
			// by the string field.
			Sort sort = getSort(sortField,sortDescending);
			if(sort!=null) {
				// Both branches return at most pageSize hits; a null filter means no filtering.
				results = searcher.search(query,filter,pageSize,sort);
			} else {
				results = searcher.search(query,filter,pageSize);
			}
			// The reader is closed here on success; when the search throws, the finally block
			// closes it.
			searcher.getIndexReader().close();
		} 
		catch (BooleanQuery.TooManyClauses ex)
		{
			// TooManyClauses is a RuntimeException, so this catch must come before the general one
			// or the compiler rejects it as unreachable; it gets its own code, apart from other
			// search failures.
			YFCException yex = new YFCException(ex,"YSC921_0015");
			yex.setAttribute("SearchIndexPath",sFullPath);
			yex.setAttribute("Query", query!=null?query.toString():"");
			yex.setAttribute("Filter", filter!=null?filter.toString():"");
			yex.setAttribute("PageSize",String.valueOf(pageSize));
			yex.setAttribute("SortField", sortField);
			yex.setAttribute("SortDescending", sortDescending!=null?sortDescending.toString():"");
			throw yex;
		}		
		catch (Exception e) {
			// Every other failure, checked or not, is rethrown as YCP85_0013 with the same
			// attributes plus the index path.
			YFCException ex = new YFCException(e, "YCP85_0013");
			ex.setAttribute("SearchIndexPath",sFullPath);
			ex.setAttribute("Query", query!=null?query.toString():"");
			ex.setAttribute("Filter", filter!=null?filter.toString():"");
			ex.setAttribute("PageSize",String.valueOf(pageSize));
			ex.setAttribute("SortField", sortField);
			ex.setAttribute("SortDescending", sortDescending!=null?sortDescending.toString():"");
			throw ex;	
		}	
		finally {
			// Closing is tried again whatever the outcome, and any error from it is discarded, so
			// a close problem never replaces the result or the exception in flight.
			try { searcher.getIndexReader().close(); } catch (Exception ignore) { }
		}
		cat.endTimer("executeSearch");
		return results;
	}
/*-----End Deprecated-----*/

	protected static YSCCollector executeSearch(IndexSearcher searcher,Query query, Filter filter,  int pageSize,String sortField, Boolean sortDescending )
	{
		cat.beginTimer("executeSearchWithCollector");
		if(cat.isDebugEnabled()) {
			cat.debug("Search query: " + query);
			cat.debug("Search filter: " + filter);
			cat.debug("Search page size: " + pageSize);
			cat.debug("Sort: " + sortField + ", descending=" + sortDescending);
		}
		YSCCollector collector = null;
		try {
			Sort sort = getSort(sortField,sortDescending);
			// The collector keeps the top pageSize hits, sorted when a sort is given, and also
			// marks every match in a bit set.
			collector = new YSCCollector(pageSize,sort);
			// The results are gathered in the collector; the search call itself returns nothing.
			searcher.search(query,filter, collector);
			searcher.getIndexReader().close();
		} 
		catch (BooleanQuery.TooManyClauses ex)
		{
			YFCException yex = new YFCException(ex,"YSC921_0015");
			yex.setAttribute("Query", query!=null?query.toString():"");
			yex.setAttribute("Filter", filter!=null?filter.toString():"");
			yex.setAttribute("PageSize",String.valueOf(pageSize));
			yex.setAttribute("SortField", sortField);
			yex.setAttribute("SortDescending", sortDescending!=null?sortDescending.toString():"");
			throw yex;
		}		
		catch (Exception e){
			YFCException ex = new YFCException(e, "YCP85_0013");
			ex.setAttribute("Query", query!=null?query.toString():"");
			ex.setAttribute("Filter", filter!=null?filter.toString():"");
			ex.setAttribute("PageSize",String.valueOf(pageSize));
			ex.setAttribute("SortField", sortField);
			ex.setAttribute("SortDescending", sortDescending!=null?sortDescending.toString():"");
			throw ex;	
		}	
		finally {
			try { searcher.getIndexReader().close(); } catch (Exception ignore) { }
		}
		cat.endTimer("executeSearchWithCollector");
		return collector;
	}

	/**
	 * Each call opens a new reader owned by the returned searcher; executeSearch closes that
	 * reader, so the searcher must not be used for a second search.
	 */
	public static IndexSearcher getSearcher(String indexPath){		
		IndexSearcher searcher = null;
		try{			
			IndexReader reader = DirectoryReader.open(FSDirectory.open(new File(indexPath)));
			searcher = new IndexSearcher(reader);
		}catch(Exception e){
			// Open failures, such as a missing or unreadable directory, are reported with the
			// requested path and the configured root directory property.
			YFCException ex = new YFCException(e, "YCP85_0014");
			ex.setAttribute("IndexPath", indexPath);
			ex.setAttribute("yfs.searchIndex.rootDirectory", YFSSystem.getProperty("yfs.searchIndex.rootDirectory"));
			throw ex;
		}
		return searcher;
	}

	private static Sort getSort(String sAttr,Boolean sortDescending) {
		Sort sort = null;
		if(!YFCCommon.isVoid(sAttr)) {
			// sortDescending becomes SortField's reverse flag; for example ("orderNo", true) gives
			// a reverse string sort on orderNo.
			SortField sortField = new SortField(sAttr, SortField.Type.STRING,sortDescending);
			sort = new Sort(sortField);
		}
		return sort;
	}

}
