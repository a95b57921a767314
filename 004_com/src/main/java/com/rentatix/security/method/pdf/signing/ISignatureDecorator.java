/*
 * Contract for objects that supply a signature appearance creator once they are given a document
 * signer.
 */
package com.rentatix.security.method.pdf.signing;

import de.obvara.pdf.app.appearance.IAppearanceCreator;

public interface ISignatureDecorator {
	String ARG_DECORATOR = "decorator"; //$NON-NLS-1$

	String ARG_EMBEDFONTS = "embedFonts"; //$NON-NLS-1$

	IAppearanceCreator getAppearanceCreator();

	void setDocumentSigner(PDFDocumentSigner documentSigner);
}
