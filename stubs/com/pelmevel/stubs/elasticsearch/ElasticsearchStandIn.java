/*
 * Stand-in for an Elasticsearch 1.7 node, which cannot start on Java 17. Written from the
 * project's callers: the Jest (HTTP) client path of com.pelmevel.ssi.provider.elasticsearch
 * (JestClientInstantiater with its node discovery, DefaultJestCommunicator, IndexJestCommunicator,
 * BulkIndexJestCommunicator, SearchJestCommunicator) and the queries built by qb/ESQueryBuilder and
 * query/ESXAPIQueryBuilder. It keeps the documents it is sent in memory and answers every call from
 * them, with the status codes and response fields of the 1.7 REST API. Only the JDK HTTP server and
 * Gson are used; the query language is evaluated in StandInSearch.
 */
package com.pelmevel.stubs.elasticsearch;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * An in-memory HTTP server answering the Elasticsearch 1.7 REST calls the project makes.
 * <p>
 * Start from the command line with {@code ElasticsearchStandIn [port [clusterName]]} (port 9200
 * and cluster "elasticsearch" by default), or in-process with {@link #start(int)}; {@link #clear()}
 * drops every index and {@link #stop()} closes the server. It listens on 127.0.0.1 only.
 * <p>
 * Each index is held as one shard on one node, with no replicas, so the cluster is always green.
 * Documents are searchable as soon as they are indexed; a refresh has nothing left to do.
 */
public final class ElasticsearchStandIn {

	static final String VERSION = "1.7.6";
	static final String LUCENE_VERSION = "4.10.4";

	private static final Gson COMPACT = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private static final Gson PRETTY = new GsonBuilder().disableHtmlEscaping().serializeNulls().setPrettyPrinting()
			.create();
	private static final SecureRandom RANDOM = new SecureRandom();

	private final HttpServer server;
	private final ExecutorService executor;
	private final String clusterName;
	private final String nodeId = shortId();
	private final String nodeName = "stand-in-" + nodeId.substring(0, 6);

	/** Indices by name; every access holds the lock of this map. */
	private final Map<String, IndexData> indices = new TreeMap<String, IndexData>();

	/** One stored document. Its source is never changed after it is stored. */
	static final class StoredDoc {
		final String index;
		final String type;
		final String id;
		final long version;
		final JsonObject source;
		final int sizeInBytes;

		StoredDoc(String index, String type, String id, long version, JsonObject source) {
			this.index = index;
			this.type = type;
			this.id = id;
			this.version = version;
			this.source = source;
			this.sizeInBytes = COMPACT.toJson(source).getBytes(StandardCharsets.UTF_8).length;
		}
	}

	/** The documents of one index, by type and then by id, in the order first indexed. */
	static final class IndexData {
		final String name;
		final Map<String, Map<String, StoredDoc>> types = new LinkedHashMap<String, Map<String, StoredDoc>>();

		IndexData(String name) {
			this.name = name;
		}

		StoredDoc get(String type, String id) {
			Map<String, StoredDoc> docs = types.get(type);
			return docs == null ? null : docs.get(id);
		}

		List<StoredDoc> docs() {
			List<StoredDoc> all = new ArrayList<StoredDoc>();
			for (Map<String, StoredDoc> docs : types.values())
				all.addAll(docs.values());
			return all;
		}
	}

	/** An error answered the Elasticsearch 1.x way: {"error": message, "status": status}. */
	static final class EsException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		EsException(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** One answer: a status, and a JSON body or (for unknown URIs) plain text. */
	private static final class Reply {
		final int status;
		final JsonElement json;
		final String text;

		Reply(int status, JsonElement json) {
			this.status = status;
			this.json = json;
			this.text = null;
		}

		Reply(int status, String text) {
			this.status = status;
			this.json = null;
			this.text = text;
		}
	}

	/** The parts of a request that routing and the actions read. */
	private static final class Request {
		final String method;
		final String rawPath;
		final List<String> path = new ArrayList<String>();
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final String body;

		Request(HttpExchange exchange) throws IOException {
			method = exchange.getRequestMethod().toUpperCase();
			rawPath = exchange.getRequestURI().getRawPath();
			for (String segment : rawPath.split("/"))
				if (!segment.isEmpty())
					path.add(URLDecoder.decode(segment, StandardCharsets.UTF_8));
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					if (pair.isEmpty())
						continue;
					int eq = pair.indexOf('=');
					String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
					String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
					params.put(key, value);
				}
			}
			try (InputStream in = exchange.getRequestBody()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}

		boolean isTrue(String param) {
			String value = params.get(param);
			return value != null && (value.isEmpty() || value.equals("true") || value.equals("1"));
		}
	}

	private ElasticsearchStandIn(int port, String clusterName) throws IOException {
		this.clusterName = clusterName;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "es-stand-in");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Starts a server on 127.0.0.1 with cluster name "elasticsearch".
	 * 
	 * @param port the port, or 0 for any free port (see {@link #getPort()})
	 * @return the running server
	 * @throws IOException if the port cannot be bound
	 */
	public static ElasticsearchStandIn start(int port) throws IOException {
		return start(port, "elasticsearch");
	}

	/**
	 * Starts a server on 127.0.0.1.
	 * 
	 * @param port the port, or 0 for any free port (see {@link #getPort()})
	 * @param clusterName the name reported by cluster health, nodes info and /
	 * @return the running server
	 * @throws IOException if the port cannot be bound
	 */
	public static ElasticsearchStandIn start(int port, String clusterName) throws IOException {
		return new ElasticsearchStandIn(port, clusterName);
	}

	/**
	 * Command line start: {@code [port [clusterName]]}. Runs until the process is ended.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9200;
		String cluster = args.length > 1 ? args[1] : "elasticsearch";
		ElasticsearchStandIn standIn = start(port, cluster);
		System.out.println("Elasticsearch " + VERSION + " stand-in listening on http://127.0.0.1:" + standIn.getPort()
				+ " (cluster " + cluster + ")");
	}

	/** @return the port the server is bound to */
	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Drops every index and document. */
	public void clear() {
		synchronized (indices) {
			indices.clear();
		}
	}

	/** Stops the server at once; open connections are closed. */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		boolean pretty = false;
		boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
		try {
			Request request = new Request(exchange);
			pretty = request.isTrue("pretty");
			reply = route(request);
		} catch (EsException e) {
			reply = error(e.status, e.getMessage());
		} catch (RuntimeException e) {
			reply = error(500, e.toString());
		}
		byte[] bytes;
		if (reply.json != null) {
			bytes = ((pretty ? PRETTY : COMPACT).toJson(reply.json) + (pretty ? "\n" : ""))
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		} else {
			bytes = reply.text.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		}
		if (head) {
			exchange.sendResponseHeaders(reply.status, -1);
		} else {
			exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
		exchange.close();
	}

	private static Reply error(int status, String message) {
		JsonObject body = new JsonObject();
		body.addProperty("error", message);
		body.addProperty("status", status);
		return new Reply(status, body);
	}

	private Reply route(Request r) {
		List<String> p = r.path;
		String m = r.method;
		int n = p.size();
		String first = n > 0 ? p.get(0) : null;
		String last = n > 0 ? p.get(n - 1) : null;

		// The root answer here carries only number, build_snapshot and lucene_version under
		// version; Elasticsearch 1.7 also reports build_hash and build_timestamp.
		if (n == 0 && (m.equals("GET") || m.equals("HEAD")))
			return rootInfo();
		if ("_cluster".equals(first) && n >= 2 && p.get(1).equals("health") && m.equals("GET"))
			return clusterHealth(n > 2 ? p.get(2) : null);
		// Any path under _nodes gets the same full answer for the one node here. Elasticsearch
		// filters by the node ids and metrics named in the path.
		if ("_nodes".equals(first) && m.equals("GET"))
			return nodesInfo();
		if ("_bulk".equals(last) && n <= 3 && (m.equals("POST") || m.equals("PUT")))
			return bulk(n > 1 ? p.get(0) : null, n > 2 ? p.get(1) : null, r.body);
		if ("_refresh".equals(last) && n <= 2 && (m.equals("POST") || m.equals("GET")))
			return refresh(n == 2 ? p.get(0) : null);
		if ("_status".equals(last) && n <= 2 && m.equals("GET"))
			return status(n == 2 ? p.get(0) : null);
		if (("_search".equals(last) || "_count".equals(last)) && n <= 3 && (m.equals("GET") || m.equals("POST")))
			return search(n > 1 ? p.get(0) : null, n > 2 ? p.get(1) : null, r, last.equals("_count"));
		if (n == 1 && !first.startsWith("_")) {
			if (m.equals("PUT") || m.equals("POST"))
				return createIndex(first);
			if (m.equals("DELETE"))
				return deleteIndex(first);
			if (m.equals("HEAD") || m.equals("GET"))
				return indexExists(first);
		}
		if (n == 1 && first.equals("_all") && m.equals("DELETE"))
			return deleteIndex(first);
		if (n == 2 && m.equals("POST") && !first.startsWith("_") && !last.startsWith("_"))
			return indexDoc(first, last, null, r.body, "create".equals(r.params.get("op_type")));
		if (n == 3 && !first.startsWith("_")) {
			String index = p.get(0), type = p.get(1), id = p.get(2);
			if (m.equals("PUT") || m.equals("POST"))
				return indexDoc(index, type, id, r.body, "create".equals(r.params.get("op_type")));
			if (m.equals("GET") || m.equals("HEAD"))
				return getDoc(index, type, id, false);
			if (m.equals("DELETE"))
				return deleteDoc(index, type, id);
		}
		if (n == 4 && !first.startsWith("_") && last.equals("_create") && (m.equals("PUT") || m.equals("POST")))
			return indexDoc(p.get(0), p.get(1), p.get(2), r.body, true);
		if (n == 4 && !first.startsWith("_") && last.equals("_source") && (m.equals("GET") || m.equals("HEAD")))
			return getDoc(p.get(0), p.get(1), p.get(2), true);
		// APIs such as _mget, _update, _mapping, _settings and _aliases fall through to this 400
		// here, while Elasticsearch 1.7 serves them.
		return new Reply(400, "No handler found for uri [" + r.rawPath + "] and method [" + m + "]");
	}

	// ------------------------------------------------------------------ cluster

	private Reply rootInfo() {
		JsonObject body = new JsonObject();
		body.addProperty("status", 200);
		body.addProperty("name", nodeName);
		body.addProperty("cluster_name", clusterName);
		JsonObject version = new JsonObject();
		version.addProperty("number", VERSION);
		version.addProperty("build_snapshot", false);
		version.addProperty("lucene_version", LUCENE_VERSION);
		body.add("version", version);
		body.addProperty("tagline", "You Know, for Search");
		return new Reply(200, body);
	}

	/**
	 * Parameters such as wait_for_status and timeout are ignored, and the answer is immediate.
	 * Elasticsearch waits on them and, for a missing index, answers 408 only after the timeout.
	 */
	private Reply clusterHealth(String indexList) {
		int shards;
		boolean missing = false;
		synchronized (indices) {
			if (indexList == null) {
				shards = indices.size();
			} else {
				shards = 0;
				for (String name : indexList.split(",")) {
					if (indices.containsKey(name))
						shards++;
					else if (!name.equals("_all") && !name.contains("*"))
						missing = true;
				}
			}
		}
		JsonObject body = new JsonObject();
		body.addProperty("cluster_name", clusterName);
		// A named index that does not exist never becomes available, as in 1.7.
		body.addProperty("status", missing ? "red" : "green");
		body.addProperty("timed_out", missing);
		body.addProperty("number_of_nodes", 1);
		body.addProperty("number_of_data_nodes", 1);
		body.addProperty("active_primary_shards", shards);
		body.addProperty("active_shards", shards);
		body.addProperty("relocating_shards", 0);
		body.addProperty("initializing_shards", 0);
		body.addProperty("unassigned_shards", 0);
		body.addProperty("delayed_unassigned_shards", 0);
		body.addProperty("number_of_pending_tasks", 0);
		body.addProperty("number_of_in_flight_fetch", 0);
		return new Reply(missing ? 408 : 200, body);
	}

	/** Answers node discovery: Jest reads nodes.*.http_address in the 1.x "inet[/ip:port]" form. */
	private Reply nodesInfo() {
		String address = "inet[/127.0.0.1:" + getPort() + "]";
		JsonObject node = new JsonObject();
		node.addProperty("name", nodeName);
		node.addProperty("host", "127.0.0.1");
		node.addProperty("ip", "127.0.0.1");
		node.addProperty("version", VERSION);
		node.addProperty("http_address", address);
		JsonObject http = new JsonObject();
		http.addProperty("bound_address", address);
		http.addProperty("publish_address", address);
		node.add("http", http);
		JsonObject nodes = new JsonObject();
		nodes.add(nodeId, node);
		JsonObject body = new JsonObject();
		body.addProperty("cluster_name", clusterName);
		body.add("nodes", nodes);
		return new Reply(200, body);
	}

	// ------------------------------------------------------------------ indices

	private static void checkIndexName(String name) {
		// Only upper case, a leading underscore, comma, asterisk and space are rejected here,
		// though the message lists more. Elasticsearch also rejects backslash, slash, ?, quote, <,
		// > and |.
		if (!name.equals(name.toLowerCase()))
			throw new EsException(400, "InvalidIndexNameException[[" + name + "] Invalid index name [" + name
					+ "], must be lowercase]");
		if (name.startsWith("_") || name.contains(",") || name.contains("*") || name.contains(" "))
			throw new EsException(400, "InvalidIndexNameException[[" + name + "] Invalid index name [" + name
					+ "], must not contain the following characters [\\, /, *, ?, \", <, >, |,  , ,] or start with _]");
	}

	private static EsException indexMissing(String name) {
		return new EsException(404, "IndexMissingException[[" + name + "] missing]");
	}

	/**
	 * Resolves a comma list of index names, "_all" or wildcards to existing indices. A plain name
	 * that does not exist is an error, as in 1.7. Holds the indices lock.
	 */
	private List<IndexData> resolve(String indexList) {
		List<IndexData> found = new ArrayList<IndexData>();
		if (indexList == null || indexList.equals("_all")) {
			found.addAll(indices.values());
			return found;
		}
		for (String name : indexList.split(",")) {
			if (name.contains("*")) {
				Pattern glob = Pattern.compile(Pattern.quote(name).replace("*", "\\E.*\\Q"));
				for (IndexData index : indices.values())
					if (glob.matcher(index.name).matches() && !found.contains(index))
						found.add(index);
			} else {
				IndexData index = indices.get(name);
				if (index == null)
					throw indexMissing(name);
				if (!found.contains(index))
					found.add(index);
			}
		}
		return found;
	}

	private static JsonObject shards(int count) {
		JsonObject shards = new JsonObject();
		shards.addProperty("total", count);
		shards.addProperty("successful", count);
		shards.addProperty("failed", 0);
		return shards;
	}

	private Reply createIndex(String name) {
		checkIndexName(name);
		synchronized (indices) {
			if (indices.containsKey(name))
				throw new EsException(400, "IndexAlreadyExistsException[[" + name + "] already exists]");
			indices.put(name, new IndexData(name));
		}
		JsonObject body = new JsonObject();
		body.addProperty("acknowledged", true);
		return new Reply(200, body);
	}

	private Reply deleteIndex(String indexList) {
		synchronized (indices) {
			for (IndexData index : resolve(indexList))
				indices.remove(index.name);
		}
		JsonObject body = new JsonObject();
		body.addProperty("acknowledged", true);
		return new Reply(200, body);
	}

	private Reply indexExists(String name) {
		synchronized (indices) {
			IndexData index = indices.get(name);
			if (index == null)
				throw indexMissing(name);
			// The index description has aliases and an empty mapping per type, with no field
			// properties, settings or warmers. Elasticsearch 1.7 includes all of these.
			JsonObject mappings = new JsonObject();
			for (String type : index.types.keySet())
				mappings.add(type, new JsonObject());
			JsonObject description = new JsonObject();
			description.add("aliases", new JsonObject());
			description.add("mappings", mappings);
			JsonObject body = new JsonObject();
			body.add(name, description);
			return new Reply(200, body);
		}
	}

	private Reply refresh(String indexList) {
		int count;
		synchronized (indices) {
			count = resolve(indexList).size();
		}
		JsonObject body = new JsonObject();
		body.add("_shards", shards(count));
		return new Reply(200, body);
	}

	/** The 1.x index status: per index, store size and document counts. */
	private Reply status(String indexList) {
		JsonObject perIndex = new JsonObject();
		int count;
		synchronized (indices) {
			List<IndexData> found = resolve(indexList);
			count = found.size();
			for (IndexData index : found) {
				List<StoredDoc> docs = index.docs();
				long bytes = 0;
				for (StoredDoc doc : docs)
					bytes += doc.sizeInBytes;
				JsonObject store = new JsonObject();
				store.addProperty("primary_size_in_bytes", bytes);
				store.addProperty("size_in_bytes", bytes);
				JsonObject translog = new JsonObject();
				// Translog operations and deleted_docs are fixed at 0 here, even after deletes,
				// whereas Elasticsearch counts deleted documents until segments merge.
				translog.addProperty("operations", 0);
				JsonObject docCounts = new JsonObject();
				docCounts.addProperty("num_docs", docs.size());
				docCounts.addProperty("max_doc", docs.size());
				docCounts.addProperty("deleted_docs", 0);
				JsonObject status = new JsonObject();
				status.add("index", store);
				status.add("translog", translog);
				status.add("docs", docCounts);
				perIndex.add(index.name, status);
			}
		}
		JsonObject body = new JsonObject();
		body.add("_shards", shards(count));
		body.add("indices", perIndex);
		return new Reply(200, body);
	}

	// ------------------------------------------------------------------ documents

	private static JsonObject parseSource(String body) {
		if (body == null || body.trim().isEmpty())
			throw new EsException(400, "ActionRequestValidationException[Validation Failed: 1: source is missing;]");
		try {
			JsonElement source = JsonParser.parseString(body);
			if (!source.isJsonObject())
				throw new EsException(400, "MapperParsingException[failed to parse]; nested: ElasticsearchParseException[Malformed content, must start with an object]");
			return source.getAsJsonObject();
		} catch (JsonParseException e) {
			throw new EsException(400, "MapperParsingException[failed to parse]; nested: JsonParseException["
					+ e.getMessage() + "]");
		}
	}

	private static JsonObject docHeader(String index, String type, String id) {
		JsonObject header = new JsonObject();
		header.addProperty("_index", index);
		header.addProperty("_type", type);
		header.addProperty("_id", id);
		return header;
	}

	/**
	 * Parameters such as version, routing and refresh are ignored here. Elasticsearch rejects a
	 * write whose version does not match with 409.
	 */
	private Reply indexDoc(String index, String type, String id, String body, boolean createOnly) {
		checkIndexName(index);
		JsonObject source = parseSource(body);
		StoredDoc stored = store(index, type, id, source, createOnly);
		JsonObject reply = docHeader(index, type, stored.id);
		reply.addProperty("_version", stored.version);
		reply.addProperty("created", stored.version == 1);
		return new Reply(stored.version == 1 ? 201 : 200, reply);
	}

	/** Stores a document, creating its index on first use; returns what was stored. */
	private StoredDoc store(String index, String type, String id, JsonObject source, boolean createOnly) {
		if (id == null || id.isEmpty())
			id = shortId();
		synchronized (indices) {
			IndexData data = indices.computeIfAbsent(index, IndexData::new);
			Map<String, StoredDoc> docs = data.types.computeIfAbsent(type, t -> new LinkedHashMap<String, StoredDoc>());
			StoredDoc old = docs.get(id);
			if (old != null && createOnly)
				throw new EsException(409, "DocumentAlreadyExistsException[[" + index + "][0] [" + type + "][" + id
						+ "]: document already exists]");
			StoredDoc stored = new StoredDoc(index, type, id, old == null ? 1 : old.version + 1, source);
			docs.put(id, stored);
			return stored;
		}
	}

	/**
	 * The fields and _source filtering parameters are ignored here, and the whole source is
	 * returned, unlike Elasticsearch.
	 */
	private Reply getDoc(String index, String type, String id, boolean sourceOnly) {
		StoredDoc doc;
		synchronized (indices) {
			IndexData data = indices.get(index);
			if (data == null)
				throw indexMissing(index);
			if (type.equals("_all")) {
				doc = null;
				for (String t : data.types.keySet())
					if (doc == null)
						doc = data.get(t, id);
			} else {
				doc = data.get(type, id);
			}
		}
		if (doc == null) {
			JsonObject reply = docHeader(index, type, id);
			reply.addProperty("found", false);
			return new Reply(404, reply);
		}
		if (sourceOnly)
			return new Reply(200, doc.source);
		JsonObject reply = docHeader(index, doc.type, id);
		reply.addProperty("_version", doc.version);
		reply.addProperty("found", true);
		reply.add("_source", doc.source);
		return new Reply(200, reply);
	}

	private Reply deleteDoc(String index, String type, String id) {
		StoredDoc removed = remove(index, type, id);
		JsonObject reply = docHeader(index, type, id);
		reply.addProperty("found", removed != null);
		reply.addProperty("_version", removed == null ? 1 : removed.version + 1);
		return new Reply(removed == null ? 404 : 200, reply);
	}

	private StoredDoc remove(String index, String type, String id) {
		synchronized (indices) {
			IndexData data = indices.get(index);
			Map<String, StoredDoc> docs = data == null ? null : data.types.get(type);
			return docs == null ? null : docs.remove(id);
		}
	}

	// ------------------------------------------------------------------ bulk

	/**
	 * Runs a bulk body: newline-separated action lines (index, create, delete), each index or
	 * create followed by its source line. Each item is answered in order with its own status; an
	 * item that fails carries "error" and sets the top-level "errors".
	 */
	private Reply bulk(String defaultIndex, String defaultType, String body) {
		long start = System.nanoTime();
		List<String> lines = new ArrayList<String>();
		for (String line : body.split("\n"))
			if (!line.trim().isEmpty())
				lines.add(line);
		JsonArray items = new JsonArray();
		boolean errors = false;
		for (int i = 0; i < lines.size(); i++) {
			JsonObject action = parseBulkLine(lines.get(i));
			if (action.size() != 1)
				throw new EsException(400, "ElasticsearchIllegalArgumentException[Malformed action/metadata line ["
						+ (i + 1) + "], expected a single action]");
			String op = action.keySet().iterator().next();
			JsonObject meta = action.get(op).isJsonObject() ? action.getAsJsonObject(op) : new JsonObject();
			String index = text(meta, "_index", defaultIndex);
			String type = text(meta, "_type", defaultType);
			String id = text(meta, "_id", null);
			if (index == null || type == null)
				throw new EsException(400, "ActionRequestValidationException[Validation Failed: 1: "
						+ (index == null ? "index" : "type") + " is missing;]");
			JsonObject item = docHeader(index, type, id);
			try {
				if (op.equals("index") || op.equals("create")) {
					if (++i >= lines.size())
						throw new EsException(400, "ActionRequestValidationException[Validation Failed: 1: source is missing;]");
					checkIndexName(index);
					StoredDoc stored = store(index, type, id, parseSource(lines.get(i)), op.equals("create"));
					item.addProperty("_id", stored.id);
					item.addProperty("_version", stored.version);
					item.addProperty("status", stored.version == 1 ? 201 : 200);
				} else if (op.equals("delete")) {
					if (id == null)
						throw new EsException(400, "ActionRequestValidationException[Validation Failed: 1: id is missing;]");
					StoredDoc removed = remove(index, type, id);
					item.addProperty("_version", removed == null ? 1 : removed.version + 1);
					item.addProperty("status", removed == null ? 404 : 200);
					item.addProperty("found", removed != null);
				} else if (op.equals("update")) {
					i++;
					throw new EsException(400, "ElasticsearchIllegalArgumentException[bulk update is not supported by the stand-in]");
				} else {
					throw new EsException(400, "ElasticsearchIllegalArgumentException[Action/metadata line [" + (i + 1)
							+ "] contains an unknown parameter [" + op + "]]");
				}
			} catch (EsException e) {
				item.addProperty("status", e.status);
				item.addProperty("error", e.getMessage());
				errors = true;
			}
			JsonObject entry = new JsonObject();
			entry.add(op, item);
			items.add(entry);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("took", (System.nanoTime() - start) / 1000000);
		reply.addProperty("errors", errors);
		reply.add("items", items);
		return new Reply(200, reply);
	}

	private static JsonObject parseBulkLine(String line) {
		try {
			JsonElement element = JsonParser.parseString(line);
			if (element.isJsonObject())
				return element.getAsJsonObject();
		} catch (JsonParseException e) {
			// answered below
		}
		throw new EsException(400, "ElasticsearchParseException[Failed to derive xcontent from [" + line + "]]");
	}

	private static String text(JsonObject object, String member, String fallback) {
		JsonElement value = object.get(member);
		return value == null || value.isJsonNull() ? fallback : value.getAsString();
	}

	// ------------------------------------------------------------------ search

	private Reply search(String indexList, String typeList, Request r, boolean countOnly) {
		long start = System.nanoTime();
		JsonObject body = new JsonObject();
		String text = r.body.trim().isEmpty() ? r.params.get("source") : r.body;
		if (text != null && !text.trim().isEmpty()) {
			try {
				JsonElement parsed = JsonParser.parseString(text);
				if (!parsed.isJsonObject())
					throw new EsException(400, "SearchParseException[Failed to parse source [" + text + "]]");
				body = parsed.getAsJsonObject();
			} catch (JsonParseException e) {
				throw new EsException(400, "SearchPhaseExecutionException[Failed to execute phase [query], all shards failed; "
						+ "reason: SearchParseException[Failed to parse source [" + text + "]]]");
			}
		}
		List<String> types = typeList == null || typeList.equals("_all") ? null : Arrays.asList(typeList.split(","));
		List<StoredDoc> scope = new ArrayList<StoredDoc>();
		int shardCount;
		synchronized (indices) {
			List<IndexData> found = resolve(indexList);
			shardCount = found.size();
			for (IndexData index : found)
				for (Map.Entry<String, Map<String, StoredDoc>> type : index.types.entrySet())
					if (types == null || types.contains(type.getKey()))
						scope.addAll(type.getValue().values());
		}
		if (countOnly) {
			JsonObject reply = new JsonObject();
			reply.addProperty("count", StandInSearch.count(scope, body, r.params));
			reply.add("_shards", shards(shardCount));
			return new Reply(200, reply);
		}
		JsonObject reply = StandInSearch.search(scope, body, r.params);
		JsonObject ordered = new JsonObject();
		ordered.addProperty("took", (System.nanoTime() - start) / 1000000);
		// timed_out is fixed at false and any timeout parameter is ignored here, whereas
		// Elasticsearch honors a search timeout.
		ordered.addProperty("timed_out", false);
		ordered.add("_shards", shards(shardCount));
		for (Map.Entry<String, JsonElement> member : reply.entrySet())
			ordered.add(member.getKey(), member.getValue());
		return new Reply(200, ordered);
	}

	// ------------------------------------------------------------------ ids

	/** A 22-character URL-safe random id, the form 1.x gives auto-generated ids. */
	private static String shortId() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}
}
