/*
 * Signs a PDF document in place through a pluggable low-level signer. Static helpers read the
 * signer args and turn them into a field reference, permissions, a lock, a format factory and
 * flags. basicSign brings these together: it picks an output locator, allocates a temporary
 * locator, runs the optional preprocessor, builds the low-level signer from the factory given to
 * setPDDocumentSignerFactory, signs, saves and wraps the result in a signature container. Most
 * failures become a DocumentSignerException, and the PD document is then restored from its input
 * locator. The expanded additional-info set is built once and shared by the signer args and the
 * template resolver.
 */
package com.rentatix.security.method.pdf.signing;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.application.pdf.watermark.WaterMarkCreator;
import com.rentatix.claptz.common.license.ClaptzLicenseTools;
import com.rentatix.document.pdf.FormFilter;
import com.rentatix.document.pdf.PageProcessorTools;
import com.rentatix.security.document.signing.DeviceBasedDocumentSigner;
import com.rentatix.security.document.signing.DocumentSignerException;
import com.rentatix.security.document.signing.SameDocumentLocatorStrategy;
import com.rentatix.security.document.signing.SignatureLocatorCreationStrategy;
import com.rentatix.security.document.signing.SignedDocManipulationException;

import de.obvara.app.application.Application;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.design.CommonAnnotationReference;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.PDBuildData;
import de.obvara.pdf.pd.PDBuildProperties;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignatureLock;
import de.obvara.security.method.pdf.common.PDFAdditionalInfoSet;
import de.obvara.pdf.signature.signing.EnumPermissions;
import de.obvara.pdf.signature.signing.IPDDocumentSigner;
import de.obvara.security.method.pdf.signature.PDDocumentSignerParameters;
import de.obvara.security.method.pdf.signature.PDDocumentSignerTools;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.processor.model.IProcessor;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.additionalinfo.IAdditionalInfo;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.file.TempTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.system.SystemTools;
import de.obvara.tools.tag.Tag;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PDFDocumentSigner extends DeviceBasedDocumentSigner {

	public static final String ARG_EMBEDFONTS = "embedFonts";

	public static final String ARG_FIELD = "field";

	public static final String ARG_SIGNATURE_LABEL = "signatureLabel";

	public static final String ARG_CERTIFICATIONSIGNATURE = "certificationSignature";

	public static final String ARG_SKIPPERMISSIONCHECK = "skipPermissionCheck";

	public static final String ARG_PERMISSIONS = "permissions";

	public static final String ARG_PREPROCESSOR = "preprocessor";

	public static final String ARG_LOCK = "lock";

	private static final ILogger Log = PACKAGE.Log;

	public static final String ARG_LOCK_FIELDS = "fields";

	public static final String ARG_LOCK_FILTER = "filter";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final long TEMP_LOCATOR_MAX_MEMORY_SIZE = 33554432L;

	/**
	 * Returns null when the lock args have no filter entry, so lock args holding only a field list
	 * produce no lock at all.
	 */
	protected static PDSignatureLock createSignatureLock(IArgs args) {
		if (args.get(ARG_LOCK_FILTER) == null) {
			return null;
		}
		PDSignatureLock result = PDSignatureLock.META
				.createNew();
		// the default is All
		COSName action = PDSignatureLock.CN_All;
		// Any filter item other than the three tested below leaves the action at All.
		FormFilter filter = (FormFilter) ArgTools.getEnumItem(args,
				FormFilter.META, ARG_LOCK_FILTER, FormFilter.ALL.getId());
		if (filter == FormFilter.ALL) {
			action = PDSignatureLock.CN_All;
		} else if (filter == FormFilter.INCLUDE) {
			action = PDSignatureLock.CN_Include;
		} else if (filter == FormFilter.EXCLUDE) {
			action = PDSignatureLock.CN_Exclude;
		}
		result.cosSetAction(action);
		// Field names come from the fields entry, and an empty list is set when that entry is
		// absent.
		result.setFields(ArgTools.getList(args,
				ARG_LOCK_FIELDS, new ArrayList<String>()));
		return result;
	}

	public static final String ARG_FORMAT = "format";

	/**
	 * Same as the two-argument form, with an empty extra resolver map.
	 */
	public static IFieldReference getFieldReference(IArgs args)
			throws ConversionException {
		return getFieldReference(args, Collections.EMPTY_MAP);
	}

	/**
	 * Returns null when no document is found under the document key or as the current document,
	 * including when that lookup throws IOException. Otherwise it resolves the field arg against
	 * the PD document, passing the caller's resolver map together with one that binds fieldType to
	 * Sig.
	 */
	public static IFieldReference getFieldReference(IArgs args,
			Map extraResolver2) throws ConversionException {
		IDocument document = null;
		try {
			document = DocumentTools.getDocumentOrCurrent(args, "document");
		} catch (IOException e) {
			// can occur
		}
		if (document == null) {
			return null;
		}
		// The cast requires the document's implementation to be a PDDocument.
		PDDocument doc = (PDDocument) document.getImpl();
		Map myResolver2 = new HashMap();
		myResolver2.put("fieldType", "Sig");
		return PageProcessorTools.getFieldReference(args, ARG_FIELD, null, doc,
				PageProcessorTools.createRangeContext(document),
				extraResolver2, myResolver2);
	}

	/**
	 * Uses the format arg, or def when the arg is absent, and returns an IFactory value unchanged.
	 * Any other value is converted to a string id and looked up first as an IPDDocumentSigner
	 * factory tagged format=id, then as a plain factory id. If both lookups fail, or the
	 * conversion fails, the result is an ObjectCreationException.
	 */
	public static IFactory<IPDDocumentSigner> getFormat(IArgs args, Object def)
			throws ObjectCreationException {
		Object object = args.get(ARG_FORMAT);
		if (object == null) {
			object = def;
		}
		if (object instanceof IFactory) {
			return (IFactory) object;
		}
		try {
			String id = ConverterRegistry.get().convert(object,
					String.class);
			IFactory factory = FactoryTools.lookupFactoryFor(
					IPDDocumentSigner.class,
					ListTools.with(new Tag("format", id)));
			if (factory == null) {
				// this is a fallback: is this is a factory id?
				factory = FactoryTools.lookupFactory(id, null);
				if (factory == null) {
					throw new ObjectCreationException(
							"Invalid PDF signature format: " + id);
				}
			}
			return factory;
		} catch (ConversionException e) {
			throw new ObjectCreationException(e);
		}
	}

	/**
	 * No default is passed, so a missing permissions arg yields whatever ArgTools returns for an
	 * absent item.
	 */
	public static EnumPermissions getPermissions(IArgs args) {
		return (EnumPermissions) ArgTools.getEnumItem(args,
				EnumPermissions.META, ARG_PERMISSIONS);
	}

	public static IProcessor getPreprocessor(IArgs args)
			throws ObjectCreationException {
		return InstanceSpec.getAsInstance(args, ARG_PREPROCESSOR,
				IProcessor.class, null);
	}

	public static String getSignatureLabel(IArgs args) {
		return (String) args.get(ARG_SIGNATURE_LABEL);
	}

	/**
	 * A ready PDSignatureLock is returned as is. Other values are converted to args and built by
	 * createSignatureLock, and a value that cannot be converted yields null.
	 */
	public static PDSignatureLock getSignatureLock(IArgs args) {
		Object value = args.get(ARG_LOCK);
		if (value instanceof PDSignatureLock) {
			return (PDSignatureLock) value;
		}
		IArgs lockArgs = ArgTools.toArgs(value);
		if (lockArgs != null) {
			return createSignatureLock(lockArgs);
		}
		return null;
	}

	/**
	 * Certification signing is off unless the arg is set.
	 */
	public static boolean isCertificationSignature(IArgs args) {
		return ArgTools.getBool(args, ARG_CERTIFICATIONSIGNATURE, false);
	}

	public static boolean isSkipPermissionCheck(IArgs args) {
		return ArgTools.getBool(args, ARG_SKIPPERMISSIONCHECK, false);
	}

	/**
	 * Set by the factory. It must be present before basicSign reaches createPDDocumentSigner,
	 * which calls createInstance on it.
	 */
	private IFactory<IPDDocumentSigner> pdDocumentSignerFactory;

	/**
	 * Cache for getAdditionalInfoSetExpanded. It stays null until the first call and is never
	 * reset.
	 */
	private IAdditionalInfoSet additionalInfoSet;

	public PDFDocumentSigner(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicPrepareDigestSigner() throws Exception {
		// The PAdES format is set before the superclass prepares the digest signer, so that
		// preparation already sees it.
		getDigestSigner().setSignatureFormat(SignatureFormat.PAdES);
		super.basicPrepareDigestSigner();
	}

	@Override
	protected ISignatureContainer basicSign() throws DocumentSignerException {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("internal signing document:" + getShortName());
		}

		// prepare both locators
		ILocator inputLocator = getDocument().getLocator();
		ILocator outputLocator = null;
		{
			// The locaterTemplate arg must itself be args. When it sets changeOutputLocator, the
			// target comes from the template expression and is passed through the locator
			// strategy. Otherwise the destination locator is used.
			boolean changeOutputLocator = ArgTools.getBool((IArgs) getArgs()
					.get("locaterTemplate"), "changeOutputLocator", false);
			if (changeOutputLocator == true) {
				ILocator locator = createLocatorFromTemplateWizard();
				locator = getLocatorCreationStrategy().createLocator(locator,
						getDocument().getLocator());
				outputLocator = locator;
			} else {
				outputLocator = createDestinationLocator();
			}
		}

		// An unreadable input length counts as 0, which makes getTempLocator choose the in-memory
		// variant.
		long size;
		try {
			size = inputLocator.getLength();
		} catch (IOException e) {
			size = 0;
		}
		// The temporary locator is handed to the low-level signer, and the finally block deletes
		// it whether signing succeeds or fails.
		ILocator tempLocator = getTempLocator(outputLocator, size);
		ISignatureContainer sigContainer = null;
		PDDocument pdDocument = (PDDocument) getDocument().getImpl();
		DocumentSignerException sigE = null;
		try {
			try {
				// The consistency check runs first, and the preprocessor then acts on the document
				// before the signer and its parameters are built from the args.
				checkSignedDocumentConsistency();

				preprocess();
				IPDDocumentSigner signer = createPDDocumentSigner();
				PDDocumentSignerParameters signatureParams = createPDDocumentSignerParameters();
				signer.sign(pdDocument, tempLocator, signatureParams);

				// The document is saved to the output locator before the container is built from
				// the now signed PD document.
				saveDocument(outputLocator);
				sigContainer = PDFSignatureContainer
						.createSignatureContainer(pdDocument);
			} catch (SignedDocManipulationException e) {
				throw e;
			} catch (DocumentSignerException e) {
				// Kept, not thrown, so that cleanup runs first and the rollback can happen before
				// the throw.
				sigE = e;
			} catch (ConversionException | SecurityApplicationException e) {
				String msg = e.getLocalizedMessage();
				sigE = new DocumentSignerException(msg, e);
			} catch (IOException e) {
				String msg = Msg.getString("PDFDocumentSigner.ExIO", //$NON-NLS-1$
						new Object[] { e.getLocalizedMessage() });
				sigE = new DocumentSignerException(msg, e);
			} catch (Exception e) {
				// Unexpected errors get the generic bundle text, followed by " - " and the
				// exception message when that message is non-empty.
				String msg = Msg.getString("PDFDocumentSigner.ExUnexpected"); //$NON-NLS-1$
				if (!StringTools.isEmpty(e.getMessage())) {
					msg += " - " + e.getLocalizedMessage(); //$NON-NLS-1$
				}
				sigE = new DocumentSignerException(msg, e);
			}
		} finally {
			try {
				// A failure to delete the temporary locator is ignored and does not mask the
				// signing result.
				tempLocator.delete();
			} catch (IOException e) {
			}
		}
		if (sigE == null) {
			return sigContainer;
		}
		// Any stored failure first restores the PD document from the unchanged input locator, then
		// rethrows.
		rollback(pdDocument, inputLocator);
		throw sigE;
	}

	/**
	 * Builds two build-data entries. App holds the application title (null unless the application
	 * is a CommonApplication), the OS name and the revision. PubSec holds the same revision, V 1
	 * and NonEFontNoWarn set to true.
	 */
	protected PDBuildProperties createBuildProperties() {
		String appName = null;
		if (Application.get() instanceof CommonApplication) {
			appName = ((CommonApplication) Application.get()).getTitle();
		}
		String appOs = SystemTools.getOSName();

		// build revision written to the build data
		int libraryVersion = 400;

		PDBuildProperties buildProperties = PDBuildProperties.META
				.createNew();
		PDBuildData app = PDBuildData.META.createNew();
		buildProperties.setApp(app);
		app.setName(appName);
		app.setOS(appOs);
		app.setR(libraryVersion);

		PDBuildData pubSec = PDBuildData.META.createNew();
		buildProperties.setPubSec(pubSec);
		pubSec.setR(libraryVersion);
		pubSec.setV(1);
		pubSec.setNonEFontNoWarn(true);
		return buildProperties;
	}

	/**
	 * Evaluates the locator expression from locaterTemplate with the template evaluator and
	 * creates a locator from the result. The locator is rejected when a different open document
	 * already uses it, or when it is read-only. Every exception, including these two, is wrapped
	 * again in a DocumentSignerException that keeps its message, or uses the generic bundle text
	 * when the message is null.
	 */
	protected ILocator createLocatorFromTemplateWizard()
			throws DocumentSignerException {

		ILocator targetLocator = null;
		try {
			String expr = ArgTools.getString((IArgs) getArgs().get(
					"locaterTemplate"), "locator", null);
			String fullName = (String) getTemplateEvaluator().evaluate(expr,
					Args.create());
			targetLocator = LocatorFactory.get().createLocator(fullName);

			// resolve open documents
			IDocument openDocument = getDocument().getType().lookupDocument(
					targetLocator);
			if (openDocument != null && openDocument != getDocument()) {
				throw new DocumentSignerException(Msg.getString(
						"PDFDocumentSigner.AlreadyOpen", //$NON-NLS-1$
						new Object[] { targetLocator.getFullName() }));
			}

			if (targetLocator.isReadOnly()) {
				throw new DocumentSignerException(Msg.getString(
						"PDFDocumentSigner.ExFileReadOnly", //$NON-NLS-1$
						new Object[] { targetLocator.getFullName() }));
			}
			return targetLocator;
		} catch (Exception e) {
			String msg = e.getMessage();
			if (e.getMessage() == null) {
				msg = Msg.getString("PDFDocumentSigner.ExUnexpected"); //$NON-NLS-1$
			}
			throw new DocumentSignerException(msg, e);
		}

	}

	protected IPDDocumentSigner createPDDocumentSigner() throws Exception {
		// Works on a copy of the args and adds the collaborators under fixed keys for the factory
		// to read.
		IArgs args = getArgs().copy();
		args.put("additionalInfoSet", getAdditionalInfoSetExpanded());
		args.put("appearanceCreator", getAppearanceCreator());
		args.put("buildProperties", createBuildProperties());
		args.put("digester", getDigester());
		args.put("signer", getDigestSigner());
		args.put("timestampDevice", getTimestampDevice());
		args.put("attributeCertificates", getAttributeCertificates());
		try {
			return getPDDocumentSignerFactory()
					.createInstance(args);
		} catch (ObjectCreationException e) {
			throw new DocumentSignerException(e.getMessage(), e);
		}
	}

	protected PDDocumentSignerParameters createPDDocumentSignerParameters()
			throws ConversionException {
		// Each parameter is read from the current args through the static helpers above, so every
		// call reflects the args as they are at that moment.
		PDDocumentSignerParameters params = new PDDocumentSignerParameters();
		params.setFieldReference(getFieldReference(getArgs()));
		params.setCreateCertificationSignature(isCertificationSignature(getArgs()));
		params.setPermissions(getPermissions(getArgs()));
		params.setLock(getSignatureLock(getArgs()));
		params.setSkipPermissionCheck(isSkipPermissionCheck(getArgs()));
		return params;
	}

	@Override
	protected void createUnprefixedResolver(MapResolver resolver) {
		super.createUnprefixedResolver(resolver);
		// Exposes the expanded info set to templates under the name info.
		resolver.put("info", getAdditionalInfoSetExpanded());
	}

	protected IAdditionalInfoSet getAdditionalInfoSet() {
		return PDDocumentSignerTools.getAdditionalInfoSet(getArgs());
	}

	/**
	 * On the first call it builds a PDFAdditionalInfoSet by evaluating each defined item's
	 * non-null pattern with the template evaluator and storing the result as a string. When
	 * evaluation fails, the raw pattern text is stored instead. A null source set leaves the
	 * result empty. Later calls return the cached set, so changes to the args after the first call
	 * are not seen.
	 */
	protected IAdditionalInfoSet getAdditionalInfoSetExpanded() {
		if (additionalInfoSet == null) {
			additionalInfoSet = new PDFAdditionalInfoSet();
			IAdditionalInfoSet infoSet = getAdditionalInfoSet();
			if (infoSet != null) {
				IStringEvaluator evaluator = getTemplateEvaluator();
				for (Iterator iter = infoSet.getDefinition().iterator(); iter
						.hasNext();) {
					IAdditionalInfo obj = (IAdditionalInfo) iter.next();
					String pattern = infoSet.getValue(obj);
					if (pattern == null) {
						continue;
					}
					try {
						Object value = evaluator.evaluate(pattern, Args
								.create());
						value = StringTools.safeString(value);
						additionalInfoSet.setValue(obj, (String) value);
					} catch (EvaluationException e) {
						additionalInfoSet.setValue(obj, infoSet.getValue(obj));
					}
				}
			}
			return additionalInfoSet;
		} else {
			return additionalInfoSet;
		}
	}

	protected IAppearanceCreator getAppearanceCreator() throws Exception {
		ISignatureDecorator decorator = null;
		try {
			decorator = getDecorator();
		} catch (ObjectCreationException e) {
			throw new DocumentSignerException(e.getLocalizedMessage(), e);
		}
		// The decorator is never null here, because getDecorator throws rather than return null.
		return decorator.getAppearanceCreator();
	}

	/**
	 * Each call creates a new decorator, either from the decorator arg or from the default
	 * factory, and binds it to this signer.
	 */
	protected ISignatureDecorator getDecorator() throws ObjectCreationException {
		// use the decorator from the args, else the default decorator
		ISignatureDecorator result = InstanceSpec
				.getAsInstance(getArgs(), "decorator",
						ISignatureDecorator.class, null);
		if (result == null) {
			InstanceSpec spec = InstanceSpec.createFromFactory(
					ISignatureDecorator.class, DefaultDecoratorFactory.ID,
					Args.create());
			result = (ISignatureDecorator) spec.createInstance();
		}
		if (result == null) {
			throw new ObjectCreationException("can not create decorator");
		}
		result.setDocumentSigner(this);
		return result;
	}

	@Override
	protected SignatureLocatorCreationStrategy getLocatorCreationStrategy() {
		// pdf signing is always same locator
		return new SameDocumentLocatorStrategy();
	}

	public IFactory<IPDDocumentSigner> getPDDocumentSignerFactory() {
		return pdDocumentSignerFactory;
	}

	public String getSignatureLabel() {
		return getSignatureLabel(getArgs());
	}

	@Override
	protected String getSignedDocManipulationMessage() {
		return Msg.getString("PDFSignFunctor.ErrorDocInconsistency");
	}

	/**
	 * Lengths above 33554432 bytes (logged as 33554432 >>> 20 = 32 MB) go to a temp file named
	 * after the destination's local name and type. For example, an input of 40 MB uses a file,
	 * while exactly 33554432 bytes stays in an in-memory ByteArrayLocator.
	 */
	private ILocator getTempLocator(ILocator destinationLocator, long length)
			throws DocumentSignerException {
		// do not get too big
		if (length > TEMP_LOCATOR_MAX_MEMORY_SIZE) {
			Log.log(Level.WARN, "temporary data for a rollback exceeds "
					+ (TEMP_LOCATOR_MAX_MEMORY_SIZE >>> 20)
					+ " MB, using a temporary file", new Object[] {});
			try {
				File file = TempTools.createTempFile(destinationLocator
						.getLocalName(), destinationLocator.getType());
				return new FileLocator(file);
			} catch (IOException e) {
				throw new DocumentSignerException(e.getMessage(), e);
			}
		}
		return new ByteArrayLocator(null, destinationLocator
				.getLocalName(), destinationLocator.getType());
	}

	@Override
	protected final boolean isAuthorized() {
		// ask the upper method
		boolean result = super.isAuthorized();
		if (!result) {
			if (!ClaptzLicenseTools.markQuery(getFactory())) {
				return false;
			}
			// not licensed: watermark the document and save it
			WaterMarkCreator.get().doMark(getDocument());
			try {
				getDocument().invoke("save", Args.create());
			} catch (MethodException e) {
				return false;
			}
		}
		return true;
	}

	public boolean isEmbedFonts() {
		// defaults to true
		return ArgTools.getBool(getArgs(), ARG_EMBEDFONTS, true);
	}

	protected void preprocess() throws ObjectCreationException,
			FunctorException {
		IArgs args = getArgs();
		// Without a preprocessor entry this method does nothing.
		if (args.get(ARG_PREPROCESSOR) == null) {
			return;
		}
		// The nested args path is created first, so that getArgs finds an existing object rather
		// than returning its detached default. The document and this signer are added to it before
		// the preprocessor instance is built.
		ArgTools.putPathIfAbsent(args, ARG_PREPROCESSOR + ".args", Args
				.create());
		IArgs preprocessorArgs = ArgTools.getArgs(args, ARG_PREPROCESSOR
				+ ".args", Args.create());
		preprocessorArgs.put("document", getDocument());
		preprocessorArgs.put("signer", this);
		IProcessor processor = getPreprocessor(args);
		if (processor != null) {
			FunctorTools.asResult(processor);
		}
	}

	/**
	 * Restore the PD document from the given locator after a failed signing.
	 * 
	 * @param pdDocument
	 *            PD document to restore.
	 * @param snapshot
	 *            locator holding the original document
	 */
	private void rollback(PDDocument pdDocument, ILocator snapshot) {
		// Failures during restore are only logged, so the original signing error is still thrown
		// by basicSign. The field reference is resolved again after the restore and refreshed when
		// it is an annotation reference.
		try {
			pdDocument.restore(snapshot);

			if (getFieldReference(getArgs()) instanceof CommonAnnotationReference) {
				((CommonAnnotationReference) getFieldReference(getArgs()))
						.refresh();
			}
		} catch (COSLoadException | ConversionException | IOException e) {
			Log.log(Level.WARN, "rollback failed", new Object[] { e });
		}
	}

	/**
	 * Called by the factory with the format resolved from the creation args.
	 */
	public void setPDDocumentSignerFactory(
			IFactory<IPDDocumentSigner> pdDocumentSignerFactory) {
		this.pdDocumentSignerFactory = pdDocumentSignerFactory;
	}

}
