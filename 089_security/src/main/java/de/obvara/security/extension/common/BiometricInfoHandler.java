/*
 * Handles OID 1.3.6.1.5.5.7.1.2 with a label from the message bundle and no decoding of its own.
 * getStringValue defers to the inherited form: '#' plus the hex of the octets, unwrapped from an
 * outer octet string when that parse succeeds.
 */
package de.obvara.security.extension.common;

import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

/**
 * The {@link IX509ExtensionHandler} for the OID 1.3.6.1.5.5.7.1.2
 * (biometricInfo)
 * 
 */
public class BiometricInfoHandler extends CommonX509ExtensionHandler {

	final static private IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("BiometricInfoHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "1.3.6.1.5.5.7.1.2"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension object) throws IOException {
		return super.getStringValue(object);
	}

}
