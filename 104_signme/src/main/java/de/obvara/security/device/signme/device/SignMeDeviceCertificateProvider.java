/*
 * Builds X.509 certificate lists for one SignMe username, drawn from the certificate paths of that
 * user's principals on the owning device. lookupCertificates rejects two kinds of selector up
 * front, then getCertificates collects the paths, CertificateTools.selectCertificates applies the
 * full filter, and a wrapping iterator links each passing certificate back to this provider. The
 * username is set at construction and can be replaced through setUsername. getCertificates is
 * synchronized on this provider.
 */
package de.obvara.security.device.signme.device;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.common.CommonX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IServiceTypeSelector;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.device.IDeviceSupport;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.collection.ConversionIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The implementation of a certificate provider dealing with SignMe certificates, which can be used with
 * certificate/private key repositories.
 */
public class SignMeDeviceCertificateProvider extends CommonCertificateProvider implements IDeviceSupport {

	/**
	 * The link to the associated SignMe device.
	 */
	private final CommonDevice<SignMeDeviceProvider> device;

	/**
	 * Identifies whose principals are listed on every getCertificates call.
	 */
	private String username;

	/**
	 * Create a SignMe certificate provider.
	 *
	 * @param device
	 * @param username
	 */
	public SignMeDeviceCertificateProvider(CommonDevice<SignMeDeviceProvider> device, String username) {
		super();
		this.device = device;
		this.username = username;
	}

	protected synchronized List<IX509Certificate> getCertificates(IX509CertificateSelector selector) {
		List<IX509Certificate> certificates = new ArrayList<>();
		// Restricts the principal listing to this provider's current username.
		IPrincipalFilter signMeFilter = new SignMePrincipalFilter(getUsername(), null);
		Iterator<IPrincipal> principals = getDevice().listPrincipals(signMeFilter);
		// A null selector collects all certificates, since lookupCertificates allows a
		// non-selector filter.
		if(null != principals) {
			while(principals.hasNext()) {
				// The cast relies on the device returning only SignMePrincipal instances for a
				// SignMePrincipalFilter.
				SignMePrincipal principal = (SignMePrincipal) principals.next();
				// If a principal's certificate path cannot be obtained, it adds nothing and the
				// loop moves on to the next principal.
				try {
					IX509PublicKeyCertificate[] certificatePath = principal.getCertificatePath();
					for(int i = 0; i < certificatePath.length; i++) {
						IX509PublicKeyCertificate certificate = certificatePath[i];
						// A selector that requires a private key keeps only index 0 of each path.
						// For example, a 3-certificate path yields 1 certificate when
						// hasPrivateKey() is TRUE, and all 3 when the selector is null or
						// hasPrivateKey() is null or false.
						if(selector == null || selector.hasPrivateKey() == null || !selector.hasPrivateKey() || i == 0) {
							certificates.add(certificate);
						}
					}
				} catch(SecurityApplicationException e) {
				}
			}
		}
		return certificates;
	}

	/**
	 * @return the device
	 */
	@Override
	public CommonDevice<SignMeDeviceProvider> getDevice() {
		return device;
	}

	public String getUsername() {
		return username;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		IX509CertificateSelector selector = null;
		if(filter instanceof IX509CertificateSelector) {
			selector = (IX509CertificateSelector) filter;
			// Boolean.TRUE.equals treats a null answer the same as false, so only an explicit TRUE
			// short-circuits.
			if(Boolean.TRUE.equals(selector.isPrivateKeyAccessible())) {
				return Collections.emptyIterator();
			}
			IServiceTypeSelector serviceTypeSelector = selector.getServiceTypeSelector();
			if(serviceTypeSelector != null && serviceTypeSelector.isTrustedOnly()) {
				return Collections.emptyIterator();
			}
		}
		List<IX509Certificate> certificates = getCertificates(selector);
		// getCertificates applied only the private-key rule, so the remaining criteria of the
		// filter are applied here.
		Iterator<IX509Certificate> i = CertificateTools.selectCertificates(filter, certificates);
		return new ConversionIterator<>(i)
		{

			@Override
			protected IX509Certificate createTargetObject(IX509Certificate sourceObject) {
				// Only CommonX509PublicKeyCertificate instances are relinked to this provider; any
				// other type passes through unchanged.
				if(sourceObject instanceof CommonX509PublicKeyCertificate) {
					((CommonX509PublicKeyCertificate) sourceObject).setCertificateProvider(SignMeDeviceCertificateProvider.this);
				}
				return sourceObject;
			}
		};
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
