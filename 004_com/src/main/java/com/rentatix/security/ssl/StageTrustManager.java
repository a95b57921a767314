/*
 * Decides on certificate chains by letting the user import an invalid certificate as trusted
 * through SSLCertificateDialog. acceptCertificate loops until the chain's state is valid, the
 * toolkit runs silent, the user cancels, or an import succeeds; it then throws
 * CertificateException if the state is still invalid. Importing either marks an existing store
 * entry as trusted or runs the certificate importer functor. That functor adds a new trusted entry
 * named after the subject under the "SSL" node.
 */
package com.rentatix.security.ssl;

import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.security.certstore.CertificateNodeTools;
import com.rentatix.security.certstore.CertificateStore;
import com.rentatix.security.certstore.ICertificateNode;
import com.rentatix.security.certstore.ICertificateStore;
import com.rentatix.security.certstore.IX509CertificateNode;
import com.rentatix.security.certstore.certs.CertificateImporterFactory;
import com.rentatix.security.certstore.certs.entity.SimpleCertificateImporterFactory;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.ssl.CommonTrustManager;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.virtualkeystore.core.ICertificateSupport;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;

import java.security.cert.CertificateException;

import org.eclipse.jface.window.Window;

public class StageTrustManager extends CommonTrustManager {

	private static final ILogger Log = PACKAGE.Log;

	protected void acceptCertificate(
			IX509PublicKeyCertificate x509Certificates[],
			IVSCertificate certificateState) throws CertificateException {
		// ask the user until the certificate is trusted, the dialog is
		// cancelled or an import succeeded
		while (!certificateState.isValid()) {
			// In silent mode no dialog is shown, so an invalid chain leads straight to the
			// exception below.
			if (Toolkit.get().isSilent()) {
				break;
			}
			int result = importCertificate(x509Certificates, certificateState);
			// OK is the Import button. Only the first certificate of the chain is imported. If the
			// import fails the loop runs again and shows the dialog once more.
			if (result == Window.OK) {
				if (importCertificate(x509Certificates[0])) {
					// After a successful import the chain is revalidated once and the loop ends;
					// if it is still invalid, the exception follows without asking again.
					certificateState = validateCertificate(x509Certificates);
					break;
				}
			} else if (result == Window.CANCEL) {
				break;
			} else {
				// Any other return code, such as Retry, revalidates the chain and repeats the
				// loop.
				certificateState = validateCertificate(x509Certificates);
			}
		}
		if (!certificateState.isValid()) {
			throw new CertificateException("certificate not trusted");
		}
	}

	/**
	 * Store node under which newly imported SSL certificates are placed.
	 */
	protected Object getBaseCertificateNodeName() {
		return "SSL";
	}

	/**
	 * Returns false if there is no certificate store or the importer functor fails, after
	 * reporting its error. It throws IllegalArgumentException if an existing entry has no
	 * certificate support.
	 */
	protected boolean importCertificate(IX509PublicKeyCertificate certificate) {
		ICertificateStore store = CertificateStore.get();
		if (store == null) {
			return false;
		}
		ICertificateNode node = store.findEntry(certificate, false);
		if (node instanceof IX509CertificateNode) {
			ICertificateSupport certificateSupport = CertificateNodeTools
					.getCertificateSupport(node);
			if (certificateSupport == null) {
				throw new IllegalArgumentException(
						"No ICertificateSupport available");
			}
			certificateSupport.setTrusted(true);
		} else {
			// The importer takes a node name, destination and trusted flag, plus a device spec
			// whose args carry the certificate itself.
			Args args = Args.create();
			args.put("nodeName",
					CertificateTools.getSubjectLabel(certificate));
			args.put("destinationNode", getBaseCertificateNodeName());
			args.put("trusted", true);
			InstanceSpec device = InstanceSpec.createFromFactory(Object.class,
					SimpleCertificateImporterFactory.ID, Args.create());
			device.getArgs().put("certificate", certificate);
			InstanceSpec.put(args, "device", device);
			try {
				FunctorTools.perform(CertificateImporterFactory.ID, args);
			} catch (FunctorException e) {
				Reporter.get().reportError("", e.getMessage(), e, 0);
				return false;
			}
		}
		return true;
	}

	protected int importCertificate(
			final IX509PublicKeyCertificate certificates[],
			final IVSCertificate certificateState) {
		// A one-element array lets the anonymous Runnable hand the dialog's return code back, and
		// it is read after invokeNow returns.
		final int[] result = new int[] { 0 };
		Toolkit.get().invokeNow(new Runnable() {
			@Override
			public void run() {
				SSLCertificateDialog dialog = new SSLCertificateDialog(
						SWTStageTools.getParentShellOrDefault(),
						certificateState);
				result[0] = dialog.open();
			}
		});
		return result[0];
	}

}
