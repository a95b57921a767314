/*
 * Represents the usage account of one property name for one product. Each query resolves the
 * LicenseProperty again from the environment's authorized licenses, taking the maximum by name,
 * and falls back to a synthetic property on License.NA built from the account defaults. Balance,
 * limit, next reset, messages and withdrawals are delegated to that property's unit, with this
 * account passed along. Preferences and the template evaluator are created on first use and then
 * kept.
 */
package de.obvara.tools.license;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;

import java.time.Instant;

public final class LicenseAccount implements ILicenseAccount, IAttributeSupport {

	final private LicenseProduct product;

	final private String propertyName;

	final private AttributeMap attributes = new AttributeMap();

	private boolean loaded = false;
	private IPreferences propertyPrefs;

	private IStringEvaluator templateEvaluator;

	private final LicenseEnvironment licenseEnvironment;

	protected LicenseAccount(LicenseEnvironment licenseEnvironment,
			LicenseProduct product, String propertyName) {
		super();
		this.licenseEnvironment = licenseEnvironment;
		this.product = product;
		this.propertyName = propertyName;
	}

	/**
	 * Exposes "account", "property" and "license" to expressions. The property and license are
	 * captured once here, and getTemplateEvaluator caches the result, so later changes in
	 * authorized licenses are not seen by it.
	 */
	protected MapResolver createExpressionEvaluator() {
		MapResolver evaluator = new MapResolver(true);
		evaluator.put("account", new LicenseAccountResolver(this));
		evaluator.put("property", new LicensePropertyResolver(
				getLicenseProperty()));
		evaluator
				.put("license", new LicenseResolver(getLicenseProperty().getLicense()));
		return evaluator;
	}

	/**
	 * Create a template evaluator for substituting placeholders in templates at
	 * reporting time.
	 */
	protected IStringEvaluator createTemplateEvaluator() {
		IStringEvaluator result = TaggedStringEvaluator.decorate(
				createExpressionEvaluator(),
				ExpressionEvaluator.get());
		return result;
	}

	/**
	 * Get the named type safe attribute. If the attribute does not exist,
	 * return null.
	 * 
	 * @param key
	 * @return The named type safe attribute value or null.
	 */
	public final Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public int getBalance() {
		// The unit computes the balance from this account, so the same call can behave differently
		// under different units.
		return getLicenseProperty().getUnit().getBalance(this);
	}

	/**
	 * Default account unit for unspecified licenses.
	 */
	private LicensePropertyUnit getDefaultUnit() {
		return getLicenseEnvironment().getLicenseAccountDefault(getLicenseProduct(),
				getPropertyName()).getUnit();
	}

	/**
	 * Default account value for unspecified licenses.
	 */
	protected int getDefaultValue() {
		return getLicenseEnvironment().getLicenseAccountDefault(getLicenseProduct(),
				getPropertyName()).getValue();
	}

	/**
	 * The property name; an account has no label of its own.
	 */
	@Override
	public String getLabel() {
		return getName();
	}

