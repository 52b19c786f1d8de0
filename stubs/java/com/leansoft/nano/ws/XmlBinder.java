package com.leansoft.nano.ws;

import com.leansoft.nano.annotation.Element;
import com.leansoft.nano.annotation.Order;
import com.leansoft.nano.annotation.RootElement;

import org.w3c.dom.Node;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement for the Nano SOAP library (com.leansoft.nano), which no registry serves.
 * Writes objects as XML and binds DOM elements to objects, through their {@link Element} fields:
 * the element name is the field name (or {@link Element#name()}), inherited fields come first,
 * then each class's fields by {@link Order}.
 */
final class XmlBinder {

	private XmlBinder() {
	}

	static String rootName(Class<?> type) {
		RootElement root = type.getAnnotation(RootElement.class);
		return root != null ? root.name() : type.getSimpleName();
	}

	/**
	 * The object as the root element named by its {@link RootElement}; null fields are left out.
	 */
	static void write(StringBuilder xml, Object object) throws IllegalAccessException {
		RootElement root = object.getClass().getAnnotation(RootElement.class);
		String namespace = root != null ? root.namespace() : "";
		String tag = namespace.isEmpty() ? rootName(object.getClass()) : "ns:" + rootName(object.getClass());
		xml.append('<').append(tag);
		if (!namespace.isEmpty()) {
			xml.append(" xmlns:ns=\"").append(escape(namespace)).append('"');
		}
		xml.append('>');
		writeFields(xml, object);
		xml.append("</").append(tag).append('>');
	}

	private static void writeFields(StringBuilder xml, Object object) throws IllegalAccessException {
		for (Field field : fields(object.getClass())) {
			Object value = field.get(object);
			if (value instanceof List) {
				for (Object item : (List<?>) value) {
					if (item != null) {
						writeValue(xml, elementName(field), item);
					}
				}
			} else if (value != null) {
				writeValue(xml, elementName(field), value);
			}
		}
	}

	private static void writeValue(StringBuilder xml, String name, Object value) throws IllegalAccessException {
		xml.append('<').append(name).append('>');
		if (value instanceof Enum) {
			xml.append(escape(((Enum<?>) value).name()));
		} else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			xml.append(escape(value.toString()));
		} else {
			writeFields(xml, value);
		}
		xml.append("</").append(name).append('>');
	}

	/**
	 * A new instance of type filled from the child elements of element, matched by local name;
	 * unknown elements are ignored and fields without an element keep their initial value.
	 */
	static <T> T read(org.w3c.dom.Element element, Class<T> type) throws ReflectiveOperationException {
		T object = type.getDeclaredConstructor().newInstance();
		Map<String, Field> fieldsByName = new HashMap<>();
		for (Field field : fields(type)) {
			fieldsByName.put(elementName(field), field);
		}
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			org.w3c.dom.Element child = (org.w3c.dom.Element) node;
			Field field = fieldsByName.get(localName(child));
			if (field == null) {
				continue;
			}
			if (List.class.isAssignableFrom(field.getType())) {
				Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
				@SuppressWarnings("unchecked")
				List<Object> list = (List<Object>) field.get(object);
				if (list == null) {
					list = new ArrayList<>();
					field.set(object, list);
				}
				Object value = value(child, itemType);
				if (value != null) {
					list.add(value);
				}
			} else {
				Object value = value(child, field.getType());
				if (value != null || !field.getType().isPrimitive()) {
					field.set(object, value);
				}
			}
		}
		return object;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object value(org.w3c.dom.Element element, Class<?> type) throws ReflectiveOperationException {
		if (type == String.class) {
			return element.getTextContent();
		}
		boolean simple = type.isPrimitive() || type.isEnum() || type == Integer.class || type == Long.class
				|| type == Double.class || type == Boolean.class;
		if (!simple) {
			return read(element, type);
		}
		String text = element.getTextContent().trim();
		if (text.isEmpty()) {
			return null;
		}
		if (type == Integer.class || type == int.class) {
			return Integer.valueOf(text);
		}
		if (type == Long.class || type == long.class) {
			return Long.valueOf(text);
		}
		if (type == Double.class || type == double.class) {
			return Double.valueOf(text);
		}
		if (type == Boolean.class || type == boolean.class) {
			return "true".equals(text) || "1".equals(text);
		}
		if (type.isEnum()) {
			return Enum.valueOf((Class) type, text);
		}
		throw new IllegalArgumentException("Cannot bind element " + localName(element) + " to " + type);
	}

	/**
	 * The first element named localName among element and its descendants, depth first.
	 */
	static org.w3c.dom.Element find(org.w3c.dom.Element element, String localName) {
		if (localName.equals(localName(element))) {
			return element;
		}
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				org.w3c.dom.Element found = find((org.w3c.dom.Element) node, localName);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The first child element named localName, or null.
	 */
	static org.w3c.dom.Element child(org.w3c.dom.Element element, String localName) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && localName.equals(localName(node))) {
				return (org.w3c.dom.Element) node;
			}
		}
		return null;
	}

	static String localName(Node node) {
		String name = node.getLocalName();
		if (name == null) {
			name = node.getNodeName();
			name = name.substring(name.indexOf(':') + 1);
		}
		return name;
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<>();
		if (type.getSuperclass() != null && type.getSuperclass() != Object.class) {
			fields.addAll(fields(type.getSuperclass()));
		}
		List<Field> own = new ArrayList<>();
		for (Field field : type.getDeclaredFields()) {
			if (field.isAnnotationPresent(Element.class) && !Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				own.add(field);
			}
		}
		Collections.sort(own, (a, b) -> Integer.compare(order(a), order(b)));
		fields.addAll(own);
		return fields;
	}

	private static int order(Field field) {
		Order order = field.getAnnotation(Order.class);
		return order != null ? order.value() : Integer.MAX_VALUE;
	}

	private static String elementName(Field field) {
		String name = field.getAnnotation(Element.class).name();
		return name.isEmpty() ? field.getName() : name;
	}

	private static String escape(String text) {
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '&': escaped.append("&amp;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&apos;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
