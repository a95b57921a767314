/*
 * Builds the signature containers for a document from two sources: one embedded container made by
 * the factory, and detached containers taken from the "signatureContainers" argument or collected
 * from every registered resolver. createSignatureContainers puts the embedded stream first and the
 * detached one second. Each detached value goes through toSignatureContainer, which accepts ready
 * containers, documents, or any value a locator can be built from. Read failures are logged as
 * warnings and turned into UnknownSignatureContainer instances instead of being thrown, so no
 * element of the resulting stream is null.
 */
package com.rentatix.security.document.validation;

import com.rentatix.application.common.ApplicationLocatorFactory;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.UnknownSignatureContainer;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.List;
import java.util.stream.Stream;

/**
 * Tools for {@link ISignatureContainer}.
 */
public class SignatureContainerTools {

	/**
	 * Scan the document for embedded signatures.
	 * 
	 * The argument is <code>true</code> by default.
	 */
	public static final String ARG_SCAN_EMBEDDED_SIGNATURES = "scanEmbeddedSignatures"; //$NON-NLS-1$

	/**
	 * Scan the document for external signatures using the registered
	 * resolvers.
	 * 
	 * <p>
	 * If a "signatureContainers" argument has been set, the values in this
	 * argument are used.
	 * </p>
	 * 
	 * The argument is <code>true</code> by default, unless a
	 * "signatureContainers" argument has been set.
	 */
	public static final String ARG_SCAN_DETACHED_SIGNATURES = "scanDetachedSignatures"; //$NON-NLS-1$

	/**
	 * A list of {@link ISignatureContainer}s or {@link ISignatureContainer}
	 * locators.
	 * 
	 */
	public static final String ARG_SIGNATURECONTAINERS = "signatureContainers"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Asks each resolver from the registry for its containers and flattens the per-resolver
	 * streams into one. The elements are plain objects and are converted later by
	 * toSignatureContainer.
	 */
	protected static Stream<Object> collectExternalSignatures(
			final IDocument document, final IArgs args) {
		return SignatureContainerResolverRegistry
				.get()
				.getResolvers()
				.stream()
				.flatMap(resolver -> resolver.collectSignatureContainers(
						document, args));

	}

	/**
	 * Delegates to the shared factory. A null result is treated by
	 * createSignatureContainersEmbedded as "no embedded signature".
	 */
	protected static ISignatureContainer createSignatureContainer(
			final IDocument document, final IArgs args) throws IOException {
		return SignatureContainerFactory.get().createSignatureContainer(
				document, args);
	}

	/**
	 * Here document is the detached signature source and signedDocument is the document it signs.
	 */
	public static ISignatureContainer createSignatureContainer(
			final IDocument document, final IDocument signedDocument,
			final IArgs args) throws IOException {

		// The signedDocument entry goes into args.copy(), not into the caller's args, so the
		// caller's arguments stay unchanged.
		final IArgs internalArgs = args.copy();
		internalArgs.put("signedDocument", signedDocument);
		return SignatureContainerFactory.get().createSignatureContainer(
				document, internalArgs);
	}

	protected static ISignatureContainer createSignatureContainer(
			final ILocator locator, final IDocument document, final IArgs args)
			throws IOException {
		// The container is built while the loaded document is open; the finally block releases it
		// whether creation succeeds or throws.
		final IDocument doc = DocumentTools.load(locator);
		try {
			return SignatureContainerTools.createSignatureContainer(doc,
					document, args);
		} finally {
			doc.release(null);
		}
	}

	/**
	 * A stream of newly create signature containers.
	 * 
	 * <p>
	 * This will be different signatures each invocation which will have
	 * unexpected results; make sure to store the signature containers to ensure
	 * further actions will refer the same objects.
	 * </p>
	 */
	public static Stream<ISignatureContainer> createSignatureContainers(
			final IDocument document, final IArgs args) {
		final Stream.Builder<Stream<ISignatureContainer>> builder = Stream
				.builder();
		// The embedded container is created right here, during this call; detached ones are
		// created only as the returned stream is consumed.
		builder.accept(createSignatureContainersEmbedded(document, args));
		builder.accept(createSignatureContainersDetached(document, args));
		return builder.build().flatMap(l -> l);
	}

