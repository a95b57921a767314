package com.rentatix.claptz.stage.main;

import com.rentatix.application.common.CommonApplication;

import de.obvara.processor.model.IProcessor;
import de.obvara.stage.security.device.smartcard.tools.CredentialChanger;
import de.obvara.stage.security.device.smartcard.tools.CredentialChangerFactory;
import de.obvara.stage.security.device.smartcard.tools.ICredentialProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.factory.IFactory;

import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs the desktop program in this JVM (started by SmartcardDesktopTest in a JVM of its own, on
 * the card stand-in) and opens "Smartcard info..." and "Smartcard PINs..." of the menu Extras;
 * then changes the PIN of the card with the activity the PIN change wizard runs (refused without a
 * licence; then behind the licence check, as the activity does after it); then Tools &gt; Sign...
 * up to the pages of the smart card and pool signers. Prints one "key: value" line for each.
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
		signWizard(application);
	}

	/**
	 * Tools &gt; Sign... on the PDF the system property "probe.pdf" names: the signers the signer
	 * page offers; the page of the smart card signer and that of the pool signer (its pools).
	 */
	static void signWizard(CommonApplication application) throws Exception {
		com.rentatix.claptz.application.model.IApplicationWindow window = application.getApplicationWindows()[0];
		display.syncExec(() -> {
			try {
				de.obvara.tools.functor.FunctorTools.perform(
						"com.rentatix.application.document.processor.DocumentOpenerFactory",
						Args.createNamed("locator", System.getProperty("probe.pdf")));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		for (int i = 0; i < 100 && window.getViewParts().length == 0; i++) {
			Thread.sleep(100);
		}
		display.syncExec(() -> ((de.obvara.tools.component.IActivateDeactivate) window.getViewParts()[0]).activate());
		Shell wizard = select("Tools", "Sign...");
		WizardDialog dialog = (WizardDialog) ui(wizard::getData);
		for (int i = 0; i < 5 && !ui(() -> dialog.getCurrentPage().getName()).equals("DigestSignerSelectionPage"); i++) {
			pressButton(wizard, IDialogConstants.NEXT_ID);
		}
		SingleSelectListComposite signers = ui(() -> findControl(dialog.getCurrentPage().getControl(),
				SingleSelectListComposite.class));
		SecurityProbe.screenshot("signers");
		System.out.println("signers: " + ui(() -> signers.getListData().stream()
				.map(f -> ((IPresentationSupport) f).getLabel()).collect(Collectors.joining("|"))));
		for (String label : new String[] { "Smartcard", "Pool" }) {
			display.syncExec(() -> signers.getListData().stream()
					.filter(f -> ((IPresentationSupport) f).getLabel().equals(label)).forEach(signers::selectObject));
			pressButton(wizard, IDialogConstants.NEXT_ID);
			Thread.sleep(1000);
			SecurityProbe.screenshot("signer-" + label);
			System.out.println("signer page " + label + ": " + ui(() -> {
				IWizardPage page = dialog.getCurrentPage();
				List<String> shown = new ArrayList<>(List.of(page.getTitle()));
				for (Combo combo : findControls((Control) page.getControl(), Combo.class)) {
					shown.add(combo.getText());
				}
				for (SingleSelectListComposite list : findControls((Control) page.getControl(),
						SingleSelectListComposite.class)) {
					for (Object element : list.getListData()) {
						shown.add(element instanceof CommonPool ? ((CommonPool<?>) element).getId() + " started="
								+ ((CommonPool<?>) element).isStarted() : String.valueOf(element));
					}
					if (list.getListData().isEmpty()) {
						shown.add(list.getEmptyListMessage());
					}
				}
				return String.join("|", shown);
			}));
			pressButton(wizard, IDialogConstants.BACK_ID);
		}
		display.syncExec(wizard::close);
		// the pool signer as the document signer creates it (behind the signing licence check)
		for (Object factory : signers.getListData()) {
			if (((IPresentationSupport) factory).getLabel().equals("Pool")) {
				try {
					((IFactory) factory).createInstance(Args.createNamed("pool", "testpool"));
					System.out.println("pool signer: created");
				} catch (Exception e) {
					System.out.println("pool signer: refused " + e.getMessage());
				}
			}
		}
	}

	/** Presses the wizard button <code>id</code>. */
	static void pressButton(Shell wizard, int id) throws InterruptedException {
		display.syncExec(() -> SecurityProbe.button(wizard, id).notifyListeners(SWT.Selection, new Event()));
		Thread.sleep(300);
	}
}
