package de.obvara.tools.activity.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.activity.Requester;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.ui.CommonToolkit;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.valueholder.ObjectHolder;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

/**
 * A blocking request shown as a message box (needs a display).
 */
class RequestConfirmationHandlerTest {

	@Test
	void closingTheBoxGivesTheCancelOptionOfTheCallerAndKeepsTheToggle() throws Exception {
		// The toolkit is process wide, so the previous one is put back in finally.
		Toolkit previous = Toolkit.get();
		Toolkit.set(new CommonToolkit());
		// the user of another test in this JVM would answer the box
		MessageBoxes.hold(true);
		try {
			ObjectHolder<Boolean> toggle = new ObjectHolder<>(false);
			// The request blocks until the box is closed, so it runs on another thread while the
			// test works the box.
			CompletableFuture<Integer> answer = CompletableFuture.supplyAsync(() -> RequestConfirmation
					.requestAcknowledge(null, MessageTools.createMessage("", "Saved"),
							MessageTools.createMessage("", "The file was saved."), Requester.SEVERITY_INFO,
							Requester.TOGGLE_MESSAGE, toggle));
			JDialog box = MessageBoxes.waitFor("Saved");
			assertEquals("Saved: The file was saved. [" + Requester.TOGGLE_MESSAGE.getString() + "] [OK]",
					MessageBoxes.text(box));
			// Selecting the toggle and closing the window are done on the event dispatch thread,
			// as a user's click on the close button would.
			EventQueue.invokeAndWait(() -> {
				List<AbstractButton> buttons = new ArrayList<>();
				MessageBoxes.buttons(MessageBoxes.pane(box), buttons);
				// The toggle is the only check box among the buttons; get throws if the box shows
				// none.
				buttons.stream().filter(JCheckBox.class::isInstance).findFirst().get().setSelected(true);
				box.dispatchEvent(new WindowEvent(box, WindowEvent.WINDOW_CLOSING));
			});
			// not the only option OK: the acknowledge's cancel option
			assertEquals(RequestConfirmation.OPTION_CANCEL, answer.get(10, TimeUnit.SECONDS).intValue());
			assertTrue(toggle.get());
		} finally {
			// Resumes answering for other tests also when a check fails.
			MessageBoxes.hold(false);
			Toolkit.set(previous);
		}
	}
}
