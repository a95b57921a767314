package de.obvara.tools.swt;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Lets only a decimal number (digits with at most one decimal point or comma) into a text
 * field.
 */
public class FloatingPointVerifyListener implements VerifyListener {

	public FloatingPointVerifyListener() {
		super();
	}

	@Override
	public void verifyText(VerifyEvent e) {
		String current = ""; //$NON-NLS-1$
		if (e.widget instanceof Text) {
			current = ((Text) e.widget).getText();
		}
		// Checks the text as it would read after the edit, so a second separator is caught even
		// when typed alone. The bounds are clamped because current is empty for a widget that is
		// not a Text.
		String result = current.substring(0, Math.min(e.start, current.length())) + e.text
				+ current.substring(Math.min(e.end, current.length()));
		boolean separator = false;
		for (int i = 0; i < result.length(); i++) {
			char c = result.charAt(i);
			if (Character.isDigit(c)) {
				continue;
			}
			// Only one '.' or ',' in the whole text: "1,5" passes, while "1.5,2" and "-1" are
			// refused.
			if ((c == '.' || c == ',') && !separator) {
				separator = true;
				continue;
			}
			e.doit = false;
			return;
		}
	}
}
