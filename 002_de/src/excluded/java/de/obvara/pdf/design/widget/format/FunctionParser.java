/*
 * Turns AcroForm JavaScript snippets for calculation, format, keystroke and validation into Java
 * rule and format objects by running them in Rhino. Each public parse method passes a fresh
 * instance of one nested parser class to parse. parse makes that instance the script scope, so a
 * call such as AFNumber_Format(...) in the script resolves to the public Java method of the same
 * name, and that method's return value becomes the script result. A result of the expected type is
 * returned. Anything else, including null after a script error, yields the matching Custom
 * fallback object.
 */
package de.obvara.pdf.design.widget.format;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * A parser that is able to recognize builtin Acroform java script functions.
 * 
 * The script (calculation, format, validation) is evaluated with a parser
 * object as scope. If the script calls a pre-defined function like
 * AFNumber_Format, the parser method of the same name is invoked and returns
 * the matching object.
 * 
 */
public class FunctionParser {
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Scripts may only see the parser and rule/format classes of this package.
	 */
	private static final String VISIBLE_PREFIX = FunctionParser.class.getName().substring(0,
			FunctionParser.class.getName().lastIndexOf('.') + 1);

	/**
	 * Lets scripts reach a Java class only when its fully qualified name starts with this package
	 * name plus the trailing dot, which also admits subpackages; a null name is refused.
	 */
	private static final ClassShutter CLASS_SHUTTER = new ClassShutter() {
		@Override
		public boolean visibleToScripts(String fullClassName) {
			return fullClassName != null && fullClassName.startsWith(VISIBLE_PREFIX);
		}
	};

