package de.obvara.security.jca.device;

import de.obvara.security.device.IDevice;

import java.security.Provider;
import java.util.Collections;

/**
 * A {@link Provider} based on a {@link IDevice}.
 * 
 * <p>
 * This {@link Provider} registers all known SPIs. If a device is provided not
 * only the signature SPIs but also a special {@link DeviceKeyStoreSpi}
 * {@link KeyStore} is provided.
 */
public class DeviceBasedProvider extends Provider {

	/**
	 * The instance is built without a {@link IDevice}
	 */
	public DeviceBasedProvider() {
		// Without a device only the signature services are registered, not the KeyStore.
		this(null);
	}

	/**
	 * The instance is built with an existing {@link IDevice}
	 * 
	 * @param device
	 */
	public DeviceBasedProvider(IDevice device) {
		super("Device", "1.1", "IDevice based JCA provider");
		if (device != null) {
			// KeyStore algorithm "Device"; each instance reads the device given here.
			putService(new Service(this, "KeyStore", "Device",
					DeviceKeyStoreSpi.class.getName(), Collections.emptyList(),
					null) {
				public Object newInstance(Object constructorParameter) {
					return new DeviceKeyStoreSpi(device);
				}
			});
		}
		// register the signature service(s)
		// RSA PKCS#1 v1.5
		put("Signature.RSA", DeviceSignatureSpiRSAPKCS1.None.class.getName());
		// Each call registers an upper-case main name plus two mixed-case aliases, e.g.
		// SHA256WITHRSA with SHA256withRSA and SHA256WithRSA.
		addPKCS1Signature("SHA1", DeviceSignatureSpiRSAPKCS1.SHA1.class.getName());
		addPKCS1Signature("SHA256", DeviceSignatureSpiRSAPKCS1.SHA256.class.getName());
		addPKCS1Signature("SHA512", DeviceSignatureSpiRSAPKCS1.SHA512.class.getName());
		// RSA PSS
		put("Signature.RAWRSASSA-PSS", DeviceSignatureSpiRSAPSS.None.class.getName());
		// Plain PSS name, separate from the raw variant above that does no hashing.
		put("Signature.RSASSA-PSS", DeviceSignatureSpiRSAPSS.Default.class.getName());
		addPSSSignature("SHA1", "MGF1", DeviceSignatureSpiRSAPSS.SHA1.class.getName());
		addPSSSignature("SHA256", "MGF1", DeviceSignatureSpiRSAPSS.SHA256.class.getName());
		addPSSSignature("SHA512", "MGF1", DeviceSignatureSpiRSAPSS.SHA512.class.getName());
	}
	
	/**
	 * The primary name is upper case so that both mixed-case spellings can point to it.
	 */
	private void addPKCS1Signature(String digest, String className) {
		String mainName = digest + "WITHRSA"; 
		put("Signature." + mainName, className);
		put("Alg.Alias.Signature." + digest + "withRSA", mainName);
		put("Alg.Alias.Signature." + digest + "WithRSA", mainName);
	
	}

	/**
	 * Example: digest SHA256 and mgf MGF1 give main name SHA256WITHRSAANDMGF1.
	 */
	private void addPSSSignature(String digest, String mgf, String className) {
		String stem = "WITHRSAAND" + mgf;
		String mainName = digest + stem;
		put("Signature." + mainName, className);
		// allow shorthands
		put("Alg.Alias.Signature." + digest + "withRSAand" + mgf, mainName);
		put("Alg.Alias.Signature." + digest + "WithRSAAnd" + mgf, mainName);
		// The short PSS spellings name no MGF, so they are added only for MGF1.
		if (mgf.equals("MGF1")) {
			// we support the default MGF1
			put("Alg.Alias.Signature." + digest + "withRSA/PSS", mainName);
			put("Alg.Alias.Signature." + digest + "WithRSA/PSS", mainName);
			put("Alg.Alias.Signature." + digest + "withRSASSA-PSS", mainName);
			put("Alg.Alias.Signature." + digest + "WithRSASSA-PSS", mainName);
			put("Alg.Alias.Signature." + digest + "WITHRSASSA-PSS", mainName);
		}
	}


}
