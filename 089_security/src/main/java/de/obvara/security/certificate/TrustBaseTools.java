/*
 * Resolves and stores the ITrustBase for a certificate provider or for a single certificate, using
 * an Attribute keyed "trustBase". A value on the certificate itself wins. Otherwise the provider
 * is asked, first through an adapter, then through its own attribute, and last by creating a
 * DefaultTrustBase, which is cached on the provider when the provider supports attributes.
 */
package de.obvara.security.certificate;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.string.IPrettyPrintable;
import de.obvara.tools.string.PrettyPrinter;

/**
 * tools to associate certificates with trust bases (service chains)
 * 
 */
public class TrustBaseTools {

	/**
	 * A tiny ITrustBase implementation to return the provider label.
	 * 
	 */
	public static class DefaultTrustBase implements ITrustBase,
			IPrettyPrintable {

		/**
		 * The provider whose label this trust base reports.
		 */
		private final ICertificateProvider certificateProvider;

		public DefaultTrustBase(ICertificateProvider certificateProvider) {
			super();
			this.certificateProvider = certificateProvider;
		}

		@Override
		public String getLabel() {
			// Only providers that offer IPresentationSupport have a label, and every other
			// provider yields an empty string.
			if (certificateProvider instanceof IPresentationSupport) {
				return ((IPresentationSupport) certificateProvider).getLabel();
			}
			return "";
		}

		@Override
		public String getType() {
			return "";
		}

		@Override
		public void toString(PrettyPrinter printer) {
			printer.appendMember("type", //$NON-NLS-1$
					"DefaultTrustBase", //$NON-NLS-1$
					null);
		}

	}

	private static final Attribute ATTR_TRUSTBASE = new Attribute("trustBase"); //$NON-NLS-1$

	/**
	 * Example: for a provider with no ITrustBase adapter and no attribute support, the attribute
	 * step is skipped and setTrustBase cannot store anything, so each call returns a new
	 * DefaultTrustBase.
	 */
	public static ITrustBase getTrustBase(ICertificateProvider certificateProvider) {
		ITrustBase trustBase = AdapterTools.getAdapter(certificateProvider,
				ITrustBase.class, null);
		if (trustBase == null) {
			if (certificateProvider instanceof IAttributeSupport) {
				trustBase = (ITrustBase) ((IAttributeSupport) certificateProvider)
						.getAttribute(ATTR_TRUSTBASE);
			}
			if (trustBase == null) {
				trustBase = new DefaultTrustBase(certificateProvider);
				// Caches the default on the provider, so later calls return the same instance when
				// the provider keeps attributes.
				setTrustBase(certificateProvider, trustBase);
			}
		}
		return trustBase;
	}

	/**
	 * A trust base set directly on the certificate overrides the one the provider would give.
	 */
	public static ITrustBase getTrustBase(IX509Certificate certificate) {
		ITrustBase trustBase = (ITrustBase) certificate
				.getAttribute(ATTR_TRUSTBASE);
		if (trustBase == null) {
			trustBase = getTrustBase(certificate.getCertificateProvider());
		}
		return trustBase;
	}

	public static void setTrustBase(ICertificateProvider provider,
			ITrustBase trustBase) {
		if (provider instanceof IAttributeSupport) {
			((IAttributeSupport) provider).setAttribute(ATTR_TRUSTBASE,
					trustBase);
		}
	}

	public static void setTrustBase(IX509Certificate certificate,
			ITrustBase trustBase) {
		certificate.setAttribute(ATTR_TRUSTBASE, trustBase);
	}

}
