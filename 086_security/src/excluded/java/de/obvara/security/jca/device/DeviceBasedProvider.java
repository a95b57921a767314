/*
 * Registers a JCA provider named "Device" whose signature algorithms map to device-backed SPI
 * classes, plus a "Device" KeyStore service when a device is given. The keystore service overrides
 * newInstance so that each new instance receives the captured device in its constructor. With a
 * null device, as from the no-argument constructor, no keystore is registered and only the
 * signatures are offered. Each signature entry maps one canonical uppercase name to a class, and
 * alias keys point at that name.
 */
package de.obvara.security.jca.device;

import de.obvara.security.device.IDevice;

import java.security.Provider;
import java.util.Collections;

/**
 * A JCA Provider that uses an {@link IDevice} for all its operations.
 * 
 */
public class DeviceBasedProvider extends Provider {
	public DeviceBasedProvider() {
		this(null);
	}

	@SuppressWarnings("serial")
	public DeviceBasedProvider(final IDevice<?> device) {
		super("Device", "1.1", "IDevice based JCA provider");

		if (device != null) {
			putService(new Service(this, "KeyStore", "Device",
					DeviceKeyStoreSpi.class.getName(),
					Collections.emptyList(), null) {
				@Override
				public Object newInstance(Object constructorParameter) {
					return new DeviceKeyStoreSpi(device);
				}
			});
		}

		// register signature providers
		put("Signature.RSA", DeviceSignatureSpiRSAPKCS1.None.class.getName());
		addPKCS1Signature("SHA1", DeviceSignatureSpiRSAPKCS1.SHA1.class.getName());
		addPKCS1Signature("SHA256", DeviceSignatureSpiRSAPKCS1.SHA256.class.getName());
		addPKCS1Signature("SHA512", DeviceSignatureSpiRSAPKCS1.SHA512.class.getName());

		put("Signature.RAWRSASSA-PSS", DeviceSignatureSpiRSAPSS.None.class.getName());
		put("Signature.RSASSA-PSS", DeviceSignatureSpiRSAPSS.Default.class.getName());
		addPSSSignature("SHA1", "MGF1", DeviceSignatureSpiRSAPSS.SHA1.class.getName());
		addPSSSignature("SHA256", "MGF1", DeviceSignatureSpiRSAPSS.SHA256.class.getName());
		addPSSSignature("SHA512", "MGF1", DeviceSignatureSpiRSAPSS.SHA512.class.getName());
	}

	private void addPKCS1Signature(String digest, String impl) {
		// For example, digest SHA256 gives SHA256WITHRSA, which can also be reached as
		// SHA256withRSA and SHA256WithRSA.
		String algo = digest + "WITHRSA";
		put("Signature." + algo, impl);
		put("Alg.Alias.Signature." + digest + "withRSA", algo);
		put("Alg.Alias.Signature." + digest + "WithRSA", algo);
	}

	private void addPSSSignature(String digest, String mgf, String impl) {
		String algo = digest + "WITHRSAAND" + mgf;
		put("Signature." + algo, impl);
		put("Alg.Alias.Signature." + digest + "withRSAand" + mgf, algo);
		put("Alg.Alias.Signature." + digest + "WithRSAAnd" + mgf, algo);

		// Only MGF1 gets the PSS-style aliases, so SHA256withRSA/PSS and SHA256WithRSASSA-PSS both
		// resolve to SHA256WITHRSAANDMGF1.
		if (mgf.equals("MGF1")) {
			put("Alg.Alias.Signature." + digest + "withRSA/PSS", algo);
			put("Alg.Alias.Signature." + digest + "WithRSA/PSS", algo);
			put("Alg.Alias.Signature." + digest + "withRSASSA-PSS", algo);
			put("Alg.Alias.Signature." + digest + "WithRSASSA-PSS", algo);
			put("Alg.Alias.Signature." + digest + "WITHRSASSA-PSS", algo);
		}
	}

}
