package de.obvara.security.app.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.security.device.software.device.SoftwareDevice;
import de.obvara.security.device.software.device.SoftwareDeviceProvider;
import de.obvara.security.device.software.device.SoftwareSigner;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.ssl.SslContextBuilder;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.ssl.IConfigurableSslContextProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.AlgorithmConstraints;
import java.security.AlgorithmParameters;
import java.security.CryptoPrimitive;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;

/**
 * A TLS client context from {@link SslContextBuilder} whose client key is a device key
 * ({@link DeviceBasedKeyManagerProvider}), against a TLS server on 127.0.0.1 that requires client
 * authentication.
 */
class DeviceClientAuthenticationTest {

	/**
	 * Static because SignerFactory reads it. The test sets it before the factory is registered.
	 */
	private static KeyCertificatePair client;

	/**
	 * The signer application of the software device: signs with the client key.
	 */
	public static class SignerFactory
			extends CommonSecurityApplicationFactory<SoftwareDevice, SoftwareSigner> {

		@Override
		protected SoftwareSigner basicCreateApp(IArgs args) throws ObjectCreationException {
			// Signs with the client's private key, so the device can answer for the certificate
			// registered as its principal.
			return new SoftwareSigner(getDevice(args), client.getPrivateKey());
		}
	}

	private static KeyCertificatePair identity(String name) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		X509PublicKeyCertificateCreator creator = new X509PublicKeyCertificateCreator();
		creator.setKeyPair(keyPair);
		creator.setName(name);
		// nanoTime gives the two identities made in a row distinct serial numbers.
		creator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		// Valid from one minute ago, so a small clock difference cannot make it not yet valid. It
		// expires one day (86400000 ms) from now.
		creator.setValidFrom(new Date(System.currentTimeMillis() - 60000));
		creator.setValidTo(new Date(System.currentTimeMillis() + 86400000));
		return creator.createEntity();
	}

	private static KeyStore trustStore(X509Certificate certificate) throws Exception {
		KeyStore trust = KeyStore.getInstance("PKCS12");
		// load(null, null) creates an empty store; a key store must be loaded before entries can
		// be set.
		trust.load(null, null);
		trust.setCertificateEntry("peer", certificate);
		return trust;
	}

	@Test
	void clientAuthenticatesWithDeviceKey() throws Exception {
		new BouncyCastleProviderInstaller().install();
		client = identity("TLS Client");
		KeyCertificatePair server = identity("localhost");
		X509Certificate clientCert = client.getCertificate().toJavaCertificate();
		X509Certificate serverCert = server.getCertificate().toJavaCertificate();

		// the client key lives on the software device: a principal and a signer application
		SoftwareDeviceProvider provider = new SoftwareDeviceProvider();
		provider.init();
		SoftwareDevice device = provider.listDevices(null).next();
		device.registerPrincipal(new CommonX509Principal(device, client.getCertificate(), "client") {
		});
		SignerFactory factory = new SignerFactory();
		factory.setType(ISigner.class);
		factory.setDeviceProvider(provider);
		provider.getApplicationDescriptors().add(factory);

		// the server: own key, trusts the client certificate, PKCS#1 signatures (the device signer
		// makes no PSS signatures)
		KeyStore serverKeys = KeyStore.getInstance("PKCS12");
		serverKeys.load(null, null);
		// This password must match the one given to the key manager factory below, or the key
		// cannot be read.
		serverKeys.setKeyEntry("server", server.getPrivateKey(), "pw".toCharArray(),
				new Certificate[] { serverCert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(serverKeys, "pw".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(trustStore(clientCert));
		SSLContext serverContext = SSLContext.getInstance("TLSv1.2");
		serverContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// Port 0 picks any free port. A backlog of 1 is enough for the single client, and the
		// socket listens on loopback only.
		SSLServerSocket serverSocket = (SSLServerSocket) serverContext.getServerSocketFactory()
				.createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		SSLParameters parameters = serverSocket.getSSLParameters();
		// The server refuses a client without a certificate, so a completed exchange proves the
		// device key signed for the client.
		parameters.setNeedClientAuth(true);
		parameters.setProtocols(new String[] { "TLSv1.2" });
		parameters.setAlgorithmConstraints(new AlgorithmConstraints() {
			@Override
			public boolean permits(Set<CryptoPrimitive> primitives, String algorithm,
					AlgorithmParameters parameters) {
				// Any algorithm whose name contains PSS is refused, which leaves PKCS#1 signatures
				// for the client.
				return !algorithm.toUpperCase().contains("PSS");
			}

			@Override
			public boolean permits(Set<CryptoPrimitive> primitives, Key key) {
				return true;
			}

			@Override
			public boolean permits(Set<CryptoPrimitive> primitives, String algorithm, Key key,
					AlgorithmParameters parameters) {
				// With a key given, only the name rule above applies.
				return permits(primitives, algorithm, parameters);
			}
		});
		serverSocket.setSSLParameters(parameters);
		// The server accepts on another thread, because the client connect below waits for the
		// server.
		CompletableFuture<String> peer = CompletableFuture.supplyAsync(() -> {
			try (SSLSocket socket = (SSLSocket) serverSocket.accept()) {
				InputStream in = socket.getInputStream();
				// Reading triggers the handshake. The reply is the received byte plus one, so 41
				// becomes 42.
				int b = in.read();
				socket.getOutputStream().write(b + 1);
				return ((X509Certificate) socket.getSession().getPeerCertificates()[0])
						.getSubjectX500Principal().getName();
			} catch (Exception e) {
				// Checked exceptions are wrapped here; peer.get later rethrows them as an
				// ExecutionException.
				throw new IllegalStateException(e);
			}
		});

		// the client: the library's context builder, with the device based key managers
		SslContextBuilder builder = SslContextBuilder.create();
		builder.setProtocol("TLSv1.2");
		builder.setTrustStore(trustStore(serverCert));
		IConfigurableSslContextProvider contextProvider = builder.createProvider();
		DeviceBasedKeyManagerProvider keyManagers = DeviceBasedKeyManagerProvider.create();
		// The key managers take the client key from this device instead of from a key store.
		keyManagers.setSignerDevice(device);
		contextProvider.setKeyManagerProvider(keyManagers);
		SSLContext clientContext = contextProvider.createSslContext();
		try (SSLSocket socket = (SSLSocket) clientContext.getSocketFactory().createSocket("127.0.0.1",
				serverSocket.getLocalPort())) {
			OutputStream out = socket.getOutputStream();
			out.write(41);
			out.flush();
			assertEquals(42, socket.getInputStream().read());
		} finally {
			// Closed in finally so the port is released even when the exchange fails.
			serverSocket.close();
		}
		// The timeout makes a hanging server fail the test instead of blocking it.
		assertEquals("CN=TLS Client", peer.get(10, TimeUnit.SECONDS));
	}

}
