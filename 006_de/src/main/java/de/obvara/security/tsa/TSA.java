package de.obvara.security.tsa;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.rfc3161.MessageImprint;
import de.obvara.asn1.rfc3161.TSTInfo;
import de.obvara.asn1.rfc3161.TimeStampReq;
import de.obvara.asn1.rfc3161.TimeStampResp;
import de.obvara.asn1.x509.Name;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.security.app.timestamp.ITimestampRequest;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.digest.DigestTools;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.method.cms.signature.CMSSignatureContainerBuilder;
import de.obvara.security.method.cms.signature.CMSSignatureContainerBuilderFactoryGeneric;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.processor.signature.CommonDocumentSigner;
import de.obvara.security.tsa.rfc3161.RFC3161TimestampRequest;
import de.obvara.security.tsa.rfc3161.RFC3161TimestampResponse;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.driver.ConversationDriver;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * A standard implementation of a {@link ITSA}.
 */
@FactoredBy(factory = TSAFactory.class)
public class TSA extends CommonTSA {

	// digest algorithms that can be accepted
	public static String[] DIGEST_ALGORITHMS = { "MD5", "RIPEMD160", "RIPEMD256", "SHA-1", "SHA-224", "SHA-256",
			"SHA-384", "SHA-512" };

	// digest algorithms accepted by default
	public static String[] DIGEST_ALGORITHMS_DEFAULT = { "RIPEMD160", "RIPEMD256", "SHA-1", "SHA-224", "SHA-256",
			"SHA-384", "SHA-512" };

	/**
	 * Created lazily by getSerialNumberGenerator() when null. serialize() writes it only when it
	 * is non-null.
	 */
	private ISerialNumberGenerator serialNumberGenerator;

	private SignatureProfile signatureProfile;

	private String policyId = "1.3.6.1.4.1.8291.1.1";

	/**
	 * Null means not configured. getAcceptableHashAlgorithmNames() then stores the defaults here,
	 * and from that point serialize() writes them out as if they had been configured.
	 */
	private List<String> acceptableHashAlgorithms;

	/**
	 * A structure describing special arguments that should be used during
	 * processing of a request.
	 * 
	 * This includes both the digesting signer to be used and the signature
	 * profile
	 */
	private IArgs args;

	public TSA() {
		super();
	}

	public TSA(String id) {
		super(id);
	}
	
	/**
	 * Check that the given hash algorithm information is supported by this TSA
	 * instance. If the hash algorithm cannot be found in
	 * {@link #getAcceptableHashAlgorithmNames()} an exception is raised
	 * 
	 * This method is called from all <code>createTimestamp()</code> methods.
	 * 
	 * @param hashAlgorithmName
	 *            The name or object identifier of the hash algorithm to be
	 *            checked
	 * @throws SecurityApplicationException
	 */
	protected void checkHashAlgorithm(String hashAlgorithmName) throws SecurityApplicationException {
		// Callers pass a name (plain requests) or an OID (RFC 3161 requests), so matching is left
		// to DigestAlgorithm.contains instead of String equality.
		List<String> acceptable = getAcceptableHashAlgorithmNames();
		if (!DigestAlgorithm.contains(acceptable, hashAlgorithmName)) {
			throw new SecurityApplicationException("Digest algorithm " + hashAlgorithmName + " is not accepted by TSA.");
		}
	}

