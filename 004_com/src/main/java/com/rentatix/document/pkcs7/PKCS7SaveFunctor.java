/*
 * Writes a document's CMS structure as ASN.1 to the target locator, or to the document's own
 * locator when no target is given. It then records that locator on the document and clears its
 * changed flag.
 */
package com.rentatix.document.pkcs7;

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

/**
 * Functor to save PKCS#7 formatted files.
 */
public class PKCS7SaveFunctor extends CommonSaveFunctor {

	protected Object basicSave(IDocument document, ILocator targetLocator,
			IArgs args) throws FunctorException {
		// The document must hold a CMS and be a PKCS7Document; both casts rely on this.
		CMS cms = (CMS) document.getImpl();
		// Write down to given locator or to orig. locator
		ILocator locator;
		if (targetLocator != null) {
			locator = targetLocator;
		} else {
			locator = document.getLocator();
		}
		OutputStream out = null;
		try {
			out = locator.getOutputStream();
			ASN1Tools.writeOn(out, cms);
			// Closing inside the try turns a failed close into a FunctorExecutionException; the
			// close in finally handles streams left open by earlier failures.
			out.close();
		} catch (IOException ex) {
			throw new FunctorExecutionException(ex);
		} finally {
			StreamTools.close(out);
		}
		// document is now in sync with physical form
		PKCS7Document pkcs7Document = (PKCS7Document) document;
		// Reached only after a successful write, so a failed save leaves the locator and changed
		// flag unchanged.
		pkcs7Document.setLocator(locator);
		pkcs7Document.setChanged(false);
		return document;
	}

}
