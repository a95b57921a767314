package de.obvara.security.smartcard.pkcs15;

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
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.PrivateKeyInfo;
import de.obvara.security.smartcard.model.app.CardApplicationCardReset;
import de.obvara.security.smartcard.model.app.CardApplicationCardUnavailable;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * This class reads the PKCS#15 structures from a smart card and transforms this information into
 * a structure that fits better to the internal model.
 */
public class Pkcs15Structure {

	private static final List<IPkcs15StructureTransformer> Transformers;

	static {
		Transformers = new ArrayList<IPkcs15StructureTransformer>();
		Transformers.add(new DTrustV4Transformer());
	}

	/**
	 * Create a PIN info identifier based on the PIN identifier.
	 * 
	 * @param identifier
	 * @return The PIN info identifier for a given PIN identifier.
	 */
	public static String createIdentifier(String prefix, Identifier identifier) {
		if (identifier == null) {
			return null;
		}
		return prefix + "@" + HexTools.bytesToHexString(identifier.getByteValue());
	}

	/**
	 * Read the PKCS#15 structure, cached in the card attributes.
	 * 
	 * @param factory
	 *            The factory for the card application
	 * @param cardService
	 *            The card to read the objects from
	 * @param path
	 *            An optional PKCS#15 AID to use
	 * @param appFile
	 *            An optional application AID to use
	 * @return The PKCS#15 structure
	 * @throws CardApplicationException
	 */
	public static Pkcs15Structure getPkcs15(ICardApplicationFactory factory, ICardConnection cardService,
			CardFileSelector path, CardFileSelector appFile) throws CardApplicationException {
		String attributeName = "pkcs15-" + (path == null ? "null" : path.toString());
		Object attribute = cardService.getCard().getAttribute(attributeName);
		if (attribute instanceof Pkcs15Structure) {
			return (Pkcs15Structure) attribute;
		}
		if (attribute instanceof CardApplicationException) {
			throw (CardApplicationException) attribute;
		}
		Pkcs15Structure structure = new Pkcs15Structure();
		if (path != null) {
			structure.setPKCS15AID(path);
		}
		if (appFile != null) {
			structure.setApplicationAID(appFile);
		}
		try {
			structure.initialize(factory, cardService);
			cardService.getCard().setAttribute(attributeName, structure);
			return structure;
		} catch (CardApplicationCardReset e) {
			throw e;
		} catch (CardApplicationCardUnavailable e) {
			throw e;
		} catch (CardFileNotFoundException e) {
			cardService.getCard().setAttribute(attributeName, e);
			throw e;
		} catch (CardApplicationException e) {
			Log.log(Level.INFO, "error reading PKCS15 application", e);
			cardService.getCard().setAttribute(attributeName, e);
			throw e;
		}
	}

	/**
	 * The prefix for PIN identifiers
	 */
	public static final String PREFIX_PIN = "PIN.";

	/**
	 * The prefix for certificate identifiers
	 */
	public static final String PREFIX_CERT = "Cert.";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	public static final CardFileName PKCS15_AID = new CardFileName("");

	/**
	 * The fixed FID of the ODF
	 */
	public static final String FID_ODF = "5031";

	/**
	 * The fixed FID of the TokenInfo.
	 */
	public static final String FID_TOKEN_INFO = "5032";

	/**
	 * The fixed FID of the UNUSED_SPACE.
	 */
	public static final String FID_UNUSED_SPACE = "5033";

	/**
	 * The pkcs15 string
	 */
	public static final byte[] PKCS15_STRING = new byte[] {};

	/**
	 * The typical RID
	 */
	public static final byte[] RID = new byte[] {};

	/**
	 * The DF name of an ISO application must be RID + whatever.
	 */
	protected static final byte[] ISO_AID_PREFIX = HexTools.hexStringToBytes("");

	/*
	 * A file path to the ODF (Object Directory File).
	 */
	private final CardFilePath odfFilePath = new CardFilePath(FID_ODF);

	/*
	 * A file path to the pkcs15 token info.
	 */
	private final CardFilePath tokenInfoPath = new CardFilePath(FID_TOKEN_INFO);

	/*
	 * The struct 'CardInfo' containing version information and a list of supported Key algorithms.
	 */
	private CardInfo p15TokenInfo;

	/*
	 * The directory of authentication objects.
	 */
	private ObjectDirectory<AuthenticationObject> p15AuthenticationObjectDirectory;

	/*
	 * The directory of certificate objects.
	 */
	private ObjectDirectory<CertificateObject> p15CertificateObjectDirectory;

	/*
	 * The ODF (Object Directory File).
	 */
	private ObjectDirectoryFile p15ObjectDirectoryFile;

	/*
	 * The directory of private key objects.
	 */
	private ObjectDirectory<PrivateKeyObject> p15PrivateKeyObjectDirectory;

	/*
	 * The directory of public key objects.
	 */
	private ObjectDirectory<PublicKeyObject> p15PublicKeyObjectDirectory;

