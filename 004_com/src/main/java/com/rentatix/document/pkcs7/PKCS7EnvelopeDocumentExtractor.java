package com.rentatix.document.pkcs7;

import com.rentatix.application.processor.embedded.CommonDocumentExtractor;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.app.crypt.CryptEnvironment;
import com.rentatix.security.app.decryption.ICertificateSupportProcessorFactory;
import com.rentatix.security.document.decryption.ui.DocumentDecryptorWizardFactory;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.cms.RecipientInfos;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.method.cms.decryption.PKCS7DecryptionTools;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A document processor that extracts the decrypted content from a CMS envelope
 */
public class PKCS7EnvelopeDocumentExtractor extends
		CommonDocumentExtractor<PKCS7EnvelopeDocument> {

	private final static ILogger Log = PACKAGE.Log;

	private final static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Try to find a suiting decryptor for the document.
	 *
	 * @param document
	 *            The document that presumably requires decryption.
	 * @return The parameters for a decryptor that may decrypt the document, or
	 *         <code>null</code>.
	 */
	public static IArgs searchDevice(PKCS7EnvelopeDocument document) throws IOException {
		// Any failure while reading the recipients is logged and reported as no device found.
		try {
			CMS cms = document.getImpl();
			RecipientInfos recipientInfos = cms.getEnvelopedData()
					.getRecipientInfos();
			// Recipients are tried in order and the first one with a matching certificate wins.
			for (int i = 0; i < recipientInfos.size(); i++) {
				RecipientInfo recipientInfo = recipientInfos.get(i);
				try {
					IArgs result = searchDevice(recipientInfo);
					if (result != null) {
						return result;
					}
				} catch (IOException e) {
					// try the next recipient
				}
			}
			return null;
		} catch (Exception e) {
			Log.log(Level.WARN, e.getMessage(), e);			//$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Look up a decryptor factory that holds a certificate matching the
	 * recipient.
	 */
	@SuppressWarnings("rawtypes")
	protected static IArgs searchDevice(RecipientInfo recipientInfo)
			throws IOException {
		// The selector matches certificates that identify this recipient.
		IX509CertificateFilter certSelector = PKCS7DecryptionTools
				.createCertificateSelector(recipientInfo);
		for (Iterator<?> i = Arrays.asList(CryptEnvironment.get().getDecryptorFactories())
				.iterator(); i.hasNext();) {
			// Only factories that can list their certificates can be matched; all others are
			// skipped.
			IFactory factory = (IFactory) i.next();
			if (factory instanceof ICertificateSupportProcessorFactory) {
				ICertificateSupportProcessorFactory cFactory = (ICertificateSupportProcessorFactory) factory;
				Iterator<?> it = cFactory.getAvailableCertificates().lookupCertificates(
						certSelector);
				// Only the first matching certificate is used.
				if (it.hasNext()) {
					IX509Certificate cert = (IX509Certificate) it.next();
					// The decryptor is created from this factory, with the certificate passed as
					// "decryptorIdentifier" and nested under "cekDecryptor".
					InstanceSpec impl = InstanceSpec.createFromFactory(
							Object.class, factory, Args.create());
					impl.getArgs().put(
							"decryptorIdentifier", //$NON-NLS-1$
							cert);
					return InstanceSpec.put(Args.create(), //
							"cekDecryptor", //$NON-NLS-1$
							impl);
				}
			}
		}
		return null;
	}

	public PKCS7EnvelopeDocumentExtractor(IFactory factory, IDocument document) {
		super(factory, document);
	}

	/**
	 * Decrypt the enveloped data and open the decrypted content as a document.
	 *
	 * @param document
	 *            The envelope document to be decrypted.
	 */
	@Override
	protected IDocument extractDocument(PKCS7EnvelopeDocument document) throws Exception {
		IDecryptedData decrypted = null;
		Args reqArgs = Args.create();
		// give decryptors a chance to access recent stuff
		reqArgs.put("document", document);						//$NON-NLS-1$

		IArgs deviceArgs = null;
		try {
			deviceArgs = searchDevice(document);
			if (deviceArgs != null) {
				ArgTools.putAll(reqArgs, deviceArgs);
			}
		} catch (IOException e) {
			Log.log(Level.DEBUG, "device search failed", e); //$NON-NLS-1$
		}
		// With a matching device, decryption is tried directly before any user interaction.
		try {
			// if we have a device to decrypt the document, do it NOW
			if (deviceArgs != null) {
				decrypted = (IDecryptedData) FunctorTools //
						.perform(//
								"com.rentatix.security.method.pkcs7.decryption.PKCS7DocumentDecryptorFactory",
								reqArgs);
			}
		} catch (FunctorException e) {
			Throwable cause = (e.getCause() == null) ? e : e.getCause();
			// ok no decryption possible
			if (ExceptionTools.isKnownReason(cause)) {
				String title = Msg.getString("PKCS7EnvelopeViewerFactory.reportError.title"); //$NON-NLS-1$
				Reporter.get().reportMessage(title,
						cause.getLocalizedMessage(),
						0);
				return null;
			}
			// Any other failure is only logged, and the wizard below gets its chance.
			Log.log(Level.DEBUG, "decrypt failed", e); //$NON-NLS-1$
		} catch (Exception e) {
			Log.log(Level.DEBUG, "decrypt failed", e); //$NON-NLS-1$
		}
		try {
			// With no device, or a failed direct attempt, the user picks a decryptor in the
			// wizard.
			if (decrypted == null) {
				// ask for device to decrypt the document
				decrypted = (IDecryptedData) WizardTools
						.processWizardFactoryId(
								DocumentDecryptorWizardFactory.ID, reqArgs);
			}
			if (decrypted == null) {
				return null;
			}
			IArgs args = Args.create();
			// Null in "locatorRecentContext" keeps the decrypted locator out of the recent-files
			// context.
			args.put("locatorRecentContext", null); //$NON-NLS-1$
			return DocumentTools.createFromLocator(decrypted.getLocator(), args);
		} catch (FunctorCancelledException e) {
			return null;
		} catch (FunctorException e) {
			Throwable cause = (e.getCause() == null) ? e : e.getCause();
			throw new IOException("can't extract document", cause);	//$NON-NLS-1$
		}
	}

}
