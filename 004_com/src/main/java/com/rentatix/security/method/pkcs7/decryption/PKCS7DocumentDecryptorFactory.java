/*
 * Builds a PKCS7DocumentDecryptor for a document and attaches the key decryptor taken from the
 * "cekDecryptor" argument. When that argument yields no decryptor, creation fails with
 * ObjectCreationException, so every returned processor has a decryptor set.
 */
package com.rentatix.security.method.pkcs7.decryption;

import com.rentatix.security.document.decryption.CommonDocumentDecryptorFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.decryption.DecryptorTools;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory for the creation of PKCS7DocumentDecryptor objects.
 */
public class PKCS7DocumentDecryptorFactory extends CommonDocumentDecryptorFactory {
	
	/**
	 * The class name serves as the lookup key; Pkcs7DocumentDecryptorWizardFactory returns it as
	 * its target factory id.
	 */
	public static final String ID = PKCS7DocumentDecryptorFactory.class.getName();
	
	public PKCS7DocumentDecryptorFactory(){
	}

   protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) throws ObjectCreationException {
		PKCS7DocumentDecryptor documentDecryptor = new PKCS7DocumentDecryptor(this,document);
		
		// The decryptor is checked before the processor is returned, so a missing argument
		// surfaces at creation time rather than during decryption.
		IDecryptor decryptor = DecryptorTools.getDecryptor(args, "cekDecryptor");
		if (decryptor != null) {
			documentDecryptor.setDecryptor(decryptor);
		} else {
			throw new ObjectCreationException(
					"failed creating IProcessor with provided arguments"); //$NON-NLS-1$
		}
						
		return documentDecryptor;
	}
}