	/**
	 * Set the object behavior from the given infoset
	 * <code>element</code>
	 * 
	 * @param element
	 *            The element to use for configuration.
	 * 
	 * @throws ConfigurationException
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// The profile is replaced only when the element is present, so an update without it keeps
		// the current profile.
		IElement eSignatureProfile = element.element("signatureProfile");
		if (eSignatureProfile != null) {
			SignatureProfile profile = new SignatureProfile();
			profile.configure(eSignatureProfile);
			setSignatureProfile(profile);
		}
		IElement eSerialNumberGenerator = element.element("serialNumberGenerator");
		try {
			// Unlike the profile, this runs even when the element is absent. Whatever createObject
			// returns then replaces the current generator, and a null result falls back to a
			// random generator on first use.
			setSerialNumberGenerator(ElementTools.createObject(eSerialNumberGenerator,
					ISerialNumberGenerator.class, this, Args.create()));
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
		// The current value is the default, so an update without policyId keeps the policy.
		setPolicyId(ElementTools.getString(element, "policyId", getPolicyId()));
		IElement eAcceptableDigestAlgorithms = element.element("acceptableDigestAlgorithms");
		if (eAcceptableDigestAlgorithms != null) {
			// A present element replaces the whole list instead of merging into it. An empty
			// element leaves no algorithm acceptable.
			acceptableHashAlgorithms = new ArrayList<String>();
			for (IElement eAlgorithm : IterableTools.in(eAcceptableDigestAlgorithms.elementIterator("algorithm"))) {
				String hashAlgorithmName = eAlgorithm.attributeValue("name", null);
				if (StringTools.isEmpty(hashAlgorithmName)) {
					// The name attribute wins, and oid is read only when name is empty.
					hashAlgorithmName = eAlgorithm.attributeValue("oid", null);
				}
				// The lookup only validates the entry. The string as written, name or OID, is what
				// gets stored.
				DigestAlgorithm hashAlgorithm = DigestAlgorithm.lookupAlgorithmCanonical(hashAlgorithmName);
				if (hashAlgorithm == null) {
					throw new ConfigurationException("name or oid attribute required for algorithm");
				}
				acceptableHashAlgorithms.add(hashAlgorithmName);
			}
		}
	}

	/**
	 * Create a timestamp for the given
	 * <code>timestampRequest</code>.
	 * 
	 * Requests in the formats "RFC3161" and "plain" are supported, any other
	 * format raises an exception.
	 * 
	 * @param timestampReq
	 *            The request to process.
	 * 
	 * @return The response to the timestamp request.
	 */
	@Override
	public ITimestampResponse createTimestamp(ITimestampRequest timestampReq) throws SecurityApplicationException {
		// The format string decides the cast, so a request reporting "RFC3161" must be an
		// RFC3161TimestampRequest or a ClassCastException follows.
		if ("RFC3161".equals(timestampReq.getFormat())) {
			final TimeStampReq timeStampReq;
			try {
				timeStampReq = ((RFC3161TimestampRequest) timestampReq).getTimeStampReq();
			} catch (IOException e1) {
				throw new SecurityApplicationException(e1);
			}
			TimeStampResp timeStampResp = createTimestamp(timeStampReq);
			return new RFC3161TimestampResponse(timeStampResp);
		} else if ("plain".equals(timestampReq.getFormat())) {
			// Plain requests are answered with an RFC 3161 response too.
			TimeStampResp timeStampResp = createTimestamp((PlainTimestampRequest) timestampReq);
			return new RFC3161TimestampResponse(timeStampResp);
		} else {
			throw new SecurityApplicationException("Unsupported request format: " + timestampReq.getFormat());
		}
	}

	protected TimeStampResp createTimestamp(PlainTimestampRequest request) throws SecurityApplicationException {
		IDigest digest = request.getDigest();
		String hashAlg = digest.getAlgorithmName();
		checkHashAlgorithm(hashAlg);
		// The digest's algorithm name is converted to an OID, because the imprint carries an
		// AlgorithmIdentifier.
		MessageImprint messageImprint = MessageImprint.FACTORY.createNew();
		String hashAlgOid = DigestAlgorithm.lookupOID(hashAlg);
		messageImprint.setHashAlgorithm(AlgorithmIdentifier.create(hashAlgOid));
		messageImprint.setHashedMessage(digest.getBytes());
		// Each request gets its own signer, which is disposed in finally even when signing fails.
		ISigner digestSigner = getDigestSigner();
		try {
			// Plain requests have no nonce, and certificates are always included because there is
			// no certReq flag to read.
			TSTInfo tstInfo = createTSTInfo(messageImprint, null, digestSigner);
			CMS timestampToken = createTimestampToken(tstInfo, digestSigner, true);
			TimeStampResp timeStampResp = TimeStampResp.FACTORY.createNew();
			timeStampResp.setTimeStampToken(timestampToken);
			timeStampResp.setStatus(new PKIStatusInfo(PKIStatus.granted));
			return timeStampResp;
		} finally {
			digestSigner.dispose();
		}
	}

