/*
 * Extends a signature container as the default extender does. It then writes the container's CMS
 * structure back to the container's own locator as DER bytes, so the stored copy reflects whatever
 * the inherited processing changed.
 */
package com.rentatix.security.method.pkcs7.validation;

import com.rentatix.security.app.validation.standard.DefaultSignatureContainerExtender;

import de.obvara.asn1.cms.CMS;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

public class PKCS7SignatureContainerExtender extends
		DefaultSignatureContainerExtender {

	private static final ILogger Log = com.rentatix.security.app.validation.PACKAGE.Log;

	private static final IMessageBundle Msg = com.rentatix.security.app.validation.PACKAGE.Messages;

	public PKCS7SignatureContainerExtender(IFactory factory,
			ISignatureContainer signatureContainer) {
		super(factory, signatureContainer);
	}

	@Override
	protected void process() throws Exception {
		// The inherited extension must run first; otherwise the bytes written below would be the
		// unextended structure.
		super.process();
		// Assumes the container's implementation is a CMS object; any other type fails with a
		// ClassCastException.
		CMS cms = (CMS) getSignatureContainer().getImpl();
		LocatorTools.putBytes(getSignatureContainer().getLocator(), cms.getDEREncoded());
	}
}
