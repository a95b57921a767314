package de.obvara.security.app.signature;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.security.app.validation.signing.CertificateValidationException;
import com.rentatix.security.device.common.signing.CommonStageSignerFactory;

import de.obvara.security.app.CommonApplicationPolicy;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.software.device.SoftwareDevice;
import de.obvara.security.device.software.device.SoftwareDeviceProvider;
import de.obvara.security.device.software.device.SoftwareSigner;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.LiteralMessage;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Rules of the signer conversation and of signer creation on a device.
 */
class SignerRulesTest {

	private static SoftwareDeviceProvider provider;

	private static SoftwareDevice device;

	private static PrivateKey key;

	private static KeyPair keys;

	@BeforeAll
	static void setUp() throws Exception {
		// One provider and its first device serve every test here, so factories added to its
		// descriptors must be removed again.
		provider = new SoftwareDeviceProvider();
		provider.init();
		device = provider.listDevices(null).next();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		key = keys.getPrivate();
	}

	@Test
	void batchMustBeBegunOnceBeforeCommit() throws Exception {
		SoftwareSigner signer = new SoftwareSigner(device, key);
		// Signer operations return futures, so a broken rule surfaces as an ExecutionException
		// whose cause is a SecurityApplicationException. A commit without a begin is refused.
		ExecutionException notBegun = assertThrows(ExecutionException.class,
				() -> signer.signCommit().get());
		assertInstanceOf(SecurityApplicationException.class, notBegun.getCause());
		signer.signBegin().get();
		// A second begin while a batch is open is refused in the same way.
		ExecutionException twice = assertThrows(ExecutionException.class,
				() -> signer.signBegin().get());
		assertInstanceOf(SecurityApplicationException.class, twice.getCause());
		// an abort ends the batch, so it can be begun again
		signer.signAbort().get();
		signer.signBegin().get();
	}

	@Test
	void policyErrorRefusesAndDisposesTheSigner() throws Exception {
		// The created signer is kept so the test can check, after the refusal, that it was
		// disposed.
		AtomicReference<SoftwareSigner> created = new AtomicReference<>();
		CommonSecurityApplicationFactory<SoftwareDevice, SoftwareSigner> factory = new CommonSecurityApplicationFactory<>() {
			@Override
			protected SoftwareSigner basicCreateApp(IArgs args) throws ObjectCreationException {
				created.set(new SoftwareSigner(getDevice(args), key));
				return created.get();
			}
		};
		factory.setType(ISigner.class);
		factory.setDeviceProvider(provider);
		// This policy reports an error for every signer, so every creation through this factory is
		// refused.
		factory.setPolicy(new CommonApplicationPolicy<SoftwareSigner>(provider) {
			@Override
			public IValidationResult validate(SoftwareSigner application) {
				ValidationResult result = new ValidationResult(application);
				result.addError(LiteralMessage.create("certificate expired"));
				return result;
			}
		});
		// Registering it lets device.createApplication find the factory. It is removed in finally
		// because the provider is shared by the whole class.
		provider.getApplicationDescriptors().add(factory);
		try {
			assertThrows(ObjectCreationException.class,
					() -> device.createApplication(ISigner.class, Args.create()));
			// A refused signer must be disposed, not left open.
			assertTrue(created.get().isDisposed());
		} finally {
			provider.getApplicationDescriptors().remove(factory);
		}
	}

	/**
	 * The validity preprocessor of the desktop program (switched on in the stage signer's
	 * "preprocessors" argument, as the signer preference pages write it) refuses a signer whose
	 * certificate has expired, and the stage signer factory disposes the signer.
	 */
	@Test
	void validityPreprocessorRefusesExpiredSignerAndDisposesIt() throws Exception {
		X500Name name = new X500Name("CN=Expired Signer,C=DE");
		// One day in milliseconds. The certificate ran from two days ago until one day ago, so it
		// is already expired.
		long day = 86400000L;
		// Self-signed with the test key: the issuer and the subject are the same name.
		IX509PublicKeyCertificate expired = CertificateTools.wrapJavaCert(new JcaX509CertificateConverter()
				.getCertificate(new X509v3CertificateBuilder(name, BigInteger.ONE,
						new Date(System.currentTimeMillis() - 2 * day), new Date(System.currentTimeMillis() - day), name,
						SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()))
						.build(new JcaContentSignerBuilder("SHA256withRSA").build(key))));
		AtomicReference<SoftwareSigner> created = new AtomicReference<>();
		CommonStageSignerFactory<SoftwareSigner> factory = new CommonStageSignerFactory<>() {
			@Override
			protected SoftwareSigner basicCreateInstance(IArgs args) throws ObjectCreationException {
				created.set(new SoftwareSigner(device, key) {
					@Override
					public IX509PublicKeyCertificate[] getCertificatePath() {
						return new IX509PublicKeyCertificate[] { expired };
					}
				});
				return created.get();
			}

			@Override
			public boolean supportsPkcs1() {
				return true;
			}
		};
		// The preprocessor factory is looked up by class name through the outlet, the same way a
		// configured name would be.
		IFactory validity = Outlet.get()
				.lookupFactory("com.rentatix.security.app.validation.signing.CertificateValidityPreprocessorFactory");
		Args preprocessors = Args.create();
		// Each entry of "preprocessors" is an instance spec in argument form. This one has empty
		// arguments.
		preprocessors.add(new InstanceSpec(Object.class, validity, Args.create()).toArgs());
		ObjectCreationException refused = assertThrows(ObjectCreationException.class,
				() -> factory.createInstance(Args.createNamed("preprocessors", preprocessors)));
		// The validation error may be wrapped, so it is searched for along the whole cause chain.
		// On failure the full message is shown.
		CertificateValidationException invalid = ExceptionTools.getFromChain(refused, CertificateValidationException.class);
		assertTrue(invalid != null && invalid.getMessage().contains("expired"), ExceptionTools.getMessage(refused));
		assertTrue(created.get().isDisposed());
	}

}
