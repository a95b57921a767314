/*
 * Decrypts a CMS enveloped-data document and loads the decrypted content as a new document.
 * extractDocument first calls searchDevice, which walks the recipient infos in order and, for
 * each, asks every decryptor factory that can supply certificates for one matching that recipient.
 * The first hit becomes a "cekDecryptor" instance spec holding the factory and certificate. That
 * spec, together with the base document, is passed to the decryptor factory functor named in
 * extractDocument, and the locator of the decrypted data is then loaded as a document.
 */
package de.obvara.document.type.pkcs7;

import de.obvara.asn1.cms.EnvelopedData;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.cms.RecipientInfos;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProviderSupport;
import de.obvara.security.document.type.pkcs7.common.CommonDocumentExtractor;
import de.obvara.security.method.cms.decryption.PKCS7DecryptionTools;
import de.obvara.security.processor.decryption.DecryptionEnvironment;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

import java.io.IOException;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PKCS7EnvelopeDocumentExtractor extends
		CommonDocumentExtractor<PKCS7EnvelopeDocument> {

	static private final Logger Log = LoggerFactory
			.getLogger(PKCS7EnvelopeDocumentExtractor.class);

	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * @return An argument set with "cekDecryptor" InstanceSpec.
	 * @throws IOException
	 */
	public static IArgs searchDevice(PKCS7EnvelopeDocument doc) throws IOException {
		try {
			// Any exception while reading the recipients is logged and turns into null, so callers
			// see "no device" instead of an error.
			EnvelopedData data = doc.getImpl().getEnvelopedData();
			RecipientInfos infos = data.getRecipientInfos();
			for (int j = 0; j < infos.size(); j++) {
				RecipientInfo recipientInfo = infos.get(j);
				// An IOException for one recipient only skips it; the next recipient is still
				// tried.
				try {
					IArgs result = searchDevice(recipientInfo);
					if (result != null) {
						return result;
					}
				} catch (IOException e) {
					// ignore and continue
				}
			}
			return null;
		} catch (Exception e) {
			Log.warn(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * @param recipientInfo
	 * @return An argument set with "cekDecryptor" InstanceSpec or null.
	 * @throws IOException
	 */
	protected static IArgs searchDevice(RecipientInfo recipientInfo)
			throws IOException {
		// The selector matches certificates for this recipient; factories are queried in the order
		// the decryption environment lists them.
		IX509CertificateFilter selector = PKCS7DecryptionTools
				.createCertificateSelector(recipientInfo);
		for (IFactory factory : DecryptionEnvironment.get()
				.getDecryptorFactories()) {
			// Factories that offer no certificate provider cannot tell whether they hold the
			// recipient's key and are passed over.
			if (factory instanceof ICertificateProviderSupport) {
				ICertificateProvider provider = ((ICertificateProviderSupport) factory)
						.getCertificateProvider();
				// TODO: handle multiple certificates?
				Iterator<IX509Certificate> certificates = provider
						.lookupCertificates(selector);
				// Only the first matching certificate of the first provider that has one is used.
				if (certificates.hasNext()) {
					IX509Certificate certificate = certificates.next();
					// The inner spec records the factory with a fresh arg set, to which the
					// certificate is added as "decryptorIdentifier"; that spec is then stored
					// under "cekDecryptor" in a new arg set, which is the result.
					InstanceSpec<?> tempSpec = InstanceSpec.createFromFactory(
							Object.class, factory, Args.create());
					tempSpec.getArgs().put("decryptorIdentifier", certificate);
					return InstanceSpec.put(Args.create(), "cekDecryptor",
							tempSpec);
				}
			}
		}
		return null;
	}

	/**
	 * Create a extractor instance and associate it with the given document.
	 * 
	 * @param factory
	 *            The factory creating this instance.
	 * @param doc
	 *            The document associated with this processor.
	 */
	public PKCS7EnvelopeDocumentExtractor(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	@Override
	protected IDocument extractDocument(PKCS7EnvelopeDocument baseDoc)
			throws Exception {
		IDecryptedData decryptedData = null;
		// The base document travels under "document" in the same args that the device entries are
		// merged into below.
		Args decryptArgs = Args.create();
		decryptArgs.put("document", baseDoc);
		// try to resolve a decryptor for one of the recipients
		IArgs device = null;
		try {
			device = searchDevice(baseDoc);
			ArgTools.putAll(decryptArgs, device);
		} catch (IOException e) {
			throw new IOException("can't extract document, device no found", e);
		}
		try {
			// With no device found, no decryption is attempted and decryptedData stays null, which
			// leads to the final IOException.
			if (device != null) {
				decryptedData = (IDecryptedData) FunctorTools
						.perform(
								"de.obvara.security.document.type.pkcs7.decryption.PKCS7DocumentDecryptorFactory",
								decryptArgs);
			}
		} catch (Exception e) {
			// Known reasons and cancellations are shown to the user under a localized title and
			// end the extraction with null; any other cause is rethrown wrapped in an IOException.
			Throwable cause = ExceptionTools.unwrap(e);
			if (ExceptionTools.isKnownReason(cause)
					|| ExceptionTools.isCancellation(cause)) {
				Reporter
						.get()
						.reportMessage(
								Msg
										.getString("PKCS7EnvelopeViewerFactory.reportError.title"), //$NON-NLS-1$
								cause.getLocalizedMessage(), 0);
				return null;
			}
			throw new IOException("can't extract document", cause);
		}
		if (decryptedData != null) {
			IArgs loaderArgs = Args.create();
			loaderArgs.put("locatorRecentContext", null); //$NON-NLS-1$
			// The returned document is whatever DocumentTools builds from the decrypted data's
			// locator, not a PKCS#7 document.
			return DocumentTools.createFromLocator(
					decryptedData.getLocator(), loaderArgs);
		}
		throw new IOException("can't extract document");
	}

}
