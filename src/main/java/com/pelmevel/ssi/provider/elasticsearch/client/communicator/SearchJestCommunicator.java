/*
 * Runs one Elasticsearch search over the HTTP Jest client and turns the JSON reply into a
 * SearchResultStruct. build assembles the query body from an ESSearchDoc with the Elasticsearch
 * SearchSourceBuilder, serialises it to a string and wraps it in a Jest Search action. execute
 * sends it. parseResponse validates the took, _shards and timed_out keys, then reads hits and term
 * aggregations straight from the JSON. The calls share esdoc, searchSourceBuilder, search and
 * result, so build, execute and parseResponse must run in that order on one instance.
 */
package com.pelmevel.ssi.provider.elasticsearch.client.communicator;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import com.pelmevel.ssi.provider.elasticsearch.client.TransformUtils;
import com.pelmevel.yfc.log.YFCLogCategory;

import io.searchbox.client.JestClient;
import io.searchbox.core.Search;
import io.searchbox.core.SearchResult;
import io.searchbox.core.search.aggregation.TermsAggregation;
import io.searchbox.params.SearchType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.facet.FacetBuilder;
import org.elasticsearch.search.sort.SortBuilder;

public class SearchJestCommunicator implements ClientCommunicator {
	private static final YFCLogCategory log = YFCLogCategory.instance(SearchJestCommunicator.class);
	
	private static boolean debugEnabled = log.isDebugEnabled();
	
	ESSearchDoc esdoc;
	JestClient client;
	SearchSourceBuilder searchSourceBuilder;
	Search search;
	SearchResult result;
	
	public SearchJestCommunicator(JestClient client)  {
		if (debugEnabled) 
			log.debug(SearchJestCommunicator.class.getSimpleName() + " is called.");
		this.client = client;
	}
	
	@Override
	public ClientCommunicator build(Doc doc) {
		esdoc = (ESSearchDoc) doc;

		searchSourceBuilder = new SearchSourceBuilder();
		
		// COUNT searches get no from or size, since they return only a total.
		if (! esdoc.getSearchType().equals(SearchType.COUNT)) 
			searchSourceBuilder.from(esdoc.getFrom()).size(esdoc.getSize());
		
		searchSourceBuilder.explain(esdoc.isExplain());	;

		// A raw query is set as the query part only, and every structured part, including the
		// filter, fields, facets, sorts and aggregations, is skipped when it is present.
		if (esdoc.getRawQuery() != null) {
			searchSourceBuilder.query(esdoc.getRawQuery());
		} else {
			if (esdoc.getQb() != null)
				searchSourceBuilder.query(esdoc.getQb());
			
			if (esdoc.getFb() != null)
				searchSourceBuilder.postFilter(esdoc.getFb());
			
			if (esdoc.getFields() != null) {
				for(int i= 0; i<esdoc.getFields().length; i++) 
					searchSourceBuilder.field(esdoc.getFields()[i]);
			}
			
			if (esdoc.getFacets() != null) {
				for ( FacetBuilder fb : esdoc.getFacets())
					searchSourceBuilder.facet(fb);
			}
			
			if (esdoc.getSorts() != null) {
				for (SortBuilder s : esdoc.getSorts()) 
					searchSourceBuilder.sort(s);
			}
			
			if (esdoc.getAggregations() != null) {
				for (AbstractAggregationBuilder ab : esdoc.getAggregations())
					searchSourceBuilder.aggregation(ab);
			}
		}
		
		// The body is the builder's JSON string, while index, type and search type go on the
		// request separately. The search type is converted by name from the Elasticsearch enum to
		// Jest's SearchType, so valueOf throws IllegalArgumentException for any constant that
		// Jest's enum lacks.
		Search.Builder builder =  (Search.Builder) new Search.Builder(searchSourceBuilder.toString())
												.addIndex(esdoc.getIndex())
												.addType(esdoc.getType())
												.setSearchType(SearchType.valueOf(esdoc.getSearchType().name()));
		
		search = (Search) builder.refresh(true)
								.build();
		
		return this;
	}