	/*
	 * The directory of trusted certificate objects.
	 */
	private ObjectDirectory<CertificateObject> p15TrustedCertificateObjectDirectory;

	/*
	 * Information about the certificates connected to the card, private key information and PIN
	 * requirements are provided.
	 */
	private final List<Pkcs15CardHolderCertificateInfo> cardHolderCertificateInfos;

	/*
	 * Information about the PINs.
	 */
	private final Map<String, PinInfo> pinInfos;

	/*
	 * Information about the CA certificates on the card.
	 */
	private final List<ICardCertificateInfo> caCertificateInfos;

	/*
	 * Information about trusted certificates present.
	 */
	private final List<ICardCertificateInfo> trustedCertificateInfos;

	/*
	 * The CardFileName (AID) identifying the top-level PKCS15 application
	 */
	private CardFileSelector applicationAID;

	/*
	 * The CardFileSelector to select the top-level PKCS15 application
	 */
	private CardFileSelector pkcs15AID = PKCS15_AID;

	/**
	 * The localized messagebundle for Exceptions etc.
	 */
	private IMessageBundle messageBundle;

	/*
	 * SE info of the supported AID according to the found TokenInfo if any. If no TokenInfo is
	 * available this contains null.
	 */
	private SecurityEnvironmentInfo securityEnvironmentInfo;

	public Pkcs15Structure() {
		super();
		this.cardHolderCertificateInfos = new ArrayList<Pkcs15CardHolderCertificateInfo>(3);
		this.pinInfos = new HashMap<String, PinInfo>(10);
		this.caCertificateInfos = new ArrayList<ICardCertificateInfo>(3);
		this.trustedCertificateInfos = new ArrayList<ICardCertificateInfo>(3);
	}

	protected void addCaCertificate(IFileSystemApplication cardApp, CertificateObject certificate) {
		caCertificateInfos.add(createCaCertificateInfo(cardApp, certificate));
	}

	protected void addCardHolderCertificateInfo(IFileSystemApplication cardApp,
			CertificateObject certObject, ICardCertificateInfo[] certificateInfos) {

		cardHolderCertificateInfos.add(createCardHolderCertificateInfo(cardApp, certObject,
				certificateInfos));
	}

	protected void addTrustedCertificate(IFileSystemApplication cardApp,
			CertificateObject certificate) {
		trustedCertificateInfos.add(createCaCertificateInfo(cardApp, certificate));
	}

	protected ICardCertificateInfo createCaCertificateInfo(IFileSystemApplication cardApp,
			CertificateObject certificate) {
		CardFileSelector fileSelector = CardFileTools.resolve(getApplicationPath(),
				certificate.getCardFileSelector());
		return new de.obvara.security.smartcard.model.CardCertificateInfo(
				null,
				fileSelector,
				CertificateUsage.CA);
	}

	protected Pkcs15CardHolderCertificateInfo createCardHolderCertificateInfo(
			IFileSystemApplication cardApp, CertificateObject certificate,
			ICardCertificateInfo[] certificateInfos) {
		Identifier certIdentifier = certificate.getIdentifier();
		CardFileSelector certFile = CardFileTools.resolve(getApplicationPath(),
				certificate.getCardFileSelector());

		CardFileSelector keyPath = getPrivateKeyFilePath(cardApp, certIdentifier);
		if (keyPath != null) {
			keyPath = keyPath.getParent();
		}
		PrivateKeyObject keyObject = (PrivateKeyObject) getP15PrivateKeyObjectDirectory()
				.getObject(certIdentifier);

		PrivateKeyInfo keyInfo = new PrivateKeyInfo(null, keyPath,
				new byte[] { (byte) keyObject.getKeyReference() }, keyObject.isRSA() ? "RSA" : "",
				new ArrayList<byte[]>());

		CertificateUsage certUsage = getCertificateUsage(certificate);
		String pinId = createIdentifier(PREFIX_PIN, getAuthId(certIdentifier));

		PinInfo pinInfo = lookupPinInfo(pinId);
		if (pinInfo != null) {
			pinInfo.setHidden(false);
			if (pinInfo.getResettingPinInfo() != null) {
				((PinInfo) pinInfo.getResettingPinInfo()).setHidden(false);
			}
		}
		return new Pkcs15CardHolderCertificateInfo(
				createIdentifier(PREFIX_CERT, certIdentifier),
				certIdentifier,
				certFile,
				certUsage,
				keyInfo,
				pinInfo,
				null,
				certificateInfos);
	}

	protected <T extends Pkcs15Object> ObjectDirectory<T> createObjectDirectory(
			CardFileSelector path, Pkcs15Object.Factory<T> factory, List<ASN1Primitive> elements) {
		List<T> objects = subtypeElements(elements, factory);
		return new ObjectDirectory<T>(path, objects);
	}

