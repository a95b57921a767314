/*
 * Creates document timestamp signers. It fetches a timestamp creator and a digester from the args
 * and builds an RFC 3161 encoder from them. That encoder is wrapped in a timestamp creator inside
 * a blocking signer, which also gets the appearance creator taken from the args.
 */
package de.obvara.pdf.signature.signing;

import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.method.pdf.signature.DSERFC3161;
import de.obvara.security.method.pdf.signature.PDDocumentSignerTools;
import de.obvara.security.method.pdf.signature.PDDocumentTimestampCreator;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * PAdES LTV document timestamp
 */
public class DSFactoryPAdESLTVTimestamp extends CommonPDDocumentSignerFactory {

	private static DSFactoryPAdESLTVTimestamp INSTANCE;

	public static DSFactoryPAdESLTVTimestamp get() {
		if (INSTANCE == null) {
			new DSFactoryPAdESLTVTimestamp();
		}
		return INSTANCE;
	}

	public DSFactoryPAdESLTVTimestamp() {
		super();
		// Construction records the new object as the shared INSTANCE that get returns.
		INSTANCE = this;
	}

	@Override
	protected IPDDocumentSigner basicCreateInstance(IArgs args)
			throws ObjectCreationException {

		// Get the timestamp creator
		ITimestampCreator timestampCreator = PDDocumentSignerTools
				.getTimestampCreator(args);
		// Without a timestamp creator no signer is built, and the failure surfaces as
		// ObjectCreationException.
		if (timestampCreator == null) {
			throw new ObjectCreationException("Timestamp creator missing.");
		}

		// define properties for signature creation
		IDigester digester = PDDocumentSignerTools.getDigester(args,
				"SHA256");
		DSERFC3161 dse = new DSERFC3161(
				digester,
				timestampCreator);
		BlockingPDDocumentSigner signer = new BlockingPDDocumentSigner(
				new PDDocumentTimestampCreator(dse));
		signer.setAppearanceCreator(PDDocumentSignerTools
				.getAppearanceCreator(args));
		return signer;
	}

	public String getLabel() {
		return "PAdES-LTV Document Timestamp";
	}

}