	protected TimeStampResp createTimestamp(TimeStampReq timeStampReq) throws SecurityApplicationException {
		// check tsareq and tst arguments
		MessageImprint messageImprint = timeStampReq.getMessageImprint();
		// The request's OID is checked as given, before any signer is obtained.
		String hashAlgOid = messageImprint.getHashAlgorithm().getAlgorithm();
		checkHashAlgorithm(hashAlgOid);
		ISigner digestSigner = getDigestSigner();
		try {
			TSTInfo tstInfo = createTSTInfo(messageImprint, timeStampReq.getNonce(), digestSigner);
			// The request's certReq flag decides whether certificates go into the token.
			CMS timestampToken = createTimestampToken(tstInfo, digestSigner, timeStampReq.isCertReq());
			TimeStampResp timeStampResp = TimeStampResp.FACTORY.createNew();
			timeStampResp.setTimeStampToken(timestampToken);
			timeStampResp.setStatus(new PKIStatusInfo(PKIStatus.granted));
			return timeStampResp;
		} finally {
			digestSigner.dispose();
		}
	}

	protected CMS createTimestampToken(TSTInfo tstInfo, ISigner digestSigner, boolean certReq) throws SecurityApplicationException {
		try {
			// Per-request entries go into a copy, so the shared args do not change between
			// requests.
			IArgs tmpArgs = getArgs().copy();
			byte[] encTstInfo = tstInfo.getDEREncoded();
			final ByteArrayLocator locator = new ByteArrayLocator(encTstInfo, "TSTInfo", "unknown");
			// The TSTInfo digest uses the algorithm named in args, with SHA-256 as the default.
			final IDigester digester = DigestTools.getDigesterOrSha1(tmpArgs, "SHA-256",
					CommonDocumentSigner.DIGEST_ALGORITHMS_ALL);
			IDigest tstInfoDigest = digester.digest(encTstInfo);
			tmpArgs.put("signer", digestSigner);
			tmpArgs.put("includeCertificates", certReq);
			tmpArgs.put("hash", tstInfoDigest);
			tmpArgs.put("content", locator);
			// The content type id-ct-TSTInfo marks the signed content as a TSTInfo, as RFC 3161
			// requires for a timestamp token.
			tmpArgs.put("contentType", PKCSObjectIdentifiers.id_ct_TSTInfo);
			IFactory<ICMSSignatureContainerBuilder> factory = CMSSignatureContainerBuilder.getFactory(tmpArgs,
					CMSSignatureContainerBuilderFactoryGeneric.get());
			ICMSSignatureContainerBuilder builder = factory.createInstance(tmpArgs);
			IConversation<CMSSignatureContainer> conversation = builder.run();
			CMSSignatureContainer p7Container = ConversationDriver.get().get(conversation);
			return p7Container.getCms();
		} catch (Exception e) {
			throw new SecurityApplicationException(e);
		}
	}

