package com.rentatix.security.certstore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.claptz.stage.main.SecurityProbe;
import com.rentatix.security.certstore.certs.CertificateImporterFactory;
import com.rentatix.security.certstore.certs.generate.GeneratedCertificateImporterFactory;
import com.rentatix.security.certstore.certs.keystore.KeystoreCertificateImporterFactory;
import com.rentatix.security.certstore.certs.keystore.KeystoreIDCertificateImporterFactory;
import com.rentatix.security.certstore.storage.FileVirtualKeyStoreEnvironment;
import com.rentatix.security.method.pdf.validation.PDFSignatureContainerValidatorFactory;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.virtualkeystore.TestIdentity;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreIDEntry;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The certificate store of the desktop program (Extras &gt; Certificate store...): a
 * certificate file and a PKCS#12 file imported, found, exported, a self-signed certificate
 * generated (both keys trusted), an entry removed; the store is kept in the profile and read
 * again at the next start, where Tools &gt; Sign... offers the keys. In the same run a change on the PDF validation preference page is stored.
 */
class CertificateStoreTest {

	/**
	 * Runs in the program: opens the dialog, imports, generates and removes through the store's
	 * own importer functors and store.
	 */
	public static class Job implements Runnable {
		@Override
		public void run() {
			try {
				// Set by the test through "-Dprobe.dir=" to its temporary folder, where the
				// certificate files were written.
				Path dir = Paths.get(System.getProperty("probe.dir"));
				System.out.println("extras: " + String.join("|", StoresProbe.menuItems("Extras")));
				// a certificate file and a PKCS#12 file, as the import wizard hands them on
				importFile(KeystoreCertificateImporterFactory.ID, dir.resolve("partner.cer"), Args.create(), false);
				Args p12 = Args.create();
				// Must match the password writeP12 stores own.p12 with.
				p12.put("storePassword", Secret.hide("secret".toCharArray()));
				importFile(KeystoreIDCertificateImporterFactory.ID, dir.resolve("own.p12"), p12, true);
				ICertificateStore store = CertificateStore.get();
				IX509Certificate partner = X509CertificateFactory.get().createCertificate(
						Files.readAllBytes(dir.resolve("partner.cer")));
				ICertificateNode found = store.findEntry(partner, false);
				System.out.println("found: " + found.getName() + " in " + found.getParent().getName());
				IX509Certificate own = X509CertificateFactory.get().createCertificate(
						Files.readAllBytes(dir.resolve("own.cer")));
				CertificateNode ownNode = (CertificateNode) store.findEntry(own, true);
				System.out.println("key: " + ((IVirtualKeyStoreIDEntry) ownNode.getEntry())
						.getPrivateKey(Secret.hide("secret".toCharArray())).getAlgorithm());
				// a self-signed certificate generated into the store
				Args generated = Args.create();
				generated.put("name", "Generated Test");
				generated.put("keySize", 2048);
				generated.put("validFrom", new java.util.Date());
				// 86400000 ms is 24 hours, so the generated certificate is valid for one day from
				// now.
				generated.put("validTo", new java.util.Date(System.currentTimeMillis() + 86400000L));
				generated.put("idPassword", Secret.hide("gen".toCharArray()));
				Args args = Args.create();
				// The node name is looked up again below and in the second run, where "stored:
				// Generated/Generated Test" is expected.
				args.put("destinationNode", "Generated");
				args.put("trusted", true);
				InstanceSpec.put(args, "device", InstanceSpec.createFromFactory(Object.class,
						GeneratedCertificateImporterFactory.ID, generated));
				FunctorTools.perform(CertificateImporterFactory.ID, args);
				ICertificateNode generatedNode = CertificateStoreEnvironment.get().getCustomLibrary()
						.get("Generated");
				System.out.println("generated: " + ((ICertificateContainerNode) generatedNode).getChildren().get(0)
						.getName());
				// the store dialog: its tool bar and pop up menu on the partner's certificate; Export
				// pressed opens the export wizard (its page asks for the file)
				Shell dialog = StoresProbe.select("Extras", "Certificate store...");
				System.out.println("dialog: " + StoresProbe.ui(dialog::getText));
				ToolItem exportItem = StoresProbe.ui(() -> {
					StoresProbe.findControls(dialog, CertificateLibraryControl.class).get(0).getCertificateTree()
							.setSelection(new StructuredSelection(found), true);
					ToolItem export = null;
					for (ToolItem item : StoresProbe.findControls(dialog, ToolBar.class).get(0).getItems()) {
						System.out.println("tool: " + item.getText() + " " + item.getEnabled());
						// The last item with the text Export wins; if none has it, export stays
						// null and the asyncExec below fails.
						export = item.getText().equals("Export") ? item : export;
					}
					Menu popup = StoresProbe.findControls(dialog, Tree.class).get(0).getMenu();
					// Show is sent by hand so listeners that fill the menu on showing run before
					// its items are read; separators have empty text, hence the "||" in the
					// expected list.
					popup.notifyListeners(SWT.Show, new Event());
					List<String> texts = new ArrayList<>();
					for (MenuItem item : popup.getItems()) {
						texts.add(item.getText());
					}
					System.out.println("popup: " + String.join("|", texts));
					return export;
				});
				// asyncExec returns at once, so this thread does not wait on the handler that
				// opens the export wizard; waitForDialog then picks up the wizard.
				StoresProbe.display.asyncExec(() -> exportItem.notifyListeners(SWT.Selection, new Event()));
				Shell wizard = StoresProbe.waitForDialog(dialog);
				StoresProbe.screenshot();
				System.out.println("export wizard: " + StoresProbe.ui(() -> {
					List<String> texts = new ArrayList<>();
					for (Button button : StoresProbe.findControls(wizard, Button.class)) {
						texts.add(button.getText());
					}
					return String.join("|", texts);
				}));
				// the file typed into its page (the page reads the text on key release) and Finish
				// pressed: the certificate of the partner is exported to a PEM file
				System.out.println("finish: " + StoresProbe.ui(() -> {
					Text path = StoresProbe.findControls(wizard, Text.class).get(0);
					path.setText(dir.resolve("exported.pem").toString());
					// setText sends no key event, so KeyUp is sent by hand for the page to take
					// the path.
					path.notifyListeners(SWT.KeyUp, new Event());
					for (Button button : StoresProbe.findControls(wizard, Button.class)) {
						// Button texts may carry a mnemonic "&", so it is removed before
						// comparing.
						if (button.getText().replace("&", "").equals("Finish")) {
							return button.getEnabled();
						}
					}
					// Gives "finish: null" when no Finish button is found, which fails the
					// "finish: true" assertion.
					return null;
				}));
				StoresProbe.pressAndWaitClosed(wizard, "Finish");
				StoresProbe.ui(() -> {
					dialog.close();
					return null;
				});
				// the certificate of the partner removed: the store asks first (nobody answers here,
				// so the default "No" keeps it), then removes the node as after "Yes"
				System.out.println("removed: " + StoresProbe.ui(() -> store.deleteEntry(found)));
				// deleteEntry answered with the default No keeps the node ("removed: false" is
				// expected), so it is disposed here to remove it.
				found.dispose();
				// Writes the store to the profile; the second start reads it from there, and
				// "Partner Test" must no longer appear in it.
				CertificateStoreEnvironment.get().save();
				System.out.println("found after removal: " + store.findEntry(partner, false));
				// the PDF validation page of the preferences: permissions 3 (forms, signing, comments) chosen and stored
				Shell preferences = StoresProbe.select("Extras", "Preferences...");
				StoresProbe.showPage(preferences, "PDF");
				StoresProbe.ui(() -> {
					for (Button button : StoresProbe.findControls(preferences, Button.class)) {
						// Compared without removing "&", so the text must match the button
						// exactly; the second run expects permissions 3 from this choice.
						if (button.getText().equals("Filling in forms, signing and adding comments")) {
							button.setSelection(true);
							button.notifyListeners(SWT.Selection, new Event());
						}
					}
					return null;
				});
				StoresProbe.pressAndWaitClosed(preferences, "OK");
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}

		static void importFile(String importerFactory, Path file, Args deviceArgs, boolean trusted) throws Exception {
			// The caller's Args gets the "locator" put into it.
			deviceArgs.put("locator", file.toString());
			Args args = Args.create();
			args.put("destinationNode", "Imported");
			args.put("trusted", trusted);
			InstanceSpec.put(args, "device", InstanceSpec.createFromFactory(Object.class, importerFactory,
					deviceArgs));
			FunctorTools.perform(CertificateImporterFactory.ID, args);
		}
	}

