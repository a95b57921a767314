/*
 * Lets the user save an X.509 certificate to a file chosen in an SWT save dialog. The one-argument
 * form uses the current application window. The dialog's parent shell comes from that window's
 * component when both exist; otherwise the dialog has no parent. The encoded certificate bytes are
 * written to the chosen path, and any encoding or I/O error is shown through the Reporter.
 */
package com.rentatix.security.implementation;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.app.activity.common.IComponent;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.reporter.Reporter;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class CertificateTools {

	public static void saveCertificate(IX509Certificate cert) {
		saveCertificate(cert, ApplicationTools.getApplicationWindow());
	}

	public static void saveCertificate(IX509Certificate cert,
			IApplicationWindow applicationWindow) {
		Shell shell = null;
		if (applicationWindow != null) {
			IComponent component = applicationWindow
					.getComponent();
			if (component != null) {
				// The component's implementation must be an SWT Control; its shell becomes the
				// dialog's parent.
				Control control = (Control) component.getImpl();
				shell = control.getShell();
			}
		}
		FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
		fileDialog.setFilterExtensions(new String[] { "*.cer" });
		String subjectLabel = de.obvara.security.certificate.CertificateTools
				.getSubjectLabel(cert);
		// The subject label goes through FileTools.trimPath before it is offered as the file name;
		// a null result leaves the dialog without a suggested name.
		subjectLabel = FileTools.trimPath(subjectLabel);
		if (subjectLabel != null) {
			fileDialog.setFileName(subjectLabel);
		}

		String locator = fileDialog.open();
		// SWT's FileDialog.open returns null when the dialog is cancelled, and then nothing is
		// written.
		if (locator == null) {
			return;
		}
		File file = new File(locator);
		try {
			FileTools.write(file, cert.getEncoded());
		} catch (CertificateEncodingException e) {
			Reporter.get().reportError("Error", e.getMessage(), e, 0);
		} catch (IOException e) {
			Reporter.get().reportError("Error", e.getMessage(), e, 0);
		}
	}
}