	@Override
	public void execute() throws ClientException {
		try {
			if (debugEnabled) 
				log.debug("Searching for " + esdoc.getIndex()+ "/" + esdoc.getType() + " '" + searchSourceBuilder.toString() + "'");
			
			result = (SearchResult) client.execute(search);
		} catch (IOException e) {
			// Only IOException from the HTTP call is caught; an error reply is left for
			// parseResponse to detect from the JSON.
			ESClientException.throwException(e, "Search on Index Failed!");
		}
	}

	@Override
	public Object parseResponse() throws ClientException {
		JsonObject resultJsonObj = result.getJsonObject();
		// If any of these keys is missing, the reply is reported with its HTTP response code and
		// error message before any of them is read.
		if (!resultJsonObj.has("took") || !resultJsonObj.has("_shards") || !resultJsonObj.has("timed_out")) {
			throw new ESClientException("ResponseCode : " + result.getResponseCode() + " ErrorMessage : " + result.getErrorMessage());
		}
		long responseTime = resultJsonObj.get("took").getAsLong();
		
		if (debugEnabled)
			log.debug("Response took " + responseTime + " ms");

		SearchResultStruct retval = new SearchResultStruct();
		
		// These keys must be in the response; a response without them is reported as a
		// ClientException above.
		JsonObject shardsJsonObj = resultJsonObj.get("_shards").getAsJsonObject();
		int totalShards = shardsJsonObj.get("total").getAsInt();
		int failedShards = shardsJsonObj.get("failed").getAsInt();
		boolean timedOut = resultJsonObj.get("timed_out").getAsBoolean();
		
		// Zero total shards, any failed shard or a timeout fails the search, and the message
		// carries the counts, for example TotalShards : 5 FailedShards : 1.
		if (totalShards==0 || failedShards > 0 || timedOut) {
			StringBuffer sb = new StringBuffer();
			sb.append("ResponseCode : " + result.getResponseCode() + " ");
			sb.append("ErrorMessage : " + result.getErrorMessage() + " ");
			sb.append("TotalShards : " + totalShards + " ");
			sb.append("FailedShards : " + failedShards);
			
			ESClientException ex = new ESClientException(sb.toString());
			throw ex;
		}
		
		int numOfHits = result.getTotal(); 
		if (debugEnabled) 
			log.debug("NumOfHits : " + numOfHits);
		
		List<SearchResultDoc> resultList = null;
		Map<String, Map<String, Long>> aggregationMap = null;
		
		// When the total is zero, the hit list and aggregation map stay null rather than empty.
		if (numOfHits != 0) {
			if (debugEnabled) log.debug("Search response : " + resultJsonObj);
			resultList = parseHits(resultJsonObj);
			aggregationMap = parseAggregations(resultJsonObj);
		}
		
		retval.setTotalhits(numOfHits);
		retval.setSearchResults(resultList);
		retval.setAggregationResults(aggregationMap == null ? null : new ESTermAggregationResultDoc(aggregationMap));
		// Facets are not parsed from the JSON, so the facet result is an ESFacetResultDoc wrapping
		// null, never null itself.
		retval.setFacetResults(new ESFacetResultDoc(null));

		return retval;
	}
	
