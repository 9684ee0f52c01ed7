// Stand-in for the AIR runtime's FREObject (a host program, not rebuilt): an ActionScript value,
// either an object with named properties, a String or a Number.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) {
        return new FREObject(value);
    }

    /** Only the plain ActionScript Object is made here; its constructor takes no arguments. */
    public static FREObject newObject(String className, FREObject[] constructorArgs) {
        // The AIR runtime can build any ActionScript class here; this stub accepts only Object and
        // ignores constructorArgs.
        if (!"Object".equals(className)) {
            throw new IllegalArgumentException("No such class: " + className);
        }
        return new FREObject(new HashMap<String, FREObject>());
    }

    public FREObject getProperty(String name) {
        return properties().get(name);
    }

    public void setProperty(String name, FREObject propertyValue) {
        properties().put(name, propertyValue);
    }

    public String getAsString() {
        if (!(value instanceof String)) {
            throw new IllegalStateException("Type mismatch: not a String");
        }
        return (String) value;
    }

    public double getAsDouble() {
        if (!(value instanceof Double)) {
            throw new IllegalStateException("Type mismatch: not a Number");
        }
        return (Double) value;
    }

    @SuppressWarnings("unchecked")
    private Map<String, FREObject> properties() {
        if (!(value instanceof Map)) {
            throw new IllegalStateException("Type mismatch: not an Object");
        }
        return (Map<String, FREObject>) value;
    }
}
