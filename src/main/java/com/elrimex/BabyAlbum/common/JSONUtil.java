/*
 * Maps org.json objects onto plain Java objects by reflection. parseJSONObject walks up the
 * target's class chain, skipping static and synthetic fields. For each field whose key is present
 * and non-null, it converts the JSON value with toValue and sets it. toValue calls back into
 * parseJSONObject for nested objects and for list elements that are objects, and creates those
 * with newInstance.
 */
package com.elrimex.BabyAlbum.common;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills response objects from JSON: each key goes into the declared field of the same name, in
 * the object's class and its superclasses. Absent or null keys leave the field as it is.
 */
public class JSONUtil {

	public static void parseJSONObject(JSONObject json, Object target) throws Exception {
		for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				// Synthetic fields include the hidden outer-instance reference of inner classes,
				// which must not be overwritten from JSON.
				if (field.isSynthetic() || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				String name = field.getName();
				if (!json.has(name) || json.isNull(name)) {
					continue;
				}
				field.setAccessible(true);
				field.set(target, toValue(json.get(name), field, target));
			}
		}
	}

	private static Object toValue(Object value, Field field, Object owner) throws Exception {
		Class<?> type = field.getType();
		if (type == String.class) {
			// Any JSON value becomes its string form; for example, the number 5 becomes "5".
			return String.valueOf(value);
		} else if (type == int.class || type == Integer.class) {
			// Numbers are narrowed directly, so 3.9 becomes 3. Strings are trimmed and parsed, so
			// " 42 " gives 42, and a non-numeric string throws NumberFormatException.
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
		} else if (type == long.class || type == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
		} else if (type == double.class || type == Double.class) {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
		} else if (type == boolean.class || type == Boolean.class) {
			String text = value.toString();
			// Only true or YES in any case, or the exact text 1, give true. The JSON number 1
			// prints as "1" and counts, but 1.0 prints as "1.0" and gives false.
			return "true".equalsIgnoreCase(text) || "YES".equalsIgnoreCase(text) || "1".equals(text);
		} else if (List.class.isAssignableFrom(type)) {
			// The element type comes from the field's generic declaration, so the field must be
			// declared with a type argument, and the JSON value must be an array.
			Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				Object item = array.get(i);
				if (item instanceof JSONObject) {
					Object element = newInstance(itemType, owner);
					parseJSONObject((JSONObject) item, element);
					list.add(element);
				} else {
					// Elements that are not objects are added as JSONArray returns them, converted
					// only when the element type is String.
					list.add(itemType == String.class ? String.valueOf(item) : item);
				}
			}
			return list;
		} else if (value instanceof JSONObject) {
			Object nested = newInstance(type, owner);
			parseJSONObject((JSONObject) value, nested);
			return nested;
		}
		return value;
	}

	/**
	 * Non-static inner classes are created with the owning response as their outer instance.
	 */
	private static Object newInstance(Class<?> type, Object owner) throws Exception {
		// A non-static nested class takes its enclosing instance as a hidden first constructor
		// argument. owner is passed in that place, so such classes must be nested in the class of
		// the object being filled.
		if (type.getEnclosingClass() != null && !Modifier.isStatic(type.getModifiers())) {
			Constructor<?> constructor = type.getDeclaredConstructor(type.getEnclosingClass());
			constructor.setAccessible(true);
			return constructor.newInstance(owner);
		}
		Constructor<?> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}
}
