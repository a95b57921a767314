package de.obvara.tools.license;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.functor.Args;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;

public abstract class LicensePropertyUnit {

	private static final ILogger Log = PACKAGE.Log;

	private static final Attribute ATTR_LASTSAVE = new Attribute("lastSave"); //$NON-NLS-1$
	private static final Attribute ATTR_SPENTTOKENS = new Attribute(
			"spentTokens"); //$NON-NLS-1$

	/**
	 * default message for logging a withdraw
	 */
	private static final String DefaultLogMessageWithdraw = "time=${system.time};action=withdraw;property=${property.name};amount=${transaction.amount};owner=${license.owner};product=${license.productId};key=${license.key}"; //$NON-NLS-1$

	/**
	 * Instantiate a {@link LicensePropertyUnit} with the named classname and
	 * register it to the used {@link LicensePropertyUnit}s.
	 * 
	 * @param className
	 * @return The {@link LicensePropertyUnit}
	 */
	protected static LicensePropertyUnit create(String className) {
		LicensePropertyUnit unit = null;
		try {
			// Any failure, including a duplicate id on registration, is logged and replaced by a
			// deny unit so class initialization never fails.
			unit = (LicensePropertyUnit) Class.forName(className).newInstance();
			registerLicensePropertyUnit(unit);
		} catch (Throwable e) {
			Log.log(Level.INFO, "can't register license property unit "
					+ className);
			unit = new LicensePropertyUnitDeny(className);
		}
		return unit;
	}

	/**
	 * Get last save time of attribute store
	 */
	protected static long getLastSave(IAttributeSupport attributeSupport) {
		Object nb = attributeSupport.getAttribute(ATTR_LASTSAVE);
		if (nb == null) {
			return (0);
		}
		if (nb instanceof Number) {
			return ((Number) nb).longValue();
		}
		return 0;
	}

	/**
	 * @param la
	 * @return The instant when this license will (may) deliver fresh licenses.
	 *         This time is only used for informational purpose and may be
	 *         <code>null</code>.
	 * 
	 */
	public Instant getNextReset(LicenseAccount la) {
		return null;
	}

	/**
	 * Get spent tokens from given attribute store
	 */
	protected static int getSpentTokens(IAttributeSupport attributeSupport) {
		Object nb = attributeSupport.getAttribute(ATTR_SPENTTOKENS);
		if (nb == null) {
			return (0);
		}
		if (nb instanceof Number) {
			return ((Number) nb).intValue();
		}
		return 0;
	}

	/**
	 * The {@link LicensePropertyUnit} identified by id. If there is no such
	 * registered unit, a valid {@link LicensePropertyUnit} is created which
	 * always denies access.
	 * 
	 * @param id
	 *            The requestes property unit id
	 * @return The {@link LicensePropertyUnit}
	 */
	public final static LicensePropertyUnit getUnit(String id) {
		// Unknown ids get a fresh deny unit each call; it is not registered.
		LicensePropertyUnit unit = units.get(id);
		if (unit == null) {
			return new LicensePropertyUnitDeny(id);
		}
		return unit;
	}

	/**
	 * Register a new property unit.
	 * 
	 * @param unit
	 */
	public static void registerLicensePropertyUnit(LicensePropertyUnit unit) {
		// Ids must be unique; re-registering throws rather than replacing the earlier unit.
		if (units.get(unit.getId()) != null) {
			throw new IllegalArgumentException("can't re-register unit '"
					+ unit.getId() + "'");
		}
		units.put(unit.getId(), unit);
	}

	/**
	 * Set last save time
	 */
	protected static void setLastSave(IAttributeSupport attributeSupport,
			long lastSave) {
		attributeSupport.setAttribute(ATTR_LASTSAVE, lastSave);
	}

	/**
	 * Set spent tokens
	 */
	protected static void setSpentTokens(IAttributeSupport attributeSupport,
			int spentTokens) {
		attributeSupport.setAttribute(ATTR_SPENTTOKENS, spentTokens);
	}

	/**
	 * The registered LicensePropertyUnits by id.
	 */
	private static final Map<String, LicensePropertyUnit> units = new HashMap<String, LicensePropertyUnit>();

	public static final LicensePropertyUnit PER_MINUTE = create("de.obvara.tools.license.LicensePropertyUnitPerMinute"); //$NON-NLS-1$

	public static final LicensePropertyUnit PER_HOUR = create("de.obvara.tools.license.LicensePropertyUnitPerHour"); //$NON-NLS-1$

	public static final LicensePropertyUnit PER_DAY = create("de.obvara.tools.license.LicensePropertyUnitPerDay"); //$NON-NLS-1$

	public static final LicensePropertyUnit PER_WEEK = create("de.obvara.tools.license.LicensePropertyUnitPerWeek"); //$NON-NLS-1$

	public static final LicensePropertyUnit PER_MONTH = create("de.obvara.tools.license.LicensePropertyUnitPerMonth"); //$NON-NLS-1$

