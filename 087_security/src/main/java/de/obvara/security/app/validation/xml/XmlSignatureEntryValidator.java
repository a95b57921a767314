package de.obvara.security.app.validation.xml;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.validation.BasicSignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.method.xml.verification.DocumentScopeURIDereferencer;
import de.obvara.security.method.xml.verification.URIDereferencerChain;
import de.obvara.security.method.xml.verification.X509DataKeySelector;
import de.obvara.security.method.xml.signature.XMLSignatureContainer;
import de.obvara.security.method.xml.signature.XMLSignatureEntry;
import de.obvara.security.method.xml.signature.XMLSignerTools;
import de.obvara.security.signature.CommonSignatureEntryAttributes;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSMathematicalSignature;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSMathematicalSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.apache.jcp.xml.dsig.internal.dom.DefaultUriDereferencer;

/**
 * Verify an {@link XMLSignatureEntry}.
 */
public class XmlSignatureEntryValidator extends BasicSignatureEntryValidator {
	/**
	 * Each validate call overwrites validateContext and xmlSignature, so one instance must not
	 * validate two entries at the same time.
	 */
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Currently registered additional {@link IReferenceProvider}s.
	 */
	private List<IReferenceProvider> additionalReferenceProviders = new ArrayList<>();

	/**
	 * The validation context for the current {@link XMLSignature}.
	 */
	private DOMValidateContext validateContext;

	/**
	 * The current {@link XMLSignature} under validation.
	 */
	private XMLSignature xmlSignature;

	/**
	 * Constructor
	 */
	public XmlSignatureEntryValidator() {
		super();
	}

	/**
	 * Add an additional {@link IReferenceProvider} for this validator.
	 * <p>
	 * An additional {@link IReferenceProvider} may be used to verify references
	 * in addition to those declared in the {@link XMLSignature} under
	 * verification. It may also provider additional ability to resolve
	 * references.
	 *
	 * @param additionalReferenceProvider The additional
	 *            {@link IReferenceProvider} to add.
	 */
	public void addAdditionalReferenceProvider(
			IReferenceProvider additionalReferenceProvider) {
		this.additionalReferenceProviders.add(additionalReferenceProvider);
	}

	private void addInformationToDigestState(Reference reference,
			VSDigest digestState) {
		DigestMethod digestMethod = reference.getDigestMethod();
		// A reference with no digest method leaves the algorithm name unset; digest values and URI
		// are still recorded.
		if (digestMethod != null) {
			digestState.setAlgorithmSpec(new AlgorithmSpec<DigestAlgorithm>(XMLSignerTools.getDigestAlgorithm(digestMethod.getAlgorithm())));
		}
		digestState.setReferenceDigest(reference.getDigestValue());
		digestState.setCalculatedDigest(reference.getCalculatedDigestValue());
		//
		InfoSet xmlInfoSet = new InfoSet("XML Info");
		xmlInfoSet.addInfo(new Info("Reference URI", reference.getURI()));
		xmlInfoSet.addInfo(new Info("Reference Type", reference.getType()));
		digestState.addAdditionalInfoObject(xmlInfoSet);
	}

	/**
	 * Create a {@link DOMValidateContext} from an {@link XMLSignatureEntry}.
	 *
	 * @param entry The {@link XMLSignatureEntry} to create a
	 *        {@link DOMValidateContext} from.
	 * @return A {@link DOMValidateContext} to verify an {@link XMLSignature}.
	 */
	private DOMValidateContext createValidateContext(XMLSignatureEntry entry) {
		DOMValidateContext context = new DOMValidateContext(
				new X509DataKeySelector(), entry.getSignatureElement());
		XMLSignatureContainer signatureContainer = entry.getContainer();
		if (signatureContainer != null) {
			// Without a container, no base URI is set and relative reference URIs are resolved
			// without one.
			context.setBaseURI(signatureContainer.getBaseURI());
		}

		// The default dereferencer is always in the chain; with a signed document, the
		// document-scoped dereferencer is tried first.
		DefaultUriDereferencer defaultUriDereferencer = new DefaultUriDereferencer();
		ILocator signedDocumentLocator = entry.getSignedDocument();
		if (signedDocumentLocator == null) {
			context.setURIDereferencer(defaultUriDereferencer);
		} else {
			context.setURIDereferencer(new URIDereferencerChain(
					new DocumentScopeURIDereferencer(signedDocumentLocator),
					defaultUriDereferencer));
		}
		return context;
	}

