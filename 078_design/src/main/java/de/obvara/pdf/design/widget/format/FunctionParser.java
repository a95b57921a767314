/*
 * Turns short JavaScript snippets, such as field format, keystroke or calculation calls, into
 * format and rule objects by evaluating them with Rhino against a Java receiver object whose
 * public methods serve as the script's functions. Each public parse method picks one nested
 * receiver class and passes it with the source to parse. It then checks the type of the returned
 * object and falls back to a custom rule or format when evaluation fails or yields something else.
 * The receivers keep no state; each call only builds a new object from its arguments.
 */
package de.obvara.pdf.design.widget.format;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FunctionParser {

	public static class CalculationRuleParser {

		public CalculationRuleParser() {
			super();
		}

		/**
		 * Each array element is cast to String, so a non-string entry throws; parse catches that,
		 * and the custom rule results. For fields ["a","b"] the length is 2, and a then b are
		 * added in that order.
		 */
		public Object AFSimple_Calculate(String operator, NativeArray fields) {
			SimpleCalculationRule rule = new SimpleCalculationRule();
			rule.setOperator(operator);
			long count = fields.getLength();
			for (int i = 0; i < count; i++) {
				String name = (String) fields.get(i, fields);
				rule.addField(name);
			}
			return rule;
		}

		public Object EXTDate(String dateType, String pattern) {
			DateCalculationRule rule = new DateCalculationRule();
			rule.setDateType(dateType);
			rule.setPattern(pattern);
			return rule;
		}
		
	}

	public static class FormatParser {

		public Object AFDate_Format(int index) {
			return new DateFormat(index);
		}

		public Object AFDate_FormatEx(String pattern) {
			return new DateFormat(pattern);
		}

		/**
		 * The dummy argument is passed through unchanged, and EXTNumber_Format below builds the
		 * same object, so both script names give identical results.
		 */
		public Object AFNumber_Format(int decimals, int separator, int negativeFlags,
	            Object dummy, String currencyTag, boolean leading) {
			return new NumberFormat(decimals, separator, negativeFlags, dummy,
					currencyTag, leading);
		}

		public Object AFPercent_Format(int decimals, int separator) {
			return new PercentFormat(decimals, separator);
		}
		
		public Object AFSpecial_Format(int index) {
			return new SpecialFormat(index);
		}

		public Object AFTime_Format(int index) {
			return new TimeFormat(index);
		}

		public Object AFTime_FormatEx(String pattern) {
			return new TimeFormat(pattern);
		}

		public Object EXTNumber_Format(int decimals, int separator, int negativeFlags,
	            Object dummy, String currencyTag, boolean leading) {
			return new NumberFormat(decimals, separator, negativeFlags, dummy,
					currencyTag, leading);
		}
		public Object EXTPercent_Format(int decimals, int separator) {
			return new PercentFormat(decimals, separator);
		}

	}

	public static class KeystrokeParser {

		public Object AFDate_Keystroke(int index) {
			return new DateFormat(index);
		}

		public Object AFDate_KeystrokeEx(String pattern) {
			return new DateFormat(pattern);
		}

		public Object AFNumber_Keystroke(int decimals, int separator, int negativeFlags,
	            Object dummy, String currencyTag, boolean leading) {
			return new NumberFormat(decimals, separator, negativeFlags, dummy,
					currencyTag, leading);
		}

		public Object AFPercent_Keystroke(int decimals, int separator) {
			return new PercentFormat(decimals, separator);
		}
		
		public Object AFSpecial_Keystroke(int index) {
			return new SpecialFormat(index);
		}

		public Object AFSpecial_KeystrokeEx(String pattern) {
			return new SpecialFormat(pattern);
		}

		public Object AFTime_Keystroke(int index) {
			return new TimeFormat(index);
		}

		/**
		 * Overloads AFTime_Keystroke so that Rhino can pick by argument type: a string gives a
		 * pattern-based TimeFormat, and a number gives the index-based one.
		 */
		public Object AFTime_Keystroke(String pattern) {
			return new TimeFormat(pattern);
		}

		public Object AFTime_KeystrokeEx(String pattern) {
			return new TimeFormat(pattern);
		}

		public Object EXTNumber_Keystroke(int decimals, int separator, int negativeFlags,
	            Object dummy, String currencyTag, boolean leading) {
			return new NumberFormat(decimals, separator, negativeFlags, dummy,
					currencyTag, leading);
		}
		public Object EXTPercent_Keystroke(int decimals, int separator) {
			return new PercentFormat(decimals, separator);
		}

	}

	/**
	 * Declares no methods, so a validation script that calls a function fails here and the caller
	 * falls back to the custom rule.
	 */
	public static class ValidationRuleParser {
	}

	private static final Logger Log = LoggerFactory
	.getLogger(FunctionParser.class);	
	
	/**
	 * Package name with its trailing dot, e.g. "de.obvara.pdf.design.widget.format."; the class
	 * shutter lets scripts see only Java classes whose names start with it.
	 */
	private static final String PACKAGE_PREFIX = FunctionParser.class.getName()
			.substring(0, FunctionParser.class.getName().lastIndexOf('.') + 1);

	protected static Object parse(String source, Object parser) {
		// Context.enter binds a Rhino context to the current thread; the Context.exit in finally
		// pairs with it on every path.
		Context cx = Context.enter();
		Context.ClassShutterSetter shutterSetter = cx.getClassShutterSetter();
		// The setter can be null, in which case no shutter is installed here and the context keeps
		// its existing one.
		if (shutterSetter != null) {
			shutterSetter.setClassShutter(new ClassShutter() {
				public boolean visibleToScripts(String fullClassName) {
					return fullClassName.startsWith(PACKAGE_PREFIX);
				}
			});
		}
		Scriptable rootScope = cx.initStandardObjects();
		// Wrapping the receiver as the scope makes its methods callable as globals, e.g.
		// AFDate_FormatEx("dd.mm") resolves to that method; the put overrides drop every
		// assignment to this scope.
		Scriptable scope = new NativeJavaObject(rootScope, parser, null) {
			@Override
			public void put(int index, Scriptable start, Object value) {
				// we accept everything and omit assignment
			}

			@Override
			public void put(String name, Scriptable start, Object value) {
				// we accept everything and omit assignment
			}
		};
		Object result = null;
		try {
			result = cx.evaluateString(scope, source, "temp", 1, null); //$NON-NLS-1$
			// Java return values come back wrapped; unwrapping gives the plain object for the
			// callers' instanceof checks.
			if (result instanceof Wrapper) {
				result = ((Wrapper) result).unwrap();
			}
		} catch(Exception e) {
			Log.debug(e.getMessage(), e);
		} finally {
			Context.exit();
		}
		return result;
	}
	
	
	/**
	 * Returns the rule the script built, or a CustomCalculationRule when the result is null or of
	 * another type.
	 */
	public static FieldCalculationRule parseCalculationRule(String source) {
		Object result = parse(source, new CalculationRuleParser());
		if (result instanceof FieldCalculationRule) {
			return (FieldCalculationRule)result;
		}
		return new CustomCalculationRule();
	}

	/**
	 * A null or non-format result, including a failed evaluation, becomes a CustomFormat.
	 */
	public static FieldFormat parseFormat(String source) {
		Object result = parse(source, new FormatParser());
		if (result instanceof FieldFormat) {
			return (FieldFormat)result;
		}
		return new CustomFormat();
	}
	
	/**
	 * Uses the keystroke receiver but yields the same format types and fallback as parseFormat.
	 */
	public static FieldFormat parseKeystroke(String source) {
		Object result = parse(source, new KeystrokeParser());
		if (result instanceof FieldFormat) {
			return (FieldFormat)result;
		}
		return new CustomFormat();
	}
	
	public static FieldValidationRule parseValidationRule(String source) {
		Object result = parse(source, new ValidationRuleParser());
		if (result instanceof FieldValidationRule) {
			return (FieldValidationRule)result;
		}
		return new CustomValidationRule();
	}
	
	/**
	 * Protected so the class is not built directly; all entry points are static.
	 */
	protected FunctionParser() {
		super();
	}

}
