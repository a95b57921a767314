package de.obvara.security.certificate.provider.keystore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ByteArrayLocator;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.AttributeCertificateHolder;
import org.bouncycastle.cert.AttributeCertificateIssuer;
import org.bouncycastle.cert.X509v2AttributeCertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * A DES encrypted attribute certificate (*.cry) opened with its password.
 */
class CommonKeyStoreTest {

	@Test
	void cryStoreOpensWithPasswordShorterThanEightCharacters() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		X509v2AttributeCertificateBuilder builder = new X509v2AttributeCertificateBuilder(
				new AttributeCertificateHolder(new X500Name("CN=Holder")),
				new AttributeCertificateIssuer(new X500Name("CN=Issuer")), BigInteger.valueOf(7),
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L));
		byte[] attributeCertificate = builder.build(
				new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())).getEncoded();
		// the password "abc12" as the key: upper case, zero bytes up to eight
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		byte[] iv = new byte[8];
		Arrays.fill(iv, (byte) 0xFF);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf("ABC12".getBytes(), 8), "DES"),
				new IvParameterSpec(iv));
		IKeyStore store = CommonKeyStore.createCRY(new ByteArrayLocator(cipher.doFinal(attributeCertificate),
				"holder.cry"));
		store.load(Secret.hide("abc12".toCharArray()));
		IX509Certificate read = store.getCertificateProvider().lookupCertificates(null).next();
		assertArrayEquals(attributeCertificate, read.getEncoded());
	}
}
