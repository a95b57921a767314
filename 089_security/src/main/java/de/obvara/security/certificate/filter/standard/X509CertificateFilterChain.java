/*
 * Combines a required primary filter with an optional fallback filter into one filter that is also
 * a selector. Acceptance and the non-repudiation flag consult the primary first and then the
 * fallback. Each scalar selector property takes the primary's non-null value, and otherwise the
 * fallback's, but only from an operand that is itself an IX509CertificateSelector. Service-type
 * constraints are instead merged from both operands. A missing fallback is replaced at
 * construction by an accept-all filter, so no method has to null-check it.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IServiceType;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IServiceTypeSelector;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.filter.SimpleServiceTypeSelector;

import java.math.BigInteger;
import java.security.cert.X509CertSelector;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.security.auth.x500.X500Principal;

/**
 * Chain two {@link IX509CertificateFilter} so that an IX509Certificate is
 * accepted if both selectors do accept the IX509Certificate.
 * 
 */
public class X509CertificateFilterChain implements IX509CertificateSelector,
		IX509CertificateFilter {
	/**
	 * Used when no fallback is given: it accepts every certificate and never requests
	 * non-repudiation. It is not an IX509CertificateSelector, so the property getters skip it and
	 * return null.
	 */
	private static final class NullSelector implements IX509CertificateFilter {
		public boolean accept(IX509Certificate certificate) {
			return true;
		}

		@Override
		public boolean isX509NonRepudiation() {
			return false;
		}
	}

	private final IX509CertificateFilter selector;

	/**
	 * Never null after construction; it is not final, but it is assigned only in the constructor.
	 */
	private IX509CertificateFilter fallbackSelector;

	public X509CertificateFilterChain(IX509CertificateFilter selector,
			IX509CertificateFilter fallbackSelector) {
		super();
		// Only the primary is mandatory; a null fallback is accepted here and swapped for a
		// NullSelector below.
		if (selector == null) {
			throw new IllegalArgumentException("selector may not be null");
		}
		this.selector = selector;
		this.fallbackSelector = fallbackSelector;
		if (this.fallbackSelector == null) {
			this.fallbackSelector = new NullSelector();
		}
	}

	/**
	 * The fallback is consulted only after the primary accepts; with a NullSelector fallback the
	 * result equals the primary's verdict.
	 */
	public boolean accept(IX509Certificate certificate) {
		if (!getSelector().accept(certificate)) {
			return false;
		}
		if (!getFallbackSelector().accept(certificate)) {
			return false;
		}
		return true;
	}

	public String getAlias() {
		// The primary wins only with a non-null alias. Otherwise the fallback's alias is returned
		// even when it is null, and a fallback that is not a selector, such as NullSelector,
		// yields null.
		if ((getSelector() instanceof IX509CertificateSelector)
				&& (((IX509CertificateSelector) getSelector()).getAlias() != null)) {
			return ((IX509CertificateSelector) getSelector()).getAlias();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getAlias();
		}
		return null;
	}

	public IX509CertificateFilter getFallbackSelector() {
		return fallbackSelector;
	}

	/**
	 * Same precedence as getAlias: the primary's non-null issuer first, then whatever the fallback
	 * selector returns.
	 */
	public X500Principal getIssuer() {
		if ((getSelector() instanceof IX509CertificateSelector)
				&& ((IX509CertificateSelector) getSelector()).getIssuer() != null) {
			return ((IX509CertificateSelector) getSelector()).getIssuer();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getIssuer();
		}
		return null;
	}

	public String getSecurityApplication() {
		if ((getSelector() instanceof IX509CertificateSelector)
				&& ((IX509CertificateSelector) getSelector())
						.getSecurityApplication() != null) {
			return ((IX509CertificateSelector) getSelector())
					.getSecurityApplication();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getSecurityApplication();
		}
		return null;
	}

	public IX509CertificateFilter getSelector() {
		return selector;
	}

	public BigInteger getSerialNumber() {
		// Serial numbers follow the same primary-then-fallback precedence as the other scalar
		// properties.
		if ((getSelector() instanceof IX509CertificateSelector)
				&& (((IX509CertificateSelector) getSelector())
						.getSerialNumber() != null)) {
			return ((IX509CertificateSelector) getSelector()).getSerialNumber();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getSerialNumber();
		}
		return null;
	}

	/**
	 * Service types from both operands are pooled, and each flag becomes true if either operand
	 * sets it. The flags then filter the whole pool, not only the types of the operand that set
	 * them. Example: a primary with trustedOnly and types A (trusted) and B (untrusted), plus a
	 * fallback with type C (untrusted) and no flags, yields only A.
	 */
	public IServiceTypeSelector getServiceTypeSelector() {
		Stream<IServiceType> types = Stream.empty();
		boolean qualifiedOnly = false;
		boolean trustedOnly = false;

		if ((getSelector() instanceof IX509CertificateSelector)
				&& (((IX509CertificateSelector) getSelector())
						.getServiceTypeSelector() != null)) {
			IServiceTypeSelector selector = ((IX509CertificateSelector) getSelector())
					.getServiceTypeSelector();
			types = Stream.concat(types, selector.getServiceTypes().stream());
			qualifiedOnly = qualifiedOnly || selector.isQualifiedOnly();
			trustedOnly = trustedOnly || selector.isTrustedOnly();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector
				&& ((IX509CertificateSelector) getFallbackSelector())
						.getServiceTypeSelector() != null) {
			IServiceTypeSelector selector = ((IX509CertificateSelector) getFallbackSelector())
					.getServiceTypeSelector();
			types = Stream.concat(types, selector.getServiceTypes().stream());
			qualifiedOnly = qualifiedOnly || selector.isQualifiedOnly();
			trustedOnly = trustedOnly || selector.isTrustedOnly();
		}
		if (trustedOnly) {
			types = types.filter(st -> st.isTrusted());
		}
		if (qualifiedOnly) {
			types = types.filter(st -> st.isQualified());
		}
		// The HashSet drops types listed by both operands, so the array order follows the set
		// rather than the operands.
		Set<IServiceType> typeSet = new HashSet<IServiceType>(types.collect(Collectors.toList()));
		IServiceType[] typeArray = typeSet
				.toArray(new IServiceType[typeSet.size()]);
		
		return SimpleServiceTypeSelector.create(typeArray);
	}

	public X500Principal getSubject() {
		if ((getSelector() instanceof IX509CertificateSelector)
				&& ((IX509CertificateSelector) getSelector()).getSubject() != null) {
			return ((IX509CertificateSelector) getSelector()).getSubject();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getSubject();
		}
		return null;
	}

	/**
	 * The primary's key identifier is returned only when it is non-null; otherwise the fallback
	 * selector's value is returned, which may itself be null.
	 */
	public byte[] getSubjectKeyIdentifier() {
		if (getSelector() instanceof IX509CertificateSelector
				&& ((IX509CertificateSelector) getSelector())
						.getSubjectKeyIdentifier() != null) {
			return ((IX509CertificateSelector) getSelector())
					.getSubjectKeyIdentifier();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getSubjectKeyIdentifier();
		}
		return null;
	}

	/**
	 * A null Boolean from the primary counts as unset, so the fallback's answer, possibly null, is
	 * returned instead.
	 */
	public Boolean hasPrivateKey() {
		if (getSelector() instanceof IX509CertificateSelector
				&& ((IX509CertificateSelector) getSelector())
						.hasPrivateKey() != null) {
			return ((IX509CertificateSelector) getSelector()).hasPrivateKey();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.hasPrivateKey();
		}
		return null;
	}

	/**
	 * A primary that accepts attribute certificates decides true outright. Otherwise the fallback
	 * decides, and a fallback that is not a selector yields true.
	 */
	public boolean isAcceptAttributeCertificates() {
		if (getSelector() instanceof IX509CertificateSelector
				&& ((IX509CertificateSelector) getSelector())
						.isAcceptAttributeCertificates()) {
			return true;
		}
		boolean accept = true;
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			accept = ((IX509CertificateSelector) getFallbackSelector())
					.isAcceptAttributeCertificates();
		}
		return accept;
	}

	/**
	 * The same tri-state precedence as hasPrivateKey applies: the primary's non-null answer wins.
	 */
	public Boolean isPrivateKeyAccessible() {
		if (getSelector() instanceof IX509CertificateSelector
				&& ((IX509CertificateSelector) getSelector())
						.isPrivateKeyAccessible() != null) {
			return ((IX509CertificateSelector) getSelector())
					.isPrivateKeyAccessible();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.isPrivateKeyAccessible();
		}
		return null;
	}

	/**
	 * Only operands that constrain a subject take part, and every one of them must be strict. With
	 * no subject on either side the result is true. Example: a primary with a subject but
	 * non-strict matching and a fallback without a subject gives false.
	 */
	public boolean isSubjectMatchStrict() {
		boolean strict = true;
		if (getSelector() instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) getSelector();
			if (selector.getSubject() != null) {
				strict = strict && selector.isSubjectMatchStrict();
			}
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) getFallbackSelector();
			if (selector.getSubject() != null) {
				strict = strict && selector.isSubjectMatchStrict();
			}
		}
		return strict;
	}

	@Override
	public boolean isX509NonRepudiation() {
		// Either operand requesting non-repudiation is enough; the NullSelector fallback never
		// does.
		if (getSelector().isX509NonRepudiation()) {
			return true;
		}
		if (getFallbackSelector().isX509NonRepudiation()) {
			return true;
		}
		return false;
	}

	public X509CertSelector toJavaSelector() {
		return null;
	}

}
