/*
 * After the default extension step, writes the container's updated CMS back to the container's
 * locator.
 */
package de.obvara.security.document.type.pkcs7.validation;

import de.obvara.asn1.cms.CMS;
import de.obvara.security.processor.validation.standard.DefaultSignatureContainerExtender;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PKCS7SignatureContainerExtender extends
		DefaultSignatureContainerExtender {
	private static final Logger Log = LoggerFactory
			.getLogger(PKCS7SignatureContainerExtender.class);
	
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PKCS7SignatureContainerExtender(IFactory factory, ISignatureContainer pSignatureContainer) {
		super(factory, pSignatureContainer);
	}

	@Override
	protected void process() throws Exception {
		// The default extension runs first, so the DER written afterwards includes its changes.
		super.process();
		// The container's implementation must be a CMS, otherwise this cast throws.
		CMS cms = (CMS) getSignatureContainer().getImpl();
		ILocator locator = getSignatureContainer().getLocator();

		LocatorTools.write(locator, cms.getDEREncoded());
	}
}
