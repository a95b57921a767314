package com.rentatix.claptz.stage.main;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.application.document.processor.DocumentLoaderFactory;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.security.app.signing.SignatureEnvironment;
import com.rentatix.security.device.common.signing.IStageSignerFactory;
import com.rentatix.security.document.signing.CommonDocumentSigner;
import com.rentatix.security.document.signing.IDocumentSignerFactory;
import com.rentatix.security.document.signing.SignerBehindLicense;
import com.rentatix.security.app.crypt.CryptEnvironment;
import com.rentatix.security.app.timestamp.TimestampEnvironment;
import com.rentatix.security.app.validation.ValidationTools;
import com.rentatix.security.method.pdf.encryption.PDFDocumentEncryptorFactory;
import com.rentatix.security.method.pkcs7.decryption.PKCS7DocumentDecryptorFactory;
import com.rentatix.security.method.pkcs7.encryption.PKCS7DocumentEncryptorFactory;
import com.rentatix.security.document.timestamp.CommonDocumentTimestampCreator;
import com.rentatix.security.document.timestamp.IDocumentTimestampCreatorFactory;
import com.rentatix.security.document.timestamp.TimestampCreatorBehindLicense;
import com.rentatix.security.document.validation.DocumentValidatorFactory;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.app.application.Application;
import de.obvara.document.model.IDocument;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.httptimestamp.device.HttpTimestampDeviceProvider;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.method.cms.encryption.PKCS7EnvelopedDataEncoder;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.crypto.CryptoEnvironment;
import de.obvara.tools.crypto.ICryptdecFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Runs the desktop program in this JVM (started by {@link SecurityJobsTest} in a JVM of its own)
 * and drives its joined security classes on the files of the folder the system property
 * "probe.dir" names: prints what each job gives (one "key: value" line each) and stops the
 * program.
 */
public class SecurityProbe extends DesktopProbe {

	static Path dir;

	static KeyStore keyStore;

	static IX509PublicKeyCertificate certificate;

	public static void main(String[] args) {
		launch(application -> probe(), args);
	}

	static void probe() throws Exception {
		dir = Paths.get(System.getProperty("probe.dir"));
		createKeyStore();
		step("sign wizard", SecurityProbe::signWizard);
		step("wizards", SecurityProbe::wizards);
		step("sign", SecurityProbe::sign);
		step("validate", SecurityProbe::validate);
		step("details", SecurityProbe::details);
		step("report", SecurityProbe::report);
		step("timestamp", SecurityProbe::timestamp);
		step("timestamp wizard", SecurityProbe::timestampWizard);
		step("encrypt", SecurityProbe::encrypt);
		step("decrypt", SecurityProbe::decrypt);
		step("open", SecurityProbe::open);
		step("preferences", SecurityProbe::preferences);
		step("timestamp services", SecurityProbe::timestampServices);
		step("changed", SecurityProbe::changed);
		step("open content", SecurityProbe::openContent);
		step("state node", SecurityProbe::stateNode);
		step("decrypt non-ASCII", SecurityProbe::decryptNonAscii);
	}

	static void step(String name, Callable<?> job) {
		try {
			job.call();
		} catch (Throwable e) {
			System.out.println(name + " failed: " + e);
			e.printStackTrace(System.out);
		}
	}

