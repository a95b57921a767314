/*
 * Writes a PKCS#7 document's CMS structure as ASN.1 to a target locator, then rebinds the document
 * to that locator and clears its changed flag.
 */
package de.obvara.document.type.pkcs7;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.document.common.CommonSaveFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * The PKCS#7 document saver functor.
 * 
 * <p>
 * The CMS structure of the document is written directly to the target.
 */
public class PKCS7SaveFunctor extends CommonSaveFunctor {

	@Override
	protected Object basicSave(IDocument document, ILocator newLocator,
			IArgs args) throws FunctorException {
		// Precondition: document is a PKCS7Document whose impl is a CMS, otherwise the casts here
		// and below throw ClassCastException.
		CMS cms = (CMS) document.getImpl();
		ILocator locator = newLocator;
		// A null newLocator means saving in place, to the document's current locator.
		if (locator == null) {
			locator = document.getLocator();
		}
		// do the save operation
		OutputStream os = null;
		try {
			os = locator.getOutputStream();
			ASN1Tools.writeOn(os, new ASN1Encodable[] { cms });
			// Closing inside the try lets a failing close surface as an IOException; the call in
			// finally covers exits by exception.
			os.close();
		} catch (IOException e) {
			// A write error ends the save here, before the document's locator or changed flag are
			// touched.
			throw new FunctorExecutionException(e);
		} finally {
			StreamTools.close(os);
		}
		((PKCS7Document) document).setLocator(locator);
		((PKCS7Document) document).setChanged(false);
		return document;
	}

}
