package de.obvara.security.app.validation;

import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.date.DateEnvironment;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

/**
 * A mutable implementation of IValidationParameters
 * 
 */
public class ValidationParameters implements IValidationParameters {

	private ICertificateProvider additionalCerts;
	private ICertificateProvider trustedCerts;
	private Date dateToTest;
	// determines whether the time for verification is confirmed by a timestamp
	// or is just a wild guess
	private boolean confirmedDate;
	private EnumValidityModel validityModel;
	private EnumKeyPurpose keyPurpose;
	private Set<String> initialPolicies;
	private ICRLProvider crlProvider;
	private IExtendedValidationData extendedValidationData;

	/**
	 * Create a copy using the getter methods of <code>props</code>.
	 * 
	 * @param props
	 *            The properties to copy.
	 * 
	 * @return A copy of <code>props</code>.
	 */
	public static ValidationParameters copy(IValidationParameters props) {
		ValidationParameters copy = new ValidationParameters();
		copy.setAdditionalCerts(props.getAdditionalCerts());
		copy.setTrustedCerts(props.getTrustedCerts());
		// Only an explicitly set date is copied; a lazily filled "now" would otherwise be frozen
		// into the copy, so the copy computes its own current date when first asked.
		if (props.basicGetDateToTest() != null) {
			copy.setDateToTest((Date) props.basicGetDateToTest().clone(),
					props.isConfirmedDate());
		}
		// The policy set is copied into a new HashSet so later edits to either object's policies
		// do not leak into the other; the providers above are shared, not copied.
		copy.setInitialPolicies(new HashSet<String>(props.getInitialPolicies()));
		copy.setKeyPurpose(props.getKeyPurpose());
		copy.setCRLProvider(props.getCRLProvider());
		copy.setExtendedValidationData(props.getExtendedValidationData());
		copy.setDepth(props.getDepth());
		copy.setValidityModel(props.getValidityModel());
		// Attributes are only reachable through the concrete class, so copies made from other
		// implementations start with no attributes.
		if (props instanceof ValidationParameters) {
			for (Object key : ((ValidationParameters) props).attributes
					.getKeys()) {
				copy.setAttribute(key, props.getAttribute(key));
			}
		}
		return copy;
	}

	/**
	 * Depth defaults to zero.
	 */
	private int depth = 0;
	// true if the date to test has actively been set
	private boolean dateSet;
	private final AttributeMap attributes = new AttributeMap();

	@Override
	public Date basicGetDateToTest() {
		return dateToTest;
	}

	@Override
	public ICertificateProvider getAdditionalCerts() {
		// A missing provider is replaced by one over an empty collection, so callers never receive
		// null.
		if (additionalCerts == null) {
			setAdditionalCerts(Collections.EMPTY_SET);
		}
		return additionalCerts;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public ICRLProvider getCRLProvider() {
		// A missing CRL provider becomes one that yields no CRLs for any request; it is stored and
		// reused.
		if (crlProvider == null) {
			crlProvider = (selector, issuerCert) -> Stream
					.empty();
		}
		return crlProvider;
	}

	@Override
	public Date getDateToTest() {
		// A missing date is filled with the current time and marked as not actively set, so a
		// later getValidityModel() picks SHELL_FALLBACK; once filled, the same instant is returned
		// on every later call.
		if (basicGetDateToTest() == null) {
			dateToTest = DateEnvironment.get().now();
			dateSet = false;
		}
		return basicGetDateToTest();
	}

	@Override
	public int getDepth() {
		return depth;
	}

	@Override
	public IExtendedValidationData getExtendedValidationData() {
		return extendedValidationData;
	}

	@Override
	public Set<String> getInitialPolicies() {
		// A missing policy set is replaced by an empty mutable set that is stored, so additions
		// through the returned set are kept.
		if (initialPolicies == null) {
			initialPolicies = new HashSet<String>();
		}
		return initialPolicies;
	}

	@Override
	public EnumKeyPurpose getKeyPurpose() {
		return keyPurpose;
	}

	@Override
	public ICertificateProvider getTrustedCerts() {
		if (trustedCerts == null) {
			setTrustedCerts(Collections.EMPTY_SET);
		}
		return trustedCerts;
	}

	@Override
	public EnumValidityModel getValidityModel() {
		// The default model depends on whether a date was set explicitly: HYBRID_FALLBACK for a
		// caller-supplied date, SHELL_FALLBACK otherwise. It is fixed on first call, so setting a
		// date afterwards does not change it.
		if (validityModel == null) {
			if (dateSet) {
				validityModel = EnumValidityModel.HYBRID_FALLBACK;
			} else {
				validityModel = EnumValidityModel.SHELL_FALLBACK;
			}
		}
		return validityModel;
	}

	@Override
	public boolean isConfirmedDate() {
		return confirmedDate;
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/**
	 * The collection is wrapped in a new provider; passing null hands null to that provider's
	 * constructor rather than clearing the field.
	 */
	public void setAdditionalCerts(Collection additionalCerts) {
		setAdditionalCerts(new CollectionCertificateProvider(additionalCerts));
	}

	public void setAdditionalCerts(ICertificateProvider additionalCerts) {
		this.additionalCerts = additionalCerts;
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setConfirmedDate(boolean confirmedDate) {
		this.confirmedDate = confirmedDate;
	}

	public void setCRLProvider(ICRLProvider crlProvider) {
		this.crlProvider = crlProvider;
	}

	/**
	 * Set the date to test to <code>dateToTest</code>. If
	 * <code>dateToTest</code> is set to null, the next call to
	 * <code>getDateToTest()</code> will set the date to test to the current
	 * date.
	 * 
	 * @param dateToTest
	 *            The date
	 */
	public void setDateToTest(Date dateToTest) {
		setDateToTest(dateToTest, false);
	}

	/**
	 * Set the date to test to <code>dateToTest</code>. If
	 * <code>dateToTest</code> is set to null, the next call to
	 * <code>getDateToTest()</code> will set the date to test to the current
	 * date.
	 * 
	 * @param dateToTest
	 *            The date
	 * 
	 * @param confirmedDate
	 *            Determine if this date is confirmed by a timestamp
	 */
	public void setDateToTest(Date dateToTest, boolean confirmedDate) {
		// dateSet follows whether the date is non-null, so passing null resets to "use now" on the
		// next read, and the confirmed flag is overwritten in every case.
		this.dateToTest = dateToTest;
		this.dateSet = dateToTest != null;
		this.confirmedDate = confirmedDate;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setExtendedValidationData(IExtendedValidationData evd) {
		this.extendedValidationData = evd;
	}

	public void setInitialPolicies(Set<String> initialPolicies) {
		this.initialPolicies = initialPolicies;
	}

	public void setKeyPurpose(EnumKeyPurpose keyPurpose) {
		this.keyPurpose = keyPurpose;
	}

	public void setTrustedCerts(Collection trustedCerts) {
		setTrustedCerts(new CollectionCertificateProvider(trustedCerts));
	}

	public void setTrustedCerts(ICertificateProvider trustedCerts) {
		this.trustedCerts = trustedCerts;
	}

	public void setValidityModel(EnumValidityModel validityModel) {
		this.validityModel = validityModel;
	}

}
