// Part of the stand-in for the Firebase Realtime Database client (com.google.firebase.database):
// moves values between the JSON-like tree and the app's beans.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tree values are LinkedHashMap, ArrayList, String, Long, Double and Boolean.
 */
final class Beans {
    private Beans() {
    }

    /**
     * A fresh tree copy of the value: maps and lists copied, whole numbers as Long, a bean by its
     * public getters; null entries are left out.
     */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return value instanceof Double || value instanceof Float
                    ? (Object) ((Number) value).doubleValue() : (Object) ((Number) value).longValue();
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toTree(item));
            }
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    putTree(map, String.valueOf(e.getKey()), e.getValue());
                }
                return map;
            }
            // Only public getters are read, whereas Firebase also writes a bean's public fields.
            for (Method getter : value.getClass().getMethods()) {
                String name = getter.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix > 0 && name.length() > prefix && getter.getParameterCount() == 0
                        && getter.getDeclaringClass() != Object.class && !Modifier.isStatic(getter.getModifiers())) {
                    putTree(map, Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), getter.invoke(value));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return map;
    }

    private static void putTree(Map<String, Object> map, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) {
            map.put(key, tree);
        }
    }

    /**
     * The tree value as the given type: numbers converted, beans through their public setters and
     * through private fields that have a public getter, lists and maps by their generic types.
     */
    static Object convert(Object value, Type type) {
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (value == null || c == Object.class) {
            return value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            // Out-of-range values wrap here (3000000000L gives -1294967296), where Firebase throws
            // for a value outside the int range.
            if (c == int.class || c == Integer.class) return n.intValue();
            if (c == long.class || c == Long.class) return n.longValue();
            if (c == double.class || c == Double.class) return n.doubleValue();
            if (c == float.class || c == Float.class) return n.floatValue();
        }
        if (c == String.class) {
            // Any value becomes its toString here, where Firebase throws a DatabaseException when
            // a non-string is read as a String.
            return value.toString();
        }
        if (c == boolean.class || c == Boolean.class) {
            // The value is returned unchecked, while Firebase throws when a boolean is read from a
            // non-boolean value.
            return value;
        }
        if (c.isAssignableFrom(ArrayList.class)) {
            List<Object> list = new ArrayList<>();
            for (Object item : value instanceof Map ? ((Map<?, ?>) value).values() : (List<?>) value) {
                list.add(convert(item, typeArgument(type, 0)));
            }
            return list;
        }
        if (c.isAssignableFrom(HashMap.class)) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put((String) e.getKey(), convert(e.getValue(), typeArgument(type, 1)));
            }
            return map;
        }
        try {
            return toBean((Map<?, ?>) value, c);
        } catch (Exception e) {
            // Failures surface as a RuntimeException, where Firebase throws a DatabaseException.
            throw new RuntimeException("Cannot read " + c.getName() + " from " + value, e);
        }
    }

    private static Type typeArgument(Type type, int index) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[index] : Object.class;
    }

    private static Object toBean(Map<?, ?> map, Class<?> c) throws Exception {
        Constructor<?> constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object bean = constructor.newInstance();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = (String) e.getKey();
            String cap = Character.toUpperCase(key.charAt(0)) + key.substring(1);
            Method setter = method(c, "set" + cap, 1);
            if (setter != null) {
                setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                continue;
            }
            Field field = field(c, key);
            // A public field that has no getter is skipped here, though Firebase also fills public
            // fields.
            if (field != null && (method(c, "get" + cap, 0) != null || method(c, "is" + cap, 0) != null)) {
                field.setAccessible(true);
                field.set(bean, convert(e.getValue(), field.getGenericType()));
            }
            // any other key has nowhere to go and is skipped
        }
        return bean;
    }

    private static Method method(Class<?> c, String name, int parameters) {
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == parameters) {
                return m;
            }
        }
        return null;
    }

    private static Field field(Class<?> c, String name) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                return k.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
