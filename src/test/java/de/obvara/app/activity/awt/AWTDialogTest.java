package de.obvara.app.activity.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.app.activity.common.Dialog;
import de.obvara.app.activity.common.SelectionDialog;
import de.obvara.tools.ui.Toolkit;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A dialog opened through the AWT toolkit's dialog mapper in silent mode: it ends at once with
 * its default result.
 */
class AWTDialogTest {

	/**
	 * Captured when the instance is created, before the test installs its own toolkit. JUnit
	 * creates one instance per test method.
	 */
	private final Toolkit previous = Toolkit.get();

	@AfterEach
	void restoreToolkit() {
		Toolkit.set(previous);
	}

	@Test
	void silentSelectionEndsWithDefaultResult() {
		AWTToolkit toolkit = new AWTToolkit();
		// Silent mode is set before installing, so the dialog never renders.
		toolkit.setSilent(true);
		Toolkit.set(toolkit);

		SelectionDialog<String> dialog = SelectionDialog.createSelection(null, "Format",
				List.of("PAdES", "CAdES"), "CAdES");
		dialog.open();

		// In silent mode the result code is cancel, yet the selection stays at the given default.
		assertEquals(Dialog.RC_CANCEL, dialog.getResultCode());
		assertEquals("CAdES", dialog.getSelection());
		// nothing was rendered, so closing leaves no control behind
		dialog.close();
		assertTrue(dialog.isClosed());
		assertNull(dialog.getControl());
	}
}
