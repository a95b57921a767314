/*
 * Reads a configuration element tree and fills a CiCardInfo from it. process first runs the
 * inherited step, then sets extended APDU support and the CIA name. It then builds the file tree
 * and copies generic properties. Finally it creates private keys, PINs, certificates and
 * application infos in that order, adding each to the card info's lists or map. Later steps look
 * up objects made by earlier ones through attribute values, so the call order in process matters.
 * A missing directory, a missing PIN for a keyed certificate or a missing associated certificate
 * raises an unchecked exception rather than a ConfigurationException.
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

	protected static final String ISA_AID = "aid";

	private static final String ISA_HASH_ALGORITHMS = "hashAlgorithms";

	private static final String ISA_CERTIFICATE = "certificate";

	private static final String ISA_CONTENT = "content";

	private static final String ISA_FILE = "file";

	private static final String ISA_FILE_ID = "fileId";

	private static final String ISA_FILE_NAME = "fileName";

	private static final String ISA_LABEL = "label";

	private static final String ISA_INPUT_ENCODING = "inputEncoding";

	private static final String ISA_OUTPUT_ENCODING = "outputEncoding";

	private static final String ISA_RETRY_COUNTER_ONLY = "retryCounterOnly";

	private static final String ISA_DESCRIPTION = "description";

	private static final String ISA_ENCRYPTION_ALGORITHM = "encryptionAlgorithm";

	private static final String ISA_KEYID = "keyId";

	private static final String ISA_ALGORITHM_ID = "algorithmId";

	private static final String ISA_ALGORITHM_REF = "algorithmRef";

	private static final String ISA_OPERATION = "operation";

	private static final String ISA_HIDDEN = "hidden";

	private static final String ISA_FIXED = "fixed";

	private static final String ISA_PAD = "pad";

	private static final String ISA_PIN = "pin";

	private static final String ISA_PRIVATE_KEY = "privateKey";

	private static final String ISA_BLOCKSIZE = "blocksize";

	private static final String ISA_MAX = "max";

	private static final String ISA_MIN = "min";

	private static final String ISA_REF = "ref";

	private static final String ISA_USAGE = "usage";

	private static final String ISA_RESET = "reset";

	private static final String ISA_DIRECTORY = "directory";

	private static final String ISA_TRANSPORT_LENGTH = "transportLength";

	private static final String ISA_TRANSPORT_LABEL = "transportLabel";

	private static final String ISA_TRANSPORT_VALUE = "transportValue";

	private static final String ISA_ID = "id";

	private static final String ISA_LOOKUP = "lookup";

	private static final String ISA_NAME = "name";

	private static final String ISA_TYPE = "type";

	private static final String ISA_VALUE = "value";

	private static final String ISE_APPLICATION = "application";

	private static final String ISE_APPLICATIONS = "applications";

	private static final String ISE_ATTRIBUTE_CERTIFICATES = "attributeCertificates";

	private static final String ISE_BINDING = "binding";

	private static final String ISE_CA_CERTIFICATES = "caCertificates";

	private static final String ISE_CERTIFICATE = "certificate";

	private static final String ISE_CERTIFICATES = "certificates";

	protected static final String ISE_CIA = "cia";

	private static final String ISE_CODEC = "codec";

	private static final String ISE_EXTENDED_APDU = "extendedAPDU";

	private static final String ISE_MECHANISM = "mechanism";

	private static final String ISE_MECHANISMS = "mechanisms";

	private static final String ISE_PINS = "pins";

	private static final String ISE_PRIVATE_KEY = "privateKey";

	private static final String ISE_PRIVATE_KEYS = "privateKeys";

	private static final String ISE_PROPERTIES = "properties";

	private static final String ISE_PROPERTY = "property";

	private static final String ISE_FILE_SYSTEM = "fileSystem";

	private static final String ISE_FILES = "files";

	private static final String TYPE_ASCII = "ASCII";
	
	private static final String TYPE_FORMAT2 = "FORMAT2";

	private static final String TYPE_BCD = "BCD";

	/**
	 * Root element that every config step reads from; it is fixed at construction and read again
	 * through getConfiguration.
	 */
	private final IElement configuration;

	public CiCardInfoConfigurationBuilder(IElement configuration) {
		super();
		this.configuration = configuration;
	}

	/**
	 * Reads the files child of a file element and gives cardFile a new child list, with cardFile
	 * as each child's parent. It adds nothing when the element has no files child.
	 */
	protected void configAccess(CiCardInfo cardInfo, CiFile cardFile,
			IElement configElement) {
		IElement filesElement = ElementTools.getElement(configElement,
				ISE_FILES);
		if (filesElement != null) {
			ArrayList<CiFile> files = new ArrayList<CiFile>();
			Iterator<?> it = filesElement.elementIterator(ISA_FILE);
			while (it.hasNext()) {
				CiFile subFile = configFile(cardInfo, cardFile, (IElement) it
						.next());
				files.add(subFile);
			}
			cardFile.setFiles(files);
		}
	}

	/**
	 * Creates an application info bound to cardInfo and lets it read its own element; the subclass
	 * hook for other application info types.
	 */
	protected CardApplicationInfo<?> configCardApplicationInfo(
			CiCardInfo cardInfo, IElement configElement)
			throws ConfigurationException {
		CardApplicationInfo<?> applicationInfo = new CardApplicationInfo<CiCardInfo>(
				cardInfo);
		applicationInfo.configure(configElement);
		return applicationInfo;
	}

	/**
	 * Fills the card's application map, keyed by application type. Two application elements of the
	 * same type end in an IllegalStateException.
	 */
	protected void configCardApplicationInfos(CiCardInfo cardInfo,
			IElement configuration) throws ConfigurationException {
		IElement appInfosElement = ElementTools.getElement(configuration,
				ISE_APPLICATIONS);
		if (appInfosElement != null) {
			Iterator<?> it = appInfosElement.elementIterator(ISE_APPLICATION);
			while (it.hasNext()) {
				IElement elem = (IElement) it.next();
				CardApplicationInfo<?> appInfo = configCardApplicationInfo(
						cardInfo, elem);
				// Map.put returns the previous value, so a non-null result means the type was
				// already registered.
				if (cardInfo.basicGetCardApplicationInfos().put(
						appInfo.getCardApplicationType(), appInfo) != null) {
					throw new IllegalStateException("info "
							+ appInfo.getCardApplicationType()
							+ " already registered");
				}
			}
		}
	}

	/**
	 * Builds one certificate info. Without a privateKey match it is a plain certificate; with one
	 * it becomes a card holder certificate that also needs a PIN and may list associated attribute
	 * and CA certificates.
	 */
	protected CardCertificateInfo configCardCertificateInfo(
			CiCardInfo cardInfo, IElement certElem) throws ConfigurationException {
		String certFileName = null;
		String id = certElem.attributeValue(ISA_ID, null);
		// certFileName starts as null, so this branch runs and the file selector is looked up by
		// the certificate's id attribute.
		if ((certFileName == null) || (certFileName.equals(""))) {
			certFileName = id;
		}
		CardFileSelector directory = cardInfo
				.lookupFileSelector(certFileName);
		if (directory == null) {
			throw new IllegalArgumentException("certificate file "
					+ certFileName + " not found");
		}
		CertificateUsage certificateUsage = CertificateUsage.createFromName(
					certElem.attributeValue(ISA_USAGE, null));
		IPrivateKeyInfo privateKeyInfo = cardInfo.lookupPrivateKeyInfo(certElem
				.attributeValue(ISA_PRIVATE_KEY, null));
		// A missing or unmatched privateKey attribute is not an error here; it only selects the
		// plain certificate form.
		if (privateKeyInfo == null) {
			return new CardCertificateInfo(
					id, directory, certificateUsage);
		} else {
			IPinInfo pinInfo = cardInfo.lookupPinInfo(certElem
					.attributeValue(ISA_PIN, null));
			if (pinInfo == null) {
				throw new IllegalStateException("pin can't be null");
			}
			// An absent attributeCertificates or caCertificates child yields an empty list, so the
			// arrays below have length zero rather than being null.
			List<ICardCertificateInfo> associatedAttributeCertificates = configCardCertificateInfoAssociations(
					cardInfo, ElementTools.getElement(certElem,
							ISE_ATTRIBUTE_CERTIFICATES));
			List<ICardCertificateInfo> associatedCaCertificates = configCardCertificateInfoAssociations(
					cardInfo, ElementTools.getElement(certElem,
							ISE_CA_CERTIFICATES));
			CardHolderCertificateInfo certificateInfo = new CardHolderCertificateInfo(
					id, directory, certificateUsage, privateKeyInfo, pinInfo,
					associatedAttributeCertificates
							.toArray(new ICardCertificateInfo[associatedAttributeCertificates
									.size()]),
					associatedCaCertificates
							.toArray(new ICardCertificateInfo[associatedCaCertificates
									.size()]));
			return certificateInfo;
		}
	}

	/**
	 * Resolves each certificate child by its lookup attribute against certificates already in
	 * cardInfo. It returns an empty list for a null element, and throws on the first name that
	 * does not resolve.
	 */
	protected List<ICardCertificateInfo> configCardCertificateInfoAssociations(
			CiCardInfo cardInfo, IElement caCertificatesElement)
			throws ConfigurationException {
		List<ICardCertificateInfo> result = new ArrayList<ICardCertificateInfo>();
		if (caCertificatesElement != null) {
			Iterator<?> it = caCertificatesElement.elementIterator(ISE_CERTIFICATE);
			while (it.hasNext()) {
				IElement elem = (IElement) it.next();
				// Each certificate is added to cardInfo only after it is fully built, so this
				// lookup runs against the certificates listed before the one being built.
				ICardCertificateInfo certificateInfo = cardInfo.lookupCardCertificateInfo(elem.attributeValue(ISA_LOOKUP, null));
				if (certificateInfo == null) {
					throw new IllegalStateException("certificate can't be null");
				} else {
					result.add(certificateInfo);
				}
			}
		}
		return result;
	}

	/**
	 * Builds certificate infos in document order and appends each to the card's list as soon as it
	 * is made.
	 */
	protected void configCardCertificateInfos(CiCardInfo cardInfo,
			IElement configuration) throws ConfigurationException {
		IElement certInfosElement = ElementTools.getElement(configuration,
				ISE_CERTIFICATES);
		if (certInfosElement != null) {
			Iterator<?> it = certInfosElement.elementIterator(ISE_CERTIFICATE);
			while (it.hasNext()) {
				IElement elem = (IElement) it.next();
				CardCertificateInfo certInfo = configCardCertificateInfo(
						cardInfo, elem);
				cardInfo.basicGetCardCertificateInfos().add(certInfo);
			}
		}
	}

	/**
	 * Turns a codec element into a PIN codec. It returns null when there is no element and throws
	 * IllegalArgumentException when the type is not one of ASCII, BCD or FORMAT2.
	 */
	protected IPinCodec configCodec(CiCardInfo info, IElement codecElement) {
		if (codecElement == null) {
			return null;
		}
		String type = codecElement.attributeValue(ISA_TYPE, null);
		// An absent pad, min, max or blocksize falls back to -1 and is passed on as is.
		int pad = ElementTools.getInt(codecElement, ISA_PAD, -1);
		int min = ElementTools.getInt(codecElement, ISA_MIN, -1);
		int max = ElementTools.getInt(codecElement, ISA_MAX, -1);
        int blocksize = ElementTools.getInt(codecElement, ISA_BLOCKSIZE, -1);
		CommonPinCodec codec;
		// Type names match case-sensitively, so "ascii" is rejected; a missing type attribute
		// gives the message "pin type null unknown".
		if (TYPE_ASCII.equals(type)) {
			codec = new PinCodecAscii(pad, min, max);
		} else if (TYPE_BCD.equals(type)) {
			codec = new PinCodecBcd(pad, min, max);
		} else if (TYPE_FORMAT2.equals(type)) {
			codec = new PinCodecFormat2(pad, min, max);
		} else {
			throw new IllegalArgumentException("pin type " + type
					+ " unknown");
		}
        // The block size is set only when configured, which leaves the codec's own default in
        // place otherwise.
        if (blocksize != -1) {
            codec.setBlockSize(blocksize);
        }
		return codec;
	}

	/**
	 * Builds one file node from its attributes, with the parent set first, then descends into its
	 * files child to build the subtree.
	 */
	protected CiFile configFile(CiCardInfo info, CiFile parentFile,
			IElement fileElement) {
		CiFile result = new CiFile();
		result.setParent(parentFile);
		result.setFileId(ElementTools.getString(fileElement, ISA_FILE_ID, null));
		result.setFileName(ElementTools.getString(fileElement, ISA_FILE_NAME, null));
		result.setId(ElementTools.getString(fileElement, ISA_ID, null));
		result.setLabel(ElementTools.getString(fileElement, ISA_LABEL, null));
		result.setDescription(ElementTools.getString(fileElement, ISA_DESCRIPTION,
				null));
		result.setContent(ElementTools.getString(fileElement, ISA_CONTENT, null));
		// configAccess and configFiles both read the same files child and each assigns a fresh
		// child list to result.
		configAccess(info, result, fileElement);
		configFiles(info, result, fileElement);
		return result;
	}

	/**
	 * Builds each file child under parentFile and replaces parentFile's child list. Without a
	 * files child, the existing children stay untouched.
	 */
	protected void configFiles(CiCardInfo info, CiFile parentFile, IElement configuration) {
		IElement filesElement = ElementTools.getElement(configuration, ISE_FILES);
		if (filesElement != null) {
			ArrayList<CiFile> files = new ArrayList<CiFile>();
			Iterator<?> it = filesElement.elementIterator(ISA_FILE);
			while (it.hasNext()) {
				CiFile subFile = configFile(info, parentFile, (IElement) it.next());
				files.add(subFile);
			}
			parentFile.setFiles(files);
		}
	}

	/**
	 * The fileSystem element's files hang under the card's existing root, which must be a CiFile
	 * for the cast to succeed.
	 */
	protected void configFileSystem(CiCardInfo info, IElement configuration) {
		IElement filesystemElement = configuration.element(ISE_FILE_SYSTEM);
		if (filesystemElement != null) {
			CiFile root = (CiFile) info.getFileSystem().getRoot();
			configFiles(info, root, filesystemElement);
		}
	}

	/**
	 * Copies each property's name and value into the given map and returns that same map. A later
	 * property with the same name overwrites an earlier one.
	 */
	protected Map<String, String> configGenericProperties(CiCardInfo cardInfo,
			IElement configuration, Map<String, String> properties) {
		IElement propertiesElement = ElementTools.getElement(configuration,
				ISE_PROPERTIES);
		if (propertiesElement != null) {
			Iterator<?> it = propertiesElement.elementIterator(ISE_PROPERTY);
			while (it.hasNext()) {
				IElement element = (IElement) it.next();
				properties.put(element.attributeValue(ISA_NAME, null), element
						.attributeValue(ISA_VALUE, null));
			}
		}
		return properties;
	}

	/**
	 * Always returns a list, which is empty when there is no mechanisms child, so callers never
	 * get null.
	 */
	protected List<IMechanism> configMechanisms(CiCardInfo info, IElement element) throws ConfigurationException {
		IElement elements = ElementTools.getElement(element, ISE_MECHANISMS);
		List<IMechanism> result = new ArrayList<IMechanism>();
		if (elements == null) {
			return result;
		}
		@SuppressWarnings("unchecked")
		Iterator<IElement> it = elements.elementIterator(ISE_MECHANISM);
		while (it.hasNext()) {
			IElement mechanismElement = it.next();
			Mechanism mechanism = new Mechanism();
			mechanism.setId(ElementTools.getString(mechanismElement, ISA_ID, null));
			mechanism.setOperation(ElementTools.getString(mechanismElement, ISA_OPERATION, null));
			mechanism.setAlgorithmId(ElementTools.getString(mechanismElement, ISA_ALGORITHM_ID, null));
			// An absent algorithmRef is stored as -1.
			mechanism.setAlgorithmRef(ElementTools.getInt(mechanismElement, ISA_ALGORITHM_REF, -1));
			mechanism.setOutputEncodingAlgorithmName(ElementTools.getString(mechanismElement, ISA_OUTPUT_ENCODING, null));
			mechanism.setInputEncodingAlgorithmName(ElementTools.getString(mechanismElement, ISA_INPUT_ENCODING, null));
			mechanism.setHashAlgorithmNames(ElementTools.getString(mechanismElement, ISA_HASH_ALGORITHMS, null));
			result.add(mechanism);
		}
		return result;
	}

	/**
	 * Builds a PIN info bound to the file selector named by its directory attribute. A reset
	 * attribute makes it a reset PIN that is linked into the PIN named there.
	 */
	protected IPinInfo configPinInfo(CiCardInfo info, IElement pinElem) throws ConfigurationException {
		String id = pinElem.attributeValue(ISA_ID, null);
		String basicDir = pinElem.attributeValue(ISA_DIRECTORY, null);
		CardFileSelector directory = info.lookupFileSelector(basicDir);
		if (directory == null) {
			throw new IllegalArgumentException("pin directory " + basicDir + " not found");
		}
		int ref = ElementTools.getInt(pinElem, ISA_REF, -1);
		IPinCodec pinCodec = configCodec(info, pinElem.element(ISE_CODEC));
		boolean fixed = ElementTools.getBool(pinElem, ISA_FIXED, false);
		boolean hidden = ElementTools.getBool(pinElem, ISA_HIDDEN, false);
		int transportLength = ElementTools.getInt(pinElem, ISA_TRANSPORT_LENGTH, -1);
		String transportLabel = ElementTools.getString(pinElem, ISA_TRANSPORT_LABEL, null);
		// The configured transport value is written in hex and decoded to characters here.
		String transportValue = HexTools.hexStringToString(ElementTools.getString(pinElem, ISA_TRANSPORT_VALUE, null));
		PinInfo pinInfo;
		String resetPinId = ElementTools.getString(pinElem, ISA_RESET, null);
		// PINs are added to cardInfo one at a time in document order, so the reset attribute is
		// looked up against the PINs listed before this one.
		if (resetPinId != null) {
			IPinInfo resettingPinInfo = info.lookupPinInfo(resetPinId);
			boolean resetRetryCounterOnly = ElementTools.getBool(pinElem, ISA_RETRY_COUNTER_ONLY, false);
			pinInfo = PinInfo.createResetPinInfo(resettingPinInfo, id, ref, pinCodec, directory, resetRetryCounterOnly);
		} else {
			pinInfo = new PinInfo(id, ref, pinCodec, directory);
		}
		pinInfo.setFixed(fixed);
		pinInfo.setHidden(hidden);
		pinInfo.setTransportLength(transportLength);
		pinInfo.setTransportLabel(transportLabel);
		// Without a decoded transport value the PIN keeps whatever transport value it was created
		// with.
		if (transportValue != null) {
			pinInfo.setTransportValue(transportValue.toCharArray());
		}
		// Each PIN gets its own fresh map, so property sets are not shared between PINs.
		pinInfo.setProperties(configGenericProperties(info, pinElem,
				new HashMap<String, String>()));
		configPinInfoLabel(info, pinInfo, null);
		return pinInfo;
	}

	/**
	 * Builds PIN infos in document order and registers each one before the next is built.
	 */
	protected void configPinInfos(CiCardInfo info, IElement configuration)
			throws ConfigurationException {
		IElement pinInfosElement = ElementTools.getElement(configuration,
				ISE_PINS);
		if (pinInfosElement != null) {
			Iterator<?> it = pinInfosElement.elementIterator(ISA_PIN);
			while (it.hasNext()) {
				IElement elem = (IElement) it.next();
				IPinInfo pinInfo = configPinInfo(info, elem);
				info.basicGetPinInfos().add(pinInfo);
			}
		}
	}

	/**
	 * Builds a private key info bound to its directory. The key reference comes from a hex keyId
	 * if one is present, otherwise from a one-byte ref, otherwise it is null.
	 */
	protected PrivateKeyInfo configPrivateKeyInfo(CiCardInfo info, IElement pKeyElem) throws ConfigurationException {
		String basicDir = pKeyElem.attributeValue(ISA_DIRECTORY, null);
		CardFileSelector directory = info.lookupFileSelector(basicDir);
		if (directory == null) {
			throw new IllegalArgumentException("private key directory " + basicDir + " not found");
		}
		byte[] reference = null;
		String id = ElementTools.getString(pKeyElem, ISA_ID, null);
		String keyId = ElementTools.getString(pKeyElem, ISA_KEYID, null);
		// keyId takes precedence over ref; when both are set, ref is ignored.
		if (StringTools.isEmpty(keyId)) {
			int ref = ElementTools.getInt(pKeyElem, ISA_REF, -1);
			if (ref != -1) {
				// The int is narrowed to one byte: ref 129 becomes (byte) -127, which is 0x81, and
				// ref 300 becomes 44.
				reference = new byte[] { (byte) ref };
			}
		} else {
			reference = HexTools.hexStringToBytes(keyId);
		}
		// When no encryptionAlgorithm is configured, the algorithm name is "RSA".
		String encryptionAlgorithmName = ElementTools.getString(pKeyElem, ISA_ENCRYPTION_ALGORITHM, "RSA");
		List<IMechanism> mechanisms = configMechanisms(info, pKeyElem);
		PrivateKeyInfo pKeyInfo = new PrivateKeyInfo(id, directory, reference, encryptionAlgorithmName, mechanisms);
		return pKeyInfo;
	}

	/**
	 * Builds private key infos in document order and appends each to the card's list.
	 */
	protected void configPrivateKeyInfos(CiCardInfo info, IElement configuration)
			throws ConfigurationException {
		IElement pKeysElement = ElementTools.getElement(configuration,
				ISE_PRIVATE_KEYS);
		if (pKeysElement != null) {
			Iterator<?> it = pKeysElement.elementIterator(ISE_PRIVATE_KEY);
			while (it.hasNext()) {
				IElement elem = (IElement) it.next();
				PrivateKeyInfo pKeyInfo = configPrivateKeyInfo(info, elem);
				info.basicGetPrivateKeyInfos().add(pKeyInfo);
			}
		}
	}

	public IElement getConfiguration() {
		return configuration;
	}

	/**
	 * Runs the inherited processing, then this class's steps in the order they depend on each
	 * other.
	 */
	@Override
	public void process(CiCardInfo cardInfo) throws ConfigurationException {
		super.process(cardInfo);
		IElement extendedAPDUElement = getConfiguration().element(ISE_EXTENDED_APDU);
		if (extendedAPDUElement != null) {
			// The value is three-way: "true" means supported, "auto" stores null so support stays
			// undetermined, and any other value means unsupported. When the element is absent, the
			// setting is left unchanged.
			String value = extendedAPDUElement.attributeValue(ISA_VALUE, "false");
			if ("true".equals(value)) {
				cardInfo.setSupportsExtendedApdu(Boolean.TRUE);
			} else if ("auto".equals(value)) {
				cardInfo.setSupportsExtendedApdu(null);
			} else {
				cardInfo.setSupportsExtendedApdu(Boolean.FALSE);
			}
		}
		// A missing cia element clears the PKCS#15 name to null rather than keeping a prior value.
		IElement ciaElement = getConfiguration().element(ISE_CIA);
		cardInfo.setPkcs15Name(ciaElement == null ? null : ciaElement.attributeValue(ISA_AID, null));
		configFileSystem(cardInfo, getConfiguration());
		configGenericProperties(cardInfo, getConfiguration(), cardInfo.basicGetProperties());
		// Private keys and PINs are built before certificates because certificate building looks
		// them up by the privateKey and pin attributes.
		configPrivateKeyInfos(cardInfo, getConfiguration());
		configPinInfos(cardInfo, getConfiguration());
		configCardCertificateInfos(cardInfo, getConfiguration());
		configCardApplicationInfos(cardInfo, getConfiguration());
	}
}
