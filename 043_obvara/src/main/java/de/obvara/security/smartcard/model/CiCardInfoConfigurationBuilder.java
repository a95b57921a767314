/*
 * Builds a CiCardInfo from an infoset configuration element. process first runs the base builder,
 * then sets extended-APDU support and the cia aid name, and then adds, in this order, the file
 * tree, generic properties, private keys, PINs, certificates and card applications. Each config*
 * method reads one list element and turns each child into a model object, which it stores in the
 * card info or returns. References between entries (directory, file, privateKey, pin, reset,
 * lookup) are resolved through the card info's lookup methods while each entry is built, so
 * certificates are configured only after private keys and PINs.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.CommonPinCodec;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.common.PinCodecAscii;
import de.obvara.security.smartcard.common.PinCodecBcd;
import de.obvara.security.smartcard.common.PinCodecFormat2;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CiCardInfoConfigurationBuilder extends CiCardInfoBuilder {

	/**
	 * Constants prefixed ISA_ mostly name attributes and those prefixed ISE_ name elements, but
	 * ISA_FILE and ISA_PIN also name the child elements iterated inside the files and pins lists.
	 */
	protected static final String ISA_AID = "aid";

	private static final String ISA_ALGORITHM_ID = "algorithmId";
	private static final String ISA_ALGORITHM_REF = "algorithmRef";
	private static final String ISA_BLOCKSIZE = "blocksize";
	private static final String ISA_CONTENT = "content";
	private static final String ISA_DESCRIPTION = "description";
	private static final String ISA_DIRECTORY = "directory";
	private static final String ISA_ENCRYPTION_ALGORITHM = "encryptionAlgorithm";
	private static final String ISA_FILE = "file";
	private static final String ISA_FILE_ID = "fileId";
	private static final String ISA_FILE_NAME = "fileName";
	private static final String ISA_FIXED = "fixed";
	private static final String ISA_HASH_ALGORITHMS = "hashAlgorithms";
	private static final String ISA_HIDDEN = "hidden";
	private static final String ISA_ID = "id";
	private static final String ISA_INPUT_ENCODING = "inputEncoding";
	private static final String ISA_LABEL = "label";
	private static final String ISA_LOOKUP = "lookup";
	private static final String ISA_MAX = "max";
	private static final String ISA_MIN = "min";
	private static final String ISA_NAME = "name";
	private static final String ISA_OPERATION = "operation";
	private static final String ISA_OUTPUT_ENCODING = "outputEncoding";
	private static final String ISA_PAD = "pad";
	private static final String ISA_PIN = "pin";
	private static final String ISA_PRIVATE_KEY = "privateKey";
	private static final String ISA_REF = "ref";
	private static final String ISA_KEYID = "keyId";
	private static final String ISA_RESET = "reset";
	private static final String ISA_RETRY_COUNTER_ONLY = "retryCounterOnly";
	private static final String ISA_TRANSPORT_LABEL = "transportLabel";
	private static final String ISA_TRANSPORT_LENGTH = "transportLength";
	private static final String ISA_TRANSPORT_VALUE = "transportValue";
	private static final String ISA_TYPE = "type";
	private static final String ISA_USAGE = "usage";
	private static final String ISA_VALUE = "value";
	private static final String ISE_APPLICATION = "application";
	private static final String ISE_APPLICATIONS = "applications";
	private static final String ISE_ATTRIBUTE_CERTIFICATES = "attributeCertificates";
	private static final String ISE_CA_CERTIFICATES = "caCertificates";
	private static final String ISE_CERTIFICATE = "certificate";
	private static final String ISE_CERTIFICATES = "certificates";
	protected static final String ISE_CIA = "cia";
	private static final String ISE_CODEC = "codec";
	private static final String ISE_EXTENDED_APDU = "extendedAPDU";
	private static final String ISE_FILE_SYSTEM = "fileSystem";
	private static final String ISE_FILES = "files";
	private static final String ISE_MECHANISM = "mechanism";
	private static final String ISE_MECHANISMS = "mechanisms";
	private static final String ISE_PINS = "pins";
	private static final String ISE_PRIVATE_KEY = "privateKey";
	private static final String ISE_PRIVATE_KEYS = "privateKeys";
	private static final String ISE_PROPERTIES = "properties";
	private static final String ISE_PROPERTY = "property";
	/**
	 * Matched case-sensitively against the codec's type attribute in configCodec, so "bcd" is
	 * rejected as unknown.
	 */
	private static final String TYPE_ASCII = "ASCII";
	private static final String TYPE_BCD = "BCD";
	private static final String TYPE_FORMAT2 = "FORMAT2";

	/**
	 * Root configuration element; process reads every section from it through getConfiguration.
	 */
	private final IElement configuration;

	public CiCardInfoConfigurationBuilder(IElement configuration) {
		this.configuration = configuration;
	}

	/**
	 * Builds one CiFile for each file child of the container's files element, each with target as
	 * its parent, and replaces target's file list with them; if there is no files element,
	 * target's list is left unchanged.
	 */
	protected void configAccess(CiCardInfo cardInfo, CiFile target,
			IElement elContainer) {
		IElement elList = ElementTools.getElement(elContainer,
				ISE_FILES);
		if (elList != null) {
			List<CiFile> result = new ArrayList<CiFile>();
			Iterator<IElement> itElements = elList.elementIterator(ISA_FILE);
			while (itElements.hasNext()) {
				IElement elElement = itElements.next();
				CiFile file = configFile(cardInfo, target, elElement);
				result.add(file);
			}
			target.setFiles(result);
		}
	}

	/**
	 * Uses a CardApplicationInfo typed on Object and lets it read its own settings from the
	 * element; a ConfigurationException from configure propagates unchanged.
	 */
	protected CardApplicationInfo<?> configCardApplicationInfo(
			CiCardInfo cardInfo, IElement elElement)
			throws ConfigurationException {
		CardApplicationInfo<?> info = new CardApplicationInfo<Object>(cardInfo);
		info.configure(elElement);
		return info;
	}

	protected void configCardApplicationInfos(CiCardInfo cardInfo,
			IElement elCard) throws ConfigurationException {
		IElement elList = ElementTools.getElement(elCard,
				ISE_APPLICATIONS);
		if (elList != null) {
			Iterator<IElement> itElements = elList
					.elementIterator(ISE_APPLICATION);
			while (itElements.hasNext()) {
				IElement elElement = itElements.next();
				CardApplicationInfo<?> info = configCardApplicationInfo(
						cardInfo, elElement);
				// Map.put returns the previous entry for the same application type, so a second
				// application with a type already present raises IllegalStateException; by then
				// the new entry has already replaced the old one in the map.
				if (cardInfo.basicGetCardApplicationInfos().put(
						info.getCardApplicationType(), info) != null) {
					throw new IllegalStateException("info "
							+ info.getCardApplicationType()
							+ " already registered");
				}
			}
		}
	}

	protected CardCertificateInfo configCardCertificateInfo(CiCardInfo cardInfo,
			IElement elCertificate) throws ConfigurationException {
		// The id is the certificate's name, and the file attribute falls back to it: id="auth"
		// with no file attribute resolves the file selector "auth".
		String name = elCertificate.attributeValue(ISA_ID, null);
		String fileId = elCertificate.attributeValue(ISA_FILE, null);
		if (fileId == null) {
			fileId = name;
		}
		CardFileSelector selector = cardInfo.lookupFileSelector(fileId);
		// A certificate whose file cannot be resolved stops the whole configuration with
		// IllegalArgumentException.
		if (selector == null) {
			throw new IllegalArgumentException("certificate file " + fileId
					+ " not found");
		}
		String usageName = elCertificate.attributeValue(ISA_USAGE, null);
		CertificateUsage usage = CertificateUsage.createFromName(usageName);
		String privateKeyId = elCertificate.attributeValue(
				ISA_PRIVATE_KEY, null);
		// If the privateKey reference does not resolve, including when the attribute is absent,
		// the result is a plain CardCertificateInfo with no pin and no associations.
		IPrivateKeyInfo pkInfo = cardInfo.lookupPrivateKeyInfo(privateKeyId);
		if (pkInfo == null) {
			return new CardCertificateInfo(name, selector, usage);
		}
		// holder certificate
		String pinId = elCertificate.attributeValue(ISA_PIN, null);
		IPinInfo pinInfo = cardInfo.lookupPinInfo(pinId);
		// A certificate tied to a private key must also name a resolvable pin, otherwise
		// configuration fails.
		if (pinInfo == null) {
			throw new IllegalStateException("pin can't be null");
		}
		IElement elList = ElementTools.getElement(elCertificate,
				ISE_ATTRIBUTE_CERTIFICATES);
		List<ICardCertificateInfo> attrCerts = configCardCertificateInfoAssociations(
				cardInfo, elList);
		elList = ElementTools.getElement(elCertificate,
				ISE_CA_CERTIFICATES);
		List<ICardCertificateInfo> caCerts = configCardCertificateInfoAssociations(
				cardInfo, elList);
		// Both association lists are empty rather than null when their elements are missing, so
		// the arrays passed here have length zero in that case.
		return new CardHolderCertificateInfo(name, selector, usage, pkInfo,
				pinInfo, attrCerts
						.toArray(new ICardCertificateInfo[attrCerts.size()]),
				caCerts.toArray(new ICardCertificateInfo[caCerts.size()]));
	}

	protected List<ICardCertificateInfo> configCardCertificateInfoAssociations(
			CiCardInfo cardInfo, IElement elList)
			throws ConfigurationException {
		// Always returns a list, empty when elList is null or holds no certificate children.
		List<ICardCertificateInfo> result = new ArrayList<ICardCertificateInfo>();
		if (elList != null) {
			Iterator<IElement> itElements = elList
					.elementIterator(ISE_CERTIFICATE);
			while (itElements.hasNext()) {
				IElement elElement = itElements.next();
				String ref = elElement.attributeValue(ISA_LOOKUP, null);
				ICardCertificateInfo info = cardInfo
						.lookupCardCertificateInfo(ref);
				// Each lookup attribute must resolve to a certificate that can already be found
				// through the card info, otherwise an IllegalStateException ends the
				// configuration.
				if (info == null) {
					throw new IllegalStateException("certificate can't be null");
				}
				result.add(info);
			}
		}
		return result;
	}

	protected void configCardCertificateInfos(CiCardInfo cardInfo,
			IElement elCard) throws ConfigurationException {
		IElement elList = ElementTools.getElement(elCard,
				ISE_CERTIFICATES);
		if (elList != null) {
			Iterator<IElement> itElements = elList
					.elementIterator(ISE_CERTIFICATE);
			while (itElements.hasNext()) {
				IElement elElement = itElements.next();
				CardCertificateInfo ci = configCardCertificateInfo(cardInfo,
						elElement);
				// Certificates are appended in document order; duplicates are not checked here,
				// unlike applications.
				cardInfo.basicGetCardCertificateInfos().add(ci);
			}
		}
	}

	protected IPinCodec configCodec(CiCardInfo cardInfo, IElement elCodec) {
		// A missing codec element yields a null codec, which configPinInfo passes on to the
		// PinInfo as is.
		if (elCodec == null) {
			return null;
		}
		String type = elCodec.attributeValue(ISA_TYPE, null);
		// Absent numeric attributes become -1 and are handed to the codec constructors unchanged,
		// so the codec classes decide what -1 means for pad, min and max.
		int pad = ElementTools.getInt(elCodec, ISA_PAD, -1);
		int min = ElementTools.getInt(elCodec, ISA_MIN, -1);
		int max = ElementTools.getInt(elCodec, ISA_MAX, -1);
		int blocksize = ElementTools.getInt(elCodec, ISA_BLOCKSIZE, -1);
		CommonPinCodec codec;
		if (TYPE_ASCII.equals(type)) {
			codec = new PinCodecAscii(pad, min, max);
		} else if (TYPE_BCD.equals(type)) {
			codec = new PinCodecBcd(pad, min, max);
		} else if (TYPE_FORMAT2.equals(type)) {
			codec = new PinCodecFormat2(pad, min, max);
		} else {
			// A missing type attribute also ends here, with the message "pin type null unknown".
			throw new IllegalArgumentException("pin type " + type + " unknown");
		}
		// Block size is applied only when given: type="BCD" pad="15" min="4" max="8" yields new
		// PinCodecBcd(15, 4, 8) with its default block size kept.
		if (blocksize != -1) {
			codec.setBlockSize(blocksize);
		}
		return codec;
	}

	protected CiFile configFile(CiCardInfo cardInfo, CiFile parent,
			IElement elFile) {
		// Every string attribute absent from the element is stored as null.
		CiFile file = new CiFile();
		file.setParent(parent);
		file.setFileId(ElementTools.getString(elFile, ISA_FILE_ID, null));
		file.setFileName(ElementTools.getString(elFile, ISA_FILE_NAME,
				null));
		file.setId(ElementTools.getString(elFile, ISA_ID, null));
		file.setLabel(ElementTools.getString(elFile, ISA_LABEL, null));
		file.setDescription(ElementTools.getString(elFile,
				ISA_DESCRIPTION, null));
		file.setContent(ElementTools.getString(elFile, ISA_CONTENT, null));
		// Both calls take elFile as the container and the new file as the parent, so nested files
		// elements produce a tree of any depth through recursion back into configFile.
		configAccess(cardInfo, file, elFile);
		configFiles(cardInfo, file, elFile);
		return file;
	}

	/**
	 * Like configAccess, but the children are attached to parent; a parent with no files element
	 * keeps its current list.
	 */
	protected void configFiles(CiCardInfo cardInfo, CiFile parent,
			IElement elContainer) {
		IElement elList = ElementTools.getElement(elContainer,
				ISE_FILES);
		if (elList != null) {
			List<CiFile> result = new ArrayList<CiFile>();
			Iterator<IElement> itElements = elList.elementIterator(ISA_FILE);
			while (itElements.hasNext()) {
				IElement elElement = itElements.next();
				CiFile file = configFile(cardInfo, parent, elElement);
				result.add(file);
			}
			parent.setFiles(result);
		}
	}

	protected void configFileSystem(CiCardInfo cardInfo, IElement elCard) {
		// Uses a direct child lookup on the card element instead of ElementTools.getElement.
		IElement elFs = elCard.element(ISE_FILE_SYSTEM);
		if (elFs != null) {
			// The file system root is cast to CiFile, so a root of any other type throws
			// ClassCastException here.
			configFiles(cardInfo,
					(CiFile) cardInfo.getFileSystem().getRoot(), elFs);
		}
	}

	/**
	 * Writes each property name/value pair into the given map and returns that same map; a later
	 * property with the same name overwrites an earlier one.
	 */
	protected Map<String, String> configGenericProperties(CiCardInfo cardInfo,
			IElement elContainer, Map<String, String> properties) {
		IElement elList = ElementTools.getElement(elContainer,
				ISE_PROPERTIES);
		if (elList != null) {
			Iterator<IElement> itElements = elList
					.elementIterator(ISE_PROPERTY);
			while (itElements.hasNext()) {
				IElement elElement = itElements.next();
				properties.put(elElement.attributeValue(ISA_NAME, null),
						elElement.attributeValue(ISA_VALUE, null));
			}
		}
		return properties;
	}

	protected List<IMechanism> configMechanisms(CiCardInfo cardInfo,
			IElement elContainer) throws ConfigurationException {
		// Always returns a list, empty if no mechanisms element is present.
		List<IMechanism> result = new ArrayList<IMechanism>();
		IElement elList = ElementTools.getElement(elContainer,
				ISE_MECHANISMS);
		if (elList != null) {
			Iterator<IElement> itElements = elList
					.elementIterator(ISE_MECHANISM);
			while (itElements.hasNext()) {
				IElement el = itElements.next();
				Mechanism mech = new Mechanism();
				mech.setId(ElementTools.getString(el, ISA_ID, null));
				mech.setOperation(ElementTools.getString(el,
						ISA_OPERATION, null));
				mech.setAlgorithmId(ElementTools.getString(el,
						ISA_ALGORITHM_ID, null));
				// The algorithm reference is -1 when the attribute is absent.
				mech.setAlgorithmRef(ElementTools.getInt(el,
						ISA_ALGORITHM_REF, -1));
				mech.setOutputEncodingAlgorithmName(ElementTools
						.getString(el, ISA_OUTPUT_ENCODING, null));
				mech.setInputEncodingAlgorithmName(ElementTools.getString(el,
						ISA_INPUT_ENCODING, null));
				// The hash algorithm names are stored as one unsplit string.
				mech.setHashAlgorithmNames(ElementTools.getString(el,
						ISA_HASH_ALGORITHMS, null));
				result.add(mech);
			}
		}
		return result;
	}

	protected IPinInfo configPinInfo(CiCardInfo cardInfo, IElement elPin)
			throws ConfigurationException {
		String id = elPin.attributeValue(ISA_ID, null);
		String name = elPin.attributeValue(ISA_DIRECTORY, null);
		// The directory attribute is required to resolve to a file selector; otherwise
		// IllegalArgumentException is thrown before anything else is read.
		CardFileSelector dir = cardInfo.lookupFileSelector(name);
		if (dir == null) {
			throw new IllegalArgumentException("pin directory " + name
					+ " not found");
		}
		int ref = ElementTools.getInt(elPin, ISA_REF, -1);
		IElement elCodec = elPin.element(ISE_CODEC);
		IPinCodec codec = configCodec(cardInfo, elCodec);
		boolean fixed = ElementTools.getBool(elPin, ISA_FIXED, false);
		boolean hidden = ElementTools.getBool(elPin, ISA_HIDDEN, false);
		int transportLength = ElementTools.getInt(elPin,
				ISA_TRANSPORT_LENGTH, -1);
		String transportLabel = ElementTools.getString(elPin,
				ISA_TRANSPORT_LABEL, null);
		// The transport value is configured as a hex string and converted to text before it is
		// stored.
		String transportValue = HexTools
				.hexStringToString(ElementTools.getString(elPin,
						ISA_TRANSPORT_VALUE, null));
		PinInfo pinInfo;
		String resetId = ElementTools.getString(elPin, ISA_RESET, null);
		// A reset attribute makes this a reset PIN for the PIN it names, looked up among those
		// already known to the card info, with retryCounterOnly defaulting to false.
		if (resetId != null) {
			IPinInfo resettedPin = cardInfo.lookupPinInfo(resetId);
			boolean retryCounterOnly = ElementTools.getBool(elPin,
					ISA_RETRY_COUNTER_ONLY, false);
			pinInfo = PinInfo.createResetPinInfo(resettedPin, id, ref, codec,
					dir, retryCounterOnly);
		} else {
			pinInfo = new PinInfo(id, ref, codec, dir);
		}
		pinInfo.setFixed(fixed);
		pinInfo.setHidden(hidden);
		pinInfo.setTransportLength(transportLength);
		pinInfo.setTransportLabel(transportLabel);
		// The transport value is copied into a char array only when one was produced.
		if (transportValue != null) {
			pinInfo.setTransportValue(transportValue.toCharArray());
		}
		// Each PIN gets its own fresh property map filled from its properties element.
		pinInfo.setProperties(configGenericProperties(cardInfo, elPin,
				new HashMap<String, String>()));
		configPinInfoLabel(cardInfo, pinInfo, null);
		return pinInfo;
	}

	protected void configPinInfos(CiCardInfo cardInfo, IElement elCard)
			throws ConfigurationException {
		IElement elList = ElementTools.getElement(elCard, ISE_PINS);
		if (elList != null) {
			Iterator<IElement> itElements = elList.elementIterator(ISA_PIN);
			while (itElements.hasNext()) {
				IElement elElement = itElements.next();
				// PINs are built and appended in document order, so a reset reference is looked up
				// while the earlier PINs have already been added.
				IPinInfo info = configPinInfo(cardInfo, elElement);
				cardInfo.basicGetPinInfos().add(info);
			}
		}
	}

	protected PrivateKeyInfo configPrivateKeyInfo(CiCardInfo cardInfo,
			IElement elPrivate) throws ConfigurationException {
		String dirName = elPrivate.attributeValue(ISA_DIRECTORY, null);
		CardFileSelector dir = cardInfo.lookupFileSelector(dirName);
		// A private key must name a resolvable directory, otherwise configuration fails.
		if (dir == null) {
			throw new IllegalArgumentException("private key directory "
					+ dirName + " not found");
		}
		String id = ElementTools.getString(elPrivate, ISA_ID, null);
		String keyIdString = ElementTools.getString(elPrivate, ISA_KEYID, null);
		byte[] keyId = null;
		// A non-empty keyId hex attribute takes precedence; otherwise ref becomes a one-byte key
		// id, for example ref=130 gives the byte 0x82, and values above 255 keep only their low 8
		// bits (258 gives 0x02).
		if (StringTools.isEmpty(keyIdString)) {
			int ref = ElementTools.getInt(elPrivate, ISA_REF, -1);
			// With neither keyId nor ref set, the key id stays null.
			if (ref != -1) {
				keyId = new byte[] { (byte) ref };
			}
		} else {
			keyId = HexTools.hexStringToBytes(keyIdString);
		}
		// The encryption algorithm name defaults to "RSA" when the attribute is absent.
		String encryptionAlgorithmName = ElementTools.getString(elPrivate, ISA_ENCRYPTION_ALGORITHM, "RSA");
		List<IMechanism> mechanisms = configMechanisms(cardInfo, elPrivate);
		return new PrivateKeyInfo(id, dir, keyId, encryptionAlgorithmName,
				mechanisms);
	}

	protected void configPrivateKeyInfos(CiCardInfo cardInfo, IElement elCard)
			throws ConfigurationException {
		IElement elList = ElementTools.getElement(elCard,
				ISE_PRIVATE_KEYS);
		if (elList != null) {
			Iterator<IElement> itElements = elList
					.elementIterator(ISE_PRIVATE_KEY);
			while (itElements.hasNext()) {
				IElement elElement = itElements.next();
				PrivateKeyInfo info = configPrivateKeyInfo(cardInfo, elElement);
				cardInfo.basicGetPrivateKeyInfos().add(info);
			}
		}
	}

	public IElement getConfiguration() {
		return configuration;
	}

	/**
	 * Apply the configuration to the card info.
	 */
	@Override
	public void process(CiCardInfo cardInfo) throws ConfigurationException {
		// The base builder runs first, so the values set below overwrite anything it set for the
		// same properties.
		super.process(cardInfo);
		// Extended APDU support is three-valued: "true" gives true, "auto" gives null, and any
		// other value, including a missing value attribute, gives false.
		IElement elExtApdu = getConfiguration().element(ISE_EXTENDED_APDU);
		// Without the element the setter is not called, so the card info keeps whatever value it
		// already had.
		if (elExtApdu != null) {
			String value = elExtApdu.attributeValue(ISA_VALUE, "false");
			if ("true".equals(value)) {
				// sure
				cardInfo.setSupportsExtendedApdu(true);
			} else if ("auto".equals(value)) {
				// maybe
				cardInfo.setSupportsExtendedApdu(null);
			} else {
				// definitely not
				cardInfo.setSupportsExtendedApdu(false);
			}
		}
		IElement cia = getConfiguration().element(ISE_CIA);
		// setPkcs15Name is always called, with null when there is no cia element or it has no aid
		// attribute.
		String aidName = cia == null ? null : cia.attributeValue(ISA_AID, null);
		cardInfo.setPkcs15Name(aidName);
		// Properties go into the card info's own map, and private keys and PINs are added before
		// certificates because configCardCertificateInfo resolves both kinds of reference.
		configFileSystem(cardInfo, getConfiguration());
		configGenericProperties(cardInfo, getConfiguration(), cardInfo
				.basicGetProperties());
		configPrivateKeyInfos(cardInfo, getConfiguration());
		configPinInfos(cardInfo, getConfiguration());
		configCardCertificateInfos(cardInfo, getConfiguration());
		configCardApplicationInfos(cardInfo, getConfiguration());
	}

}