	/**
	 * Runs in the program: Add certificate of the store dialog on the user's library; the
	 * importers offered (category: importers), then the key store importer through its pages
	 * (file, password, key, destination, trust) and Finish; the tree of the dialog afterwards.
	 */
	public static class AddCertificate implements Runnable {
		@Override
		public void run() {
			try {
				Path dir = Paths.get(System.getProperty("probe.dir"));
				Shell dialog = StoresProbe.select("Extras", "Certificate store...");
				// as opened (nothing selected): the certificates go to the user's library
				Shell wizard = StoresProbe.addCertificate(dialog, "Key store");
				StoresProbe.screenshot();
				// the file, its password, the key (the first), then destination and trust as preset
				next(wizard, () -> { });
				next(wizard, () -> StoresProbe.findControl(wizard, Text.class).setText(dir.resolve("own.p12").toString()));
				next(wizard, () -> StoresProbe.findControl(wizard, Text.class).setText("secret"));
				next(wizard, () -> {
					org.eclipse.swt.widgets.List keys = StoresProbe.findControl(wizard, org.eclipse.swt.widgets.List.class);
					System.out.println("keys: " + String.join("|", keys.getItems()));
					keys.select(0);
					keys.notifyListeners(SWT.Selection, new Event());
				});
				next(wizard, () -> { });
				// Like next, waits before reading the page that the last Next showed.
				Thread.sleep(300);
				System.out.println("finish: " + StoresProbe.ui(() -> StoresProbe.findButton(wizard, "Finish").getEnabled()));
				StoresProbe.pressAndWaitClosed(wizard, "Finish");
				System.out.println("tree: " + StoresProbe.ui(() -> StoresProbe.items(StoresProbe.findControls(dialog, Tree.class).get(0).getItems())));
				// the new key selected and Delete of the tool bar (its question answered with its
				// preselected Yes): the key leaves the signer's key list and the store's folder
				System.out.println("signer keys: " + signerKeys());
				ToolItem delete = StoresProbe.ui(() -> {
					Tree tree = StoresProbe.findControls(dialog, Tree.class).get(0);
					TreeItem key = java.util.Arrays.stream(tree.getItems()).filter(i -> i.getText().equals("Own Test"))
							.findFirst().get();
					tree.setSelection(key);
					Event event = new Event();
					event.item = key;
					tree.notifyListeners(SWT.Selection, event);
					// The item is taken by position, not by text; a change in the order of the
					// tool bar picks another item.
					return StoresProbe.findControls(dialog, ToolBar.class).get(0).getItem(3);
				});
				StoresProbe.display.asyncExec(() -> delete.notifyListeners(SWT.Selection, new Event()));
				// Polls for at most 50 × 100 ms = 5 s until the signer offers no key; the line
				// below prints whatever remained if it timed out.
				for (int i = 0; i < 50 && !signerKeys().isEmpty(); i++) {
					Thread.sleep(100);
				}
				System.out.println("signer keys after delete: " + signerKeys());
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}

		/** The subjects of the keys that the key store signer offers. */
		static String signerKeys() {
			List<String> subjects = new ArrayList<>();
			IdCertificateProvider.get().lookupCertificates(AllCertificateFilter.UNIQUE).forEachRemaining(
					c -> subjects.add(CertificateTools.getSubjectLabel((IX509PublicKeyCertificate) c)));
			return String.join("|", subjects);
		}

		/** Does <code>fill</code> on the page shown, prints its title and presses Next. */
		static void next(Shell wizard, Runnable fill) throws InterruptedException {
			Thread.sleep(300);
			StoresProbe.ui(() -> {
				fill.run();
				// A JFace dialog's shell holds the dialog as its data; a shell not opened by a
				// WizardDialog makes this cast throw.
				System.out.println("page: " + ((org.eclipse.jface.wizard.WizardDialog) wizard.getData()).getCurrentPage().getTitle());
				return null;
			});
			// The label JFace gives its Next button.
			StoresProbe.press(wizard, "Next >");
		}
	}

