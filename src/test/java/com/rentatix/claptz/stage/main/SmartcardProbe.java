package com.rentatix.claptz.stage.main;

import com.rentatix.application.common.CommonApplication;

import de.obvara.processor.model.IProcessor;
import de.obvara.stage.security.device.smartcard.tools.CredentialChanger;
import de.obvara.stage.security.device.smartcard.tools.CredentialChangerFactory;
import de.obvara.stage.security.device.smartcard.tools.ICredentialProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.factory.IFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs the desktop program in this JVM (started by SmartcardDesktopTest in a JVM of its own, on
 * the card stand-in) and opens "Smartcard info..." and "Smartcard PINs..." of the menu Extras;
 * then changes the PIN of the card with the activity the PIN change wizard runs (refused without a
 * licence; then behind the licence check, as the activity does after it). Prints one "key: value"
 * line for each.
 */
public class SmartcardProbe extends DesktopProbe {

	static final String READER = "Card Stand-in Reader 00 00";

	/** The PIN change activity, called behind its licence check. */
	static class Changer extends CredentialChanger {
		Changer(IFactory factory) {
			super(factory);
		}

		void change() throws Exception {
			basicModifyCredential();
		}
	}

	public static void main(String[] args) {
		launch(SmartcardProbe::probe, args);
	}

	static IArgs changeArgs(String secret, String newSecret) {
		return Args.createNamed("cardTerminal", READER, ICredentialProcessor.ARG_SECRET, secret,
				ICredentialProcessor.ARG_NEWSECRET, newSecret);
	}

	static String change(String secret, String newSecret) {
		CredentialChangerFactory factory = new CredentialChangerFactory() {
			@Override
			protected de.obvara.processor.common.CommonProcessor basicCreateInstance(IArgs args) {
				return new Changer(this);
			}
		};
		try {
			((Changer) factory.createInstance(changeArgs(secret, newSecret))).change();
			return "changed";
		} catch (Exception e) {
			return "failed " + e.getClass().getSimpleName();
		}
	}

	static void probe(CommonApplication application) throws Exception {
		Shell info = select("Extras", "Smartcard info...");
		// the dialog connects to the card of the reader it lists and shows the pages of the connection
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 100 && !shown.contains("Card"); i++) {
			Thread.sleep(100);
			display.syncExec(() -> {
				shown.clear();
				shown.add(findControl(info, Combo.class).getText());
				for (Label label : findControls(info, Label.class)) {
					shown.add(label.getText());
				}
				for (org.eclipse.swt.custom.CLabel label : findControls(info,
						org.eclipse.swt.custom.CLabel.class)) {
					shown.add(label.getText());
				}
			});
		}
		display.syncExec(() -> {
			System.out.println("info: " + info.getText() + ": " + String.join("|", shown));
			info.close();
		});
		Shell pins = select("Extras", "Smartcard PINs...");
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < 50 && labels.stream().noneMatch(text -> text.contains("PIN")); i++) {
			Thread.sleep(100);
			display.syncExec(() -> {
				labels.clear();
				for (Label label : findControls(pins, Label.class)) {
					labels.add(label.getText());
				}
			});
		}
		display.syncExec(() -> {
			System.out.println("pins: " + pins.getText() + ": " + String.join("|", labels));
			pins.close();
		});

		try {
			((IProcessor<?>) new CredentialChangerFactory().createInstance(changeArgs("123456", "654321")))
					.getResult();
			System.out.println("pinchange: done");
		} catch (Exception e) {
			System.out.println("pinchange: refused " + e);
		}
		System.out.println("behind: " + change("123456", "654321"));
		System.out.println("old pin: " + change("123456", "111111"));
		System.out.println("new pin: " + change("654321", "123456"));
	}
}
