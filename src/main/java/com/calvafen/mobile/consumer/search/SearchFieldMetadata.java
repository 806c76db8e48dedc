/*
 * Answers questions about search fields from a JSON array of field descriptors: whether a field is
 * a hierarchy, and which alias the server expects for it. Both lookups match names
 * case-insensitively and stop at the first matching descriptor.
 */
package com.calvafen.mobile.consumer.search;

import com.calvafen.mobile.consumer.util.JsonHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFieldMetadata {

    private final List<JSONObject> fields;

    public SearchFieldMetadata(JSONArray fields) throws JSONException {
        this.fields = JsonHelper.toJsonObjects(fields);
    }

    public boolean isHierarchyField(String fieldName) {
        boolean result = false;
        for (JSONObject field : fields) {
            // optString gives "" for a missing key, so descriptors without Name or FieldType never
            // match a non-empty name.
            if (field.optString("Name").equalsIgnoreCase(fieldName)
                    && field.optString("FieldType").equalsIgnoreCase("HIERARCHY")) {
                result = true;
                break;
            }
        }
        return result;
    }

    public String resolveAlias(final String fieldName) {
        String result = fieldName;
        for (JSONObject field : fields) {
            if (field.optString("Name").equalsIgnoreCase(fieldName)) {
                // A missing Alias falls back to the name and an empty one keeps it; when no
                // descriptor matches, the name is returned unchanged.
                final String alias = field.optString("Alias", fieldName);
                if (!alias.isEmpty()) {
                    result = alias;
                }
                break;
            }
        }
        return result;
    }
}