	/**
	 * Create a {@link XMLSignature} from the previously created
	 * {@link DOMValidateContext}.
	 *
	 * @return A {@link XMLSignature} to verify.
	 * @throws IOException if this verification is aborted due to un-recoverable
	 *             errors.
	 * @see #createValidateContext(XMLSignatureEntry)
	 */
	private XMLSignature createXMLSignature() throws IOException {
		try {
			XMLSignatureFactory xmlSignatureFactory = XMLSignatureContainer
					.getXmlSignatureFactory();
			// This unmarshals from the current validateContext, so createValidateContext must
			// already have run for the same entry.
			return xmlSignatureFactory.unmarshalXMLSignature(validateContext);
		} catch (MarshalException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * @return a copy of the additional reference providers
	 */
	public List<IReferenceProvider> getAdditionalReferenceProviders() {
		// Returns a copy, so callers cannot change the registered providers through the returned
		// list.
		return new ArrayList<>(additionalReferenceProviders);
	}

	/**
	 * If unmarshalling fails, xmlSignature keeps its previous value (null on first use), and the
	 * invalidated entry is returned without reading it.
	 */
	@Override
	public IVSSignatureEntry validate(ISignatureEntry entry,
			IDigest verificationTimeReference,
			IValidationParameters validationParameters) {
		XMLSignatureEntry xmlEntry = (XMLSignatureEntry) entry;
		VSSignatureEntry vsSignatureEntry = new VSSignatureEntry(xmlEntry);
		//
		validateContext = createValidateContext(xmlEntry);
		try {
			// A MarshalException arrives here as an IOException; the entry is marked invalid and
			// returned without a signature state.
			xmlSignature = createXMLSignature();
		} catch (IOException e) {
			vsSignatureEntry.invalidate(ValidationMessage.createError(e
					.getLocalizedMessage()));
			return vsSignatureEntry;
		}

		VSSignature vsSignature = new VSSignature(verificationTimeReference);
		//
		vsSignature.setSignatureState(verifySignatureValue(xmlEntry));
		vsSignature.addDigestStates(verifyReferenceDigests(xmlEntry));
		//
		vsSignatureEntry.setSignatureState(vsSignature);
		//
		return vsSignatureEntry;
	}

	/**
	 * Verify a digest state.
	 *
	 * @param reference The reference to verify.
	 * @return The calculated digest state
	 */
	private VSDigest verifyReferenceDigest(Reference reference) {
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"validating reference with uri='" + reference.getURI()
							+ "'");
		}
		//
		VSDigest vsDigest = new VSDigest();
		//
		try {
			// state 0 on a matching digest, 3 otherwise
			if (reference.validate(validateContext)) {
				vsDigest.increaseState(IValidationState.STATE_VALID);
			} else {
				// A digest mismatch raises the state to 3, while a thrown XMLSignatureException
				// invalidates the digest instead.
				vsDigest.increaseState(IValidationState.STATE_INVALID);
			}
		} catch (XMLSignatureException e) {
			vsDigest.invalidate(ValidationMessage.createError(e
					.getLocalizedMessage()));
		}
		return vsDigest;
	}

	/**
	 * Verify a {@link List} of references.
	 *
	 * @param references The {@link Reference}s to verify.
	 * @param vsDigests The calculated state of the digests.
	 */
	protected void verifyReferenceDigests(List<Reference> references,
			List<IVSDigest> vsDigests) {
		for (Reference reference : references) {
			VSDigest vsDigest = verifyReferenceDigest(reference);
			//
			addInformationToDigestState(reference, vsDigest);
			//
			vsDigests.add(vsDigest);
		}
	}