	private PinInfo createPinInfo(AuthenticationObjectPassword obj) {
		String pinIdentifier = createIdentifier(PREFIX_PIN, obj.getIdentifier());
		PasswordAttributes pi = obj.getPinAttributes();
		PinInfo pinInfo = new PinInfo(
				pinIdentifier,
				pi.getPwdReference(),
				getPinCodec(pi),
				getCredentialPath(pi));
		pinInfo.setLabel(obj.getLabel());
		Log.log(Level.DEBUG, "pkcs#15 create PinInfo id {}, label {}, path {}, ref 0x{}",
				pinInfo.getId(), pinInfo.getLabel(), pinInfo.getDirectory(),
				Integer.toHexString(pinInfo.getReference()));
		return pinInfo;
	}

	/**
	 * The FID identifiying the end file is derived from the identifier value of the object (at most
	 * its first 2 bytes are read, the low byte of the little endian value is used).
	 * 
	 * @return
	 */
	private CardFilePath createSymbolicFile(byte[] id) {
		int len = 2;
		if (len > id.length) {
			len = id.length;
		}
		byte fid = (byte) (ByteArrayTools.toLittleEndianInt(id, 0, len) & 0xff);
		return new CardFilePath(new byte[] { 0, fid });
	}

	/**
	 * Derive the application AID used.
	 * 
	 * <p>
	 * This is only done if the {@link #pkcs15AID} is a DF name starting with
	 * {@link #ISO_AID_PREFIX}.
	 * 
	 * <p>
	 * 1.) If we get some indications by a found TokenInfo structure use them 2.) otherwise use the
	 * {@link #pkcs15AID} itself as AID
	 * 
	 */
	protected void deriveApplicationAID() {

		if (!(getPKCS15AID() instanceof CardFileName)) {
			return;
		}
		if (!ByteArrayTools.startsWith(((CardFileName) getPKCS15AID()).getBytes(), ISO_AID_PREFIX)) {
			return;
		}

		// look for some indication in a TokenInfo.
		// use the AID of the first found SE Info.
		for (SecurityEnvironmentInfo seInfo : p15TokenInfo.getSecurityEnvironmentInfo()) {
			if (seInfo.getAid() != null) {
				this.securityEnvironmentInfo = seInfo;
				deriveApplicationAID(new CardFileName(seInfo.getAid()));
				break;
			}
		}
		if (getApplicationAID() == null) {
			// otherwise use the PKCS#15 AID as application AID
			deriveApplicationAID(getPKCS15AID());
		}
	}

	/**
	 * Derive the application AID
	 * 
	 * @param derived
	 */
	protected void deriveApplicationAID(CardFileSelector derived) {
		if (derived == null) {
			return;
		}
		if (!(derived instanceof CardFileName)) {
			return;
		}
		setApplicationAID(derived);
	}

	/**
	 * Dump information about the PKCS#15 structure to the log.
	 */
	protected void dump() {
		if (!Log.isLoggable(Level.TRACE)) {
			return;
		}
		Log.trace("ObjectDirectoryFile");
		Log.log(Level.TRACE, getP15ObjectDirectoryFile().toString());

		for (int i = 0; i < getP15CertificateObjectDirectory().size(); i++) {
			CertificateObject certificate = getP15CertificateObjectDirectory().getObject(i);
			Identifier certIdentifier = certificate.getIdentifier();
			String certId = createIdentifier(PREFIX_CERT, certIdentifier);
			CertificateUsage certUsage = getCertificateUsage(certificate);
			String pinId = createIdentifier(PREFIX_PIN, getAuthId(certIdentifier));
			IPinInfo pinInfo = lookupPinInfo(pinId);
			Log.trace("pkcs#15 Cert id {}, usage {}", certId, certUsage);
			if (pinInfo != null) {
				Log.trace("pkcs#15 - PIN id {}, PIN path {}, PIN ref {}", pinInfo.getId(),
						pinInfo.getDirectory(), Integer.toHexString(pinInfo.getReference()));
				IPinInfo resetPinInfo = pinInfo.getResettingPinInfo();
				if (resetPinInfo != null) {
					Log.trace("pkcs#15 - reset PIN id {}, PIN path {}, PIN ref {}",
							resetPinInfo.getId(), resetPinInfo.getDirectory(),
							Integer.toHexString(resetPinInfo.getReference()));
				}
			}
		}

		Log.trace("TokenInfo {}", getP15TokenInfo());

		Log.trace("ObjectDirectory<AuthenticationObject>");
		for (int i = 0; i < getP15AuthenticationObjectDirectory().size(); i++) {
			Pkcs15Object object = getP15AuthenticationObjectDirectory().getObject(i);
			Log.trace("{}", object);
		}

		Log.trace("ObjectDirectory<CertificateObject>");
		for (int i = 0; i < getP15CertificateObjectDirectory().size(); i++) {
			Pkcs15Object object = getP15CertificateObjectDirectory().getObject(i);
			Log.trace("{}", object);
		}

		Log.trace("ObjectDirectory<PrivateKeyObject>");
		for (int i = 0; i < getP15PrivateKeyObjectDirectory().size(); i++) {
			Pkcs15Object object = getP15PrivateKeyObjectDirectory().getObject(i);
			Log.trace("{}", object);
		}

		Log.trace("ObjectDirectory<PublicKeyObject>");
		for (int i = 0; i < getP15PublicKeyObjectDirectory().size(); i++) {
			Pkcs15Object object = getP15PublicKeyObjectDirectory().getObject(i);
			Log.trace("{}", object);
		}

		Log.trace("ObjectDirectory<TrustedCertificateObject>");
		for (int i = 0; i < getP15TrustedCertificateObjectDirectory().size(); i++) {
			Pkcs15Object object = getP15TrustedCertificateObjectDirectory().getObject(i);
			Log.trace("{}", object);
		}
	}

