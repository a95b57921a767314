/*
 * Turns a signed document into a stream of ISignatureContainer objects. createSignatureContainers
 * concatenates an embedded part, built from the signed document itself, with a detached part. The
 * detached part comes from references listed in ARG_SIGNATURECONTAINERS and from references
 * collected by the registered resolvers. toSignatureContainer converts each reference, and
 * creation goes through the factory returned by SignatureContainerFactory. IOExceptions are logged
 * and become UnknownSignatureContainer entries instead of being thrown, so one unreadable
 * signature does not end the stream.
 */
package de.obvara.security.processor.validation;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.UnknownSignatureContainer;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.BasicLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tools to find and resolve signature containers.
 */
public class SignatureContainerTools {

	/**
	 * Flag if embedded signatures should be scanned (default true).
	 */
	final public static String ARG_SCAN_EMBEDDED_SIGNATURES = "scanEmbeddedSignatures";

	/**
	 * Flag if detached signatures should be scanned (default true, unless
	 * {@link #ARG_SIGNATURECONTAINERS} is given).
	 */
	final public static String ARG_SCAN_DETACHED_SIGNATURES = "scanDetachedSignatures";

	/**
	 * Optional argument for reading detached signatures.
	 * <p>
	 * This allows to hand over predetermined detached signatures.
	 * <p>
	 * To scan for signatures use {@link #ARG_SCAN_DETACHED_SIGNATURES}.
	 */
	final public static String ARG_SIGNATURECONTAINERS = "signatureContainers";

	final private static Logger Log = LoggerFactory.getLogger(SignatureContainerTools.class);

	/**
	 * Each resolver contributes its own stream, flattened in the registry's list order; with no
	 * resolvers the result is empty.
	 */
	public static Stream<Object> collectExternalSignatures(IDocument signedDocument, IArgs args) {
		return SignatureContainerResolverRegistry.get().getResolvers().stream()
				.flatMap(resolver -> resolver.collectSignatureContainers(signedDocument, args));
	}

	public static ISignatureContainer createSignatureContainer(IDocument signatureDocument, IArgs args)
			throws IOException {
		return SignatureContainerFactory.get().createSignatureContainer(signatureDocument, args);
	}

	public static ISignatureContainer createSignatureContainer(IDocument signatureDocument, IDocument signedDocument,
			IArgs args) throws IOException {
		// Puts the signed document into args.copy() rather than into the caller's args object.
		args = args.copy();
		args.put(ISignatureContainerFactory.ARG_SIGNEDDOCUMENT, signedDocument);
		return SignatureContainerFactory.get().createSignatureContainer(
				signatureDocument, args);
	}

	protected static ISignatureContainer createSignatureContainer(ILocator signatureLocator, IDocument signedDocument,
			IArgs args) throws IOException {
		// A null document is reported as an IOException. Otherwise the loaded document is released
		// in finally whether building the container succeeds or throws.
		IDocument signatureDocument = DocumentTools.createDocument(signatureLocator);
		if (signatureDocument == null) {
			throw new IOException("signature container not found");
		}
		try {
			return createSignatureContainer(signatureDocument, signedDocument, args);
		} finally {
			signatureDocument.release(null);
		}
	}

	public static Stream<ISignatureContainer> createSignatureContainers(IDocument signedDocument, IArgs args) {

		// The embedded container is created right away and comes first in the stream. The detached
		// references are converted only later, when the stream is consumed.
		Stream.Builder<Stream<ISignatureContainer>> result = Stream.builder();

		result.accept(createSignatureContainersEmbedded(signedDocument, args));

		result.accept(createSignatureContainersDetached(signedDocument, args));

		return result.build().flatMap(s -> s);
	}

	protected static Stream<ISignatureContainer> createSignatureContainersDetached(IDocument signedDocument, IArgs args) {
		Stream.Builder<Stream<Object>> externalSignatureLocators = Stream.builder();

		// signatures to check are given explicitly
		List<Object> externalSignatureLocatorList = ArgTools.getList(args,
				SignatureContainerTools.ARG_SIGNATURECONTAINERS, null);
		// Example: if ARG_SIGNATURECONTAINERS is given and the scan flag is absent, only the
		// listed references are used; setting the flag to true appends resolver results after
		// them. With no list, the scan runs unless the flag is false.
		boolean defaultExternalScan = true;
		if (externalSignatureLocatorList != null) {
			externalSignatureLocators.accept(externalSignatureLocatorList.stream());
			defaultExternalScan = false;
		}
		boolean scanDetached = ArgTools.getBoolStrict(args, ARG_SCAN_DETACHED_SIGNATURES,
				defaultExternalScan);
		if (scanDetached) {
			externalSignatureLocators.accept(collectExternalSignatures(signedDocument, args));
		}
		// Mapping is lazy, so each reference is turned into a container only when the returned
		// stream reaches it.
		return externalSignatureLocators.build()
				.flatMap(s -> s)
				.map(signatureReference -> toSignatureContainer(signatureReference, signedDocument, args));
	}

	protected static Stream<ISignatureContainer> createSignatureContainersEmbedded(IDocument signedDocument, IArgs args) {
		// With the embedded scan turned off, the result is an empty stream and the document is not
		// read.
		if (!ArgTools.getBoolStrict(args,
				SignatureContainerTools.ARG_SCAN_EMBEDDED_SIGNATURES, true)) {
			return Stream.empty();
		}

		ISignatureContainer container = null;
		Object o;
		try {
			// An IOException still yields one unknown container.
			o = createSignatureContainer(signedDocument, args);
		} catch (IOException e) {
			Log.warn(e.getLocalizedMessage(), e);
			// treat as unknown signature peacefully
			o = new UnknownSignatureContainer(e, true);
		}

		// A null result from the factory counts as no embedded signature and gives an empty
		// stream.
		if (o == null) {
			return Stream.empty();
		}
		return Stream.of((ISignatureContainer) o);
	}

	protected static ISignatureContainer toSignatureContainer(Object signatureReference, IDocument signedDocument,
			IArgs args) {
		ISignatureContainer container = null;
		Object o;
		// Three kinds of reference are accepted: a ready container passes through unchanged, a
		// document is used directly, and anything else becomes a locator whose loaded document is
		// released afterwards.
		if (signatureReference instanceof ISignatureContainer) {
			o = (ISignatureContainer) signatureReference;
		} else if (signatureReference instanceof IDocument) {
			IDocument signatureDocument = (IDocument) signatureReference;
			try {
				o = createSignatureContainer(signatureDocument, signedDocument, args);
			} catch (IOException e) {
				Log.warn(e.getLocalizedMessage(), e);
				// treat as unknown signature peacefully
				o = new UnknownSignatureContainer(e, true);
			}
		} else {
			try {
				ILocator signatureLocator = LocatorTools.createLocator(signatureReference,
						BasicLocatorFactory.get(), null);
				o = createSignatureContainer(signatureLocator, signedDocument, args);
			} catch (IOException e) {
				Log.warn(e.getLocalizedMessage(), e);
				// treat as unknown signature peacefully
				o = new UnknownSignatureContainer(e, true);
			}
		}
		// A null result is replaced by an unknown container carrying a "no signature" error, so
		// the method does not return null.
		if (o == null) {
			o = new UnknownSignatureContainer(new IllegalArgumentException("no signature"), true);
		}
		return (ISignatureContainer) o;
	}

	private SignatureContainerTools() {
		// hide constructor of utility class
	}
}
