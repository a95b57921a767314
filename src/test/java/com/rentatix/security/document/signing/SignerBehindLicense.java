package com.rentatix.security.document.signing;

import de.obvara.security.signature.ISignatureContainer;

/**
 * Runs a document signer behind its license check (professional license): what
 * {@link CommonDocumentSigner#basicRun()} does after the check, its preparation and signing.
 */
public class SignerBehindLicense {

	/**
	 * The cast assumes a DeviceBasedDocumentSigner. basicStop runs in finally, so the device is
	 * stopped even when signing throws.
	 */
	public static ISignatureContainer sign(CommonDocumentSigner signer) throws Exception {
		signer.basicPrepare();
		try {
			return signer.basicSign();
		} finally {
			((DeviceBasedDocumentSigner) signer).basicStop();
		}
	}
}