	protected Collection<Pkcs15CardHolderCertificateInfo> filterCardHolderCertificateInfos(
			ICertificateUsageFilter filter) {
		Collection<Pkcs15CardHolderCertificateInfo> result = new ArrayList<Pkcs15CardHolderCertificateInfo>(
				3);
		for (Pkcs15CardHolderCertificateInfo cci : getCardHolderCertificateInfos()) {
			if (filter.accept(cci.getCertificateUsage())) {
				result.add(cci);
			}
		}
		return result;
	}

	/**
	 * The base path (often the PKCS#15 AID itself or some DF where the PKCS#15 application is
	 * found) the application itself.
	 * 
	 * @return the applicationAID
	 */
	public CardFileSelector getApplicationAID() {
		return applicationAID;
	}

	/**
	 * @return The applicationPath to use as base path for all app files.
	 */
	public CardFileSelector getApplicationPath() {
		if (getApplicationAID() != null) {
			return getApplicationAID();
		}
		return getPKCS15AID();
	}

	protected Identifier getAuthId(Identifier keyId) {
		PrivateKeyObject privateKeyObject = (PrivateKeyObject) getP15PrivateKeyObjectDirectory()
				.getObject(keyId);
		if (privateKeyObject == null) {
			return null;
		}
		return privateKeyObject.getAuthId();
	}

	/**
	 * Information about the certificates connected to the card, private key information and PIN
	 * requirements are provided.
	 * 
	 * @return Information about the certificates connected to the card, private key information and
	 *         PIN requirements are provided.
	 */
	public Collection<Pkcs15CardHolderCertificateInfo> getCardHolderCertificateInfos() {
		return cardHolderCertificateInfos;
	}

	/**
	 * @return A collection a {@link Pkcs15CardHolderCertificateInfo}s matching the requested
	 *         usage.
	 */
	public Collection<Pkcs15CardHolderCertificateInfo> getCardHolderCertificateInfosAuthentication() {
		return filterCardHolderCertificateInfos(new ICertificateUsageFilter() {
			@Override
			public boolean accept(CertificateUsage certificateUsage) {
				return certificateUsage.isAuthentication();
			}
		});
	}

	/**
	 * @return A collection a {@link Pkcs15CardHolderCertificateInfo}s matching the requested
	 *         usage.
	 */
	public Collection<Pkcs15CardHolderCertificateInfo> getCardHolderCertificateInfosEncryption() {
		return filterCardHolderCertificateInfos(new ICertificateUsageFilter() {
			@Override
			public boolean accept(CertificateUsage certificateUsage) {
				return certificateUsage.isEncryption();
			}
		});
	}

	/**
	 * @return A collection a {@link Pkcs15CardHolderCertificateInfo}s matching the requested
	 *         usage.
	 */
	public Collection<Pkcs15CardHolderCertificateInfo> getCardHolderCertificateInfosQes() {
		return filterCardHolderCertificateInfos(new ICertificateUsageFilter() {
			@Override
			public boolean accept(CertificateUsage certificateUsage) {
				return certificateUsage.isSignatureWithNonRepudiation();
			}
		});
	}

	/**
	 * @return A collection a {@link Pkcs15CardHolderCertificateInfo}s matching the requested
	 *         usage.
	 */
	public Collection<Pkcs15CardHolderCertificateInfo> getCardHolderCertificateInfosSignature() {
		return filterCardHolderCertificateInfos(new ICertificateUsageFilter() {
			@Override
			public boolean accept(CertificateUsage certificateUsage) {
				return certificateUsage.isSignatureWithoutNonRepudiation();
			}
		});
	}

	/**
	 * The list of certificate files used in this structure
	 * 
	 * @return
	 */
	public List<CardFileSelector> getCertificateFiles() {
		List<CardFileSelector> result = new ArrayList<CardFileSelector>();
		for (CertificateObject obj : getP15CertificateObjectDirectory().getObjects()) {
			result.add(obj.getCardFileSelector());
		}
		return result;
	}

