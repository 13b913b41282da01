// Part of the Realtime Database stand-in: maps values to the tree (String, Long, Double, Boolean,
// TreeMap; objects by their public non-static fields; the timestamp placeholder as the current
// time) and back to the classes the code asks for.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

final class DataMapper {

    private DataMapper() {
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        TreeMap<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                return System.currentTimeMillis();
            }
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                put(node, String.valueOf(entry.getKey()), toTree(entry.getValue()));
            }
        } else {
            try {
                // Only public fields are read here, with no getters, so a List is left out because
                // it has no public fields; Firebase also maps getters and stores lists.
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        put(node, field.getName(), toTree(field.get(value)));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(TreeMap<String, Object> node, String key, Object child) {
        if (child != null) {
            node.put(key, child);
        }
    }

    static Object fromTree(Object value, Type type) {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (value == null) {
            return null;
        }
        if (raw == Object.class) {
            return value;
        }
        if (raw == String.class) {
            // A value of the wrong kind gives null here and on the checks below, where Firebase
            // throws a DatabaseException.
            return value instanceof Map ? null : String.valueOf(value);
        }
        if (raw == boolean.class || raw == Boolean.class) {
            return value instanceof Boolean ? value : null;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (raw == int.class || raw == Integer.class) return number.intValue();
            if (raw == long.class || raw == Long.class) return number.longValue();
            if (raw == double.class || raw == Double.class) return number.doubleValue();
            if (raw == float.class || raw == Float.class) return number.floatValue();
            if (raw == short.class || raw == Short.class) return number.shortValue();
            if (raw == byte.class || raw == Byte.class) return number.byteValue();
        }
        if (!(value instanceof Map)) {
            return null;
        }
        Map<?, ?> node = (Map<?, ?>) value;
        try {
            if (Map.class.isAssignableFrom(raw)) {
                Type valueType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
                Map<String, Object> map = raw.isInterface() ? new HashMap<String, Object>() : (Map<String, Object>) raw.getDeclaredConstructor().newInstance();
                for (Map.Entry<?, ?> entry : node.entrySet()) {
                    map.put((String) entry.getKey(), fromTree(entry.getValue(), valueType));
                }
                return map;
            }
            Object object = raw.getDeclaredConstructor().newInstance();
            for (Field field : raw.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Object child = fromTree(node.get(field.getName()), field.getGenericType());
                if (child != null) {
                    field.set(object, child);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot map to " + raw.getName(), e);
        }
    }
}
