package de.obvara.tools.functor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Builds (nested) args in a fluent style: {@link #argsOpen(String)} starts nested args that
 * following calls fill until {@link #argsClose()}.
 */
public class ArgsBuilder {

	/**
	 * The root args returned by build and getArgs; always the bottom entry of the stack.
	 */
	private final IArgs args;

	/**
	 * The args being filled, innermost on top. Never empty, because the root is pushed on
	 * construction and argsClose never pops it.
	 */
	private final Deque<IArgs> stack = new ArrayDeque<>();

	public ArgsBuilder() {
		this(Args.create());
	}

	public ArgsBuilder(IArgs args) {
		super();
		this.args = args == null ? Args.create() : args;
		stack.push(this.args);
	}

	/**
	 * Append a positional value to the current args.
	 */
	public ArgsBuilder add(Object value) {
		current().add(value);
		return this;
	}

	/**
	 * Append each value of <code>values</code> to the current args.
	 */
	public ArgsBuilder add(Stream<?> values) {
		values.forEachOrdered(value -> current().add(value));
		return this;
	}

	/**
	 * Finish the nested args started last.
	 */
	public ArgsBuilder argsClose() {
		// The root stays on the stack, so a surplus argsClose is ignored rather than leaving no
		// current args.
		if (stack.size() > 1) {
			stack.pop();
		}
		return this;
	}

	/**
	 * Start nested args named <code>name</code> (reusing nested args of that name).
	 */
	public ArgsBuilder argsOpen(String name) {
		Object present = current().get(name);
		IArgs nested;
		// Only an existing IArgs value is reused; any other value under that name is replaced by
		// new empty args.
		if (present instanceof IArgs) {
			nested = (IArgs) present;
		} else {
			nested = Args.create();
			current().put(name, nested);
		}
		stack.push(nested);
		return this;
	}

	/**
	 * Create the result.
	 */
	public IArgs build() {
		// Unclosed argsOpen calls need no closing here: the root already holds the nested args.
		return args;
	}

	protected IArgs current() {
		return stack.peek();
	}

	/**
	 * The (root) args built.
	 */
	public IArgs getArgs() {
		return args;
	}

	public ArgsBuilder put(String name, Object value) {
		current().put(name, value);
		return this;
	}

	/**
	 * Copy all entries of <code>values</code> (args or a map) into the current args.
	 */
	public ArgsBuilder putAll(Object values) {
		if (values instanceof Map || values instanceof IArgs) {
			ArgTools.putAll(current(), values);
		}
		return this;
	}

	public ArgsBuilder putIfAbsent(String name, Object value) {
		if (!current().isDefined(name)) {
			current().put(name, value);
		}
		return this;
	}

	@Override
	public String toString() {
		return String.valueOf(args);
	}

}
