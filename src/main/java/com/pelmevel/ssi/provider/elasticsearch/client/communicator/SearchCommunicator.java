/*
 * Runs one Elasticsearch search through the native transport Client and turns the response into a
 * SearchResultStruct. build copies index, type, search type, paging and either a raw query body or
 * the separate query, filter, fields, facets, sorts and aggregations from an ESSearchDoc into a
 * SearchRequestBuilder. execute sends it and stores the SearchResponse. parseResponse checks shard
 * health, then collects hits, term-aggregation buckets and facets. The calls share escriteria, srb
 * and response, so they must run in that order on one instance.
 */
package com.pelmevel.ssi.provider.elasticsearch.client.communicator;

import com.pelmevel.ssi.provider.ClientException;
import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.provider.SearchResultDoc;
import com.pelmevel.ssi.provider.SearchResultStruct;
import com.pelmevel.ssi.provider.elasticsearch.ESFacetResultDoc;
import com.pelmevel.ssi.provider.elasticsearch.ESSearchDoc;
import com.pelmevel.ssi.provider.elasticsearch.ESSearchResultDoc;
import com.pelmevel.ssi.provider.elasticsearch.ESTermAggregationResultDoc;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientCommunicator;
import com.pelmevel.ssi.provider.elasticsearch.client.ESClientException;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.action.search.ShardSearchFailure;
import org.elasticsearch.client.Client;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHitField;
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder;
import org.elasticsearch.search.aggregations.Aggregation;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.facet.FacetBuilder;
import org.elasticsearch.search.sort.SortBuilder;

public class SearchCommunicator implements ClientCommunicator {
	private static final YFCLogCategory log = YFCLogCategory.instance(SearchCommunicator.class);
	
	private static boolean debugEnabled = log.isDebugEnabled();
	
	ESSearchDoc escriteria;
	SearchRequestBuilder srb;
	SearchResponse response;
	Client client;
	
	public SearchCommunicator(Client client)  {
		if (debugEnabled) 
			log.debug(SearchCommunicator.class.getSimpleName() + " is called.");
		this.client = client;
	}
	
	@Override
	public ClientCommunicator build(Doc doc) {
		escriteria = (ESSearchDoc) doc;

		srb = client.prepareSearch(new String[] { escriteria.getIndex() })
						.setTypes(new String[] { escriteria.getType() })
						.setSearchType(escriteria.getSearchType())
						.setExplain(escriteria.isExplain())	;

		// COUNT searches return only a total, so from and size are left unset for them.
		if (!escriteria.getSearchType().equals(SearchType.COUNT)) 
			srb.setFrom(escriteria.getFrom()).setSize(escriteria.getSize());
		
		// A raw query replaces every structured part: when it is set, the query, post filter,
		// fields, facets, sorts and aggregations in the document are all ignored.
		if (escriteria.getRawQuery() != null) {
			srb.setExtraSource(escriteria.getRawQuery());
		} else {
			if (escriteria.getQb() != null)
				srb.setQuery(escriteria.getQb());
			
			// Applied as a post filter, so it narrows the returned hits without changing
			// aggregation counts.
			if (escriteria.getFb() != null)
				srb.setPostFilter(escriteria.getFb());
			
			if (escriteria.getFields() != null) {
				for(int i= 0; i<escriteria.getFields().length; i++) 
					srb.addField(escriteria.getFields()[i]);
			}
			
			if (escriteria.getFacets() != null) {
				for ( FacetBuilder fb : escriteria.getFacets())
					srb.addFacet(fb);
			}
			
			if (escriteria.getSorts() != null) {
				for (SortBuilder s : escriteria.getSorts()) 
					srb.addSort(s);
			}
			
			if (escriteria.getAggregations() != null) {
				for (AbstractAggregationBuilder ab : escriteria.getAggregations())
					srb.addAggregation(ab);
			}
		}
		
		return this;
	}

	@Override
	public void execute() throws ClientException {
		try {
			if (debugEnabled) 
				log.debug("Searching for " + escriteria.getIndex() + "/" + escriteria.getType() + " '" + srb.toString() + "'");
			
			response = srb.execute().actionGet();
		} catch (ElasticsearchException e) {
			// Request failures are handed to ESClientException.throwException with the REST status
			// name added to the message.
			ESClientException.throwException(e, "Search on Index Failed! : " + e.status().name());
		}
	}