	public static final LicensePropertyUnit PER_YEAR = create("de.obvara.tools.license.LicensePropertyUnitPerYear"); //$NON-NLS-1$

	public static final LicensePropertyUnit PER_WORKUNIT = create("de.obvara.tools.license.LicensePropertyUnitPerWorkUnit"); //$NON-NLS-1$

	public static final LicensePropertyUnit PER_SESSION = create("de.obvara.tools.license.LicensePropertyUnitPerSession"); //$NON-NLS-1$

	public static final LicensePropertyUnit ABSOLUTE = create("de.obvara.tools.license.LicensePropertyUnitAbsolute"); //$NON-NLS-1$

	public static final LicensePropertyUnit ONLINE = create("de.obvara.tools.license.LicensePropertyUnitOnline"); //$NON-NLS-1$

	public static final LicensePropertyUnit DEFAULT = create("de.obvara.tools.license.LicensePropertyUnitDefault"); //$NON-NLS-1$

	private IMessageBundle Msg = PACKAGE.Messages;

	public LicensePropertyUnit() {
		super();
	}

	/**
	 * Check all values are loaded from persistent store
	 */
	protected void checkLoad(LicenseAccount la) {
		if (la.isLoaded()) {
			return;
		}
		la.load(this);
	}

	public float convertFrom(LicensePropertyUnit sourceUnit, float value) {
		return value;
	}

	protected void delay(LicenseAccount la, int amount, int millis) {
		// Delays of 50 ms or less are skipped without any report.
		if (millis <= 50) {
			return;
		}
		String localizedUnit;
		long localizedValue;
		// Uses the largest unit that fits, truncating; 90000 ms is reported as 1 min but the full
		// 90000 ms is slept.
		if (millis >= 86400000) {
			localizedValue = (millis / 86400000);
			localizedUnit = Msg.getString(
					"LicensePropertyUnit.DelayMessageUnit.days"); //$NON-NLS-1$
		} else if (millis >= 3600000) {
			localizedValue = (millis / 3600000);
			localizedUnit = Msg.getString(
					"LicensePropertyUnit.DelayMessageUnit.h"); //$NON-NLS-1$
		} else if (millis >= 60000) {
			localizedValue = (millis / 60000);
			localizedUnit = Msg.getString(
					"LicensePropertyUnit.DelayMessageUnit.min"); //$NON-NLS-1$
		} else if (millis >= 1000) {
			localizedValue = (millis / 1000);
			localizedUnit = Msg.getString(
					"LicensePropertyUnit.DelayMessageUnit.s"); //$NON-NLS-1$
		} else {
			localizedValue = millis;
			localizedUnit = Msg.getString(
					"LicensePropertyUnit.DelayMessageUnit.ms"); //$NON-NLS-1$
		}
		Log.info("license restriction, delay {}", millis);
		IMessage message = Msg.getMessage("LicensePropertyUnit.DelayMessage",
				localizedValue, localizedUnit);
		IProgressMonitor progressMonitor = Reporter.get()
				.reportActivityStart(message, 1);
		try {
			ThreadTools.sleep(millis);
		} finally {
			// Ends the activity report even if the sleep is interrupted or throws.
			progressMonitor.end();
		}
	}

	/**
	 * @return a positive integer which shows the remaining capacity
	 */
	protected int getBalance(LicenseAccount la) {
		checkLoad(la);
		// Clamped at zero, so overspending or a negative limit shows balance 0.
		return Math.max(0, getLimit(la) - getSpentTokens(la));
	}

	public float getCanonicalValue(float value) {
		return value;
	}

	/**
	 * @return the id for this {@link LicensePropertyUnit}. This id is used in
	 *         the {@link License} configurations.
	 */
	public abstract String getId();

	/**
	 * @return The localized label for this {@link LicensePropertyUnit}.
	 */
	public abstract String getLabel();

	protected String getExceededMessage(LicenseAccount la, int amount) {
		return Msg.getString("LicensePropertyUnit.Exceeded", //$NON-NLS-1$
				la.getProductId(), la.getPropertyName(), amount, getLabel());
	}

	/**
	 * @return The available {@link LicensePropertyUnit}'s value.
	 */
	protected int getLimit(LicenseAccount la) {
		// Non-numeric values give limit 0; -1 marks unlimited in the subclasses.
		return la.getLicenseProperty().getValueInt();
	}

	/**
	 * @return A localized message describing a withdrawal of amount
	 */
	protected String getWithdrawMessage(LicenseAccount la, int amount) {
		return Msg.getString("LicensePropertyUnit.Withdraw", //$NON-NLS-1$
				la.getProductId(), la.getPropertyName(), amount);
	}

