/*
 * Stand-in for the search side of an Elasticsearch 1.7 node, part of ElasticsearchStandIn: it
 * evaluates a search request body against the stored documents. Written from its callers, the
 * request bodies the project builds through SearchSourceBuilder in SearchJestCommunicator, from
 * qb/ESQueryBuilder and query/ESXAPIQueryBuilder: queries, filters, paging, sorting, fields, terms
 * and range facets, and terms aggregations.
 */
package com.pelmevel.stubs.elasticsearch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.pelmevel.stubs.elasticsearch.ElasticsearchStandIn.EsException;
import com.pelmevel.stubs.elasticsearch.ElasticsearchStandIn.StoredDoc;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The search side of the stand-in.
 * <p>
 * Field names are dotted paths into the source; a step through an array of objects visits every
 * element. "_id", "_type", "_index" and "_all" (every value) name the usual meta fields.
 * <p>
 * Strings are matched the way a default (standard-analysed) string field roughly matches them:
 * the value is split into lower-cased word tokens (letters, digits and underscores; a '.' or '\''
 * between two letters or two digits, or a ',' between two digits, stays inside a token).
 * <ul>
 * <li>term / terms: the value equals the term exactly or ignoring case, or one of its tokens
 * equals the lower-cased term;</li>
 * <li>match and query_string words: the value equals the text ignoring case, or the text's
 * tokens appear among the value's tokens: in a row for a query_string word or phrase and for a
 * phrase match, any of them for a match with the default operator "or", all of them for
 * operator "and";</li>
 * <li>prefix, wildcard and regexp: on the whole value or on any token, ignoring case;</li>
 * <li>range and sort: numerically when both sides are numbers, otherwise as text (ISO dates
 * compare correctly as text).</li>
 * </ul>
 * Terms facets and terms aggregations count documents by whole field value (the way a
 * not_analyzed field counts), each distinct value once per document. Every hit scores 1.0, so
 * without a sort the hits come in the order they were first indexed.
 */
final class StandInSearch {

	private StandInSearch() {
	}

	/** Body members read here, and those accepted but without effect (scores are constant). */
	private static final Set<String> BODY_MEMBERS = new HashSet<String>(Arrays.asList("query", "post_filter", "filter",
			"from", "size", "sort", "fields", "_source", "facets", "aggregations", "aggs", "explain", "version",
			"track_scores", "min_score", "timeout", "highlight", "stats", "indices_boost", "terminate_after"));

	// ================================================================== entry points

	/**
	 * Runs a search body over the documents in scope and returns "hits" and, when asked for,
	 * "facets" and "aggregations". The caller adds took, timed_out and _shards.
	 */
	static JsonObject search(List<StoredDoc> scope, JsonObject body, Map<String, String> params) {
		for (String member : body.keySet())
			if (!BODY_MEMBERS.contains(member))
				throw parseFailure("No parser for element [" + member + "]");

		Predicate<StoredDoc> query = mainQuery(body, params);
		JsonElement postFilterJson = body.has("post_filter") ? body.get("post_filter") : body.get("filter");
		Predicate<StoredDoc> postFilter = postFilterJson == null ? d -> true : filter(postFilterJson);

		List<StoredDoc> matched = new ArrayList<StoredDoc>();
		for (StoredDoc doc : scope)
			if (query.test(doc))
				matched.add(doc);
		List<StoredDoc> hits = new ArrayList<StoredDoc>();
		for (StoredDoc doc : matched)
			if (postFilter.test(doc))
				hits.add(doc);

		List<SortKey> sort = sortKeys(body.has("sort") ? body.get("sort") : paramSort(params.get("sort")));
		if (!sort.isEmpty())
			hits.sort(comparator(sort));

		int from = intOf(body, "from", params.containsKey("from") ? Integer.parseInt(params.get("from")) : 0);
		int size = intOf(body, "size", params.containsKey("size") ? Integer.parseInt(params.get("size")) : 10);
		boolean countOnly = "count".equals(params.get("search_type"));
		List<String> fields = fieldList(body.has("fields") ? body.get("fields") : paramFields(params.get("fields")));
		boolean withSource = fields == null || fields.contains("_source");
		// Only a true or false _source counts here. An object or array of includes and excludes is
		// ignored, so the whole source is returned, whereas ES trims the source to those paths.
		if (body.has("_source") && body.get("_source").isJsonPrimitive())
			withSource = body.get("_source").getAsBoolean();

		JsonArray hitArray = new JsonArray();
		if (!countOnly) {
			for (int i = Math.max(from, 0); i < hits.size() && i < (long) from + size; i++)
				hitArray.add(hit(hits.get(i), sort, fields, withSource, bool(body, "version"), bool(body, "explain")));
		}
		JsonObject hitsJson = new JsonObject();
		hitsJson.addProperty("total", hits.size());
		if (countOnly)
			hitsJson.addProperty("max_score", 0.0);
		else if (hits.isEmpty() || !sort.isEmpty())
			hitsJson.add("max_score", JsonNull.INSTANCE);
		else
			hitsJson.addProperty("max_score", 1.0);
		hitsJson.add("hits", hitArray);

		JsonObject reply = new JsonObject();
		reply.add("hits", hitsJson);
		if (body.has("facets"))
			reply.add("facets", facets(object(body.get("facets"), "facets"), scope, matched));
		JsonElement aggs = body.has("aggregations") ? body.get("aggregations") : body.get("aggs");
		if (aggs != null)
			reply.add("aggregations", aggregations(object(aggs, "aggregations"), matched));
		return reply;
	}

	/** Counts the documents matching a _count body ({"query": ...} or the bare query) or ?q=. */
	static long count(List<StoredDoc> scope, JsonObject body, Map<String, String> params) {
		Predicate<StoredDoc> query;
		if (body.size() == 0 || body.has("query"))
			query = mainQuery(body, params);
		else
			query = query(body);
		long count = 0;
		for (StoredDoc doc : scope)
			if (query.test(doc))
				count++;
		return count;
	}

	private static Predicate<StoredDoc> mainQuery(JsonObject body, Map<String, String> params) {
		if (body.has("query"))
			return query(body.get("query"));
		if (params.containsKey("q")) {
			String df = params.get("df");
			return new QueryStringParser(params.get("q"), df == null ? Collections.<String> emptyList()
					: Collections.singletonList(df), "AND".equalsIgnoreCase(params.get("default_operator"))).parse();
		}
		return d -> true;
	}

	// ================================================================== queries

