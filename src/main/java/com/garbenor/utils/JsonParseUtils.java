package com.garbenor.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds model objects from org.json values: public or private fields take the value of the key
 * of the same name; List fields need a JsonClass; ids come from JsonIdKey or IdField keys.
 */
public class JsonParseUtils {

	/**
	 * Uses a (JSONObject) constructor when the class has one, else an (id) or no-argument one.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T parseObject(Class<T> cls, JSONObject json) {
		if (cls == String.class) {
			return (T) json.toString();
		}
		try {
			for (Constructor<?> c : cls.getDeclaredConstructors()) {
				Class<?>[] types = c.getParameterTypes();
				if (types.length == 1 && types[0] == JSONObject.class) {
					c.setAccessible(true);
					return (T) c.newInstance(json);
				}
			}
			T object;
			String idKey = idKey(cls, json);
			if (idKey != null) {
				Constructor<T> c = cls.getDeclaredConstructor(String.class);
				c.setAccessible(true);
				object = c.newInstance(json.optString(idKey, null));
			} else {
				Constructor<T> c = cls.getDeclaredConstructor();
				c.setAccessible(true);
				object = c.newInstance();
			}
			fillFields(json, object);
			return object;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("can not build " + cls.getName(), e);
		}
	}

	/**
	 * The key that holds the id for cls, or null when cls is built without an id.
	 */
	private static String idKey(Class<?> cls, JSONObject json) {
		try {
			cls.getDeclaredConstructor(String.class);
		} catch (NoSuchMethodException e) {
			return null;
		}
		JsonIdKey key = cls.getAnnotation(JsonIdKey.class);
		if (key != null) {
			String[] keys = key.value().split(",");
			for (String k : keys) {
				if (json.has(k.trim())) {
					return k.trim();
				}
			}
			return keys[0].trim();
		}
		IdField field = cls.getAnnotation(IdField.class);
		return field != null ? field.name() : "id";
	}

	public static void fillFields(JSONObject json, Object object) {
		for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || Modifier.isTransient(mod) || json.isNull(f.getName())) {
					continue;
				}
				try {
					Object value = readValue(f, json.get(f.getName()));
					if (value != null) {
						f.setAccessible(true);
						f.set(object, value);
					}
				} catch (Exception e) {
					// a value of another type than the field's is left out
				}
			}
		}
	}

	private static Object readValue(Field f, Object value) {
		Class<?> type = f.getType();
		JsonClass jsonClass = f.getAnnotation(JsonClass.class);
		if (List.class.isAssignableFrom(type)) {
			return value instanceof JSONArray && jsonClass != null ? parseArrays((JSONArray) value, jsonClass.value()) : null;
		}
		if (value instanceof JSONObject) {
			Class<?> cls = jsonClass != null ? jsonClass.value() : type;
			return parseObject(cls, (JSONObject) value);
		}
		return convert(type, value);
	}

	public static <T> List<T> parseArrays(JSONArray array, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			Object value = array.opt(i);
			T item = value instanceof JSONObject ? parseObject(cls, (JSONObject) value) : cls.cast(convert(cls, value));
			if (item != null) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * The list under key, empty when the key holds no array.
	 */
	public static <T> List<T> parseList(JSONObject json, String key, Class<T> cls) {
		JSONArray array = json.optJSONArray(key);
		return array == null ? new ArrayList<T>() : parseArrays(array, cls);
	}

	private static Object convert(Class<?> type, Object value) {
		String text = String.valueOf(value);
		if (type == String.class) {
			return text;
		} else if (type == int.class || type == Integer.class) {
			return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(text);
		} else if (type == long.class || type == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(text);
		} else if (type == double.class || type == Double.class) {
			return Double.parseDouble(text);
		} else if (type == float.class || type == Float.class) {
			return Float.parseFloat(text);
		} else if (type == boolean.class || type == Boolean.class) {
			return value instanceof Boolean ? value : "1".equals(text) || "true".equalsIgnoreCase(text);
		}
		return type.isInstance(value) ? value : null;
	}
}
