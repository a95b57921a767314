package de.obvara.pdf.signature.signing;

import de.obvara.pdf.app.acroform.FormHandlerFactory;
import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.cos.COSRuntimeException;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.design.widget.NewFieldReference;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDBuildProperties;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISignatureContainerEntryProcessor;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.monitor.Trace;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An abstract implementation offering common functionality for all implementations.
 * 
 */
public abstract class CommonPDDocumentSigner implements IPDDocumentSigner {

	protected static final ILogger Log = PACKAGE.Log;

	private IAppearanceCreator appearanceCreator;

	private PDBuildProperties buildProperties;

	private final IPDDocumentSignatureEncoder encoder;
	/**
	 * a list of finishers called after signing
	 */
	private final List<ISignatureContainerEntryProcessor> postProcessors = new ArrayList<ISignatureContainerEntryProcessor>();

	protected CommonPDDocumentSigner(IPDDocumentSignatureEncoder encoder) {
		super();
		this.encoder = encoder;
	}

	/**
	 * Add a finisher to be called when the signing process has finished
	 * 
	 * @param postProcessor
	 */
	public void addPostProcessor(ISignatureContainerEntryProcessor postProcessor) {
		postProcessors.add(postProcessor);
	}

	/**
	 * Create a new PDSignature that represents the signatureContainer. This object
	 * will use the {@link #encoder} to handle all operations concerning the pieces
	 * of actual data.
	 * 
	 * @return a new instance of {@link PDSignature} to be used by the {@link #encoder}
	 */
	abstract protected PDSignature basicCreatePDSignature();

	/**
	 * Check permissions to allow the document to be signed.
	 * 
	 * @param document
	 * @throws SecurityApplicationException
	 */
	protected void checkPermissions(PDDocument document)
			throws SecurityApplicationException {
		// no-operation by default
	}

	/**
	 * Look up the referenced signature field (a new invisible one if no field is
	 * referenced), create its appearance if visible, and set a new signature object
	 * as the field value.
	 * 
	 * @param document
	 * @param signatureParameters
	 * @return The signature
	 */
	protected PDSignature createPDSignature(PDDocument document,
			PDDocumentSignerParameters signatureParameters) {
		IFieldReference fieldReference = signatureParameters.getFieldReference();
		if (fieldReference == null) {
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("no field position set, creating invisble signature position.");
			}
			// create default field name for an invisible signature field
			fieldReference = new NewFieldReference(document, "Sig");
		}
		// A field that is not a signature field fails here with a ClassCastException.
		PDAFSignatureField field = (PDAFSignatureField) fieldReference.getField();
		if (field == null) {
			throw new IllegalArgumentException(
					"referenced signature field doesn't exist");
		}
		// Appearances are created only for visible fields and only when a creator is set.
		if ((getAppearanceCreator() != null) && fieldReference.isVisible()) {
			AppearanceCreatorTools.setAppearanceCreator(field, getAppearanceCreator());
			AppearanceCreatorTools.createAppearance(field);
		}
		// create the PDSignature object that will be connected to the document
		PDSignature signature = basicCreatePDSignature();
		signature.setBuildProperties(getBuildProperties());
		preparePDSignature(signature, field, document, signatureParameters);
		// set the field value through the form handler API
		FormHandlerFactory.get().createFormHandler(document, null)
				.setFieldValue(field, signature);

