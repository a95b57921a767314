package de.obvara.tools.converter;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converts values between types.
 * <p>
 * A registered {@link IConverter} for the class of the value (or one of its
 * superclasses or interfaces) and the target type is used first. Without one,
 * a value that is an instance of the target type is returned as is, and the
 * standard conversions are tried: to String (and {@link Canonical}), to
 * Boolean and the number types (from numbers and strings) and to List (from
 * arrays, collections and iterators). <code>null</code> converts to
 * <code>null</code>.
 */
public class ConverterRegistry {

	private static final ConverterRegistry ACTIVE = new ConverterRegistry();

	/**
	 * Primitive targets are looked up and converted as their wrapper. So int.class gives an
	 * Integer, and converters must be registered for the wrapper type.
	 */
	private static final Map<Class<?>, Class<?>> WRAPPERS = new HashMap<>();

	static {
		WRAPPERS.put(boolean.class, Boolean.class);
		WRAPPERS.put(byte.class, Byte.class);
		WRAPPERS.put(char.class, Character.class);
		WRAPPERS.put(double.class, Double.class);
		WRAPPERS.put(float.class, Float.class);
		WRAPPERS.put(int.class, Integer.class);
		WRAPPERS.put(long.class, Long.class);
		WRAPPERS.put(short.class, Short.class);
	}

	/**
	 * The shared registry.
	 */
	public static ConverterRegistry get() {
		return ACTIVE;
	}

	/**
	 * The order of the set is the lookup order: the class, then its interfaces depth first, then
	 * the superclass and its interfaces. For an ArrayList, a converter for List is found before
	 * one for AbstractList.
	 */
	private static void collectTypes(Class<?> clazz, Set<Class<?>> types) {
		for (Class<?> current = clazz; current != null; current = current
				.getSuperclass()) {
			types.add(current);
			collectInterfaces(current, types);
		}
	}

	private static void collectInterfaces(Class<?> clazz, Set<Class<?>> types) {
		for (Class<?> each : clazz.getInterfaces()) {
			// Only interfaces not seen yet are descended, so an interface reached twice is listed
			// once, at its first place.
			if (types.add(each)) {
				collectInterfaces(each, types);
			}
		}
	}

	private final Map<Class<?>, Map<Class<?>, IConverter<?, ?>>> converters = new HashMap<>();

	protected ConverterRegistry() {
		super();
	}

	/**
	 * Convert <code>value</code> to <code>targetType</code>, see the class
	 * comment.
	 * 
	 * @throws ConversionException
	 *             if there is no way to convert the value or the conversion
	 *             fails
	 */
	@SuppressWarnings("unchecked")
	public <T> T convert(Object value, Class<T> targetType)
			throws ConversionException {
		// null gives null, even for a primitive target type.
		if (value == null) {
			return null;
		}
		Class<?> target = targetType.isPrimitive() ? WRAPPERS.get(targetType)
				: targetType;
		IConverter<Object, ?> converter = (IConverter<Object, ?>) lookupConverter(
				value.getClass(), target);
		if (converter != null) {
			// A ClassCastException from inside the converter, for example for a value of the wrong
			// source type, becomes a ConversionException. The cast to T is unchecked, so a wrong
			// result type fails only at the caller.
			try {
				return (T) converter.convert(value);
			} catch (ClassCastException e) {
				throw new ConversionException(e);
			}
		}
		// A Canonical target never returns the value as is; it goes on to the registered or string
		// form.
		if (target != Canonical.class && target.isInstance(value)) {
			return (T) value;
		}
		return (T) basicConvert(value, target);
	}

	protected Object basicConvert(Object value, Class<?> target)
			throws ConversionException {
		if (target == String.class || target == Canonical.class) {
			return toString(value);
		}
		if (target == Boolean.class) {
			return toBoolean(value);
		}
		// Number targets other than the six wrapper types reach toNumber and fail there.
		if (Number.class.isAssignableFrom(target)) {
			return toNumber(value, target);
		}
		if (target == List.class || target == Collection.class
				|| target == Iterable.class) {
			return toList(value);
		}
		if (target == Object.class) {
			return value;
		}
		throw new ConversionException("can not convert " //$NON-NLS-1$
				+ value.getClass().getName() + " to " + target.getName()); //$NON-NLS-1$
	}

