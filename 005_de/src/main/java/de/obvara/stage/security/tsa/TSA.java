/*
 * Issues RFC 3161 timestamp responses signed with a key chosen through a SignatureProfile. The
 * digest algorithm of each request is checked against the accepted list. A TSTInfo is then built
 * with the current time, a new serial number and the signer's subject name, DER encoded, hashed
 * and wrapped in a CMS container by a profile-driven signing functor. On each call the signer and
 * the token's digester are resolved by applying the profile's declaration block to a new argument
 * set. The serial number generator, the profile and the accepted algorithm list are created
 * lazily, and configure and serialize use the same element layout.
 */
package de.obvara.stage.security.tsa;

import com.rentatix.security.document.signing.CommonDocumentSigner;
import com.rentatix.security.method.pkcs7.signing.PKCS7SignerFactory;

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
import de.obvara.security.tsa.rfc3161.RFC3161TimestampRequest;
import de.obvara.security.tsa.rfc3161.RFC3161TimestampResponse;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgumentDeclarator;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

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
 * A standard TimestampProvider implementation.
 * <p>
 * The configuration of the TSA is driven by properties of a
 * {@link SignatureProfile}. In general this profile is targeted to support
 * creation of TimestampTokens based on a local signing key.
 * 
 */
public class TSA extends CommonTSA {
	/**
	 * Null until configured or set; getSerialNumberGenerator then falls back to a random
	 * generator, and serialize writes this only when it is non-null.
	 */
	private ISerialNumberGenerator serialNumberGenerator;

	private SignatureProfile signatureProfile;

	private String policyId;

	/**
	 * Null means the default list is used; serialize writes the list only when this is non-null.
	 */
	private List<String> acceptableHashAlgorithms;

