package com.rentatix.security.method.pkcs7.decryption.ui;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.document.pkcs7.PKCS7EnvelopeDocument;
import com.rentatix.security.document.decryption.ui.CommonDocumentDecryptorWizardFactory;
import com.rentatix.security.method.pkcs7.decryption.PKCS7DocumentDecryptorFactory;

import de.obvara.asn1.cms.CMS;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.method.cms.decryption.PKCS7DecryptionTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * A factory for creating Pkcs7DocumentDecryptorWizard objects.
 */
public class Pkcs7DocumentDecryptorWizardFactory extends CommonDocumentDecryptorWizardFactory {
	
	@Override
   protected IWizard basicCreateInstance(IArgs args) throws ObjectCreationException {
		// The wizard gets a copy of the args with the certificate filter added, so the caller's
		// args are not changed.
		IArgs extendedArgs = extendArgs(args);
		return new Pkcs7DocumentDecryptorWizard(this,extendedArgs);
	}
	
	protected IArgs extendArgs(IArgs args) throws ObjectCreationException {
		IX509CertificateFilter certificateFilter;
		try {
			certificateFilter = getCertificateFilter(args);
		} catch (IOException e) {
			// A failure while reading the enveloped data is reported as an object creation
			// failure, so no wizard is created.
			throw new ObjectCreationException(e);
		}
		IArgs result = args.copy();
		result.put(
				"certificateFilter", //$NON-NLS-1$
				certificateFilter);
		return result;
	}
	
	/**
	 * The certificate filter used to mark all certificates for which a
	 * valid private key can be provided. For PKCS7 encrypted documents
	 * the issuer and serial number of the recipients are known.
	 * 
	 * @param args
	 *            the arguments holding the document which is to be decrypted.
	 * @return an IX509CertificateFilter instance.
	 */
	protected IX509CertificateFilter getCertificateFilter(IArgs args) throws IOException {	
		// The filter is built from the recipients' issuer and serial numbers; the document must be
		// a CMS-backed PKCS7 envelope.
		return PKCS7DecryptionTools.createCertificateSelector(((PKCS7EnvelopeDocument) getDocument(args)).getImpl().getEnvelopedData());
	}
	
	@Override
	public String getTargetFactoryId() {
		return PKCS7DocumentDecryptorFactory.ID;
	}

}
