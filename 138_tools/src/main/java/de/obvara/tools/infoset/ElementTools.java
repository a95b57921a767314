package de.obvara.tools.infoset;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.component.IInitializeable;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgs.IBinding;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.reflect.ClassLoaderTools;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IAccessSupport;
import de.obvara.tools.reflect.IClassLoaderSupport;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.Color;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Static helpers to read typed values from, write values to and create objects from infoset
 * elements.
 * <p>
 * A value named <code>name</code> is the attribute <code>name</code> or, if there is no such
 * attribute, the text of the child element <code>name</code>. Objects are created from the
 * attribute "class" (a class name) or "factory" (a factory id); they get the context, are
 * initialized and configured from the element.
 */
public class ElementTools {

	/**
	 * The attribute naming the class of an object.
	 */
	public static final String ATTR_CLASS = "class";

	/**
	 * The attribute naming the factory of an object.
	 */
	public static final String ATTR_FACTORY = "factory";

	/**
	 * The argument under which a factory gets the element to configure the new object.
	 */
	public static final String ARG_CONFIGURATION = "configuration";

	/**
	 * In attributes, quote, newline and tab become character references; a parser would otherwise
	 * turn the whitespace into spaces. Carriage returns are always escaped, or line-end handling
	 * would read them back as newlines. Single quotes need no escape because values go in double
	 * quotes.
	 */
	protected static void appendEscaped(StringBuilder sb, String text, boolean attribute) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append(attribute ? "&quot;" : "\"");
				break;
			case '\n':
				sb.append(attribute ? "&#10;" : "\n");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			case '\t':
				sb.append(attribute ? "&#9;" : "\t");
				break;
			default:
				sb.append(c);
			}
		}
	}

	protected static void appendXML(StringBuilder sb, IElement element, String indent) {
		sb.append(indent).append('<').append(element.getName());
		for (Iterator<String> it = element.attributeNames(); it.hasNext();) {
			String name = it.next();
			// The template, not the resolved value, is written, so templates survive a write and
			// reparse.
			String value = element.attributeTemplate(name);
			if (value == null) {
				continue;
			}
			sb.append(' ').append(name).append("=\"");
			appendEscaped(sb, value, true);
			sb.append('"');
		}
		String text = element.getText();
		boolean hasElements = element.hasElements();
		// Empty text is written as a self-closing tag, so "" is read back as null.
		if (!hasElements && (text == null || text.isEmpty())) {
			sb.append("/>\n");
			return;
		}
		sb.append('>');
		// Text comes before the children. When read back, "x" followed by the indentation is
		// trimmed to "x" again (see ElementFactory.convert).
		if (text != null) {
			appendEscaped(sb, text, false);
		}
		if (hasElements) {
			sb.append('\n');
			for (Iterator<IElement> it = element.elementIterator(); it.hasNext();) {
				appendXML(sb, it.next(), indent + "  ");
			}
			sb.append(indent);
		}
		sb.append("</").append(element.getName()).append(">\n");
	}

	/**
	 * Copy the attributes, the text and (deep) the child elements of <code>source</code> into
	 * <code>target</code>; nothing happens if either is <code>null</code>.
	 */
	public static void copy(IElement target, IElement source) {
		if (target == null || source == null) {
			return;
		}
		for (Iterator<String> it = source.attributeNames(); it.hasNext();) {
			String name = it.next();
			IAttribute attribute = source.attribute(name);
			Object raw = attribute == null ? null : attribute.getRaw();
			// String or null raw values are copied as templates. Other raw objects are kept as
			// objects on the target attribute, which is created from their string form first if
			// missing.
			if (raw instanceof String || raw == null) {
				target.setAttributeTemplate(name, (String) raw);
			} else {
				IAttribute targetAttribute = target.attribute(name);
				if (targetAttribute == null) {
					target.setAttributeTemplate(name, String.valueOf(raw));
					targetAttribute = target.attribute(name);
				}
				targetAttribute.setRaw(raw);
			}
		}
		// Target text is replaced only when the source has text.
		if (source.getText() != null) {
			target.setText(source.getText());
		}
		for (Iterator<IElement> it = source.elementIterator(); it.hasNext();) {
			IElement child = it.next();
			// Children are appended, not merged: copying twice duplicates them.
			copy(target.newElement(child.getName()), child);
		}
	}

	/**
	 * The class named by attribute <code>attribute</code>, loaded with the class loader of
	 * <code>context</code>; <code>dflt</code> if the attribute is absent.
	 */
	public static <T> Class<? extends T> createClass(IElement element, String attribute, Class<T> dflt,
			Object context) throws ObjectCreationException {
		String className = element == null ? null : element.attributeValue(attribute, null);
		// A blank class name counts as absent.
		if (className == null || className.trim().isEmpty()) {
			return dflt;
		}
		return ClassTools.createClass(className, dflt, getClassLoader(context));
	}

	/**
	 * Create a functor from <code>element</code>; <code>null</code> if <code>element</code> is
	 * <code>null</code>.
	 * 
	 * @param owner
	 *            the object the functor is created for (used as context if <code>context</code>
	 *            is <code>null</code>)
	 * @param element
	 *            the element defining the functor
	 * @param type
	 *            the class name to use when the element names none (may be <code>null</code>)
	 * @param context
	 *            the context of the functor
	 */
	public static IFunctor<?> createFunctor(Object owner, IElement element, String type, Object context)
			throws ObjectCreationException {
		if (element == null) {
			return null;
		}
		// The owner stands in as context, for class loading and for the created object.
		Object tmpContext = context == null ? owner : context;
		// The type is used only when the element names neither class nor factory. That branch
		// skips createObject but still initializes and configures.
		if (element.attributeValue(ATTR_CLASS, null) == null && element.attributeValue(ATTR_FACTORY, null) == null
				&& type != null) {
			Class<? extends IFunctor> clazz = ClassTools.createClass(type, IFunctor.class, getClassLoader(tmpContext));
			return initialize(newInstance(clazz), element, tmpContext);
		}
		return createObject(element, IFunctor.class, tmpContext, Args.create());
	}

	/**
	 * Create an object of <code>type</code> from <code>element</code> (see class comment).
	 */
	public static <T> T createObject(IElement element, Class<T> type, Object context, IArgs args)
			throws ObjectCreationException {
		return createObject(element, ATTR_CLASS, type, context, args);
	}

	/**
	 * Create an object of <code>type</code> from <code>element</code>, reading the class name from
	 * attribute <code>classAttribute</code>.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T createObject(IElement element, String classAttribute, Class<T> type, Object context,
			IArgs args) throws ObjectCreationException {
		if (element == null) {
			throw new ObjectCreationException("no element for " + type.getName());
		}
		Object result;
		String className = element.attributeValue(classAttribute, null);
		String factoryId = element.attributeValue(ATTR_FACTORY, null);
		// A class name wins when both class and factory are set.
		if (className != null && !className.trim().isEmpty()) {
			Class<? extends T> clazz = ClassTools.createClass(className, type, getClassLoader(context));
			result = newInstance(clazz);
		} else if (factoryId != null && !factoryId.trim().isEmpty()) {
			// The caller's args are copied so adding the configuration does not change them.
			IArgs factoryArgs = args == null ? Args.create() : args.copy();
			factoryArgs.put(ARG_CONFIGURATION, element);
			result = FactoryTools.createInstance(factoryId, factoryArgs);
			// A null from the factory is returned as null; only non-null results are checked
			// against the type.
			if (result != null && !type.isInstance(result)) {
				throw new ObjectCreationException("factory '" + factoryId + "' created no " + type.getName());
			}
			// Factory objects only get the context. They are not initialized or configured here,
			// since the factory receives the element in the args.
			if (result instanceof IContextSupport && context != null) {
				try {
					((IContextSupport) result).setContext(context);
				} catch (ConfigurationException e) {
					throw new ObjectCreationException(e);
				}
			}
			return (T) result;
		} else if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
			result = newInstance(type);
		} else {
			throw new ObjectCreationException("element '" + element.getName() + "' names no class for "
					+ type.getName());
		}
		return (T) initialize(result, element, context);
	}

	/**
	 * A new element tree from <code>args</code>: non-args values become attributes, nested args
	 * become child elements, collections become indexed child elements.
	 */
	public static IElement toElement(IArgs args) {
		IElement result = ElementFactory.get().createElement("args");
		fill(result, args);
		return result;
	}

	protected static void fill(IElement element, IArgs args) {
		if (args == null) {
			return;
		}
		// The index advances for undefined bindings too, so unnamed values keep their position: in
		// [a, undefined, unnamed] the last is stored as "2".
		int index = 0;
		for (Iterator<IBinding> it = args.bindings(); it.hasNext(); index++) {
			IBinding binding = it.next();
			if (!binding.isDefined()) {
				continue;
			}
			String name = binding.getName() == null ? String.valueOf(index) : binding.getName();
			putValue(element, name, binding.getValue());
		}
	}

	/**
	 * The class loader for <code>context</code>: the context itself if it is a class loader, else
	 * the one of an {@link IClassLoaderSupport} context, else the loader of its class, else the
	 * default class loader.
	 */
	public static ClassLoader getClassLoader(Object context) {
		// Order: the loader itself, then the loader the context supplies, then the loader of a
		// class context, then the loader of the context's class, then the default. Classes loaded
		// by the bootstrap loader report null, so they fall through.
		if (context instanceof ClassLoader) {
			return (ClassLoader) context;
		}
		if (context instanceof IClassLoaderSupport && ((IClassLoaderSupport) context).getClassLoader() != null) {
			return ((IClassLoaderSupport) context).getClassLoader();
		}
		if (context instanceof Class) {
			ClassLoader loader = ((Class<?>) context).getClassLoader();
			if (loader != null) {
				return loader;
			}
		}
		if (context != null && context.getClass().getClassLoader() != null) {
			return context.getClass().getClassLoader();
		}
		return ClassLoaderTools.defaultClassLoader();
	}

	public static boolean getBool(IElement element, String name, boolean dflt) {
		Boolean result = getBooleanObject(element, name, null);
		return result == null ? dflt : result;
	}

	public static boolean getBoolean(IElement element, String name, boolean dflt) {
		return getBool(element, name, dflt);
	}

	/**
	 * The value as boolean ("true", "yes", "on", "1" or "false", "no", "off", "0");
	 * <code>dflt</code> if absent or not readable.
	 */
	public static Boolean getBooleanObject(IElement element, String name, Boolean dflt) {
		String value = getString(element, name, null);
		if (value == null) {
			return dflt;
		}
		switch (value.trim().toLowerCase()) {
		case "true":
		case "yes":
		case "on":
		case "1":
			return Boolean.TRUE;
		case "false":
		case "no":
		case "off":
		case "0":
			return Boolean.FALSE;
		// Unrecognized words such as "maybe" give dflt, not false.
		default:
			return dflt;
		}
	}

	public static char[] getCharArray(IElement element, String name, char[] dflt) {
		String value = getString(element, name, null);
		return value == null ? dflt : value.toCharArray();
	}

	/**
	 * The value as color (see {@link ArgTools#getColor(IArgs, String, Color)}).
	 */
	public static Color getColor(IElement element, String name, Color dflt) {
		String value = getString(element, name, null);
		if (value == null) {
			return dflt;
		}
		// Wrapped in args only to reuse the colour parsing of ArgTools.
		return ArgTools.getColor(Args.createNamed("color", value), "color", dflt);
	}

	/**
	 * The child element <code>name</code>; <code>null</code> if <code>element</code> is
	 * <code>null</code> or has no such child.
	 */
	public static IElement getElement(IElement element, String name) {
		if (element == null) {
			return null;
		}
		return element.element(name);
	}

	public static int getInt(IElement element, String name, int dflt) {
		String value = getString(element, name, null);
		if (value == null) {
			return dflt;
		}
		try {
			// Surrounding blanks are ignored. Non-numbers and overflow give dflt, e.g.
			// "3000000000" for an int.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	public static long getLong(IElement element, String name, long dflt) {
		String value = getString(element, name, null);
		if (value == null) {
			return dflt;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/**
	 * The element at the path of child element names; <code>null</code> if there is none.
	 */
	public static IElement getPathElement(IElement element, String... path) {
		IElement current = element;
		// An empty path returns element itself, even when it is null.
		for (String segment : path) {
			if (current == null) {
				return null;
			}
			current = current.element(segment);
		}
		return current;
	}

	/**
	 * The value at a dotted path: the last segment is the value name, the others are child
	 * element names.
	 */
	public static String getPathString(IElement element, String path, String dflt) {
		if (element == null || path == null) {
			return dflt;
		}
		// "a.b.c" reads value "c" of child "b" of child "a".
		String[] segments = path.split("\\.");
		IElement current = element;
		for (int i = 0; i < segments.length - 1; i++) {
			current = current.element(segments[i]);
			if (current == null) {
				return dflt;
			}
		}
		return getString(current, segments[segments.length - 1], dflt);
	}

	/**
	 * The value as secret: the stored form of a secret (see {@link Secret#parse(String)}) or the
	 * plain value.
	 */
	public static Secret getSecretHide(IElement element, String name, Secret dflt) {
		String value = getString(element, name, null);
		if (value == null) {
			return dflt;
		}
		return Secret.parse(value);
	}

	/**
	 * The value named <code>name</code> (see class comment); <code>dflt</code> if absent.
	 */
	public static String getString(IElement element, String name, String dflt) {
		if (element == null) {
			return dflt;
		}
		// An attribute wins over a child element of the same name.
		String value = element.attributeValue(name, null);
		if (value != null) {
			return value;
		}
		IElement child = element.element(name);
		// A child without text gives dflt, even if it has children.
		if (child != null && child.getText() != null) {
			return child.getText();
		}
		return dflt;
	}

	/**
	 * Give <code>object</code> its context, initialize it and configure it from
	 * <code>element</code>.
	 */
	protected static <T> T initialize(T object, IElement element, Object context) throws ObjectCreationException {
		// Order matters: construction hook, then context, then creation hook, then configuration.
		// This way configure() can rely on the context.
		if (object instanceof IInitializeable) {
			((IInitializeable) object).initializeAfterConstruction();
		}
		if (object instanceof IContextSupport && context != null) {
			try {
				((IContextSupport) object).setContext(context);
			} catch (ConfigurationException e) {
				throw new ObjectCreationException(e);
			}
		}
		if (object instanceof IInitializeable) {
			((IInitializeable) object).initializeAfterCreation();
		}
		if (object instanceof IElementConfigurable) {
			try {
				((IElementConfigurable) object).configure(element);
			} catch (ConfigurationException e) {
				throw new ObjectCreationException(e);
			} catch (RuntimeException e) {
				throw new ObjectCreationException(e);
			}
		}
		return object;
	}

	protected static <T> T newInstance(Class<T> clazz) throws ObjectCreationException {
		try {
			// Any declared no-arg constructor works, also a private one. Classes without one, such
			// as non-static inner classes, fail.
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
			throw new ObjectCreationException("can't create '" + clazz.getName() + "'", e);
		}
	}

	/**
	 * Parse an element from its XML text.
	 */
	public static IElement parseElement(String xml) throws IOException {
		IDocument document = ElementFactory.get().parse(new StringReader(xml));
		return document.getRootElement();
	}

	public static void putBoolean(IElement element, String name, Boolean value) {
		element.setAttributeValue(name, value == null ? null : value.toString());
	}

	/**
	 * Write <code>object</code> as child element <code>name</code> of <code>parent</code> (see
	 * {@link #serialize(Object, IElement, String)}); args are written as nested elements,
	 * collections as indexed children.
	 */
	public static void putObject(IElement parent, String name, Object object) throws ElementSerializationException {
		// Null values write no element, so they read back as absent.
		if (object == null) {
			return;
		}
		if (object instanceof IArgs) {
			fill(parent.newElement(name), (IArgs) object);
			return;
		}
		if (object instanceof Collection) {
			IElement list = parent.newElement(name);
			for (Object item : (Collection<?>) object) {
				// Each item becomes a child "item"; null items are skipped.
				putObject(list, "item", item);
			}
			return;
		}
		serialize(object, parent, name);
	}

	/**
	 * Store the encoded form of <code>secret</code> (see {@link Secret#getEncoded()}) as raw value;
	 * <code>null</code> removes it.
	 */
	public static void putSecretTemplate(IElement element, String name, Secret secret) {
		element.setAttributeTemplate(name, secret == null ? null : secret.getEncoded());
	}

	/**
	 * Null values are skipped and leave no trace.
	 */
	protected static void putValue(IElement element, String name, Object value) {
		if (value == null) {
			return;
		}
		if (value instanceof IArgs) {
			fill(element.newElement(name), (IArgs) value);
		} else if (value instanceof Map) {
			fill(element.newElement(name), ArgTools.toArgs(value));
		} else if (value instanceof Collection || value instanceof Object[]) {
			IElement list;
			// Only a StandardElement gets the list created through this constructor; other element
			// types get a plain child.
			if (element instanceof StandardElement) {
				list = new StandardElement(name, true);
				((StandardElement) element).add((StandardElement) list);
			} else {
				list = element.newElement(name);
			}
			int index = 0;
			for (Object item : (value instanceof Collection ? (Collection<?>) value : java.util.Arrays.asList((Object[]) value))) {
				// Args and maps nest under the position name. Other items become text children
				// "0", "1", and so on. A null item gives an empty child.
				if (item instanceof IArgs || item instanceof Map) {
					putValue(list, String.valueOf(index), item);
				} else {
					list.newElement(String.valueOf(index)).setText(item == null ? null : String.valueOf(item));
				}
				index++;
			}
		} else {
			// The string form is stored. A non-string value is also kept as the raw object on the
			// attribute.
			element.setAttributeTemplate(name, String.valueOf(value));
			IAttribute attribute = element.attribute(name);
			if (attribute != null && !(value instanceof String)) {
				attribute.setRaw(value);
			}
		}
	}

	/**
	 * Write <code>object</code> as new child element <code>name</code> of <code>parent</code>: the
	 * attribute "class" names its class, {@link IElementSerializable} objects write their state.
	 */
	public static void serialize(Object object, IElement parent, String name) throws ElementSerializationException {
		if (object == null) {
			return;
		}
		// The class attribute lets createObject recreate the object. Objects that are not
		// IElementSerializable get nothing else.
		IElement element = parent.newElement(name);
		element.setAttributeValue(ATTR_CLASS, object.getClass().getName());
		if (object instanceof IElementSerializable) {
			((IElementSerializable) object).serialize(element);
		}
	}

	/**
	 * Set the properties of <code>bean</code> from <code>element</code>: each attribute (except
	 * "class" and "factory") and each child element <code>&lt;prop key="name"&gt;value&lt;/prop&gt;</code>
	 * sets the property of that name through its setter; a bean that is an {@link IAccessSupport}
	 * takes the values through {@link IAccessSupport#setValue(String, Object)} instead.
	 */
	public static void setProperties(Object bean, IElement element, ClassLoader classLoader) throws FieldException {
		if (bean == null || element == null) {
			return;
		}
		for (Iterator<String> it = element.attributeNames(); it.hasNext();) {
			String name = it.next();
			// These two select the object and are not properties.
			if (ATTR_CLASS.equals(name) || ATTR_FACTORY.equals(name)) {
				continue;
			}
			setProperty(bean, name, element.attributeValue(name, null), classLoader);
		}
		for (Iterator<IElement> it = element.elementIterator("prop"); it.hasNext();) {
			IElement prop = it.next();
			// "key" is preferred, with "name" as fallback; a prop with neither is ignored.
			String key = prop.attributeValue("key", prop.attributeValue("name", null));
			if (key != null) {
				// A "value" attribute wins over the text. Only prop values are trimmed, attribute
				// values are passed as they are.
				String value = prop.attributeValue("value", prop.getText());
				setProperty(bean, key, value == null ? null : value.trim(), classLoader);
			}
		}
	}

	protected static void setProperty(Object bean, String name, String value, ClassLoader classLoader)
			throws FieldException {
		if (bean instanceof IAccessSupport) {
			((IAccessSupport) bean).setValue(name, value);
			return;
		}
		// An empty name throws StringIndexOutOfBoundsException here.
		String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		Method setter = null;
		for (Method method : bean.getClass().getMethods()) {
			if (method.getName().equals(setterName) && method.getParameterCount() == 1) {
				// A String overload is preferred. Among other overloads the first returned by
				// getMethods() wins, and that order is not specified.
				if (setter == null || method.getParameterTypes()[0] == String.class) {
					setter = method;
				}
			}
		}
		if (setter == null) {
			throw new FieldException("no property '" + name + "' in " + bean.getClass().getName());
		}
		Class<?> type = setter.getParameterTypes()[0];
		Object converted;
		try {
			// Parse failures such as NumberFormatException become FieldException.
			converted = toType(value, type, classLoader);
		} catch (RuntimeException | ObjectCreationException e) {
			throw new FieldException("property '" + name + "' can't take '" + value + "'", e);
		}
		try {
			// Exceptions thrown by the setter arrive wrapped and become FieldException.
			setter.invoke(bean, converted);
		} catch (ReflectiveOperationException e) {
			throw new FieldException("property '" + name + "' can't be set", e);
		}
	}

	/**
	 * Convert an element tree to plain java values: attributes and child elements become map
	 * entries (repeated child names become lists), indexed elements become lists, elements with
	 * text only become strings.
	 */
	public static Object toJavaDeep(IElement element) {
		if (element == null) {
			return null;
		}
		if (element.isIndexed()) {
			List<Object> result = new ArrayList<>();
			for (Iterator<IElement> it = element.elementIterator(); it.hasNext();) {
				result.add(toJavaDeep(it.next()));
			}
			return result;
		}
		// A leaf without text becomes an empty map, not null.
		if (!element.hasAttributes() && !element.hasElements()) {
			return element.getText() == null ? new LinkedHashMap<String, Object>() : element.getText();
		}
		Map<String, Object> result = new LinkedHashMap<>();
		for (Iterator<String> it = element.attributeNames(); it.hasNext();) {
			String name = it.next();
			IAttribute attribute = element.attribute(name);
			result.put(name, attribute == null ? null : attribute.getData());
		}
		for (Iterator<IElement> it = element.elementIterator(); it.hasNext();) {
			IElement child = it.next();
			Object value = toJavaDeep(child);
			// The second occurrence of a name turns the first value into a list. ElementList marks
			// such lists, so a child whose own value is a list is never appended to.
			// <a><x>1</x><x>2</x></a> gives {x=[1, 2]}. An attribute named like the child becomes
			// the first entry.
			if (result.containsKey(child.getName())) {
				Object present = result.get(child.getName());
				List<Object> list;
				if (present instanceof ElementList) {
					list = (ElementList) present;
				} else {
					list = new ElementList();
					list.add(present);
					result.put(child.getName(), list);
				}
				list.add(value);
			} else {
				result.put(child.getName(), value);
			}
		}
		// The marker lists are replaced by plain ArrayLists so callers never see the private type.
		for (Map.Entry<String, Object> entry : result.entrySet()) {
			if (entry.getValue() instanceof ElementList) {
				entry.setValue(new ArrayList<>((ElementList) entry.getValue()));
			}
		}
		return result;
	}

	/**
	 * Marks lists built from repeated child elements in {@link #toJavaDeep(IElement)}.
	 */
	private static class ElementList extends ArrayList<Object> {
		private static final long serialVersionUID = 1L;
	}

	protected static Object toType(String value, Class<?> type, ClassLoader classLoader) throws ObjectCreationException {
		if (value == null) {
			// Primitives cannot take null, so this is rejected instead of passed to the setter.
			if (type.isPrimitive()) {
				throw new IllegalArgumentException("null for " + type.getName());
			}
			return null;
		}
		if (type == String.class || type == Object.class || type == CharSequence.class) {
			return value;
		}
		if (type == int.class || type == Integer.class) {
			// Numbers ignore surrounding blanks; bad formats throw NumberFormatException.
			return Integer.valueOf(value.trim());
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(value.trim());
		}
		if (type == boolean.class || type == Boolean.class) {
			// Unlike getBooleanObject, only "true" (any case) is true: "yes" or "1" give false.
			return Boolean.valueOf(value.trim());
		}
		if (type == double.class || type == Double.class) {
			return Double.valueOf(value.trim());
		}
		if (type == float.class || type == Float.class) {
			return Float.valueOf(value.trim());
		}
		if (type == short.class || type == Short.class) {
			return Short.valueOf(value.trim());
		}
		if (type == byte.class || type == Byte.class) {
			return Byte.valueOf(value.trim());
		}
		if (type == char[].class) {
			return value.toCharArray();
		}
		if (type == Secret.class) {
			return Secret.parse(value);
		}
		if (type == Class.class) {
			// No default class is given, so the class is loaded by name only.
			return ClassTools.createClass(value, null, classLoader);
		}
		if (type.isEnum()) {
			for (Object constant : type.getEnumConstants()) {
				// Enum names match without regard to case, e.g. "red" matches RED.
				if (((Enum<?>) constant).name().equalsIgnoreCase(value.trim())) {
					return constant;
				}
			}
			throw new IllegalArgumentException("no " + type.getName() + " '" + value + "'");
		}
		throw new IllegalArgumentException("can't convert to " + type.getName());
	}

	/**
	 * The XML text of <code>element</code>.
	 */
	public static String toXML(IElement element) {
		StringBuilder sb = new StringBuilder();
		appendXML(sb, element, "");
		return sb.toString();
	}

	/**
	 * Report <code>element</code> (deep) as SAX events to <code>handler</code>.
	 */
	public static void write(ContentHandler handler, IElement element) throws SAXException {
		AttributesImpl attributes = new AttributesImpl();
		for (Iterator<String> it = element.attributeNames(); it.hasNext();) {
			String name = it.next();
			String value = element.attributeTemplate(name);
			// Null templates are skipped, as in appendXML.
			if (value != null) {
				attributes.addAttribute("", name, name, "CDATA", value);
			}
		}
		// No namespaces: local and qualified names are the same.
		handler.startElement("", element.getName(), element.getName(), attributes);
		String text = element.getText();
		if (text != null) {
			// Text is reported before the children, matching appendXML.
			handler.characters(text.toCharArray(), 0, text.length());
		}
		for (Iterator<IElement> it = element.elementIterator(); it.hasNext();) {
			write(handler, it.next());
		}
		handler.endElement("", element.getName(), element.getName());
	}

	/**
	 * Write the XML text of <code>element</code> to <code>writer</code>.
	 */
	public static void write(Writer writer, IElement element) throws IOException {
		writer.write(toXML(element));
	}

	static String toXMLDocument(IDocument document) {
		StringWriter writer = new StringWriter();
		// The declaration always says UTF-8, which matches DocumentTools.save. Other writers must
		// encode the same way.
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		if (document.getRootElement() != null) {
			try {
				// Without a root element, only the declaration is produced.
				write(writer, document.getRootElement());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return writer.toString();
	}

	private ElementTools() {
	}

}
