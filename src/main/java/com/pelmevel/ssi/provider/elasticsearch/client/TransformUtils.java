package com.pelmevel.ssi.provider.elasticsearch.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.lang.reflect.Type;

/**
 * JSON conversions for the Elasticsearch communicators, done with Gson.
 */
public class TransformUtils {
	private static YFCLogCategory cat = YFCLogCategory.instance(TransformUtils.class);

	/**
	 * Gson instances are thread-safe, so one is shared.
	 */
	private static final Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();

	/**
	 * The anonymous subclass keeps the generic arguments, so fromJson knows the target map type.
	 */
	private static final Type STRING_OBJECT_MAP = new TypeToken<LinkedTreeMap<String, Object>>() {
	}.getType();

	/**
	 * The object written as JSON, such as a response for the debug log. An object that Gson cannot
	 * walk (for instance one holding JDK internals it may not open) is given as its toString()
	 * instead, so logging never fails the request. A null object gives "null".
	 */
	public static String getJSONString(Object o) {
		try {
			return gson.toJson(o);
		} catch (RuntimeException e) {
			if (cat.isVerboseEnabled()) {
				cat.verbose("object of " + o.getClass().getName() + " cannot be written as JSON: " + e);
			}
			return String.valueOf(o);
		}
	}

	/**
	 * The JSON object as a map that keeps the order of its members. Nested objects become nested
	 * maps, arrays become lists and numbers become doubles, as Gson reads them into Object.
	 */
	public static LinkedTreeMap<String, Object> fromJsonToLinkedTreeMap(JsonObject jsonObject) {
		return gson.fromJson(jsonObject, STRING_OBJECT_MAP);
	}
}
