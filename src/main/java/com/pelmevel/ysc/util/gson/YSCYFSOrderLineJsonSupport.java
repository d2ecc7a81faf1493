/*
 * Gson adapter for YFS_Order_Line that writes every line as an empty JSON string and reads any
 * JSON back as null, so no line data survives a round trip.
 */
package com.pelmevel.ysc.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.pelmevel.shared.dbi.YFS_Order_Line;

import java.lang.reflect.Type;

public class YSCYFSOrderLineJsonSupport implements JsonDeserializer<YFS_Order_Line>,
    JsonSerializer<YFS_Order_Line> {

  @Override
  public YFS_Order_Line deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    // The incoming element is never read, so even a well-formed object yields null.
    return null;
  }

  @Override
  public JsonElement serialize(YFS_Order_Line src, Type typeOfSrc, JsonSerializationContext context) {
    return new JsonPrimitive(
        ""
        );
  }

}