	/**
	 * Called from the <code>createTimestamp()</code> methods.
	 * 
	 * If the signer has a certificate, the subject of its first certificate
	 * is set as the tsa name.
	 * 
	 * @param messageImprint
	 * @param nonce
	 *            The nonce to set, may be <code>null</code>
	 * @param signer
	 * @return A new TSTInfo instance with certain default information set.
	 * @throws SecurityApplicationException
	 */
	protected TSTInfo createTSTInfo(MessageImprint messageImprint, BigInteger nonce, ISigner signer) throws SecurityApplicationException {
		Date time = getTime();
		// A new serial is drawn for every token, so uniqueness rests on the generator.
		BigInteger serial = getSerialNumberGenerator().next();
		ASN1GeneralizedTime genTime = new ASN1GeneralizedTime(time);
		TSTInfo tstInfo = TSTInfo.FACTORY.createNew();
		// Version 1 is the only TSTInfo version RFC 3161 defines.
		tstInfo.setVersion(1);
		tstInfo.setTSAPolicyId(getPolicyId());
		tstInfo.setMessageImprint(messageImprint);
		tstInfo.setSerialNumber(serial);
		tstInfo.setGenTime(genTime);
		if (nonce != null) {
			tstInfo.setNonce(nonce);
		}
		// set the tsa name from the signer certificate subject
		IX509PublicKeyCertificate[] certs = signer.getCertificatePath();
		// Only the first certificate of the path is used. Without one, the tsa field stays unset.
		IX509PublicKeyCertificate certificate = (certs != null && certs.length != 0) ? certs[0] : null;
		if (certificate != null) {
			ASN1Primitive asn1Subject;
			try {
				// The encoded subject is parsed again so it can be wrapped as a GeneralName
				// directoryName.
				asn1Subject = ASN1Tools.create(certificate.getSubjectX500Principal().getEncoded());
			} catch (IOException e) {
				throw new SecurityApplicationException(e);
			}
			GeneralName tsa = new GeneralName();
			tsa.setDirectoryName(Name.FACTORY.create(asn1Subject));
			tstInfo.setTsa(tsa);
		}
		return tstInfo;
	}

	/**
	 * A list of hash algorithm names that are considered acceptable.
	 * <p>
	 * If none are configured, {@link #DIGEST_ALGORITHMS_DEFAULT} is used. This
	 * information is used in <code>createTimestamp()</code> to validate the
	 * hash algorithm of each request.
	 * 
	 * @return A copy of the list of acceptable hash algorithm names
	 * @see #DIGEST_ALGORITHMS_DEFAULT
	 */
	public List<String> getAcceptableHashAlgorithmNames() {
		if (acceptableHashAlgorithms == null) {
			// The defaults are stored in the field rather than only returned, which makes
			// serialize() write them later.
			acceptableHashAlgorithms = ListTools.with(DIGEST_ALGORITHMS_DEFAULT);
		}
		// return a copy to protect default list
		return new ArrayList<String>(acceptableHashAlgorithms);
	}

	/**
	 * @return Returns the args.
	 */
	public IArgs getArgs() {
		return args;
	}

	/**
	 * Get the signer used to sign digests.
	 * 
	 * @return The signer to use to sign digests.
	 * @throws SecurityApplicationException
	 */
	protected ISigner getDigestSigner() throws SecurityApplicationException {
		try {
			return SignerTools.getSigner(getArgs(), TSAFactory.ARG_DIGESTSIGNER);
		} catch (ObjectCreationException e) {
			throw new SecurityApplicationException(e);
		}
	}

	/**
	 * The value to set for tstInfo.policy field.
	 * 
	 * <p>
	 * The policy defines under what conditions the TSA issues a
	 * timestamp/certifies the time.
	 * </p>
	 * 
	 * @return The policy associated with this timestamp
	 */
	public String getPolicyId() {
		return policyId;
	}

	/**
	 * Return a generator of unique serial numbers to be used to build TSTInfo'
	 * {@link TSTInfo#getSerialNumber()}.
	 * 
	 * @return The serial number generator to use.
	 */
	public ISerialNumberGenerator getSerialNumberGenerator() {
		if (serialNumberGenerator == null) {
			// The generator is stored, so all later requests use the same instance.
			serialNumberGenerator = new RandomSerialNumberGenerator();
		}
		return serialNumberGenerator;
	}