	/**
	 * Reads hits.hits from the reply, and a reply with no hits object yields an empty list. When
	 * fields were requested, each hit's map is its whole fields object. Otherwise the map is its
	 * _source, or null when it has none. _type and _id are read from every hit, so each hit must
	 * carry both.
	 */
	private List<SearchResultDoc> parseHits(JsonObject resultJsonObj) {
		List<SearchResultDoc> resultList = new ArrayList<SearchResultDoc>();
		JsonObject hitsJsonObject= resultJsonObj.getAsJsonObject("hits");
		if (hitsJsonObject != null) {
			JsonArray hits = hitsJsonObject.getAsJsonArray("hits");
			for (JsonElement hitElem : hits) {
				JsonObject ihit = hitElem.getAsJsonObject();
				if (esdoc.getFields() != null && esdoc.getFields().length > 0) {
					// When fields were requested, a hit without a "fields" object gets a null map.
					JsonObject fieldsJsonObj = ihit.has("fields") ? ihit.get("fields").getAsJsonObject() : null;
					Map<String, Object> hitfieldsmap = fieldsJsonObj == null ? null : TransformUtils.fromJsonToLinkedTreeMap(fieldsJsonObj);
					resultList.add(new ESSearchResultDoc(ihit.get("_type").getAsString(), ihit.get("_id").getAsString(), hitfieldsmap));
				} else {
					if (ihit.has("_source")) {
						JsonObject sourceJsonObj = ihit.get("_source").getAsJsonObject();
						Map<String, Object> sourceMap = TransformUtils.fromJsonToLinkedTreeMap(sourceJsonObj);
						resultList.add(new ESSearchResultDoc(ihit.get("_type").getAsString(), ihit.get("_id").getAsString(), sourceMap));
					} else {
						resultList.add(new ESSearchResultDoc(ihit.get("_type").getAsString(), ihit.get("_id").getAsString(), null));
					}
				}
			}
		}
		
		return resultList;
	}
	
	@SuppressWarnings("unused")
	private Map<String, Map<String, Long>> parseColonyIdAggregation() {
		Map<String, Map<String, Long>> aggregationMap = new HashMap<String, Map<String, Long>>();
		String aggName = "ColonyId";
		TermsAggregation termsAgg = result.getAggregations().getTermsAggregation(aggName);
		parseTermAggregation(aggName, termsAgg, aggregationMap);
		return aggregationMap;
	}
	
	/**
	 * Wraps each entry of the aggregations object as a Jest TermsAggregation and adds its buckets
	 * under that entry's name, so every aggregation in the reply is read as a terms aggregation.
	 */
	private Map<String, Map<String, Long>> parseAggregations(JsonObject resultJsonObj) {
		Map<String, Map<String, Long>> aggregationMap = new HashMap<String, Map<String, Long>>();
		JsonObject aggsJsonObject = getResultAggregations(resultJsonObj);
		for (Map.Entry<String, JsonElement> aggEntry : aggsJsonObject.entrySet()) {
			String aggName = aggEntry.getKey();
			TermsAggregation termAgg = new TermsAggregation(aggName, aggEntry.getValue().getAsJsonObject());
			parseTermAggregation(aggName, termAgg, aggregationMap);
		}
		return aggregationMap;
	}
	
	/**
	 * Looks under aggregations first, then aggs; when neither key exists it returns an empty
	 * object, so parseAggregations yields an empty map rather than failing.
	 */
	private JsonObject getResultAggregations(JsonObject resultJsonObj) {
		if (resultJsonObj.has("aggregations")) {
			return resultJsonObj.getAsJsonObject("aggregations");
		} 
		else if (resultJsonObj.has("aggs")) {
			 return resultJsonObj.getAsJsonObject("aggs");
		} 
		else {
			return new JsonObject();
		}
	}
	
	/**
	 * Adds one map of bucket key to document count under aggName: for example, aggName color with
	 * buckets red 4 and blue 1 gives {color={red=4, blue=1}}. A null aggregation or one with no
	 * buckets adds nothing, so such names never appear in the map.
	 */
	private void parseTermAggregation(String aggName, TermsAggregation termsAgg, Map<String, Map<String, Long>> aggregationMap) {
		if (termsAgg != null) {
			List<TermsAggregation.Entry> buckets = termsAgg.getBuckets();
			if (buckets.size() > 0) {
				aggregationMap.put(aggName, new HashMap<String, Long>());
				for (TermsAggregation.Entry bucket : buckets ) {
					aggregationMap.get(aggName).put(bucket.getKey(), bucket.getCount());
				}
			}
		}
	}
}
