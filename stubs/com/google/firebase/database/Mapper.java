// Stand-in for the Firebase Realtime Database client: turns objects into the tree's plain values
// and back, by their getters and setters, as the real client does.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

class Mapper {

    /** Strings, Booleans and numbers as they are (whole numbers as Long), maps and objects as children. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        // Other number types, such as BigDecimal, are truncated to long here; the real client
        // throws on them.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        TreeMap<String, Object> children = new TreeMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    put(children, entry.getKey().toString(), toTree(entry.getValue()));
                }
            } else {
                // Only get-methods are read; the real client also reads public fields and
                // is-getters, honours Exclude and PropertyName, and handles lists and enums.
                for (Method getter : value.getClass().getMethods()) {
                    String name = getter.getName();
                    if (name.startsWith("get") && name.length() > 3 && getter.getParameterTypes().length == 0
                            && !Modifier.isStatic(getter.getModifiers()) && !name.equals("getClass")) {
                        put(children, property(name), toTree(getter.invoke(value)));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + value.getClass().getName(), e);
        }
        return children.isEmpty() ? null : children;
    }

    static Object fromTree(Object node, Type type) {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (node == null || raw == Object.class && !(node instanceof Map)) {
            return node;
        }
        if (raw == String.class) {
            // Any node becomes a String via toString; the real client throws on non-string values.
            return node.toString();
        }
        if (raw == int.class || raw == Integer.class) {
            return ((Number) node).intValue();
        }
        if (raw == long.class || raw == Long.class) {
            return ((Number) node).longValue();
        }
        if (raw == double.class || raw == Double.class) {
            return ((Number) node).doubleValue();
        }
        if (raw == boolean.class || raw == Boolean.class) {
            return node;
        }
        if (!(node instanceof Map)) {
            throw new IllegalArgumentException("Cannot read " + node + " as " + raw.getName());
        }
        Map<?, ?> children = (Map<?, ?>) node;
        try {
            if (raw.isAssignableFrom(HashMap.class)) {
                Type valueType = type instanceof ParameterizedType
                        ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
                HashMap<Object, Object> map = new HashMap<>();
                for (Map.Entry<?, ?> entry : children.entrySet()) {
                    map.put(entry.getKey(), fromTree(entry.getValue(), valueType));
                }
                return map;
            }
            Object bean = raw.getConstructor().newInstance();
            for (Method setter : raw.getMethods()) {
                String name = setter.getName();
                if (name.startsWith("set") && name.length() > 3 && setter.getParameterTypes().length == 1) {
                    Object child = children.get(property(name));
                    // Keys with no setter are skipped silently; the real client logs a warning for
                    // them.
                    if (child != null) {
                        setter.invoke(bean, fromTree(child, setter.getGenericParameterTypes()[0]));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read " + raw.getName(), e);
        }
    }

    /** getFajr and setFajr give fajr, getAdmin_email gives admin_email: leading capitals lower-cased. */
    private static String property(String accessor) {
        String name = accessor.substring(3);
        int capitals = 0;
        while (capitals < name.length() && Character.isUpperCase(name.charAt(capitals))) {
            capitals++;
        }
        return name.substring(0, capitals).toLowerCase() + name.substring(capitals);
    }

    private static void put(Map<String, Object> children, String key, Object value) {
        if (value != null) {
            children.put(key, value);
        }
    }
}