	public LicenseEnvironment getLicenseEnvironment() {
		return licenseEnvironment;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public LicenseProduct getLicenseProduct() {
		return product;
	}

	@Override
	public synchronized LicenseProperty getLicenseProperty() {
		LicenseProperty licenseProperty = null;
		// The GLOBAL product draws on all globally authorized licenses; any other product draws
		// only on its own.
		if (getLicenseProduct() == LicenseProduct.GLOBAL) {
			licenseProperty = LicenseTools.getLicensePropertyMax(
					getLicenseEnvironment().getLicensesAuthorizedGlobal(),
					propertyName);
		} else {
			licenseProperty = LicenseTools.getLicensePropertyMax(
					getLicenseEnvironment().getLicensesAuthorized(getLicenseProduct()),
					propertyName);

		}
		if (licenseProperty == null) {
			// Without a licensed property, a non-zero default such as 5 becomes a property "5"
			// with the default unit on License.NA. A zero default becomes "0" with
			// LicensePropertyUnit.DEFAULT.
			if (getDefaultValue() != 0) {
				licenseProperty = LicenseProperty.create(License.NA, propertyName,
						"" + getDefaultValue(), getDefaultUnit(), "", false);
			} else {
				licenseProperty = LicenseProperty.create(License.NA, propertyName,
						"0", LicensePropertyUnit.DEFAULT, "", false);
			}
		}
		return licenseProperty;
	}

	@Override
	public EnumLicenseState getLicenseState() {
		LicenseProperty licenseProperty = getLicenseProperty();
		// The product is looked up through LicenseEnvironment.get(), not through this account's
		// environment. A fallback property belongs to License.NA, so its state is NA.
		LicenseProduct product = LicenseEnvironment.get().lookupProduct(
				licenseProperty.getLicense().getProductId());
		EnumLicenseState state = licenseProperty.getLicense().getState(product);
		return state;
	}

	@Override
	public int getLimit() {
		return getLicenseProperty().getUnit().getLimit(this);
	}

	@Override
	public String getName() {
		return propertyName;
	}

	@Override
	public Instant getNextReset() {
		return getLicenseProperty().getUnit().getNextReset(this);
	}

	protected String getOption(int index) {
		return getLicenseProperty().getOption(index);
	}

	protected String getOption(String name) {
		return getLicenseProperty().getOption(name);
	}

	/**
	 * @return A localized message describing a withdrawal of amount
	 */
	public String getWithdrawMessage(int amount) {
		return getLicenseProperty().getUnit().getWithdrawMessage(this, amount);
	}

	public String getProductId() {
		// This is the id of the license that owns the currently resolved property; for the
		// fallback it is the id of License.NA.
		return getLicenseProperty().getLicense().getProductId();
	}

	protected String getPropertyName() {
		return propertyName;
	}

	protected IPreferences getPropertyPreferences() {
		// The node path is main/productId/propertyName, fixed on the first call even if the
		// license that decides the property changes later.
		if (propertyPrefs == null) {
			propertyPrefs = PreferencesFactory.get().getMain().node(
					getProductId()).node(getPropertyName());
		}
		return propertyPrefs;
	}

	public IStringEvaluator getTemplateEvaluator() {
		if (templateEvaluator == null) {
			templateEvaluator = createTemplateEvaluator();
		}
		return templateEvaluator;
	}

	@Override
	public boolean isDefined() {
		return getLicenseProperty().isDefined();
	}

	public boolean isLoaded() {
		return loaded;
	}

	protected void load(LicensePropertyUnit unit) {
		// The account is marked loaded before the unit loads, so it counts as loaded even if
		// unit.load throws.
		setLoaded(true);
		unit.load(this, getPropertyPreferences());
	}

	/**
	 * Remove the named attribute. If the attribute does not exist, do nothing.
	 * 
	 * @param key
	 * @return The former attribute value or null.
	 */
	public final Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/**
	 * Set the type safe attribute value for attribute key.
	 * 
	 * @param key
	 * @param value
	 *            The new attribute value.
	 * @return The former attribute value or null.
	 */
	public final Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	@Override
	public void setDefaultValueUnit(int value, LicensePropertyUnit unit) {
		// This writes to the shared default for this product and name, which rejects a second,
		// different value or unit.
		getLicenseEnvironment().getLicenseAccountDefault(getLicenseProduct(), getPropertyName())
				.setValueUnit(value, unit);
	}

	private void setLoaded(boolean isLoaded) {
		loaded = isLoaded;
	}

	@Override
	public String toString() {
		return "license account on " + getLicenseProperty();
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public ILicenseWithdrawal reserve(int amount) throws LicenseException {
		LicenseProperty property = getLicenseProperty();
		LicensePropertyUnit unit = property.getUnit();
		// The units are taken at once. The withdrawal keeps this property and unit, so commit or
		// abort acts on them even if resolution later changes.
		unit.withdraw(this, amount);
		return new LicenseWithdrawal(this, property, unit, amount);
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void withdraw(int amount) throws LicenseException {
		// A reservation that is committed right away, with no chance to abort it.
		reserve(amount).commit();
	}

}