	@Override
	public Object parseResponse() throws ClientException {
		if (debugEnabled)
			log.debug("Response took " + response.getTookInMillis() + " ms");

		SearchResultStruct retval = new SearchResultStruct();
		
		// Zero total shards, any failed shard or a timeout makes the whole search an error, even
		// when some shards returned hits.
		if (response.getTotalShards()==0 || response.getFailedShards() > 0 || response.isTimedOut()) {
			ShardSearchFailure[] shardFailures = response.getShardFailures();
			StringBuffer sb = new StringBuffer();
			sb.append("RestStatus : "+ response.status().name() + " ");
			
			if (shardFailures != null && shardFailures.length > 1) {
				for(int i = 1; i<shardFailures.length; i++)
					sb.append(shardFailures[i].toString() + " ");
			}
			
			ESClientException ex = new ESClientException(sb.toString());
			throw ex;
		}
			
		long numOfHits = response.getHits().getTotalHits();
		if (debugEnabled) 
			log.debug("NumOfHits : " + numOfHits);
		
		List<SearchResultDoc> resultList = null;
		Map<String, Map<String, Long>> aggregationMap = null;
		
		// With zero total hits the result list and aggregation map stay null rather than empty, so
		// callers must handle null search and aggregation results; facets are still copied from
		// the response.
		if (numOfHits != 0) {
			if (debugEnabled) log.debug("Search response : " + response.toString());
			resultList = parseHits();
			aggregationMap = parseAggregations();
		}
		
		retval.setTotalhits(numOfHits);
		retval.setSearchResults(resultList);
		retval.setAggregationResults(aggregationMap == null ? null : new ESTermAggregationResultDoc(aggregationMap));
		retval.setFacetResults(response.getFacets() == null? null : new ESFacetResultDoc(response.getFacets().facets()));

		return retval;
	}
	
	/**
	 * Builds one ESSearchResultDoc per returned hit. When fields were requested, each map holds
	 * only those requested fields that came back, keyed by name with their value lists, so a hit
	 * missing all of them gets an empty map. Otherwise the map is the hit's source, or null when
	 * the source is empty.
	 */
	private List<SearchResultDoc> parseHits() {
		List<SearchResultDoc> resultList = new ArrayList<SearchResultDoc>();
		for(SearchHit ihit : response.getHits().getHits()) {
			if (escriteria.getFields() != null && escriteria.getFields().length > 0) {
				Map<String, Object> hitfieldsmap = new HashMap<String, Object>();
				
				for (int i=0;i<escriteria.getFields().length; i++ ) {
					SearchHitField shf = ihit.fields().get(escriteria.getFields()[i]); 
					if (shf != null)
						hitfieldsmap.put(escriteria.getFields()[i],shf.values());
				}
				resultList.add(new ESSearchResultDoc(ihit.getType(), ihit.id(), hitfieldsmap));
			} else {
				if (! ihit.isSourceEmpty()) 
					resultList.add(new ESSearchResultDoc(ihit.getType(), ihit.id(), ihit.sourceAsMap()));
				else 
					resultList.add(new ESSearchResultDoc(ihit.getType(), ihit.id(), null));
			}
		}
		return resultList;
	}
	
	/**
	 * Maps each aggregation name to its bucket keys and document counts: for example, an
	 * aggregation named color with buckets red 5 and blue 2 gives {color={red=5, blue=2}}. Each
	 * aggregation is cast to Terms, so every aggregation in the request must be a terms
	 * aggregation, and one with no buckets is left out of the map.
	 */
	private Map<String, Map<String, Long>> parseAggregations() {
		Map<String, Map<String, Long>> aggregationMap = new HashMap<String, Map<String, Long>>();
		
		if (response.getAggregations() != null) {
			Map<String, Aggregation> map = response.getAggregations().getAsMap();
			for (String fld : map.keySet()) {
				Terms termAggregation = (Terms) map.get(fld);
				List<Terms.Bucket> buckets = termAggregation.getBuckets();
				if (buckets.size() > 0) {
					aggregationMap.put(fld, new HashMap<String, Long>());
					for (Terms.Bucket bucket : buckets ) {
						aggregationMap.get(fld).put(bucket.getKey(), bucket.getDocCount());
					}
				}
			}
		}
		return aggregationMap;
	}
}
