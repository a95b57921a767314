package com.rentatix.claptz.stage.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Card info and PIN change in the desktop program on the card stand-in (README:
 * the smart card options), through the commands of the menu Extras and the PIN change activity.
 * The signers that the Sign... wizard offers, with the smart card and the pool
 * signer; the certificate store's import offers the card importer, the card exporter has its
 * wizard; the signer preprocessors (validity, OCSP) on the key store signer behind the signing
 * licence.
 */
class SmartcardDesktopTest {

	@TempDir
	static Path home;

	/**
	 * The whole standard output of the probe's JVM. Each test also passes it as the failure
	 * message, so a failed check shows everything the probe printed.
	 */
	static String out;

	@BeforeAll
	static void runProbe() throws Exception {
		// A one-page empty PDF. The probe gets it through "probe.pdf" for Sign... and for the
		// signer preprocessors.
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
			pdf.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			pdf.save(home.resolve("in.pdf").toFile());
		}
		// a pool marked to start with the program, which the pool licence refuses
		Path instrument = Files.createDirectories(home.resolve("instruments/test.pool"));
		// autoStart='true' asks for the pool to start with the program. The pool licence refuses
		// that, which is why the Pool page must show started=false.
		Files.writeString(instrument.resolve("instrument.xml"), "<instrument id='test.pool'>"
				+ "<extension point='de.obvara.security.device.pool.signing'><pool id='testpool' autoStart='true'"
				+ " class='de.obvara.security.device.pool.impl.GenericPool'/></extension></instrument>");
		// The security properties and the terminal factory type make javax.smartcardio list the
		// CardStandIn reader. -itdirs points the program at the pool written above.
		out = DesktopProbe.run(home, "-Djava.security.properties=stubs/smartcard/cardstandin.security",
				"-Djavax.smartcardio.TerminalFactory.DefaultType=CardStandIn", "-Dprobe.pdf=" + home.resolve("in.pdf"),
				SmartcardProbe.class.getName(), "-launch", "interactive", "-itdirs",
				home.resolve("instruments").toString());
	}

	@Test
	void cardInfoAndPinChange() throws Exception {
		assertTrue(out.contains("info: ") && out.contains(SmartcardProbe.READER + "|"), out);
		assertTrue(out.contains("pins: Manage smartcard PINs: Card reader:|PIN|The state of PIN is not known."), out);
		// Change... of the dialog: the wizard's Finish runs the activity, whose licence check
		// refuses (the wizard's summary says so)
		assertTrue(out.contains("pin change wizard: Change PIN\n"), out);
		assertTrue(out.contains("pin change finished: de.obvara.tools.jface.ChildWizardException: Your license does not"
				+ " allow changing smartcard PINs."), out);
		// behind the licence check the PIN is changed on the card
		assertTrue(out.contains("behind: changed"), out);
		// Order counts here: "behind" has already changed the PIN, so the old one must fail and
		// the new one must change it back.
		assertTrue(out.contains("old pin: failed"), out);
		assertTrue(out.contains("new pin: changed"), out);
	}

	@Test
	void signWizardOffersSmartcardAndPoolSigners() {
		assertTrue(out.contains("signers: Key store|Pool|Session|Smartcard"), out);
		// the certificate page of the smart card signer on the reader of the stand-in
		assertTrue(out.contains("signer page Smartcard: Signature certificate|" + SmartcardProbe.READER
				+ "|The card application is not supported by this card."), out);
		// the pool page lists the pool, which the licence keeps stopped
		assertTrue(out.contains("signer page Pool: Pool|testpool started=false"), out);
		// behind the signing licence the pool signer finds no pool device
		assertTrue(out.matches("(?s).*pool signer: refused device provider '[^']*PoolDeviceProvider@\\w+' has no devices.*"),
				out);
	}

	@Test
	void certificateStoreImportOffersCardImporterAndCardExporterOpensItsWizard() {
		// (?s) lets .* span the lines around it, while [^\n]* keeps Smartcard on the importers
		// line itself.
		assertTrue(out.matches("(?s).*importers: [^\n]*Smartcard.*"), out);
		// the page of the card importer on the reader of the stand-in, whose card has no
		// certificate application
		assertTrue(out.contains("card import: Select certificates on the smartcard|" + SmartcardProbe.READER
				+ "|The card application is not supported by this card."), out);
		assertTrue(out.contains("card export: Select the certificate to export|" + SmartcardProbe.READER
				+ "|The card application is not supported by this card."), out);
	}

	@Test
	void signerPreprocessorsCheckTheKeyStoreSignerBehindTheLicence() {
		// Both labels, joined in the order that lookupPreprocessorFactories gives them.
		String both = "Check the validity period of the signer certificate|Check the signer certificate by OCSP";
		assertTrue(out.contains("preprocessors: " + both), out);
		// the signer preference pages offer them; checked on the smart card signer's page, the
		// arguments its wizard starts from select the validity check
		assertTrue(out.contains("preference page Smartcard: " + both), out);
		assertTrue(out.contains("preference page Pool: " + both), out);
		// The trailing newline shows that the validity check is the only one selected and OCSP
		// stays off.
		assertTrue(out.contains("smartcard signer preprocessors: Check the validity period of the signer certificate\n"),
				out);
		assertTrue(out.contains("CertificateValidityPreprocessorFactory valid: signed"), out);
		// the key store device's signer policy refuses the expired certificate before the
		// preprocessor (SignerRulesTest: the preprocessor's own refusal)
		assertTrue(out.matches("(?s).*CertificateValidityPreprocessorFactory expired: refused [^\n]*expired on.*"), out);
		// no OCSP responder answers for the self-signed certificate
		assertTrue(out.contains("CertificateOCSPPreprocessorFactory valid: refused "
				+ "com.rentatix.security.app.validation.signing.CertificateValidationException: "
				+ "The OCSP responder does not know the signer certificate."), out);
	}
}