	/**
	 * The converter registered for <code>sourceType</code> (or one of its
	 * supertypes) and <code>targetType</code>.
	 * 
	 * @return the converter or <code>null</code>
	 */
	public synchronized IConverter<?, ?> lookupConverter(Class<?> sourceType,
			Class<?> targetType) {
		Set<Class<?>> types = new LinkedHashSet<>();
		collectTypes(sourceType, types);
		for (Class<?> type : types) {
			Map<Class<?>, IConverter<?, ?>> byTarget = converters.get(type);
			if (byTarget != null) {
				IConverter<?, ?> result = byTarget.get(targetType);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Register <code>converter</code> for its source and target type; it
	 * replaces a converter registered for the same types.
	 */
	public synchronized void registerConverter(IConverter<?, ?> converter) {
		converters
				.computeIfAbsent(converter.getSourceType(), k -> new HashMap<>())
				.put(converter.getTargetType(), converter);
	}

	protected Boolean toBoolean(Object value) throws ConversionException {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			// Any nonzero number is true, NaN included.
			return ((Number) value).doubleValue() != 0;
		}
		String text = toString(value).trim();
		if ("true".equalsIgnoreCase(text)) { //$NON-NLS-1$
			return Boolean.TRUE;
		}
		// Case and surrounding blanks are ignored. A blank string is false; any other text, such
		// as "yes", fails.
		if ("false".equalsIgnoreCase(text) || text.isEmpty()) { //$NON-NLS-1$
			return Boolean.FALSE;
		}
		throw new ConversionException("not a boolean: " + text); //$NON-NLS-1$
	}

	protected List<?> toList(Object value) {
		// A List is returned itself, not copied. An Object[] is wrapped by Arrays.asList, so the
		// list is fixed-size and writes go to the array. Object[] is tested before the general
		// array case, which boxes primitive elements one by one.
		if (value instanceof List) {
			return (List<?>) value;
		}
		if (value instanceof Collection) {
			return new ArrayList<>((Collection<?>) value);
		}
		if (value instanceof Object[]) {
			return Arrays.asList((Object[]) value);
		}
		if (value.getClass().isArray()) {
			int length = Array.getLength(value);
			List<Object> result = new ArrayList<>(length);
			for (int i = 0; i < length; i++) {
				result.add(Array.get(value, i));
			}
			return result;
		}
		if (value instanceof Iterable) {
			List<Object> result = new ArrayList<>();
			for (Object each : (Iterable<?>) value) {
				result.add(each);
			}
			return result;
		}
		// The iterator is used up by this call.
		if (value instanceof Iterator) {
			List<Object> result = new ArrayList<>();
			for (Iterator<?> it = (Iterator<?>) value; it.hasNext();) {
				result.add(it.next());
			}
			return result;
		}
		// Any other value becomes a one-element list.
		return Collections.singletonList(value);
	}

	protected Number toNumber(Object value, Class<?> target)
			throws ConversionException {
		try {
			// Numbers are narrowed like Java casts: 3.9 to Integer gives 3, and 300 to Byte gives
			// 44.
			if (value instanceof Number) {
				Number number = (Number) value;
				if (target == Integer.class) {
					return number.intValue();
				}
				if (target == Long.class) {
					return number.longValue();
				}
				if (target == Float.class) {
					return number.floatValue();
				}
				if (target == Double.class) {
					return number.doubleValue();
				}
				if (target == Short.class) {
					return number.shortValue();
				}
				if (target == Byte.class) {
					return number.byteValue();
				}
			}
			// Other values go through their trimmed string form. " 42 " gives 42; "3.5" to Integer
			// throws NumberFormatException, which is wrapped below.
			String text = toString(value).trim();
			if (target == Integer.class) {
				return Integer.valueOf(text);
			}
			if (target == Long.class) {
				return Long.valueOf(text);
			}
			if (target == Float.class) {
				return Float.valueOf(text);
			}
			if (target == Double.class) {
				return Double.valueOf(text);
			}
			if (target == Short.class) {
				return Short.valueOf(text);
			}
			if (target == Byte.class) {
				return Byte.valueOf(text);
			}
		} catch (NumberFormatException e) {
			throw new ConversionException(e);
		}
		throw new ConversionException("can not convert to " + target.getName()); //$NON-NLS-1$
	}

	protected String toString(Object value) {
		// A char[] gives its characters, not the array's identity text.
		if (value instanceof char[]) {
			return new String((char[]) value);
		}
		return String.valueOf(value);
	}
}
