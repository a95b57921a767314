/*
 * Checks a certificate's validity period against the current time from DateEnvironment, using
 * independent checks keyed by canonical name. Each check is its own validator, and basicValidate
 * merges its notices into the overall result. The map starts with the not-after, not-before and
 * days-left checks from init; configure or the set methods replace entries by name. A check's
 * action string picks the notice severity, and a debug value of "trigger" forces its notice
 * regardless of the dates.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.AliasMessage;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.validation.CommonValidator;
import de.obvara.tools.validation.ValidationResult;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates the validity period of a certificate using a configurable set of
 * checks (not after, not before, days left, fail).
 */
public class CertificatePeriodValidator extends CommonValidator<IX509Certificate> {
	/**
	 * Base of every period check: holds the raw configured value, the lower-cased action and the
	 * debug flag, with a null action turned into "default".
	 */
	abstract class Check extends CommonValidator<IX509Certificate> {
		String action;

		String debug;

		Object value;

		public Check(Object value, String action, String debug) {
			super();

			this.value = value;
			this.action = (action == null) ? ACTION_DEFAULT : action.toLowerCase();
			this.debug = debug;
		}

		/**
		 * Maps the action to a severity: ignore 10, warning 20, error 30. "default" and any
		 * unrecognized action fall back to getSeverityDefault, which is 30 here and 20 for the
		 * days-left check.
		 */
		protected int getSeverity() {
			switch (action) {
			case ACTION_IGNORE:
				return 10;
			case ACTION_WARNING:
				return 20;
			case ACTION_ERROR:
				return 30;
			case ACTION_DEFAULT:
				return getSeverityDefault();
			default:
				return getSeverityDefault();
			}
		}

		public int getSeverityDefault() {
			return 30;
		}
	}

	class CheckDaysLeft extends Check {
		public CheckDaysLeft(Object value, String action, String debug) {
			// Without a value the warning window is 30 days.
			super(value == null ? 30 : value, action, debug);
		}

		@Override
		protected void basicValidate(ValidationResult result, IX509Certificate target) {
			Date now = DateEnvironment.get().now();
			Date notAfter = target.getNotAfter();
			try {
				// The value may be anything the registry can convert, for example the String read
				// by configure or the Integer from setExpirationWarningPeriod; zero or a negative
				// number disables the check.
				int tmpValue = ConverterRegistry.get().convert(value, Integer.class);
				if (tmpValue > 0) {
					// The long cast keeps the product from overflowing int: 30 days gives 30 *
					// 86,400,000 = 2,592,000,000 ms, which is above Integer.MAX_VALUE.
					long withinMillis = (long) tmpValue * 24L * 60L * 60L * 1000L;
					Date tempDate = new Date(now.getTime() + withinMillis);
					// Reports only certificates that expire within the window but have not expired
					// yet, so an expired certificate is left to the not-after check; "trigger"
					// drops the not-yet-expired condition.
					if (tempDate.after(notAfter) && (!now.after(notAfter) || ("trigger".equals(debug)))) {
						IMessage msg = Msg.getMessage("CertificateValidator.CertificateWillExpire",
								getSubjectLabel(target), DATE_FORMAT.format(notAfter));
						String code = "certificate.willExpire";
						result.addNotice(getSeverity(), true, new AliasMessage(code, msg));
					}
				}
			} catch (ConversionException e) {
				// A non-numeric value only logs a warning, and the check adds no notice.
				Log.warn("cannot convert 'daysLeft' = " + value + " to integer"); 
			}
		}

		@Override
		public int getSeverityDefault() {
			return 20;
		}
	}

	class CheckFail extends Check {
		public CheckFail(Object value, String action, String debug) {
			super(value, action, debug);
		}

		@Override
		protected void basicValidate(ValidationResult result, IX509Certificate target) {
			// Adds its notice unconditionally, so a configured "fail" entry flags every
			// certificate it validates.
			IMessage msg = Msg.getMessage("CertificateValidator.Failed", getSubjectLabel(target));
			String code = "certificate.invalid";
			result.addNotice(getSeverity(), true, new AliasMessage(code, msg));
		}
	}

	class CheckNotAfter extends Check {
		public CheckNotAfter(Object value, String action, String debug) {
			super(value, action, debug);
		}

		@Override
		protected void basicValidate(ValidationResult result, IX509Certificate target) {
			Date now = DateEnvironment.get().now();
			Date notAfter = target.getNotAfter();
			// Fires once the current time is past notAfter, or whenever debug is "trigger".
			if (now.after(notAfter) || ("trigger".equals(debug))) {
				IMessage msg = Msg.getMessage("CertificateValidator.CertificateExpired", getSubjectLabel(target),
						DATE_FORMAT.format(notAfter));
				String code = "certificate.expired";
				result.addNotice(getSeverity(), true, new AliasMessage(code, msg));
			}
		}
	}

	class CheckNotBefore extends Check {
		public CheckNotBefore(Object value, String action, String debug) {
			super(value, action, debug);
		}

