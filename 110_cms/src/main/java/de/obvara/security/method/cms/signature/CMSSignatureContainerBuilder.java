package de.obvara.security.method.cms.signature;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.CertificateSet;
import de.obvara.asn1.cms.ContentType;
import de.obvara.asn1.cms.DigestAlgorithmIdentifiers;
import de.obvara.asn1.cms.EncapsulatedContentInfo;
import de.obvara.asn1.cms.SignatureValue;
import de.obvara.asn1.cms.SignedAttributes;
import de.obvara.asn1.cms.SignedData;
import de.obvara.asn1.cms.SignerIdentifier;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.SignerInfos;
import de.obvara.asn1.cms.UnsignedAttributes;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.RSASSAPSSParams;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.Certificate;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISignatureContainerEntryProcessor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.cms.attribute.encoder.ContentTypeEncoder;
import de.obvara.security.method.cms.attribute.encoder.IAttributeEncoder;
import de.obvara.security.method.cms.attribute.encoder.MessageDigestEncoder;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.ToBeSignedData;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.tag.Tag;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A builder class fluently setting up a signature creation process.
 * <p>
 * This builder class provides specific methods to incrementally configure a CMS
 * signature creation process. The actual signing is initiated by
 * {@link #run()}.
 * <p>
 * A builder instance is always only a one time usage object.
 */
public class CMSSignatureContainerBuilder implements
		ICMSSignatureContainerBuilder {

	private static final Logger Log = LoggerFactory
			.getLogger(CMSSignatureContainerBuilder.class);

	/**
	 * Pairs the parsed CMS with the raw signer output, because unsigned attribute providers and
	 * postprocessors need the signer data, not only the CMS.
	 */
	private static class CMSSigningResult {
		private final CMS cms;
		private final ISignatureData signatureData;

		public CMSSigningResult(CMS cms, ISignatureData signatureData) {
			super();
			this.cms = cms;
			this.signatureData = signatureData;
		}

		public CMS getCms() {
			return cms;
		}

		public ISignatureData getSignatureData() {
			return signatureData;
		}

	}

	/**
	 * Reads the "hash" argument and hands it to DigestTools to build the digest that later becomes
	 * the builder's digest to be signed.
	 */
	public static IDigest getDigest(IArgs args) throws IOException {
		return DigestTools.createDigest(args.get("hash"));
	}

	/**
	 * The signer used for this CMS signature.
	 *
	 */
	private ISigner signer;

	/**
	 * Providers build CMS attributes. Providers that implement
	 * {@link IAttributeEncoder#isToBeSigned()} providing attributes that are
	 * included in the signature.
	 *
	 * @see IAttributeEncoder#isToBeSigned()
	 */
	private List<IAttributeEncoder> signedAttributeProviders;

	/**
	 * Providers build CMS attributes. Providers that are not
	 * {@link IAttributeEncoder#isToBeSigned()} providing attributes that are
	 * not included in the signature.
	 *
	 */
	private List<IAttributeEncoder> unsignedAttributeProviders;

	/**
	 * Include certificates when {@code true}.
	 *
	 */
	private boolean includeCertificates = true;

	/**
	 * Components that are called after creation of the container in order to add
	 * additional postprocessing.
	 */
	private final List<ISignatureContainerEntryProcessor> postProcessors = new ArrayList<ISignatureContainerEntryProcessor>();

	/**
	 * The message digest for the signature.
	 */
	private IDigest digest;

	/**
	 * The content to be transferred into the signature. Only used for
	 * attached/implicite signatures.
	 */
	private ILocator content;

	/**
	 * The content type to be used for the
	 * {@link EncapsulatedContentInfo#getContentType()} element.
	 */
	private String contentType;

	/**
	 * Factory method to get a factory constructing the builder based on a
	 * configuration format.
	 *
	 */
	public static IFactory<ICMSSignatureContainerBuilder> getFactory(
			IArgs args, Object defaultValue) throws ObjectCreationException {
		Object format = args.get("format", defaultValue);
		return getFactory(format);
	}

	/**
	 * Factory method to get a factory constructing the builder based on a
	 * configuration format.
	 *
	 */
	public static IFactory<ICMSSignatureContainerBuilder> getFactory(
			Object format) throws ObjectCreationException {
		// An IFactory passed as format is returned unchanged; every other value is converted to a
		// String format id first.
		if (format instanceof IFactory<?>) {
			return (IFactory<ICMSSignatureContainerBuilder>) format;
		}
		try {
			String formatId = ConverterRegistry.get().convert(format, String.class);
			IFactory<ICMSSignatureContainerBuilder> factory = FactoryTools.lookupFactoryFor(
					ICMSSignatureContainerBuilder.class,
					ListTools.with(new Tag("format", formatId)));
			// If no factory is tagged with this format, the id is tried as a plain factory id;
			// when both lookups find nothing, an ObjectCreationException is raised.
			if (factory == null) {
				// dynamically support service ids from service locator
				factory = FactoryTools.lookupFactory(formatId, null);
				if (factory == null) {
					throw new ObjectCreationException("Invalid "
							+ "PKCS7 signature format: " + formatId);
				}
			}
			return factory;
		} catch (ConversionException e) {
			throw new ObjectCreationException(e);
		}
	}

	/**
	 * Add an attribute provider to populate the CMS with attributes.
	 *
	 * @see IAttributeEncoder#isToBeSigned()
	 */
	@Override
	public void addAttributeProvider(IAttributeEncoder attrProvider) {
		// Routing depends on isToBeSigned at the moment of adding, so removeAttributeProvider only
		// finds the provider if that answer has not changed since.
		if (attrProvider.isToBeSigned()) {
			addSignedAttributeProvider(attrProvider);
		} else {
			addUnsignedAttributeProvider(attrProvider);
		}
	}

	/**
	 * Add a postprocessor. A postprocessor is called at the end of signature
	 * creation process in order to add additional post/pre-processing to the new
	 * {@link ISignatureContainerEntry}
	 *
	 */
	@Override
	public void addPostProcessor(ISignatureContainerEntryProcessor processor) {
		postProcessors.add(processor);

	}

	/**
	 * Add an attribute provider for signed attributes. A provider must ensure
	 * that only one attribute is provided.
	 *
	 */
	private void addSignedAttributeProvider(IAttributeEncoder attrProvider) {
		// The list is created lazily, so null and empty mean different things: null means no
		// provider was ever added, and useSignedAttributes checks for both.
		if (signedAttributeProviders == null) {
			signedAttributeProviders = new ArrayList<IAttributeEncoder>();
		}
		signedAttributeProviders.add(attrProvider);
	}

	/**
	 * Add an attribute provider for unsigned attributes. A provider must ensure
	 * that only one attribute is provided.
	 *
	 */
	private void addUnsignedAttributeProvider(IAttributeEncoder attrProvider) {
		if (unsignedAttributeProviders == null) {
			unsignedAttributeProviders = new ArrayList<IAttributeEncoder>();
		}
		unsignedAttributeProviders.add(attrProvider);
	}

	/**
	 * Handle unsigned attributes
	 *
	 * @param signingResult
	 * @param documentDigest
	 * @throws IOException
	 */
	private void addUnsignedAttributes(CMSSigningResult signingResult,
			IDigest documentDigest) throws IOException {
		// Returns early when no unsigned provider was ever registered, so existing SignerInfos are
		// left without an empty unsigned attribute set.
		if (getUnsignedAttributeProviders() == null) {
			return;
		}

		SignerInfos signerInfos = signingResult.getCms().getSignedData()
				.getSignerInfos();

		// Every SignerInfo gets the unsigned attributes, including those parsed from a
		// signer-built CMS in the PKCS7 path, not only the one created here.
		for (int i = 0; i < signerInfos.size(); i++) {
			SignerInfo signerInfo = signerInfos.get(i);
			UnsignedAttributes unsignedAttrs = signerInfo.getUnsignedAttrs();
			if (unsignedAttrs == null) {
				unsignedAttrs = UnsignedAttributes.FACTORY.createNew();
				signerInfo.setUnsignedAttrs(unsignedAttrs);
			}
			for (IAttributeEncoder provider : getUnsignedAttributeProviders()) {
				Attribute attr = provider.getAttribute(this,
						signingResult.getCms(), signerInfo,
						signingResult.getSignatureData());
				// A provider may return null to contribute nothing; an empty UnsignedAttributes
				// set is still attached to the SignerInfo.
				if (attr != null) {
					unsignedAttrs.add(attr);
				}
			}
		}
	}

	/**
	 * Create a signature environment initialized with encapsulated data.
	 * <p>
	 * Signature data is provided as ASN1 encoded bytes, MessageDigest
	 * provider(s) are responsible for providing meaningful values - see
	 * {@link IAttributeEncoder}.
	 * <p>
	 * The encapsulated {@link EncapsulatedContentInfo#getContent()} will be set
	 * to {@code null} and must be set explicitly.
	 *
	 * @param documentDigest
	 *            the message digest of the document to be signed
	 * @param encCapsulatedContentType
	 *            the object identifier {@link String} to be encoded into the
	 *            {@link EncapsulatedContentInfo#getContentType()} object.
	 * @return An environment initialized as first signer (SignerInfo).
	 */
	protected IConversation<CMSSigningResult> basicSign(IDigest documentDigest,
			String encCapsulatedContentType) {
		// Basic signers only produce a raw signature value, so this builder assembles the CMS
		// around it; other signers return a complete CMS that is parsed, and the content type
		// argument is not used for them.
		if (getSigner().isBasic()) {
			return basicSignPkcs1Based(documentDigest, encCapsulatedContentType);
		} else {
			return basicSignPkcs7Based(documentDigest);
		}
	}

	/**
	 * Create a signature environment initialized with encapsulated data.
	 * <p>
	 * Signature data is provided as ASN1 encoded bytes, MessageDigest
	 * provider(s) are responsible for providing meaningful values - see
	 * {@link IAttributeEncoder}.
	 * <p>
	 * The encapsulated {@link EncapsulatedContentInfo#getContent()} will be set
	 * to {@code null} and must be set explicitly.
	 *
	 * @param documentDigest
	 *            the message digest of the document to be signed
	 * @param contentTypeId
	 *            the object identifier {@link String} to be encoded into the
	 *            {@link EncapsulatedContentInfo#getContentType()} object.
	 * @return An environment initialized as first signer (SignerInfo).
	 */
	protected IConversation<CMSSigningResult> basicSignPkcs1Based(
			IDigest documentDigest, String contentTypeId) {
		try {

			// this part requires access to the certificates used for signing
			// in a well defined order, starting with the actual signing
			// certificates.
			IX509PublicKeyCertificate[] certs = getSigner().getCertificatePath();
			// At least the signer certificate is required, because its issuer and serial number
			// form the SignerIdentifier even when certificates are not embedded.
			if (certs == null || certs.length == 0) {
				return Conversation
						.failed(new IllegalArgumentException(
								"signer must provide at least the signer certificate"));
			}

			// certs[0] must be the signing certificate; the certificates after it only go into the
			// certificate set.
			Certificate signerCert = recodeCertificate(certs[0]);

			// provide information about the concrete signature algorithm for
			// use in the signature.
			CMS cms = CMS.FACTORY.createNew();
			SignedData signedData = SignedData.FACTORY.createNew();
			cms.setSignedData(signedData);

			DigestAlgorithmIdentifiers digestAlgorithms = DigestAlgorithmIdentifiers.FACTORY
					.createNew();
			signedData.setDigestAlgorithms(digestAlgorithms);
			String documentDigestOid = DigestAlgorithm.lookupOID(documentDigest
					.getAlgorithmName());
			AlgorithmIdentifier digestAlgorithm = AlgorithmIdentifier
					.create(documentDigestOid);
			digestAlgorithms.add(digestAlgorithm);

			EncapsulatedContentInfo encapContentInfo = EncapsulatedContentInfo.FACTORY
					.createNew();
			signedData.setEncapContentInfo(encapContentInfo);
			// With no content type configured, the encapsulated content type falls back to
			// id-data.
			if (contentTypeId == null) {
				encapContentInfo.setContentTypeData();
			} else {
				ContentType contentType = ContentType.FACTORY.createNew();
				contentType.setIdentifier(contentTypeId);
				encapContentInfo.setContentType(contentType);
			}

			// The signature format does not care about the cms level.
			// The MANY of the CMS basically means a list of certificates of
			// arbitrary length.
			if (isIncludeCertificates()) {
				CertificateSet certificates = CertificateSet.FACTORY
						.createNew();
				signedData.setCertificates(certificates);
				// The signer certificate is added first, and a failure to recode it aborts
				// signing; additional certificates that fail to recode are only logged and left
				// out.
				certificates.add(signerCert);
				List<Certificate> additionalCerts = new ArrayList<Certificate>(
						certs.length - 1);
				for (int i = 1; i < certs.length; i++) {
					try {
						additionalCerts.add(recodeCertificate(certs[i]));
					} catch (IOException e) {
						// ignore invalid additional certificates
						Log.warn(e.getLocalizedMessage(), e);
					}
				}
				certificates.addAll(additionalCerts);
			}

			SignerInfos signerInfos = SignerInfos.FACTORY.createNew();
			signedData.setSignerInfos(signerInfos);

			SignerInfo signerInfo = SignerInfo.FACTORY.createNew();
			signerInfos.add(signerInfo);

			// signer identification. Therefore the id of the signer
			// certificate is important.
			SignerIdentifier signerId = SignerIdentifier.FACTORY.createNew();
			signerId.setIssuerAndSerialNumber(signerCert
					.getIssuerAndSerialNumber());
			signerInfo.setSid(signerId);

			// This is the digest algorithm used to create the digest offered
			// to the encryption algorithm being part of the
			// SignatureAlgorithmIdentifier
			signerInfo.setDigestAlgorithm(digestAlgorithm);

			final IDigest digest;
			IDigester digester = DigestTools.createDigester(documentDigest
					.getAlgorithmName());
			// The signature covers either the DER SET of signed attributes or, with no signed
			// attribute providers, the document digest directly.
			if (useSignedAttributes()) {
				// if signed attributes are used the signature is not computed
				// on the digest of the document but on the DER encoded
				// set of signed attributes (including MD of the
				// DER encoding of eContent).
				SignedAttributes signedAttrs = SignedAttributes.FACTORY
						.createNew();
				signerInfo.setSignedAttrs(signedAttrs);
				//
				// handle pre-defined signed attributes
				//
				addAttributeProvider(new MessageDigestEncoder());
				addAttributeProvider(new ContentTypeEncoder());
				//
				// Add all signed attributes from all registered encoders. The
				// encoders must ensure that only one attribute of a specific
				// type is added.
				//
				for (IAttributeEncoder attrProvider : getSignedAttributeProviders()) {
					Attribute attr = attrProvider.getAttribute(this, cms,
							signerInfo, null);
					if (attr != null) {
						signedAttrs.add(attr);
					}
				}
				// The attributes are hashed as a DER SET encoding, so the order providers were
				// added in does not change the bytes that get signed.
				byte[] encodedSignedAttrs = signedAttrs.derSetEncoded();
				digest = digester.digest(encodedSignedAttrs);
			} else {

				digest = documentDigest;
			}

			IConversation<ISignatureData> signerConversation = getSigner().sign(
					ToBeSignedData.create(digest));

			// Signature value, algorithm and version numbers can only be set once the possibly
			// asynchronous signer has answered.
			return signerConversation.thenApply(value -> {
				
				ISignatureData signature = value;

				// add the actual signature value to the signerinfo
				signerInfo.setSignature(SignatureValue.create(signature
						.getEncodedSignature()));

				// Derived from the digest that was actually signed, which is a hash of the signed
				// attributes when those are present, using the same algorithm as the document
				// digest.
				AlgorithmIdentifier signatureAlgorithm = deriveSignatureAlgorithm(digest);
				// after generation store the information about the signature
				// algorithm used
				signerInfo.setSignatureAlgorithm(signatureAlgorithm);

				// ensure consistent version numbering
				signerInfo.setVersionAccordingToContent();
				signedData.setVersionAccordingToContent();

				return new CMSSigningResult(cms,signature);
			});

		} catch (NoSuchAlgorithmException e) {
			return Conversation.failed(new SecurityApplicationException(
					"No such algorithm: "
							+ documentDigest.getAlgorithmName(), e));
		} catch (Exception e) {
			return Conversation.failed(e);
		}
	}

	/**
	 * Create a signature environment for the provided document digest.
	 *
	 * Signature data is provided as ASN1 encoded bytes, MessageDigest provider(s)
	 * are responsible for providing meaningful values - see
	 * {@link IAttributeEncoder}.
	 *
	 * @param documentDigest
	 *            the message digest of the document to be signed
	 * @return An environment initialized as first signer (SignerInfo).
	 */
	protected IConversation<CMSSigningResult> basicSignPkcs7Based(IDigest documentDigest) {
		// Signed attribute providers cannot be applied when the signer returns a finished CMS, so
		// they are dropped and only a debug message is logged.
		if (getSignedAttributeProviders() != null) {
			Log.debug("provided signer doesn't support signed attributes, attribute configuration will be ignored");
		}
		try {

			IConversation<ISignatureData> signerConversation = getSigner().sign(
					ToBeSignedData.create(documentDigest));

			return signerConversation.thenApply(value -> {
				ISignatureData signature = value;

				// The signer's encoded signature is parsed as a complete CMS structure.
				CMS cms = ASN1BasedTools.<CMS> create(CMS.FACTORY,
						signature.getEncodedSignature());
				return new CMSSigningResult(cms,signature);
			});

		} catch (IOException e) {
			return Conversation.failed(e);
		}
	}

	/**
	 * Determine the signature algorithm concerning all factors relevant for
	 * creating the signature. This includes information about the signature
	 * algorithm, digest encryption scheme, message digest, key size etc.
	 *
	 * @return The {@link AlgorithmIdentifier} for the signature.
	 * @throws SecurityApplicationException
	 *             No fitting OID found or other configuration problem.
	 */
	protected AlgorithmIdentifier deriveSignatureAlgorithm(IDigest digest)
			throws SecurityApplicationException {
		AlgorithmParameterSpec encAlgParams = getSigner()
				.getAlgorithmParameterSpec();
		// Only PSS parameters produce a parameterised identifier; any other spec, or none, leads
		// to the combined encryption-with-digest OID.
		if (encAlgParams instanceof PSSParameterSpec) {
			return deriveSignatureAlgorithmPSS(digest,
					(PSSParameterSpec) encAlgParams);
		} else {
			return deriveSignatureAlgorithmDefault(digest);
		}
	}

	/**
	 * Creates the {@code AlgorithmIdentifier} used for determining the object
	 * identifier for the algortihm description.
	 *
	 * @param digest
	 * @return An {@code AlgorithmIdentifier} instance including the parameters.
	 * @throws SecurityApplicationException
	 */
	protected AlgorithmIdentifier deriveSignatureAlgorithmDefault(IDigest digest)
			throws SecurityApplicationException {
		String encryptionAlgorithmName = getSigner()
				.getEncryptionAlgorithmName();
		String digestAlgorithmName = digest.getAlgorithmName();
		String signatureAlgorithmOid = SignatureAlgorithm.createOID(
				encryptionAlgorithmName, digestAlgorithmName, null);
		// A null OID means the encryption and digest combination is unknown, which fails the
		// signing step.
		if (signatureAlgorithmOid == null) {
			throw new SecurityApplicationException(
					String.format("No signature algorithm for %s with %s supported",
							encryptionAlgorithmName, digestAlgorithmName));
		}
		return AlgorithmIdentifier.create(signatureAlgorithmOid);
	}

	/**
	 * Creates the {@code AlgorithmIdentifier} used for determining the object
	 * identifier for the algortihm description.
	 *
	 * @param digest
	 * @return An {@code AlgorithmIdentifier} instance including the parameters.
	 * @throws SecurityApplicationException
	 */
	protected AlgorithmIdentifier deriveSignatureAlgorithmPSS(IDigest digest,
			PSSParameterSpec pssParams)
			throws SecurityApplicationException {
		// RSASSA-PSS
		AlgorithmIdentifier signatureAlgorithm = AlgorithmIdentifier
				.create("1.2.840.113549.1.1.10");
		RSASSAPSSParams signatureAlgorithmParameters = RSASSAPSSParams.FACTORY
				.createNew();

		// we must always specify the hash algorithm
		String hashAlgorithmOid = DigestAlgorithm.lookupOID(pssParams
				.getDigestAlgorithm());
		signatureAlgorithmParameters.setHashAlgorithm(AlgorithmIdentifier
				.create(hashAlgorithmOid));

		String mgfName = pssParams.getMGFAlgorithm();
		String mgfOid = OIDTools.getMaskGenerationAlgorithmOID(mgfName);
		if (mgfOid == null) {
			throw new SecurityApplicationException(
					"unsupported mask generation function: " + mgfName);
		}
		AlgorithmIdentifier mgfAlgorithm = AlgorithmIdentifier.create(mgfOid);
		// Only MGF1 gets its hash parameter; other mask generation OIDs are encoded without
		// parameters. The cast assumes MGF1 parameters are MGF1ParameterSpec.
		switch (mgfOid) {
		case "1.2.840.113549.1.1.8":
			// MGF1 has a parameter, the used hash algorithm
			MGF1ParameterSpec mgfParameters = (MGF1ParameterSpec) pssParams
					.getMGFParameters();
			String mfgHashAlgorithmOid = DigestAlgorithm.lookupOID(mgfParameters
					.getDigestAlgorithm());
			mgfAlgorithm.setParameters(AlgorithmIdentifier.create(mfgHashAlgorithmOid));
			break;
		}
		signatureAlgorithmParameters.setMaskGenAlgorithm(mgfAlgorithm);

		// Salt length and trailer field are copied as given, so they must match what the signer
		// actually used.
		signatureAlgorithmParameters.setSaltLength(pssParams.getSaltLength());
		signatureAlgorithmParameters.setTrailerField(pssParams
				.getTrailerField());

		signatureAlgorithm.setParameters(signatureAlgorithmParameters);
		return signatureAlgorithm;
	}

	/**
	 * Getter for all registered (signed and unsigned)
	 * {@code AttributeProvider}.
	 *
	 */
	public List<IAttributeEncoder> getAttributeProviders() {
		// Signed providers come first, then unsigned; the list is a fresh copy.
		List<IAttributeEncoder> all = new ArrayList<IAttributeEncoder>();
		if (getSignedAttributeProviders() != null) {
			all.addAll(getSignedAttributeProviders());
		}
		if (getUnsignedAttributeProviders() != null) {
			all.addAll(getUnsignedAttributeProviders());
		}
		return all;
	}

	public ILocator getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * @return The digest to be signed.
	 *
	 */
	@Override
	public IDigest getDigest() {
		return digest;
	}

	/**
	 * Get the first signature entry in the container.
	 *
	 * @param signatureContainer
	 * @return The first signature entry or {@code null} when there are no
	 *         entries.
	 */
	protected CMSSignatureEntry getFirstSignatureEntry(
			CMSSignatureContainer signatureContainer) {
		Iterator<CMSSignatureEntry> iterator = signatureContainer.getEntries()
				.iterator();
		if (iterator.hasNext()) {
			return iterator.next();
		}
		return null;
	}

	/**
	 * Getter of the postprocessors registered at this builder.
	 *
	 * @return A {@link List} of all registered postprocessors.
	 */
	public List<ISignatureContainerEntryProcessor> getPostProcessors() {
		// A copy is iterated, so a processor that adds further postprocessors does not disturb the
		// running loop.
		return new ArrayList<ISignatureContainerEntryProcessor>(postProcessors);
	}

	/**
	 * Getter of the signed attribute providers.
	 *
	 * @return Provider contributing pkcs7 attributes to be signed.
	 */
	private List<IAttributeEncoder> getSignedAttributeProviders() {
		return signedAttributeProviders;
	}

	/**
	 * The signer which should be used for computing the signature.
	 *
	 * @return The signer.
	 *
	 */
	@Override
	public ISigner getSigner() {
		return signer;
	}

	/**
	 * Getter of the unsigned attribute providers.
	 *
	 * @return Provider contributing pkcs7 attributes not to be signed.
	 */
	private List<IAttributeEncoder> getUnsignedAttributeProviders() {
		return unsignedAttributeProviders;
	}

	/**
	 * Getter for the includeCertificates indicator.
	 *
	 *
	 * @see #setIncludeCertificates(boolean)
	 */
	public boolean isIncludeCertificates() {
		return includeCertificates;
	}

	protected void postProcess(CMSSignatureContainer signatureContainer,
			CMSSigningResult signingResult) throws SecurityApplicationException,
			IOException {
		List<CMSSignatureEntry> entries = signatureContainer.getEntries();
		int count = entries.size();
		if (count == 0) {
			return;
		}
		// Only the last entry is postprocessed, which assumes the newly created signature is the
		// last one in the container.
		CMSSignatureEntry entry = entries.get(count - 1);
		postProcess(entry, signingResult);
	}

	/**
	 * Postprocessing of a newly created signature entry.
	 * <p>
	 * All registered postprocessors are called for the entry.
	 *
	 * @param signature
	 * @throws SecurityApplicationException
	 */
	protected void postProcess(ISignatureContainerEntry signature,
			CMSSigningResult signingResult)
			throws SecurityApplicationException, IOException {
		for (ISignatureContainerEntryProcessor postProcessor : getPostProcessors()) {
			postProcessor.process(this, signature,
					signingResult.getSignatureData());
		}
	}

	/**
	 * Stupid way of creating a {@code Certificate} instance
	 *
	 */
	private Certificate recodeCertificate(IX509PublicKeyCertificate cert)
			throws IOException {
		// The certificate is reparsed from its encoded form into the ASN.1 model; an encoding
		// failure is rethrown as an IOException naming the subject.
		try {
			return ASN1BasedTools.<Certificate> create(Certificate.FACTORY,
					cert.getEncoded());
		} catch (CertificateEncodingException e) {
			String msg = "Failed recoding certificate ("
					+ cert.getSubjectX500Principal().toString() + "):"
					+ e.getLocalizedMessage();
			throw new IOException(msg, e);
		}
	}

	/**
	 * Remove an attribute provider from the CMS configuration.
	 *
	 * @see IAttributeEncoder#isToBeSigned()
	 */
	@Override
	public void removeAttributeProvider(IAttributeEncoder attrProvider) {
		if (attrProvider.isToBeSigned()) {
			removeSignedAttributeProvider(attrProvider);
		} else {
			removeUnsignedAttributeProvider(attrProvider);
		}
	}

	/**
	 * Remove an attribute provider.
	 *
	 */
	private void removeSignedAttributeProvider(IAttributeEncoder attrProvider) {
		if (signedAttributeProviders == null) {
			return;
		}
		signedAttributeProviders.remove(attrProvider);
	}

	/**
	 * Remove an attribute provider for unsigned attributes.
	 *
	 */
	private void removeUnsignedAttributeProvider(IAttributeEncoder attrProvider) {
		if (unsignedAttributeProviders == null) {
			return;
		}
		unsignedAttributeProviders.remove(attrProvider);
	}

	/**
	 * The actual signing process is triggered here.
	 *
	 * @return The newly created PKCS7Container containing all signatures.
	 *
	 */
	@Override
	public IConversation<CMSSignatureContainer> run() {
		// The digest must be set before running; it is supplied by the caller and is not computed
		// from the content here.
		IConversation<CMSSigningResult> cmsConversation = basicSign(
				getDigest(), getContentType());

		return cmsConversation.thenApply(value->{
			CMSSigningResult result = value;
			
			// Content is attached only after signing; it is not part of the signed bytes, whose
			// message digest attribute is based on the digest the caller supplied.
			if(getContent() != null) {
				SignedData signedData = result.getCms().getSignedData();
				EncapsulatedContentInfo contentInfo = signedData
						.getEncapContentInfo();
				contentInfo.setContent(LocatorTools.getBytes(getContent()));
			}
			
			CMSSignatureContainer pkcs7 = new CMSSignatureContainer(result.getCms());
			//
			// Add unsigned attributes to the newly created CMS container.
			//
			addUnsignedAttributes(result, getDigest());
			postProcess(pkcs7, result);
			return pkcs7;
		});
	}

	/**
	 * Setter for attaching content into the new signature. This is only used for
	 * attached signatures!
	 *
	 * @param content
	 *            content that is attached to the signature content info, only used
	 *            for attached signature.
	 */
	public void setContent(ILocator content) {
		this.content = content;
	}

	/**
	 * Setter for the content type of the
	 * {@link EncapsulatedContentInfo#getContentType()} object.
	 *
	 * @param contentType
	 *            the {@link EncapsulatedContentInfo#getContentType()} of the
	 *            EncapsulatedContentType.
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * Setter for the message digest to be used for signing. Calculation of the
	 * digest over the content(s) is done by the caller.
	 *
	 * @param digest
	 *            the digest to be signed.
	 */
	public void setDigest(IDigest digest) {
		this.digest = digest;
	}

	/**
	 * Setter for the includeCertificates indicator.
	 * <p>
	 * When set to {@code false} no signer certificates are added to the pkcs7
	 * structure. In a verification context this may be problematic as the
	 * required signer certificate for verifying the signature may not available
	 * any more when it is not embedded in the signature. This parameter is used
	 * for optimizing space requirements in systems after long usage this
	 * signature is only used as informational reference.
	 *
	 */
	@Override
	public void setIncludeCertificates(boolean includeCertificates) {
		this.includeCertificates = includeCertificates;
	}

	/**
	 * Setter for signer instance. When the method is called with a provided signer
	 * instance is replaces a former used signer instance.
	 *
	 * @param signer
	 */
	public void setSigner(ISigner signer) {
		this.signer = signer;
	}

	/**
	 * Check if there are signed attribute providers registered and use signed
	 * attributes.
	 *
	 */
	protected boolean useSignedAttributes() {
		// An empty but non-null list is treated the same as no providers, so removing every
		// provider falls back to signing the document digest.
		return getSignedAttributeProviders() != null
				&& !getSignedAttributeProviders().isEmpty();
	}

}
