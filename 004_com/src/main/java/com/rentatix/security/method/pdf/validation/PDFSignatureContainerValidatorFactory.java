/*
 * Exposes the default signature-container validator factory under a PDF-specific ID, the class
 * name, and adds no behaviour.
 */
package com.rentatix.security.method.pdf.validation;

import com.rentatix.security.app.validation.standard.DefaultSignatureContainerValidatorFactory;

public class PDFSignatureContainerValidatorFactory extends
		DefaultSignatureContainerValidatorFactory {

	public static final String ID = PDFSignatureContainerValidatorFactory.class.getName();

}