	public ICardCertificateInfo[] getCertificateInfosCA() {
		return caCertificateInfos.toArray(new CardCertificateInfo[caCertificateInfos.size()]);
	}

	private CertificateUsage getCertificateUsage(CertificateObject certificate) {
		KeyUsageFlags usage = getPrivateKeyUsageFlags(certificate.getIdentifier());
		if (usage != null) {
			return usage.toCertificateUsage();
		}
		return CertificateUsage.UNKNOWN;
	}

	private CardFileSelector getCredentialPath(PasswordAttributes passwordAttributes) {
		Path cf = passwordAttributes.getPath();
		if (cf != null) {
			CardFileSelector path = cf.toCardFileSelector();
			if (path == null) {
				return getApplicationPath();
			}
			return path;
		}
		return getApplicationPath();
	}

	/**
	 * The collection of key files used.
	 */
	public <T extends KeyObject> List<CardFileSelector> getKeyFiles(
			ObjectDirectory<T> objectDirectory) {
		List<CardFileSelector> result = new ArrayList<CardFileSelector>();
		for (KeyObject keyObject : objectDirectory.getObjects()) {
			if (!keyObject.isRSA()) {
				continue;
			}
			ReferencedValue referencedValue = keyObject.getKeyAttributes().getValue().getIndirect();
			if (referencedValue == null) {
				continue;
			}
			result.add(referencedValue.getPath().toCardFileSelector());
		}
		return result;
	}

	/**
	 * A locale specific messagebundle for Exceptions
	 * 
	 * @return
	 */
	public IMessageBundle getMessageBundle() {
		if (messageBundle == null) {
			return Msg;
		}
		return messageBundle;
	}

	/**
	 * The directory of authentication objects.
	 * 
	 * @return The struct 'AuthenticationObject' containing the auth id.
	 */
	public ObjectDirectory<AuthenticationObject> getP15AuthenticationObjectDirectory() {
		return p15AuthenticationObjectDirectory;
	}

	/**
	 * The directory of certificate objects.
	 * 
	 * @return The struct 'CertificateObject' containing a link to the certificate itself.
	 */
	public ObjectDirectory<CertificateObject> getP15CertificateObjectDirectory() {
		return p15CertificateObjectDirectory;
	}

	/**
	 * The ODF (Object Directory File).
	 * 
	 * @return The ODF read from the card.
	 */
	public ObjectDirectoryFile getP15ObjectDirectoryFile() {
		return p15ObjectDirectoryFile;
	}

	/**
	 * The directory of private key objects.
	 * 
	 * @return The struct 'PrivateKeyObject' found in the ODF.
	 */
	public ObjectDirectory<PrivateKeyObject> getP15PrivateKeyObjectDirectory() {
		return p15PrivateKeyObjectDirectory;
	}

	/**
	 * The directory of public key objects.
	 * 
	 * @return The struct 'PublicKeyObject' found in the ODF.
	 */
	public ObjectDirectory<PublicKeyObject> getP15PublicKeyObjectDirectory() {
		return p15PublicKeyObjectDirectory;
	}

	/**
	 * The struct 'CardInfo' containing version information and a list of supported Key algorithms.
	 * 
	 * @return The struct 'CardInfo' read from the TokenInfo file.
	 */
	public CardInfo getP15TokenInfo() {
		return p15TokenInfo;
	}

	/**
	 * The directory of trusted certificate objects.
	 * 
	 * @return The The struct 'CertificateObject' containing a link to the trusted certificate
	 *         itself found in the ODF.
	 */
	public ObjectDirectory<CertificateObject> getP15TrustedCertificateObjectDirectory() {
		return p15TrustedCertificateObjectDirectory;
	}

	private IPinCodec getPinCodec(PasswordAttributes passwordAttributes) {
		int minLength = passwordAttributes.getMinLength();
		int storedLength = passwordAttributes.getStoredLength();
		int maxLength;
		if (passwordAttributes.getMaxLength() != null) {
			maxLength = passwordAttributes.getMaxLength();
		} else if (storedLength != 0) {
			maxLength = storedLength;
		} else {
			maxLength = 8;
		}
		byte[] padChar = passwordAttributes.getPadBytes();
		PasswordType passwordType = passwordAttributes.getPwdType();
		IPinCodec pinCodec = null;

		if (passwordType == null) {
			pinCodec = new PinCodecAscii(0x00, minLength, maxLength);
		} else if (passwordType.isAsciiNumeric() || passwordType.isUTF8()) {
			if (padChar == null) {
				pinCodec = new PinCodecAscii(0x00, minLength, maxLength);
			} else {
				pinCodec = new PinCodecAscii(
						padChar[0],
						minLength,
						maxLength);
				// store block size for BLOCKSIZE encoding
				((PinCodecAscii) pinCodec).setBlockSize(storedLength);
			}
		} else if (passwordType.isISO9564_1()) {
			if (padChar == null) {
				pinCodec = new PinCodecFormat2(-1, minLength, maxLength);
			} else {
				pinCodec = new PinCodecFormat2(
						padChar[0],
						minLength,
						maxLength);
			}
		} else if (passwordType.isBCD()) {
			if (padChar == null) {
				pinCodec = new PinCodecBcd(-1, minLength, maxLength);
			} else {
				pinCodec = new PinCodecBcd(
						padChar[0],
						minLength,
						maxLength);
			}
		} else {
			// we can't support this
			throw new IllegalStateException("unsupported PIN encoding type");
		}

		return pinCodec;
	}