	/** A key store with a signing key and its self signed certificate. */
	static void createKeyStore() throws Exception {
		KeyPair keys = keyPair();
		createKeyStore(keys, certify(keys, "CN=Probe Signer,O=Test,C=DE", Extension.keyUsage,
				new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment)));
	}

	/** A key store with the signing key <code>keys</code> and its certificate. */
	static void createKeyStore(KeyPair keys, X509Certificate javaCert) throws Exception {
		keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(null, null);
		keyStore.setKeyEntry("signer", keys.getPrivate(), "secret".toCharArray(), new Certificate[] { javaCert });
		certificate = CertificateTools.wrapJavaCert(javaCert);
	}

	static KeyPair keyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/** A self-signed certificate of <code>keys</code> for a day with a critical extension. */
	static X509Certificate certify(KeyPair keys, String name, ASN1ObjectIdentifier extension, ASN1Encodable value)
			throws Exception {
		X500Name subject = new X500Name(name);
		X509v3CertificateBuilder builder = new X509v3CertificateBuilder(subject,
				BigInteger.valueOf(System.nanoTime()), new Date(System.currentTimeMillis() - 86400000L),
				new Date(System.currentTimeMillis() + 86400000L), subject,
				SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
		builder.addExtension(extension, true, value);
		return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder(
				keys.getPrivate().getAlgorithm().equals("EC") ? "SHA256withECDSA" : "SHA256withRSA").build(keys.getPrivate())));
	}

	static IDocument<?> load(Path file) {
		IDocument<?>[] document = new IDocument<?>[1];
		display.syncExec(() -> {
			try {
				document[0] = (IDocument<?>) FunctorTools.perform(DocumentLoaderFactory.ID,
						Args.createNamed("locator", file.toString()));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return document[0];
	}

	static String names(Object[] objects) {
		List<String> names = new ArrayList<>();
		for (Object object : objects) {
			names.add(object.getClass().getSimpleName());
		}
		return String.join("|", names);
	}

	/** The key store signer of the signature wizard, with the key of the key store. */
	static IArgs digestSigner() {
		IStageSignerFactory found = null;
		for (IStageSignerFactory factory : SignatureEnvironment.get().getDigestSignerFactories()) {
			if (factory.getClass().getSimpleName().equals("KeyStoreDigestSignerFactory")) {
				found = factory;
			}
		}
		return Args.createNamed("factory", found, "args", Args.createNamed("signerStore", keyStore,
				"signerIdentifier", certificate, "signerPassword", "secret"));
	}

	static Object sign() throws Exception {
		System.out.println("digest signers: " + names(SignatureEnvironment.get().getDigestSignerFactories()));
		for (String name : new String[] { "in.pdf", "note.txt" }) {
			IDocument<?> document = load(dir.resolve(name));
			IDocumentSignerFactory[] factories = SignatureEnvironment.get().getDocumentSignerFactories(document);
			System.out.println("document signers " + name + ": " + names(factories));
			for (IDocumentSignerFactory factory : factories) {
				if (factory.getClass().getSimpleName().startsWith("PKCS7")
						|| (name.endsWith(".pdf") && factory.getClass().getSimpleName().equals("PDFDocumentSignerFactory"))) {
					IArgs args = Args.create();
					args.put("document", document);
					args.put("digestSigner", digestSigner());
					String signer = factory.getClass().getSimpleName();
					perform("", name, factory, args);
					ISignatureContainer container = SignerBehindLicense
							.sign((CommonDocumentSigner) factory.createInstance(args));
					System.out.println("signed behind license " + name + " by " + signer + ": "
							+ container.getLocator().getName());
					if (name.equals("note.txt")) {
						args.put("embedDocument", true);
						container = SignerBehindLicense.sign((CommonDocumentSigner) factory.createInstance(args));
						System.out.println("signed behind license " + name + " by " + signer + " with content: "
								+ container.getLocator().getName());
					}
				}
			}
		}
		List<String> files = new ArrayList<>();
		for (File file : dir.toFile().listFiles()) {
			files.add(file.getName() + "=" + file.length());
		}
		java.util.Collections.sort(files);
		System.out.println("files: " + String.join("|", files));
		// the window's viewer validated in.pdf as it opened, before in.pdf.p7s was written; a
		// signed document takes the detached signatures beside its file when it is made
		IDocument<?> signed = load(dir.resolve("in.pdf"));
		display.syncExec(() -> com.rentatix.security.document.validation.SignedDocument.lookupSignedDocument(signed).detach());
		return null;
	}

	/** The report model of the signed PDF. */
	static Object report() throws Exception {
		IDocument<?> document = load(dir.resolve("in.pdf"));
		Object model = FunctorTools.perform("de.obvara.stage.report.signature.SignatureReportModelFactory",
				Args.createNamed("document", document));
		de.obvara.stage.report.model.Report report = (de.obvara.stage.report.model.Report) model;
		System.out.println("report: signatures=" + report.signatures.length + " timestamps=" + report.timestamps.length
				+ " document=" + (report.document == null ? null : report.document.getClass().getSimpleName()));
		// the PDF report document, created as ValidationTools.cliPerformValidationReport creates it
		Args reportArgs = Args.createNamed("document", document);
		de.obvara.tools.factory.InstanceSpec.put(reportArgs, "model", de.obvara.tools.factory.InstanceSpec
				.createFromFactory(Object.class, "de.obvara.stage.report.signature.SignatureReportModelFactory", Args.create()));
		de.obvara.tools.factory.InstanceSpec.put(reportArgs, "renderer", de.obvara.tools.factory.InstanceSpec
				.createFromFactory(Object.class, com.rentatix.report.common.PDFReportRendererFactory.ID, Args.create()));
		IDocument<?> rendered = (IDocument<?>) FunctorTools.perform(com.rentatix.report.base.DocumentReportCreatorFactory.ID,
				reportArgs);
		System.out.println("report document: " + rendered.getType().getId() + " pages="
				+ ((de.obvara.pdf.pd.PDDocument) rendered.getImpl()).getPageTree().getCount());
		return null;
	}

	/** The state of each signature entry of the validation of <code>file</code>. */
	static String validation(Path file) throws Exception {
		IDocument<?> document = load(file);
		Args args = Args.create();
		args.put("document", document);
		args.put("forceValidation", "full");
		IVSSignedDocument signed = (IVSSignedDocument) FunctorTools.perform(DocumentValidatorFactory.ID, args);
		List<String> states = new ArrayList<>();
		for (IVSSignatureContainer container : signed.getSignatureContainerStates()) {
			for (IVSSignatureContainerEntry entry : container.getEntryStates()) {
				String text = entry.getClass().getSimpleName() + "=" + state(entry);
				if (entry instanceof IVSSignatureEntry) {
					IVSSignature signature = ((IVSSignatureEntry) entry).getSignatureState();
					text += " signature=" + state(signature);
					for (IVSDigest digest : signature.getDigestStates()) {
						text += " digest=" + state(digest);
					}
					text += " certificate=" + state(((IVSSignatureEntry) entry).getCertificateState());
				} else if (entry instanceof de.obvara.security.validation.IVSTimestampEntry) {
					text += " digest=" + state(((de.obvara.security.validation.IVSTimestampEntry) entry).getTimestampState()
							.getDigestState());
				}
				states.add(text);
			}
		}
		return String.join("|", states);
	}

	static String state(de.obvara.security.validation.IValidationState state) {
		return state.isValid() ? "valid" : state.isInvalid() ? "invalid" : state.isUnknown() ? "unknown" : "undefined";
	}

	static Object validate() throws Exception {
		System.out.println("validate in.pdf: " + validation(dir.resolve("in.pdf")));
		System.out.println("validate note.txt: " + validation(dir.resolve("note.txt")));
		System.out.println("validate note.txt.p7s: " + validation(dir.resolve("note.txt.p7s")));
		return null;
	}

	/** A signed file changed after signing. */
	static Object changed() throws Exception {
		Files.write(dir.resolve("note.txt"), "a changed note".getBytes());
		System.out.println("validate changed note.txt: " + validation(dir.resolve("note.txt")));
		return null;
	}

	/** The validation details dialog of the signed PDF (as "Validation details..." opens it). */
	static Object details() throws Exception {
		IDocument<?> document = load(dir.resolve("in.pdf"));
		IVSSignedDocument state = (IVSSignedDocument) FunctorTools.perform(DocumentValidatorFactory.ID,
				Args.createNamed("document", document, "forceValidation", "full"));
		display.asyncExec(() -> ValidationTools.showState(state, main, true));
		Shell dialog = DialogsProbe.waitForDialog();
		display.syncExec(() -> {
			List<String> items = new ArrayList<>();
			for (Tree tree : DialogsProbe.findControls(dialog, Tree.class)) {
				for (TreeItem item : tree.getItems()) {
					items.add(item.getText());
					items.addAll(DialogsProbe.expand(item));
				}
			}
			System.out.println("details: " + dialog.getText() + ": " + String.join("|", items));
		});
		screenshot("details");
		display.syncExec(dialog::close);
		return null;
	}

	/**
	 * Validate and the validation details from the signature side view of the window of a signed
	 * PDF (a copy of in.pdf), of a tampered copy and, once the rules accept advanced signatures,
	 * of a PDF signed with a key whose certificate the certificate store holds as trusted.
	 */
	static Object stateNode() throws Exception {
		Files.copy(dir.resolve("in.pdf"), dir.resolve("signed.pdf"));
		byte[] bytes = Files.readAllBytes(dir.resolve("signed.pdf"));
		bytes[new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf("612") + 2] = '3';
		Files.write(dir.resolve("tampered.pdf"), bytes);
		// an EC key (its algorithms are still suitable) with a certificate trusted in the store
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(256);
		KeyPair keys = generator.generateKeyPair();
		X509Certificate trusted = certify(keys, "CN=Probe Trusted,O=Test,C=DE", Extension.keyUsage,
				new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		Files.write(dir.resolve("trusted.cer"), trusted.getEncoded());
		Args importArgs = Args.createNamed("destinationNode", "Trusted", "trusted", true);
		de.obvara.tools.factory.InstanceSpec.put(importArgs, "device", de.obvara.tools.factory.InstanceSpec.createFromFactory(
				Object.class, "com.rentatix.security.certstore.certs.keystore.KeystoreCertificateImporterFactory",
				Args.createNamed("locator", dir.resolve("trusted.cer").toString())));
		FunctorTools.perform("com.rentatix.security.certstore.certs.CertificateImporterFactory", importArgs);
		createKeyStore(keys, trusted);
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
			pdf.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			pdf.save(dir.resolve("trusted.pdf").toFile());
		}
		IArgs signArgs = Args.createNamed("document", load(dir.resolve("trusted.pdf")), "digestSigner", digestSigner());
		SignerBehindLicense.sign((CommonDocumentSigner) Outlet.get()
				.lookupFactory(com.rentatix.security.method.pdf.signing.PDFDocumentSignerFactory.ID).createInstance(signArgs));

		com.rentatix.security.app.validation.info.SignatureInfo info = open("signed.pdf");
		System.out.println("state node tool bar: " + String.join("|", ui(() -> {
			List<String> items = new ArrayList<>();
			for (org.eclipse.swt.widgets.ToolBar bar : DialogsProbe.findControls(
					(Control) info.getComponent().getImpl(), org.eclipse.swt.widgets.ToolBar.class)) {
				for (org.eclipse.swt.widgets.ToolItem item : bar.getItems()) {
					items.add(item.getText() + (item.isEnabled() ? "" : " (off)"));
				}
			}
			return items;
		})));
		System.out.println("state node pop up: " + ui(() -> {
			Control node = DialogsProbe.findControls((Control) info.getComponent().getImpl(), Control.class).stream()
					.filter(c -> c.getMenu() != null).findFirst().get();
			node.getMenu().notifyListeners(SWT.Show, new Event());
			List<String> items = new ArrayList<>();
			for (org.eclipse.swt.widgets.MenuItem item : node.getMenu().getItems()) {
				if ((item.getStyle() & SWT.SEPARATOR) == 0) {
					items.add(item.getText());
				}
			}
			return String.join("|", items);
		}));
		System.out.println("state node validate signed.pdf: " + validate(info));
		toolItem(info, "Show validation details");
		Shell details = DialogsProbe.waitForDialog();
		System.out.println("state node details: " + ui(() -> {
			TreeItem item = DialogsProbe.findItem(DialogsProbe.findControl(details, Tree.class).getItems(), "Probe Signer, Test");
			String path = item.getText();
			for (TreeItem parent = item.getParentItem(); parent != null; parent = parent.getParentItem()) {
				path = parent.getText() + " > " + path;
			}
			List<String> buttons = new ArrayList<>();
			for (org.eclipse.swt.widgets.Button button : DialogsProbe.findControls(details, org.eclipse.swt.widgets.Button.class)) {
				buttons.add(button.getText() + (button.isEnabled() ? "" : " (off)"));
			}
			return path + " [" + String.join("|", buttons) + "]";
		}));
		screenshot("statenode-details");
		display.syncExec(details::close);
		// Extras > Preferences > Signature > Validation > Rules: accept advanced signatures, warn
		// when one is not qualified
		Shell preferences = DialogsProbe.select("Extras", "Preferences...");
		DialogsProbe.showPage(preferences, "Rules");
		display.syncExec(() -> {
			DialogsProbe.findButton(preferences, "Accept only qualified signatures").setSelection(false);
			DialogsProbe.findButton(preferences, "Accept advanced signatures").setSelection(true);
			org.eclipse.swt.widgets.Button warn = DialogsProbe.findButton(preferences, "Warn when a signature is not qualified");
			warn.setSelection(true);
			warn.notifyListeners(SWT.Selection, new Event());
			DialogsProbe.findButton(preferences, "OK").notifyListeners(SWT.Selection, new Event());
		});
		for (String name : new String[] { "trusted.pdf", "signed.pdf", "tampered.pdf" }) {
			System.out.println("state node advanced " + name + ": " + validate(open(name)));
		}
		screenshot("statenode");
		return null;
	}

	/**
	 * The signature side view once <code>name</code> is opened in the main window (or its tab
	 * selected) and validated as it opens.
	 */
	static com.rentatix.security.app.validation.info.SignatureInfo open(String name) throws Exception {
		IApplicationWindow window = ((CommonApplication) Application.get()).getApplicationWindows()[0];
		java.util.function.Supplier<Object> viewer = () -> java.util.Arrays.stream(window.getViewParts())
				.filter(part -> part instanceof de.obvara.processor.document.model.IViewer && ((de.obvara.processor.document.model.IViewer<?, ?, ?>) part)
						.getDocument().getLocator().getName().equals(name)).findFirst().orElse(null);
		if (viewer.get() == null) {
			open(dir.resolve(name));
		}
		for (int i = 0; i < 100; i++) {
			Object part = viewer.get();
			if (part != null) {
				display.syncExec(() -> ((IActivateDeactivate) part).activate());
			}
			// each opened viewer adds a side view; the one on top shows the active document
			for (Object view : window.getViewParts()) {
				if (view instanceof com.rentatix.security.app.validation.info.SignatureInfo) {
					com.rentatix.security.app.validation.info.SignatureInfo info = (com.rentatix.security.app.validation.info.SignatureInfo) view;
					if (info.getSignedDocument() != null && info.getSignedDocument().containers().allMatch(
							c -> de.obvara.security.standard.validation.VSSignatureContainer.getSignatureContainerState(c) != null)
							&& info.getSignedDocument().getDocument().getLocator().getName().equals(name)
							&& ui(() -> ((Control) info.getComponent().getImpl()).isVisible())) {
						return info;
					}
				}
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no signature view of " + name);
	}

	/** Selects the tool item <code>label</code> of the signature side view <code>info</code>. */
	static void toolItem(com.rentatix.security.app.validation.info.SignatureInfo info, String label) {
		display.asyncExec(() -> DialogsProbe.findControls((Control) info.getComponent().getImpl(),
				org.eclipse.swt.widgets.ToolBar.class).stream().flatMap(bar -> java.util.Arrays.stream(bar.getItems()))
				.filter(item -> item.getText().equals(label)).findFirst().get().notifyListeners(SWT.Selection, new Event()));
	}

	/** Validate of the side view: the state of the document and of its signature. */
	static String validate(com.rentatix.security.app.validation.info.SignatureInfo info) throws Exception {
		java.util.concurrent.CountDownLatch validated = new java.util.concurrent.CountDownLatch(1);
		de.obvara.tools.event.INotificationListener listener = event -> validated.countDown();
		info.getSignedDocument().addChangeEventListener(listener);
		toolItem(info, "Validate");
		validated.await(10, java.util.concurrent.TimeUnit.SECONDS);
		info.getSignedDocument().removeChangeEventListener(listener);
		IVSSignedDocument state = info.getSignedDocument().getState();
		IVSSignatureContainerEntry entry = state.getSignatureContainerStates().get(0).getEntryStates().get(0);
		return state(state) + " signature=" + state(entry) + " certificate="
				+ state(((IVSSignatureEntry) entry).getCertificateState());
	}

	/** A PDF encrypted with a password, saved, opened and decrypted again. */
	static Object encrypt() throws Exception {
		Path plain = dir.resolve("plain.pdf");
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
			pdf.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			pdf.save(plain.toFile());
		}
		IDocument<?> document = load(plain);
		System.out.println("encryptors: " + names(CryptEnvironment.get().getDocumentEncryptorFactories(document.getType())));
		List<String> cryptdecs = new ArrayList<>();
		for (ICryptdecFactory cryptdec : CryptoEnvironment.get().getCryptdecFactories()) {
			cryptdecs.add(cryptdec.getId());
		}
		System.out.println("cryptdecs: " + String.join("|", cryptdecs));
		FunctorTools.perform(PDFDocumentEncryptorFactory.ID,
				Args.createNamed("document", document, "ownerPassword", "owner", "revision", 4));
		save(document, dir.resolve("encrypted.pdf"));
		IDocument<?> encrypted = load(dir.resolve("encrypted.pdf"));
		System.out.println("encrypted: " + isEncrypted(encrypted));
		FunctorTools.perform("com.rentatix.security.method.pdf.decryption.PDFEncryptionRemoverFactory",
				Args.createNamed("document", encrypted));
		save(encrypted, dir.resolve("decrypted.pdf"));
		System.out.println("decrypted: " + !isEncrypted(load(dir.resolve("decrypted.pdf"))));
		// Tools > Encrypt...: note.txt and the PDF enveloped (PKCS#7) for the certificate of the
		// key store, decrypted with its key
		// (note.txt has no window, its viewer is a Swing component: its wizard opens as the README's
		// script opens it, through CryptEnvironment.cliPerformEncryptionWizard)
		IDocument<?> note = load(dir.resolve("note.txt"));
		display.asyncExec(() -> CryptEnvironment.cliPerformEncryptionWizard(
				new de.obvara.tools.functor.FunctorCall(null, Args.createNamed("document", note))));
		Path envelope = encryptWizard(DialogsProbe.waitForDialog(), "note.txt");
		System.out.println("decrypted " + envelope.getFileName() + ": " + new String(decrypt(envelope),
				java.nio.charset.StandardCharsets.UTF_8));
		envelope = encryptWizard(DialogsProbe.select("Tools", "Encrypt..."), "in.pdf");
		System.out.println("decrypted " + envelope.getFileName() + " is in.pdf: "
				+ java.util.Arrays.equals(decrypt(envelope), Files.readAllBytes(dir.resolve("in.pdf"))));
		// the key store encryptor without a recipient
		Args args = Args.createNamed("document", note);
		de.obvara.tools.factory.InstanceSpec.put(args, "cekEncryptor", de.obvara.tools.factory.InstanceSpec.createFromFactory(
				Object.class, "com.rentatix.security.device.keystore.encryption.KeyStoreEncryptorFactory", Args.create()));
		perform("encrypt ", "note.txt without recipient", Outlet.get().lookupFactory(PKCS7DocumentEncryptorFactory.ID), args);
		return null;
	}

	/** The Encrypt wizard <code>wizard</code> run with the PKCS#7 encryption; the new .p7m file. */
	static Path encryptWizard(Shell wizard, String name) throws Exception {
		List<String> before = List.of(dir.toFile().list());
		runWizard(wizard, "encrypt " + name);
		for (String file : dir.toFile().list()) {
			if (!before.contains(file)) {
				System.out.println("encrypted " + name + ": " + file);
				return dir.resolve(file);
			}
		}
		return null;
	}

	/** The content of the PKCS#7 envelope <code>file</code>, decrypted with the key store's key. */
	static byte[] decrypt(Path file) throws Exception {
		IDocument<?> envelope = load(file);
		System.out.println("open " + file.getFileName() + ": " + envelope.getClass().getSimpleName());
		IArgs decryptorArgs = Args.createNamed("decryptorStore", keyStore, "decryptorIdentifier", certificate,
				"decryptorPassword", "secret");
		IDecryptor decryptor = (IDecryptor) DeviceTools.detectDevice(certificate)
				.createApplication(IDecryptor.class.getName(), decryptorArgs);
		((IAuthenticatedApplication) decryptor).authenticate().get();
		IDecryptedData decrypted = (IDecryptedData) FunctorTools.perform(
				Outlet.get().lookupFactory(PKCS7DocumentDecryptorFactory.ID),
				Args.createNamed("document", envelope, "cekDecryptor", decryptor));
		return LocatorTools.getBytes(decrypted.getLocator());
	}

	/**
	 * Decryption as the program does it: a file enveloped for the certificate of the key imported
	 * into the certificate store opened like File > Open (the key store decryptor, its password
	 * asked in a dialog), and Tools > Remove encryption... on an opened password encrypted PDF,
	 * saved.
	 */
	static Object decrypt() throws Exception {
		Files.write(dir.resolve("letter.txt"), "a sealed letter".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		PKCS7EnvelopedDataEncoder encoder = new PKCS7EnvelopedDataEncoder();
		encoder.setRecipients(java.util.List.of(certificate));
		encoder.encrypt(new FileLocator(dir.resolve("letter.txt").toFile()),
				new FileLocator(dir.resolve("letter.txt.p7m").toFile()));
		System.out.println("decryptors: " + names(CryptEnvironment.get().getDecryptorFactories()));
		Object[] viewer = open(dir.resolve("letter.txt.p7m"));
		Shell prompt = DialogsProbe.waitForDialog();
		screenshot("decrypt-password");
		display.syncExec(() -> {
			System.out.println("decrypt password dialog: " + prompt.getText());
			DialogsProbe.findControls(prompt, org.eclipse.swt.widgets.Text.class).stream()
					.filter(t -> (t.getStyle() & SWT.PASSWORD) != 0).findFirst().get().setText("secret");
			button(prompt, org.eclipse.jface.dialogs.IDialogConstants.OK_ID).notifyListeners(SWT.Selection, new Event());
		});
		for (int i = 0; i < 100 && viewer[0] == null; i++) {
			Thread.sleep(100);
		}
		screenshot("decrypt-opened");
		IDocument<?> opened = ((de.obvara.processor.document.model.IViewer<?, ?, ?>) viewer[0]).getDocument();
		System.out.println("decrypt opened letter.txt.p7m: " + viewer[0].getClass().getSimpleName() + " "
				+ opened.getClass().getSimpleName() + ": " + new String(LocatorTools.getBytes(opened.getLocator()),
						java.nio.charset.StandardCharsets.UTF_8));
		// a PDF encrypted with an owner password, opened in a tab, its encryption removed, saved
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
			pdf.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			pdf.save(dir.resolve("tolock.pdf").toFile());
		}
		IDocument<?> plain = load(dir.resolve("tolock.pdf"));
		FunctorTools.perform(PDFDocumentEncryptorFactory.ID,
				Args.createNamed("document", plain, "ownerPassword", "owner", "revision", 4));
		save(plain, dir.resolve("locked.pdf"));
		IApplicationWindow window = ((CommonApplication) Application.get()).getApplicationWindows()[0];
		int tabs = window.getViewParts().length;
		display.syncExec(() -> {
			try {
				FunctorTools.perform("com.rentatix.application.document.processor.DocumentOpenerFactory",
						Args.createNamed("locator", dir.resolve("locked.pdf").toString()));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		for (int i = 0; i < 100 && window.getViewParts().length == tabs; i++) {
			Thread.sleep(100);
		}
		Object tab = window.getViewParts()[window.getViewParts().length - 1];
		display.syncExec(() -> ((IActivateDeactivate) tab).activate());
		IDocument<?> locked = ((de.obvara.processor.document.model.IDocumentProcessor<?, ?, ?>) tab).getDocument();
		System.out.println("decrypt opened locked.pdf: encrypted=" + isEncrypted(locked));
		Shell wizard = DialogsProbe.select("Tools", "Remove encryption...");
		display.syncExec(() -> {
			org.eclipse.swt.widgets.Text password = DialogsProbe.findControls(wizard, org.eclipse.swt.widgets.Text.class)
					.stream().filter(t -> (t.getStyle() & SWT.PASSWORD) != 0).findFirst().get();
			password.setText("owner");
			password.notifyListeners(SWT.KeyUp, new Event());
		});
		screenshot("decrypt-removeencryption");
		display.syncExec(() -> {
			System.out.println("decrypt remove encryption wizard: " + wizard.getText() + "|"
					+ ((org.eclipse.jface.wizard.WizardDialog) wizard.getData()).getCurrentPage().getTitle());
			button(wizard, org.eclipse.jface.dialogs.IDialogConstants.FINISH_ID).notifyListeners(SWT.Selection, new Event());
		});
		for (int i = 0; i < 100 && !wizard.isDisposed(); i++) {
			Thread.sleep(100);
		}
		save(locked, dir.resolve("unlocked.pdf"));
		System.out.println("decrypt saved unlocked.pdf: encrypted=" + isEncrypted(load(dir.resolve("unlocked.pdf"))));
		return null;
	}

	/**
	 * Tools &gt; Remove encryption... on an opened PDF whose owner password holds a letter outside
	 * ASCII: whether the typed password completes the page.
	 */
	static Object decryptNonAscii() throws Exception {
		IDocument<?> plain = load(dir.resolve("tolock.pdf"));
		FunctorTools.perform(PDFDocumentEncryptorFactory.ID,
				Args.createNamed("document", plain, "ownerPassword", "\u00f6wner", "revision", 4));
		save(plain, dir.resolve("locked2.pdf"));
		IApplicationWindow window = ((CommonApplication) Application.get()).getApplicationWindows()[0];
		int tabs = window.getViewParts().length;
		open(dir.resolve("locked2.pdf"));
		for (int i = 0; i < 100 && window.getViewParts().length == tabs; i++) {
			Thread.sleep(100);
		}
		Object tab = window.getViewParts()[window.getViewParts().length - 1];
		display.syncExec(() -> ((IActivateDeactivate) tab).activate());
		Shell wizard = DialogsProbe.select("Tools", "Remove encryption...");
		display.syncExec(() -> {
			org.eclipse.swt.widgets.Text password = DialogsProbe.findControls(wizard, org.eclipse.swt.widgets.Text.class)
					.stream().filter(t -> (t.getStyle() & SWT.PASSWORD) != 0).findFirst().get();
			password.setText("\u00f6wner");
			password.notifyListeners(SWT.KeyUp, new Event());
			System.out.println("decrypt non-ASCII owner password complete: "
					+ ((org.eclipse.jface.wizard.WizardDialog) wizard.getData()).getCurrentPage().isPageComplete());
			button(wizard, org.eclipse.jface.dialogs.IDialogConstants.CANCEL_ID).notifyListeners(SWT.Selection, new Event());
		});
		return null;
	}

	static boolean isEncrypted(IDocument<?> document) {
		return ((de.obvara.pdf.pd.PDDocument) document.getImpl()).isEncrypted();
	}

	static void save(IDocument<?> document, Path file) throws Exception {
		FunctorTools.perform("com.rentatix.application.document.processor.DocumentSaverFactory",
				Args.createNamed("document", document, "locator", file.toString()));
	}

	/**
	 * The signature, envelope and timestamp files opened as documents; the timestamp and a
	 * certificates-only PKCS#7 file opened as File &gt; Open opens them ("opened ").
	 */
	static Object open() throws Exception {
		for (String name : new String[] { "note.txt.p7s", "note.txt.p7m", "note.txt.tsr" }) {
			IDocument<?> document = load(dir.resolve(name));
			System.out.println("open " + name + ": " + document.getType().getId() + " "
					+ document.getClass().getSimpleName());
		}
		org.bouncycastle.cms.CMSSignedDataGenerator certs = new org.bouncycastle.cms.CMSSignedDataGenerator();
		certs.addCertificates(new JcaCertStore(List.of(keyStore.getCertificate("signer"))));
		Files.write(dir.resolve("certs.p7c"), certs.generate(new org.bouncycastle.cms.CMSAbsentContent()).getEncoded());
		for (String name : new String[] { "note.txt.tsr", "certs.p7c" }) {
			Object[] viewer = open(dir.resolve(name));
			for (int i = 0; i < 100 && viewer[0] == null; i++) {
				Thread.sleep(100);
			}
			String opened = String.valueOf(viewer[0]);
			if (viewer[0] instanceof de.obvara.processor.document.model.IViewer) {
				IDocument<?> document = ((de.obvara.processor.document.model.IViewer<?, ?, ?>) viewer[0]).getDocument();
				opened = viewer[0].getClass().getSimpleName() + " " + document.getClass().getSimpleName() + ": "
						+ new String(LocatorTools.getBytes(document.getLocator()), java.nio.charset.StandardCharsets.UTF_8);
			}
			System.out.println("opened " + name + ": " + opened);
		}
		return null;
	}

	/**
	 * Opens <code>file</code> as File &gt; Open does, without waiting; the array holds the viewer
	 * once it is open ("no viewer" if none, the exception if it fails).
	 */
	static Object[] open(Path file) {
		Object[] viewer = new Object[1];
		display.asyncExec(() -> {
			try {
				Object result = FunctorTools.perform("com.rentatix.application.document.processor.DocumentOpenerFactory",
						Args.createNamed("locator", file.toString()));
				viewer[0] = result == null ? "no viewer" : result;
			} catch (Exception e) {
				viewer[0] = e;
			}
		});
		return viewer;
	}

	/**
	 * Extras &gt; Preferences... &gt; Timestamp services, Add: the types offered; the HTTP type
	 * chosen and named with a space, OK.
	 */
	static Object timestampServices() throws Exception {
		Shell preferences = select("Extras", "Preferences...");
		showPage(preferences, "Timestamp services");
		press(preferences, "Add");
		Shell types = waitForDialog(preferences);
		display.syncExec(() -> {
			org.eclipse.swt.widgets.List list = findControl(types, org.eclipse.swt.widgets.List.class);
			System.out.println("timestamp service types: " + String.join("|", list.getItems()));
			list.setSelection(0);
			list.notifyListeners(SWT.Selection, new Event());
		});
		press(types, "OK");
		Shell service = waitForDialog(preferences, types);
		display.syncExec(() -> findControl(service, org.eclipse.swt.widgets.Text.class).setText("local tsa"));
		press(service, "OK");
		Thread.sleep(1000);
		System.out.println("timestamp service dialog after OK: " + ui(() -> service.isDisposed() ? "closed" : service.getText()));
		// closed as a user would, for the steps after this one
		display.syncExec(() -> {
			for (Shell shell : new Shell[] { service, types, preferences }) {
				if (!shell.isDisposed()) {
					shell.close();
				}
			}
		});
		return null;
	}

	/** File > Open of an enveloping signature of XML (no prolog): the content opens in its viewer. */
	static Object openContent() throws Exception {
		org.bouncycastle.cms.CMSSignedDataGenerator generator = new org.bouncycastle.cms.CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA",
				(java.security.PrivateKey) keyStore.getKey("signer", "secret".toCharArray()),
				(X509Certificate) keyStore.getCertificate("signer")));
		byte[] xml = "<invoice><total>12</total></invoice>".getBytes(java.nio.charset.StandardCharsets.UTF_8);
		Files.write(dir.resolve("invoice.xml.p7m"),
				generator.generate(new org.bouncycastle.cms.CMSProcessableByteArray(xml), true).getEncoded());
		Object[] viewer = open(dir.resolve("invoice.xml.p7m"));
		for (int i = 0; i < 100 && viewer[0] == null; i++) {
			Thread.sleep(100);
		}
		IDocument<?> opened = ((de.obvara.processor.document.model.IViewer<?, ?, ?>) viewer[0]).getDocument();
		System.out.println("open content invoice.xml.p7m: " + viewer[0].getClass().getSimpleName() + " "
				+ opened.getType().getId() + " " + opened.getLocator().getTypedName());
		return null;
	}

	/** The preference pages; a change of the signature page is stored. */
	static Object preferences() throws Exception {
		Shell preferences = DialogsProbe.select("Extras", "Preferences...");
		display.syncExec(() -> {
			List<String> pages = new ArrayList<>();
			DialogsProbe.showPages(preferences, DialogsProbe.findControl(preferences, Tree.class).getItems(), pages);
			System.out.println("preferences: " + String.join("|", pages));
			Tree tree = DialogsProbe.findControl(preferences, Tree.class);
			for (TreeItem item : tree.getItems()) {
				if (item.getText().equals("Signature")) {
					tree.setSelection(item);
					Event event = new Event();
					event.item = item;
					tree.notifyListeners(SWT.Selection, event);
				}
			}
		});
		screenshot("preferences");
		display.syncExec(() -> {
			Combo size = DialogsProbe.findControl(preferences, Combo.class);
			size.select(0);
			size.notifyListeners(SWT.Selection, new Event());
			DialogsProbe.findButton(preferences, "OK").notifyListeners(SWT.Selection, new Event());
		});
		System.out.println("stored state icon size: " + SignatureEnvironment.get().getPreferences()
				.get(SignatureEnvironment.PREF_STATE_ICON_SIZE));
		return null;
	}

	/**
	 * Tools > Sign... on <code>in.pdf</code> as a user signs with the key of a PKCS#12 file
	 * imported into the certificate store: each page's title (and its choice), Finish.
	 */
	static Object signWizard() throws Exception {
		Path p12 = dir.resolve("signer.p12");
		try (java.io.OutputStream out = Files.newOutputStream(p12)) {
			keyStore.store(out, "secret".toCharArray());
		}
		Args importArgs = Args.createNamed("locator", p12.toString(), "storePassword",
				de.obvara.tools.crypto.Secret.hide("secret".toCharArray()));
		Args args = Args.createNamed("destinationNode", "Imported");
		de.obvara.tools.factory.InstanceSpec.put(args, "device", de.obvara.tools.factory.InstanceSpec.createFromFactory(
				Object.class, "com.rentatix.security.certstore.certs.keystore.KeystoreIDCertificateImporterFactory", importArgs));
		FunctorTools.perform("com.rentatix.security.certstore.certs.CertificateImporterFactory", args);
		signWizard(dir.resolve("in.pdf"));
		return null;
	}

	/** Opens <code>pdf</code> in a window of its own and runs Tools > Sign... on it ("sign wizard: "). */
	public static void signWizard(Path pdf) throws Exception {
		IApplicationWindow window = ((CommonApplication) Application.get()).getApplicationWindows()[0];
		open(pdf);
		for (int i = 0; i < 100 && window.getViewParts().length == 0; i++) {
			Thread.sleep(100);
		}
		display.syncExec(() -> ((IActivateDeactivate) window.getViewParts()[0]).activate());
		runWizard("Sign...", "sign");
	}

	/**
	 * Tools > Timestamp... on <code>in.pdf</code>: each page's title (and its choice), Finish at
	 * the loopback TSA.
	 */
	static Object timestampWizard() throws Exception {
		runWizard("Timestamp...", "timestamp");
		return null;
	}

	/**
	 * Opens the wizard of the Tools menu <code>item</code>, prints the title (and the choice) of
	 * each page as Next goes through them ("&lt;name&gt; wizard: "), presses Finish and prints the
	 * texts the dialogs show then ("&lt;name&gt; wizard finished: ").
	 */
	static void runWizard(String item, String name) throws Exception {
		runWizard(DialogsProbe.select("Tools", item), name);
	}

	static void runWizard(Shell wizard, String name) throws Exception {
		List<String> pages = new ArrayList<>();
		for (int i = 0; i < 15; i++) {
			Thread.sleep(300);
			boolean[] next = new boolean[1];
			display.syncExec(() -> {
				org.eclipse.jface.wizard.IWizardPage page = ((org.eclipse.jface.wizard.WizardDialog) wizard.getData())
						.getCurrentPage();
				if (page.getName().equals("DocumentEncryptorFactorySelectionPage")) {
					de.obvara.swt.control.list.SingleSelectListComposite list = DialogsProbe.findControl(
							page.getControl(), de.obvara.swt.control.list.SingleSelectListComposite.class);
					list.getListData().stream().filter(f -> ((de.obvara.tools.factory.IFactory) f).getId()
							.equals(PKCS7DocumentEncryptorFactory.ID)).findFirst().ifPresent(list::selectObject);
				}
				String text = page.getTitle();
				for (de.obvara.swt.control.list.SingleSelectListComposite list : DialogsProbe.findControls(wizard,
						de.obvara.swt.control.list.SingleSelectListComposite.class)) {
					Object selected = list.getSelection();
					text += " [" + (selected instanceof de.obvara.tools.presentation.IPresentationSupport
							? ((de.obvara.tools.presentation.IPresentationSupport) selected).getLabel()
							: selected instanceof IX509PublicKeyCertificate
									? CertificateTools.getSubjectLabel((IX509PublicKeyCertificate) selected) : selected) + "]";
				}
				if (page.getName().equals(com.rentatix.security.device.keystore.encryption.ui.CertificatePage.ID)) {
					text += " [" + addRecipient(page.getControl(), "Probe Signer, Test") + "]";
				}
				if (page.getName().equals(com.rentatix.security.device.keystore.common.KeyPasswordPage.ID)) {
					DialogsProbe.findControls(wizard, org.eclipse.swt.widgets.Text.class).stream()
							.filter(t -> (t.getStyle() & SWT.PASSWORD) != 0).findFirst().get().setText("secret");
				}
				pages.add(text);
				next[0] = button(wizard, org.eclipse.jface.dialogs.IDialogConstants.NEXT_ID).isEnabled();
			});
			screenshot(name + i);
			if (!next[0]) {
				break;
			}
			display.syncExec(() -> button(wizard, org.eclipse.jface.dialogs.IDialogConstants.NEXT_ID)
					.notifyListeners(SWT.Selection, new Event()));
		}
		System.out.println(name + " wizard: " + String.join("|", pages));
		display.asyncExec(() -> button(wizard, org.eclipse.jface.dialogs.IDialogConstants.FINISH_ID)
				.notifyListeners(SWT.Selection, new Event()));
		// the buttons are disabled while the signer runs
		boolean[] done = new boolean[1];
		for (int i = 0; i < 120 && !done[0]; i++) {
			Thread.sleep(500);
			display.syncExec(() -> done[0] = wizard.isDisposed()
					|| button(wizard, org.eclipse.jface.dialogs.IDialogConstants.FINISH_ID).isEnabled());
		}
		screenshot(name + "finish");
		display.syncExec(() -> {
			List<String> texts = new ArrayList<>();
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && shell != main) {
					texts.add(shell.getText());
					for (org.eclipse.swt.widgets.Label label : DialogsProbe.findControls(shell, org.eclipse.swt.widgets.Label.class)) {
						texts.add(label.getText());
					}
					shell.close();
				}
			}
			System.out.println(name + " wizard finished: " + String.join("|", texts).replace('\n', ' '));
		});
	}

	/**
	 * Chooses the certificate <code>name</code> in the certificate tree of the recipients page,
	 * adds it with the arrow button; the labels of the recipients.
	 */
	static String addRecipient(Control page, String name) {
		Control library = DialogsProbe.findControl(page, com.rentatix.security.certstore.CertificateLibraryControl.class);
		Tree tree = DialogsProbe.findControl((org.eclipse.swt.widgets.Composite) library, Tree.class);
		TreeItem item = DialogsProbe.findItem(tree.getItems(), name);
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Selection, event);
		// the columns: recipients, the add and remove buttons, the certificate tree
		org.eclipse.swt.widgets.Composite buttons = (org.eclipse.swt.widgets.Composite) library.getParent().getParent()
				.getChildren()[1];
		buttons.getChildren()[0].notifyListeners(SWT.Selection, new Event());
		return String.join(",", DialogsProbe.findControl(page, org.eclipse.swt.widgets.List.class).getItems());
	}

	static org.eclipse.swt.widgets.Button button(Shell dialog, int id) {
		for (org.eclipse.swt.widgets.Button button : DialogsProbe.findControls(dialog, org.eclipse.swt.widgets.Button.class)) {
			if (Integer.valueOf(id).equals(button.getData())) {
				return button;
			}
		}
		return null;
	}

	/** The first page of the Encrypt wizard on the PDF the sign wizard opened. */
	static Object wizards() throws Exception {
		for (String item : new String[] { "Encrypt..." }) {
			Shell wizard = DialogsProbe.select("Tools", item);
			screenshot(item.replace("...", ""));
			display.syncExec(() -> System.out.println("wizard " + item + ": "
					+ ((org.eclipse.jface.wizard.WizardDialog) wizard.getData()).getCurrentPage().getTitle()));
			display.syncExec(wizard::close);
		}
		return null;
	}

	static void screenshot(String name) throws Exception {
		String folder = System.getProperty("probe.screenshots");
		if (folder != null) {
			Thread.sleep(500);
			new ProcessBuilder("import", "-window", "root", folder + "/" + name + ".png").inheritIO().start()
					.waitFor();
		}
	}

	/**
	 * A time stamp authority on a loopback port (RFC 3161 over HTTP) with a key and certificate of
	 * its own; returns its URL.
	 */
	static String startTsa() throws Exception {
		KeyPair keys = keyPair();
		X509Certificate tsaCert = certify(keys, "CN=Probe TSA,O=Test,C=DE", Extension.extendedKeyUsage,
				new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keys.getPrivate(), tsaCert),
				new JcaDigestCalculatorProviderBuilder().build().get(new DefaultDigestAlgorithmIdentifierFinder().find("SHA-256")),
				new ASN1ObjectIdentifier("1.2.3.4.1"));
		tokens.addCertificates(new JcaCertStore(java.util.Collections.singletonList(tsaCert)));
		TimeStampResponseGenerator responses = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/tsa", exchange -> {
			try {
				TimeStampRequest request = new TimeStampRequest(exchange.getRequestBody().readAllBytes());
				byte[] response = responses.generate(request, BigInteger.valueOf(System.nanoTime()), new Date())
						.getEncoded();
				exchange.getResponseHeaders().add("Content-Type", "application/timestamp-reply");
				exchange.sendResponseHeaders(200, response.length);
				exchange.getResponseBody().write(response);
			} catch (Exception e) {
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/tsa";
	}

	/** The documents timestamped by the HTTP timestamp device against the loopback TSA. */
	static Object timestamp() throws Exception {
		HttpTimestampDeviceProvider provider = (HttpTimestampDeviceProvider) DeviceTools
				.toDeviceProvider(HttpTimestampDeviceProvider.class);
		provider.registerDevice(provider.createInstance(Args.createNamed("id", "loopback", "url", startTsa())));
		System.out.println("timestamp devices: " + names(de.obvara.security.device.timestamp.device.TimestampTools.getDevices().toArray()));
		for (String name : new String[] { "in.pdf", "note.txt" }) {
			IDocument<?> document = load(dir.resolve(name));
			IDocumentTimestampCreatorFactory[] factories = TimestampEnvironment.get()
					.getDocumentTimestampCreatorFactories(document.getType());
			System.out.println("timestamp creators " + name + ": " + names(factories));
			for (IDocumentTimestampCreatorFactory factory : factories) {
				IArgs args = Args.createNamed("document", document, "timestampServiceName", "loopback", "digester",
						"SHA-256");
				String creator = factory.getClass().getSimpleName();
				perform("timestamp ", name, factory, args);
				ISignatureContainer container = TimestampCreatorBehindLicense
						.create((CommonDocumentTimestampCreator) factory.createInstance(args));
				System.out.println("timestamped behind license " + name + " by " + creator + ": "
						+ container.getLocator().getName());
			}
		}
		return null;
	}

	/** Performs <code>factory</code> as the command does; prints its refusal. */
	static void perform(String job, String name, Object factory, IArgs args) {
		try {
			FunctorTools.perform(factory, args.copy());
			System.out.println("done " + job + name + " by " + factory.getClass().getSimpleName());
		} catch (Exception e) {
			System.out.println("refused " + job + name + " by " + factory.getClass().getSimpleName() + ": " + rootCause(e));
		}
	}

	static String rootCause(Throwable e) {
		while (e.getCause() != null) {
			e = e.getCause();
		}
		return e.getClass().getSimpleName();
	}

}
