package com.rentatix.claptz.stage.main;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.claptz.common.processor.PreprocessorTools;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.app.signing.SignatureEnvironment;
import com.rentatix.security.certstore.StoresProbe;
import com.rentatix.security.device.common.signing.CommonStageSignerFactory;
import com.rentatix.security.device.common.signing.IStageSignerFactory;
import com.rentatix.security.device.keystore.signing.KeyStoreDigestSignerFactory;
import com.rentatix.security.document.signing.CommonDocumentSigner;
import com.rentatix.security.document.signing.SignerBehindLicense;
import com.rentatix.security.method.pdf.signing.PDFDocumentSignerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.stage.security.device.smartcard.certs.SmartcardCertificateExporterFactory;
import de.obvara.stage.security.device.smartcard.tools.CredentialChanger;
import de.obvara.stage.security.device.smartcard.tools.CredentialChangerFactory;
import de.obvara.stage.security.device.smartcard.tools.ICredentialProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;

import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.swt.control.list.AbstractListComposite;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesTools;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs the desktop program in this JVM (started by SmartcardDesktopTest in a JVM of its own, on
 * the card stand-in) and opens "Smartcard info..." and "Smartcard PINs...", whose Change... runs
 * the PIN change wizard (its activity refused without a licence); then changes the PIN of the card
 * behind the licence check, as the activity does after it; then Tools &gt; Sign...
 * up to the pages of the smart card and pool signers; the card importer of the certificate store's
 * import and the card exporter's wizard; the key store signer with the signer preprocessors.
 * Prints one "key: value" line for each.
 */
public class SmartcardProbe extends DesktopProbe {

	/**
	 * The reader name the terminal factory lists. The tests expect it right after the title of
	 * each card page.
	 */
	static final String READER = "Card Stand-in Reader 00 00";

	/** The PIN change activity, called behind its licence check. */
	static class Changer extends CredentialChanger {
		Changer(IFactory factory) {
			super(factory);
		}

		/**
		 * Calls the modify step directly, so the change reaches the card without passing the
		 * activity's licence check.
		 */
		void change() throws Exception {
			basicModifyCredential();
		}
	}

	public static void main(String[] args) {
		launch(SmartcardProbe::probe, args);
	}

	/**
	 * Names the reader as "cardTerminal", with the current secret and the one to set.
	 */
	static IArgs changeArgs(String secret, String newSecret) {
		return Args.createNamed("cardTerminal", READER, ICredentialProcessor.ARG_SECRET, secret,
				ICredentialProcessor.ARG_NEWSECRET, newSecret);
	}

