package de.obvara.tools.functor;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.lang.reflect.Array;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.StringEvaluatorTools;
import de.obvara.tools.functor.IArgs.IBinding;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.util.Arrays;

/**
 * Static helpers to read typed values from and to write values into {@link IArgs}.
 * <p>
 * Names given to the getters may be paths: when no entry carries the full name, "a.b.c" reads
 * entry "c" of the nested args "b" of the nested args "a". The plain getters give the default when
 * a value can not be converted; the "Strict" getters throw an {@link IllegalArgumentException}
 * then. A missing value gives the default; a value explicitly set to <code>null</code> gives
 * <code>null</code> for {@link #getString(IArgs, String, String)} and
 * {@link #getObject(IArgs, String, Object)}, the default otherwise.
 * <p>
 * The textual form of args ({@link #toArgString(IArgs)}, {@link #toArgs(Object)}) is JSON like:
 * <code>{"name":"value","nested":{"a":1},"list":[1,2]}</code>; when reading, names and simple
 * values may be unquoted, "=" may stand for ":" and the outer braces may be left out
 * (<code>name=value,other=1</code>).
 */
public class ArgTools {

	/**
	 * The value of a declared entry that holds no value. A function given to
	 * {@link #applyDeep(IArgs, Function)} may return it to undefine an entry.
	 */
	public static final Object UNDEFINED = Undefined.INSTANCE;

	/**
	 * The serializable marker behind {@link ArgTools#UNDEFINED}.
	 */
	private static enum Undefined {
		/**
		 * An enum constant stays a singleton after serialization, so identity checks against
		 * UNDEFINED also hold for deserialized args.
		 */
		INSTANCE;

		@Override
		public String toString() {
			return "<undefined>";
		}
	}

	/**
	 * Reads the textual form of args.
	 */
	static class Parser {

		private final String text;

		private int pos;

		Parser(String text) {
			this.text = text;
		}

		IllegalArgumentException error(String message) {
			return new IllegalArgumentException(message + " at " + pos + " in '" + text + "'");
		}

		boolean atEnd() {
			skipSpace();
			return pos >= text.length();
		}

		char peek() {
			skipSpace();
			// (char) 0 marks the end of the text; parseArgs hands it to parseMembers as the end of
			// braceless input.
			return pos < text.length() ? text.charAt(pos) : (char) 0;
		}

		IArgs parseArgs() {
			skipSpace();
			IArgs result;
			// A top level list becomes positional entries; anything else without braces is read as
			// members up to the end, e.g. "a=1,b=2".
			if (peek() == '{') {
				result = parseObject();
			} else if (peek() == '[') {
				result = Args.create();
				for (Object item : parseArray()) {
					result.add(item);
				}
			} else {
				result = parseMembers((char) 0);
			}
			// Input after a complete value is refused, so "{a:1}x" throws.
			if (!atEnd()) {
				throw error("unexpected input");
			}
			return result;
		}

		List<Object> parseArray() {
			// Callers have seen '[' through peek, which has already skipped the space before it.
			pos++; // [
			List<Object> result = new ArrayList<>();
			if (peek() == ']') {
				pos++;
				return result;
			}
			while (true) {
				result.add(parseValue());
				char c = peek();
				// The separator or closing bracket is consumed before it is checked; at the end of
				// the text c is 0 and throws.
				pos++;
				if (c == ']') {
					return result;
				}
				if (c != ',') {
					throw error("',' or ']' expected");
				}
			}
		}

		IArgs parseMembers(char end) {
			IArgs result = Args.create();
			// Catches "{}"; with end 0 it also ends braceless text that holds nothing.
			if (peek() == end) {
				return result;
			}
			while (true) {
				String name;
				char c = peek();
				if (c == '"' || c == '\'') {
					name = parseQuoted();
				} else {
					// An unquoted name runs up to ':', '=', ',' or '}' and is trimmed, so "a b=1"
					// gives the name "a b".
					name = parseToken(":=,}");
				}
				c = peek();
				if (c != ':' && c != '=') {
					throw error("':' expected");
				}
				pos++;
				result.put(name, parseValue());
				c = peek();
				if (c == end) {
					return result;
				}
				// ';' is accepted as a separator like ','.
				if (c != ',' && c != ';') {
					throw error("',' expected");
				}
				pos++;
			}
		}

		IArgs parseObject() {
			pos++; // {
			IArgs result = parseMembers('}');
			// parseMembers returns at '}' without consuming it; it is checked and consumed here.
			if (peek() != '}') {
				throw error("'}' expected");
			}
			pos++;
			return result;
		}

		String parseQuoted() {
			// The opening quote decides the closing one, so a double quote may stand unescaped
			// inside single quotes.
			char quote = text.charAt(pos++);
			StringBuilder sb = new StringBuilder();
			while (pos < text.length()) {
				char c = text.charAt(pos++);
				if (c == quote) {
					return sb.toString();
				}
				// A backslash as the last character is kept as a plain backslash, and the missing
				// closing quote then throws.
				if (c == '\\' && pos < text.length()) {
					c = text.charAt(pos++);
					switch (c) {
					case 'n':
						sb.append('\n');
						break;
					case 'r':
						sb.append('\r');
						break;
					case 't':
						sb.append('\t');
						break;
					case 'b':
						sb.append('\b');
						break;
					case 'f':
						sb.append('\f');
						break;
					case 'u':
						if (pos + 4 > text.length()) {
							throw error("bad escape");
						}
						sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
						pos += 4;
						break;
					default:
						// Any other escaped character stands for itself, e.g. \x gives x, \" gives
						// a double quote.
						sb.append(c);
					}
				} else {
					sb.append(c);
				}
			}
			throw error("unterminated string");
		}

		String parseToken(String stops) {
			skipSpace();
			int start = pos;
			while (pos < text.length() && stops.indexOf(text.charAt(pos)) < 0) {
				pos++;
			}
			// Spaces inside a token are kept; only its ends are trimmed.
			String token = text.substring(start, pos).trim();
			// Only names (stops with ':') must be non-empty; an empty value such as "a=" is read
			// as an empty string.
			if (token.isEmpty() && stops.indexOf(':') >= 0) {
				throw error("name expected");
			}
			return token;
		}