	/*
	 * Information about the PINs.
	 */
	public Collection<PinInfo> getPinInfos() {
		return pinInfos.values();
	}

	/**
	 * The PKCS#15 AID identifying the PKCS#15 application. This is a selector to use to reach the
	 * application.
	 */
	public CardFileSelector getPKCS15AID() {
		return pkcs15AID;
	}

	protected CardFileSelector getPrivateKeyFilePath(IFileSystemApplication cardApp,
			Identifier ski) {
		PrivateKeyObject privateKeyObject = (PrivateKeyObject) getP15PrivateKeyObjectDirectory()
				.getObject(ski);
		Path path = privateKeyObject.getKeyAttributes().getValue().getIndirect().getPath();
		return sanitisePath(cardApp, ski, path);
	}

	public List<CardFileSelector> getPrivateKeyFiles() {
		return getKeyFiles(getP15PrivateKeyObjectDirectory());
	}

	protected int getPrivateKeySize(Identifier ski) {
		PrivateKeyObject privateKeyObject = (PrivateKeyObject) getP15PrivateKeyObjectDirectory()
				.getObject(ski);
		if (privateKeyObject.isRSA()) {
			return ((PrivateKeyObjectRSA) privateKeyObject).getPrivateRSAKeyAttributes()
					.getModulusLength();
		} else if (!privateKeyObject.isEC()) {
			Log.log(Level.DEBUG, "Private key is not based on RSA or ECC. Id:" + ski);
		}
		return -1;
	}

	public KeyUsageFlags getPrivateKeyUsageFlags(Identifier ski) {
		PrivateKeyObject privateKeyObject = (PrivateKeyObject) getP15PrivateKeyObjectDirectory()
				.getObject(ski);
		if (privateKeyObject == null) {
			return null;
		}
		return privateKeyObject.getUsage();
	}

	public List<CardFileSelector> getPublicKeyFiles() {
		return getKeyFiles(getP15PublicKeyObjectDirectory());
	}

	public ICardCertificateInfo[] getTrustedCertificateInfos() {
		return trustedCertificateInfos.toArray(new CardCertificateInfo[trustedCertificateInfos
				.size()]);
	}

	public void initialize(ICardApplicationFactory factory, ICardConnection cardService)
			throws CardApplicationException {

		IFileSystemApplication cardApp = factory.createCardApplication(cardService,
				IFileSystemApplication.class);

		// we cannot ignore the exception. PKCS#15 *MUST* be there
		cardApp.selectDf(getPKCS15AID(), false);

		loadODF(cardApp);

		p15TokenInfo = PKCS15Tools.getTokenInfo(cardApp, tokenInfoPath);

		if (getApplicationAID() == null) {
			deriveApplicationAID();
		}

		p15AuthenticationObjectDirectory = loadDirectoryFile(cardApp,
				getP15ObjectDirectoryFile().getAuthenticationObjectsDirectoryPath(),
				AuthenticationObject.FACTORY);
		p15CertificateObjectDirectory = loadDirectoryFile(cardApp,
				getP15ObjectDirectoryFile().getCertificateObjectsDirectoryPath(),
				CertificateObject.FACTORY);
		p15TrustedCertificateObjectDirectory = loadDirectoryFile(cardApp,
				getP15ObjectDirectoryFile().getTrustedCertificateObjectsDirectoryPath(),
				CertificateObject.FACTORY);
		p15PrivateKeyObjectDirectory = loadDirectoryFile(cardApp,
				getP15ObjectDirectoryFile().getPrivateKeyObjectsDirectoryPath(),
				PrivateKeyObject.FACTORY);
		p15PublicKeyObjectDirectory = loadDirectoryFile(cardApp,
				getP15ObjectDirectoryFile().getPublicKeyObjectsDirectoryPath(),
				PublicKeyObject.FACTORY);

		// run transformers. may have side effects on this structure
		for (IPkcs15StructureTransformer t : Transformers) {
			t.transform(this, factory, cardService);
		}

		initializeAuthenticationObjects(cardApp);
		initializeCertificates(cardApp);

		dump();
	}

