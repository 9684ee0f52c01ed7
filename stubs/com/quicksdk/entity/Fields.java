// Part of the QuickSDK stand-in (a sign-in and billing service, not rebuilt): the map of field to
// value that its entities keep, for a test to read back and a log line to show.
package com.quicksdk.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Fields {
    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    void put(String name, Object value) {
        fields.put(name, value);
    }

    public Object get(String name) {
        return fields.get(name);
    }

    @Override public String toString() {
        return getClass().getSimpleName() + fields;
    }
}