	/**
	 * The signature profile which is used to sign timestamps with. Its args
	 * are merged into the args in {@link #init()}.
	 * 
	 * @return The signature profile to use to sign timestamps. This value can be
	 *         <code>null</code>.
	 */
	public SignatureProfile getSignatureProfile() {
		return signatureProfile;
	}

	/**
	 * The current system time to be set in
	 * {@link TSTInfo#getGenTime()}.
	 * 
	 * @return A valid Java Date instance identifying the timestamp to place
	 *         into the TimeStampToken
	 */
	protected Date getTime() {
		return DateEnvironment.get().now();
	}

	@PostConstruct
	public void init() {
		// Profile args are put first and the instance's own args second, so the own args are
		// applied on top of the profile.
		IArgs finalArgs = Args.create();
		// build final args for the signer
		if (getSignatureProfile() != null) {
			ArgTools.putAllDeep(finalArgs, getSignatureProfile().getArgs());
		}
		if (getArgs() != null) {
			ArgTools.putAllDeep(finalArgs, getArgs());
		}
		// The merged result is a new object, and the args object passed in is not modified.
		setArgs(finalArgs);
		// fall back to a default digest signer
		if (ArgTools.getPath(getArgs(), "digestSigner") == null) {
			ArgTools.putPath(getArgs(), "digestSigner.factory", "de.obvara.security.app.signature.SignerFactory");
			ArgTools.putPath(getArgs(), "digestSigner.args.device", "default@demo");
		}
	}

	/**
	 * Write the object to the provided
	 * <code>infoset</code> element.
	 * 
	 * @param element
	 *            The structure to serialize the object state to.
	 * 
	 * @throws ElementSerializationException
	 */
	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		if (getSignatureProfile() != null) {
			IElement eSignatureProfile = element.newElementMapped("signatureProfile");
			getSignatureProfile().serialize(eSignatureProfile);
		}
		if (serialNumberGenerator != null) {
			ElementTools.putObject(element, "serialNumberGenerator", serialNumberGenerator);
		}
		// policyId is always written, so a reload never falls back to the built-in default.
		element.setAttributeValue("policyId", getPolicyId());
		if (acceptableHashAlgorithms != null) {
			IElement eAcceptableDigestAlgorithms = element.newElementMapped("acceptableDigestAlgorithms");
			for (String algorithmName : getAcceptableHashAlgorithmNames()) {
				IElement eAlgorithm = eAcceptableDigestAlgorithms.newElementMapped("algorithm");
				// Every entry is written as name, including entries that were configured through
				// oid.
				eAlgorithm.setAttributeValue("name", algorithmName);
			}
		}
	}

	/**
	 * Set the list of acceptable hash algorithm names
	 * 
	 * @param acceptableDigestAlgorithms
	 * @see #getAcceptableHashAlgorithmNames()
	 */
	public void setAcceptableHashAlgorithms(List<String> acceptableDigestAlgorithms) {
		// The caller's list is kept by reference, so later changes to it change which algorithms
		// are accepted. Passing null restores the defaults on the next read.
		this.acceptableHashAlgorithms = acceptableDigestAlgorithms;

	}

	/**
	 * @param args
	 *            The args to set.
	 */
	public void setArgs(IArgs args) {
		this.args = args;
	}

	/**
	 * Set a new policy
	 * 
	 * @param policyId
	 *            The new policy id.
	 * 
	 * @see #getPolicyId()
	 */
	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	/**
	 * Set the serial number generator to use.
	 * 
	 * @param serialNumberGenerator
	 *            The number generator to use.
	 */
	public void setSerialNumberGenerator(ISerialNumberGenerator serialNumberGenerator) {
		this.serialNumberGenerator = serialNumberGenerator;
	}

	/**
	 * Set a new signature profile to use.
	 * 
	 * @param profile
	 *            The profile to use. Can be <code>null</code>.
	 */
	public void setSignatureProfile(SignatureProfile profile) {
		this.signatureProfile = profile;
	}
}
