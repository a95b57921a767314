package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.filter.ICertificateUsageFilter;
import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.CardFileTools;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.common.PinCodecAscii;
import de.obvara.security.smartcard.common.PinCodecBcd;
import de.obvara.security.smartcard.common.PinCodecFormat2;
import de.obvara.security.smartcard.model.CardCertificateInfo;
import de.obvara.security.smartcard.model.ICardApplicationFactory;
import de.obvara.security.smartcard.model.ICardCertificateInfo;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.IPrivateKeyInfo;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.PrivateKeyInfo;
import de.obvara.security.smartcard.model.app.CardApplicationCardReset;
import de.obvara.security.smartcard.model.app.CardApplicationCardUnavailable;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Representation of a PKCS#15 card structure.
 * <p>
 * A PKCS#15 card structure holds a set of {@link ICardCertificateInfo}s and
 * {@link PinInfo}s to be able to read them up on request.
 * <p>
 * Attribute {@link Pkcs15Structure} makes the {@link Pkcs15Structure}
 * available for the card.
 * 
 */
public class Pkcs15Structure {

	/**
	 * A list of chain elements providing underspecified information about
	 * pkcs#15 on a specific card. Their primary use should be to allow
	 * transparent handling of nonstandard behaviour of special cards in
	 * standard applications.
	 * <p>
	 * The list of elements will be processed on each structure load. The
	 * following information may be provided
	 * <ul>
	 * <li>aliases for file names</li>
	 * <li>additional information on specific key objects</li>
	 * <li>complete sets of pkcs15 structure objects</li>
	 * </ul>
	 * 
	 * @see Pkcs15Structure
	 */
	private static final List<IPkcs15StructureTransformer> Transformers = new ArrayList<IPkcs15StructureTransformer>();

	public static final String PREFIX_PIN = "PIN."; //$NON-NLS-1$

	public static final String PREFIX_CERT = "Cert."; //$NON-NLS-1$