	// digest algorithms that can be accepted
	public static String[] DIGEST_ALGORITHMS = { "MD5", "RIPEMD160",
			"RIPEMD256", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", };

	// digest algorithms accepted by default
	public static String[] DIGEST_ALGORITHMS_DEFAULT = { "RIPEMD160",
			"RIPEMD256", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", };

	public TSA() {
		super();
		// Policy id asserted in each token unless configure or setPolicyId replaces it.
		policyId = "1.3.6.1.4.1.8291.1.1";
	}

	public TSA(String id) {
		super(id);
		policyId = "1.3.6.1.4.1.8291.1.1";
	}

	/**
	 * The RFC 3161 path passes the algorithm identifier taken from the request, the plain path
	 * passes the digest's algorithm name; DigestAlgorithm.contains compares either against the
	 * configured or default names.
	 */
	protected void checkHashAlgorithm(String hashAlgorithm)
			throws SecurityApplicationException {
		if (!DigestAlgorithm.contains(getAcceptableHashAlgorithmNames(),
				hashAlgorithm)) {
			throw new SecurityApplicationException("Digest algorithm "
					+ hashAlgorithm + " is not accepted by TSA.");
		}
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// The base class stores the element and reads the id before the nested settings are read.
		super.configure(element);
		IElement signatureProfileElement = element.element("signatureProfile");
		if (signatureProfileElement != null) {
			getSignatureProfile().configure(signatureProfileElement);
		}
		IElement serialNumberGeneratorElement = element
				.element("serialNumberGenerator");
		try {
			// The generator is built from the serialNumberGenerator child, and this TSA is passed
			// to the object creation.
			setSerialNumberGenerator(ElementTools.createObject(
					serialNumberGeneratorElement, ISerialNumberGenerator.class,
					this, Args.create()));
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
		// An absent policyId attribute keeps the current value, so the constructor default
		// survives.
		setPolicyId(ElementTools.getString(element, "policyId", getPolicyId()));
		IElement acceptableHashAlgorithmsElement = element
				.element("acceptableDigestAlgorithms");
		if (acceptableHashAlgorithmsElement != null) {
			// A present element replaces the whole list; an element with no algorithm children
			// leaves it empty instead of falling back to the defaults.
			acceptableHashAlgorithms = new ArrayList<String>();
			for (IElement algotithmElement : IterableTools
					.in(acceptableHashAlgorithmsElement
							.elementIterator("algorithm"))) {
				String name = algotithmElement.attributeValue("name", null);
				// The oid attribute is read only when name is missing or empty, and the chosen
				// string is stored as written, so the list may mix names and OIDs.
				if (StringTools.isEmpty(name)) {
					name = algotithmElement.attributeValue("oid", null);
				}
				// A value DigestAlgorithm cannot resolve aborts configuration; because the new
				// list is already assigned, entries read before the failing one stay in effect.
				if (DigestAlgorithm.lookupAlgorithm(name) == null) {
					throw new ConfigurationException(
							"name or oid attribute required for algorithm");
				}
				acceptableHashAlgorithms.add(name);
			}
		}
	}

	@Override
	public ITimestampResponse createTimestamp(ITimestampRequest request)
			throws SecurityApplicationException {
		// Dispatch is by the request's format string; both supported formats yield an RFC 3161
		// response, and any other format is rejected.
		if ("RFC3161".equals(request.getFormat())) {
			TimeStampReq tsReq;
			try {
				tsReq = ((RFC3161TimestampRequest) request).getTimeStampReq();
			} catch (IOException e) {
				throw new SecurityApplicationException(e);
			}
			TimeStampResp tsResp = createTimestamp(tsReq);
			return new RFC3161TimestampResponse(tsResp);
		} else if ("plain".equals(request.getFormat())) {
			TimeStampResp tsResp = createTimestamp((PlainTimestampRequest) request);
			return new RFC3161TimestampResponse(tsResp);
		} else {
			throw new SecurityApplicationException(
					"Unsupported request format: " + request.getFormat());
		}
	}

	/**
	 * A plain request carries only a digest, so the message imprint is built here from its
	 * algorithm OID and bytes; no nonce is set and certificates are always requested.
	 */
	protected TimeStampResp createTimestamp(PlainTimestampRequest request)
			throws SecurityApplicationException {
		IDigest digest = request.getDigest();
		String digestAlgorithmName = digest.getAlgorithmName();
		checkHashAlgorithm(digestAlgorithmName);

		MessageImprint messageImprint = MessageImprint.FACTORY.createNew();
		messageImprint.setHashAlgorithm(AlgorithmIdentifier
				.create(DigestAlgorithm.lookupOID(digestAlgorithmName)));
		messageImprint.setHashedMessage(digest.getBytes());

		ISigner digestSigner = getDigestSigner();

		TSTInfo tstInfo = createTSTInfo(messageImprint, null, digestSigner);

		CMS cms = createTimestampToken(tstInfo, digestSigner, true);
		TimeStampResp tsResp = TimeStampResp.FACTORY.createNew();
		tsResp.setTimeStampToken(cms);
		tsResp.setStatus(new PKIStatusInfo(PKIStatus.granted));
		return tsResp;
	}

	protected TimeStampResp createTimestamp(TimeStampReq tsReq)
			throws SecurityApplicationException {
		MessageImprint messageImprint = tsReq.getMessageImprint();
		// Unlike the plain path, the imprint is reused from the request as it is, and the
		// request's nonce and certReq flag are carried into the token.
		checkHashAlgorithm(messageImprint.getHashAlgorithm().getAlgorithm());

		ISigner digestSigner = getDigestSigner();

		TSTInfo tstInfo = createTSTInfo(messageImprint, tsReq.getNonce(),
				digestSigner);

		CMS cms = createTimestampToken(tstInfo, digestSigner,
				tsReq.isCertReq());
		TimeStampResp tsResp = TimeStampResp.FACTORY.createNew();
		tsResp.setTimeStampToken(cms);
		tsResp.setStatus(new PKIStatusInfo(PKIStatus.granted));
		return tsResp;
	}

	protected CMS createTimestampToken(TSTInfo tstInfo, ISigner digestSigner,
			boolean certReq) throws SecurityApplicationException {
		// The profile block is applied here for the digester choice and again in getDigestSigner
		// for the signer, so both read the same declarations.
		Args callArgs = Args.create();
		// do as a profile driven signature
		IDeclarationBlock block = getSignatureProfile().getDeclarationBlock();
		ArgumentDeclarator argumentDeclarator = new ArgumentDeclarator();
		try {
			argumentDeclarator.apply(block, callArgs);
		} catch (DeclarationException e) {
			throw new SecurityApplicationException(e);
		}
		try {
			byte[] data = tstInfo.getDEREncoded();
			ByteArrayLocator locator = new ByteArrayLocator(data, "TSTInfo",
					"unknown");
			// The TSTInfo hash uses the profile's digester argument, SHA256 if none is given,
			// checked against all algorithms the document signer supports rather than the TSA's
			// accepted list.
			IDigest hash = DigestTools.getDigester(callArgs, "SHA256",
					CommonDocumentSigner.DIGEST_ALGORITHMS_ALL).digest(data);
			// The functor gets the precomputed hash and the encoded TSTInfo as content, typed as
			// TSTInfo, so the resulting container holds the timestamp token.
			callArgs.put("digestSigner", digestSigner);
			callArgs.put("includeCertificates", certReq);
			callArgs.put("hash", hash);
			callArgs.put("content", locator);
			callArgs.put("contentType", PKCSObjectIdentifiers.id_ct_TSTInfo);
			CMSSignatureContainer signatureContainer = (CMSSignatureContainer) FunctorTools
					.perform(PKCS7SignerFactory.ID, callArgs);
			return signatureContainer.getCms();
		} catch (IOException e) {
			throw new SecurityApplicationException(e);
		} catch (FunctorException e) {
			// The functor's cause is unwrapped where present, so callers see the underlying
			// failure.
			throw new SecurityApplicationException(e.getCause() == null ? e : e
					.getCause());
		}
	}

	protected TSTInfo createTSTInfo(MessageImprint messageImprint, BigInteger nonce,
			ISigner digestSigner) throws SecurityApplicationException {
		Date now = getTime();
		// Each token draws one serial number, even if signing fails afterwards.
		BigInteger serialNumber = getSerialNumberGenerator().next();
		ASN1GeneralizedTime genTime = new ASN1GeneralizedTime(now);
		TSTInfo tstInfo = TSTInfo.FACTORY.createNew();
		tstInfo.setVersion(1);
		tstInfo.setTSAPolicyId(getPolicyId());
		tstInfo.setMessageImprint(messageImprint);
		tstInfo.setSerialNumber(serialNumber);
		tstInfo.setGenTime(genTime);
		// Only RFC 3161 requests that contain a nonce get one copied into the token.
		if (nonce != null) {
			tstInfo.setNonce(nonce);
		}

		IX509PublicKeyCertificate[] signerCerts = digestSigner
				.getCertificatePath();
		// The first certificate of the signer's path is taken as the signer's own; with no path
		// the tsa field is left out.
		IX509PublicKeyCertificate signerCert = (signerCerts == null || signerCerts.length == 0) ? null
				: signerCerts[0];
		if (signerCert != null) {
			// the tsa entry names the signing entity by its subject
			ASN1Primitive asn1Object;
			try {
				// The subject's DER encoding is parsed back into an ASN.1 object so it can become
				// a directoryName GeneralName.
				asn1Object = ASN1Tools.create(signerCert
						.getSubjectX500Principal().getEncoded());
			} catch (IOException e) {
				throw new SecurityApplicationException(e);
			}
			GeneralName tsa = new GeneralName();
			tsa.setDirectoryName(Name.FACTORY.create(asn1Object));
			tstInfo.setTsa(tsa);
		}
		return tstInfo;
	}

	/**
	 * Once this runs, the field is non-null, so serialize also writes the default list. A copy is
	 * returned, so callers cannot change the accepted set through it.
	 */
	public List<String> getAcceptableHashAlgorithmNames() {
		if (acceptableHashAlgorithms == null) {
			acceptableHashAlgorithms = ListTools.with(DIGEST_ALGORITHMS_DEFAULT);
		}
		return new ArrayList<String>(acceptableHashAlgorithms);
	}

	/**
	 * A new argument set is built from the profile on every call, so profile changes reach the
	 * next timestamp without a signer being held here.
	 */
	protected ISigner getDigestSigner() throws SecurityApplicationException {
		Args callArgs = Args.create();
		IDeclarationBlock block = getSignatureProfile().getDeclarationBlock();
		ArgumentDeclarator argumentDeclarator = new ArgumentDeclarator();
		try {
			argumentDeclarator.apply(block, callArgs);
			return SignerTools.getSigner(callArgs, "digestSigner");
		} catch (DeclarationException | ObjectCreationException e) {
			throw new SecurityApplicationException(e);
		}
	}

	/**
	 * The <em>TSAPolicyID</em> asserted in the issued timestamps.
	 * 
	 * @return
	 */
	public String getPolicyId() {
		return policyId;
	}

	public ISerialNumberGenerator getSerialNumberGenerator() {
		if (serialNumberGenerator == null) {
			// Random serial numbers are used unless a generator was configured or set.
			serialNumberGenerator = new RandomSerialNumberGenerator();
		}
		return serialNumberGenerator;
	}

	public SignatureProfile getSignatureProfile() {
		if (signatureProfile == null) {
			signatureProfile = new SignatureProfile();
		}
		return signatureProfile;
	}

	/**
	 * Protected, so a subclass can supply a fixed genTime.
	 */
	protected Date getTime() {
		return DateEnvironment.get().now();
	}

	@Override
	public void serialize(IElement parent) throws ElementSerializationException {
		// call super to serialize common parts
		super.serialize(parent);
		// signatureprofile
		IElement signatureProfileElement = parent
				.newElement("signatureProfile");
		// The profile is always written, which creates its default block if none exists yet.
		getSignatureProfile().serialize(signatureProfileElement);
		// serialNumberGenerator
		if (serialNumberGenerator != null) {
			ElementTools.serialize(serialNumberGenerator, parent,
					"serialNumberGenerator");
		}
		// tsa policy
		parent.setAttributeValue("policyId", getPolicyId());
		// acceptableAlgorithms
		if (acceptableHashAlgorithms != null) {
			IElement acceptableHashAlgorithmsElement = parent
					.newElement("acceptableDigestAlgorithms");
			for (String algorithm : getAcceptableHashAlgorithmNames()) {
				IElement algorithmElement = acceptableHashAlgorithmsElement
						.newElement("algorithm");
				algorithmElement.setAttributeValue("name", algorithm);
			}
		}
	}

	/**
	 * The list is stored as given, not copied; null brings back the default list on next use.
	 */
	public void setAcceptableHashAlgorithms(List<String> acceptableHashAlgorithms) {
		this.acceptableHashAlgorithms = acceptableHashAlgorithms;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	public void setSerialNumberGenerator(ISerialNumberGenerator serialNumberGenerator) {
		this.serialNumberGenerator = serialNumberGenerator;
	}

	public void setSignatureProfile(SignatureProfile signatureProfile) {
		this.signatureProfile = signatureProfile;
	}
}
