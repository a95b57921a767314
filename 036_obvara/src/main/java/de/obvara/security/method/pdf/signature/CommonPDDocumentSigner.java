/*
 * Signs a PDDocument in two phases. In the first phase, sign checks permissions unless they are
 * skipped, finds or creates the signature field and its appearance, and allocates a PDSignature
 * through the subclass hook basicCreatePDSignature. It then applies the modifiers, initializes the
 * encoder and saves the document. The second phase runs when the encoder's conversation completes:
 * documentSigned wraps the document in a PDFSignatureContainer, hands the entry for the new
 * signature to every registered finalizer in the order they were added, and saves again if the
 * document became dirty. Errors are returned as failed conversations rather than thrown.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.app.acroform.FormHandlerFactory;
import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.cos.COSRuntimeException;
import de.obvara.pdf.design.widget.IFieldDefinition;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.design.widget.NewFieldReference;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDBuildProperties;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISignatureContainerEntryProcessor;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.monitor.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public abstract class CommonPDDocumentSigner implements IPDDocumentSigner {

	final static protected Logger Log = LoggerFactory
			.getLogger(CommonPDDocumentSigner.class);

	/**
	 * Null until setBuildProperties is called; createPDSignature passes whatever is held here to
	 * each new signature, so set it before calling sign.
	 */
	private PDBuildProperties buildProperties;

	/**
	 * Processors that doFinalize runs once the encoder finishes, in the order they were added;
	 * duplicates are kept and run twice.
	 */
	private final List<ISignatureContainerEntryProcessor> finalizer = new ArrayList<>();

	/**
	 * Supplies the conversation whose completion triggers documentSigned; fixed at construction.
	 */
	private final IPDDocumentSignatureEncoder encoder;

	protected CommonPDDocumentSigner(IPDDocumentSignatureEncoder encoder) {
		super();
		this.encoder = encoder;
	}

	public void addFinalizer(ISignatureContainerEntryProcessor finalizer) {
		this.finalizer.add(finalizer);
	}

	protected abstract PDSignature basicCreatePDSignature();

	/**
	 * Check the permission to sign the given <code>pdDocument</code>. A
	 * SecurityApplicationException should be thrown, if the signing isn't
	 * permitted.
	 * 
	 * This method is intentionally "protected", to be called by sign.
	 * 
	 * @param pdDocument
	 * 
	 * @throws SecurityApplicationException
	 */
	protected void checkPermissions(PDDocument pdDocument)
			throws SecurityApplicationException {
	}

	protected PDSignature createPDSignature(PDDocument pdDocument,
			PDDocumentSignerParameters parameters) {
		// The field is resolved first so that preparePDSignature can be given it and the form
		// handler can store the new signature as its value.
		PDAFSignatureField signatureField = createPDSignatureAppearance(
				pdDocument, parameters);
		// allocate the signature value
		final PDSignature signature = basicCreatePDSignature();
		// This may be null if setBuildProperties was never called.
		signature.setBuildProperties(getBuildProperties());
		// Hook for subclasses; empty by default.
		preparePDSignature(signature, signatureField, pdDocument, parameters);
		// set the value into the signature field
		FormHandlerFactory.get().createFormHandler(pdDocument, null)
				.setFieldValue(signatureField, signature);
		return signature;
	}

	/**
	 * Look up the signature field, or create an invisible one if no field
	 * reference is given. Build the signature appearance if there is an
	 * appearance creator and the field is visible.
	 * 
	 * @param pdDocument
	 * @param parameters
	 * @return The signature field.
	 */
	protected PDAFSignatureField createPDSignatureAppearance(
			PDDocument pdDocument, PDDocumentSignerParameters parameters) {
		IFieldDefinition fieldDefinition = parameters.getFieldDefinition();
		if (fieldDefinition != null) {
			// An explicit field definition takes precedence over a field reference; its field is
			// returned as is, with no appearance built, and the cast fails if the field is not a
			// signature field.
			PDAFSignatureField signatureField = (PDAFSignatureField) fieldDefinition
					.getField();
			if (signatureField == null) {
				throw new IllegalArgumentException("signature field '"
						+ fieldDefinition.getFieldName() + "' doesn't exist");
			}
			return signatureField;
		}
		IFieldReference fieldRef = parameters.getFieldReference();
		// create signature field on demand
		if (fieldRef == null) {
			Log.debug("no field position set, creating invisible signature." //$NON-NLS-1$
			);
			// Fallback when no position is given: a new field reference named Sig is built on the
			// document.
			fieldRef = new NewFieldReference(pdDocument, "Sig"); //$NON-NLS-1$
		}
		PDAFSignatureField signatureField = (PDAFSignatureField) fieldRef
				.getField();
		if (signatureField == null) {
			throw new IllegalArgumentException("signature field '"
					+ fieldRef.getFieldName() + "' doesn't exist");
		}
		// The appearance is built only when a creator is set and the reference reports itself
		// visible.
		if (parameters.getAppearanceCreator() != null && fieldRef.isVisible()) {
			AppearanceCreatorTools.setAppearanceCreator(signatureField,
					parameters.getAppearanceCreator());
			AppearanceCreatorTools.createAppearance(signatureField);
		}
		return signatureField;
	}

	protected PDFSignatureContainer documentSigned(PDDocument pdDocument,
			PDSignature signatureValue, ISignatureData result)
			throws SecurityApplicationException, IOException {
		// Called from the conversation chain in sign after the encoder has produced its result;
		// target is the container entry that matches signatureValue.
		PDFSignatureContainer container = PDFSignatureContainer
				.createSignatureContainer(pdDocument);
		ISignatureContainerEntry target = container.getEntry(signatureValue);
		// run the finalizers
		doFinalize(target, result);
		// Finalizers may change the document, so it is saved again only if that happened.
		if (pdDocument.isDirty()) {
			pdDocument.save();
		}
		return container;
	}

	protected void doFinalize(ISignatureContainerEntry target,
			ISignatureData result) throws SecurityApplicationException,
			IOException {
		// getFinalizer returns a copy, so a finalizer added while this loop runs is not visited.
		for (ISignatureContainerEntryProcessor each : getFinalizer()) {
			each.process(this, target, result);
		}
	}

	protected void doModify(PDSignature signatureValue,
			List<ISignatureModifier> modifier)
			throws SecurityApplicationException {
		// Modifiers come from the parameters and run in list order, each seeing the changes made
		// by the ones before it.
		for (ISignatureModifier each : modifier) {
			each.modify(this, signatureValue);
		}
	}

	public PDBuildProperties getBuildProperties() {
		return buildProperties;
	}

	public IPDDocumentSignatureEncoder getEncoder() {
		return encoder;
	}

	public List<ISignatureContainerEntryProcessor> getFinalizer() {
		// Returns a copy, so callers cannot change the registered list through the result.
		return new ArrayList<>(finalizer);
	}

	protected PDSignature prepareDocument(PDDocument pdDocument,
			PDDocumentSignerParameters parameters)
			throws SecurityApplicationException {
		// Order matters: the modifiers run on the fully created signature before the encoder is
		// initialized with it, so their changes are already present for the encoder.
		PDSignature signatureValue = createPDSignature(pdDocument, parameters);
		doModify(signatureValue, parameters.getModifier());
		// we only tell the target a ByteRange but no SignatureData, because we
		// don't have it calculated yet.
		getEncoder().initialize(pdDocument, signatureValue);
		return signatureValue;
	}

	protected void preparePDSignature(PDSignature signatureValue,
			PDAFSignatureField signatureField, PDDocument pdDocument,
			PDDocumentSignerParameters parameters) {
	}

	protected void saveDocument(PDDocument pdDocument, ILocator locator)
			throws IOException {
		ILocator saveLocator;
		// A null locator means the document is saved back to its own locator.
		if (locator == null) {
			saveLocator = pdDocument.getLocator();
		} else {
			saveLocator = locator;
		}
		// The level check avoids building the message string when trace logging is off.
		if (Log.isEnabledForLevel(Level.TRACE)) {
			Log.trace("saving document to '" + saveLocator.getPath() + "'"); //$NON-NLS-1$
		}
		pdDocument.save(saveLocator);
	}

	/**
	 * @param buildProperties
	 *            The buildProperties to set.
	 */
	public void setBuildProperties(PDBuildProperties buildProperties) {
		this.buildProperties = buildProperties;
	}

	@Override
	public IConversation<PDFSignatureContainer> sign(PDDocument pdDocument,
			ILocator locator, PDDocumentSignerParameters parameters) {
		try {
			//
			// workflow:
			//
			// 1. check permissions to sign this document
			// 2. create and prepare the PDSignature, initialize the encoder
			// 3. save the document
			// 4. finish the signed document when the encoder conversation
			// completes
			//
			if (!parameters.isSkipPermissionCheck()) {
				// Runs before anything in the document is touched, so a refusal leaves the
				// document unchanged.
				checkPermissions(pdDocument);
			}
			PDSignature signature = prepareDocument(pdDocument, parameters);
			Trace.get().sample(Level.DEBUG, "CommonPDDocumentSigner prepared");
			saveDocument(pdDocument, locator);
			Trace.get().sample(Level.DEBUG, "CommonPDDocumentSigner saved");
			// signed document
			IConversation<ISignatureData> encoderConversation = getEncoder()
					.getConversation();
			// sign returns as soon as the document is saved; the returned conversation completes
			// only after the encoder's conversation does and documentSigned has run.
			return encoderConversation
					.thenApply((result) -> documentSigned(pdDocument,
							signature, result));
		} catch (COSRuntimeException e) {
			// A COSRuntimeException that carries an IOException fails with that cause. Any other
			// cause is wrapped in a new IOException with the cause's message, and without a cause
			// the exception itself is the failure.
			if (e.getCause() instanceof IOException) {
				return Conversation.failed((IOException) e.getCause());
			}
			if (e.getCause() != null) {
				return Conversation.failed(new IOException(e.getCause()
						.getLocalizedMessage(), e.getCause()));
			}
			return Conversation.failed(e);
		} catch (IOException e) {
			// An IOException that only wraps a SecurityApplicationException is unwrapped, so
			// callers see the security error directly.
			if (e.getCause() instanceof SecurityApplicationException) {
				return Conversation.failed((SecurityApplicationException) e
						.getCause());
			}
			return Conversation.failed(e);
		} catch (SecurityApplicationException e) {
			return Conversation.failed(e);
		}
	}
}
