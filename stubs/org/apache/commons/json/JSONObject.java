/*
 * Stand-in for org.apache.commons.json.JSONObject, which no registry serves. Written from its
 * callers in com.pelmevel.ssi (JSONUtils, ESMapper, ESDoc, IndexManager, Mapper, FailFastWrapper,
 * DummySearchEngine) with only the members they call; parsing and printing are handed to Gson.
 */
package org.apache.commons.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A JSON object held as an ordered map from member name to value. Values are String, Long,
 * Double, Boolean, null, a nested JSONObject, or a List of such values.
 * <p>
 * It is a {@code Map<String, Object>} because the documents built from it are handed on as
 * they are: the Elasticsearch native clients take them through {@code setSource(Map)}, and Jest
 * serializes them with Gson, which writes a map as a JSON object.
 */
public class JSONObject extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	private JSONObject() {
	}

	/**
	 * Parses JSON text whose top level is an object.
	 * 
	 * @param json the JSON text
	 * @throws JSONException if the text is not well-formed JSON or is not an object
	 */
	public JSONObject(String json) throws JSONException {
		if (json == null)
			throw new JSONException("JSON text is null");
		JsonElement tree;
		try {
			tree = JsonParser.parseString(json);
		} catch (JsonParseException e) {
			throw new JSONException("JSON text could not be parsed: " + e.getMessage(), e);
		}
		if (!tree.isJsonObject())
			throw new JSONException("JSON text is not an object");
		copyMembers(tree.getAsJsonObject(), this);
	}

	/**
	 * Returns the member named key, which must be an object.
	 * 
	 * @param key the member name
	 * @return the nested object itself (changes to it show in this object)
	 * @throws JSONException if there is no such member or it is not an object
	 */
	public JSONObject getJSONObject(String key) throws JSONException {
		if (!containsKey(key))
			throw new JSONException("JSONObject[" + key + "] not found");
		Object value = get(key);
		if (value instanceof JSONObject)
			return (JSONObject) value;
		throw new JSONException("JSONObject[" + key + "] is not a JSONObject");
	}

	/**
	 * @return this object as compact JSON text
	 */
	@Override
	public String toString() {
		return GSON.toJson(this);
	}

	private static void copyMembers(JsonObject from, JSONObject to) {
		for (Map.Entry<String, JsonElement> member : from.entrySet())
			to.put(member.getKey(), toValue(member.getValue()));
	}

	private static Object toValue(JsonElement element) {
		if (element == null || element.isJsonNull())
			return null;
		if (element.isJsonObject()) {
			JSONObject object = new JSONObject();
			copyMembers(element.getAsJsonObject(), object);
			return object;
		}
		if (element.isJsonArray()) {
			JsonArray array = element.getAsJsonArray();
			List<Object> list = new ArrayList<Object>(array.size());
			for (JsonElement item : array)
				list.add(toValue(item));
			return list;
		}
		JsonPrimitive primitive = element.getAsJsonPrimitive();
		if (primitive.isBoolean())
			return primitive.getAsBoolean();
		if (primitive.isNumber()) {
			String text = primitive.getAsString();
			try {
				return Long.valueOf(text);
			} catch (NumberFormatException notWhole) {
				return Double.valueOf(text);
			}
		}
		return primitive.getAsString();
	}
}