	/**
	 * We expose the builtin JS function directly. When encountering them, we can
	 * parse them easily.
	 * 
	 */
	public static class CalculationRuleParser {
		/**
		 * Copies the operator and each array element, cast to String, into a new rule; for example
		 * AFSimple_Calculate("SUM", new Array("A","B")) yields operator SUM with fields A and B. A
		 * non-string element throws ClassCastException, which parse logs and turns into a null
		 * result.
		 */
		public Object AFSimple_Calculate(String operation, NativeArray fields) {
			SimpleCalculationRule rule = new SimpleCalculationRule();
			rule.setOperator(operation);
			long size = fields.getLength();
			for (int i = 0; i < size; i++) {
				Object item = fields.get(i, fields);
				rule.addField((String) item);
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

	/**
	 * We expose the builtin JS function directly. When encountering them, we can
	 * parse them easily.
	 * 
	 */
	public static class FormatParser {
		/**
		 * The int and String variants pass their argument to the matching DateFormat constructor,
		 * so both yield the same type.
		 */
		public Object AFDate_Format(int pattern) {
			return new DateFormat(pattern);
		}

		public Object AFDate_FormatEx(String pattern) {
			return new DateFormat(pattern);
		}

		/**
		 * The AF and EXT number functions build identical NumberFormat objects, passing all six
		 * script arguments through unchanged.
		 */
		public Object AFNumber_Format(int decimal, int separator, int neg, Object currencyPrepend, String currency,
				boolean thousandSeparator) {
			return new NumberFormat(decimal, separator, neg, currencyPrepend, currency, thousandSeparator);
		}

		public Object AFPercent_Format(int decimal, int separator) {
			return new PercentFormat(decimal, separator);
		}

		public Object AFSpecial_Format(int psf) {
			return new SpecialFormat(psf);
		}

		public Object AFTime_Format(int pattern) {
			return new TimeFormat(pattern);
		}

		public Object AFTime_FormatEx(String pattern) {
			return new TimeFormat(pattern);
		}

		public Object EXTNumber_Format(int decimal, int separator, int neg, Object currencyPrepend, String currency,
				boolean thousandSeparator) {
			return new NumberFormat(decimal, separator, neg, currencyPrepend, currency, thousandSeparator);
		}

		public Object EXTPercent_Format(int decimal, int separator) {
			return new PercentFormat(decimal, separator);
		}
	}

	/**
	 * We expose the builtin JS function directly. When encountering them, we can
	 * parse them easily.
	 * 
	 */
	public static class KeystrokeParser {
		public Object AFDate_Keystroke(int pattern) {
			return new DateFormat(pattern);
		}

		public Object AFDate_KeystrokeEx(String pattern) {
			return new DateFormat(pattern);
		}

		public Object AFNumber_Keystroke(int decimal, int separator, int neg, Object currencyPrepend, String currency,
				boolean thousandSeparator) {
			return new NumberFormat(decimal, separator, neg, currencyPrepend, currency, thousandSeparator);
		}

		public Object AFPercent_Keystroke(int decimal, int separator) {
			return new PercentFormat(decimal, separator);
		}

		public Object AFSpecial_Keystroke(int psf) {
			return new SpecialFormat(psf);
		}

		public Object AFSpecial_KeystrokeEx(String psf) {
			return new SpecialFormat(psf);
		}

		public Object AFTime_Keystroke(int pattern) {
			return new TimeFormat(pattern);
		}

		/**
		 * Rhino chooses between this and the int overload from the type of the script argument.
		 */
		public Object AFTime_Keystroke(String pattern) {
			return new TimeFormat(pattern);
		}

		public Object AFTime_KeystrokeEx(String pattern) {
			return new TimeFormat(pattern);
		}

		public Object EXTNumber_Keystroke(int decimal, int separator, int neg, Object currencyPrepend, String currency,
				boolean thousandSeparator) {
			return new NumberFormat(decimal, separator, neg, currencyPrepend, currency, thousandSeparator);
		}

		public Object EXTPercent_Keystroke(int decimal, int separator) {
			return new PercentFormat(decimal, separator);
		}
	}

	/**
	 * Has no methods, so a validation script cannot call any builtin through this scope, and
	 * parseValidationRule then falls back to CustomValidationRule.
	 */
	public static class ValidationRuleParser {

	}

	/**
	 * Enters a Rhino Context for the current thread; the finally block pairs it with Context.exit
	 * even when evaluation throws.
	 */
	protected static Object parse(String script, Object functionParser) {
		Context cx = Context.enter();
		// Rhino allows a class shutter to be set only once per context, so an existing one is
		// kept.
		if (cx.getClassShutter() == null) {
			cx.setClassShutter(CLASS_SHUTTER);
		}
		// Standard objects such as Array give scripts the constructors they need for arguments
		// like field lists.
		ScriptableObject scope = cx.initStandardObjects();

		final Object fp = functionParser;
		// Both put overrides drop writes, so script assignments cannot add or replace properties
		// on the parser scope, while reads still resolve to its public methods.
		NativeJavaObject object = new NativeJavaObject(scope, fp, null) {
			@Override
			public void put(int index, Scriptable start, Object value) {
				// ignore
			}

			@Override
			public void put(String name, Scriptable start, Object value) {
				// ignore
			}
		};
		Object result = null;
		try {
			// The value of the last evaluated statement becomes the result; "temp" and 1 are only
			// the source name and starting line used in error messages.
			result = cx.evaluateString(object, script, "temp", 1, null); //$NON-NLS-1$
			// Java method results come back wrapped, so they are unwrapped to let the callers'
			// instanceof checks see the real rule or format object.
			if (result instanceof Wrapper) {
				result = ((Wrapper) result).unwrap();
			}
		} catch (Exception e) {
			// An evaluation error is only logged at debug level and leaves result null, which the
			// callers treat as an unrecognized script.
			Log.log(Level.DEBUG, e.getMessage(), e);
		} finally {
			Context.exit();
		}
		return result;
	}

	public static FieldCalculationRule parseCalculationRule(String script) {
		Object o = parse(script, new CalculationRuleParser());
		if (o instanceof FieldCalculationRule) {
			return (FieldCalculationRule) o;
		}
		// unrecognized script
		return new CustomCalculationRule();
	}

	public static FieldFormat parseFormat(String script) {
		Object o = parse(script, new FormatParser());
		// Null or any other result type falls through to CustomFormat, as in the other parse
		// methods.
		if (o instanceof FieldFormat) {
			return (FieldFormat) o;
		}
		return new CustomFormat();
	}

	public static FieldFormat parseKeystroke(String script) {
		Object o = parse(script, new KeystrokeParser());
		if (o instanceof FieldFormat) {
			return (FieldFormat) o;
		}
		return new CustomFormat();
	}

	public static FieldValidationRule parseValidationRule(String script) {
		Object o = parse(script, new ValidationRuleParser());
		if (o instanceof FieldValidationRule) {
			return (FieldValidationRule) o;
		}
		return new CustomValidationRule();
	}

	/**
	 * All entry points are static; being protected, the constructor still permits subclasses.
	 */
	protected FunctionParser() {
		super();
	}
}