	/** Compiles a query; an unknown or malformed query is a 400 parse failure, as in 1.7. */
	static Predicate<StoredDoc> query(JsonElement json) {
		JsonObject wrapper = object(json, "query");
		if (wrapper.size() == 0)
			return d -> true;
		String kind = wrapper.keySet().iterator().next();
		JsonElement spec = wrapper.get(kind);
		switch (kind) {
		case "match_all":
			return d -> true;
		case "bool":
			return bool(object(spec, kind), false);
		case "filtered": {
			JsonObject filtered = object(spec, kind);
			Predicate<StoredDoc> q = filtered.has("query") ? query(filtered.get("query")) : d -> true;
			Predicate<StoredDoc> f = filtered.has("filter") ? filter(filtered.get("filter")) : d -> true;
			return q.and(f);
		}
		case "constant_score": {
			JsonObject constant = object(spec, kind);
			return constant.has("filter") ? filter(constant.get("filter")) : query(constant.get("query"));
		}
		case "dis_max": {
			List<Predicate<StoredDoc>> alternatives = queries(object(spec, kind).get("queries"));
			return d -> anyMatch(alternatives, d);
		}
		case "match":
		case "match_phrase":
			return match(object(spec, kind), kind.equals("match_phrase"));
		case "multi_match": {
			JsonObject multi = object(spec, kind);
			// Boost suffixes such as "title^2" are not stripped, as queryString strips them. Such
			// a name is looked up as a literal path and finds no value, whereas ES reads it as
			// field title with a boost.
			List<String> fields = strings(multi.get("fields"));
			String text = string(multi.get("query"));
			boolean and = "and".equalsIgnoreCase(string(multi.get("operator")));
			boolean phrase = "phrase".equals(string(multi.get("type")));
			return d -> anyValue(d, fields, v -> textMatches(v, text, and, phrase));
		}
		case "query_string":
			return queryString(object(spec, kind));
		case "wrapper":
			return query(decodeWrapped(object(spec, kind), "query"));
		default:
			return leaf(kind, spec);
		}
	}

	/** Compiles a filter; as with queries, an unknown filter is a 400 parse failure. */
	static Predicate<StoredDoc> filter(JsonElement json) {
		JsonObject wrapper = object(json, "filter");
		if (wrapper.size() == 0)
			return d -> true;
		String kind = firstKey(wrapper);
		JsonElement spec = wrapper.get(kind);
		switch (kind) {
		case "match_all":
			return d -> true;
		case "bool":
			return bool(object(spec, kind), true);
		case "and":
		case "or": {
			JsonElement list = spec.isJsonObject() && spec.getAsJsonObject().has("filters")
					? spec.getAsJsonObject().get("filters") : spec;
			List<Predicate<StoredDoc>> parts = new ArrayList<Predicate<StoredDoc>>();
			for (JsonElement part : array(list))
				parts.add(filter(part));
			return kind.equals("and") ? d -> allMatch(parts, d) : d -> anyMatch(parts, d);
		}
		case "not": {
			JsonObject not = object(spec, kind);
			return filter(not.has("filter") ? not.get("filter") : not).negate();
		}
		case "exists":
			return exists(fieldOf(spec, kind));
		case "missing":
			return exists(fieldOf(spec, kind)).negate();
		case "query":
			return query(spec);
		case "fquery":
			return query(object(spec, kind).get("query"));
		case "limit":
			// The limit value is ignored and every document passes. In ES 1.x, this filter caps
			// the number of documents checked on each shard.
			return d -> true;
		case "type": {
			String type = string(object(spec, kind).get("value"));
			return d -> d.type.equals(type);
		}
		case "wrapper":
			return filter(decodeWrapped(object(spec, kind), "filter"));
		default:
			return leaf(kind, spec);
		}
	}

