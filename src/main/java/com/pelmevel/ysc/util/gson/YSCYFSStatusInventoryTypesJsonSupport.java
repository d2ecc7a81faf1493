/*
 * Gson adapter for YFS_Status_Inventory_Types that writes every value as an empty JSON string and
 * reads any JSON back as null, so none of its data survives a round trip.
 */
package com.pelmevel.ysc.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.pelmevel.shared.dbi.YFS_Status_Inventory_Types;

import java.lang.reflect.Type;

public class YSCYFSStatusInventoryTypesJsonSupport implements JsonDeserializer<YFS_Status_Inventory_Types>,
    JsonSerializer<YFS_Status_Inventory_Types> {

  @Override
  public YFS_Status_Inventory_Types deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    // The incoming element is never read, so even a well-formed object yields null.
    return null;
  }

  @Override
  public JsonElement serialize(YFS_Status_Inventory_Types src, Type typeOfSrc, JsonSerializationContext context) {
    // The result is the same empty string whatever src holds.
    return new JsonPrimitive(
        ""
        );
  }

}
