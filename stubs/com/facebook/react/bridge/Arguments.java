/*
 * Stand-in for React Native's bridge: makes JS maps and arrays from Java values.
 */
package com.facebook.react.bridge;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.List;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /** Each extra becomes the JS value of its kind; a nested Bundle becomes a map. */
    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = createMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Bundle) {
                map.putMap(key, fromBundle((Bundle) value));
            } else if (value instanceof List) {
                map.putArray(key, fromList((List) value));
            } else if (value.getClass().isArray()) {
                map.putArray(key, fromArray(value));
            } else {
                // Unknown types become their toString() text here, where React Native throws
                // IllegalArgumentException.
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    public static WritableArray fromList(List list) {
        WritableArray array = createArray();
        if (list != null) {
            for (Object item : list) {
                push(array, item);
            }
        }
        return array;
    }

    /** Takes an array of any element type; null gives an empty array. */
    public static WritableArray fromArray(Object array) {
        // Arrays of any element type are accepted here, while React Native converts only a fixed
        // set of array types and throws on others.
        WritableArray result = createArray();
        if (array != null) {
            for (int i = 0; i < Array.getLength(array); i++) {
                push(result, Array.get(array, i));
            }
        }
        return result;
    }

    private static void push(WritableArray array, Object item) {
        if (item == null) {
            array.pushNull();
        } else if (item instanceof String) {
            array.pushString((String) item);
        } else if (item instanceof Boolean) {
            array.pushBoolean((Boolean) item);
        } else if (item instanceof Integer) {
            array.pushInt((Integer) item);
        } else if (item instanceof Number) {
            array.pushDouble(((Number) item).doubleValue());
        } else if (item instanceof Bundle) {
            array.pushMap(fromBundle((Bundle) item));
        } else if (item instanceof List) {
            array.pushArray(fromList((List) item));
        } else if (item.getClass().isArray()) {
            array.pushArray(fromArray(item));
        } else {
            // Uses the same toString() fallback as fromBundle, where React Native throws instead.
            array.pushString(item.toString());
        }
    }
}
