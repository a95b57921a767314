package de.obvara.security.certificate.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.validation.ValidationEnvironment;

import java.awt.Component;
import java.awt.Container;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * The AWT certificate view: a window with overview, details, extensions and path of a
 * certificate.
 */
class CertificateViewerTest {

	/**
	 * A self-signed RSA certificate valid from now for one day (86,400,000 ms), so its path holds
	 * just itself.
	 */
	private static IX509PublicKeyCertificate createCertificate() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Erika Mustermann,O=Test,C=DE");
		X509v3CertificateBuilder builder = new X509v3CertificateBuilder(name, BigInteger.valueOf(4711),
				new Date(), new Date(System.currentTimeMillis() + 86400000L), name,
				SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
		return CertificateTools.wrapJavaCert(new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()))));
	}

	/**
	 * Collects the texts of all labels and text components under the component, depth first. Some
	 * texts may be null.
	 */
	private static void collectTexts(Component component, List<String> texts) {
		if (component instanceof JLabel) {
			texts.add(((JLabel) component).getText());
		} else if (component instanceof JTextComponent) {
			texts.add(((JTextComponent) component).getText());
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				collectTexts(child, texts);
			}
		}
	}

	/**
	 * The first tabbed pane found depth first, or null if there is none.
	 */
	private static JTabbedPane findTabs(Component component) {
		if (component instanceof JTabbedPane) {
			return (JTabbedPane) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				JTabbedPane tabs = findTabs(child);
				if (tabs != null) {
					return tabs;
				}
			}
		}
		return null;
	}

	@Test
	void showsTheCertificate() throws Exception {
		new BouncyCastleProviderInstaller().install();
		ValidationEnvironment.get().install();
		IX509PublicKeyCertificate certificate = createCertificate();
		// A one-element array, because the lambda cannot assign a local variable.
		JFrame[] frame = new JFrame[1];
		// Swing components are created and read on the event dispatch thread, and invokeAndWait
		// returns only once that is done. A JFrame needs a display: without one it throws
		// HeadlessException.
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = CertificateViewer.create(certificate,
					new CollectionCertificateProvider(Collections.singletonList(certificate)));
			frame[0].setVisible(true);
		});
		try {
			List<String> texts = new ArrayList<>();
			SwingUtilities.invokeAndWait(() -> collectTexts(frame[0].getContentPane(), texts));
			JTabbedPane tabs = findTabs(frame[0].getContentPane());
			// One tab each for overview, details, extensions and path.
			assertEquals(4, tabs.getTabCount());
			assertEquals("Overview", tabs.getTitleAt(0));
			assertTrue(texts.stream().anyMatch(text -> text != null && text.contains("Erika Mustermann")),
					() -> texts.toString());
		} finally {
			// Disposed in finally so a failing assertion does not leave the window open.
			SwingUtilities.invokeAndWait(() -> frame[0].dispose());
		}
	}

}