		Object parseValue() {
			char c = peek();
			if (c == '{') {
				return parseObject();
			}
			if (c == '[') {
				return parseArray();
			}
			if (c == '"' || c == '\'') {
				return parseQuoted();
			}
			// Unquoted values end at ',', ';', '}' or ']'; ':' and '=' may appear in them, e.g.
			// "t=12:30" gives "12:30".
			String token = parseToken(",;}]");
			// Only exact lowercase null, true and false are keywords; "True" stays a string.
			switch (token) {
			case "null":
				return null;
			case "true":
				return Boolean.TRUE;
			case "false":
				return Boolean.FALSE;
			default:
				return parseNumber(token);
			}
		}

		Object parseNumber(String token) {
			// Up to 18 digits always fit a long; values in int range become Integer, e.g. 5 gives
			// Integer, 3000000000 gives Long.
			if (token.matches("-?\\d{1,18}")) {
				long value = Long.parseLong(token);
				if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
					return (int) value;
				}
				return value;
			}
			// Longer integers and decimals become Double; a leading '+' or a bare ".5" do not
			// match and stay strings.
			if (token.matches("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?")) {
				return Double.valueOf(token);
			}
			return token;
		}

		void skipSpace() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}
	}

	/**
	 * Replace in <code>args</code> and all nested args every non-args value with the result of
	 * <code>function</code>; a result of {@link #UNDEFINED} undefines the entry.
	 * 
	 * @return <code>args</code>
	 */
	public static IArgs applyDeep(IArgs args, Function<IBinding, Object> function) {
		if (args == null) {
			return null;
		}
		for (Iterator<IBinding> it = args.bindings(); it.hasNext();) {
			IBinding binding = it.next();
			// Declared entries without value stay undefined; the function never sees them.
			if (!binding.isDefined()) {
				continue;
			}
			Object value = binding.getValue();
			if (value instanceof IArgs) {
				// Nested args are descended into, not passed to the function; lists are plain
				// values and reach the function whole.
				applyDeep((IArgs) value, function);
				continue;
			}
			// The value is written through the binding while the iteration runs; no entry is added
			// or removed.
			binding.setValue(function.apply(binding));
		}
		return args;
	}

	protected static void appendArgString(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof IArgs) {
			IArgs args = (IArgs) value;
			// Args with any name are written as an object, purely positional args as an array.
			boolean named = !args.names().isEmpty();
			sb.append(named ? '{' : '[');
			int index = 0;
			boolean first = true;
			for (Iterator<IBinding> it = args.bindings(); it.hasNext(); index++) {
				IBinding binding = it.next();
				// Undefined entries are left out of the text, so they do not survive a round trip.
				if (!binding.isDefined()) {
					continue;
				}
				if (!first) {
					sb.append(',');
				}
				first = false;
				if (named) {
					// A positional entry among named ones is keyed by its index, as toMap does;
					// the third entry gets "2".
					appendQuoted(sb, binding.getName() == null ? String.valueOf(index) : binding.getName());
					sb.append(':');
				}
				appendArgString(sb, binding.getValue());
			}
			sb.append(named ? '}' : ']');
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				appendQuoted(sb, String.valueOf(entry.getKey()));
				sb.append(':');
				appendArgString(sb, entry.getValue());
			}
			sb.append('}');
		} else if (value instanceof Collection || (value.getClass().isArray() && !(value instanceof char[]))) {
			sb.append('[');
			boolean first = true;
			for (Object item : asList(value)) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				appendArgString(sb, item);
			}
			sb.append(']');
		} else if (value instanceof Boolean || value instanceof Number) {
			// Numbers and booleans go unquoted, so they read back typed; a double 2.0 reads back
			// as Double.
			sb.append(value);
		} else if (value instanceof char[]) {
			appendQuoted(sb, new String((char[]) value));
		} else {
			// Any other object is written as its quoted string form and reads back as a string.
			appendQuoted(sb, String.valueOf(value));
		}
	}

	protected static void appendQuoted(StringBuilder sb, String value) {
		sb.append('"');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '"':
			case '\\':
				sb.append('\\').append(c);
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}

	protected static List<Object> asList(Object value) {
		List<Object> result = new ArrayList<>();
		if (value instanceof Collection) {
			result.addAll((Collection<?>) value);
		} else if (value != null && value.getClass().isArray()) {
			int length = Array.getLength(value);
			for (int i = 0; i < length; i++) {
				result.add(Array.get(value, i));
			}
		} else if (value instanceof IArgs) {
			for (Iterator<IBinding> it = ((IArgs) value).bindings(); it.hasNext();) {
				result.add(it.next().getValue());
			}
		}
		return result;
	}

	/**
	 * A new empty args instance.
	 */
	public static IArgs createArgs() {
		return Args.create();
	}

	/**
	 * The value of <code>name</code> if it is an instance of <code>clazz</code>, else the value of
	 * <code>dflt</code> (which may be <code>null</code>).
	 * 
	 * @throws IllegalArgumentException
	 *             when a value is present that is no instance of <code>clazz</code>
	 */
	public static <T> T get(IArgs args, String name, Class<T> clazz, Supplier<? extends T> dflt) {
		Object value = getPath(args, name);
		if (value == null) {
			// A null supplier gives null; the supplier is called only when no value is present.
			return dflt == null ? null : dflt.get();
		}
		if (clazz.isInstance(value)) {
			return clazz.cast(value);
		}
		throw new IllegalArgumentException("argument '" + name + "' is no " + clazz.getName());
	}

	/**
	 * The value as args: an args value is returned as is, a map or a string is converted.
	 */
	public static IArgs getArgs(IArgs args, String name, IArgs dflt) {
		Object value = getPath(args, name);
		if (value == null) {
			return dflt;
		}
		try {
			IArgs result = toArgs(value);
			// A value that can not be turned into args, or a string that does not parse, gives the
			// default instead of throwing.
			return result == null ? dflt : result;
		} catch (IllegalArgumentException e) {
			return dflt;
		}
	}

	public static boolean getBool(IArgs args, String name, boolean dflt) {
		Boolean result = toBoolean(getPath(args, name));
		// Texts that are no boolean, such as "maybe", give the default.
		return result == null ? dflt : result;
	}

	public static boolean getBoolean(IArgs args, String name, boolean dflt) {
		return getBool(args, name, dflt);
	}

	public static boolean getBoolStrict(IArgs args, String name, boolean dflt) {
		Object value = getPath(args, name);
		// Blank text counts as absent; any other value that is no boolean throws.
		if (isEmpty(value)) {
			return dflt;
		}
		Boolean result = toBoolean(value);
		if (result == null) {
			throw invalid(name, value);
		}
		return result;
	}

	/**
	 * The value as byte array: a byte array is returned as is, a string is read as Base64.
	 */
	public static byte[] getByteArray(IArgs args, String name, byte[] dflt) {
		Object value = getPath(args, name);
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		if (value instanceof String) {
			try {
				// The MIME decoder skips line breaks and other characters outside the Base64
				// alphabet; malformed input gives the default.
				return Base64.getMimeDecoder().decode((String) value);
			} catch (IllegalArgumentException e) {
				return dflt;
			}
		}
		return dflt;
	}

	/**
	 * The value as class; a string is loaded as class name with the context class loader.
	 */
	public static <T> Class<T> getClass(IArgs args, String name, Class<T> dflt) {
		return getClass(args, name, dflt, null);
	}

	/**
	 * The value as class; a string is loaded as class name with <code>classLoader</code> (or the
	 * context class loader if <code>null</code>).
	 * 
	 * @throws IllegalArgumentException
	 *             when the class can not be loaded
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> getClass(IArgs args, String name, Class<T> dflt, ClassLoader classLoader) {
		Object value = getPath(args, name);
		if (value instanceof Class) {
			return (Class<T>) value;
		}
		// A blank name gives the default instead of a failed class lookup.
		if (isEmpty(value)) {
			return dflt;
		}
		String className = String.valueOf(value).trim();
		ClassLoader loader = classLoader;
		if (loader == null) {
			// The context class loader may be null, hence the fall back to the loader of ArgTools.
			loader = Thread.currentThread().getContextClassLoader();
		}
		if (loader == null) {
			loader = ArgTools.class.getClassLoader();
		}
		try {
			// The class is initialized when loaded; LinkageError also covers a failing static
			// initializer.
			return (Class<T>) Class.forName(className, true, loader);
		} catch (ClassNotFoundException | LinkageError e) {
			throw new IllegalArgumentException("argument '" + name + "' class '" + className + "' not found", e);
		}
	}

	/**
	 * The value as color: a color, a string "#rrggbb", or three or four components (numbers
	 * separated by blanks, commas or semicolons, or a list) in the range 0..1 (if any has a
	 * fraction or all are at most 1) or 0..255.
	 */
	public static Color getColor(IArgs args, String name, Color dflt) {
		Object value = getPath(args, name);
		Color result = toColor(value);
		return result == null ? dflt : result;
	}

	/**
	 * The value as date: a date, a number of milliseconds, or an ISO 8601 string.
	 */
	public static Date getDate(IArgs args, String name, Date dflt) {
		Object value = getPath(args, name);
		if (value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof Number) {
			// Numbers are epoch milliseconds; longValue cuts off any fraction.
			return new Date(((Number) value).longValue());
		}
		if (value instanceof Instant) {
			return Date.from((Instant) value);
		}
		if (value instanceof String && !isEmpty(value)) {
			String text = ((String) value).trim();
			try {
				// The ISO forms are tried from the most to the least specific: with offset, with
				// zone, instant, local date time, date; the local ones use the system default
				// zone.
				return Date.from(OffsetDateTime.parse(text).toInstant());
			} catch (RuntimeException e) {
				// try next
			}
			try {
				return Date.from(ZonedDateTime.parse(text).toInstant());
			} catch (RuntimeException e) {
				// try next
			}
			try {
				return Date.from(Instant.parse(text));
			} catch (RuntimeException e) {
				// try next
			}
			try {
				return Date.from(LocalDateTime.parse(text).atZone(ZoneId.systemDefault()).toInstant());
			} catch (RuntimeException e) {
				// try next
			}
			try {
				return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
			} catch (RuntimeException e) {
				// try next
			}
			// Digits that parse as no date are epoch milliseconds, e.g. "1000" is one second after
			// the epoch.
			if (text.matches("-?\\d+")) {
				return new Date(Long.parseLong(text));
			}
		}
		return dflt;
	}

	public static float getFloat(IArgs args, String name, float dflt) {
		Number result = toNumber(getPath(args, name));
		return result == null ? dflt : result.floatValue();
	}

	/**
	 * The value as number, null when it is empty; a value that is no number is refused.
	 */
	private static Number getNumberStrict(IArgs args, String name) {
		Object value = getPath(args, name);
		// Blank text counts as absent; a present value that is no number throws.
		if (isEmpty(value)) {
			return null;
		}
		Number result = toNumber(value);
		if (result == null) {
			throw invalid(name, value);
		}
		return result;
	}

	public static float getFloatStrict(IArgs args, String name, float dflt) {
		Number result = getNumberStrict(args, name);
		return result == null ? dflt : result.floatValue();
	}

	public static int getInt(IArgs args, String name, int dflt) {
		Number result = toNumber(getPath(args, name));
		// intValue cuts off fractions, e.g. "2.9" gives 2.
		return result == null ? dflt : result.intValue();
	}

	public static int getIntStrict(IArgs args, String name, int dflt) {
		Number result = getNumberStrict(args, name);
		return result == null ? dflt : result.intValue();
	}

	/**
	 * The value as list: a list is returned as is; arrays, collections and args are copied into
	 * a new list; any other single value gives a list of that value.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getList(IArgs args, String name, List<T> dflt) {
		Object value = getPath(args, name);
		if (value == null) {
			return dflt;
		}
		if (value instanceof List) {
			// A list value is returned as is, so changes to it change the args.
			return (List<T>) value;
		}
		if (value instanceof Collection || value instanceof IArgs
				|| (value.getClass().isArray() && !(value instanceof char[]) && !(value instanceof byte[]))) {
			return (List<T>) asList(value);
		}
		List<T> result = new ArrayList<>();
		result.add((T) value);
		return result;
	}

	public static long getLong(IArgs args, String name, long dflt) {
		Number result = toNumber(getPath(args, name));
		return result == null ? dflt : result.longValue();
	}

	public static long getLongStrict(IArgs args, String name, long dflt) {
		Number result = getNumberStrict(args, name);
		return result == null ? dflt : result.longValue();
	}

	/**
	 * The value as map: a map is returned as is, args are converted with {@link #toMap(IArgs)}.
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> getMap(IArgs args, String name, Map<K, V> dflt) {
		Object value = getPath(args, name);
		if (value instanceof Map) {
			return (Map<K, V>) value;
		}
		if (value instanceof IArgs) {
			return (Map<K, V>) toMap((IArgs) value);
		}
		return dflt;
	}

	/**
	 * The raw value.
	 */
	public static Object getObject(IArgs args, String name, Object dflt) {
		Object value = getPath(args, name);
		// An entry set to null answers null; only a missing entry gives the default.
		if (value == null && !isDefinedPath(args, name)) {
			return dflt;
		}
		return value;
	}

	/**
	 * <code>true</code> if an entry is defined at <code>path</code> (its value may be
	 * <code>null</code>).
	 */
	public static boolean isDefinedPath(IArgs args, String path) {
		if (args == null || path == null) {
			return false;
		}
		// The full name comes first, as in getPath, so a name containing dots may be an entry of
		// its own.
		if (args.isDefined(path)) {
			return true;
		}
		int dot = path.lastIndexOf('.');
		if (dot < 0) {
			return false;
		}
		// Only the last dot splits here; the parent is looked up by getPath, which follows dots
		// itself.
		Object parent = getPath(args, path.substring(0, dot));
		String last = path.substring(dot + 1);
		if (parent instanceof IArgs) {
			return ((IArgs) parent).isDefined(last);
		}
		if (parent instanceof Map) {
			return ((Map<?, ?>) parent).containsKey(last);
		}
		return false;
	}

	/**
	 * The value at <code>path</code>: the entry with the full name if it is defined, else the
	 * path is followed through nested args, maps and lists; <code>null</code> if there is none.
	 */
	public static Object getPath(IArgs args, String path) {
		if (args == null || path == null) {
			return null;
		}
		// An entry with the exact name wins over a path, e.g. an entry "a.b" hides entry "b" of
		// nested "a".
		if (args.isDefined(path)) {
			return args.get(path);
		}
		int dot = path.indexOf('.');
		if (dot < 0) {
			// A bare number names a position unless it is also an entry name, e.g. "0" reads the
			// first entry.
			if (!args.names().contains(path) && isIndex(path)) {
				return args.get(Integer.parseInt(path));
			}
			return null;
		}
		Object current = args;
		// Limit -1 keeps empty segments, so "a..b" has three segments, the middle one empty.
		for (String segment : path.split("\\.", -1)) {
			current = getSegment(current, segment);
			// A null value stops the walk, so a path through an entry set to null reads as absent.
			if (current == null) {
				return null;
			}
		}
		return current;
	}

	/**
	 * The value as point: a point, a string "XxY" (or "X,Y", "X Y"), two numbers in a list, or
	 * args with "x" and "y".
	 */
	public static Point2D getPoint(IArgs args, String name, Point2D dflt) {
		Point2D result = toPoint(getPath(args, name), "x", "y");
		return result == null ? dflt : result;
	}

	public static Point2D getPointStrict(IArgs args, String name, Point2D dflt) {
		return getPointStrict(args, name, "x", "y", dflt);
	}

	/**
	 * The value as point, where nested args name the coordinates <code>xName</code> and
	 * <code>yName</code>.
	 */
	public static Point2D getPointStrict(IArgs args, String name, String xName, String yName, Point2D dflt) {
		Object value = getPath(args, name);
		if (isEmpty(value)) {
			return dflt;
		}
		Point2D result = toPoint(value, xName, yName);
		if (result == null) {
			throw invalid(name, value);
		}
		return result;
	}

	protected static Object getSegment(Object current, String segment) {
		if (current instanceof IArgs) {
			IArgs args = (IArgs) current;
			if (args.isDefined(segment)) {
				return args.get(segment);
			}
			// An index is tried only when no entry has that name.
			if (isIndex(segment)) {
				return args.get(Integer.parseInt(segment));
			}
			return null;
		}
		if (current instanceof Map) {
			return ((Map<?, ?>) current).get(segment);
		}
		if (current instanceof List && isIndex(segment)) {
			List<?> list = (List<?>) current;
			int index = Integer.parseInt(segment);
			// An index past the end gives null instead of an exception.
			return index < list.size() ? list.get(index) : null;
		}
		return null;
	}

	/**
	 * The value as string; a non-string value gives its string form.
	 */
	public static String getString(IArgs args, String name, String dflt) {
		Object value = getPath(args, name);
		if (value == null) {
			return isDefinedPath(args, name) ? null : dflt;
		}
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof char[]) {
			return new String((char[]) value);
		}
		return String.valueOf(value);
	}

	/**
	 * Evaluate (with <code>evaluator</code>, against <code>args</code>) every string value in
	 * <code>args</code> and all nested args; a value that can not be evaluated is kept.
	 * 
	 * @return <code>args</code>
	 */
	public static IArgs expandDeep(IArgs args, IStringEvaluator evaluator) {
		// Nested values are evaluated against the top args too, not against the args that hold
		// them.
		return applyDeep(args, binding -> StringEvaluatorTools.evaluate(evaluator, binding.getValue(), args));
	}

	/**
	 * The value as digest: a digest, its encoded form (bytes or Base64 text), or args with
	 * "algorithm" and "value" (bytes, Base64 text).
	 * 
	 * @throws IOException
	 *             when the value is no valid digest
	 */
	public static IDigest getDigest(IArgs args, String name) throws IOException {
		Object value = getPath(args, name);
		if (value == null) {
			return null;
		}
		if (value instanceof IDigest) {
			return (IDigest) value;
		}
		if (value instanceof byte[]) {
			return DigestTools.decode((byte[]) value);
		}
		if (value instanceof String) {
			try {
				// A Base64 string that does not decode becomes an IOException, like any other
				// invalid digest.
				return DigestTools.decode(Base64.getMimeDecoder().decode((String) value));
			} catch (IllegalArgumentException e) {
				throw new IOException("argument '" + name + "' is no digest", e);
			}
		}
		IArgs digestArgs = toArgs(value);
		if (digestArgs != null) {
			// "algorithm" and "value" are tried before "algorithmName" and "bytes".
			String algorithm = getString(digestArgs, "algorithm", getString(digestArgs, "algorithmName", null));
			byte[] bytes = getByteArray(digestArgs, "value", getByteArray(digestArgs, "bytes", null));
			if (algorithm != null && bytes != null) {
				return DigestTools.createDigest(algorithm, bytes);
			}
		}
		throw new IOException("argument '" + name + "' is no digest");
	}

	/**
	 * The value as java enum constant (by name, ignoring case).
	 * 
	 * @throws IllegalArgumentException
	 *             when the value names no constant
	 */
	public static <E extends Enum<E>> E getEnumStrict(IArgs args, Class<E> type, String name, E dflt) {
		Object value = getPath(args, name);
		if (isEmpty(value)) {
			return dflt;
		}
		// An instance of the enum is taken as is; other values match by trimmed name, ignoring
		// case.
		if (type.isInstance(value)) {
			return type.cast(value);
		}
		String text = String.valueOf(value).trim();
		for (E constant : type.getEnumConstants()) {
			if (constant.name().equalsIgnoreCase(text)) {
				return constant;
			}
		}
		throw invalid(name, value);
	}

	/**
	 * The value as item of <code>meta</code> (an item or its id); the default item of
	 * <code>meta</code> (<code>null</code> if it has none) if absent or unknown.
	 */
	public static <T extends EnumItem> T getEnumItem(IArgs args, EnumMeta<T> meta, String name) {
		return getEnumItem(args, meta, name, meta.getDefault());
	}

	/**
	 * The value as item of <code>meta</code> (an item or its id); the item <code>dflt</code> (an
	 * item or its id) if absent or unknown.
	 */
	public static <T extends EnumItem> T getEnumItem(IArgs args, EnumMeta<T> meta, String name, Object dflt) {
		T result = toEnumItem(meta, getPath(args, name));
		// The default goes through the same conversion, so it may be given as an id.
		return result == null ? toEnumItem(meta, dflt) : result;
	}

	/**
	 * Like {@link #getEnumItem(IArgs, EnumMeta, String, Object)}, but a value that is no item of
	 * <code>meta</code> is rejected.
	 * 
	 * @throws IllegalArgumentException
	 *             when the value names no item
	 */
	public static <T extends EnumItem> T getEnumItemStrict(IArgs args, EnumMeta<T> meta, String name, Object dflt) {
		Object value = getPath(args, name);
		if (isEmpty(value)) {
			// Blank text counts as absent; any other value that names no item throws.
			return toEnumItem(meta, dflt);
		}
		T result = toEnumItem(meta, value);
		if (result == null) {
			throw invalid(name, value);
		}
		return result;
	}

	/**
	 * The value as locator (see {@link LocatorTools#createLocator(Object, ILocatorFactory, ILocator)});
	 * a location string is resolved with <code>factory</code>.
	 * 
	 * @throws IllegalArgumentException
	 *             when the locator can not be created
	 */
	@SuppressWarnings("rawtypes")
	public static ILocator getLocator(IArgs args, String name, ILocator dflt, ILocatorFactory factory) {
		Object value = getPath(args, name);
		try {
			return LocatorTools.createLocator(value, factory, dflt);
		} catch (IOException e) {
			throw new IllegalArgumentException("argument '" + name + "' is no valid location", e);
		}
	}

	/**
	 * The value as list of locators: each element of a list or array, or each location of a
	 * string (separated by ";").
	 * 
	 * @throws IllegalArgumentException
	 *             when a locator can not be created
	 */
	@SuppressWarnings("rawtypes")
	public static List<ILocator> getLocators(IArgs args, String name, ILocatorFactory factory) {
		Object value = getPath(args, name);
		List<ILocator> result = new ArrayList<>();
		if (value == null) {
			return result;
		}
		try {
			if (value instanceof String) {
				result.addAll(Arrays.asList(LocatorTools.createLocators((String) value, factory)));
			} else if (value instanceof Collection || value instanceof Object[] || value instanceof IArgs) {
				for (Object item : asList(value)) {
					ILocator locator = LocatorTools.createLocator(item, factory, null);
					if (locator != null) {
						result.add(locator);
					}
				}
			} else {
				ILocator locator = LocatorTools.createLocator(value, factory, null);
				if (locator != null) {
					result.add(locator);
				}
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("argument '" + name + "' is no valid location", e);
		}
		return result;
	}

	/**
	 * The value as secret, taking a string, character or byte array as the plain value.
	 */
	public static Secret getSecretHide(IArgs args, String name, Secret dflt) {
		Object value = getPath(args, name);
		if (value instanceof Secret) {
			return (Secret) value;
		}
		if (value instanceof char[]) {
			return Secret.hide((char[]) value);
		}
		if (value instanceof byte[]) {
			return Secret.hide((byte[]) value);
		}
		if (value instanceof String) {
			// A string is hidden as its characters, as if given as char[].
			return Secret.hide(((String) value).toCharArray());
		}
		return dflt;
	}

	/**
	 * The value as secret, reading a string as the stored form of a secret (see
	 * {@link Secret#parse(String)}).
	 */
	public static Secret getSecretParse(IArgs args, String name, Secret dflt) {
		Object value = getPath(args, name);
		// Only strings are parsed; all other values are handled as by getSecretHide.
		if (value instanceof String) {
			return Secret.parse((String) value);
		}
		return getSecretHide(args, name, dflt);
	}

	/**
	 * The value as <code>type</code>, converted with the {@link ConverterRegistry} if needed;
	 * <code>dflt</code> if absent or not convertible.
	 */
	public static <T> T getValue(IArgs args, String name, Class<T> type, T dflt) {
		Object value = getPath(args, name);
		if (value == null) {
			return dflt;
		}
		if (type.isInstance(value)) {
			return type.cast(value);
		}
		try {
			// Any failure of the conversion, a runtime exception included, gives the default.
			T result = ConverterRegistry.get().convert(value, type);
			return result == null ? dflt : result;
		} catch (Exception e) {
			return dflt;
		}
	}

	@SuppressWarnings("unchecked")
	protected static <T extends EnumItem> T toEnumItem(EnumMeta<T> meta, Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof EnumItem) {
			return (T) value;
		}
		// A value that is no item is looked up by its trimmed string form; blank text gives null.
		String id = String.valueOf(value).trim();
		return id.isEmpty() ? null : meta.getItem(id);
	}

	protected static IllegalArgumentException invalid(String name, Object value) {
		return new IllegalArgumentException("argument '" + name + "' has invalid value '" + value + "'");
	}

	protected static boolean isEmpty(Object value) {
		return value == null || (value instanceof String && ((String) value).trim().isEmpty());
	}

	protected static boolean isIndex(String segment) {
		// Digits only and at most 9 of them, so parseInt can not overflow; "123" is an index,
		// "1234567890" is not.
		return segment.length() > 0 && segment.length() < 10 && segment.chars().allMatch(Character::isDigit);
	}

	/**
	 * <code>prefix.name</code>, or <code>name</code> alone when the prefix is empty.
	 */
	public static String prefix(String prefix, String name) {
		if (prefix == null || prefix.isEmpty()) {
			return name;
		}
		return prefix + "." + name;
	}

	/**
	 * Copy all entries of <code>source</code> (args or a map) into <code>target</code>, replacing
	 * entries of the same name; positional entries are appended.
	 */
	public static void putAll(IArgs target, Object source) {
		if (target == null || source == null) {
			return;
		}
		// Map keys become strings; map values are put unconverted, unlike in toArgs.
		if (source instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) source).entrySet()) {
				target.put(String.valueOf(entry.getKey()), entry.getValue());
			}
			return;
		}
		IArgs args = toArgs(source);
		// A source that is the target itself is skipped, as every entry is already there.
		if (args == null || args == target) {
			return;
		}
		for (Iterator<IBinding> it = args.bindings(); it.hasNext();) {
			IBinding binding = it.next();
			if (!binding.isDefined()) {
				continue;
			}
			if (binding.getName() == null) {
				// Positional entries are appended, so putting the same args twice doubles them.
				target.add(binding.getValue());
			} else {
				target.put(binding.getName(), binding.getValue());
			}
		}
	}

	/**
	 * Like {@link #putAll(IArgs, Object)}, but nested args present in both are merged and nested
	 * args from the source are copied.
	 */
	public static void putAllDeep(IArgs target, Object source) {
		if (target == null || source == null) {
			return;
		}
		IArgs args = toArgs(source);
		if (args == null || args == target) {
			return;
		}
		for (Iterator<IBinding> it = args.bindings(); it.hasNext();) {
			IBinding binding = it.next();
			if (!binding.isDefined()) {
				continue;
			}
			Object value = binding.getValue();
			if (binding.getName() == null) {
				// Nested args from the source are put as copy(), here and for named entries,
				// unlike in putAll.
				target.add(value instanceof IArgs ? ((IArgs) value).copy() : value);
				continue;
			}
			Object present = target.get(binding.getName());
			// Args on both sides are merged entry by entry; any other pair is replaced by the
			// source value.
			if (value instanceof IArgs && present instanceof IArgs) {
				putAllDeep((IArgs) present, value);
			} else {
				target.put(binding.getName(), value instanceof IArgs ? ((IArgs) value).copy() : value);
			}
		}
	}

	/**
	 * Copy the named entries of <code>source</code> that <code>target</code> does not define.
	 */
	public static void putAllIfAbsent(IArgs target, Object source) {
		if (target == null || source == null) {
			return;
		}
		IArgs args = toArgs(source);
		if (args == null || args == target) {
			return;
		}
		for (Iterator<IBinding> it = args.bindings(); it.hasNext();) {
			IBinding binding = it.next();
			// Positional entries are never copied, and a target entry defined as null still counts
			// as present.
			if (binding.isDefined() && binding.getName() != null && !target.isDefined(binding.getName())) {
				target.put(binding.getName(), binding.getValue());
			}
		}
	}

	/**
	 * Like {@link #putAllIfAbsent(IArgs, Object)}, descending into nested args present in both.
	 */
	public static void putAllIfAbsentDeep(IArgs target, Object source) {
		if (target == null || source == null) {
			return;
		}
		IArgs args = toArgs(source);
		if (args == null || args == target) {
			return;
		}
		for (Iterator<IBinding> it = args.bindings(); it.hasNext();) {
			IBinding binding = it.next();
			if (!binding.isDefined() || binding.getName() == null) {
				continue;
			}
			Object value = binding.getValue();
			if (!target.isDefined(binding.getName())) {
				target.put(binding.getName(), value instanceof IArgs ? ((IArgs) value).copy() : value);
				continue;
			}
			Object present = target.get(binding.getName());
			// A present value is kept unless both sides hold args, even when the source has args
			// there.
			if (value instanceof IArgs && present instanceof IArgs) {
				putAllIfAbsentDeep((IArgs) present, value);
			}
		}
	}

	/**
	 * Set the value at <code>path</code>, creating nested args for the path segments as needed
	 * (a segment holding no args is replaced).
	 */
	public static void putPath(IArgs args, String path, Object value) {
		if (args == null || path == null) {
			return;
		}
		// The path is always split at dots, unlike getPath, which prefers an entry with the full
		// name.
		String[] segments = path.split("\\.", -1);
		IArgs current = args;
		for (int i = 0; i < segments.length - 1; i++) {
			Object next = current.get(segments[i]);
			// A map on the way is turned into args and stored back, so the value lands in the args
			// tree.
			if (next instanceof Map) {
				next = toArgs(next);
				current.put(segments[i], next);
			}
			// Any other value on the way, such as a string, is overwritten by new empty args.
			if (!(next instanceof IArgs)) {
				next = Args.create();
				current.put(segments[i], next);
			}
			current = (IArgs) next;
		}
		current.put(segments[segments.length - 1], value);
	}

	/**
	 * Set the value at <code>path</code> when no entry is defined there.
	 */
	public static void putPathIfAbsent(IArgs args, String path, Object value) {
		if (!isDefinedPath(args, path)) {
			putPath(args, path, value);
		}
	}

	/**
	 * Set the value at <code>path</code> from <code>supplier</code> when no entry is defined
	 * there; the supplier is only called then.
	 */
	public static void putPathIfAbsent(IArgs args, String path, Supplier<?> supplier) {
		if (!isDefinedPath(args, path)) {
			putPath(args, path, supplier.get());
		}
	}

	/**
	 * Convert <code>value</code> to args: args are returned as is, maps and lists are converted
	 * (deep), a string is parsed from the textual form; <code>null</code> and values of other
	 * types give <code>null</code>.
	 * 
	 * @throws IllegalArgumentException
	 *             when a string can not be parsed
	 */
	public static IArgs toArgs(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof IArgs) {
			return (IArgs) value;
		}
		if (value instanceof Map) {
			IArgs result = Args.create();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				result.put(String.valueOf(entry.getKey()), toArgsValue(entry.getValue()));
			}
			return result;
		}
		// Only object arrays become args; primitive arrays give null.
		if (value instanceof Collection || (value.getClass().isArray() && value instanceof Object[])) {
			IArgs result = Args.create();
			for (Object item : asList(value)) {
				result.add(toArgsValue(item));
			}
			return result;
		}
		if (value instanceof CharSequence) {
			String text = value.toString().trim();
			// Blank text gives empty args, not a parse error.
			if (text.isEmpty()) {
				return Args.create();
			}
			return new Parser(text).parseArgs();
		}
		return null;
	}

	/**
	 * The textual form of <code>args</code>.
	 */
	public static String toArgString(IArgs args) {
		StringBuilder sb = new StringBuilder();
		appendArgString(sb, args == null ? Args.create() : args);
		return sb.toString();
	}

	/**
	 * Convert a java value for use in args: maps become args (deep), collections and object arrays
	 * become lists of converted values; other values are returned as is.
	 */
	public static Object toArgsValue(Object value) {
		if (value instanceof Map) {
			return toArgs(value);
		}
		if (value instanceof Collection || value instanceof Object[]) {
			List<Object> result = new ArrayList<>();
			for (Object item : asList(value)) {
				result.add(toArgsValue(item));
			}
			return result;
		}
		return value;
	}

	protected static Boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			// Any non-zero number is true, e.g. 0.5 gives true.
			return ((Number) value).doubleValue() != 0;
		}
		if (value instanceof String) {
			switch (((String) value).trim().toLowerCase()) {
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
			default:
				return null;
			}
		}
		return null;
	}

	protected static Color toColor(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Color) {
			return (Color) value;
		}
		List<Object> components;
		if (value instanceof String) {
			String text = ((String) value).trim();
			if (text.isEmpty()) {
				return null;
			}
			// A hex form goes to Color.decode; "0x" is accepted as well as "#".
			if (text.startsWith("#") || text.startsWith("0x") || text.startsWith("0X")) {
				try {
					return Color.decode(text);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			components = new ArrayList<>();
			// Components are split at blanks, commas or semicolons, e.g. "255, 128, 0" gives three
			// parts.
			for (String part : text.split("[\\s,;]+")) {
				if (!part.isEmpty()) {
					components.add(part);
				}
			}
		} else if (value instanceof float[]) {
			components = asList(value);
		} else {
			components = asList(value);
		}
		if (components.size() != 3 && components.size() != 4) {
			return null;
		}
		float[] values = new float[components.size()];
		boolean unit = true;
		for (int i = 0; i < values.length; i++) {
			Object component = components.get(i);
			Number number = toNumber(component);
			if (number == null) {
				return null;
			}
			values[i] = number.floatValue();
			// Any component outside 0..1 selects the 0..255 scale, e.g. "1 1 1" is white, "128 255
			// 0" uses 0..255.
			if (values[i] > 1 || values[i] < 0) {
				unit = false;
			}
			if (String.valueOf(component).contains(".") || component instanceof Float || component instanceof Double) {
				unit = unit && values[i] <= 1;
			}
		}
		try {
			if (unit) {
				return values.length == 3 ? new Color(values[0], values[1], values[2])
						: new Color(values[0], values[1], values[2], values[3]);
			}
			return values.length == 3 ? new Color((int) values[0], (int) values[1], (int) values[2])
					: new Color((int) values[0], (int) values[1], (int) values[2], (int) values[3]);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Convert args to plain java values: args with names become maps, args without names become
	 * lists; nested args are converted too.
	 */
	public static Object toJavaDeep(IArgs args) {
		if (args == null) {
			return null;
		}
		// Only non-empty positional args become a list; empty args become an empty map.
		if (args.names().isEmpty() && args.size() > 0) {
			List<Object> result = new ArrayList<>();
			for (Iterator<IBinding> it = args.bindings(); it.hasNext();) {
				result.add(toJavaValue(it.next().getValue()));
			}
			return result;
		}
		Map<String, Object> result = toMap(args);
		for (Map.Entry<String, Object> entry : result.entrySet()) {
			entry.setValue(toJavaValue(entry.getValue()));
		}
		return result;
	}

	protected static Object toJavaValue(Object value) {
		if (value instanceof IArgs) {
			return toJavaDeep((IArgs) value);
		}
		if (value instanceof Collection) {
			List<Object> result = new ArrayList<>();
			for (Object item : (Collection<?>) value) {
				result.add(toJavaValue(item));
			}
			return result;
		}
		return value;
	}

	/**
	 * The defined entries as map; a positional entry is keyed by its index.
	 */
	public static Map<String, Object> toMap(IArgs args) {
		Map<String, Object> result = new LinkedHashMap<>();
		if (args == null) {
			return result;
		}
		int index = 0;
		for (Iterator<IBinding> it = args.bindings(); it.hasNext(); index++) {
			IBinding binding = it.next();
			if (binding.isDefined()) {
				// A positional entry is keyed by its position among all entries, undefined ones
				// counted.
				result.put(binding.getName() == null ? String.valueOf(index) : binding.getName(), binding.getValue());
			}
		}
		return result;
	}

	/**
	 * Like {@link #toMap(IArgs)}, with nested args converted to maps too.
	 */
	public static Map<String, Object> toMapDeep(IArgs args) {
		Map<String, Object> result = toMap(args);
		for (Map.Entry<String, Object> entry : result.entrySet()) {
			if (entry.getValue() instanceof IArgs) {
				entry.setValue(toMapDeep((IArgs) entry.getValue()));
			} else if (entry.getValue() instanceof Collection) {
				// Collections are converted deeply too, so args inside lists become maps or lists.
				entry.setValue(toJavaValue(entry.getValue()));
			}
		}
		return result;
	}

	/**
	 * A flat map of all non-args values, keyed by their path ("a.b.c").
	 */
	public static Map<String, Object> toMapDeepFlat(IArgs args) {
		Map<String, Object> result = new LinkedHashMap<>();
		toMapDeepFlat(result, "", args);
		return result;
	}

	protected static void toMapDeepFlat(Map<String, Object> result, String prefix, IArgs args) {
		if (args == null) {
			return;
		}
		for (Map.Entry<String, Object> entry : toMap(args).entrySet()) {
			// Keys join with dots, e.g. {a:{b:1}} gives "a.b" = 1; empty nested args leave no key
			// at all.
			String key = prefix(prefix, entry.getKey());
			if (entry.getValue() instanceof IArgs) {
				toMapDeepFlat(result, key, (IArgs) entry.getValue());
			} else {
				result.put(key, entry.getValue());
			}
		}
	}

	protected static Number toNumber(Object value) {
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			if (text.isEmpty()) {
				return null;
			}
			try {
				// Whole numbers become Long, others Double; Double.valueOf also takes forms like
				// "1e3" or "NaN", and a whole number too big for a long gives null.
				if (text.matches("[-+]?\\d+")) {
					return Long.valueOf(text);
				}
				return Double.valueOf(text);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		if (value instanceof Character) {
			return null;
		}
		return null;
	}

	protected static Point2D toPoint(Object value, String xName, String yName) {
		if (value == null) {
			return null;
		}
		if (value instanceof Point2D) {
			return (Point2D) value;
		}
		Number x = null;
		Number y = null;
		if (value instanceof String) {
			// Separators are x, X, comma, semicolon or whitespace, with blanks around them, e.g.
			// "10 x 20" or "10,20"; the minus in "10x-20" stays with the number.
			String[] parts = ((String) value).trim().split("\\s*[xX,;\\s]\\s*");
			if (parts.length != 2) {
				return null;
			}
			x = toNumber(parts[0]);
			y = toNumber(parts[1]);
		} else if (value instanceof IArgs && !((IArgs) value).names().isEmpty()) {
			x = toNumber(((IArgs) value).get(xName));
			y = toNumber(((IArgs) value).get(yName));
		} else if (value instanceof Map) {
			x = toNumber(((Map<?, ?>) value).get(xName));
			y = toNumber(((Map<?, ?>) value).get(yName));
		} else {
			List<Object> list = asList(value);
			// A list, array or positional args must hold exactly two numbers.
			if (list.size() == 2) {
				x = toNumber(list.get(0));
				y = toNumber(list.get(1));
			}
		}
		if (x == null || y == null) {
			return null;
		}
		return new Point2D.Double(x.doubleValue(), y.doubleValue());
	}

	/**
	 * A readable multi-line form of <code>args</code> for logs, each line starting with
	 * <code>indent</code>.
	 */
	public static String toPrintString(IArgs args, String indent) {
		return toPrintString(args, indent, null);
	}

	/**
	 * Like {@link #toPrintString(IArgs, String)}, leaving out the top level entries named in
	 * <code>excludes</code>.
	 */
	public static String toPrintString(IArgs args, String indent, String[] excludes) {
		StringBuilder sb = new StringBuilder();
		toPrintString(sb, args, indent == null ? "" : indent,
				excludes == null ? java.util.Collections.emptySet() : new java.util.HashSet<>(Arrays.asList(excludes)));
		return sb.toString();
	}

	protected static void toPrintString(StringBuilder sb, IArgs args, String indent, java.util.Set<String> excludes) {
		if (args == null) {
			return;
		}
		int index = 0;
		for (Iterator<IBinding> it = args.bindings(); it.hasNext(); index++) {
			IBinding binding = it.next();
			// Excludes apply to the top level only; nested levels get an empty set.
			if (binding.getName() != null && excludes.contains(binding.getName())) {
				continue;
			}
			// Positional entries print as their index in brackets, e.g. "[0]".
			sb.append(indent).append(binding.getName() == null ? "[" + index + "]" : binding.getName());
			if (!binding.isDefined()) {
				sb.append(" <undefined>\n");
			} else if (binding.getValue() instanceof IArgs) {
				sb.append(":\n");
				toPrintString(sb, (IArgs) binding.getValue(), indent + "  ", java.util.Collections.emptySet());
			} else {
				sb.append(" = ").append(binding.getValue()).append('\n');
			}
		}
	}

	private ArgTools() {
	}

}
