package de.obvara.stage.security.device.smartcard.certs.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * The criteria entered in the dialog are the selector it gives back.
 */
class SmartcardCertificateSelectorDialogTest {

	/**
	 * Depth first in child order, so a field's index follows the order in which the dialog creates
	 * its fields.
	 */
	private static void collectTexts(Control control, List<Text> texts) {
		if (control instanceof Text) {
			texts.add((Text) control);
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collectTexts(child, texts);
			}
		}
	}

	@Test
	void enteredSerialNumberIsReturnedWithoutPriorSelector() {
		Shell shell = new Shell(Display.getDefault());
		try {
			SmartcardCertificateSelectorDialog dialog = new SmartcardCertificateSelectorDialog(shell);
			// Without blocking, open returns and the test can fill the fields and press OK itself.
			dialog.setBlockOnOpen(false);
			dialog.open();
			List<Text> texts = new ArrayList<>();
			collectTexts(dialog.getShell(), texts);
			// issuer, subject, serial number
			texts.get(2).setText("4660");
			// No selector was set before opening, so the selector given back is built from the
			// fields alone.
			dialog.okPressed();
			assertEquals(BigInteger.valueOf(4660), dialog.getSelector().getSerialNumber());
		} finally {
			// Disposing the parent shell also disposes the dialog's shell.
			shell.dispose();
		}
	}
}