	static {
		Transformers.add(new DTrustV4Transformer());
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = LoggerFactory
			.getLogger(Pkcs15Structure.class);

	/**
	 * Select the PKCS#15 folder on the card itself. This is the general case in
	 * most cases.
	 */
	public static final CardFileName PKCS15_AID = new CardFileName(new byte[] { (byte) 0xA0, 0x00, 0x00, 0x00, 0x63,
			0x50, 0x4B, 0x43, 0x53, 0x2D, 0x31, 0x35 }); // A0 00 00 00 63 "PKCS-15"

	/**
	 * The standard file identifier of ODF (relative to PKCS15).
	 */
	public static final String FID_ODF = "5031"; //$NON-NLS-1$

	/**
	 * The standard file identifier of TokenInfo (relative to PKCS15).
	 */
	public static final String FID_TOKEN_INFO = "5032"; //$NON-NLS-1$

	/**
	 * The standard file identifier of UnusedSpace (relative to PKCS15).
	 */
	public static final String FID_UNUSED_SPACE = "5033"; //$NON-NLS-1$

	/**
	 * The standard AID (without the RID) of the PKCS#15 application.
	 */
	protected static final byte[] PKCS15_STRING = new byte[] { //
	};

	/**
	 * The RID of the PKCS15 AID.
	 */
	protected static final byte[] RID = new byte[] { //
	};

	/**
	 * The RID and PKCS15String of PKCS#15 application.
	 */
	protected static final byte[] ISO_AID_PREFIX = HexTools
			.hexStringToBytes(""); //$NON-NLS-1$

	/**
	 * Get the full (prefixed) identifier
	 * 
	 * @param prefix
	 * @param identifier
	 * 
	 * @return Get the full identifier
	 */
	protected static String createIdentifier(String prefix,
			Identifier identifier) {
		if (identifier == null) {
			return null;
		}
		return prefix + "@" //$NON-NLS-1$
				+ HexTools.bytesToHexString(identifier.getByteValue());
	}

	public static Pkcs15Structure getPkcs15(ICardApplicationFactory factory,
			ICardConnection connection, CardFileSelector pkcs15AID,
			CardFileSelector applicationAID) throws CardApplicationException {
		String attributeName = "pkcs15-" //$NON-NLS-1$
				+ (pkcs15AID == null ? "null" : pkcs15AID.toString()); //$NON-NLS-1$
		Object attribute = connection.getCard().getAttribute(attributeName);
		if (attribute instanceof Pkcs15Structure) {
			return (Pkcs15Structure) attribute;
		}
		if (attribute instanceof CardApplicationException) {
			throw (CardApplicationException) attribute;
		}
		Pkcs15Structure pkcs15 = new Pkcs15Structure();
		if (pkcs15AID != null) {
			pkcs15.setPKCS15AID(pkcs15AID);
		}
		if (applicationAID != null) {
			pkcs15.setApplicationAID(applicationAID);
		}
		try {
			pkcs15.initialize(factory, connection);
			connection.getCard().setAttribute(attributeName, pkcs15);
			return pkcs15;
		} catch (CardApplicationCardReset e) {
			// rethrow without caching the failure
			throw e;
		} catch (CardApplicationCardUnavailable e) {
			// rethrow without caching the failure
			throw e;
		} catch (CardFileNotFoundException e) {
			connection.getCard().setAttribute(attributeName, e);
			throw e;
		} catch (CardApplicationException e) {
			Log.info("error reading PKCS15 application", e); //$NON-NLS-1$
			connection.getCard().setAttribute(attributeName, e);
			throw e;
		}
	}

	/**
	 * The path to the elementary file providing the {@link ObjectDirectoryFile}
	 * of the card.
	 */
	private final CardFilePath odfFilePath = new CardFilePath(FID_ODF);

	/**
	 * The path to the elementary file providing the {@link CardInfo} of the
	 * card.
	 */
	private final CardFilePath tokenInfoPath = new CardFilePath(FID_TOKEN_INFO);

	private CardInfo p15TokenInfo;

	private ObjectDirectoryFile p15ObjectDirectoryFile;

	private ObjectDirectory<AuthenticationObject> p15AuthenticationObjectDirectory;

	private ObjectDirectory<CertificateObject> p15CertificateObjectDirectory;

	private ObjectDirectory<PrivateKeyObject> p15PrivateKeyObjectDirectory;

	private ObjectDirectory<PublicKeyObject> p15PublicKeyObjectDirectory;

	private ObjectDirectory<CertificateObject> p15TrustedCertificateObjectDirectory;

	/**
	 * The list of {@link ICardCertificateInfo}s of this card.
	 */
	private final List<Pkcs15CardHolderCertificateInfo> cardHolderCertificateInfos;

	/**
	 * The list of {@link PinInfo}s of this card.
	 */
	private final Map<String, PinInfo> pinInfos;

	/**
	 * The list of {@link ICardCertificateInfo}s of CA certificates on this
	 * card.
	 */
	private final List<ICardCertificateInfo> caCertificateInfos;

	/**
	 * The list of {@link ICardCertificateInfo}s of trusted CA certificates on
	 * this card.
	 */
	private final List<ICardCertificateInfo> trustedCertificateInfos;

	private CardFileSelector applicationAID;

	/**
	 * The PKCS15 application of the card.
	 */
	private CardFileSelector pkcs15AID = PKCS15_AID;

	private IMessageBundle messageBundle;

	public Pkcs15Structure() {
		super();
		cardHolderCertificateInfos = new ArrayList<Pkcs15CardHolderCertificateInfo>(
				3);
		pinInfos = new HashMap<String, PinInfo>(10);
		caCertificateInfos = new ArrayList<ICardCertificateInfo>(3);
		trustedCertificateInfos = new ArrayList<ICardCertificateInfo>(3);
	}

	protected void addCaCertificate(IFileSystemApplication fileSystem,
			CertificateObject certObject) {
		caCertificateInfos.add(createCaCertificateInfo(fileSystem, certObject));
	}

	/**
	 * Add the certificate to the appropriate list and remember the resolved
	 * reference.
	 * 
	 * @param fileSystem
	 *            The {@link IFileSystemApplication} the operation is applied to
	 * @param certObject
	 *            The certificate to add.
	 * @param caChain
	 *            The CA chain (as determined while processing). Must not be
	 *            changed by the called implementation, but may be copied.
	 */
	protected void addCardHolderCertificateInfo(
			IFileSystemApplication fileSystem, CertificateObject certObject,
			ICardCertificateInfo[] caChain) {
		cardHolderCertificateInfos.add(createCardHolderCertificateInfo(
				fileSystem, certObject, caChain));
	}

	protected void addTrustedCertificate(IFileSystemApplication fileSystem,
			CertificateObject certObject) {
		trustedCertificateInfos.add(createCaCertificateInfo(fileSystem,
				certObject));
	}

	protected ICardCertificateInfo createCaCertificateInfo(
			IFileSystemApplication fileSystem, CertificateObject certObject) {
		// absolute
		CardFileSelector certPath = CardFileTools.resolve(getApplicationPath(),
				certObject.getCardFileSelector());
		return new CardCertificateInfo(null,
				certPath, CertificateUsage.CA);
	}

	/**
	 * Factory creating ICardCertificateInfo instances
	 * 
	 * @param fileSystem
	 * @param certObject
	 * @param caChain
	 *            The CA chain (as determined while processing). Must not be
	 *            changed by the called implementation, but may be copied.
	 * 
	 * @return A CardCertificateInfo based on a TokenInfo.
	 */
	protected Pkcs15CardHolderCertificateInfo createCardHolderCertificateInfo(
			IFileSystemApplication fileSystem, CertificateObject certObject,
			ICardCertificateInfo[] caChain) {
		Identifier certId = certObject.getIdentifier();
		// absolute
		CardFileSelector certPath = CardFileTools.resolve(getApplicationPath(),
				certObject.getCardFileSelector());
		CardFileSelector privateKeyFile = getPrivateKeyFilePath(fileSystem,
				certId);
		CardFileSelector privateKeyDir = privateKeyFile == null ? null
				: privateKeyFile.getParent();
		// TODO what is the proper reference?
		PrivateKeyObject pkObject = getP15PrivateKeyObjectDirectory()
				.getObject(certId);
		int privateKeyReference = pkObject.getKeyReference();
		String encryptionAlgorithmName = pkObject.isRSA() ? "RSA" : "";
		IPrivateKeyInfo privateKeyInfo = new PrivateKeyInfo(null,
				privateKeyDir, new byte[] { (byte) privateKeyReference },
				encryptionAlgorithmName, new ArrayList<>());
		CertificateUsage certificateUsage = getCertificateUsage(certObject);
		String pinId = createIdentifier(PREFIX_PIN, getAuthId(certId));
		PinInfo pinInfo = lookupPinInfo(pinId);
		if (pinInfo != null) {
			pinInfo.setHidden(false);
			if (pinInfo.getResettingPinInfo() != null) {
				((PinInfo) pinInfo.getResettingPinInfo()).setHidden(false);
			}
		}
		return new Pkcs15CardHolderCertificateInfo(
				createIdentifier(PREFIX_CERT, certId), certId, certPath,
				certificateUsage, privateKeyInfo, pinInfo, null, caChain);
	}

	protected <T extends Pkcs15Object> ObjectDirectory<T> createObjectDirectory(
			CardFileSelector path, Pkcs15Object.Factory<T> factory,
			List<ASN1Primitive> elements) {
		return new ObjectDirectory<T>(path, subtypeElements(elements, factory));
	}

	/**
	 * Create a {@link PinInfo} for a password authentication object.
	 * 
	 * @param pinObject
	 * 
	 * @return The new {@link PinInfo}
	 */
	private PinInfo createPinInfo(AuthenticationObjectPassword pinObject) {
		String pinIdentifier = createIdentifier(PREFIX_PIN,
				pinObject.getIdentifier());
		PasswordAttributes pinAttr = pinObject.getPinAttributes();
		PinInfo pinInfo = new PinInfo(pinIdentifier,
				pinAttr.getPwdReference(), getPinCodec(pinAttr),
				getCredentialPath(pinAttr));
		pinInfo.setLabel(pinObject.getLabel());
		Log.debug(
				"pkcs#15 create PinInfo id {}, label {}, path {}, ref 0x{}", //$NON-NLS-1$
				pinInfo.getId(), pinInfo.getLabel(), pinInfo.getDirectory(),
				Integer.toHexString(pinInfo.getReference()));
		return pinInfo;
	}

	/**
	 * Create a dummy for is there are restrictions on read/write access to the
	 * private key file
	 * 
	 * @param identifier
	 * @return The dummy file
	 */
	private CardFilePath createSymbolicFile(byte[] identifier) {
		int size = 2;
		if (size > identifier.length) {
			size = identifier.length;
		}
		byte id = (byte) (ByteArrayTools.toLittleEndianInt(identifier, 0, size) & 0xff);
		return new CardFilePath(new byte[] { 0x00, id });
	}

	/**
	 * The application AID is not regularly available in Pkcs#15 structures. Try
	 * to guess it. This still does not work with proprietary structures.
	 */
	protected void deriveApplicationAID() {
		if (!(getPKCS15AID() instanceof CardFileName)) {
			return;
		}
		if (!ByteArrayTools.startsWith(((CardFileName) getPKCS15AID())
				.getBytes(), ISO_AID_PREFIX)) {
			return;
		}
		// take the first specific AID
		for (SecurityEnvironmentInfo info : p15TokenInfo
				.getSecurityEnvironmentInfo()) {
			if (info.getAid() != null) {
				deriveApplicationAID(new CardFileName(info.getAid()));
				break;
			}
		}
		if (getApplicationAID() == null) {
			deriveApplicationAID(getPKCS15AID());
		}
	}

	/**
	 * Hook to set an application AID derived from the given selector.
	 * <p>
	 * The default uses the selector as application AID if it is a
	 * {@link CardFileName} and does nothing otherwise.
	 * 
	 * @param aid
	 */
	protected void deriveApplicationAID(CardFileSelector aid) {
		if (!(aid instanceof CardFileName)) {
			return;
		}
		setApplicationAID(aid);
	}

	protected void dump() {
		if (!Log.isEnabledForLevel(Level.TRACE)) {
			return;
		}
		Log.trace("ObjectDirectoryFile"); //$NON-NLS-1$
		Log.trace(getP15ObjectDirectoryFile().toString());
		for (int i = 0; i < getP15CertificateObjectDirectory().size(); i++) {
			CertificateObject certObject = getP15CertificateObjectDirectory()
					.getObject(i);
			Identifier certId = certObject.getIdentifier();
			String certIdHex = createIdentifier(PREFIX_CERT, certId);
			CertificateUsage usage = getCertificateUsage(certObject);
			Identifier authId = getAuthId(certId);
			String authIdHex = createIdentifier(PREFIX_PIN, authId);
			IPinInfo pinInfo = lookupPinInfo(authIdHex);
			Log.trace("pkcs#15 Cert id {}, usage {}", certIdHex, usage); //$NON-NLS-1$
			if (pinInfo != null) {
				Log.trace("pkcs#15 - PIN id {}, PIN path {}, PIN ref {}", //$NON-NLS-1$
						pinInfo.getId(), pinInfo.getDirectory(), Integer
								.toHexString(pinInfo.getReference()));
				IPinInfo resetPinInfo = pinInfo.getResettingPinInfo();
				if (resetPinInfo != null) {
					Log.trace(
							"pkcs#15 - reset PIN id {}, PIN path {}, PIN ref {}", //$NON-NLS-1$
							resetPinInfo.getId(), resetPinInfo.getDirectory(),
							Integer.toHexString(resetPinInfo.getReference()));
				}
			}
		}
		Log.trace("TokenInfo {}", getP15TokenInfo()); //$NON-NLS-1$
		Log.trace("ObjectDirectory<AuthenticationObject>"); //$NON-NLS-1$
		for (int i = 0; i < getP15AuthenticationObjectDirectory().size(); i++) {
			ASN1Based obj = getP15AuthenticationObjectDirectory().getObject(i);
			Log.trace("{}", obj); //$NON-NLS-1$
		}
		Log.trace("ObjectDirectory<CertificateObject>"); //$NON-NLS-1$
		for (int i = 0; i < getP15CertificateObjectDirectory().size(); i++) {
			ASN1Based obj = getP15CertificateObjectDirectory().getObject(i);
			Log.trace("{}", obj); //$NON-NLS-1$
		}
		Log.trace("ObjectDirectory<PrivateKeyObject>"); //$NON-NLS-1$
		for (int i = 0; i < getP15PrivateKeyObjectDirectory().size(); i++) {
			ASN1Based obj = getP15PrivateKeyObjectDirectory().getObject(i);
			Log.trace("{}", obj); //$NON-NLS-1$
		}
		Log.trace("ObjectDirectory<PublicKeyObject>"); //$NON-NLS-1$
		for (int i = 0; i < getP15PublicKeyObjectDirectory().size(); i++) {
			ASN1Based obj = getP15PublicKeyObjectDirectory().getObject(i);
			Log.trace("{}", obj); //$NON-NLS-1$
		}
		Log.trace("ObjectDirectory<TrustedCertificateObject>"); //$NON-NLS-1$
		for (int i = 0; i < getP15TrustedCertificateObjectDirectory().size(); i++) {
			ASN1Based obj = getP15TrustedCertificateObjectDirectory()
					.getObject(i);
			Log.trace("{}", obj); //$NON-NLS-1$
		}
	}

	protected Collection<Pkcs15CardHolderCertificateInfo> filterCardHolderCertificateInfos(
			ICertificateUsageFilter filter) {
		Collection<Pkcs15CardHolderCertificateInfo> result = new ArrayList<Pkcs15CardHolderCertificateInfo>(
				3);
		for (Pkcs15CardHolderCertificateInfo info : getCardHolderCertificateInfos()) {
			if (filter.accept(info.getCertificateUsage())) {
				result.add(info);
			}
		}
		return result;
	}

	/**
	 * Get the AID of the application
	 * 
	 * @return Get the AID of the application
	 */
	public CardFileSelector getApplicationAID() {
		return applicationAID;
	}

	/**
	 * The application root path to be used in this structure.
	 * <p>
	 * Prefer the {@link #getApplicationAID()} if it is there, otherwise the
	 * {@link #getPKCS15AID()}
	 * 
	 * @return The application root path to be used in this structure.
	 */
	public CardFileSelector getApplicationPath() {
		if (getApplicationAID() != null) {
			return getApplicationAID();
		} else {
			return getPKCS15AID();
		}
	}

	protected Identifier getAuthId(Identifier privateKeyId) {
		PrivateKeyObject prKeyObject = getP15PrivateKeyObjectDirectory()
				.getObject(privateKeyId);
		if (prKeyObject == null) {
			return null;
		}
		return prKeyObject.getAuthId();
	}

	/**
	 * Get the list of {@link ICardCertificateInfo}s of this card.
	 * 
	 * @return The list of {@link ICardCertificateInfo}s of this card.
	 */
	public Collection<Pkcs15CardHolderCertificateInfo> getCardHolderCertificateInfos() {
		return cardHolderCertificateInfos;
	}

	public Collection<Pkcs15CardHolderCertificateInfo> getCardHolderCertificateInfosAuthentication() {
		return filterCardHolderCertificateInfos(new ICertificateUsageFilter() {
			@Override
			public boolean accept(CertificateUsage usage) {
				return usage.isAuthentication();
			}
		});
	}

	public Collection<Pkcs15CardHolderCertificateInfo> getCardHolderCertificateInfosEncryption() {
		return filterCardHolderCertificateInfos(new ICertificateUsageFilter() {
			@Override
			public boolean accept(CertificateUsage usage) {
				return usage.isEncryption();
			}
		});
	}

	public Collection<Pkcs15CardHolderCertificateInfo> getCardHolderCertificateInfosQes() {
		return filterCardHolderCertificateInfos(new ICertificateUsageFilter() {
			@Override
			public boolean accept(CertificateUsage usage) {
				return usage.isSignatureWithNonRepudiation();
			}
		});
	}

	public Collection<Pkcs15CardHolderCertificateInfo> getCardHolderCertificateInfosSignature() {
		return filterCardHolderCertificateInfos(new ICertificateUsageFilter() {
			@Override
			public boolean accept(CertificateUsage usage) {
				return usage.isSignatureWithoutNonRepudiation();
			}
		});
	}

	public List<CardFileSelector> getCertificateFiles() {
		List<CardFileSelector> result = new ArrayList<CardFileSelector>();
		for (CertificateObject o : getP15CertificateObjectDirectory()
				.getObjects()) {
			result.add(o.getCardFileSelector());
		}
		return result;
	}

	/**
	 * Get the list of {@link ICardCertificateInfo}s of CA certificates on the card.
	 * 
	 * @return The list of {@link ICardCertificateInfo}s of CA certificates on the
	 *         card.
	 */
	public ICardCertificateInfo[] getCertificateInfosCA() {
		return caCertificateInfos
				.toArray(new CardCertificateInfo[caCertificateInfos.size()]);
	}

	/**
	 * Determine the {@link CertificateUsage} for a card certificate.
	 * 
	 * P15 does not provide certificate usage directly, but we can derive it
	 * from associated private key objects.
	 * 
	 * @param certObject
	 * @return The certificate usage for this certificate
	 * 
	 * @see Pkcs15Structure#getPrivateKeyUsageFlags(Identifier)
	 */
	private CertificateUsage getCertificateUsage(CertificateObject certObject) {
		KeyUsageFlags keyUsage = getPrivateKeyUsageFlags(certObject
				.getIdentifier());
		if (keyUsage != null) {
			return keyUsage.toCertificateUsage();
		}
		return CertificateUsage.UNKNOWN;
	}

	private CardFileSelector getCredentialPath(PasswordAttributes pinAttr) {
		Path path = pinAttr.getPath();
		if (path != null) {
			CardFileSelector selector = path.toCardFileSelector();
			if (selector == null) {
				return getApplicationPath();
			} else {
				return selector;
			}
		} else {
			return getApplicationPath();
		}

	}

	public <T extends KeyObject> List<CardFileSelector> getKeyFiles(
			ObjectDirectory<T> objectDirectory) {
		List<CardFileSelector> result = new ArrayList<CardFileSelector>();
		for (T o : objectDirectory.getObjects()) {
			if (o.isRSA()) {
				ReferencedValue value = o.getKeyAttributes().getValue()
						.getIndirect();
				if (value != null) {
					result.add(value.getPath().toCardFileSelector());
				}
			}
		}
		return result;
	}

	public IMessageBundle getMessageBundle() {
		if (messageBundle == null) {
			return Msg;
		} else {
			return messageBundle;
		}
	}

	public ObjectDirectory<AuthenticationObject> getP15AuthenticationObjectDirectory() {
		return p15AuthenticationObjectDirectory;
	}

	public ObjectDirectory<CertificateObject> getP15CertificateObjectDirectory() {
		return p15CertificateObjectDirectory;
	}

	public ObjectDirectoryFile getP15ObjectDirectoryFile() {
		return p15ObjectDirectoryFile;
	}

	public ObjectDirectory<PrivateKeyObject> getP15PrivateKeyObjectDirectory() {
		return p15PrivateKeyObjectDirectory;
	}

	public ObjectDirectory<PublicKeyObject> getP15PublicKeyObjectDirectory() {
		return p15PublicKeyObjectDirectory;
	}

	public CardInfo getP15TokenInfo() {
		return p15TokenInfo;
	}

	public ObjectDirectory<CertificateObject> getP15TrustedCertificateObjectDirectory() {
		return p15TrustedCertificateObjectDirectory;
	}

	/**
	 * Return a usable PIN codec according to the PIN attributes read from the
	 * card.
	 * 
	 * @param pinAttr
	 * 
	 * @return A usable PIN codec according to the PIN attributes read from the
	 *         card.
	 */
	private IPinCodec getPinCodec(PasswordAttributes pinAttr) {
		IPinCodec pinCodec;
		int minLength = pinAttr.getMinLength();
		int storedLength = pinAttr.getStoredLength();
		int maxLength;
		if (pinAttr.getMaxLength() != null) {
			maxLength = pinAttr.getMaxLength();
		} else if (storedLength != 0) {
			maxLength = storedLength;
		} else {
			maxLength = 8;
		}
		byte[] padBytes = pinAttr.getPadBytes();
		PasswordType type = pinAttr.getPwdType();
		if (type == null) {
			pinCodec = new PinCodecAscii(0, minLength, maxLength);
		} else if (type.isAsciiNumeric() || type.isUTF8()) {
			if (padBytes == null) {
				pinCodec = new PinCodecAscii(0, minLength, maxLength);
			} else {
				pinCodec = new PinCodecAscii(padBytes[0], minLength, maxLength);
				((PinCodecAscii) pinCodec).setBlockSize(storedLength);
			}
		} else {
			if (type.isISO9564p1()) {
				if (padBytes == null) {
					pinCodec = new PinCodecFormat2(-1, minLength, maxLength);
				} else {
					pinCodec = new PinCodecFormat2(padBytes[0], minLength,
							maxLength);
				}
			} else {
				if (type.isBCD()) {
					if (padBytes == null) {
						pinCodec = new PinCodecBcd(-1, minLength, maxLength);
					} else {
						pinCodec = new PinCodecBcd(padBytes[0], minLength,
								maxLength);
					}
				} else {
					throw new IllegalStateException(
							"unsupported PIN encoding type"); //$NON-NLS-1$
				}
			}
		}
		return pinCodec;
	}

	/**
	 * Get the list of {@link PinInfo}s of this card.
	 * 
	 * @return The list of {@link PinInfo}s of this card.
	 */
	public Collection<PinInfo> getPinInfos() {
		return pinInfos.values();
	}

	/**
	 * Get the PKCS15 application of the card
	 * 
	 * @return Get the PKCS15 application of the card
	 */
	public CardFileSelector getPKCS15AID() {
		return pkcs15AID;
	}

	/**
	 * Get the path to the private key file, if any.
	 */
	protected CardFileSelector getPrivateKeyFilePath(
			IFileSystemApplication fileSystem, Identifier privateKeyId) {
		PrivateKeyObject prKeyObject = getP15PrivateKeyObjectDirectory()
				.getObject(privateKeyId);
		ReferencedValue value = prKeyObject.getKeyAttributes().getValue()
				.getIndirect();
		Path prKeyPath = value == null ? null : value.getPath();
		return sanitisePath(fileSystem, privateKeyId, prKeyPath);
	}

	public List<CardFileSelector> getPrivateKeyFiles() {
		return getKeyFiles(getP15PrivateKeyObjectDirectory());
	}

	protected int getPrivateKeySize(Identifier privateKeyId) {
		PrivateKeyObject prKeyObject = getP15PrivateKeyObjectDirectory()
				.getObject(privateKeyId);
		if (prKeyObject.isRSA()) {
			AbstractKeyAttributesRSA keyAttr = ((PrivateKeyObjectRSA) prKeyObject)
					.getPrivateRSAKeyAttributes();
			return keyAttr.getModulusLength();
		} else if (!prKeyObject.isEC()) {
			Log.debug("Private key is not based on RSA or ECC. Id:" + privateKeyId); //$NON-NLS-1$
		}
		return -1;
	}

	/**
	 * Get the usage of the private key.
	 * 
	 * @param privateKeyId
	 * @return The mask of key usage flags.
	 */
	public KeyUsageFlags getPrivateKeyUsageFlags(Identifier privateKeyId) {
		PrivateKeyObject prKeyObject = getP15PrivateKeyObjectDirectory()
				.getObject(privateKeyId);
		if (prKeyObject == null) {
			return null;
		} else {
			return prKeyObject.getUsage();
		}
	}

	public List<CardFileSelector> getPublicKeyFiles() {
		return getKeyFiles(getP15PublicKeyObjectDirectory());
	}

	/**
	 * Get the list of {@link ICardCertificateInfo}s of trusted CA certificates on
	 * the card.
	 * 
	 * @return The list of {@link ICardCertificateInfo}s of trusted CA
	 *         certificates on the card.
	 */
	public ICardCertificateInfo[] getTrustedCertificateInfos() {
		return trustedCertificateInfos
				.toArray(new CardCertificateInfo[trustedCertificateInfos.size()]);
	}

	/**
	 * Initialize the pkcs#15 structure for a card connection.
	 * 
	 * This routine analyses the PKCS#15 structure on the smart card.
	 * 
	 * @param connection
	 *            The connection that references the card the filesystem is
	 *            created for.
	 * 
	 * @throws CardApplicationException
	 *             in case of an error
	 */
	public void initialize(ICardApplicationFactory factory,
			ICardConnection connection) throws CardApplicationException {
		IFileSystemApplication fileSystem = factory.createCardApplication(
				connection, IFileSystemApplication.class);
		fileSystem.selectDf(getPKCS15AID(), false);
		loadODF(fileSystem);
		p15TokenInfo = PKCS15Tools.getTokenInfo(fileSystem, tokenInfoPath);
		// get the application AID. This will be derived from TokenInfo.
		if (getApplicationAID() == null) {
			deriveApplicationAID();
		}
		// load directory files
		p15AuthenticationObjectDirectory = loadDirectoryFile(fileSystem,
				getP15ObjectDirectoryFile()
						.getAuthenticationObjectsDirectoryPath(),
				AuthenticationObject.FACTORY);
		p15CertificateObjectDirectory = loadDirectoryFile(fileSystem,
				getP15ObjectDirectoryFile().getCertificateObjectsDirectoryPath(),
				CertificateObject.FACTORY);
		p15TrustedCertificateObjectDirectory = loadDirectoryFile(fileSystem,
				getP15ObjectDirectoryFile()
						.getTrustedCertificateObjectsDirectoryPath(),
				CertificateObject.FACTORY);
		p15PrivateKeyObjectDirectory = loadDirectoryFile(fileSystem,
				getP15ObjectDirectoryFile()
						.getPrivateKeyObjectsDirectoryPath(),
				PrivateKeyObject.FACTORY);
		p15PublicKeyObjectDirectory = loadDirectoryFile(fileSystem,
				getP15ObjectDirectoryFile()
						.getPublicKeyObjectsDirectoryPath(),
				PublicKeyObject.FACTORY);
		// apply available transformations
		for (IPkcs15StructureTransformer transformer : Transformers) {
			transformer.transform(this, factory, connection);
		}
		initializeAuthenticationObjects(fileSystem);
		initializeCertificates(fileSystem);
		dump();
	}

	private void initializeAuthenticationObjects(
			IFileSystemApplication fileSystem) {
		// pin infos
		for (int i = 0; i < p15AuthenticationObjectDirectory.size(); i++) {
			AuthenticationObject authObject = p15AuthenticationObjectDirectory.getObject(i);
			if (authObject.isPin() && authObject.isValid()) {
				PinInfo pinInfo = createPinInfo((AuthenticationObjectPassword) authObject);
				pinInfo.setHidden(true); // shown once a certificate references it
				pinInfos.put(pinInfo.getId(), pinInfo);
			}
		}
		// determine linkages of pin infos
		for (int i = 0; i < p15AuthenticationObjectDirectory.size(); i++) {
			AuthenticationObject authObject = p15AuthenticationObjectDirectory.getObject(i);
			if (authObject.isPin()) {
				String id = createIdentifier(PREFIX_PIN,
						authObject.getIdentifier());
				String resettingId = createIdentifier(PREFIX_PIN,
						authObject.getAuthId());
				PinInfo pinInfo = pinInfos.get(id);
				PinInfo resettingPinInfo = pinInfos.get(resettingId);
				if (resettingPinInfo != null) {
					resettingPinInfo.setResetPinInfo(true);
				}
				if (pinInfo != null) {
					pinInfo.setResettingPinInfo(resettingPinInfo);
				}
			}
		}
	}

	private void initializeCertificates(IFileSystemApplication fileSystem) {
		// trusted (ca) certificates
		for (int i = 0; i < getP15TrustedCertificateObjectDirectory().size(); i++) {
			CertificateObject certObject = getP15TrustedCertificateObjectDirectory()
					.getObject(i);
			// certificate
			CardFileSelector path = CardFileTools.resolve(
					getApplicationPath(), certObject.getCardFileSelector());
			if (!CardFileTools.isEmpty(fileSystem, path)) {
				addTrustedCertificate(fileSystem, certObject);
			}
		}

		// ca certificates
		for (int i = 0; i < getP15CertificateObjectDirectory().size(); i++) {
			CertificateObject certObject = getP15CertificateObjectDirectory()
					.getObject(i);
			// certificate
			CardFileSelector path = CardFileTools.resolve(
					getApplicationPath(), certObject.getCardFileSelector());
			if (!CardFileTools.isEmpty(fileSystem, path)) {
				Identifier id = certObject.getIdentifier();
				// if there is a private key object for this object, it is not a CA certificate
				if (!getP15PrivateKeyObjectDirectory().contains(id)) {
					addCaCertificate(fileSystem, certObject);
				}
			}
		}
		// card holder certificates
		ICardCertificateInfo[] caChain = new ICardCertificateInfo[getCertificateInfosCA().length
				+ getTrustedCertificateInfos().length];
		System.arraycopy(getCertificateInfosCA(), 0, caChain, 0,
				getCertificateInfosCA().length);
		System.arraycopy(getTrustedCertificateInfos(), 0, caChain,
				getCertificateInfosCA().length,
				getTrustedCertificateInfos().length);

		for (int i = 0; i < getP15CertificateObjectDirectory().size(); i++) {
			CertificateObject certObject = getP15CertificateObjectDirectory()
					.getObject(i);
			// certificate
			CardFileSelector path = CardFileTools.resolve(
					getApplicationPath(), certObject.getCardFileSelector());
			if (!CardFileTools.isEmpty(fileSystem, path)) {
				Identifier id = certObject.getIdentifier();
				if (getP15PrivateKeyObjectDirectory().contains(id)) {
					addCardHolderCertificateInfo(fileSystem, certObject,
							caChain);
				}
			}
		}
	}

	private <T extends Pkcs15Object> ObjectDirectory<T> loadDirectoryFile(
			IFileSystemApplication fileSystem, CardFileSelector path,
			Pkcs15Object.Factory<T> factory) throws CardApplicationException {
		if (path == null) {
			return new ObjectDirectory<T>();
		}
		// relative to structure!!
		path = getPKCS15AID().resolve(path);
		CardFileInfo fileInfo = fileSystem.selectEf(path, true);
		List<ASN1Primitive> elements;
		try {
			if (fileInfo != null && !fileInfo.isTransparent()) {
				byte[][] data = fileSystem.readRecordsCached(path,
						Integer.MAX_VALUE);
				elements = ASN1Tools.createAll(data);
			} else {
				byte[] data = fileSystem.readBinaryCached(path);
				elements = ASN1Tools.createAll(data);
			}
			return createObjectDirectory(path,
					factory, elements);
		} catch (CardApplicationCardReset | CardApplicationCardUnavailable e) {
			// rethrow, so the structure is not cached without this directory
			throw e;
		} catch (Exception e) {
			if (Log.isEnabledForLevel(Level.DEBUG)) {
				Log.debug(e.getLocalizedMessage(), e);
			}
			// ignore all other errors and return an empty directory
			return new ObjectDirectory<T>(path);
		}
	}

	/**
	 * Load the object directory file of the underlying app.
	 */
	private void loadODF(IFileSystemApplication fileSystem)
			throws CardApplicationException {
		byte[] odfData = fileSystem.readBinaryCached(odfFilePath);
		try {
			List<ASN1Primitive> directoryObjects = ASN1Tools.createAll(odfData);
			p15ObjectDirectoryFile = new ObjectDirectoryFile(directoryObjects);
		} catch (Exception e) {
			throw CardApplicationException.create(e);
		}
	}

	public PinInfo lookupPinInfo(String id) {
		return pinInfos.get(id);
	}

	/**
	 * The pkcs#15 structure may contain some junk/stubs that lead to security
	 * violations once a key file is accessed. It should be checked if a path is
	 * real accessible
	 * 
	 * @param fileSystem
	 *            The {@link IFileSystemApplication} the operation is applied to
	 * @param privateKeyId
	 * @param prKeyPath
	 * @return A sanitised path (i.e. a path we can have security access to)
	 */
	private CardFileSelector sanitisePath(IFileSystemApplication fileSystem,
			Identifier privateKeyId, Path prKeyPath) {
		if (prKeyPath == null) {
			return null;
		}
		CardFileSelector selector = prKeyPath.toCardFileSelector();
		if (selector == null) {
			return getApplicationPath()
					.resolve(
							createSymbolicFile(privateKeyId.getByteValue()));
		}
		CardFileSelector path = CardFileTools.resolve(getApplicationPath(),
				selector);
		// is this path really accessible?
		try {
			fileSystem.selectEf(path, false);
		} catch (Exception e) {
			// no
			path = path
					.resolve(createSymbolicFile(privateKeyId.getByteValue()));
		}
		return path;
	}

	public void setApplicationAID(CardFileSelector pApplicationAID) {
		applicationAID = pApplicationAID;
	}

	public void setMessageBundle(IMessageBundle messageBundle) {
		this.messageBundle = messageBundle;
	}

	protected void setP15AuthenticationObjectDirectory(
			ObjectDirectory<AuthenticationObject> p15AuthenticationObjectDirectory) {
		this.p15AuthenticationObjectDirectory = p15AuthenticationObjectDirectory;
	}

	protected void setP15CertificateObjectDirectory(
			ObjectDirectory<CertificateObject> p15CertificateObjectDirectory) {
		this.p15CertificateObjectDirectory = p15CertificateObjectDirectory;
	}

	protected void setP15ObjectDirectoryFile(
			ObjectDirectoryFile p15ObjectDirectoryFile) {
		this.p15ObjectDirectoryFile = p15ObjectDirectoryFile;
	}

	protected void setP15PrivateKeyObjectDirectory(
			ObjectDirectory<PrivateKeyObject> p15PrivateKeyObjectDirectory) {
		this.p15PrivateKeyObjectDirectory = p15PrivateKeyObjectDirectory;
	}

	protected void setP15PublicKeyObjectDirectory(
			ObjectDirectory<PublicKeyObject> p15PublicKeyObjectDirectory) {
		this.p15PublicKeyObjectDirectory = p15PublicKeyObjectDirectory;
	}

	protected void setP15TrustedCertificateObjectDirectory(
			ObjectDirectory<CertificateObject> p15TrustedCertificateObjectDirectory) {
		this.p15TrustedCertificateObjectDirectory = p15TrustedCertificateObjectDirectory;
	}

	public void setPKCS15AID(CardFileSelector pPkcs15aid) {
		pkcs15AID = pPkcs15aid;
	}

	/**
	 * Create the typed PKCS#15 objects from the ASN.1 elements, skipping the
	 * ones that can not be parsed.
	 * 
	 * @param <T>
	 * 
	 * @param elements
	 * @param factory
	 * 
	 * @return The typed objects
	 */
	private <T extends Pkcs15Object> List<T> subtypeElements(
			List<ASN1Primitive> elements, Pkcs15Object.Factory<T> factory) {
		List<T> result = new ArrayList<T>();
		for (ASN1Encodable element : elements) {
			try {
				T subtype = factory.create(element);
				if (subtype != null) {
					result.add(subtype);
				}
			} catch (Exception e) {
				// ignore invalid elements
			}
		}
		return result;
	}
}
