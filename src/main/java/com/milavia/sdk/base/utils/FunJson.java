/*
 * Converts between JSON text, org.json objects and lists of model objects. It wraps org.json
 * lookups so that null holders, empty keys and parse errors yield empty containers, defaults or
 * null instead of exceptions, and it reports failures as FunLog warnings. Models implement
 * JsonSerialization: toList builds them by chaining fromJson calls and keeps those whose isLegal
 * is true, while toString serializes them back. mergeNewJObject and clone build new top-level
 * objects from the keys of existing ones.
 */
package com.milavia.sdk.base.utils;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FunJson {

    private FunJson() {
    }

    /**
     * 获取jSON对象
     */
    public static JSONObject toJObject(String jObjStr) {
        // Null, empty or unparsable text gives a new empty object, so callers never receive null.
        if (!TextUtils.isEmpty(jObjStr)) {
            try {
                return new JSONObject(jObjStr);
            } catch (Exception e) {
                // jObjStr fills {0}; the exception is an extra argument, so FunLog appends it as a
                // stack trace.
                FunLog.w("[FunJson|toJObject] build jsonObject failed: {0}", jObjStr, e);
            }
        }
        return new JSONObject();
    }

    /**
     * 获取jSON数组
     */
    public static JSONArray toJArray(String jArrayStr) {
        if (!TextUtils.isEmpty(jArrayStr)) {
            try {
                return new JSONArray(jArrayStr);
            } catch (Exception e) {
                FunLog.w("[FunJson|toJArray] build jsonArray failed: {0}", jArrayStr, e);
            }
        }
        return new JSONArray();
    }

    /**
     * jsonArray 转 list 集合
     */
    public static <T extends JsonSerialization<T>> List<T> toList(String jsonArrayStr, T prototype) {
        return toList(toJArray(jsonArrayStr), prototype);
    }

    /**
     * jsonArray 转 list 集合
     */
    public static <T extends JsonSerialization<T>> List<T> toList(JSONArray jsonArray, T prototype) {
        List<T> list = new ArrayList<>();
        // optJSONObject gives null for an element that is not an object, and that null goes to
        // fromJson.
        if (jsonArray != null && jsonArray.length() != 0) {
            // An exception on any element stops the loop, but elements already added stay in the
            // returned list.
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // each element is parsed by the previously parsed one
                    prototype = prototype.fromJson(jsonArray.optJSONObject(i));
                    // A rejected instance is not added, yet it still parses the next element.
                    if (prototype.isLegal()) {
                        list.add(prototype);
                    }
                }
            } catch (Exception e) {
                FunLog.w("[FPJson|toList] jsonArray to list failed: " + jsonArray, e);
            }
        }
        return list;
    }

    /**
     * jsonArrayStr 转 list 集合
     */
    public static <T> ArrayList<T> toArrayList(String dataJsonArray) {
        ArrayList<T> dataList = new ArrayList<>();
        if (TextUtils.isEmpty(dataJsonArray)) {
            return dataList;
        }
        try {
            JSONArray jsonArray = new JSONArray(dataJsonArray);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Elements keep their raw JSON types, such as JSONObject, String or Integer; the
                // cast is unchecked, so a wrong T fails only where the caller reads an element.
                dataList.add((T) jsonArray.opt(i));
            }
        } catch (Exception e) {
            FunLog.w("[FunJson|toList] dataJsonArray to list failed: {0}", dataJsonArray, e);
        }
        return dataList;
    }

    /**
     * List 转 json Array 字符串
     */
    public static <T extends JsonSerialization<T>> String toString(List<T> list) {
        final JSONArray jArray = new JSONArray();
        if (list != null) {
            for (T type : list) {
                final JSONObject jsonObject = type.toJson();
                // Null or empty objects are left out, so the array can be shorter than the list; a
                // null list gives "[]".
                if (jsonObject != null && jsonObject.length() > 0) {
                    jArray.put(jsonObject);
                }
            }
        }
        return jArray.toString();
    }

    public static void put(JSONObject jsonObject, String key, Object value) {
        try {
            // putOpt does nothing when the key or value is null; values that JSON rejects, such as
            // NaN numbers, throw and are only logged.
            jsonObject.putOpt(key, value);
        } catch (Exception e) {
            FunLog.w("[FunJson|put] key:[{0}], value:[{1}]", key, value, e);
        }
    }

    public static JSONObject optJObject(JSONObject jsonObject, String key) {
        final JSONObject jObject = (jsonObject != null && !TextUtils.isEmpty(key)) ? jsonObject.optJSONObject(key) : null;
        return jObject == null ? new JSONObject() : jObject;
    }

    public static JSONArray optJArray(JSONObject jsonObject, String key) {
        final JSONArray jArray = (jsonObject != null && !TextUtils.isEmpty(key)) ? jsonObject.optJSONArray(key) : null;
        return jArray == null ? new JSONArray() : jArray;
    }

    public static String optString(JSONObject jsonObject, String key) {
        // Empty text is returned when the holder or key is missing; otherwise org.json's optString
        // decides the value.
        final String valueStr = (jsonObject == null || TextUtils.isEmpty(key)) ? null : jsonObject.optString(key);
        return valueStr == null ? "" : valueStr;
    }

    public static String optString(JSONObject jsonObject, String key, String defaultValue) {
        final String valueStr = (jsonObject == null || TextUtils.isEmpty(key)) ? null : jsonObject.optString(key, defaultValue);
        return valueStr == null ? defaultValue : valueStr;
    }

    public static int optInt(JSONObject jsonObject, String key) {
        return (jsonObject == null || TextUtils.isEmpty(key)) ? 0 : jsonObject.optInt(key);
    }

    public static int optInt(JSONObject jsonObject, String key, int defValue) {
        return (jsonObject == null || TextUtils.isEmpty(key)) ? defValue : jsonObject.optInt(key, defValue);
    }

    public static long optLong(JSONObject jsonObject, String key) {
        return (jsonObject == null || TextUtils.isEmpty(key)) ? 0L : jsonObject.optLong(key);
    }

    public static long optLong(JSONObject jsonObject, String key, long defValue) {
        return (jsonObject == null || TextUtils.isEmpty(key)) ? defValue : jsonObject.optLong(key, defValue);
    }

    public static boolean optBool(JSONObject jsonObject, String key) {
        // Returns false for a missing holder, an empty key or an absent value.
        return (jsonObject != null && !TextUtils.isEmpty(key)) && jsonObject.optBoolean(key);
    }


    public static <T> T opt(JSONArray jsonArray, int index) {
        Object element = null;
        if (jsonArray != null) {
            try {
                // get throws for an index out of range or a null value; that is logged and null is
                // returned, and the unchecked cast leaves a wrong T to fail at the caller.
                element = jsonArray.get(index);
            } catch (Exception e) {
                FunLog.w("[FunJson|opt] get value failed from JSONArray", e);
            }
        }
        return (T) element;
    }

    public static JSONObject mergeNewJObject(JSONObject jObjectOrigin, JSONObject jObjectDst) {
        JSONObject jsonObject = new JSONObject();
        if (jObjectOrigin != null) {
            Iterator<String> keys = jObjectOrigin.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Origin keys go in first and destination keys overwrite them, so on a clash the
                // jObjectDst value wins; neither input is changed.
                put(jsonObject, key, jObjectOrigin.opt(key));
            }
        }

        if (jObjectDst != null) {
            Iterator<String> keys = jObjectDst.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(jsonObject, key, jObjectDst.opt(key));
            }
        }
        return jsonObject;
    }

    public static JSONObject clone(JSONObject jsonObject) {
        JSONObject jsonClone = new JSONObject();
        try {
            if (jsonObject != null) {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Copies only top-level keys; if a put fails, the catch returns the keys
                    // copied so far.
                    jsonClone.put(key, jsonObject.get(key));
                }
            }
        } catch (Exception e) {
            FunLog.w("[FunJson|clone] clone JSONObject failed", e);
        }
        return jsonClone;
    }

    /**
     * toList stores and reuses the object that fromJson returns, not the receiver, and isLegal
     * decides whether each result is kept.
     */
    public interface JsonSerialization<T> {
        /**
         * to json
         */
        JSONObject toJson();

        /**
         * from json
         */
        T fromJson(JSONObject jObject);

        /**
         * Legal
         */
        boolean isLegal();
    }
}
