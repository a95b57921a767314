/*
 * Represents an Azure Key Vault as a security device. configure must run first: it reads the vault
 * URL, resolves one TokenCredential and builds the certificate client and key client that every
 * later lookup uses. Principals come from listing the certificate properties in the vault, with
 * one AzurePrincipal per entry. Each principal later asks this device for its chain, which is
 * built locally from the vault certificate's CER bytes. Key operations go through per-key
 * CryptographyClients taken from the key client.
 */
package de.obvara.security.device.azure.device;

import com.azure.core.credential.TokenCredential;
import com.azure.core.http.rest.PagedIterable;
import com.azure.identity.DefaultAzureCredentialBuilder;
import com.azure.security.keyvault.certificates.CertificateClient;
import com.azure.security.keyvault.certificates.CertificateClientBuilder;
import com.azure.security.keyvault.certificates.models.CertificateProperties;
import com.azure.security.keyvault.certificates.models.KeyVaultCertificate;
import com.azure.security.keyvault.keys.KeyClient;
import com.azure.security.keyvault.keys.KeyClientBuilder;
import com.azure.security.keyvault.keys.cryptography.CryptographyClient;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.azure.credential.ClientSecretCredentialFactory;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.event.CreatedEvent;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.cert.CertificateException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FactoredBy(factory = AzureDeviceProvider.class)
public class AzureDevice extends CommonDevice<AzureDeviceProvider> {
	public static final String ARG_KEYVAULT_URL = "keyVaultUrl";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = LoggerFactory
			.getLogger(AzureDevice.class);

	public static final String LIC_PRODUCT = "de.obvara.security.device.azure";

	public static final String ARG_CREDENTIAL = "credential";

	private IArgs args;

	private String keyVaultUrl;

	private CertificateClient certificateClient;

	private KeyClient keyClient;

	private TokenCredential credential;

	protected AzureDevice(AzureDeviceProvider deviceProvider, String name) {
		super(deviceProvider, name);
	}

	/**
	 * Fetches the named certificate through the certificate client, so configure must have set
	 * that client first.
	 */
	protected KeyVaultCertificate azureGetCertificate(String certificateName) {
		return getCertificateClient().getCertificate(certificateName);
	}

	@Override
	protected ISecurityApplication basicCreateApplication(
			Class<ISecurityApplication> clazz, IArgs args)
			throws ObjectCreationException {
		ISecurityApplication app = super.basicCreateApplication(clazz, args);
		// Fired only after the superclass has created the application, so listeners receive a
		// finished instance.
		triggerEvent(new CreatedEvent(this, app));
		return app;
	}

	@Override
	public void configure(IArgs args) throws Exception {
		super.configure(args);
		// The URL is stored before the two builders below, which both read it back through
		// getKeyVaultUrl.
		setKeyVaultUrl(ArgTools.getString(args, ARG_KEYVAULT_URL, null));
		// One credential is shared by the certificate client and the key client.
		credential = createCredential(args);
		certificateClient = new CertificateClientBuilder()
				.vaultUrl(getKeyVaultUrl()).credential(credential)
				.buildClient();
		keyClient = new KeyClientBuilder().vaultUrl(getKeyVaultUrl())
				.credential(credential).buildClient();
	}

	protected IX509PublicKeyCertificate[] createCertificateChain(
			String certificateName) throws SecurityApplicationException {
		KeyVaultCertificate kvCertificate = azureGetCertificate(certificateName);
		// pick up the signing certificate and build the chain on our own
		IX509PublicKeyCertificate certificate;
		try {
			// getCer yields the encoded certificate bytes. The cast requires the parsed
			// certificate to be a public-key certificate.
			certificate = (IX509PublicKeyCertificate) CertificateTools
					.createCertificate(kvCertificate.getCer());
		} catch (CertificateException e) {
			throw new SecurityApplicationException(e);
		}
		// A locally built path replaces the single certificate. A null or empty path falls back to
		// a one-element array. A path of three certificates is copied into an array of three, and
		// arraycopy throws ArrayStoreException if any element is not an IX509PublicKeyCertificate.
		IX509Certificate[] path = ValidationTools.getCertificatePath(certificate);
		IX509PublicKeyCertificate[] certificatePath;
		if (path != null && path.length != 0) {
			certificatePath = new IX509PublicKeyCertificate[path.length];
			System.arraycopy(path, 0, certificatePath, 0, path.length);
		} else {
			certificatePath = new IX509PublicKeyCertificate[] { certificate };
		}
		return certificatePath;
	}

	protected TokenCredential createCredential(IArgs args)
			throws ObjectCreationException {
		// There are three cases. No argument uses the default Azure credential chain. An already
		// built TokenCredential is used as it is. Anything else is read as an instance spec. For
		// example, an argument holding only tenantId, clientId and clientSecret names no factory,
		// so ClientSecretCredentialFactory builds it.
		Object credential = ArgTools.getPath(args, ARG_CREDENTIAL);
		Object result;
		if (credential == null) {
			result = new DefaultAzureCredentialBuilder().build();
		} else if (credential instanceof TokenCredential) {
			result = (TokenCredential) credential;
		} else {
			InstanceSpec<TokenCredential> credentialSpec = InstanceSpec
					.createFromArgs(TokenCredential.class, credential);
			if (credentialSpec.getFactory() == null) {
				credentialSpec
						.setFactory(ClientSecretCredentialFactory.class);
			}
			result = credentialSpec.createInstance();
		}
		// Logs only the credential's class name, never its contents.
		Log.info("Logging in to Azure using {}.", result.getClass()
				.getSimpleName());
		return (TokenCredential) result;
	}

	protected String createLabel() {
		// The label comes from the package message bundle.
		return Msg.getString("AzureDevice.label");
	}

	@Override
	protected void ensurePrincipalsAvailable() {
		super.ensurePrincipalsAvailable();
		// Lists only certificate properties. Each principal fetches its certificate content later,
		// when it is first needed.
		PagedIterable<CertificateProperties> propertiesOfCertificates = getCertificateClient()
				.listPropertiesOfCertificates();
		// Replaces the whole principal list on each call.
		List<IPrincipal> principals = propertiesOfCertificates.stream()
				.map(cp -> new AzurePrincipal(this, cp))
				.map(IPrincipal.class::cast).toList();
		setPrincipals(principals);
	}

	public IArgs getArgs() {
		return args;
	}

	public CertificateClient getCertificateClient() {
		return certificateClient;
	}

	/**
	 * Relies on the key client, so configure must have run.
	 */
	public CryptographyClient getCryptographyClient(String keyName) {
		return getKeyClient().getCryptographyClient(keyName);
	}

	public KeyClient getKeyClient() {
		return keyClient;
	}

	public String getKeyVaultUrl() {
		return keyVaultUrl;
	}

	/**
	 * Replaces the client that configure built. Calling configure again overwrites it.
	 */
	public void setCertificateClient(CertificateClient certificateClient) {
		this.certificateClient = certificateClient;
	}

	public void setKeyClient(KeyClient keyClient) {
		this.keyClient = keyClient;
	}

	public void setKeyVaultUrl(String keyVaultUrl) {
		this.keyVaultUrl = keyVaultUrl;
	}

}