	/**
	 * Handle an "consumation exceeds?" event. Called by a withdraw methods of
	 * subclasses.
	 * 
	 * @param units
	 *            The max number of allowed units
	 * @param unitsUsed
	 *            The currently used number of units
	 * @throws LicenseException
	 */
	protected void handleRestrictionExceeded(LicenseAccount la, int units,
			float unitsUsed) throws LicenseException {
		String message = getExceededMessage(la, units);
		Log.log(Level.WARN, message);
		Reporter.get().reportStatus(message, 2);
		// The option "fail" throws, a number delays that many ms and then allows, anything else
		// falls back to the default handling.
		String exceededStrategy = la.getOption("onExceeded"); //$NON-NLS-1$
		if (exceededStrategy == null) {
			handleRestrictionExceededDefault(la, units, unitsUsed);
		} else {
			if ("fail".equals(exceededStrategy)) { //$NON-NLS-1$
				throw new LicenseException(getExceededMessage(la, units));
			}
			try {
				// strategy is the delay in millis
				int millis = Integer.parseInt(exceededStrategy);
				delay(la, units, millis);
			} catch (NumberFormatException e) {
				// not a number, delegate to default handling
				handleRestrictionExceededDefault(la, units, unitsUsed);
			}
		}
	}

	/**
	 * Default handling of exceeded restriction. Called by
	 * {@link #handleRestrictionExceeded(LicenseAccount, int, float)}.
	 * 
	 * <br/>
	 * 
	 * The default behaviour is to throw a {@link LicenseException}
	 * 
	 * @param units
	 *            The max number of allowed units
	 * @param unitsUsed
	 *            The currently used number of units
	 * @throws LicenseException
	 */
	protected void handleRestrictionExceededDefault(LicenseAccount la,
			int units, float unitsUsed) throws LicenseException {
		throw new LicenseException(getExceededMessage(la, units));
	}

	/**
	 * Load values from given attribute store
	 */
	protected void load(LicenseAccount la, IPreferences preferences) {
		setLastSave(la, preferences.getLong("lastSave")); //$NON-NLS-1$
		setSpentTokens(la, preferences.getInt("spentTokens")); //$NON-NLS-1$
	}

	/**
	 * Log something
	 */
	protected void logWithdraw(LicenseAccount la, int amount) {
		LicenseProperty licenseProperty = la.getLicenseProperty();
		String fileName = la.getProductId() + ".liclog"; //$NON-NLS-1$
		File logDir = FileEnvironment.get().getProfileDir();
		File logFile = new File(logDir, fileName);
		Writer writer = null;
		try {
			writer = new FileWriter(logFile, true);
			String messageTemplate = licenseProperty
					.getOption("logmessage_withdraw"); //$NON-NLS-1$
			if (StringTools.isEmpty(messageTemplate)) {
				messageTemplate = DefaultLogMessageWithdraw;
			}
			// scope a variable resolver
			MapResolver variableResolver = new MapResolver(true);
			variableResolver.put("amount", amount); //$NON-NLS-1$
			Args variables = Args.create();
			variables.put("transaction", variableResolver); //$NON-NLS-1$
			writer.write((String) la.getTemplateEvaluator().evaluate(
					messageTemplate, variables));
			writer.write("\r\n"); //$NON-NLS-1$
		} catch (Exception e) {
			// Logging failures are swallowed so a withdraw never fails for a log write.
			PACKAGE.Log.log(Level.WARN, "unable to log license transaction");
		} finally {
			StreamTools.close(writer);
		}
	}

	/**
	 * Save (write-back) unit values if necessary. The default implementation
	 * flushes the values to the persistent store at most every minute
	 */
	protected void save(LicenseAccount la) {
		long lastSave = getLastSave(la);
		long now = System.currentTimeMillis();
		// Values are always written to preferences, but flushed to the backing store at most once
		// per minute; a flush failure is ignored.
		if (now - lastSave > 60000) {
			setLastSave(la, now);
			save(la, la.getPropertyPreferences());
			try {
				la.getPropertyPreferences().flush();
			} catch (BackingStoreException e) {
				// continue
			}
		} else {
			save(la, la.getPropertyPreferences());
		}
	}

	/**
	 * Save values to given attribute store
	 */
	protected void save(LicenseAccount la, IPreferences preferences) {
		preferences.put("lastSave", getLastSave(la)); //$NON-NLS-1$
		preferences.put("spentTokens", getSpentTokens(la)); //$NON-NLS-1$
	}

	/**
	 * Put back an amount taken by a withdrawal that is aborted.
	 */
	protected void deposit(LicenseAccount la, int amount) {
		// Never below zero: the account may have been reset since the amount was taken.
		setSpentTokens(la, Math.max(0, getSpentTokens(la) - amount));
	}

	/**
	 * Withdraw an amount. The withdrawal is logged when it is committed (see
	 * {@link LicenseWithdrawal#commit()}).
	 * 
	 */
	protected void withdraw(LicenseAccount la, int amount)
			throws LicenseException {
	}

}