	/**
	 * Verify the digests of all references of the current {@link XMLSignature}
	 * and some additional {@link Reference}s provided by a registered
	 * {@link IReferenceProvider}.
	 *
	 * @param signatureEntry The {@link XMLSignatureEntry} that contains the
	 *            current {@link XMLSignature} and the {@link Reference}s to
	 *            verify.
	 * @return The calculated state(s) of the {@link Reference} digests(s).
	 * @see #verifySignatureValue(XMLSignatureEntry)
	 * @see #addAdditionalReferenceProvider(IReferenceProvider)
	 */
	private IVSDigest[] verifyReferenceDigests(XMLSignatureEntry signatureEntry) {
		List<IVSDigest> vsDigests = new ArrayList<>();
		// Verify references defined in the XML signature
		verifyReferenceDigests(xmlSignature.getSignedInfo().getReferences(),
				vsDigests);
		// Verify additional references provided
		for (IReferenceProvider additionalReferenceProvider : getAdditionalReferenceProviders()) {
			// The provider may change the shared context, for example by installing another URI
			// dereferencer, before its references are resolved.
			additionalReferenceProvider.setupContext(validateContext);
			try {
				verifyReferenceDigests(
						additionalReferenceProvider.getReferences(xmlSignature),
						vsDigests);
			} finally {
				// This runs even when getReferences or a digest check throws, so a provider's
				// context changes never reach the next provider.
				additionalReferenceProvider.resetContext(validateContext);
			}
		}
		// Signature references come first in the array, followed by each provider's references in
		// the order the providers were registered.
		return vsDigests.toArray(new IVSDigest[vsDigests.size()]);
	}

	/**
	 * Verify the mathematical signature.
	 *
	 * @param signatureEntry The {@link XMLSignatureEntry} that contains the
	 *            current {@link XMLSignature} to verify.
	 * @return The calculated state of the {@link XMLSignature} mathematical
	 *         signature.
	 * @see #verifyReferenceDigests(XMLSignatureEntry)
	 */
	private IVSMathematicalSignature verifySignatureValue(
			XMLSignatureEntry signatureEntry) {
		VSMathematicalSignature vsMathematicalSignature = null;
		//
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"validating signature with id='" + xmlSignature.getId()
							+ "'");
		}
		//
		XMLSignature.SignatureValue value = xmlSignature.getSignatureValue();
		try {
			// state 0 on a valid signature value, 3 otherwise
			if (value.validate(validateContext)) {
				vsMathematicalSignature = new VSMathematicalSignature(IValidationState.STATE_VALID);
			} else {
				vsMathematicalSignature = new VSMathematicalSignature(IValidationState.STATE_INVALID);
			}
		} catch (XMLSignatureException e) {
			// An exception gives the same state 3 as a mismatch, and the exception message is kept
			// as an error on the result.
			vsMathematicalSignature = new VSMathematicalSignature(IValidationState.STATE_INVALID);
			vsMathematicalSignature.addMessage(ValidationMessage
					.createError(e.getLocalizedMessage()));
		}
		// The raw value and the algorithm and XPath details are recorded whether or not validation
		// passed.
		vsMathematicalSignature.setSignature(value.getValue());
		vsMathematicalSignature.setSignatureAlgorithmSpec(signatureEntry
				.getSignatureAlgorithmSpec());
		vsMathematicalSignature.setHashAlgorithmSpec(signatureEntry
				.getHashAlgorithmSpec());
		//
		InfoSet xmlInfoSet = new InfoSet("XML Info");
		xmlInfoSet.addInfo(new Info("Signature Id", xmlSignature.getId()));
		// Besides building the report, this writes the signature id back onto the entry as an
		// attribute.
		CommonSignatureEntryAttributes.setXMLSignatureValueId(
				signatureEntry, xmlSignature.getId());
		xmlInfoSet.addInfo(new Info("Signature XPath", signatureEntry
				.getXPathToSignatureNode()));
		CommonSignatureEntryAttributes.setXMLSignatureElementXPath(signatureEntry, signatureEntry
				.getXPathToSignatureNode());
		vsMathematicalSignature.addAdditionalInfoObject(xmlInfoSet);
		//
		return vsMathematicalSignature;
	}

}