	/**
	 * Runs in the program: Add certificate of the store dialog, "New certificate (generated)"
	 * through its pages (name, properties, usage, password, issuer: self-signed, destination,
	 * trust) and one Finish; the certificates of the user's library afterwards.
	 */
	public static class Generate implements Runnable {
		/** "New certificate" of the store dialog, through the name, properties and usage pages. */
		static Shell toPasswordPage(String name) throws Exception {
			Shell wizard = StoresProbe.addCertificate(StoresProbe.select("Extras", "Certificate store..."),
					"New certificate");
			// Four calls: the first page as shown, the name, properties and usage pages, so the
			// wizard is left on the password page.
			AddCertificate.next(wizard, () -> { });
			AddCertificate.next(wizard, () -> StoresProbe.findControl(wizard, Text.class).setText(name));
			AddCertificate.next(wizard, () -> { });
			AddCertificate.next(wizard, () -> { });
			return wizard;
		}

		@Override
		public void run() {
			try {
				Shell wizard = toPasswordPage("Generated Once");
				// Every text field on the page gets the same value, so the password and its
				// repetition match.
				AddCertificate.next(wizard, () -> StoresProbe.findControls(wizard, Text.class).forEach(t -> t.setText("genpass1")));
				AddCertificate.next(wizard, () -> { });
				AddCertificate.next(wizard, () -> { });
				Thread.sleep(300);
				StoresProbe.pressAndWaitClosed(wizard, "Finish");
				for (ICertificateNode node : CertificateStoreEnvironment.get().getCertificateLibrary().getChildren()) {
					System.out.println("library: " + node.getName());
				}
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
	}

	/**
	 * Runs in the program: as {@link Generate}, but from the password page back to the usage page,
	 * where "Digital signatures" is cleared; the extended key usage of the certificate afterwards.
	 */
	public static class GenerateUsageChanged implements Runnable {
		@Override
		public void run() {
			try {
				Shell wizard = Generate.toPasswordPage("Generated Changed");
				Thread.sleep(300);
				// Back from the password page to the usage page; the next call clears "Digital
				// signatures" there and moves forward again.
				StoresProbe.press(wizard, "< Back");
				AddCertificate.next(wizard, () -> StoresProbe.findButton(wizard, "Digital signatures").setSelection(false));
				AddCertificate.next(wizard, () -> StoresProbe.findControls(wizard, Text.class).forEach(t -> t.setText("genpass1")));
				AddCertificate.next(wizard, () -> { });
				AddCertificate.next(wizard, () -> { });
				Thread.sleep(300);
				StoresProbe.pressAndWaitClosed(wizard, "Finish");
				IX509CertificateNode node = (IX509CertificateNode) CertificateStoreEnvironment.get().getCertificateLibrary()
						.get("Generated Changed");
				System.out.println("extended key usage: "
						+ ((IX509PublicKeyCertificate) node.getCertificate()).getExtendedKeyUsage());
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
	}

	/**
	 * Runs in the program at its second start: Tools &gt; Sign... on a PDF before anything opened
	 * the store, then what the store read from the profile.
	 */
	public static class Reopened implements Runnable {
		@Override
		public void run() {
			try {
				SecurityProbe.signWizard(Paths.get(System.getProperty("probe.dir")).resolve("in.pdf"));
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
			// -1 is returned when no value is stored, so it cannot be taken for a stored
			// permission; 3 is expected from the first run.
			System.out.println("pdf permissions: " + ((IPreferencesSupport) Outlet.get().lookupFactory(
					PDFSignatureContainerValidatorFactory.ID)).getPreferences().node("args").getInt("defaultPermissions", -1));
			for (ICertificateNode node : CertificateStoreEnvironment.get().getCustomLibrary().getChildren()) {
				for (ICertificateNode child : ((ICertificateContainerNode) node).getChildren()) {
					System.out.println("stored: " + node.getName() + "/" + child.getName());
				}
			}
		}
	}

	@TempDir
	Path home;

	@Test
	void importFindGenerateRemoveAndKeep() throws Exception {
		KeyCertificatePair partner = TestIdentity.create("Partner Test");
		Files.write(home.resolve("partner.cer"), partner.getCertificate().getEncoded());
		KeyCertificatePair own = TestIdentity.create("Own Test");
		Files.write(home.resolve("own.cer"), own.getCertificate().getEncoded());
		writeP12(own, home.resolve("own.p12"));

		String out = StoresProbe.run(home, Job.class, "-Dprobe.dir=" + home);
		// The empty entry between the two "|" is a menu separator.
		assertTrue(out.contains("extras: Preferences...||Certificate store...|CRL store...|Update CRLs"), out);
		assertTrue(out.contains("dialog: Certificate store"), out);
		assertTrue(out.contains("tool: Add certificate false\ntool: Export true\ntool: Delete true\n"), out);
		assertTrue(out.contains("popup: Export||Refresh||Rename|Delete"), out);
		assertTrue(out.contains("export wizard: Browse...|"), out);
		assertTrue(out.contains("finish: true"), out);
		assertTrue(out.contains("found: Partner Test in Imported"), out);
		assertTrue(out.contains("key: RSA"), out);
		assertTrue(out.contains("generated: Generated Test"), out);
		Path exported = home.resolve("exported.pem");
		// The file must be PEM text. The X.509 factory below reads PEM, and its encoding must
		// equal the partner's.
		assertTrue(new String(Files.readAllBytes(exported)).startsWith("-----BEGIN CERTIFICATE-----\n"), out);
		try (java.io.InputStream in = Files.newInputStream(exported)) {
			assertArrayEquals(partner.getCertificate().getEncoded(),
					CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded());
		}
		assertTrue(out.contains("removed: false"), out);
		assertTrue(out.contains("found after removal: null"), out);
		// the key of the PKCS#12 file is copied into the store folder of the profile
		Path folder = home.resolve(".obvara").resolve(FileVirtualKeyStoreEnvironment.FOLDER_NAME);
		assertTrue(Files.exists(folder.resolve("own.p12")), out);
		assertArrayEquals(Files.readAllBytes(home.resolve("own.p12")), Files.readAllBytes(folder.resolve("own.p12")));

		// One blank page is enough for the sign wizard of the second run.
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
			pdf.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			pdf.save(home.resolve("in.pdf").toFile());
		}
		out = StoresProbe.run(home, Reopened.class, "-Dprobe.dir=" + home);
		// the keys imported with trust are offered for signing at once
		assertTrue(out.matches("(?s).*Key selection \\[(Own|Generated) Test\\]\\|Key password\\|Summary.*"), out);
		assertTrue(out.contains("pdf permissions: 3"), out);
		assertTrue(out.contains("stored: Imported/Own Test"), out);
		assertTrue(out.contains("stored: Generated/Generated Test"), out);
		assertTrue(!out.contains("Partner Test"), out);
	}

	/**
	 * Add certificate offers the store's importers under the names of their categories; the key
	 * store importer takes a PKCS#12 file and its password, and the key shows in the tree.
	 */
	@Test
	void addCertificateImportsAKeyStore() throws Exception {
		KeyCertificatePair own = TestIdentity.create("Own Test");
		writeP12(own, home.resolve("own.p12"));
		String out = StoresProbe.run(home, AddCertificate.class, "-Dprobe.dir=" + home);
		assertTrue(out.contains("add: true"), out);
		assertTrue(out.contains("importers: Certificates: Certificate file or key store|Smartcard|Web address (HTTP)\n"), out);
		assertTrue(out.contains("importers: Own certificates with private key: Attribute certificate|Key store (PKCS#12, JKS)|New certificate (generated)\n"), out);
		assertTrue(out.contains("keys: Own Test"), out);
		assertTrue(out.contains("page: Choose key"), out);
		assertTrue(out.contains("finish: true"), out);
		assertTrue(out.matches("(?s).*tree: [^\n]*Own Test.*"), out);
		assertTrue(out.contains("signer keys: Own Test\n"), out);
		assertTrue(out.contains("signer keys after delete: \n"), out);
		try (java.util.stream.Stream<Path> files = Files.list(home.resolve(".obvara").resolve(FileVirtualKeyStoreEnvironment.FOLDER_NAME))) {
			// After Delete, neither the key store nor a certificate file is left in the store
			// folder.
			assertTrue(files.noneMatch(f -> f.toString().endsWith(".p12") || f.toString().endsWith(".cer")), out);
		}
	}

	/** One Finish of the generated certificate's wizard stores one certificate. */
	@Test
	void generatedCertificateIsStoredOnce() throws Exception {
		String out = StoresProbe.run(home, Generate.class);
		assertTrue(out.contains("library: Generated Once\n"), out);
		// Together with the previous line: exactly one occurrence, so the single Finish did not
		// store the certificate twice.
		assertTrue(out.indexOf("library: Generated Once") == out.lastIndexOf("library: Generated Once"), out);
	}

	/** Purposes cleared on going back to the usage page leave no extended key usage. */
	@Test
	void generatedCertificateTakesTheUsageChangedOnGoingBack() throws Exception {
		String out = StoresProbe.run(home, GenerateUsageChanged.class);
		assertTrue(out.contains("extended key usage: null\n"), out);
	}

	/** A store saved before anything read its file keeps the entries of that file. */
	@Test
	void saveBeforeReadingKeepsTheStoredEntries() throws Exception {
		java.io.File folder = home.resolve("store").toFile();
		FileVirtualKeyStoreEnvironment first = new FileVirtualKeyStoreEnvironment(folder);
		IVirtualKeyStoreEntry entry = first.createCertificateEntry(TestIdentity.create("Kept Test").getCertificate());
		first.getVirtualKeyStore().addEntry(entry);
		first.save();
		// A fresh environment saved without reading its file; the third one then reads what that
		// save left.
		new FileVirtualKeyStoreEnvironment(folder).save();
		assertNotNull(new FileVirtualKeyStoreEnvironment(folder).getVirtualKeyStore().getEntry(entry.getAlias()));
	}

	static void writeP12(KeyCertificatePair pair, Path file) throws Exception {
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		// Loading with null initializes an empty key store.
		p12.load(null, null);
		Certificate javaCertificate = CertificateFactory.getInstance("X.509").generateCertificate(
				new ByteArrayInputStream(pair.getCertificate().getEncoded()));
		// The alias and both passwords are "secret"/"own" as the importers above are given them; a
		// different password makes the import fail.
		p12.setKeyEntry("own", pair.getPrivateKey(), "secret".toCharArray(), new Certificate[] { javaCertificate });
		try (OutputStream out = Files.newOutputStream(file)) {
			p12.store(out, "secret".toCharArray());
		}
	}
}
