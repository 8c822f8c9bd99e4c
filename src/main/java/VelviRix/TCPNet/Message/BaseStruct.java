/*
 * Turns a message object into JSON and back by reflection over its public instance fields,
 * inherited ones included; subclasses only declare fields, and the JSON keys are the field names
 * as spelled.
 */
package VelviRix.TCPNet.Message;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A message body whose public fields travel as one JSON object under their own names; byte arrays
 * travel as Base64 text.
 */
public class BaseStruct {
    private static final Gson gson = new Gson();

    public String toJson() throws IllegalAccessException {
        JsonObject json = new JsonObject();
        // getFields returns fields in no fixed order, so key order in the output can vary;
        // receivers must match keys by name.
        for (Field field : getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Object value = field.get(this);
            // Example: Params {1, 2} becomes "AQI=", which unJson decodes back to the same two
            // bytes.
            if (value instanceof byte[]) {
                value = Base64.getEncoder().encodeToString((byte[]) value);
            }
            json.add(field.getName(), gson.toJsonTree(value));
        }
        return json.toString();
    }

    /**
     * Fills target's public fields from the JSON object in json; fields it doesn't name keep their
     * values.
     */
    public void unJson(byte[] json, BaseStruct target) {
        // Text that is not JSON, or not a JSON object, throws an unchecked Gson or state exception
        // here; only IllegalAccessException is caught below.
        JsonObject object = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Field field : target.getClass().getFields()) {
            JsonElement value = object.get(field.getName());
            if (value == null || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                if (field.getType() == byte[].class) {
                    // A JSON null yields a null array; any other value must be a Base64 string.
                    field.set(target, value.isJsonNull() ? null : Base64.getDecoder().decode(value.getAsString()));
                } else {
                    field.set(target, gson.fromJson(value, field.getType()));
                }
            } catch (IllegalAccessException e) {
                System.out.println("BaseStruct.unJson: " + e.getMessage());
            }
        }
    }
}
