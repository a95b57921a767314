package de.obvara.tools.component;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Decides when something expires; {@link #touch()} marks a use.
 * <p>
 * {@link #create(IArgs, ExpirationPredicate)} reads a predicate from args: "timeout" (milliseconds
 * without use) and/or "usage" (number of uses); with both, the first reached expires. The form
 * "type" ("timeout" or "usage") with "value" is read too.
 */
public abstract class ExpirationPredicate {

	/**
	 * Expires when all given predicates have expired.
	 */
	protected static class And extends ExpirationPredicate {

		private final ExpirationPredicate a;

		private final ExpirationPredicate b;

		protected And(ExpirationPredicate a, ExpirationPredicate b) {
			this.a = a;
			this.b = b;
		}

		@Override
		public ExpirationPredicate copy() {
			// Both operands are copied, so the copy starts fresh; a timeout copy restarts its
			// clock.
			return new And(a.copy(), b.copy());
		}

		@Override
		public boolean isExpired() {
			// Both must expire. touch reaches both, so they count the same uses.
			return a.isExpired() && b.isExpired();
		}

		@Override
		public String toString() {
			return "(" + a + " and " + b + ")";
		}

		@Override
		public void touch() {
			a.touch();
			b.touch();
		}
	}

	/**
	 * Expires when any given predicate has expired.
	 */
	protected static class Or extends ExpirationPredicate {

		private final ExpirationPredicate a;

		private final ExpirationPredicate b;

		protected Or(ExpirationPredicate a, ExpirationPredicate b) {
			this.a = a;
			this.b = b;
		}

		@Override
		public ExpirationPredicate copy() {
			return new Or(a.copy(), b.copy());
		}

		@Override
		public boolean isExpired() {
			// Either one expiring is enough; touch still reaches both.
			return a.isExpired() || b.isExpired();
		}

		@Override
		public String toString() {
			return "(" + a + " or " + b + ")";
		}

		@Override
		public void touch() {
			a.touch();
			b.touch();
		}
	}

	public static final String ARG_TIMEOUT = "timeout";

	public static final String ARG_TYPE = "type";

	public static final String ARG_USAGE = "usage";

	public static final String ARG_VALUE = "value";

	/**
	 * The predicate defined by <code>args</code>; <code>dflt</code> if <code>args</code> defines
	 * none.
	 * 
	 * @throws ObjectCreationException
	 *             when the definition is invalid
	 */
	public static ExpirationPredicate create(IArgs args, ExpirationPredicate dflt) throws ObjectCreationException {
		// Null args mean no definition, so the default is used.
		if (args == null) {
			return dflt;
		}
		try {
			ExpirationPredicate result = null;
			String type = ArgTools.getString(args, ARG_TYPE, null);
			if (type != null) {
				// -1 marks a missing value; both a missing value and any negative value are
				// rejected.
				long value = ArgTools.getLongStrict(args, ARG_VALUE, -1);
				if (value < 0) {
					throw new ObjectCreationException("expiration '" + type + "' needs a value");
				}
				// Type names ignore case, so "Timeout" works like "timeout".
				if (ARG_TIMEOUT.equalsIgnoreCase(type)) {
					result = new ExpireTimeout(value);
				} else if (ARG_USAGE.equalsIgnoreCase(type)) {
					// A cast of a count above the int range keeps only its low 32 bits.
					result = new ExpireUsage((int) value);
				} else {
					throw new ObjectCreationException("unknown expiration type '" + type + "'");
				}
			}
			// Read even when a type was given; all forms present are combined with Or. Example:
			// type usage, value 10, plus timeout 5000 expires after 10 uses or 5000 ms idle,
			// whichever comes first.
			long timeout = ArgTools.getLongStrict(args, ARG_TIMEOUT, -1);
			if (timeout >= 0) {
				result = createOr(result, new ExpireTimeout(timeout));
			}
			long usage = ArgTools.getLongStrict(args, ARG_USAGE, -1);
			if (usage >= 0) {
				result = createOr(result, new ExpireUsage((int) usage));
			}
			// When no form is present the default is returned, so the result is null only if dflt
			// is.
			return result == null ? dflt : result;
		} catch (IllegalArgumentException e) {
			// Any IllegalArgumentException from reading the args becomes the declared checked
			// exception, keeping its message and cause.
			throw new ObjectCreationException(e.getMessage(), e);
		}
	}

	/**
	 * The predicate defined by the args named <code>name</code> in <code>args</code>;
	 * <code>dflt</code> if there is none.
	 */
	public static ExpirationPredicate create(IArgs args, String name, ExpirationPredicate dflt)
			throws ObjectCreationException {
		// An absent nested entry means the default, not an error.
		IArgs definition = ArgTools.getArgs(args, name, null);
		if (definition == null) {
			return dflt;
		}
		return create(definition, dflt);
	}

	/**
	 * Expires when both expire; a <code>null</code> operand is left out.
	 */
	public static ExpirationPredicate createAnd(ExpirationPredicate a, ExpirationPredicate b) {
		// A null operand is dropped; if both are null the result is null.
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		return new And(a, b);
	}

	/**
	 * Expires when either expires; a <code>null</code> operand is left out.
	 */
	public static ExpirationPredicate createOr(ExpirationPredicate a, ExpirationPredicate b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		return new Or(a, b);
	}

	protected ExpirationPredicate() {
		super();
	}

	/**
	 * A fresh (untouched) copy of this predicate.
	 */
	public abstract ExpirationPredicate copy();

	/**
	 * <code>true</code> if expired.
	 */
	public abstract boolean isExpired();

	/**
	 * Mark a use.
	 */
	public abstract void touch();

}