	/**
	 * Gives "changed", or "failed " plus the exception's simple name. The test checks only the
	 * "failed" prefix.
	 */
	static String change(String secret, String newSecret) {
		// basicCreateInstance is overridden so that createInstance yields a Changer; the cast
		// below relies on it.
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
		// Polls up to 100 times 100 ms, which is 10 s, until a "Card" text shows, since the dialog
		// fills its pages only after it connects. Each pass clears and rereads, so the last
		// snapshot is printed even if "Card" never shows.
		for (int i = 0; i < 100 && !shown.contains("Card"); i++) {
			Thread.sleep(100);
			display.syncExec(() -> {
				shown.clear();
				// The reader combo comes first, which is why the test finds READER right after
				// "info: title: ".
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
		// Up to 5 s until some label mentions a PIN.
		for (int i = 0; i < 50 && labels.stream().noneMatch(text -> text.contains("PIN")); i++) {
			Thread.sleep(100);
			display.syncExec(() -> {
				labels.clear();
				for (Label label : findControls(pins, Label.class)) {
					labels.add(label.getText());
				}
			});
		}
		System.out.println("pins: " + ui(pins::getText) + ": " + String.join("|", labels));
		// Change... on the PIN (selected as the dialog lists it): the wizard's pages, then Finish
		// runs the PIN change activity, whose licence check answers on the wizard's error page
		display.asyncExec(() -> findButton(pins, "Change...").notifyListeners(SWT.Selection, new Event()));
		// Change... was posted with asyncExec because the modal wizard would block a syncExec.
		// This waits for the dialog opened over the PIN dialog.
		Shell wizard = waitForDialog(pins);
		List<String> pages = new ArrayList<>();
		// Records each page title while Next is enabled, at most 5 pages, then the last page
		// below. The test expects "Change PIN" alone, so Next is never enabled there.
		for (int i = 0; i < 5 && ui(() -> findButton(wizard, "Next >").isEnabled()); i++) {
			pages.add(ui(() -> ((WizardDialog) wizard.getData()).getCurrentPage().getTitle()));
			pressButton(wizard, IDialogConstants.NEXT_ID);
			Thread.sleep(300);
		}
		pages.add(ui(() -> ((WizardDialog) wizard.getData()).getCurrentPage().getTitle()));
		System.out.println("pin change wizard: " + String.join("|", pages));
		// Finish runs the activity. Its refusal is kept as the wizard's exception, which is read
		// from the still open wizard.
		pressButton(wizard, IDialogConstants.FINISH_ID);
		System.out.println("pin change finished: " + ui(() -> ((de.obvara.tools.jface.ExtendedWizard) ((WizardDialog) wizard
				.getData()).getCurrentPage().getWizard()).getException()));
		// the dialog updates its PINs once the wizard has closed
		display.syncExec(wizard::close);
		// Gives the PIN dialog time to update after the wizard closes, before it is closed too.
		Thread.sleep(300);
		display.syncExec(pins::close);

		// The first call succeeds with 123456. After it, 123456 no longer works, and the third
		// call sets 123456 back, so the card ends with the PIN it started with.
		System.out.println("behind: " + change("123456", "654321"));
		System.out.println("old pin: " + change("123456", "111111"));
		System.out.println("new pin: " + change("654321", "123456"));
		signWizard(application);
		certificateStore();
		signerPreprocessors();
	}

	/**
	 * Extras &gt; Certificate store..., Add certificate: the importers that the store's import
	 * wizard offers and the page of the card importer on the stand-in; then the wizard that the
	 * card exporter's factory finds (its card page).
	 */
	static void certificateStore() throws Exception {
		Shell store = select("Extras", "Certificate store...");
		// the card importer chosen among the store's importers
		Shell wizard = StoresProbe.addCertificate(store, "Smartcard");
		// JFace keeps the Window in its shell's data, so the cast gives the wizard dialog.
		WizardDialog dialog = (WizardDialog) ui(wizard::getData);
		pressButton(wizard, IDialogConstants.NEXT_ID);
		// One second for the importer page to read the reader and card.
		Thread.sleep(1000);
		SecurityProbe.screenshot("card-import");
		System.out.println("card import: " + cardPage(dialog));
		display.syncExec(wizard::close);
		display.syncExec(store::close);
		// asyncExec because the call opens a modal wizard and returns only once it closes. If the
		// call throws, an extra "card export: ended" line is printed.
		display.asyncExec(() -> {
			try {
				WizardTools.processProcessorFactoryId(SmartcardCertificateExporterFactory.ID, Args.create());
			} catch (Exception e) {
				System.out.println("card export: ended " + e);
			}
		});
		Shell export = waitForDialog();
		Thread.sleep(1000);
		System.out.println("card export: " + cardPage((WizardDialog) ui(export::getData)));
		// Closing the wizard lets the posted call return.
		display.syncExec(export::close);
	}

	/** The title, reader and certificates (or the message of an empty list) of a card page. */
	static String cardPage(WizardDialog dialog) {
		// Reads the controls on the UI thread.
		return ui(() -> {
			IWizardPage page = dialog.getCurrentPage();
			List<String> shown = new ArrayList<>(List.of(page.getTitle()));
			for (Combo combo : findControls(page.getControl(), Combo.class)) {
				shown.add(combo.getText());
			}
			for (AbstractListComposite list : findControls(page.getControl(), AbstractListComposite.class)) {
				// An empty list prints its empty-list message, which is what the tests match when
				// the card has no certificate application.
				shown.add(list.getListData().isEmpty() ? list.getEmptyListMessage() : list.getListData().toString());
			}
			return String.join("|", shown);
		});
	}

	/**
	 * The preprocessors that the signer preference pages offer; the key store signer with the
	 * validity preprocessor switched on (its "preprocessors" argument, as the page writes it)
	 * signs a PDF behind the signing licence with a valid certificate and is refused with an
	 * expired one.
	 */
	static void signerPreprocessors() throws Exception {
		// The order of these factories sets the order of the labels on every printed line.
		IFactory[] preprocessors = CommonStageSignerFactory.lookupPreprocessorFactories();
		System.out.println("preprocessors: " + java.util.Arrays.stream(preprocessors)
				.map(f -> ((IPresentationSupport) f).getLabel()).collect(Collectors.joining("|")));
		Shell preferences = select("Extras", "Preferences...");
		display.syncExec(() -> {
			Button advanced = findButton(preferences, "Show advanced settings");
			// setSelection fires no listener, so the selection event is sent by hand. The same
			// holds for every check box below.
			advanced.setSelection(true);
			advanced.notifyListeners(SWT.Selection, new Event());
		});
		// Signature &gt; Devices &gt; Smartcard (the smart card signer's page) and Pool
		for (String label : new String[] { "Smartcard", "Pool" }) {
			showPage(preferences, label);
			Thread.sleep(500);
			SecurityProbe.screenshot("preferences-" + label);
			// Only visible buttons count, since the hidden pages' check boxes live in the same
			// shell.
			System.out.println("preference page " + label + ": " + ui(() -> findControls(preferences, Button.class)
					.stream().filter(b -> b.isVisible() && b.getText().startsWith("Check "))
					.map(Button::getText).collect(Collectors.joining("|"))));
			// Only the Smartcard page gets the validity check, so the Pool signer stays without
			// preprocessors.
			if (label.equals("Smartcard")) {
				// the validity check switched on for the smart card signer
				display.syncExec(() -> findControls(preferences, Button.class).stream()
						.filter(b -> b.isVisible() && b.getText().startsWith("Check the validity")).forEach(b -> {
							b.setSelection(true);
							b.notifyListeners(SWT.Selection, new Event());
						}));
			}
		}
		// OK stores the preferences that the "args" node read below reflects.
		display.syncExec(() -> findButton(preferences, "OK").notifyListeners(SWT.Selection, new Event()));
		IStageSignerFactory keyStoreSigner = null;
		for (IStageSignerFactory factory : SignatureEnvironment.get().getDigestSignerFactories()) {
			// Keeps the last KeyStoreDigestSignerFactory in the list.
			keyStoreSigner = factory instanceof KeyStoreDigestSignerFactory ? factory : keyStoreSigner;
			if (factory.getLabel().equals("Smartcard")) {
				// the arguments that the signer's wizard starts from (CommonWizardFactory)
				IArgs stored = PreferencesTools.mergeArgs(((IPreferencesSupport) factory).getPreferences().node("args"),
						Args.create());
				// The labels of the preprocessors that the stored arguments select. The test
				// expects the validity one only.
				System.out.println("smartcard signer preprocessors: " + java.util.Arrays.stream(preprocessors)
						.filter(f -> PreprocessorTools.isPreprocessorSelected(f, stored))
						.map(f -> ((IPresentationSupport) f).getLabel()).collect(Collectors.joining("|")));
			}
		}
		for (IFactory preprocessor : preprocessors) {
			boolean validity = preprocessor.getClass().getSimpleName().startsWith("CertificateValidity");
			// 86400000 ms is one day. The validity preprocessor is run with an end one day ahead
			// and one day back; the others only with the valid end.
			for (long end : validity ? new long[] { 86400000L, -86400000L } : new long[] { 86400000L }) {
				KeyPair keys = SecurityProbe.keyPair();
				X500Name name = new X500Name("CN=Preprocessed Signer,C=DE");
				// Valid from two days ago. For example, with the end at -86400000 the certificate
				// ran out yesterday, and with +86400000 it runs out tomorrow. Issuer and subject
				// are the same name, so it is self-signed.
				X509v3CertificateBuilder builder = new X509v3CertificateBuilder(name, BigInteger.ONE,
						new Date(System.currentTimeMillis() - 2 * 86400000L), new Date(System.currentTimeMillis() + end),
						name, SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
				// Critical key usage for digitalSignature and nonRepudiation.
				builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature
						| KeyUsage.nonRepudiation));
				X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
						builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				// load(null, null) starts an empty PKCS12 store in memory.
				keyStore.load(null, null);
				// The entry password must equal "signerPassword" in the arguments below.
				keyStore.setKeyEntry("signer", keys.getPrivate(), "secret".toCharArray(),
						new Certificate[] { certificate });
				// One InstanceSpec of this preprocessor, which is the form the "preprocessors"
				// argument takes.
				Args list = Args.create();
				list.add(new InstanceSpec(Object.class, preprocessor, Args.create()).toArgs());
				IDocument<?> document = SecurityProbe.load(java.nio.file.Paths.get(System.getProperty("probe.pdf")));
				IArgs args = Args.createNamed("document", document, "digestSigner", Args.createNamed("factory",
						keyStoreSigner, "args", Args.createNamed("signerStore", keyStore, "signerIdentifier",
								CertificateTools.wrapJavaCert(certificate), "signerPassword", "secret",
								"preprocessors", list)));
				String state = preprocessor.getClass().getSimpleName() + (end > 0 ? " valid" : " expired");
				try {
					// Uses the first PDF document signer factory. If there is none, get() throws
					// inside the try and the run prints as refused.
					SignerBehindLicense.sign((CommonDocumentSigner) java.util.Arrays.stream(SignatureEnvironment.get()
							.getDocumentSignerFactories(document)).filter(f -> f instanceof PDFDocumentSignerFactory)
							.findFirst().get().createInstance(args));
					System.out.println(state + ": signed");
				} catch (Exception e) {
					// Newlines are replaced so a refusal stays on one line, as the test's [^\n]
					// patterns need.
					System.out.println(state + ": refused " + e.getMessage().replace('\n', ' '));
				}
			}
		}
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
		// Up to 10 s for the opened document's view part.
		for (int i = 0; i < 100 && window.getViewParts().length == 0; i++) {
			Thread.sleep(100);
		}
		// The view part is activated by hand before Sign... is chosen.
		display.syncExec(() -> ((de.obvara.tools.component.IActivateDeactivate) window.getViewParts()[0]).activate());
		Shell wizard = select("Tools", "Sign...");
		WizardDialog dialog = (WizardDialog) ui(wizard::getData);
		// At most 5 Next presses until the signer selection page shows. If it never shows, the
		// lines below read whatever page is current.
		for (int i = 0; i < 5 && !ui(() -> dialog.getCurrentPage().getName()).equals("DigestSignerSelectionPage"); i++) {
			pressButton(wizard, IDialogConstants.NEXT_ID);
		}
		SingleSelectListComposite signers = ui(() -> findControl(dialog.getCurrentPage().getControl(),
				SingleSelectListComposite.class));
		SecurityProbe.screenshot("signers");
		System.out.println("signers: " + ui(() -> signers.getListData().stream()
				.map(f -> ((IPresentationSupport) f).getLabel()).collect(Collectors.joining("|"))));
		// For each label, selects the signer, goes Next to its page and records it. Back then
		// returns to the selection page for the next label.
		for (String label : new String[] { "Smartcard", "Pool" }) {
			display.syncExec(() -> signers.getListData().stream()
					.filter(f -> ((IPresentationSupport) f).getLabel().equals(label)).forEach(signers::selectObject));
			pressButton(wizard, IDialogConstants.NEXT_ID);
			// One second for the page to read its reader or pools.
			Thread.sleep(1000);
			SecurityProbe.screenshot("signer-" + label);
			System.out.println("signer page " + label + ": " + ui(() -> {
				IWizardPage page = dialog.getCurrentPage();
				List<String> shown = new ArrayList<>(List.of(page.getTitle()));
				for (Combo combo : findControls(page.getControl(), Combo.class)) {
					shown.add(combo.getText());
				}
				for (SingleSelectListComposite list : findControls(page.getControl(),
						SingleSelectListComposite.class)) {
					for (Object element : list.getListData()) {
						// A pool prints its id and whether it started.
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
			// Creates the Pool signer outside the wizard with the pool "testpool". The test
			// expects it refused for lack of a pool device.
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
		// Sends the selection, then allows 300 ms for the page change.
		display.syncExec(() -> SecurityProbe.button(wizard, id).notifyListeners(SWT.Selection, new Event()));
		Thread.sleep(300);
	}
}
