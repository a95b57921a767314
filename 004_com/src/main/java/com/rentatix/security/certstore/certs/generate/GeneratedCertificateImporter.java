/*
 * Creates a key pair and an X.509 certificate from the subject fields, validity, digest name and
 * usage settings held in the fields, then stores the private key and chain as an ID entry in the
 * virtual key store. GeneratedCertificateImporterFactory fills the fields from args.
 * importCertificates calls createEntity, then importEntry. A digest signer, if set, signs the
 * certificate and supplies the authority key; otherwise the certificate is self-signed. basicStop
 * disposes that signer.
 */
package com.rentatix.security.certstore.certs.generate;

import com.rentatix.security.certstore.certs.CommonCertificateImporter;
import com.rentatix.security.certstore.storage.IVirtualKeyStoreEnvironment;
import com.rentatix.security.certstore.storage.VirtualKeyStoreEnvironment;
import com.rentatix.security.document.signing.DocumentSignerException;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.security.certificate.creation.RSAKeyPairFactory;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.extension.common.X509ExtensionAuthorityKeyIdentifier;
import de.obvara.security.extension.common.X509ExtensionBasicConstraints;
import de.obvara.security.extension.common.X509ExtensionExtendedKeyUsage;
import de.obvara.security.extension.common.X509ExtensionKeyUsage;
import de.obvara.security.extension.common.X509ExtensionSubjectKeyIdentifier;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GeneratedCertificateImporter extends CommonCertificateImporter {

	/**
	 * Its value may be a KeyPair, nested args describing one, or absent; see getKeyPair.
	 */
	static public final String ARG_KEYPAIR = "keyPair";

	
	public final static String ARG_KEY_SIZE = "keySize";

	public final static String ARG_COUNTRY = "country";

	public final static String ARG_LOCATION = "location";

	public final static String ARG_NAME = "name";

	public final static String ARG_GIVENNAME = "givenName";

	public final static String ARG_SURNAME = "surname";

	public final static String ARG_PSEUDONYM = "pseudonym";

	public final static String ARG_ORGANIZATION = "organization";

	public final static String ARG_ORGANIZATIONAL_UNIT = "organizationalUnit";

	public final static String ARG_STATE = "state";

	public final static String ARG_EMAIL = "email";

	public final static String ARG_VALID_FROM = "validFrom";

	public final static String ARG_VALID_TO = "validTo";

	public final static String ARG_DIGESTER = "digester";

	public final static String ARG_KEY_USAGE = "keyUsage";

	/**
	 * Key for the password that protects the stored ID entry.
	 */
	public final static String ARG_IDPASSWORD = "idPassword";	

	public final static String ARG_EXTENDED_KEY_USAGE = "extendedKeyUsage";

	/**
	 * Holds the flag read together with the extended-key-usage list; it has no effect when that
	 * list is null.
	 */
	public final static String ARG_EXTENDED_KEY_USAGE_CRITICAL = "extendedKeyUsageCritical";

	public final static String ARG_CA = "ca";
	
	private String country;

	private String email;

	private String location;

	private String name;

	private String givenName;
	
	private String surname;
	
	private String pseudonym;
	
	private String organization;

	private String organizationalUnit;

	/**
	 * Password passed to createIDEntry; the factory defaults it to Secret.EMPTY.
	 */
	private Secret password;

	private String state;

	private Date validFrom;

	private Date validTo;

	private String digester;

	/**
	 * Bitmask of X509KeyUsage flags; 0 means no key-usage extension is added.
	 */
	private int keyUsage;

	/**
	 * Purpose OID strings; null means no extended-key-usage extension.
	 */
	private List<String> extendedKeyUsage;

	private boolean extendedKeyUsageCritical;

	private boolean ca;

	/**
	 * Optional signer for the certificate; null yields a self-signed certificate. This importer
	 * disposes it in basicStop.
	 */
	private ISigner digestSigner;
	

	/**
	 * A KeyPair value is returned as is, and nested args are built into one through InstanceSpec.
	 * Any other value, including none, makes RSAKeyPairFactory create a new pair from the full
	 * args. Each call in the last case creates a different pair.
	 */
	static public KeyPair getKeyPair(IArgs args)
			throws ObjectCreationException {

		Object keyPairArg = args.get(ARG_KEYPAIR);
		if (keyPairArg instanceof KeyPair) {
			return (KeyPair) keyPairArg;
		} else if (keyPairArg instanceof IArgs) {
			IArgs keyPairArgs = (IArgs) keyPairArg;
			return InstanceSpec.createFromArgs(KeyPair.class,
					keyPairArgs)
					.createInstance();
		} else {
			// no key pair given, create a new RSA key pair
			return (KeyPair) FactoryTools.createInstance(
					RSAKeyPairFactory.ID,
					args);
		}
	}

	/**
	 * Reads the signer under the "digestSigner" role, the child role set by
	 * CertificateSignerSelectionWizard and copied over by GeneratedCertificateImporterWizard.
	 */
	static public ISigner resolveDigestSigner(IArgs args)
			throws ObjectCreationException {
		return SignerTools.getSigner(args,
				"digestSigner");
	}

	public GeneratedCertificateImporter(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicStop() throws Exception {
		super.basicStop();
		// The signer is released only after the superclass has stopped.
		if (digestSigner != null) {
			digestSigner.dispose();
		}
	}

	/**
	 * A DocumentSignerException passes through unchanged. Any other exception is wrapped with its
	 * localized message and kept as the cause, so callers see a single exception type.
	 */
	protected Exception castException(Exception e) {
		if (e instanceof DocumentSignerException) {
			return e;
		}
		return new DocumentSignerException(e.getLocalizedMessage(),
				e);
	}

	/**
	 * getKeyPair is called once, and that pair serves the creator, the subject key identifier and,
	 * when self-signed, the authority key identifier. A second call could make a new pair that
	 * does not match.
	 */
	protected KeyCertificatePair createEntity() throws Exception {
		X509PublicKeyCertificateCreator creator = new X509PublicKeyCertificateCreator();
		creator.setCountry(getCountry());
		creator.setEmail(getEmail());
		KeyPair keyPair = getKeyPair(getArgs());
		creator.setKeyPair(keyPair);
		creator.setLocation(getLocation());
		creator.setName(getName());
		creator.setGivenName(getGivenName());
		creator.setSurname(getSurname());
		creator.setPseudonym(getPseudonym());
		creator.setOrganization(getOrganization());
		creator.setOrganizationalUnit(getOrganizationalUnit());
		creator.setState(getState());
		creator.setValidFrom(getValidFrom());
		creator.setValidTo(getValidTo());
		creator.setDigestAlgorithmName(getDigester());
		// Example: keyUsage 0, as sent when no usage box is checked, adds no key-usage extension.
		if (getKeyUsage() != 0) {
			creator.addExtension(new X509ExtensionKeyUsage(getKeyUsage()));
		}
		if (getExtendedKeyUsage() != null) {
			X509ExtensionExtendedKeyUsage extension = new X509ExtensionExtendedKeyUsage(
					getExtendedKeyUsage());
			extension.setCritical(isExtendedKeyUsageCritical());
			creator.addExtension(extension);
		}
		// A false CA flag adds no basic-constraints extension at all.
		if (isCa()) {
			creator.addExtension(new X509ExtensionBasicConstraints(true));
		}
		creator.addExtension(new X509ExtensionSubjectKeyIdentifier(keyPair.getPublic()));
		// the authority is the signer, or the new key itself for a self-signed certificate
		creator.addExtension(new X509ExtensionAuthorityKeyIdentifier(getDigestSigner() == null ? keyPair
				.getPublic() : getDigestSigner().getCertificatePath()[0].getPublicKey()));
		if (getDigestSigner() != null) {
			// The digest signer is wrapped in a CertificateSigner before it is handed to the
			// creator.
			CertificateSigner certSigner = new CertificateSigner(getDigestSigner());
			creator.setSigner(certSigner);
		}
		return creator.createEntity();
	}

	public String getCountry() {
		return country;
	}

	public String getDigester() {
		return digester;
	}

	public ISigner getDigestSigner() {
		return digestSigner;
	}

	public String getEmail() {
		return email;
	}

	public List<String> getExtendedKeyUsage() {
		return extendedKeyUsage;
	}
	
	public String getGivenName() {
		return givenName;
	}

	public int getKeyUsage() {
		return keyUsage;
	}

	public String getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}

	public String getOrganization() {
		return organization;
	}

	public String getOrganizationalUnit() {
		return organizationalUnit;
	}

	public Secret getPassword() {
		return password;
	}

	public String getPseudonym() {
		return pseudonym;
	}

	public String getState() {
		return state;
	}

	public String getSurname() {
		return surname;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	@Override
	protected List<IVirtualKeyStoreEntry> importCertificates() throws Exception {
		// Creates exactly one entity and returns a one-element list; any failure in creation or
		// storing propagates.
		KeyCertificatePair entity = createEntity();
		IVirtualKeyStoreEntry importedEntry = importEntry(entity);
		List<IVirtualKeyStoreEntry> importedEntries = new ArrayList<IVirtualKeyStoreEntry>();
		importedEntries.add(importedEntry);
		return importedEntries;
	}

	protected IVirtualKeyStoreEntry importEntry(KeyCertificatePair entity)
			throws Exception {
		IVirtualKeyStoreEnvironment environment = VirtualKeyStoreEnvironment
				.get();
		// Stores the private key and the full chain from the created entity, protected by the
		// configured password.
		return environment.createIDEntry(
				entity.getPrivateKey(),
				getPassword(),
				entity.getCertificateChain());
	}

	public boolean isCa() {
		return ca;
	}

	public boolean isExtendedKeyUsageCritical() {
		return extendedKeyUsageCritical;
	}

	public void setCa(boolean ca) {
		this.ca = ca;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setDigester(String digester) {
		this.digester = digester;
	}

	public void setDigestSigner(ISigner digestSigner) {
		this.digestSigner = digestSigner;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setExtendedKeyUsage(List<String> extendedKeyUsage) {
		this.extendedKeyUsage = extendedKeyUsage;
	}

	public void setExtendedKeyUsageCritical(boolean extendedKeyUsageCritical) {
		this.extendedKeyUsageCritical = extendedKeyUsageCritical;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public void setKeyUsage(int keyUsage) {
		this.keyUsage = keyUsage;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public void setOrganizationalUnit(String organizationalUnit) {
		this.organizationalUnit = organizationalUnit;
	}

	public void setPassword(Secret password) {
		this.password = password;
	}

	public void setPseudonym(String pseudonym) {
		this.pseudonym = pseudonym;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}
}
