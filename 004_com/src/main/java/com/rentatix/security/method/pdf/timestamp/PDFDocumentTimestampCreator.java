/*
 * Adds a PDF timestamp to the current document and returns a signature container for it.
 * basicCreateTimestamp builds a signer from the PAdES LTV timestamp factory, handing it build
 * properties, digester and timestamp device. The signer writes into a temporary locator sized by
 * the source length, then the document is saved to the destination locator. On failure each
 * exception becomes a DocumentTimestampException, the temp locator is deleted, and the document is
 * restored from its source locator before the exception is thrown. When the base authorization
 * check fails, a license query is tried, which watermarks and saves the document.
 */
package com.rentatix.security.method.pdf.timestamp;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.application.pdf.watermark.WaterMarkCreator;
import com.rentatix.claptz.common.license.ClaptzLicenseTools;
import com.rentatix.document.pdf.PageProcessorTools;
import com.rentatix.security.document.timestamp.CommonDocumentTimestampCreator;
import com.rentatix.security.document.timestamp.DocumentTimestampException;

import de.obvara.app.application.Application;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.design.CommonAnnotationReference;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.PDBuildData;
import de.obvara.pdf.pd.PDBuildProperties;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.signature.signing.DSFactoryPAdESLTVTimestamp;
import de.obvara.pdf.signature.signing.IPDDocumentSigner;
import de.obvara.security.method.pdf.signature.PDDocumentSignerParameters;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.TempTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.system.SystemTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PDFDocumentTimestampCreator
		extends CommonDocumentTimestampCreator {
	/**
	 * Argument key read by isEmbedFonts; when the argument is absent, fonts are embedded.
	 */
	public static final String ARG_EMBEDFONTS = "embedFonts";

	/**
	 * Argument key that names the target signature field for getFieldReference.
	 */
	public static final String ARG_FIELD = "field";

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * 32 * 1024 * 1024 = 33,554,432 bytes; sources longer than this get a file-backed temp locator
	 * instead of an in-memory one.
	 */
	private static final long TEMP_LOCATOR_MAX_MEMORY_SIZE = 32 * 1024 * 1024;

	/**
	 * Find the field reference identified by the "field" key in the argument list.
	 * If not found return null.
	 * 
	 * @param args
	 * @return The field reference or null if not found.
	 * @throws ConversionException
	 */
	public static IFieldReference getFieldReference(IArgs args) throws ConversionException {
		IDocument document = null;
		try {
			// An IOException while locating the document is treated like a missing document, so
			// the method returns null rather than failing.
			document = DocumentTools.getDocumentOrCurrent(args, "document");
		} catch (IOException e) {
			// ignore - document stays null
		}
		if (document == null) {
			// nothing we can do
			return null;
		}
		PDDocument pddocument = (de.obvara.pdf.pd.PDDocument) document.getImpl();
		// Each call starts from an empty cache, including the two calls made during rollback.
		HashMap<Object, Object> cache = new HashMap<Object, Object>();
		Map<Object, Object> fieldProperties = new HashMap<Object, Object>();
		// Restricts the lookup to signature fields.
		fieldProperties.put("fieldType", "Sig");
		return PageProcessorTools.getFieldReference(args, ARG_FIELD, null, pddocument,
				PageProcessorTools.createRangeContext(document), cache, fieldProperties);
	}

	public PDFDocumentTimestampCreator(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected ISignatureContainer basicCreateTimestamp() throws DocumentTimestampException {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("internal signing document:" + getShortName()); //$NON-NLS-1$
		}
		// Kept so that a failed signing can restore the document from it.
		ILocator sourceLocator = getDocument().getLocator();
		ILocator destinationLocator = createDestinationLocator();
		// If the length cannot be read, len stays 0, which selects an in-memory temp locator.
		long len = 0;
		try {
			len = sourceLocator.getLength();
		} catch (IOException e) {
			// ignored
		}
		ILocator tempLocator = getTempLocator(destinationLocator, len);
		IPDDocumentSigner signer = null;
		PDDocument document = (de.obvara.pdf.pd.PDDocument) getDocument().getImpl();
		// Every catch branch assigns this, so after the try it holds the failure to rethrow; the
		// success path returns inside the try and never reaches the rollback.
		DocumentTimestampException exception;
		try {
			signer = createPDDocumentTimestampCreator();
			// Signing, saving and container creation run in this order; a failure at any step
			// skips the rest.
			signer.sign(document, tempLocator, createPDDocumentSignerParameters());
			saveSignedDocument(destinationLocator);
			return PDFSignatureContainer.createSignatureContainer(document);
		} catch (ConversionException e) {
			exception = new DocumentTimestampException(e.getLocalizedMessage(), e);
		} catch (SecurityApplicationException e) {
			exception = new DocumentTimestampException(e.getLocalizedMessage(), e);
		} catch (DocumentTimestampException e) {
			exception = e;
		} catch (IOException e) {
			String message = Msg.getString("PDFDocumentTimestampCreator.ExIO", new Object[] { e.getLocalizedMessage() }); //$NON-NLS-1$
			exception = new DocumentTimestampException(message, e);
		} catch (Exception e) {
			String message = Msg.getString("PDFDocumentTimestampCreator.ExUnexpected", new Object[] {}); //$NON-NLS-1$
			if (!StringTools.isEmpty(e.getMessage())) {
				message += " - " + e.getLocalizedMessage(); //$NON-NLS-1$
			}
			exception = new DocumentTimestampException(message, e);
		} finally {
			// Runs on success and failure alike, so deleting the temp locator is always attempted;
			// a delete error is swallowed so it cannot replace the result or the pending
			// exception.
			try {
				tempLocator.delete();
			} catch (IOException e) {
			}
		}
		// restore the document state before reporting the failure
		rollback(document, sourceLocator);
		throw exception;
	}

	/**
	 * Fills two build entries for the signer: App with product name, OS name and release 400, and
	 * PubSec with release 400, V set to 1 and the non-embedded-font warning turned off.
	 */
	protected PDBuildProperties createBuildProperties() {
		// the product name stays null unless the running application is a CommonApplication
		String productName = null;
		if (Application.get() instanceof CommonApplication) {
			productName = ((CommonApplication) Application.get()).getTitle();
		}
		String productOS = SystemTools.getOSName();
		int productVersion = 400;
		PDBuildProperties buildProperties = PDBuildProperties.META.createNew();
		{
			PDBuildData buildData = PDBuildData.META.createNew();
			buildProperties.setApp(buildData);
			buildData.setName(productName);
			buildData.setOS(productOS);
			buildData.setR(productVersion);
		}
		{
			PDBuildData buildData = PDBuildData.META.createNew();
			buildProperties.setPubSec(buildData);
			buildData.setR(productVersion);
			buildData.setV(1);
			buildData.setNonEFontNoWarn(true);
		}
		return buildProperties;
	}

	protected PDDocumentSignerParameters createPDDocumentSignerParameters() throws ConversionException {
		PDDocumentSignerParameters parameters = new PDDocumentSignerParameters();
		IFieldReference fieldReference = getFieldReference(getArgs());
		parameters.setFieldReference(fieldReference);
		return parameters;
	}

	/**
	 * Builds the signer's construction arguments and asks the signer factory for an instance; an
	 * ObjectCreationException becomes a DocumentTimestampException.
	 */
	protected IPDDocumentSigner createPDDocumentTimestampCreator() throws DocumentTimestampException {
		IArgs args = Args.create();
		args.put("appearanceCreator", getAppearanceCreator());
		args.put("buildProperties", createBuildProperties());
		args.put("digester", getDigester());
		args.put("timestampDevice", getTimestampDevice());
		try {
			return getPDDocumentSignerFactory().createInstance(args);
		} catch (ObjectCreationException e) {
			throw new DocumentTimestampException();
		}
	}

	/**
	 * Returns null here, and that null is passed to the signer under "appearanceCreator"; a
	 * subclass can override it to supply one.
	 */
	protected IAppearanceCreator getAppearanceCreator() throws DocumentTimestampException {
		return null;
	}

	/**
	 * The unchecked cast exposes the PAdES LTV timestamp factory as a typed signer factory;
	 * overriding this changes the signer built by createPDDocumentTimestampCreator.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected IFactory<IPDDocumentSigner> getPDDocumentSignerFactory() {
		return (IFactory) DSFactoryPAdESLTVTimestamp.get();
	}

	/**
	 * @param locator The destination locator.
	 * @param destLen The expected size of the data.
	 * 
	 * @return A locator we can use as a temp locator. If we think the destination
	 *         could be really big,it may go into a temp file rather than in
	 *         memory.
	 */
	private ILocator getTempLocator(final ILocator locator, long destLen)
			throws DocumentTimestampException {
		// Example: a 40 MB source (41,943,040 bytes) exceeds the limit and gets a temp file named
		// after the destination's local name and type; a 1 MB source stays in a ByteArrayLocator.
		if (destLen > TEMP_LOCATOR_MAX_MEMORY_SIZE) {
			Log.log(Level.WARN, //
					"temporary data for a rollback exceeds " + 32 + " MB, using a temporary file"); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				File file = TempTools.createTempFile(locator.getLocalName(), locator.getType());
				return new FileLocator(file);
			} catch (IOException e) {
				throw new DocumentTimestampException(e.getMessage(), e);
			}
		}
		return new ByteArrayLocator(null, locator.getLocalName(), locator.getType());
	}

	@Override
	protected boolean isAppend() {
		return false;
	}

	@Override
	protected final boolean isAuthorized() {
		// When the base check fails, the license query decides; if it passes, the document is
		// watermarked and saved, and only a failed save then denies authorization.
		if (!super.isAuthorized()) {
			if (!ClaptzLicenseTools.markQuery(getFactory())) {
				return false;
			}
			WaterMarkCreator watermarkCreator = WaterMarkCreator.get();
			watermarkCreator.doMark(getDocument());
			try {
				getDocument().invoke("save", Args.create());
			} catch (MethodException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * No attachment is created for a PDF timestamp.
	 */
	@Override
	protected boolean isCreateAttachment() {
		return false;
	}

	/**
	 * Should this signature embed fonts for its appearance.
	 * 
	 * @return - should we embed fonts for this signature?
	 */
	public boolean isEmbedFonts() {
		// Defaults to true when "embedFonts" is absent from the arguments.
		return ArgTools.getBool(getArgs(), ARG_EMBEDFONTS, true);
	}

	@Override
	protected boolean isOverwrite() {
		return true;
	}

	/**
	 * Rollback the incremental save.
	 * 
	 * @param document
	 * @param locator
	 */
	private void rollback(PDDocument document, ILocator locator) {
		try {
			// After restoring, the signature field's annotation is refreshed when it is a
			// CommonAnnotationReference; errors are only logged, so the caller still throws the
			// original exception.
			document.restore(locator);
			if (getFieldReference(getArgs()) instanceof CommonAnnotationReference) {
				CommonAnnotationReference ar = (CommonAnnotationReference) getFieldReference(getArgs());
				ar.refresh();
			}
		} catch (ConversionException | COSLoadException | IOException ignore) {
			Log.log(Level.WARN, "rollback failed", ignore); //$NON-NLS-1$
		}
	}

	protected void saveSignedDocument(ILocator locator) throws IOException {
		IArgs args = Args.create();
		args.put("locator", locator);
		try {
			getDocument().invoke("save", args);
		} catch (MethodException e) {
			// A MethodException without a cause is wrapped itself; an IOException cause is
			// rethrown unchanged, and any other cause is wrapped in a new IOException.
			Throwable cause = e.getCause() == null ? e : e.getCause();
			if (cause instanceof IOException) {
				throw (IOException) cause;
			}
			throw new IOException(cause);
		}
	}

}