	protected static Stream<ISignatureContainer> createSignatureContainersDetached(
			final IDocument document, final IArgs args) {
		final Stream.Builder<Stream<?>> builder = Stream.builder();
		// If an explicit container list is given, resolver scanning defaults to off. For example,
		// a list plus scanDetachedSignatures=true yields the list values followed by the resolver
		// results.
		boolean scanSignatures = true;
		final List<?> containerValues = ArgTools.getList(args,
				ARG_SIGNATURECONTAINERS, null);
		if (containerValues != null) {
			builder.accept(containerValues.stream());
			scanSignatures = false;
		}
		if (ArgTools.getBool(args, ARG_SCAN_DETACHED_SIGNATURES, scanSignatures)) {
			builder.accept(collectExternalSignatures(document, args));
		}
		// Every value, from the list or from a resolver, is converted one by one, so mixed types
		// in the list are allowed.
		return builder.build().flatMap(l -> l)
				.map(v -> toSignatureContainer(v, document, args));
	}

	protected static Stream<ISignatureContainer> createSignatureContainersEmbedded(
			final IDocument document, final IArgs args) {
		// Embedded scanning defaults to on; only an explicit false skips the factory.
		if (!ArgTools.getBool(args, ARG_SCAN_EMBEDDED_SIGNATURES, true)) {
			return Stream.empty();
		}
		ISignatureContainer signatureContainer = null;
		try {
			signatureContainer = SignatureContainerTools.createSignatureContainer(
					document, args);
		} catch (final IOException e) {
			Log.log(Level.WARN, e.getLocalizedMessage(), e);
			// A read failure becomes a placeholder container that carries the exception, so the
			// caller still gets one element instead of an abort.
			signatureContainer = new UnknownSignatureContainer(e, true);
		}
		if (signatureContainer == null) {
			return Stream.empty();
		}
		return Stream.of(signatureContainer);
	}

	/**
	 * Converts one detached value with three branches: an existing container is returned as is, a
	 * document is wrapped as a detached signature for the given document, and anything else is
	 * resolved through a locator.
	 */
	protected static ISignatureContainer toSignatureContainer(
			final Object containerObject, final IDocument document, final IArgs args) {

		ISignatureContainer container = null;
		if (containerObject instanceof ISignatureContainer) {
			container = (ISignatureContainer) containerObject;
		} else if (containerObject instanceof IDocument) {
			final IDocument subDocument = (IDocument) containerObject;
			try {
				container = SignatureContainerTools
						.createSignatureContainer(subDocument, document, args);
			} catch (final IOException e) {
				Log.log(Level.WARN, e.getLocalizedMessage(), e);
				container = new UnknownSignatureContainer(e, true);
			}
		} else {
			// Any other value is made into a locator with the application locator factory, then
			// loaded and released by the ILocator overload.
			try {
				final ILocator locator = LocatorTools.createLocator(
						containerObject, ApplicationLocatorFactory.get(), null);
				container = SignatureContainerTools.createSignatureContainer(
						locator, document, args);
			} catch (final IOException e) {
				Log.log(Level.WARN, e.getLocalizedMessage(), e);
				container = new UnknownSignatureContainer(e, true);
			}
		}
		// Reached when the factory returned null for a document or locator; it yields a
		// placeholder with a "no signature" cause instead of null.
		if (container == null) {
			container = new UnknownSignatureContainer(
					new IllegalArgumentException("no signature"), true);
		}
		return container;
	}

	/**
	 * Private constructor: the class only offers static helpers.
	 */
	private SignatureContainerTools() {
		super();
	}

}