	private void initializeAuthenticationObjects(IFileSystemApplication cardApp) {
		// collect authentication objects into PinInfos
		for (int i = 0; i < p15AuthenticationObjectDirectory.size(); i++) {
			AuthenticationObject authenticationObject = p15AuthenticationObjectDirectory
					.getObject(i);
			if (authenticationObject.isPin()) {
				if (!authenticationObject.isValid()) {
					continue;
				}
				PinInfo pinInfo = createPinInfo((AuthenticationObjectPassword) authenticationObject);
				pinInfo.setHidden(true); // by default. hidden
				pinInfos.put(pinInfo.getId(), pinInfo);
			}
		}

		// resolve reset PINs
		for (int i = 0; i < p15AuthenticationObjectDirectory.size(); i++) {
			AuthenticationObject authenticationObject = p15AuthenticationObjectDirectory
					.getObject(i);
			if (authenticationObject.isPin()) {
				String pinId = createIdentifier(PREFIX_PIN, authenticationObject.getIdentifier());
				String authId = createIdentifier(PREFIX_PIN,
						authenticationObject.getAuthId());
				PinInfo pinInfo = pinInfos.get(pinId);
				PinInfo resetPinInfo = pinInfos.get(authId);
				if (resetPinInfo != null) {
					resetPinInfo.setResetPinInfo(true);
				}
				if (pinInfo != null) {
					pinInfo.setResettingPinInfo(resetPinInfo);
				}
			}
		}
	}

	private void initializeCertificates(IFileSystemApplication cardApp) {
		// first collect the trusted certificates
		for (int i = 0; i < getP15TrustedCertificateObjectDirectory().size(); i++) {
			CertificateObject cO = (CertificateObject) getP15TrustedCertificateObjectDirectory()
					.getObject(i);
			if (!CardFileTools.isEmpty(cardApp,
					CardFileTools.resolve(getApplicationPath(), cO.getCardFileSelector()))) {
				addTrustedCertificate(cardApp, cO);
			}
		}

		// all certificates without (private key) are treated as CA
		for (int i = 0; i < getP15CertificateObjectDirectory().size(); i++) {
			CertificateObject cO = (CertificateObject) getP15CertificateObjectDirectory()
					.getObject(i);
			if (CardFileTools.isEmpty(cardApp,
					CardFileTools.resolve(getApplicationPath(), cO.getCardFileSelector()))) {
				continue;
			}
			Identifier certIdentifier = cO.getIdentifier();
			if (!getP15PrivateKeyObjectDirectory().contains(certIdentifier)) {
				addCaCertificate(cardApp, cO);
			}
		}

		ICardCertificateInfo[] certificateInfos = new ICardCertificateInfo[getCertificateInfosCA().length
				+ getTrustedCertificateInfos().length];
		System.arraycopy(getCertificateInfosCA(), 0, certificateInfos, 0, getCertificateInfosCA().length);
		System.arraycopy(getTrustedCertificateInfos(), 0, certificateInfos, getCertificateInfosCA().length, getTrustedCertificateInfos().length);

		// register cardholder / user certificates (with key)
		for (int i = 0; i < getP15CertificateObjectDirectory().size(); i++) {
			CertificateObject certObject = (CertificateObject) getP15CertificateObjectDirectory()
					.getObject(i);
			if (CardFileTools.isEmpty(cardApp,
					CardFileTools.resolve(getApplicationPath(), certObject.getCardFileSelector()))) {
				continue;
			}

			Identifier certIdentifier = certObject.getIdentifier();
			if (getP15PrivateKeyObjectDirectory().contains(certIdentifier)) {
				// certificate with private key
				addCardHolderCertificateInfo(cardApp, certObject, certificateInfos);
			}
		}
	}

	private <T extends Pkcs15Object> ObjectDirectory<T> loadDirectoryFile(
			IFileSystemApplication cardApp, CardFileSelector directoryFilePath,
			Pkcs15Object.Factory<T> factory) throws CardApplicationException {

		if (directoryFilePath == null) {
			return new ObjectDirectory<T>();
		}
		// resolve the path of this directory relative to the PKCS#15 AID.
		CardFileSelector applicationPath = getPKCS15AID();
		CardFileSelector path = applicationPath.resolve(directoryFilePath);

		CardFileInfo fileInfo = cardApp.selectEf(path, true);
		try {
			List<ASN1Primitive> elements;
			if ((fileInfo != null) && !fileInfo.isTransparent()) {
				byte[] enc = cardApp.readRecordsCached(path, Integer.MAX_VALUE);
				elements = ASN1Tools.createAll(enc);
			}
			else {
				byte[] enc = cardApp.readBinaryCached(path);
				elements = ASN1Tools.createAll(enc);
			}
			return createObjectDirectory(path, factory, elements);
		} catch (CardApplicationCardReset | CardApplicationCardUnavailable e) {
			// rethrow, so the structure is not cached without this directory
			throw e;
		} catch (Exception e) {
			if (Log.isLoggable(Level.DEBUG)) {
				Log.log(Level.DEBUG, e.getLocalizedMessage(), e);
			}
			// the empty directory we provide here prevents interpreting
			// directory files not present
			return new ObjectDirectory<T>(path);
		}
	}

