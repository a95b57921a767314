/*
 * Signs one or more documents in a single batch and returns the resulting signature containers as
 * its result. A run builds a lazy stream of documents from one of three arguments. It wraps one
 * digest signer in an ImmortalSigner, whose allowed operation count comes from the license, and
 * signs each document in turn through a document-signer functor spec before disposing of that
 * signer. createDocuments sets the indexed flag and basicRun reads it afterwards, which decides
 * whether a "signatures" list or a single "signature" is returned.
 */
package com.rentatix.security.document.signing;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.IRestrictedApplication;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ImmortalSigner;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.function.OnError;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseProperty;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class MultiSigner extends CommonProcessor<IArgs> {
	static public final String ARG_DOCUMENT = "document";

	static public final String ARG_DOCUMENTFOLDER = "documentFolder";

	static public final String ARG_DOCUMENTPATTERN = "documentPattern";

	static public final String ARG_DOCUMENTS = "documents";

	static final String ARG_DOCUMENTTAGDETECTOR = "documentTagDetector";

	/**
	 * The int property inside a license identifying the amount of allowed
	 * signing operations per batch signing request
	 */
	static public final String LICPROP_BATCHSIZE = "batchsize";

	/**
	 * Set to true once documents come from a folder or from a "documents" list, which switches the
	 * result from a single "signature" entry to a "signatures" list; it is never reset to false
	 * here.
	 */
	private boolean indexed = false;

	public MultiSigner(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		super.basicRun();
		// createDocuments runs first, as the argument, so the indexed flag is already set for this
		// run before isIndexed is read below.
		List<ISignatureContainer> signatures = basicSignDocuments(createDocuments());
		IArgs result = Args.create();
		if (isIndexed()) {
			result.put("signatures", signatures);
		} else {
			// Reached for the single "document" argument, which yields a one-element list.
			result.put("signature", signatures.get(0));
		}
		setResult(result);
	}

	protected ISignatureContainer basicSignDocument(
			InstanceSpec<IDocumentSigner> documentSignerSpec, InstanceSpec<ISigner> digestSignerSpec,
			IDocument<?> document) throws FunctorException, ObjectCreationException {
		// The document is put into the shared spec args and replaces the previous one, so each
		// call signs only the document passed in.
		documentSignerSpec.getArgs().put(ARG_DOCUMENT, document);
		try {
			return (ISignatureContainer) FunctorTools.perform(documentSignerSpec);
		} finally {
			if (document != null) {
				document.release(null);
			}
		}
	}

	protected List<ISignatureContainer> basicSignDocuments(Stream<IDocument> documents)
			throws FunctorException, ObjectCreationException {
		InstanceSpec<IDocumentSigner> documentSignerSpec = InstanceSpec.get(getArgs(), "documentSigner",
				IDocumentSigner.class, null);
		// Without an explicit factory the spec falls back to DocumentSignerFactory.
		if (documentSignerSpec.getFactory() == null) {
			documentSignerSpec.setFactory(DocumentSignerFactory.ID);
		}
		InstanceSpec<ISigner> digestSignerSpec = InstanceSpec.get(documentSignerSpec.getArgs(), "digestSigner",
				ISigner.class, null);
		// One signer is created for the whole batch and injected into the document-signer args, so
		// every document is signed through the same instance.
		ImmortalSigner immortalSigner = createImmortalSigner(digestSignerSpec);
		// A null signer cancels the run before any document is created or signed.
		if (immortalSigner == null) {
			throw new FunctorCancelledException();
		}
		documentSignerSpec.getArgs().put("digestSigner", immortalSigner);
		try {
			// The stream is lazy, so each document is created and signed during collect; collect
			// must therefore stay inside the try so that disposeReally runs only after the last
			// document.
			return documents
					.map(OnError.rethrow(document -> basicSignDocument(documentSignerSpec, digestSignerSpec, document)))
					.collect(Collectors.toList());
		} finally {
			immortalSigner.disposeReally();
		}
	}

	protected Stream<IDocument> createDocuments() throws ObjectCreationException, IOException {
		// A fresh Args object serves as an identity sentinel, so an argument that is present with
		// a null value still counts as given and differs from a missing one.
		Args notFound = new Args();
		Object document = ArgTools.getObject(getArgs(), ARG_DOCUMENT, notFound);
		Object documentFolder = ArgTools.getObject(getArgs(), ARG_DOCUMENTFOLDER, notFound);
		IArgs documents = ArgTools.getArgs(getArgs(), ARG_DOCUMENTS, notFound);

		// The arguments are checked in a fixed order: "document", then "documentFolder", then
		// "documents". For example, with both "document" and "documentFolder" set, only the single
		// document is signed and the result is not indexed.
		if (document != notFound) {
			return Arrays.asList(document).stream().map(OnError
					.rethrow(documentSource -> createSingleDocument(documentSource)));
		}

		if (documentFolder != notFound) {
			setIndexed(true);
			return createFolderContent(documentFolder)
					.map(OnError.rethrow(documentSource -> createSingleDocument(documentSource)));
		}
		if (documents != notFound) {
			setIndexed(true);
			return StreamSupport.stream(documents.spliterator(), false)
					.map(OnError.rethrow(documentSource -> createSingleDocument(documentSource)));
		}
		// With no source argument the stream is empty.
		return Stream.empty();
	}

	/**
	 * Create the source locators based on the current configuration
	 */
	protected Stream<ILocator> createFolderContent(Object documentFolder) throws IOException {
		// The optional pattern must match the whole child name because matches() is used, so
		// ".*\\.pdf" accepts "a.pdf" but rejects "a.pdf.bak".
		String argPattern = ArgTools.getString(getArgs(), ARG_DOCUMENTPATTERN, null);
		ILocatorNameFilter filter = null;
		if (argPattern != null) {
			final Pattern pattern = Pattern.compile(argPattern);
			filter = new ILocatorNameFilter() {

				@Override
				public boolean accept(ILocator parent, String name) {
					boolean accepted = pattern.matcher(name).matches();
					if (accepted) {
						PACKAGE.Log.log(Level.DEBUG, "candidate {} matches pattern {}", name, argPattern);
					} else {
						PACKAGE.Log.log(Level.DEBUG, "candidate {} does not match pattern {}", name, argPattern);
					}
					return accepted;
				}
			};
		}
		ILocator[] locators = LocatorTools.createLocator(documentFolder, DocumentLocatorFactory.get(), null)
				.listLocators(filter);
		// An empty listing is only logged, and the caller then gets an empty stream.
		if (locators.length == 0) {
			PACKAGE.Log.log(Level.DEBUG, "filtered folder locator list is empty");
		}
		return Arrays.asList(locators).stream();
	}

	protected ImmortalSigner createImmortalSigner(InstanceSpec<ISigner> spec) throws ObjectCreationException {
		// The "batch" flag is put into the signer spec args before the signer is created from
		// them.
		ArgTools.putPath(spec.getArgs(), "batch", Boolean.TRUE);
		final ISigner signer = SignerTools.getSigner(spec);

		// the license may raise the number of signing operations allowed per batch
		int restrictionCount = 1;
		// Without the license property the count stays 1; a batchsize value of 50 makes the
		// restriction count 50.
		LicenseProperty prop = LicenseEnvironment.get().getLicensePropertyMaxGlobal(LICPROP_BATCHSIZE);
		if (prop != null) {
			restrictionCount = prop.getValueInt();
		}
		if (signer == null) {
			return null;
		}
		((IRestrictedApplication) signer).setRestrictionCount(restrictionCount);
		// This wrapper is what basicSignDocuments shares across all documents and later disposes
		// of with disposeReally.
		return new ImmortalSigner(signer);
	}

	protected IDocument createSingleDocument(IArgs.IBinding binding) throws ObjectCreationException {
		// Only unnamed bindings are accepted; a named binding, or a value that does not convert to
		// IArgs, fails with the same "unusable arguments" error.
		if (binding.getName() != null) {
			throw new ObjectCreationException("unusable arguments");
		}
		IArgs documentParam = ArgTools.toArgs(binding.getValue());
		if (documentParam == null) {
			throw new ObjectCreationException("unusable arguments");
		}
		// documentParam is typed IArgs, so this call resolves to the Object overload below rather
		// than recursing.
		return createSingleDocument(documentParam);
	}

	protected IDocument createSingleDocument(Object documentSource) throws ObjectCreationException {
		IDocument document;
		try {
			// An IOException from document creation is rethrown as ObjectCreationException, the
			// method's declared exception.
			document = DocumentTools.createDocument(documentSource);
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
		try {
			// When a "documentTagDetector" spec is configured, it is run with the new document in
			// its args before the document is returned, and any failure becomes an
			// ObjectCreationException carrying its message.
			InstanceSpec<Object> spec = InstanceSpec.get(getArgs(), ARG_DOCUMENTTAGDETECTOR, Object.class, null);
			if (spec != null) {
				spec.getArgs().put(ARG_DOCUMENT, document);
				FunctorTools.perform(spec);
			}
		} catch (Exception e) {
			throw new ObjectCreationException("Error detecting tags: " + e.getMessage(), e);
		}
		return document;
	}

	public boolean isIndexed() {
		return indexed;
	}

	public void setIndexed(boolean indexed) {
		this.indexed = indexed;
	}

}
