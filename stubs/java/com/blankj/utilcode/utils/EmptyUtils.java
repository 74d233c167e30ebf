// Stand-in for the utilcode library (com.blankj:utilcode): empty checks.
package com.blankj.utilcode.utils;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

public class EmptyUtils {

    /**
     * True for null, an empty CharSequence, Collection or Map, and a JSONObject of length 0.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj instanceof JSONObject) {
            return ((JSONObject) obj).length() == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