		return signature;
	}

	/**
	 * @return the appearanceCreator
	 */
	public IAppearanceCreator getAppearanceCreator() {
		return appearanceCreator;
	}

	/**
	 * @return the buildProperties
	 */
	public PDBuildProperties getBuildProperties() {
		return buildProperties;
	}

	/**
	 * @return the encoder
	 */
	public IPDDocumentSignatureEncoder getEncoder() {
		return encoder;
	}

	/**
	 * A list of finishers.
	 * 
	 * @return a copy of the list of processors for {@link ISignatureContainerEntry} objects.
	 */
	public List<ISignatureContainerEntryProcessor> getPostProcessors() {
		// Iterating a copy lets a processor add post processors without a
		// ConcurrentModificationException; those run only on the next signing.
		return new ArrayList<ISignatureContainerEntryProcessor>(postProcessors);
	}

	/**
	 * After the signing process performs additional post-processing.
	 * 
	 * @throws SecurityApplicationException
	 * @throws IOException
	 */
	protected void postProcess(ISignatureContainerEntry signatureEntry)
			throws SecurityApplicationException, IOException {
		// apply finishers introducing additional validation etc.
		for (ISignatureContainerEntryProcessor postProcessingProcessor : getPostProcessors()) {
			postProcessingProcessor.process(this, signatureEntry, null);
		}
	}

	/**
	 * Prepare the document prior content creation is started.
	 * 
	 * The signature is created in the document and initialized by the encoder.
	 * 
	 * @param document
	 * @param signatureParameters
	 * @return the assigned signature
	 */
	protected PDSignature prepareDocument(PDDocument document,
			PDDocumentSignerParameters signatureParameters) {
		// create the signature on the document
		PDSignature signature = createPDSignature(document, signatureParameters);

		// the encoder initializes the signature
		getEncoder().initialize(signature, document);
		return signature;
	}

	/**
	 * Hook to prepare the signature before it is set as the field value.
	 * 
	 * @param signature
	 *          the PDSignature to be constructed
	 * @param field
	 *          the PDField representing the field to sign
	 * @param document
	 * @param signatureParameters
	 */
	protected void preparePDSignature(PDSignature signature, PDAFSignatureField field,
			PDDocument document, PDDocumentSignerParameters signatureParameters) {
		// do nothing usually
	}

	/**
	 * Save the document to the locator, or to its own locator if none is given.
	 * 
	 * @param document
	 * @param locator
	 * @throws IOException
	 */
	protected void saveDocument(PDDocument document, ILocator locator)
			throws IOException {
		// With no locator the document is saved over its own source.
		ILocator location = locator == null ? document.getLocator() : locator;
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("saving document to '" + location.getFullName() + "'");
		}
		document.save(location);
	}

	/**
	 * @param appearanceCreator
	 *          the appearanceCreator to set
	 */
	public void setAppearanceCreator(IAppearanceCreator appearanceCreator) {
		this.appearanceCreator = appearanceCreator;
	}

	/**
	 * @param buildProperties
	 *          the buildProperties to set
	 */
	public void setBuildProperties(PDBuildProperties buildProperties) {
		this.buildProperties = buildProperties;
	}

	/**
	 * Sign using the default parameters.
	 * 
	 * @param document
	 * @param documentLocator
	 * @throws SecurityApplicationException
	 * @throws IOException
	 */
	public void sign(PDDocument document, ILocator documentLocator)
			throws SecurityApplicationException, IOException {
		sign(document, documentLocator, PDDocumentSignerParameters.DEFAULT);
	}

	/**
	 * @see IPDDocumentSigner#sign(PDDocument, ILocator, PDDocumentSignerParameters)
	 */
	@Override
	public void sign(PDDocument document, ILocator documentLocator,
			PDDocumentSignerParameters signatureParameters)
			throws IOException, SecurityApplicationException {
		// Permissions are checked before anything in the document is changed.
		if (!signatureParameters.isSkipPermissionCheck()) {
			checkPermissions(document);
		}
		try {
			// create signature
			PDSignature signature = prepareDocument(document, signatureParameters);
			Trace.get().sample(Level.DEBUG, "CommonPDDocumentSigner prepared");
			// Saving produces the signature bytes through the proxies, so the entry can be read
			// only after this.
			saveDocument(document, documentLocator);
			Trace.get().sample(Level.DEBUG, "CommonPDDocumentSigner saved");
			ISignatureContainerEntry signatureEntry = PDFSignatureContainer
					.createSignatureContainer(document).getEntry(signature);
			postProcess(signatureEntry);
			// save again if post-processing changed the document
			if (document.isDirty()) {
				document.save();
			}
		} catch (COSRuntimeException e) {
			// Runtime wrappers from the COS layer are unwrapped so callers see IOException; a
			// COSRuntimeException with no cause is rethrown unchanged.
			if (e.getCause() instanceof IOException) {
				throw (IOException) e.getCause();
			}
			if (e.getCause() != null) {
				throw new IOException(e.getCause().getLocalizedMessage(), e.getCause());
			}
			throw e;
		} catch (IOException e) {
			// Signing failures wrapped into IOException by the content proxy are given back to
			// callers as SecurityApplicationException.
			if (e.getCause() instanceof SecurityApplicationException) {
				throw (SecurityApplicationException) e.getCause();
			}
			throw e;
		}
	}
}
