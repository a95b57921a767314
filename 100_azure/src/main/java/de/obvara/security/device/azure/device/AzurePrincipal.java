/*
 * Represents one Key Vault certificate as an X.509 principal, identified by the certificate name
 * and version from the listed properties. The certificate chain is fetched from the owning
 * AzureDevice on first use and then cached. The principal's certificate is the first entry of that
 * chain. equals and hashCode both use name and version, so two principals with the same name but
 * different versions are not equal.
 */
package de.obvara.security.device.azure.device;

import com.azure.security.keyvault.certificates.models.CertificateProperties;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.tools.facade.IFacade;
import de.obvara.tools.facade.IFacadeSupport;
import de.obvara.tools.lang.LangTools;

import java.util.Objects;

public class AzurePrincipal extends CommonX509Principal implements
		IFacadeSupport {

	private final CertificateProperties certificateProperties;

	private IX509PublicKeyCertificate[] certificatePath;

	public AzurePrincipal(IDevice device,
			CertificateProperties certificateProperties) {
		// The principal takes its name from the certificate properties.
		super(device, null, certificateProperties.getName());
		this.certificateProperties = certificateProperties;
	}

	/**
	 * Returns null, instead of throwing, when the chain cannot be built or is empty.
	 */
	protected IX509PublicKeyCertificate createCertificate() {
		try {
			IX509PublicKeyCertificate[] certs = getCertificatePath();
			if (certs.length <= 0) {
				return null;
			}
			return certs[0];
		} catch (SecurityApplicationException e) {
			return null;
		}
	}

	public IFacade createFacade() {
		return new AzurePrincipalWrapper(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AzurePrincipal)) {
			return false;
		}
		return LangTools.equals(getCertificateProperties().getName(),
				((AzurePrincipal) obj).getCertificateProperties().getName())
				&& LangTools
						.equals(getCertificateProperties().getVersion(),
								((AzurePrincipal) obj).getCertificateProperties()
										.getVersion());
	}

	public String getCertificateName() {
		return getCertificateProperties().getName();
	}

	public IX509PublicKeyCertificate[] getCertificatePath()
			throws SecurityApplicationException {
		// Lazy cache. A fetch that throws leaves the field null, so the next call tries again.
		if (certificatePath == null) {
			certificatePath = getDevice().createCertificateChain(
					getCertificateName());
		}
		return certificatePath;
	}

	public CertificateProperties getCertificateProperties() {
		return certificateProperties;
	}

	@Override
	public AzureDevice getDevice() {
		return (AzureDevice) super.getDevice();
	}

	@Override
	public int hashCode() {
		// consistent with equals: name and version
		return Objects.hash(getCertificateProperties().getName(),
				getCertificateProperties().getVersion());
	}

	/**
	 * Setting a path fills the cache, so getCertificatePath will not query the vault.
	 */
	public void setCertificatePath(
			IX509PublicKeyCertificate[] certificatePath) {
		this.certificatePath = certificatePath;
	}

}