	/** Queries and filters that read the same in both places. */
	private static Predicate<StoredDoc> leaf(String kind, JsonElement spec) {
		switch (kind) {
		case "term": {
			FieldValue fv = fieldValue(spec, kind, "value", "term");
			String term = string(fv.value);
			return d -> anyValue(d, fv.field, v -> termMatches(v, term));
		}
		case "terms":
		case "in": {
			FieldValue fv = fieldValue(spec, kind, null, null);
			List<String> terms = strings(fv.value);
			return d -> anyValue(d, fv.field, v -> terms.stream().anyMatch(t -> termMatches(v, t)));
		}
		case "range":
		case "numeric_range":
			return range(fieldValue(spec, kind, null, null));
		case "prefix": {
			FieldValue fv = fieldValue(spec, kind, "value", "prefix");
			String prefix = string(fv.value).toLowerCase(Locale.ROOT);
			return d -> anyValue(d, fv.field, v -> anyForm(v, s -> s.startsWith(prefix)));
		}
		case "wildcard": {
			FieldValue fv = fieldValue(spec, kind, "value", "wildcard");
			Pattern pattern = Pattern.compile(globToRegex(string(fv.value)), Pattern.CASE_INSENSITIVE
					| Pattern.UNICODE_CASE | Pattern.DOTALL);
			return d -> anyValue(d, fv.field, v -> anyForm(v, s -> pattern.matcher(s).matches()));
		}
		case "regexp": {
			FieldValue fv = fieldValue(spec, kind, "value", null);
			Pattern pattern;
			try {
				// The pattern compiles with Java regex syntax. ES uses Lucene's regexp syntax,
				// which differs from Java's, so some patterns match differently or fail in only
				// one of the two.
				pattern = Pattern.compile(string(fv.value), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			} catch (PatternSyntaxException e) {
				throw parseFailure("invalid regexp [" + string(fv.value) + "]");
			}
			return d -> anyValue(d, fv.field, v -> anyForm(v, s -> pattern.matcher(s).matches()));
		}
		case "ids": {
			JsonObject ids = object(spec, kind);
			List<String> values = strings(ids.get("values"));
			List<String> types = ids.has("type") ? strings(ids.get("type")) : null;
			return d -> values.contains(d.id) && (types == null || types.contains(d.type));
		}
		default:
			// Kinds not handled above fail here, such as fuzzy, nested, has_child, more_like_this
			// and the geo filters. ES 1.7 runs all of these.
			throw parseFailure("No query or filter registered for [" + kind + "]");
		}
	}

	/**
	 * Bool query or filter. Without must clauses a query needs one should clause to match (when it
	 * has any); a filter always does. minimum_should_match overrides both. An empty bool matches
	 * everything.
	 */
	private static Predicate<StoredDoc> bool(JsonObject spec, boolean isFilter) {
		List<Predicate<StoredDoc>> must = new ArrayList<Predicate<StoredDoc>>();
		List<Predicate<StoredDoc>> should = new ArrayList<Predicate<StoredDoc>>();
		List<Predicate<StoredDoc>> mustNot = new ArrayList<Predicate<StoredDoc>>();
		for (Map.Entry<String, JsonElement> clause : spec.entrySet()) {
			switch (clause.getKey()) {
			case "must":
			// A "filter" clause is accepted here in both bool queries and bool filters, and it
			// counts as must. The bool of ES 1.7 has no filter clause and fails on one.
			case "filter":
				for (JsonElement e : array(clause.getValue()))
					must.add(isFilter ? filter(e) : query(e));
				break;
			case "should":
				for (JsonElement e : array(clause.getValue()))
					should.add(isFilter ? filter(e) : query(e));
				break;
			case "must_not":
			case "mustNot":
				for (JsonElement e : array(clause.getValue()))
					mustNot.add(isFilter ? filter(e) : query(e));
				break;
			case "minimum_should_match":
			case "minimum_number_should_match":
			case "boost":
			case "disable_coord":
			case "adjust_pure_negative":
			case "_cache":
			case "_cache_key":
			case "_name":
				break;
			default:
				throw parseFailure("[bool] does not support [" + clause.getKey() + "]");
			}
		}
		JsonElement msm = spec.has("minimum_should_match") ? spec.get("minimum_should_match")
				: spec.get("minimum_number_should_match");
		int required = msm != null ? minimumShouldMatch(string(msm), should.size())
				: (!should.isEmpty() && (isFilter || must.isEmpty())) ? 1 : 0;
		return d -> {
			for (Predicate<StoredDoc> p : must)
				if (!p.test(d))
					return false;
			for (Predicate<StoredDoc> p : mustNot)
				if (p.test(d))
					return false;
			int matchedShould = 0;
			for (Predicate<StoredDoc> p : should)
				if (matchedShould < required && p.test(d))
					matchedShould++;
			return matchedShould >= required;
		};
	}

	private static int minimumShouldMatch(String spec, int optional) {
		String s = spec.trim();
		try {
			int value;
			if (s.endsWith("%")) {
				int percent = Integer.parseInt(s.substring(0, s.length() - 1));
				value = percent < 0 ? optional + (optional * percent / 100) : optional * percent / 100;
			} else {
				int n = Integer.parseInt(s);
				value = n < 0 ? optional + n : n;
			}
			return Math.max(0, Math.min(value, optional));
		} catch (NumberFormatException e) {
			throw parseFailure("unsupported minimum_should_match [" + spec + "]");
		}
	}

	private static Predicate<StoredDoc> match(JsonObject spec, boolean phraseKind) {
		String field = firstKey(spec);
		JsonElement value = spec.get(field);
		String text;
		boolean and = false;
		boolean phrase = phraseKind;
		// Only query, operator and type are read from the options. Others, such as fuzziness,
		// minimum_should_match and analyzer, have no effect, whereas ES applies them.
		if (value.isJsonObject()) {
			JsonObject options = value.getAsJsonObject();
			text = string(options.get("query"));
			and = "and".equalsIgnoreCase(string(options.get("operator")));
			phrase |= "phrase".equals(string(options.get("type")));
		} else {
			text = string(value);
		}
		List<String> fields = Collections.singletonList(field);
		boolean allTokens = and;
		boolean inARow = phrase;
		return d -> anyValue(d, fields, v -> textMatches(v, text, allTokens, inARow));
	}

	private static Predicate<StoredDoc> queryString(JsonObject spec) {
		String text = string(spec.get("query"));
		if (text == null)
			throw parseFailure("query_string must be provided with a [query]");
		List<String> fields = new ArrayList<String>();
		if (spec.has("fields"))
			for (String f : strings(spec.get("fields")))
				fields.add(f.replaceAll("\\^[0-9.]+$", ""));
		else if (spec.has("default_field"))
			fields.add(string(spec.get("default_field")));
		boolean and = "AND".equalsIgnoreCase(string(spec.get("default_operator")));
		return new QueryStringParser(text, fields, and).parse();
	}

	private static Predicate<StoredDoc> range(FieldValue fv) {
		JsonObject bounds = object(fv.value, "range");
		String lower = null, upper = null;
		boolean includeLower = true, includeUpper = true;
		for (Map.Entry<String, JsonElement> bound : bounds.entrySet()) {
			// A bound is kept as plain text, so date math such as now-1d and the format and
			// time_zone options are never resolved. ES resolves them against a date field before
			// it compares.
			String value = bound.getValue().isJsonNull() ? null : bound.getValue().getAsString();
			switch (bound.getKey()) {
			case "from":
				lower = value;
				break;
			case "to":
				upper = value;
				break;
			case "gt":
				lower = value;
				includeLower = false;
				break;
			case "gte":
				lower = value;
				includeLower = true;
				break;
			case "lt":
				upper = value;
				includeUpper = false;
				break;
			case "lte":
				upper = value;
				includeUpper = true;
				break;
			case "include_lower":
				includeLower = bound.getValue().getAsBoolean();
				break;
			case "include_upper":
				includeUpper = bound.getValue().getAsBoolean();
				break;
			case "boost":
			case "format":
			case "time_zone":
			case "execution":
				break;
			default:
				throw parseFailure("[range] does not support [" + bound.getKey() + "]");
			}
		}
		return rangePredicate(fv.field, lower, upper, includeLower, includeUpper);
	}

	private static Predicate<StoredDoc> rangePredicate(List<String> fields, String lower, String upper,
			boolean includeLower, boolean includeUpper) {
		return d -> anyValue(d, fields, v -> {
			if (lower != null) {
				int c = compareValues(v, lower);
				if (c < 0 || (c == 0 && !includeLower))
					return false;
			}
			if (upper != null) {
				int c = compareValues(v, upper);
				if (c > 0 || (c == 0 && !includeUpper))
					return false;
			}
			return true;
		});
	}

	private static Predicate<StoredDoc> exists(String field) {
		List<String> fields = Collections.singletonList(field);
		return d -> !values(d, fields, true).isEmpty();
	}

	// ================================================================== query_string

	/**
	 * A reading of the Lucene classic query syntax as query_string takes it: words, "phrases",
	 * field:value, field:(group), (groups), + - NOT AND OR && || !, [a TO b] and {a TO b} ranges,
	 * * and ? wildcards, \ escapes, _exists_:field and _missing_:field. Boosts (^n) and fuzziness
	 * (~n) are read and ignored.
	 */
	private static final class QueryStringParser {
		private enum Occur {
			DEFAULT, MUST, SHOULD, MUST_NOT
		}

		private final String q;
		private final List<String> defaultFields;
		private final boolean defaultAnd;
		private int pos;

		QueryStringParser(String q, List<String> defaultFields, boolean defaultAnd) {
			this.q = q;
			this.defaultFields = defaultFields.isEmpty() ? Collections.singletonList("_all") : defaultFields;
			this.defaultAnd = defaultAnd;
		}

		Predicate<StoredDoc> parse() {
			Predicate<StoredDoc> p = clauses(defaultFields, false);
			skipSpace();
			if (pos < q.length())
				throw failure("unexpected [" + q.charAt(pos) + "]");
			return p;
		}

		private Predicate<StoredDoc> clauses(List<String> fields, boolean inGroup) {
			List<Predicate<StoredDoc>> parts = new ArrayList<Predicate<StoredDoc>>();
			List<Occur> occurs = new ArrayList<Occur>();
			Occur conjunction = null;
			while (true) {
				skipSpace();
				if (pos >= q.length())
					break;
				if (q.charAt(pos) == ')') {
					if (inGroup)
						break;
					throw failure("unexpected [)]");
				}
				if (keyword("AND") || symbol("&&")) {
					setLast(occurs, Occur.MUST);
					conjunction = Occur.MUST;
					continue;
				}
				if (keyword("OR") || symbol("||")) {
					setLast(occurs, Occur.SHOULD);
					conjunction = Occur.SHOULD;
					continue;
				}
				Occur occur = Occur.DEFAULT;
				if (keyword("NOT") || symbol("!"))
					occur = Occur.MUST_NOT;
				else if (symbol("+"))
					occur = Occur.MUST;
				else if (symbol("-"))
					occur = Occur.MUST_NOT;
				if (occur == Occur.DEFAULT && conjunction != null)
					occur = conjunction;
				conjunction = null;
				parts.add(clause(fields));
				occurs.add(occur);
			}
			List<Predicate<StoredDoc>> must = new ArrayList<Predicate<StoredDoc>>();
			List<Predicate<StoredDoc>> should = new ArrayList<Predicate<StoredDoc>>();
			List<Predicate<StoredDoc>> mustNot = new ArrayList<Predicate<StoredDoc>>();
			for (int i = 0; i < parts.size(); i++) {
				Occur o = occurs.get(i) == Occur.DEFAULT ? (defaultAnd ? Occur.MUST : Occur.SHOULD) : occurs.get(i);
				(o == Occur.MUST ? must : o == Occur.SHOULD ? should : mustNot).add(parts.get(i));
			}
			// A query of negations only matches every other document, as ES makes it.
			boolean needShould = must.isEmpty() && !should.isEmpty();
			return d -> allMatch(must, d) && !anyMatch(mustNot, d) && (!needShould || anyMatch(should, d));
		}

		private static void setLast(List<Occur> occurs, Occur occur) {
			int last = occurs.size() - 1;
			if (last >= 0 && occurs.get(last) == Occur.DEFAULT)
				occurs.set(last, occur);
		}

		private Predicate<StoredDoc> clause(List<String> fields) {
			skipSpace();
			if (pos >= q.length())
				throw failure("missing term");
			char c = q.charAt(pos);
			if (c == '(')
				return group(fields);
			if (c == '"')
				return phrase(fields);
			if (c == '[' || c == '{')
				return rangeClause(fields);
			Word word = word();
			if (pos < q.length() && q.charAt(pos) == ':' && !word.text.isEmpty()) {
				pos++;
				skipSpace();
				String field = word.text;
				if (field.equals("_exists_") || field.equals("_missing_")) {
					Predicate<StoredDoc> exists = exists(word().text);
					skipSuffix();
					return field.equals("_exists_") ? exists : exists.negate();
				}
				List<String> scoped = Collections.singletonList(field);
				char next = pos < q.length() ? q.charAt(pos) : ' ';
				if (next == '(')
					return group(scoped);
				if (next == '"')
					return phrase(scoped);
				if (next == '[' || next == '{')
					return rangeClause(scoped);
				word = word();
				skipSuffix();
				return wordPredicate(scoped, word);
			}
			skipSuffix();
			return wordPredicate(fields, word);
		}

		private Predicate<StoredDoc> group(List<String> fields) {
			pos++;
			Predicate<StoredDoc> inner = clauses(fields, true);
			if (pos >= q.length() || q.charAt(pos) != ')')
				throw failure("missing [)]");
			pos++;
			skipSuffix();
			return inner;
		}

		private Predicate<StoredDoc> phrase(List<String> fields) {
			pos++;
			StringBuilder text = new StringBuilder();
			while (pos < q.length() && q.charAt(pos) != '"') {
				if (q.charAt(pos) == '\\' && pos + 1 < q.length())
					pos++;
				text.append(q.charAt(pos++));
			}
			if (pos >= q.length())
				throw failure("missing closing [\"]");
			pos++;
			skipSuffix();
			String phrase = text.toString();
			if (phrase.isEmpty())
				return d -> anyValue(d, fields, String::isEmpty);
			return d -> anyValue(d, fields, v -> textMatches(v, phrase, true, true));
		}

		private Predicate<StoredDoc> rangeClause(List<String> fields) {
			boolean includeLower = q.charAt(pos++) == '[';
			String lower = word().text;
			skipSpace();
			if (!keyword("TO"))
				throw failure("expected [TO] in range");
			skipSpace();
			StringBuilder upperText = new StringBuilder();
			while (pos < q.length() && q.charAt(pos) != ']' && q.charAt(pos) != '}' && !Character.isWhitespace(q.charAt(pos)))
				upperText.append(q.charAt(pos++));
			skipSpace();
			if (pos >= q.length())
				throw failure("missing end of range");
			boolean includeUpper = q.charAt(pos++) == ']';
			skipSuffix();
			String upper = upperText.toString();
			return rangePredicate(fields, lower.equals("*") ? null : lower, upper.equals("*") ? null : upper,
					includeLower, includeUpper);
		}

		private Predicate<StoredDoc> wordPredicate(List<String> fields, Word word) {
			if (word.wildcard) {
				if (word.regex.equals(".*"))
					return fields.contains("_all") ? d -> true : d -> !values(d, fields, false).isEmpty();
				Pattern pattern = Pattern.compile(word.regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE
						| Pattern.DOTALL);
				return d -> anyValue(d, fields, v -> anyForm(v, s -> pattern.matcher(s).matches()));
			}
			String text = word.text;
			return d -> anyValue(d, fields, v -> textMatches(v, text, true, true));
		}

		/** One word, unescaped; stops at space, ( ) : ^ ~ " and range brackets. */
		private Word word() {
			StringBuilder text = new StringBuilder();
			StringBuilder regex = new StringBuilder();
			boolean wildcard = false;
			while (pos < q.length()) {
				char c = q.charAt(pos);
				if (c == '\\' && pos + 1 < q.length()) {
					char escaped = q.charAt(pos + 1);
					text.append(escaped);
					regex.append(Pattern.quote(String.valueOf(escaped)));
					pos += 2;
					continue;
				}
				if (Character.isWhitespace(c) || "():^~\"[]{}".indexOf(c) >= 0)
					break;
				if (c == '*' || c == '?') {
					wildcard = true;
					regex.append(c == '*' ? ".*" : ".");
				} else {
					regex.append(Pattern.quote(String.valueOf(c)));
				}
				text.append(c);
				pos++;
			}
			return new Word(text.toString(), regex.toString(), wildcard);
		}

		private void skipSuffix() {
			while (pos < q.length() && (q.charAt(pos) == '^' || q.charAt(pos) == '~')) {
				pos++;
				while (pos < q.length() && (Character.isDigit(q.charAt(pos)) || q.charAt(pos) == '.'))
					pos++;
			}
		}

		private void skipSpace() {
			while (pos < q.length() && Character.isWhitespace(q.charAt(pos)))
				pos++;
		}

		private boolean keyword(String word) {
			int end = pos + word.length();
			if (!q.startsWith(word, pos) || (end < q.length() && !Character.isWhitespace(q.charAt(end))
					&& q.charAt(end) != '(' && q.charAt(end) != '"'))
				return false;
			pos = end;
			return true;
		}

		private boolean symbol(String symbol) {
			if (!q.startsWith(symbol, pos))
				return false;
			pos += symbol.length();
			return true;
		}

		private EsException failure(String message) {
			return parseFailure("Failed to parse query [" + q + "]: " + message + " at position " + pos);
		}
	}

	private static final class Word {
		final String text;
		final String regex;
		final boolean wildcard;

		Word(String text, String regex, boolean wildcard) {
			this.text = text;
			this.regex = regex;
			this.wildcard = wildcard;
		}
	}

	// ================================================================== matching values

	/** Splits a string into lower-cased word tokens, roughly as the standard analyzer does. */
	static List<String> tokens(String s) {
		List<String> tokens = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_') {
				current.append(c);
				continue;
			}
			if (current.length() > 0 && i + 1 < s.length()) {
				char before = s.charAt(i - 1), after = s.charAt(i + 1);
				boolean letters = Character.isLetter(before) && Character.isLetter(after);
				boolean digits = Character.isDigit(before) && Character.isDigit(after);
				if (((c == '.' || c == '\'') && (letters || digits)) || (c == ',' && digits)) {
					current.append(c);
					continue;
				}
			}
			if (current.length() > 0)
				tokens.add(current.toString().toLowerCase(Locale.ROOT));
			current.setLength(0);
		}
		if (current.length() > 0)
			tokens.add(current.toString().toLowerCase(Locale.ROOT));
		return tokens;
	}

	/** An unanalysed term against a value: whole value (any case) or one of its tokens. */
	static boolean termMatches(String value, String term) {
		if (term == null)
			return false;
		if (value.equals(term) || value.equalsIgnoreCase(term))
			return true;
		return tokens(value).contains(term.toLowerCase(Locale.ROOT));
	}

	/**
	 * Analysed text against a value: the whole value ignoring case, or the text's tokens among
	 * the value's tokens (all in a row, all anywhere, or any one).
	 */
	static boolean textMatches(String value, String text, boolean allTokens, boolean inARow) {
		if (text == null)
			return false;
		if (value.equalsIgnoreCase(text))
			return true;
		List<String> wanted = tokens(text);
		if (wanted.isEmpty())
			return false;
		List<String> have = tokens(value);
		if (inARow)
			return Collections.indexOfSubList(have, wanted) >= 0;
		return allTokens ? have.containsAll(wanted) : wanted.stream().anyMatch(have::contains);
	}

	/** Tests the lower-cased whole value, then each token. */
	private static boolean anyForm(String value, Predicate<String> test) {
		if (test.test(value.toLowerCase(Locale.ROOT)))
			return true;
		for (String token : tokens(value))
			if (test.test(token))
				return true;
		return false;
	}

	/** Numbers compare as numbers, anything else as text. */
	static int compareValues(String a, String b) {
		Double x = number(a), y = number(b);
		if (x != null && y != null)
			return Double.compare(x, y);
		return a.compareTo(b);
	}

	private static Double number(String s) {
		if (s == null || s.isEmpty() || !(Character.isDigit(s.charAt(s.length() - 1)) || s.endsWith(".")))
			return null;
		try {
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String globToRegex(String glob) {
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < glob.length(); i++) {
			char c = glob.charAt(i);
			if (c == '\\' && i + 1 < glob.length())
				regex.append(Pattern.quote(String.valueOf(glob.charAt(++i))));
			else if (c == '*')
				regex.append(".*");
			else if (c == '?')
				regex.append('.');
			else
				regex.append(Pattern.quote(String.valueOf(c)));
		}
		return regex.toString();
	}

	// ================================================================== reading documents

	private static boolean anyValue(StoredDoc doc, List<String> fields, Predicate<String> test) {
		for (JsonPrimitive value : values(doc, fields, false))
			if (test.test(value.getAsString()))
				return true;
		return false;
	}

	/**
	 * The values of the fields in a document. Arrays are flattened; with deep, values inside
	 * objects at the end of the path count too (that is how "exists" sees an object field).
	 */
	static List<JsonPrimitive> values(StoredDoc doc, List<String> fields, boolean deep) {
		List<JsonPrimitive> out = new ArrayList<JsonPrimitive>();
		for (String field : fields) {
			switch (field) {
			case "_id":
				out.add(new JsonPrimitive(doc.id));
				continue;
			case "_type":
				out.add(new JsonPrimitive(doc.type));
				continue;
			case "_index":
				out.add(new JsonPrimitive(doc.index));
				continue;
			case "_uid":
				out.add(new JsonPrimitive(doc.type + "#" + doc.id));
				continue;
			case "_all":
				collect(doc.source, out, true);
				continue;
			default:
				List<JsonElement> found = new ArrayList<JsonElement>();
				resolve(doc.source, field.split("\\."), 0, found);
				for (JsonElement element : found)
					collect(element, out, deep);
			}
		}
		return out;
	}

	/** Follows a dotted path; a member name may itself hold dots ("a.b" as one key). */
	private static void resolve(JsonElement element, String[] path, int step, List<JsonElement> found) {
		if (element == null || element.isJsonNull())
			return;
		if (step == path.length) {
			found.add(element);
		} else if (element.isJsonArray()) {
			for (JsonElement item : element.getAsJsonArray())
				resolve(item, path, step, found);
		} else if (element.isJsonObject()) {
			JsonObject object = element.getAsJsonObject();
			StringBuilder key = new StringBuilder();
			for (int end = step; end < path.length; end++) {
				if (end > step)
					key.append('.');
				key.append(path[end]);
				if (object.has(key.toString()))
					resolve(object.get(key.toString()), path, end + 1, found);
			}
		}
	}

	private static void collect(JsonElement element, List<JsonPrimitive> out, boolean deep) {
		if (element == null || element.isJsonNull())
			return;
		if (element.isJsonPrimitive()) {
			out.add(element.getAsJsonPrimitive());
		} else if (element.isJsonArray()) {
			for (JsonElement item : element.getAsJsonArray())
				collect(item, out, deep);
		} else if (deep) {
			for (Map.Entry<String, JsonElement> member : element.getAsJsonObject().entrySet())
				collect(member.getValue(), out, true);
		}
	}

	// ================================================================== hits, sort, fields

	private static JsonObject hit(StoredDoc doc, List<SortKey> sort, List<String> fields, boolean withSource,
			boolean version, boolean explain) {
		JsonObject hit = new JsonObject();
		hit.addProperty("_index", doc.index);
		hit.addProperty("_type", doc.type);
		hit.addProperty("_id", doc.id);
		if (version)
			hit.addProperty("_version", doc.version);
		// track_scores is never read, so a sorted search always gives null scores here. ES still
		// computes _score and max_score for a sorted search when track_scores is true.
		if (sort.isEmpty())
			hit.addProperty("_score", 1.0);
		else
			hit.add("_score", JsonNull.INSTANCE);
		if (withSource)
			hit.add("_source", doc.source);
		if (fields != null) {
			// As in 1.x, "fields" holds arrays of leaf values and is left out when none was found.
			JsonObject found = new JsonObject();
			for (String field : fields) {
				if (field.equals("_source"))
					continue;
				List<JsonPrimitive> values = values(doc, Collections.singletonList(field), false);
				if (!values.isEmpty()) {
					JsonArray array = new JsonArray();
					values.forEach(array::add);
					found.add(field, array);
				}
			}
			if (found.size() > 0)
				hit.add("fields", found);
		}
		if (!sort.isEmpty()) {
			JsonArray sortValues = new JsonArray();
			for (SortKey key : sort) {
				JsonPrimitive value = key.value(doc);
				sortValues.add(value == null ? JsonNull.INSTANCE : value);
			}
			hit.add("sort", sortValues);
		}
		if (explain) {
			// The explanation is fixed, with value 1.0 and no details. ES returns the real scoring
			// breakdown for the hit.
			JsonObject explanation = new JsonObject();
			explanation.addProperty("value", 1.0);
			explanation.addProperty("description", "constant score: the stand-in scores every match 1.0");
			explanation.add("details", new JsonArray());
			hit.add("_explanation", explanation);
		}
		return hit;
	}

	/** One sort level: a field (or _score), its order, and where missing values go. */
	private static final class SortKey {
		final String field;
		final boolean descending;
		final boolean missingFirst;

		SortKey(String field, boolean descending, boolean missingFirst) {
			this.field = field;
			this.descending = descending;
			this.missingFirst = missingFirst;
		}

		/** The lowest value for ascending order, the highest for descending, as ES picks. */
		JsonPrimitive value(StoredDoc doc) {
			if (field.equals("_score"))
				return new JsonPrimitive(1.0);
			JsonPrimitive best = null;
			for (JsonPrimitive v : values(doc, Collections.singletonList(field), false)) {
				int c = best == null ? 0 : sortCompare(v.getAsString(), best.getAsString());
				if (best == null || (descending ? c > 0 : c < 0))
					best = v;
			}
			return best;
		}
	}

	private static int sortCompare(String a, String b) {
		Double x = number(a), y = number(b);
		if (x != null && y != null)
			return Double.compare(x, y);
		// Strings compare here as whole values, ignoring case first. ES sorts an analysed string
		// field by its indexed terms.
		int c = a.compareToIgnoreCase(b);
		return c != 0 ? c : a.compareTo(b);
	}

	private static Comparator<StoredDoc> comparator(List<SortKey> keys) {
		return (d1, d2) -> {
			for (SortKey key : keys) {
				JsonPrimitive v1 = key.value(d1), v2 = key.value(d2);
				int c;
				if (v1 == null || v2 == null)
					c = v1 == v2 ? 0 : ((v1 == null) == key.missingFirst ? -1 : 1);
				else
					c = key.descending ? sortCompare(v2.getAsString(), v1.getAsString())
							: sortCompare(v1.getAsString(), v2.getAsString());
				if (c != 0)
					return c;
			}
			return 0;
		};
	}

	private static List<SortKey> sortKeys(JsonElement sort) {
		List<SortKey> keys = new ArrayList<SortKey>();
		if (sort == null || sort.isJsonNull())
			return keys;
		for (JsonElement entry : array(sort)) {
			if (entry.isJsonPrimitive()) {
				String field = entry.getAsString();
				keys.add(new SortKey(field, field.equals("_score"), false));
				continue;
			}
			// A field that appears in no document sorts here with its values treated as missing.
			// In ES 1.x, sorting on an unmapped field fails unless ignore_unmapped or
			// unmapped_type is given.
			for (Map.Entry<String, JsonElement> level : object(entry, "sort").entrySet()) {
				String field = level.getKey();
				JsonElement spec = level.getValue();
				boolean descending = field.equals("_score");
				boolean missingFirst = false;
				if (spec.isJsonPrimitive()) {
					descending = spec.getAsString().equalsIgnoreCase("desc");
				} else if (spec.isJsonObject()) {
					JsonObject options = spec.getAsJsonObject();
					if (options.has("order"))
						descending = string(options.get("order")).equalsIgnoreCase("desc");
					if (options.has("reverse") && options.get("reverse").getAsBoolean())
						descending = !descending;
					// Only "_first" changes where missing values go; any other value, a custom one
					// included, acts as "_last". The "mode" option is not read. ES sorts such a
					// document as if it held the custom value, and it honours mode (min, max, sum,
					// avg).
					missingFirst = "_first".equals(string(options.get("missing")));
				}
				keys.add(new SortKey(field, descending, missingFirst));
			}
		}
		return keys;
	}

	private static JsonElement paramSort(String sort) {
		if (sort == null)
			return null;
		JsonArray array = new JsonArray();
		for (String part : sort.split(",")) {
			int colon = part.lastIndexOf(':');
			JsonObject level = new JsonObject();
			level.addProperty(colon < 0 ? part : part.substring(0, colon), colon < 0 ? "asc" : part.substring(colon + 1));
			array.add(level);
		}
		return array;
	}

	private static JsonElement paramFields(String fields) {
		if (fields == null)
			return null;
		JsonArray array = new JsonArray();
		for (String field : fields.split(","))
			array.add(field);
		return array;
	}

	private static List<String> fieldList(JsonElement fields) {
		return fields == null || fields.isJsonNull() ? null : strings(fields);
	}

	// ================================================================== facets

	private static JsonObject facets(JsonObject spec, List<StoredDoc> scope, List<StoredDoc> matched) {
		JsonObject out = new JsonObject();
		for (Map.Entry<String, JsonElement> facet : spec.entrySet()) {
			JsonObject definition = object(facet.getValue(), "facet");
			boolean global = definition.has("global") && definition.get("global").getAsBoolean();
			Predicate<StoredDoc> facetFilter = definition.has("facet_filter") ? filter(definition.get("facet_filter"))
					: d -> true;
			List<StoredDoc> docs = new ArrayList<StoredDoc>();
			for (StoredDoc doc : global ? scope : matched)
				if (facetFilter.test(doc))
					docs.add(doc);
			String type = null;
			for (String key : definition.keySet())
				if (!key.equals("global") && !key.equals("facet_filter") && !key.equals("nested") && !key.equals("mode"))
					type = key;
			if (type == null)
				throw parseFailure("no facet type found for facet [" + facet.getKey() + "]");
			JsonElement params = definition.get(type);
			switch (type) {
			case "terms":
				out.add(facet.getKey(), termsFacet(object(params, type), docs));
				break;
			case "range":
				out.add(facet.getKey(), rangeFacet(object(params, type), docs));
				break;
			case "query":
			case "filter": {
				Predicate<StoredDoc> p = type.equals("query") ? query(params) : filter(params);
				JsonObject result = new JsonObject();
				result.addProperty("_type", type);
				result.addProperty("count", docs.stream().filter(p).count());
				out.add(facet.getKey(), result);
				break;
			}
			default:
				// Facet types other than terms, range, query and filter fail here. ES 1.7 also
				// runs histogram, date_histogram, statistical, terms_stats and geo_distance
				// facets.
				throw parseFailure("No facet type found for [" + type + "]");
			}
		}
		return out;
	}

	private static JsonObject termsFacet(JsonObject params, List<StoredDoc> docs) {
		if (params.has("script") || params.has("script_field"))
			throw parseFailure("terms facet scripts are not supported by the stand-in");
		List<String> fields = params.has("fields") ? strings(params.get("fields"))
				: Collections.singletonList(string(params.get("field")));
		int size = params.has("size") ? params.get("size").getAsInt() : 10;
		Pattern regex = params.has("regex") ? Pattern.compile(string(params.get("regex"))) : null;
		Set<String> exclude = params.has("exclude") ? new HashSet<String>(strings(params.get("exclude")))
				: Collections.<String> emptySet();
		Map<String, JsonPrimitive> keys = new LinkedHashMap<String, JsonPrimitive>();
		Map<String, Long> counts = new LinkedHashMap<String, Long>();
		long missing = 0, total = 0;
		for (StoredDoc doc : docs) {
			Map<String, JsonPrimitive> distinct = distinctValues(doc, fields);
			if (distinct.isEmpty())
				missing++;
			for (Map.Entry<String, JsonPrimitive> value : distinct.entrySet()) {
				String term = value.getKey();
				if (exclude.contains(term) || (regex != null && !regex.matcher(term).matches()))
					continue;
				keys.putIfAbsent(term, value.getValue());
				counts.merge(term, 1L, Long::sum);
				total++;
			}
		}
		List<String> order = new ArrayList<String>(counts.keySet());
		String orderBy = params.has("order") ? string(params.get("order")) : "count";
		Comparator<String> byTerm = StandInSearch::sortCompare;
		Comparator<String> byCount = Comparator.comparing((String t) -> counts.get(t)).reversed().thenComparing(byTerm);
		switch (orderBy) {
		case "term":
			order.sort(byTerm);
			break;
		case "reverse_term":
			order.sort(byTerm.reversed());
			break;
		case "reverse_count":
			order.sort(Comparator.comparing((String t) -> counts.get(t)).thenComparing(byTerm));
			break;
		default:
			order.sort(byCount);
		}
		JsonArray terms = new JsonArray();
		long shown = 0;
		for (String term : order.subList(0, Math.min(size, order.size()))) {
			JsonObject entry = new JsonObject();
			entry.add("term", keys.get(term));
			entry.addProperty("count", counts.get(term));
			terms.add(entry);
			shown += counts.get(term);
		}
		JsonObject result = new JsonObject();
		result.addProperty("_type", "terms");
		result.addProperty("missing", missing);
		result.addProperty("total", total);
		result.addProperty("other", total - shown);
		result.add("terms", terms);
		return result;
	}

	/** Range facet over numeric values: each range takes from (inclusive) up to to (exclusive). */
	private static JsonObject rangeFacet(JsonObject params, List<StoredDoc> docs) {
		String field = params.has("field") ? string(params.get("field")) : string(params.get("key_field"));
		String valueField = params.has("value_field") ? string(params.get("value_field")) : field;
		JsonArray ranges = new JsonArray();
		for (JsonElement rangeJson : array(params.get("ranges"))) {
			JsonObject range = object(rangeJson, "range");
			Double from = range.has("from") && !range.get("from").isJsonNull() ? number(range.get("from").getAsString()) : null;
			Double to = range.has("to") && !range.get("to").isJsonNull() ? number(range.get("to").getAsString()) : null;
			long count = 0, totalCount = 0;
			double sum = 0, min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
			for (StoredDoc doc : docs) {
				boolean inRange = false;
				for (JsonPrimitive v : values(doc, Collections.singletonList(field), false)) {
					Double x = number(v.getAsString());
					if (x != null && (from == null || x >= from) && (to == null || x < to))
						inRange = true;
				}
				if (!inRange)
					continue;
				count++;
				for (JsonPrimitive v : values(doc, Collections.singletonList(valueField), false)) {
					Double x = number(v.getAsString());
					if (x == null)
						continue;
					totalCount++;
					sum += x;
					min = Math.min(min, x);
					max = Math.max(max, x);
				}
			}
			JsonObject entry = new JsonObject();
			if (from != null)
				entry.addProperty("from", from);
			if (to != null)
				entry.addProperty("to", to);
			entry.addProperty("count", count);
			// With no values, min and max stay infinite; 1.x writes them as the quoted strings.
			if (totalCount == 0) {
				entry.addProperty("min", "Infinity");
				entry.addProperty("max", "-Infinity");
			} else {
				entry.addProperty("min", min);
				entry.addProperty("max", max);
			}
			entry.addProperty("total_count", totalCount);
			entry.addProperty("total", sum);
			entry.addProperty("mean", totalCount == 0 ? 0.0 : sum / totalCount);
			ranges.add(entry);
		}
		JsonObject result = new JsonObject();
		result.addProperty("_type", "range");
		result.add("ranges", ranges);
		return result;
	}

	// ================================================================== aggregations

	private static JsonObject aggregations(JsonObject spec, List<StoredDoc> docs) {
		JsonObject out = new JsonObject();
		for (Map.Entry<String, JsonElement> agg : spec.entrySet()) {
			JsonObject definition = object(agg.getValue(), "aggregation");
			JsonElement subJson = definition.has("aggregations") ? definition.get("aggregations") : definition.get("aggs");
			JsonObject sub = subJson == null ? null : object(subJson, "aggregations");
			String type = null;
			for (String key : definition.keySet())
				if (!key.equals("aggregations") && !key.equals("aggs") && !key.equals("meta"))
					type = key;
			if (type == null)
				throw parseFailure("Missing definition for aggregation [" + agg.getKey() + "]");
			JsonObject params = object(definition.get(type), type);
			JsonObject result;
			switch (type) {
			case "terms":
				result = termsAggregation(params, docs, sub);
				break;
			case "filter":
			case "missing": {
				Predicate<StoredDoc> p = type.equals("filter") ? filter(params)
						: exists(string(params.get("field"))).negate();
				List<StoredDoc> selected = new ArrayList<StoredDoc>();
				for (StoredDoc doc : docs)
					if (p.test(doc))
						selected.add(doc);
				result = new JsonObject();
				result.addProperty("doc_count", selected.size());
				if (sub != null)
					addAll(result, aggregations(sub, selected));
				break;
			}
			default:
				// Aggregation types other than terms, filter and missing fail here. ES 1.7 runs
				// many more, such as avg, stats, histogram and date_histogram.
				throw parseFailure("Could not find aggregator type [" + type + "] in [" + agg.getKey() + "]");
			}
			out.add(agg.getKey(), result);
		}
		return out;
	}

	/**
	 * Terms aggregation: one bucket per whole value with the number of documents holding it;
	 * size 0 means every bucket, as in 1.x. Ordered by _count descending (then term) unless order
	 * says otherwise.
	 */
	private static JsonObject termsAggregation(JsonObject params, List<StoredDoc> docs, JsonObject sub) {
		if (params.has("script"))
			throw parseFailure("terms aggregation scripts are not supported by the stand-in");
		List<String> fields = Collections.singletonList(string(params.get("field")));
		int size = params.has("size") ? params.get("size").getAsInt() : 10;
		// A min_doc_count of 0 only keeps buckets for values found in the given documents. ES also
		// returns zero-count buckets for terms that match no hit.
		long minDocCount = params.has("min_doc_count") ? params.get("min_doc_count").getAsLong() : 1;
		// An include or exclude given as an object is ignored here. ES 1.x also reads an object
		// with a pattern and flags.
		Pattern include = params.has("include") && params.get("include").isJsonPrimitive()
				? Pattern.compile(string(params.get("include"))) : null;
		Pattern exclude = params.has("exclude") && params.get("exclude").isJsonPrimitive()
				? Pattern.compile(string(params.get("exclude"))) : null;
		Map<String, JsonPrimitive> keys = new LinkedHashMap<String, JsonPrimitive>();
		Map<String, List<StoredDoc>> buckets = new LinkedHashMap<String, List<StoredDoc>>();
		for (StoredDoc doc : docs) {
			for (Map.Entry<String, JsonPrimitive> value : distinctValues(doc, fields).entrySet()) {
				String key = value.getKey();
				if ((include != null && !include.matcher(key).matches()) || (exclude != null && exclude.matcher(key).matches()))
					continue;
				keys.putIfAbsent(key, value.getValue());
				buckets.computeIfAbsent(key, k -> new ArrayList<StoredDoc>()).add(doc);
			}
		}
		List<String> order = new ArrayList<String>();
		for (Map.Entry<String, List<StoredDoc>> bucket : buckets.entrySet())
			if (bucket.getValue().size() >= minDocCount)
				order.add(bucket.getKey());
		Comparator<String> byTerm = StandInSearch::sortCompare;
		Comparator<String> byCount = Comparator.comparing((String k) -> buckets.get(k).size());
		Comparator<String> sorter = byCount.reversed().thenComparing(byTerm);
		if (params.has("order")) {
			JsonObject orderSpec = object(params.get("order"), "order");
			String by = firstKey(orderSpec);
			boolean asc = "asc".equalsIgnoreCase(string(orderSpec.get(by)));
			if (by.equals("_term"))
				sorter = asc ? byTerm : byTerm.reversed();
			else if (by.equals("_count"))
				sorter = (asc ? byCount : byCount.reversed()).thenComparing(byTerm);
			else
				throw parseFailure("ordering terms by [" + by + "] is not supported by the stand-in");
		}
		order.sort(sorter);
		int shown = size == 0 ? order.size() : Math.min(size, order.size());
		JsonArray bucketArray = new JsonArray();
		long others = 0;
		for (int i = 0; i < order.size(); i++) {
			String key = order.get(i);
			if (i >= shown) {
				others += buckets.get(key).size();
				continue;
			}
			JsonObject bucket = new JsonObject();
			bucket.add("key", keys.get(key));
			bucket.addProperty("doc_count", buckets.get(key).size());
			if (sub != null)
				addAll(bucket, aggregations(sub, buckets.get(key)));
			bucketArray.add(bucket);
		}
		JsonObject result = new JsonObject();
		// This value is always 0 here. ES derives it from per-shard counts, and it can exceed 0
		// when an index has several shards.
		result.addProperty("doc_count_error_upper_bound", 0);
		result.addProperty("sum_other_doc_count", others);
		result.add("buckets", bucketArray);
		return result;
	}

	/** The distinct whole values of the fields in one document, by their text. */
	private static Map<String, JsonPrimitive> distinctValues(StoredDoc doc, List<String> fields) {
		Map<String, JsonPrimitive> distinct = new LinkedHashMap<String, JsonPrimitive>();
		for (JsonPrimitive value : values(doc, fields, false))
			distinct.putIfAbsent(value.getAsString(), value);
		return distinct;
	}

	// ================================================================== JSON helpers

	private static EsException parseFailure(String reason) {
		return new EsException(400, "SearchPhaseExecutionException[Failed to execute phase [query], all shards failed; "
				+ "shardFailures {SearchParseException[Parse Failure [" + reason + "]]}]");
	}

	private static JsonObject object(JsonElement element, String what) {
		if (element == null || !element.isJsonObject())
			throw parseFailure("[" + what + "] expects an object but got [" + element + "]");
		return element.getAsJsonObject();
	}

	/** An array's elements, or a single element standing alone (the builders write one clause bare). */
	private static List<JsonElement> array(JsonElement element) {
		List<JsonElement> list = new ArrayList<JsonElement>();
		if (element == null || element.isJsonNull())
			return list;
		if (element.isJsonArray())
			element.getAsJsonArray().forEach(list::add);
		else
			list.add(element);
		return list;
	}

	private static List<String> strings(JsonElement element) {
		List<String> list = new ArrayList<String>();
		for (JsonElement e : array(element))
			if (!e.isJsonNull())
				list.add(e.getAsString());
		return list;
	}

	private static String string(JsonElement element) {
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}

	private static boolean bool(JsonObject object, String member) {
		return object.has(member) && object.get(member).getAsBoolean();
	}

	private static int intOf(JsonObject object, String member, int fallback) {
		return object.has(member) && !object.get(member).isJsonNull() ? object.get(member).getAsInt() : fallback;
	}

	private static String firstKey(JsonObject object) {
		if (object.size() == 0)
			throw parseFailure("empty object");
		return object.keySet().iterator().next();
	}

	private static void addAll(JsonObject to, JsonObject from) {
		for (Map.Entry<String, JsonElement> member : from.entrySet())
			to.add(member.getKey(), member.getValue());
	}

	private static boolean allMatch(List<Predicate<StoredDoc>> predicates, StoredDoc doc) {
		for (Predicate<StoredDoc> p : predicates)
			if (!p.test(doc))
				return false;
		return true;
	}

	private static boolean anyMatch(List<Predicate<StoredDoc>> predicates, StoredDoc doc) {
		for (Predicate<StoredDoc> p : predicates)
			if (p.test(doc))
				return true;
		return false;
	}

	private static List<Predicate<StoredDoc>> queries(JsonElement list) {
		List<Predicate<StoredDoc>> out = new ArrayList<Predicate<StoredDoc>>();
		for (JsonElement e : array(list))
			out.add(query(e));
		return out;
	}

	/** The Base64 JSON of a wrapper query or filter. */
	private static JsonElement decodeWrapped(JsonObject wrapper, String member) {
		String encoded = string(wrapper.get(member));
		try {
			return JsonParser.parseString(new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException | JsonParseException | NullPointerException e) {
			throw parseFailure("wrapper " + member + " is not Base64 JSON");
		}
	}

	/** A field and its value in the {"field": value} or {"field": {"value": v}} forms. */
	private static final class FieldValue {
		final List<String> field;
		final JsonElement value;

		FieldValue(String field, JsonElement value) {
			this.field = Collections.singletonList(field);
			this.value = value;
		}
	}

	/** Keys that carry options rather than naming the field. */
	private static final Set<String> OPTION_KEYS = new LinkedHashSet<String>(Arrays.asList("_cache", "_cache_key",
			"_name", "boost", "execution", "minimum_should_match", "minimum_match", "disable_coord", "flags",
			"max_determinized_states", "rewrite"));

	private static FieldValue fieldValue(JsonElement spec, String kind, String valueKey, String altValueKey) {
		JsonObject object = object(spec, kind);
		for (Map.Entry<String, JsonElement> member : object.entrySet()) {
			if (OPTION_KEYS.contains(member.getKey()))
				continue;
			JsonElement value = member.getValue();
			if (valueKey != null && value.isJsonObject()) {
				JsonObject inner = value.getAsJsonObject();
				if (inner.has(valueKey))
					value = inner.get(valueKey);
				else if (altValueKey != null && inner.has(altValueKey))
					value = inner.get(altValueKey);
				else
					throw parseFailure("[" + kind + "] has no value for field [" + member.getKey() + "]");
			}
			return new FieldValue(member.getKey(), value);
		}
		throw parseFailure("[" + kind + "] names no field");
	}

	private static String fieldOf(JsonElement spec, String kind) {
		String field = string(object(spec, kind).get("field"));
		if (field == null)
			throw parseFailure("[" + kind + "] must be provided with a [field]");
		return field;
	}
}
