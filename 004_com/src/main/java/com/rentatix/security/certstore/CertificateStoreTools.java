/*
 * Static entry points that query the certificate store registered through CertificateStore, show
 * an entry in it, and open a certificate picker found through the factory registry. When no store
 * or picker factory is available, the methods return false or null.
 */
package com.rentatix.security.certstore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.eclipse.swt.widgets.Shell;

public class CertificateStoreTools {
	private static final ILogger Log = PACKAGE.Log;

	public static boolean containsEntry(IX509Certificate certificate) {
		ICertificateStore certificateStore = CertificateStore.get();
		if (certificateStore == null) {
			return false;
		}
		return certificateStore.findEntry(certificate, false) != null;
	}

	public static boolean containsKeyEntry(IX509Certificate certificate) {
		ICertificateStore certificateStore = CertificateStore.get();
		if (certificateStore == null) {
			return false;
		}
		// Differs from containsEntry only in passing true to findEntry.
		return certificateStore.findEntry(certificate, true) != null;
	}

	/**
	 * If any certificate picker is available, open it and return the selected
	 * certificate or null, see {@link ICertificatePicker#getCertificate()}.
	 * 
	 * @param shell
	 *            The parent shell
	 * @return The selected certificate or null
	 */
	public static IX509Certificate pickCertificate(Shell shell) {
		IFactory factory = FactoryTools.lookupFactoryFor(ICertificatePicker.class);
		if (factory == null) {
			return null;
		}
		IArgs args = Args.create();
		try {
			args.put("parentShell", shell); //$NON-NLS-1$
			// The picker is created with the shell under "parentShell", and its selection is read
			// right after open returns.
			ICertificatePicker certificatePicker = (ICertificatePicker) factory.createInstance(args);
			certificatePicker.open();

			return certificatePicker.getCertificate();
		} catch (ObjectCreationException e) {
			Log.warn(e.getMessage(), e);
		}
		return null;
	}

	@SuppressWarnings("nls")
	public static ICertificateNode showCertificateEntry(IX509Certificate certificate) {
		return showCertificateEntry(certificate, false);
	}

	@SuppressWarnings("nls")
	public static ICertificateNode showCertificateEntry(IX509Certificate certificate, boolean importCertificate) {
		ICertificateStore certificateStore = CertificateStore.get();
		if (certificateStore == null) {
			return null;
		}
		ICertificateNode entry = certificateStore.findEntry(certificate, false);
		// An import is tried only when the entry is missing and the caller asked for it. A failure
		// is logged and reported, and it leaves entry null.
		if (entry == null && importCertificate) {
			try {
				entry = certificateStore.importCertificate(certificate);
			} catch (Exception e) {
				Log.log(Level.WARN, e.getMessage(), e);
				Reporter.get().reportError("", e.getMessage(), e, 0);
			}
		}
		// The store is opened and the entry selected only when an entry was found or imported; in
		// every case the entry or null is returned.
		if (entry != null) {
			certificateStore.open();
			certificateStore.selectEntry(entry);
		}
		return entry;
	}
}
