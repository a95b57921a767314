package de.obvara.security.app.signature;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.CommonApplicationPolicy;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.software.device.SoftwareDevice;
import de.obvara.security.device.software.device.SoftwareDeviceProvider;
import de.obvara.security.device.software.device.SoftwareSigner;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.LiteralMessage;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Rules of the signer conversation and of signer creation on a device.
 */
class SignerRulesTest {

	private static SoftwareDeviceProvider provider;

	private static SoftwareDevice device;

	private static PrivateKey key;

	@BeforeAll
	static void setUp() throws Exception {
		provider = new SoftwareDeviceProvider();
		provider.init();
		device = provider.listDevices(null).next();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		key = generator.generateKeyPair().getPrivate();
	}

	@Test
	void batchMustBeBegunOnceBeforeCommit() throws Exception {
		SoftwareSigner signer = new SoftwareSigner(device, key);
		ExecutionException notBegun = assertThrows(ExecutionException.class,
				() -> signer.signCommit().get());
		assertInstanceOf(SecurityApplicationException.class, notBegun.getCause());
		signer.signBegin().get();
		ExecutionException twice = assertThrows(ExecutionException.class,
				() -> signer.signBegin().get());
		assertInstanceOf(SecurityApplicationException.class, twice.getCause());
		// an abort ends the batch, so it can be begun again
		signer.signAbort().get();
		signer.signBegin().get();
	}

	@Test
	void policyErrorRefusesAndDisposesTheSigner() throws Exception {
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
		factory.setPolicy(new CommonApplicationPolicy<SoftwareSigner>(provider) {
			@Override
			public IValidationResult validate(SoftwareSigner application) {
				ValidationResult result = new ValidationResult(application);
				result.addError(LiteralMessage.create("certificate expired"));
				return result;
			}
		});
		provider.getApplicationDescriptors().add(factory);
		try {
			assertThrows(ObjectCreationException.class,
					() -> device.createApplication(ISigner.class, Args.create()));
			assertTrue(created.get().isDisposed());
		} finally {
			provider.getApplicationDescriptors().remove(factory);
		}
	}

}
