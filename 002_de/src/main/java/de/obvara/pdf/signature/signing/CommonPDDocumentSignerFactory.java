package de.obvara.pdf.signature.signing;

import de.obvara.tools.factory.CommonInstantiatingFactory;

/**
 * A factory based on {@link CommonInstantiatingFactory} to instantiate signers for
 * PDF.
 * 
 */
abstract public class CommonPDDocumentSignerFactory extends
		CommonInstantiatingFactory<IPDDocumentSigner> {

	protected CommonPDDocumentSignerFactory() {
		super();
	}

	/**
	 * The factory produces IPDDocumentSigner instances.
	 */
	public Class<IPDDocumentSigner> getResultType() {
		return IPDDocumentSigner.class;
	}

}
