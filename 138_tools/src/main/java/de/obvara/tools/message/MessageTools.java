package de.obvara.tools.message;

import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.StringEvaluatorTools;

/**
 * Helpers for messages and message bundles.
 * <p>
 * The bundle of a class is named "messages" and lies in the package of the class:
 * <code>a/b/messages.properties</code> (and <code>messages_de.properties</code> and so on).
 */
public class MessageTools {

	private static final Object[] NO_ARGS = new Object[0];

	/**
	 * A factory whose bundles look up each code in the bundle of <code>first</code> and then in
	 * that of <code>second</code>; <code>first</code> may be null.
	 */
	public static IMessageBundleFactory combineFactory(final IMessageBundleFactory first,
			final IMessageBundleFactory second) {
		// With one side null the other is returned unwrapped; with both null the result is null.
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}
		// Each call builds new bundles from both factories; the combined bundle takes its name
		// from the first.
		return (name, classLoader) -> new CombinedMessageBundle(first.getMessageBundle(name, classLoader),
				second.getMessageBundle(name, classLoader));
	}

	/**
	 * A message with the code <code>code</code> and the text of <code>message</code>, about the
	 * objects <code>args</code>.
	 */
	public static IMessage createMessage(final String code, final IMessage message, final Object[] args) {
		// The text of message is read once here, so later language changes do not reach the new
		// message.
		return LiteralMessage.create(code, message == null ? "" : message.getString(), args);
	}

	/**
	 * A message with the code <code>code</code> and the fixed text <code>text</code>.
	 */
	public static IMessage createMessage(final String code, final String text) {
		return LiteralMessage.create(code, text, NO_ARGS);
	}

	/**
	 * A message with the code <code>code</code> and the fixed text <code>text</code>, about the
	 * objects <code>args</code>.
	 */
	public static IMessage createMessage(final String code, final String text, final Object[] args) {
		return LiteralMessage.create(code, text, args);
	}

	/**
	 * The message <code>code</code> of the bundle of <code>owner</code> (a class, or an object
	 * whose class is taken).
	 */
	public static IMessage getMessage(final Object owner, final String code, final Object... args) {
		// A Class is used as it is, so Foo.class and an instance of Foo share a bundle; a null
		// owner throws NullPointerException.
		Class<?> clazz = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		return getMessageBundle(clazz).getMessage(code, args);
	}

	/**
	 * The bundle "messages" in the package of <code>clazz</code>.
	 */
	public static IMessageBundle getMessageBundle(final Class<?> clazz) {
		String name = "messages";
		// Example: class a.b.C gives "a.b.messages"; a class without a package or in the unnamed
		// package gives "messages".
		if (clazz.getPackage() != null && !clazz.getPackage().getName().isEmpty()) {
			name = clazz.getPackage().getName() + "." + name;
		}
		return getMessageBundle(name, clazz.getClassLoader());
	}

	/**
	 * The bundle <code>name</code> (a resource bundle base name) as seen from
	 * <code>classLoader</code> (null for the default class loader). The bundle follows the
	 * {@link IMessageBundleFactory} in use at each lookup.
	 */
	public static IMessageBundle getMessageBundle(final String name, final ClassLoader classLoader) {
		// Only the name and class loader are kept; the factory is resolved at each lookup.
		return new DeferredMessageBundle(name, classLoader);
	}

	/**
	 * <code>value</code> with its template expressions expanded by <code>evaluator</code>: the
	 * text of a message or a string is expanded (the result may be any object), anything else is
	 * returned as it is.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T toObjectExpanded(final IStringEvaluator evaluator, final Object value) {
		// Values other than messages go to the evaluator unchanged; a message contributes its
		// text, not the message object.
		Object text = value instanceof IMessage ? ((IMessage) value).getString() : value;
		return (T) StringEvaluatorTools.evaluate(evaluator, text);
	}

	/**
	 * The text of <code>value</code> (a message or any object) with its template expressions
	 * expanded by <code>evaluator</code>; "" if there is none, the text unexpanded if expansion
	 * fails.
	 */
	public static String toSafeStringExpanded(final IStringEvaluator evaluator, final Object value) {
		try {
			String result = toStringExpanded(evaluator, value);
			return result == null ? "" : result;
		} catch (RuntimeException e) {
			PACKAGE.Log.debug("can't expand '{}'", value, e);
			Object text = value instanceof IMessage ? ((IMessage) value).getString() : value;
			return text == null ? "" : String.valueOf(text);
		}
	}

	/**
	 * The text of <code>value</code> (a message or any object) with its template expressions
	 * expanded by <code>evaluator</code>; null for null.
	 */
	public static String toStringExpanded(final IStringEvaluator evaluator, final Object value) {
		if (value == null) {
			return null;
		}
		// For a message its text is used, so its arguments do not appear.
		String text = value instanceof IMessage ? ((IMessage) value).getString() : String.valueOf(value);
		return StringEvaluatorTools.evaluateString(evaluator, text);
	}

	private MessageTools() {
	}
}
