package de.obvara.tools.swt;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Lets only digits into a text field.
 */
public class IntegerVerifyListener implements VerifyListener {

	public IntegerVerifyListener() {
		super();
	}

	@Override
	public void verifyText(VerifyEvent e) {
		// Only the inserted text is checked; a deletion (empty text) always passes, and a minus
		// sign is refused.
		String text = e.text;
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i))) {
				e.doit = false;
				return;
			}
		}
	}
}
