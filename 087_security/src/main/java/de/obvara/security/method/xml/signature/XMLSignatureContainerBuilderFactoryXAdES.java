package de.obvara.security.method.xml.signature;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.digest.DigestTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collections;

/**
 * Creates the builders of XAdES signatures (XMLDSig with signing time and signing certificate as
 * signed qualifying properties).
 */
public class XMLSignatureContainerBuilderFactoryXAdES implements IFactory<IXMLSignatureContainerBuilder> {

	public static final String ID = XMLSignatureContainerBuilderFactoryXAdES.class.getName();

	private static XMLSignatureContainerBuilderFactoryXAdES INSTANCE;

	/**
	 * This is a lazily created singleton, and synchronization keeps the creation single.
	 */
	public static synchronized XMLSignatureContainerBuilderFactoryXAdES get() {
		if (INSTANCE == null) {
			INSTANCE = new XMLSignatureContainerBuilderFactoryXAdES();
		}
		return INSTANCE;
	}

	/**
	 * Reads the signer, the digester, the base URI, the namespaces, the parent node lookup and the
	 * signature element Id from <code>args</code>.
	 */
	@Override
	public IXMLSignatureContainerBuilder createInstance(IArgs args) throws ObjectCreationException {
		Object signer = args.get(IXMLSignatureContainerBuilder.ARG_SIGNER);
		// A missing signer, or one that is not an ISigner, fails creation.
		if (!(signer instanceof ISigner)) {
			throw new ObjectCreationException("no signer"); //$NON-NLS-1$
		}
		XMLSignatureContainerBuilder builder = new XMLSignatureContainerBuilder((ISigner) signer);
		try {
			builder.setDigester(DigestTools.getDigester(args, "SHA-256")); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			// Digester lookup errors are reported as creation failures.
			throw new ObjectCreationException(e.getLocalizedMessage(), e);
		}
		builder.setBaseUri(ArgTools.getString(args, IXMLSignatureContainerBuilder.ARG_BASEURI, null));
		builder.setNamespaces(ArgTools.getMap(args, IXMLSignatureContainerBuilder.ARG_NAMESPACES,
				Collections.emptyMap()));
		builder.setParentNodeLookup(
				ArgTools.getString(args, IXMLSignatureContainerBuilder.ARG_PARENTNODELOOKUP, null));
		builder.setSignatureElementId(
				ArgTools.getString(args, IXMLSignatureContainerBuilder.ARG_SIGNATUREELEMENTID, null));
		// Builders from this factory always add the signed qualifying properties.
		builder.setQualifyingProperties(true);
		return builder;
	}

	@Override
	public String getId() {
		return ID;
	}

	public String getLabel() {
		return "XAdES Baseline"; //$NON-NLS-1$
	}

	@Override
	public Class<? extends IXMLSignatureContainerBuilder> getResultType() {
		return IXMLSignatureContainerBuilder.class;
	}
}
