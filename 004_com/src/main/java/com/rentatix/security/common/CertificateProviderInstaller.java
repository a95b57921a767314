/*
 * Handles contributions to the certificate providers extension point. Each "certificateprovider"
 * element is turned into an ICertificateProvider, created with the contributing extension's
 * provider and empty args, and registered with the global CertificateProviderRegistry. Elements
 * with other names go to the base handler. isDeferred reports true for this handler.
 */
package com.rentatix.security.common;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.security.certificate.provider.CertificateProviderRegistry;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class CertificateProviderInstaller extends
		ExtensionPointHandlerAdapter {

	private static final ILogger Log = PACKAGE.Log;

	public static final String XE_CERTIFICATEPROVIDER = "certificateprovider";

	public static final String XP_CERTIFICATEPROVIDERS = "com.rentatix.security.certificateproviders";

	@Override
	protected Object basicInstallInsert(IExtension extension, IElement el) {
		if (XE_CERTIFICATEPROVIDER.equals(el.getName())) {
			try {
				ICertificateProvider certificateProvider = ElementTools
						.createObject(el, ICertificateProvider.class,
								extension.getProvider(), Args.create());
				CertificateProviderRegistry.get().registerCertificateProvider(certificateProvider);
				// The registered provider is the result of installing this element.
				return certificateProvider;
			} catch (ObjectCreationException e) {
				// A creation failure is logged as severe with the extension and element; null is
				// returned and nothing is registered.
				log(Log, Level.SEVERE, extension, el, "error creating object", e);
				return null;
			}
		}
		return super.basicInstallInsert(extension, el);
	}

	@Override
	public boolean isDeferred() {
		return true;
	}
}
