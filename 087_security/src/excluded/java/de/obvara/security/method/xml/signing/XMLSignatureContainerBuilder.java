package de.obvara.security.method.xml.signing;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISignatureContainerEntryProcessor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.xml.verification.XMLSignatureContainer;
import de.obvara.security.method.xml.verification.XMLSignatureEntry;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.signing.jca.WrappedSignerProvider;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.jcp.xml.dsig.internal.dom.DefaultUriDereferencer;
import org.apache.jcp.xml.dsig.internal.dom.ISXMLDSigRI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * Implementation of an {@link IXMLSignatureContainerBuilder}
 * <p>
 */
public class XMLSignatureContainerBuilder implements
		IXMLSignatureContainerBuilder, IAdapterSupport {

	/**
	 * The key identifying the hash algorithm used - normally referenced from
	 * the {@link DOMSignContext} context portion. This information is made
	 * available to the {@link ISignatureMethodHandler} handler(s).
	 */
	public static final String OBJ_HASH_ALGORITHM = "de.obvara.method.xml.hashAlgorithm";
	/**
	 * The key identifying the signer certificate used - normally referenced
	 * from the {@link DOMSignContext} context portion. This information is made
	 * available to the {@link ISignatureMethodHandler} handler(s).
	 */
	public static final String OBJ_SIGNER_CERTIFICATE = "de.obvara.method.xml.signerCertificate";

	public static final String OBJ_SIGNER_CERTIFICATE_PATH = "de.obvara.method.xml.signerCertificatePath";

	static {
		// avoid line breaks in encoded output
		System.setProperty("org.apache.xml.security.ignoreLineBreaks",
				Boolean.TRUE.toString());
	}

	/**
	 * The key identifying the provider used - normally referenced from the
	 * {@link DOMSignContext} context portion. This information is made
	 * available to the {@link ISignatureMethodHandler} handler(s).
	 */
	public static final String PROPERTY_SIGNATURE_PROVIDER = "org.jcp.xml.dsig.internal.dom.SignatureProvider";

	/**
	 * The key identifying the signing time offset in ms used for the
	 * "xades:SigningTime".
	 */
	public static final String OBJ_SIGNATURE_TIME_OFFSET = "de.obvara.method.xml.signatureTimeOffset";

	private static final ILogger Log = PACKAGE.Log;

	private static final URIDereferencer DEREFERENCER = new DefaultUriDereferencer();

	private Provider provider;
	private XMLSignatureFactory xmlSignatureFactory;
	private final List<ISignatureTarget> targets = new ArrayList<ISignatureTarget>();
	/**
	 * Replaced by an empty list at the start of each sign. Objects are only used if added during
	 * that call, for example from a beforeSign callback or a target.
	 */
	private List<XMLObject> xmlObjects;
	private final ISigner signer;
	private Document document;
	/**
	 * Counts across all sign calls and is never reset, so ids are obj-1, obj-2 and so on.
	 */
	private int lastId = 0;

	/**
	 * setHashAlgorithm ignores null, so this is never null.
	 */
	private DigestAlgorithm hashAlgorithm = DigestAlgorithm.SHA256;

	private String parentNodeCreate;

	private String parentNodeLookup;
	private NamespaceMapContext namespaces;

	private String signatureValueId;
	private String signatureElementId;

	private EventListener signatureElementInsertListener;
	/**
	 * Set by the insert listener during sign and cleared at the start of each call. Rollback,
	 * review and afterSign all depend on it.
	 */
	private Element signatureElement;

	private String baseUri;

	private IReviewer<ISignatureEntry, IVSSignatureEntry> signatureReviewer;

	private final List<IXMLSignatureContainerBuilderCallback> callbacks = new ArrayList<>();

	private final List<ISignatureContainerEntryProcessor> postProcessors = new ArrayList<ISignatureContainerEntryProcessor>();

	/**
	 * Holds the context of the latest sign call. getCryptoContext returns it to targets and
	 * callbacks.
	 */
	private DOMSignContext signContext;

	private URIDereferencer uriDereferencer;

	private String canonicalizationMethod;

	private C14NMethodParameterSpec canonicalizationParameters;

	public XMLSignatureContainerBuilder(ISigner signer) {
		super();
		this.signer = signer;
	}

	public void addCallback(IXMLSignatureContainerBuilderCallback callback) {
		callbacks.add(callback);
	}

	public void addPostProcessor(ISignatureContainerEntryProcessor postProcessor) {
		postProcessors.add(postProcessor);
	}

	/**
	 * Uses DOM mutation events. With capture set, inserts anywhere in the document are seen.
	 * Documents without EventTarget leave signatureElement null, which turns rollback and review
	 * into no-ops.
	 */
	private void addSignatureElementInsertListener() {
		// an event target is needed for this
		if (getDocument() instanceof EventTarget) {
			signatureElementInsertListener = new EventListener() {
				// catch our Signature Element add for later manipulation
				@Override
				public void handleEvent(Event event) {
					Node node = (Node) event.getTarget();
					// The last inserted node named Signature wins, whatever its namespace.
					// getLocalName may be null, which this comparison tolerates.
					if ("Signature".equals(node.getLocalName())) {
						signatureElement = (Element) node;
					}
				}
			};
			((EventTarget) getDocument()).addEventListener(
					"DOMNodeInserted", signatureElementInsertListener, true);
		}
	}

	@Override
	public void addSignatureTarget(ISignatureTarget target) {
		targets.add(target);
	}

	public void addXMLObject(XMLObject object) {
		xmlObjects.add(object);
	}

	/**
	 * Creates a {@code KeyInfo} object for this {@code XMLSigner} according
	 * {@link #getSignatureFactory()}.
	 * 
	 * @param signContext
	 * @return a {@code KeyInfo}
	 * @throws java.security.cert.CertificateException
	 */
	private KeyInfo createKeyInfo(DOMSignContext signContext)
			throws CertificateException {

		KeyInfoFactory keyInfoFactory = getSignatureFactory()
				.getKeyInfoFactory();

		// the certificate path followed by the signer subject name
		List<Object> certPath = new ArrayList<Object>(
				getDigestSignerCertificatePath());
		// RFC 2253 form, for example "CN=Signer,O=Org,C=DE". It follows the certificates in the
		// X509Data.
		String dn = getSignerCertificate().getSubjectX500Principal().getName(
				"RFC2253");
		certPath.add(dn);

		X509Data keyInfoData = keyInfoFactory.newX509Data(certPath);

		// a key value may not be available
		try {
			// newKeyValue throws KeyException for key types it cannot encode. The KeyInfo then
			// holds the X509Data only.
			KeyValue keyValue = keyInfoFactory.newKeyValue(getSignerCertificate().getPublicKey());
	
			return keyInfoFactory.newKeyInfo(ListTools.with(new XMLStructure[] { keyInfoData, keyValue }));
		} catch (KeyException e) {
			Log.log(Level.WARN, "skipping KeyInfo/KeyValue entry - cause: {}", e.getLocalizedMessage(), e);
		}

		return keyInfoFactory.newKeyInfo(ListTools.with(new X509Data[] { keyInfoData }));
	}

	/**
	 * Create the {@code Node} into which the signature created by the
	 * called {@link #sign(Document)} method should be inserted.
	 * <p>
	 * If neither a lookup nor a create expression is set, the document element
	 * (or the document itself) is used.
	 * <p>
	 * Otherwise it looks up the {@link Node} via an XPath expression specified
	 * using the {@link #ARG_PARENTNODELOOKUP} property. If no node is found,
	 * the parent node is created using the values in the
	 * {@link #ARG_PARENTNODECREATE} property.
	 * 
	 * 
	 * @return A {@link Node} identifying a {@link Node} to which the newly
	 *         created Signature Element will be appended.
	 * @throws XMLSignerException
	 * 
	 */
	protected Node createParentNode(Document document)
			throws XMLSignerException {
		Node parentNode = null;
		// The lookup takes precedence over creation. If a lookup is set but finds nothing and no
		// create path is set, this ends in "no parent node selected".
		if (parentNodeLookup == null && parentNodeCreate == null) {
			parentNode = document.getDocumentElement();
			if (parentNode == null) {
				parentNode = document;
			}
		} else if (parentNodeLookup != null) {
			// lookup parentNode
			XPath xPath = createXPath();
			try {
				// The expression must select an element. A match on an attribute or text node
				// fails on this cast.
				parentNode = (Element) xPath.evaluate(parentNodeLookup,
						document, XPathConstants.NODE);
			} catch (XPathExpressionException e) {
				// The cause usually carries the more specific XPath error text.
				if (e.getCause() != null) {
					throw new XMLSignerException(e.getCause().getLocalizedMessage(), e);
				}
				throw new XMLSignerException(e.getLocalizedMessage(), e);
			}
		}
		if (parentNode == null && parentNodeCreate != null) {
			// create missing parent node
			Node parent = document.getDocumentElement();
			// For example, "/ext:Ext//ext:Sig" gives the segments Ext and Sig, skipping empty
			// ones. New elements are always created, even when equally named ones exist.
			String[] parentNodeCreates = parentNodeCreate.split("/");
			for (String pcreate : parentNodeCreates) {
				pcreate = pcreate.trim();
				if (pcreate.isEmpty()) {
					continue;
				}
				// Only the first two parts count, so "a:b:c" uses prefix a and local name b. The
				// prefix is resolved through getNamespaces, which must be set. The element name
				// itself carries no prefix.
				String[] nameSpec = pcreate.split(":");
				Element node;
				if (nameSpec.length < 2) {
					node = document.createElement(nameSpec[0]);
				} else {
					node = document.createElementNS(getNamespaces().get(
							nameSpec[0]), nameSpec[1]);
				}
				// With no document element yet, the first created element becomes the root.
				if (parent == null) {
					document.appendChild(node);
				} else {
					parent.appendChild(node);
				}
				parent = node;
			}
			parentNode = parent;
		}
		if (parentNode == null) {
			throw new XMLSignerException("no parent node selected");
		}
		return parentNode;
	}

	protected List<Reference> createReferences(DOMSignContext signContext)
			throws GeneralSecurityException {
		List<Reference> references = new ArrayList<Reference>();
		List<ISignatureTarget> targets = getTargets();
		// References keep the order in which targets were added.
		for (ISignatureTarget target : targets) {
			references.add(target.createReference(this, signContext));
		}
		return references;
	}

	protected SignatureMethod createSignatureMethod(DOMSignContext signContext)
			throws NoSuchAlgorithmException {
		try {
			return deriveSignatureMethod();
		} catch (InvalidAlgorithmParameterException e) {
			throw new NoSuchAlgorithmException(e.getMessage(), e);
		}
	}

	protected DOMSignContext createSignContext(Node parentNode,
			Provider provider) throws IOException {
		// The key comes from the first alias of the signer-backed provider's key store. The
		// signature is produced by that provider.
		KeySelector keySelector = KeySelector.singletonKeySelector(getPrivateKey(provider));
		DOMSignContext signContext = new DOMSignContext(keySelector,
				parentNode);
		signContext.setBaseURI(getBaseUri());
		signContext.setURIDereferencer(getUriDereferencer());
		signContext.putNamespacePrefix(
				XMLSignature.XMLNS,
				XMLSignerTools.lookupNSPrefix(signContext,
						XMLSignature.XMLNS, "ds"));
		// Handlers read the provider from this property, and the sign context values below from
		// the context map.
		signContext.setProperty(
				PROPERTY_SIGNATURE_PROVIDER, provider);
		signContext.put(OBJ_HASH_ALGORITHM, getHashAlgorithm());
		signContext.put(OBJ_SIGNER_CERTIFICATE, getSignerCertificate());
		signContext.put(OBJ_SIGNER_CERTIFICATE_PATH,
				getSignerCertificatePath());
		signContext.put(OBJ_SIGNATURE_TIME_OFFSET,
				getSignatureTimeOffset());
		
		return signContext;
	}

	protected SignedInfo createSignedInfo(DOMSignContext signContext,
			List<Reference> references, SignatureMethod signatureMethod)
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {

		// With no parameters set, null is passed, which the exclusive default accepts.
		CanonicalizationMethod canonicalizationMethod = getSignatureFactory()
				.newCanonicalizationMethod(getCanonicalizationMethod(), getCanonicalizationParameters());

		return getSignatureFactory().newSignedInfo(canonicalizationMethod,
				signatureMethod, references);
	}

	protected XPath createXPath() {
		XPath xPath = XPathFactory.newInstance().newXPath();
		// inject the configured namespace
		xPath.setNamespaceContext(getNamespaces());
		return xPath;
	}

	protected SignatureMethod deriveSignatureMethod()
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		AlgorithmParameterSpec parameterSpec = getSigner().getAlgorithmParameterSpec();
		// PSS is chosen only from the signer's parameter spec. Otherwise the key algorithm and the
		// builder's hash algorithm decide.
		if (parameterSpec instanceof PSSParameterSpec) {
			return deriveSignatureMethodPSS((PSSParameterSpec) parameterSpec);
		}
		return deriveSignatureMethodDefault();
	}

	/**
	 * Derive the ds:SignatureMethod of a ds:SignatureInfo from the configured
	 * key algorithm and the digester.
	 * 
	 * @return A signature method
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidAlgorithmParameterException
	 */
	protected SignatureMethod deriveSignatureMethodDefault()
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		String keyAlgorithm = getSignerCertificate().getPublicKey()
				.getAlgorithm();
		String digestOID = getHashAlgorithm().getCanonicalName();
		// An unknown key and digest pair yields null, reported as NoSuchAlgorithmException.
		String signatureMethodName = OIDTools.OID2XMLNameMap.getSignatureMethod(keyAlgorithm, digestOID);
		if (signatureMethodName == null) {
			throw new NoSuchAlgorithmException("digest algorithm oid:"
					+ digestOID);
		}
		return getSignatureFactory().newSignatureMethod(signatureMethodName,
				null);
	}

	/**
	 * The XML rep is {@code RSASSA-PSS} as with
	 * {@code http://www.w3.org/2007/05/xmldsig-more#rsa-pss}
	 * 
	 * @param parameterSpec
	 * @return A signature method
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidAlgorithmParameterException
	 */
	protected SignatureMethod deriveSignatureMethodPSS(
			PSSParameterSpec parameterSpec) throws NoSuchAlgorithmException,
			InvalidAlgorithmParameterException {
		String keyAlgorithm = getSignerCertificate().getPublicKey().getAlgorithm();
		String digestOID = parameterSpec.getDigestAlgorithm();
		String mgfCanonical = parameterSpec.getMGFAlgorithm();
		String signatureMethodName = OIDTools.OID2XMLNameMap.getSignatureMethod(keyAlgorithm, digestOID, mgfCanonical);
		return getSignatureFactory().newSignatureMethod(signatureMethodName,
				null);
	}

	public <T> T getAdapter(Class<T> adapterClass) {
		return (T) AdapterTools
				.getAdapter(getSigner(), adapterClass, null);
	}

	public String getBaseUri() {
		return baseUri;
	}

	public List<IXMLSignatureContainerBuilderCallback> getCallbacks() {
		return this.callbacks;
	}
	
	public String getCanonicalizationMethod() {
		// Setting null restores the exclusive canonicalization default on the next read.
		if (canonicalizationMethod == null) {
			canonicalizationMethod = CanonicalizationMethod.EXCLUSIVE;
		}
		return canonicalizationMethod;
	}
	
	public C14NMethodParameterSpec getCanonicalizationParameters() {
		return canonicalizationParameters;
	}

	@Override
	public XMLCryptoContext getCryptoContext() {
		return signContext;
	}

	@Override
	public DigestMethod getDigestMethod(String xmlName)
			throws NoSuchAlgorithmException {
		String digestXmlName = xmlName;
		// A null name falls back to the builder's hash algorithm, which is never null.
		if (digestXmlName == null) {
			digestXmlName = getHashAlgorithm().getName();
		}
		String m = OIDTools.OID2XMLNameMap.getDigestMethodForOID(DigestAlgorithm.lookupOID(digestXmlName));
		if (m == null) {
			throw new NoSuchAlgorithmException("digest algorithm oid:"
					+ digestXmlName);
		}
		try {
			return getSignatureFactory().newDigestMethod(m, null);
		} catch (InvalidAlgorithmParameterException e) {
			throw new NoSuchAlgorithmException(e.getMessage(), e);
		}
	}

	protected List<X509Certificate> getDigestSignerCertificatePath()
			throws CertificateException {
		return Arrays.asList(CertificateTools.toJDKCerts(getSigner()
				.getCertificatePath()));
	}

	/**
	 * The document in which the signature is inserted.
	 * <p>
	 * 
	 * @return The document in which the signature is inserted.
	 * 
	 */
	protected Document getDocument() {
		return document;
	}

	public DigestAlgorithm getHashAlgorithm() {
		return hashAlgorithm;
	}

	public NamespaceMapContext getNamespaces() {
		return namespaces;
	}

	/**
	 * The third call returns "obj-3". The counter is per builder instance.
	 */
	public String getNextUniqueId() {
		lastId++;
		return "obj-" + lastId;
	}

	public String getParentNodeCreate() {
		return parentNodeCreate;
	}

	public String getParentNodeLookup() {
		return parentNodeLookup;
	}

	public List<ISignatureContainerEntryProcessor> getPostProcessors() {
		// A copy, so processors added while processing do not disturb the iteration.
		return new ArrayList<ISignatureContainerEntryProcessor>(postProcessors);
	}

	private Key getPrivateKey(Provider provider) throws IOException {
		try {
			// Any failure, including a store without aliases, is reported as "cannot find token".
			KeyStore keyStore = KeyStore.getInstance("", provider);
			keyStore.load(null);
			String alias = keyStore.aliases().nextElement();
			return keyStore.getKey(alias, null);
		} catch (Exception e) {
			throw new IOException("cannot find token", e);
		}
	}

	/**
	 * The provider used for the XML signature factory. Defaults to
	 * {@link ISXMLDSigRI#INSTANCE}.
	 * 
	 * @return The provider used for the XML signature factory
	 */
	public Provider getProvider() {
		if (provider == null) {
			// Read lazily, so setProvider must come before the factory is first created.
			provider = ISXMLDSigRI.INSTANCE;
		}
		return provider;
	}

	public String getSignatureElementId() {
		return signatureElementId;
	}

	public XMLSignatureFactory getSignatureFactory() {
		if (xmlSignatureFactory == null) {
			try {
				// Created once and cached. Later provider changes do not affect it. A failure
				// surfaces unchecked.
				xmlSignatureFactory = XMLSignatureFactory.getInstance("DOM", getProvider());
			} catch (Exception e) {
				throw new IllegalStateException(e.getLocalizedMessage(), e);
			}
		}
		return xmlSignatureFactory;
	}

	public IReviewer<ISignatureEntry, IVSSignatureEntry> getSignatureReviewer() {
		return signatureReviewer;
	}

	/**
	 * The millisecond offset used for the "xades::SigningTime" element. This is
	 * a hook to shift the time.
	 * 
	 * @return The signature time offset in millisecond
	 */
	protected long getSignatureTimeOffset() {
		// Subclasses override this to shift the signing time. 0 keeps the current time.
		return 0;
	}

	public String getSignatureValueId() {
		return signatureValueId;
	}

	public ISigner getSigner() {
		return signer;
	}

	protected IX509PublicKeyCertificate getSignerCertificate() {
		// Element 0 of the signer's path is the signer certificate. An empty path throws here.
		return getSignerCertificatePath()[0];
	}

	protected IX509PublicKeyCertificate[] getSignerCertificatePath() {
		return getSigner().getCertificatePath();
	}

	public List<ISignatureTarget> getTargets() {
		return targets;
	}

	public URIDereferencer getUriDereferencer() {
		return uriDereferencer;
	}

	protected void postProcess(ISignatureContainerEntry signatureEntry,
			DOMSignContext signContext) throws SecurityApplicationException,
			IOException {
		List<ISignatureContainerEntryProcessor> postProcessors = getPostProcessors();
		Iterator<ISignatureContainerEntryProcessor> it = postProcessors
				.iterator();
		while (it.hasNext()) {
			it.next().process(this, signatureEntry);
		}
	}

	protected void postProcess(XMLSignatureContainer signatureContainer,
			DOMSignContext signContext) throws SecurityApplicationException,
			IOException {
		// All signature entries of the document are post-processed, including ones that existed
		// before this call.
		Iterator<?> it = signatureContainer.getEntries().iterator();
		while (it.hasNext()) {
			XMLSignatureEntry signatureEntry = (XMLSignatureEntry) it.next();
			postProcess(signatureEntry, signContext);
		}
	}
    
    @PostConstruct
	public void prepare() {
	    {
			// Only fills in an id when none was set. sign itself does not call this.
			if (StringTools.isEmpty(getSignatureElementId())) {
				setSignatureElementId(DOMTools.createId("signature"));
			}
		}
    }

	private void removeSignatureElementInsertListener() {
		// an event target is needed for this
		if (getDocument() instanceof EventTarget) {
			if (signatureElementInsertListener != null) {
				((EventTarget) getDocument()).removeEventListener(
						"DOMNodeInserted", signatureElementInsertListener, true);
			}
		}
	}

	protected void reviewSignature(XMLSignatureContainer signatureContainer)
			throws GeneralSecurityException {
		if (getSignatureReviewer() == null) {
			return;
		}
		// finds the signature entry using the just created signature element
		XMLSignatureEntry signatureEntry = signatureContainer.getEntry(signatureElement);
		if (signatureEntry == null) {
			return;
		}
		Log.log(Level.DEBUG, "Reviewing signature.");
		// we have a signature entry we validate that now
		ValidationParameters validationParameters = new ValidationParameters();
		IVSSignatureEntry vsSignature = getSignatureReviewer().review(
				signatureEntry, null, validationParameters);

		List<IValidationMessage> messages;
		StringBuilder msg;

		Log.log(Level.DEBUG, "Signature review result: {}", vsSignature.getState());
		msg = new StringBuilder();
		messages = (List<IValidationMessage>) (List) vsSignature.getMessages();
		for (IValidationMessage message : messages) {
			if (message.isInfo()) {
				msg.append("INFO: ").append(message.getText());
			} else if (message.isWarning()) {
				msg.append("WARNING: ").append(message.getText());
			} else if (message.isError()) {
				msg.append("ERROR: ").append(message.getText());
			}
			msg.append(StringTools.LS);
		}
		Log.log(Level.DEBUG, msg.toString());

		// The thrown exception reaches the catch in sign, which removes the new signature element
		// again.
		if (vsSignature.isInvalid()) {
			throw new GeneralSecurityException("Signature review failed:" + StringTools.LS + msg.toString());
		}
	}

	protected void rollbackSignatureElement() {
		if (signatureElement != null) {
			Node parent = signatureElement.getParentNode();
			parent.removeChild(signatureElement);
			signatureElement = null;
		}
	}

	public void setBaseUri(String baseUri) {
		this.baseUri = baseUri;
	}

	/**
	 * @param canonicalizationMethod
	 */
	public void setCanonicalizationMethod(String canonicalizationMethod) {
		this.canonicalizationMethod = canonicalizationMethod;
	}

	/**
	 * @param canonicalizationParameters
	 */
	public void setCanonicalizationParameters(
			C14NMethodParameterSpec canonicalizationParameters) {
		this.canonicalizationParameters = canonicalizationParameters;
	}

	public void setHashAlgorithm(DigestAlgorithm hashAlgorithm) {
		if (hashAlgorithm == null) {
			return;
		}
		this.hashAlgorithm = hashAlgorithm;
	}

	public void setNamespaces(Map<String, String> namespaces) {
		// Each call replaces the whole namespace map.
		this.namespaces = new NamespaceMapContext(namespaces);
	}

	/**
	 * Set a description of the Element(s) to create on the fly. The
	 * description is a "/" separated path of element names, each optionally
	 * prefixed with a configured namespace prefix. If no parent node was found,
	 * the elements are created below the document element and the last one is
	 * used as the parent node for the ds:Signature element.
	 */
	public void setParentNodeCreate(String parentNodeCreate) {
		this.parentNodeCreate = parentNodeCreate;
	}

	public void setParentNodeLookup(String parentNodeLookup) {
		this.parentNodeLookup = parentNodeLookup;
	}

	/**
	 * The provider used for the XML signature factory.
	 * 
	 * @param provider
	 */
	public void setProvider(Provider provider) {
		this.provider = provider;
	}

	@Override
	public void setSignatureElementId(String signatureElementId) {
		this.signatureElementId = signatureElementId;
	}

	public void setSignatureFactory(XMLSignatureFactory xmlSignatureFactory) {
		this.xmlSignatureFactory = xmlSignatureFactory;
	}

	public void setSignatureReviewer(
			IReviewer<ISignatureEntry, IVSSignatureEntry> signatureReviewer) {
		this.signatureReviewer = signatureReviewer;
	}

	public void setSignatureValueId(String signatureValueId) {
		this.signatureValueId = signatureValueId;
	}

	public void setUriDereferencer(URIDereferencer uriDereferencer) {
		this.uriDereferencer = uriDereferencer;
	}

	/**
	 * Synchronized because document, xmlObjects, signatureElement and signContext are per-call
	 * state held in fields.
	 */
	@Override
	synchronized public XMLSignatureContainer sign(Document document)
			throws XMLSignerException {

		this.document = document;
		xmlObjects = new ArrayList<XMLObject>();
		signatureElement = null;
		try {
			// Created before the listener is added, so created parent elements are never taken for
			// the signature element.
			Node parentNode = createParentNode(document);
			addSignatureElementInsertListener();
			// The signer must know the hash algorithm before the context and provider use it.
			getSigner().setHashAlgorithmName(
					getHashAlgorithm().getCanonicalName());

			signContext = createSignContext(parentNode, new WrappedSignerProvider(getSigner()));
			// Callbacks run before references and objects are built, so they can still add targets
			// or XML objects.
			for (IXMLSignatureContainerBuilderCallback callback : getCallbacks()) {
				callback.beforeSign(this, signContext);
			}
			// register the configured namespace prefixes
			if (getNamespaces() != null) {
				// Registered after the ds prefix, so a configured prefix for the XMLDSig namespace
				// replaces "ds".
				for (Map.Entry namespace : getNamespaces().entrySet()) {
					signContext.putNamespacePrefix((String) namespace.getValue(), (String) namespace.getKey());
				}
			}

			List<Reference> references = createReferences(signContext);

			SignatureMethod signatureMethod = createSignatureMethod(signContext);

			SignedInfo signedInfo = createSignedInfo(signContext, references,
					signatureMethod);

			KeyInfo keyInfo = createKeyInfo(signContext);

			XMLSignature signature = getSignatureFactory().newXMLSignature(
					signedInfo, keyInfo, xmlObjects, getSignatureElementId(),
					getSignatureValueId());
			// Sign it!
			signature.sign(signContext);

			for (IXMLSignatureContainerBuilderCallback callback : getCallbacks()) {
				// signatureElement is null when the document does not support mutation events.
				callback.afterSign(this, signContext, signatureElement);
			}

			// optimize this once we know how to adapt the model
			XMLSignatureContainer signatureContainer = XMLSignatureContainer
					.createXMLSignatureContainer(document);
			// final post processing of the created entries
			postProcess(signatureContainer, signContext);
			reviewSignature(signatureContainer);
			return signatureContainer;
		} catch (Exception e) {
			// if anything went wrong we have to clean up the document as
			// far as possible
			rollbackSignatureElement();
			throw new XMLSignerException(e.getLocalizedMessage(), e);
		} finally {
			// Always removed, so later edits of the document are not captured by this builder.
			removeSignatureElementInsertListener();
		}
	}

}
