/*
 * Lets Gson write a YTimestamp as a JSON number holding its getTime() value and rebuild it with
 * YTimestamp.newTimestamp, so a timestamp round-trips through that single long.
 */
package com.pelmevel.ysc.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.pelmevel.yfc.date.YTimestamp;

import java.lang.reflect.Type;

public class YSCYTimestampJsonSupport implements JsonDeserializer<YTimestamp>, JsonSerializer<YTimestamp> {

  @Override
  public YTimestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    // JSON that is not a primitive throws in getAsJsonPrimitive, and a non-numeric primitive fails
    // in getAsLong.
    return YTimestamp.newTimestamp(
        json.getAsJsonPrimitive().getAsLong()
        );
  }

  @Override
  public JsonElement serialize(YTimestamp src, Type typeOfSrc, JsonSerializationContext context) {
    return new JsonPrimitive(
        src.getTime()
        );
  }

}