	private void loadODF(IFileSystemApplication cardApp) throws CardApplicationException {
		ObjectDirectoryFile odf;
		byte[] bytes = cardApp.readBinaryCached(odfFilePath);
		try {
			List<ASN1Primitive> elements = ASN1Tools.createAll(bytes);
			odf = new ObjectDirectoryFile(elements);

			p15ObjectDirectoryFile = odf;
		} catch (Exception e) {
			throw CardApplicationException.create(e);
		}
	}

	public PinInfo lookupPinInfo(String pinInfoId) {
		return pinInfos.get(pinInfoId);
	}

	private String prettyPrint(String s) {
		StringBuffer sb = new StringBuffer();
		int indent = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ('{' == c) {
				indent++;
				sb.append("{\n");
				for (int j = 0; j < indent; j++) {
					sb.append("    ");
				}
			} else if ('}' == c) {
				indent--;
				sb.append("\n");
				for (int j = 0; j < indent; j++) {
					sb.append("    ");
				}
				sb.append("}\n");
				for (int j = 0; j < indent; j++) {
					sb.append("    ");
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private CardFileSelector sanitisePath(IFileSystemApplication cardApp, Identifier ski, Path path) {
		// try to get a sensible value in case the path on the card is incomplete
		if (path == null) {
			return null;
		}

		CardFileSelector f = path.toCardFileSelector();

		if (f == null) {
			return this.getApplicationPath().resolve(createSymbolicFile(ski.getByteValue()));
		}

		//check if the path is valid.
		f = CardFileTools.resolve(this.getApplicationPath(), f);
		try {
			cardApp.selectEf(f, false);
		} catch (Exception e) {
			//key path not working - append a symbolic fid to it
			f = f.resolve(createSymbolicFile(ski.getByteValue()));
		}
		return f;
	}

	/**
	 * The application AID to use as base path for the PKCS#15 operations.
	 * 
	 * @param applicationAID
	 *            the applicationAID to set
	 */
	public void setApplicationAID(CardFileSelector applicationAID) {
		this.applicationAID = applicationAID;
	}

	/**
	 * 
	 * @param messageBundle
	 */
	public void setMessageBundle(IMessageBundle messageBundle) {
		this.messageBundle = messageBundle;
	}

	/**
	 * @param p15AuthenticationObjectDirectory
	 */
	public void setP15AuthenticationObjectDirectory(
			ObjectDirectory<AuthenticationObject> p15AuthenticationObjectDirectory) {
		this.p15AuthenticationObjectDirectory = p15AuthenticationObjectDirectory;
	}

	/**
	 * @param p15CertificateObjectDirectory
	 */
	public void setP15CertificateObjectDirectory(
			ObjectDirectory<CertificateObject> p15CertificateObjectDirectory) {
		this.p15CertificateObjectDirectory = p15CertificateObjectDirectory;
	}

	/**
	 * @param p15ObjectDirectoryFile
	 */
	public void setP15ObjectDirectoryFile(ObjectDirectoryFile p15ObjectDirectoryFile) {
		this.p15ObjectDirectoryFile = p15ObjectDirectoryFile;
	}

	/**
	 * @param p15PrivateKeyObjectDirectory
	 */
	public void setP15PrivateKeyObjectDirectory(
			ObjectDirectory<PrivateKeyObject> p15PrivateKeyObjectDirectory) {
		this.p15PrivateKeyObjectDirectory = p15PrivateKeyObjectDirectory;
	}

	/**
	 * @param p15PublicKeyObjectDirectory
	 */
	public void setP15PublicKeyObjectDirectory(
			ObjectDirectory<PublicKeyObject> p15PublicKeyObjectDirectory) {
		this.p15PublicKeyObjectDirectory = p15PublicKeyObjectDirectory;
	}

	/**
	 * @param p15TrustedCertificateObjectDirectory
	 */
	public void setP15TrustedCertificateObjectDirectory(
			ObjectDirectory<CertificateObject> p15TrustedCertificateObjectDirectory) {
		this.p15TrustedCertificateObjectDirectory = p15TrustedCertificateObjectDirectory;
	}

	/**
	 * The PKCS#15 AID identifying the PKCS#15 application. This is a selector to use to reach the
	 * application.
	 * 
	 * @param pkcs15aid
	 *            the pkcs15AID to set
	 */
	public void setPKCS15AID(CardFileSelector pkcs15aid) {
		pkcs15AID = pkcs15aid;
	}

	private <T extends Pkcs15Object> List<T> subtypeElements(List<ASN1Primitive> elements,
			Pkcs15Object.Factory<T> factory) {
		List<T> result = new ArrayList<T>();
		Iterator<ASN1Primitive> it = elements.iterator();
		while (it.hasNext()) {
			ASN1Encodable element = it.next();
			try {
				T object = factory.create(element);
				if (object != null) {
					result.add(object);
				}
			} catch (Exception e) {
				// fail soft and skip the element
			}
		}
		return result;
	}
}