		@Override
		protected void basicValidate(ValidationResult result, IX509Certificate target) {
			Date now = DateEnvironment.get().now();
			Date notBefore = target.getNotBefore();
			// Fires while the current time is still before notBefore, or whenever debug is
			// "trigger".
			if (now.before(notBefore) || ("trigger".equals(debug))) {
				IMessage msg = Msg.getMessage("CertificateValidator.CertificateNotYetValid",
						getSubjectLabel(target), DATE_FORMAT.format(notBefore));
				String code = "certificate.notYetValid";
				result.addNotice(getSeverity(), true, new AliasMessage(code, msg));
			}
		}
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.SHORT);

	private static final Logger Log = LoggerFactory.getLogger(CertificatePeriodValidator.class);

	public static final String ACTION_ERROR = "error";

	public static final String ACTION_IGNORE = "ignore";

	public static final String EA_ACTION = "action";

	public static final String EA_VALUE = "value";

	public static final String EA_DEBUG = "debug";

	public static final String ACTION_DEFAULT = "default";

	public static final String ACTION_WARNING = "warning";

	public static final String EA_ACTION_DEFAULT = "default";

	public static final String NAME_DAYS_LEFT = "daysleft";

	public static final String NAME_NOT_AFTER = "notafter";

	public static final String NAME_NOT_BEFORE = "notbefore";

	public static final String NAME_FAIL = "fail";

	/**
	 * Should the subject of the target be displayed within the message (usually
	 * true).
	 */
	private boolean addSubjectLabel = true;

	/**
	 * Keyed by the canonical check name, so at most one check exists per name and a later
	 * setAction for the same name replaces the earlier one; HashMap iteration leaves the order of
	 * notices unspecified.
	 */
	private final Map<String, Check> checks = new HashMap<>();

	public CertificatePeriodValidator() {
		init();
	}

	@Override
	protected void basicValidate(ValidationResult result, IX509Certificate target) {
		for (Check check : checks.values()) {
			result.addNotices(check.validate(target));
		}
	}

	/**
	 * Each child element names a check by its element name and may carry value, action and debug
	 * attributes; a missing action reads as "default", and setAction ignores an unknown element
	 * name.
	 */
	public void configure(IElement configuration) {
		Iterator<IElement> it = configuration.elementIterator();
		while (it.hasNext()) {
			IElement element = it.next();
			String name = element.getName();
			String value = element.attributeValue(EA_VALUE, null);
			String action = element.attributeValue(EA_ACTION, EA_ACTION_DEFAULT);
			String debug = element.attributeValue(EA_DEBUG, null);
			setAction(name, value, action, debug);
		}
	}

	protected String getSubjectLabel(IX509Certificate certificate) {
		if (isAddSubjectLabel()) {
			// The label is quoted and followed by a space so it can be spliced into the message
			// text; with the flag off the messages get an empty string instead.
			return '\'' + CertificateTools.getSubjectLabel(certificate) + "' ";
		} else {
			return "";
		}
	}

	protected void init() {
		// The value 0 is not read by the not-after and not-before checks; only the days-left check
		// uses its value.
		setAction(NAME_NOT_AFTER, 0, ACTION_DEFAULT, null);
		setAction(NAME_NOT_BEFORE, 0, ACTION_DEFAULT, null);
		setAction(NAME_DAYS_LEFT, 30, ACTION_DEFAULT, null);
	}

	public boolean isAddSubjectLabel() {
		return addSubjectLabel;
	}

	public void setAction(String name, Object value, String action, String debug) {
		// Dashes are removed and case is folded, so "not-After" and "NotAfter" both become
		// "notafter".
		String canonicalName = name.replace("-", "").toLowerCase();
		Check check = null;

		switch (canonicalName) {
		case NAME_NOT_AFTER:
			check = new CheckNotAfter(value, action, debug);
			break;
		case NAME_NOT_BEFORE:
			check = new CheckNotBefore(value, action, debug);
			break;
		case NAME_DAYS_LEFT:
			check = new CheckDaysLeft(value, action, debug);
			break;
		case NAME_FAIL:
			check = new CheckFail(value, action, debug);
			break;			
		}

		// An unknown name stores no check.
		if (check != null) {
			checks.put(canonicalName, check);
		}
	}

	public void setAddSubjectLabel(boolean addSubjectLabel) {
		this.addSubjectLabel = addSubjectLabel;
	}

	public void setError(String name, Object value) {
		setAction(name, value, ACTION_ERROR, null);
	}

	/**
	 * Installs a days-left check with warning severity (20) and the given window in days.
	 */
	public void setExpirationWarningPeriod(int warningPeriod) {
		setWarning(NAME_DAYS_LEFT, Integer.valueOf(warningPeriod));
	}

	public void setIgnore(String name, Object value) {
		setAction(name, value, ACTION_IGNORE, null);
	}

	public void setWarning(String name, Object value) {
		setAction(name, value, ACTION_WARNING, null);
	}
}
