/*
 * Makes the trust manager provider create a StageTrustManager, which asks the user through a
 * dialog about invalid certificates.
 */
package com.rentatix.security.ssl;

import de.obvara.security.ssl.CommonTrustManagerProvider;

import java.security.GeneralSecurityException;

import javax.net.ssl.X509TrustManager;

public class StageTrustManagerProvider extends CommonTrustManagerProvider {

	protected X509TrustManager basicCreateTrustManager()
			throws GeneralSecurityException {
		return new StageTrustManager();
	}

}
