/*
 * Lets Gson write a YDate as a plain JSON number holding its getTime() value, and rebuild the
 * YDate from that number with YDate.newDate.
 */
package com.pelmevel.ysc.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.pelmevel.yfc.date.YDate;

import java.lang.reflect.Type;

public class YSCYDateJsonSupport implements JsonDeserializer<YDate>, JsonSerializer<YDate> {

  @Override
  public YDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    // JSON that is not a primitive makes getAsJsonPrimitive throw, and a primitive that isn't
    // numeric fails in getAsLong.
    return YDate.newDate(json.getAsJsonPrimitive().getAsLong());
  }

  @Override
  public JsonElement serialize(YDate src, Type typeOfSrc, JsonSerializationContext context) {
    return new JsonPrimitive(src.getTime());
  }

}
