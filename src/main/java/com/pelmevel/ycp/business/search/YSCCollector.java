/*
 * A Lucene collector that passes ranking to a TopDocs collector while also marking every hit in an
 * index-wide bit set. The search calls setNextReader for each segment, then setScorer and collect
 * for each hit. documentBase carries the segment's starting number between these calls, so each
 * hit lands at its global position. After the search, topDocs gives the ranked page and
 * getOpenBitSet gives all matches.
 */
package com.pelmevel.ycp.business.search;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopDocsCollector;
import org.apache.lucene.search.TopFieldCollector;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.util.OpenBitSet;

public class YSCCollector extends Collector{
	private static YFCLogCategory cat = YFCLogCategory.instance(YSCCollector.class);

        TopDocsCollector _collector = null;
        public  YSCCollector(int pageSize,Sort sort) throws IOException {
            // With no sort, hits rank by score; with a sort, TopFieldCollector keeps a score for
            // each hit but not the field values and does not track the max score. Both collectors
            // accept documents scored out of order.
            if (sort == null)
              
                this._collector = TopScoreDocCollector.create(pageSize, false);
            else            
                this._collector = TopFieldCollector.create(sort, pageSize, false, true, false, false);

        
        }


	TopScoreDocCollector collector = null;
	/**
	 * Example: in a segment with docBase 100, local doc 5 is recorded as bit 105.
	 */
	private int documentBase = 0;
	/**
	 * The set grows on each set call, so no size is needed up front; it ends up holding every
	 * match, not just the top pageSize.
	 */
	private OpenBitSet bitSet = new OpenBitSet();

	@Override
	public boolean acceptsDocsOutOfOrder() {
            return _collector.acceptsDocsOutOfOrder();
	}

	@Override
	public void collect(int docId) throws IOException {
		_collector.collect(docId);
		// record the hit by its index-wide document number
		bitSet.set(documentBase + docId);
	}

	@Override
	public void setNextReader(AtomicReaderContext context) {
		// The base must be stored before any collect call for this segment, or hits would be
		// offset by the previous segment's base.
		documentBase = context.docBase;
                try
                {
                	_collector.setNextReader(context);
                }catch(IOException e)
                {
                   // The IOException is rethrown unchecked because this override declares no
                   // checked exception.
                   throw new YFCException(e);
                }
	}

	@Override
	public void setScorer(Scorer scorer) throws IOException {
		_collector.setScorer(scorer);	
	}

	public TopDocs topDocs(){
		cat.beginTimer("topDocs");
		try{
			return _collector.topDocs();
		}finally {
			cat.endTimer("topDocs");
		}
	}
	public OpenBitSet getOpenBitSet(){
		return bitSet;
	}
}
