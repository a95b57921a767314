package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link PDSignature} object has a <i>Filter</i> and a <i>SubFilter</i> entry.
 * <p>
 * This factory looks up a registered factory by <i>Filter</i> first. If none is
 * found, <i>SubFilter</i> is used to find the factory that creates the signature
 * container from the signature bytes. If neither matches, a factory for unknown
 * signatures is used.
 */
public class PDFEmbeddedSignatureContainerFactory {

	private static PDFEmbeddedSignatureContainerFactory INSTANCE;

	private Map encodingMap;

	@SuppressWarnings("unchecked")
	private Map nameMap = new HashMap(5);

	private ISignatureContainerFactory unknownFactory;

	/**
	 * Lazily creates the shared factory; the null check and assignment are not synchronized, so
	 * concurrent first calls may each build an instance and the last assignment wins.
	 */
	public static PDFEmbeddedSignatureContainerFactory instance() {
		if (INSTANCE == null) {
			INSTANCE = new PDFEmbeddedSignatureContainerFactory();
		}
		return INSTANCE;
	}

	@SuppressWarnings("unchecked")
	private PDFEmbeddedSignatureContainerFactory() {
		super();
		// Both maps exist before any register call, since register writes into them.
		encodingMap = new HashMap(5);
		unknownFactory = new SignatureFactoryUnknown();
		// Registration order matters when two factories share a Filter or SubFilter name: a later
		// registration replaces an earlier one in the map.
		register(new SignatureFactoryPkcs7Sha1());
		register(new SignatureFactoryX509RsaSha1());
		// PKCS#7 detached
		register(new SignatureFactoryPkcs7Detached());
		// ETSI CAdES detached
		register(new SignatureFactoryETSICAdESDetached());
		// RFC 3161
		register(new SignatureFactoryETSIRFC3161());
	}

	/**
	 * Create the {@link ISignatureContainer} for a {@link PDSignature} object.
	 */
	public ISignatureContainer createSignatureContainer(PDSignature signature) throws IOException, GeneralSecurityException {
		// Never yields null from lookupFactory, because the unknown factory is the fallback, so
		// the null branch below only guards an unexpected lookup result.
		ISignatureContainerFactory factory = lookupFactory(signature.getFilter(),
				signature.getSubFilter());
		if (factory != null) {
			return factory.createSignatureContainer(signature);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	protected Map getEncodingMap() {
		return encodingMap;
	}

	@SuppressWarnings("unchecked")
	protected Map getNameMap() {
		return nameMap;
	}

	/**
	 * Look for a registered factory for {@link COSName}
	 */
	public ISignatureContainerFactory lookupFactory(COSName name,
			COSName encoding) {
		ISignatureContainerFactory result = null;
		// A null Filter skips the name map and goes straight to the SubFilter lookup.
		if (name != null) {
			result = lookupFactoryForName(name);
		}
		// SubFilter is consulted only when Filter gave no factory; a Filter match wins even if
		// SubFilter names another factory.
		if (result == null) {
			result = lookupFactoryForEncoding(encoding);
		}
		if (result == null) {
			return unknownFactory;
		}
		return result;
	}

	/**
	 * Look for a registered factory for an encoding.
	 */
	@SuppressWarnings("unchecked")
	public ISignatureContainerFactory lookupFactoryForEncoding(COSName encoding) {
		return (ISignatureContainerFactory) getEncodingMap().get(encoding);
	}

	/**
	 * Look for a registered factory
	 */
	@SuppressWarnings("unchecked")
	public ISignatureContainerFactory lookupFactoryForName(COSName name) {
		return (ISignatureContainerFactory) getNameMap().get(name);
	}

	/**
	 * Register a {@link ISignatureContainerFactory} to be used with a {@link COSName}
	 */
	@SuppressWarnings("unchecked")
	public void register(ISignatureContainerFactory factory) {
		// A factory with neither name nor encoding is silently not registered, and re-registering
		// a key replaces the previous factory.
		if (factory.getName() != null) {
			getNameMap().put(factory.getName(), factory);
		}
		if (factory.getEncoding() != null) {
			getEncodingMap().put(factory.getEncoding(), factory);
		}

	}

}
