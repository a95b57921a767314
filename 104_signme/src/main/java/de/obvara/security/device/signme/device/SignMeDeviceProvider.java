package de.obvara.security.device.signme.device;

import de.galrovex.signme.api.v2.SignMeApiV2Client;
import de.galrovex.signme.api.v2.SignMeApiV2Ext;
import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.signme.app.signature.SignMeSignerFactory;
import de.obvara.security.signme.common.PartnerAccess;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.ssl.SslContextProvider;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.PostConstruct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * The configuration of a SignMe device.
 */
public class SignMeDeviceProvider extends CommonDeviceProvider<SignMeDevice> {

	/** Key for IArgs to hold a created SignMeService. */
	public static final String ARG_SERVICE = "service";

	/** Key for providing a SignMe account remote URL. */
	public static final String ARG_SERVICEADDRESS = "address";

	/** Key for providing a SignMe account user name. */
	public static final String ARG_SERVICEUSERNAME = "username";

	/** Key for providing a SignMe account password. */
	public static final String ARG_SERVICEPASSWORD = "password";

	/** Key for IArgs to hold a {@link PartnerAccess} containing all **devices** partner application-specific details. */
	public static final String ARG_PARTNER = "partner";

	/** Key for providing a partner user name. */
	public static final String ARG_PARTNERUSERNAME = "username";

	/** Key for providing a partner password. */
	public static final String ARG_PARTNERPASSWORD = "password";

	/** Role assigned to partner user. */
	public static final String ARG_PARTNERROLE = "role";

	/**
	 * The user associated with this SignMe device.
	 */
	public static final String ARG_PERSONUSER = "personUser";

	/** the map holding all known partners, mapping the aggregated username + partner role to accesses. */
	private Map<String, PartnerAccess> partner2access = new HashMap<>();

	public SignMeDeviceProvider() throws ObjectCreationException {
		super();
	}

	@Override
	protected SignMeDevice basicCreateInstance(IArgs args) {
		String id = ArgTools.getString(args, "id", null);
		return new SignMeDevice(this, id);
	}

	/**
	 * Username, password and role of the partner and a service are all required; the first one
	 * missing raises an ObjectCreationException.
	 */
	protected PartnerAccess createPartnerAccess(IArgs args, SignMeApiV2Ext service) throws ObjectCreationException {
		String username = ArgTools.getString(args, ARG_PARTNERUSERNAME, null);
		if(StringTools.isEmpty(username)) {
			throw new ObjectCreationException("'username' required");
		}
		Secret password = ArgTools.getSecretHide(args, ARG_PARTNERPASSWORD, null);
		if(CryptoTools.isEmpty(password)) {
			throw new ObjectCreationException("'password' required");
		}
		String role = ArgTools.getString(args, ARG_PARTNERROLE, null);
		if(StringTools.isEmpty(role)) {
			throw new ObjectCreationException("'role' required");
		}
		if(service == null) {
			throw new ObjectCreationException("service account required");
		}
		// Accesses are shared per username and role: a later request with the same pair reuses the
		// cached access, and its password and service are ignored.
		String key = PartnerAccess.createKey(username, role);
		PartnerAccess access;
		// The lock keeps concurrent device configuration from creating two accesses for the same
		// key.
		synchronized(partner2access) {
			PartnerAccess existing = partner2access.get(key);
			if(existing == null) {
				existing = new PartnerAccess();
				existing.setPartnerUser(username);
				existing.setPartnerPassword(password);
				existing.setPartnerRole(role);
				existing.setSignMeApi(service);
				partner2access.put(key, existing);
			}
			access = existing;
		}
		return access;
	}

	/**
	 * Create the SignMe service object used by this connector.
	 *
	 * @param args the args to create the service from
	 */
	protected SignMeApiV2Ext createService(IArgs args) throws ObjectCreationException {
		String address = ArgTools.getString(args, ARG_SERVICEADDRESS, null);
		if(StringTools.isEmpty(address)) {
			throw new ObjectCreationException("'address' required");
		}
		String username = ArgTools.getString(args, ARG_SERVICEUSERNAME, null);
		if(StringTools.isEmpty(username)) {
			throw new ObjectCreationException("'username' required");
		}
		Secret password = ArgTools.getSecretHide(args, ARG_SERVICEPASSWORD, null);
		if(CryptoTools.isEmpty(password)) {
			throw new ObjectCreationException("'password' required");
		}
		try {
			// The SSL context comes from the global SslContextProvider and is built anew for each
			// created service.
			SSLContext sslContext = SslContextProvider.get().createSslContext();
			// The secret is turned into a plain string only at this point, because the client
			// expects one.
			return SignMeApiV2Client.get(address, username, password.getString(), sslContext);
		} catch(Exception e) {
			throw new ObjectCreationException(e);
		}
	}

	@Override
	protected void declareApplicationDescriptors(List<IApplicationDescriptor> apps) {
		super.declareApplicationDescriptors(apps);
		CommonSecurityApplicationFactory descriptor = new SignMeSignerFactory();
		descriptor.setDeviceProvider(this);
		// The license account is supplied lazily, when the factory asks for it.
		descriptor.setLicenseAccountSupplier(() -> declareLicenseAccountSign());
		CommonSignerPolicy signerPolicy = new CommonSignerPolicy(this);
		descriptor.setPolicy(signerPolicy);
		descriptor.setType(ISigner.class);
		apps.add(descriptor);
	}

	protected ILicenseAccount declareLicenseAccountSignBasic() {
		ILicenseAccount account = getLicenseProduct().getAccount("de.obvara.security.app.sign.account");
		// The default allowance for the sign account is 10 units per minute.
		account.setDefaultValueUnit(10, LicensePropertyUnit.PER_MINUTE);
		return account;
	}

	protected LicenseProduct declareLicenseProduct() {
		return LicenseTools.createProduct(this, SignMeDevice.LIC_PRODUCT);
	}

	/**
	 * Get or create the partner access.
	 *
	 *
	 * @param args the args to create access from
	 *
	 * @return the created or cached access
	 *
	 * @throws ObjectCreationException in case of erroneous definition
	 */
	public PartnerAccess getPartnerAccess(IArgs args) throws ObjectCreationException {
		// "partner" may be a ready PartnerAccess, which is used as is, or nested args from which
		// one is created or found in the cache.
		Object argsPartner = args.get(ARG_PARTNER);
		if(argsPartner == null) {
			throw new ObjectCreationException("'partner' required");
		}
		if(argsPartner instanceof PartnerAccess) {
			return (PartnerAccess) argsPartner;
		}
		if(argsPartner instanceof IArgs) {
			// The service comes from the outer args, not from the partner args; a missing service
			// is rejected in createPartnerAccess.
			SignMeApiV2Ext service = getService(args);
			return createPartnerAccess((IArgs) argsPartner, service);
		}
		throw new ObjectCreationException("'partner' invalid");
	}

	/**
	 * Get or create the service.
	 *
	 *
	 * @param args the args to create service from
	 *
	 * @return the given or created service, or <code>null</code> if none is defined.
	 *
	 * @throws ObjectCreationException in case of erroneous definition
	 */
	public SignMeApiV2Ext getService(IArgs args) throws ObjectCreationException {
		Object serviceObj = args.get(ARG_SERVICE);
		// A missing "service" is not an error here; callers decide whether one is required.
		if(serviceObj == null) {
			return null;
		}
		if(serviceObj instanceof SignMeApiV2Ext) {
			return (SignMeApiV2Ext) serviceObj;
		}
		if(serviceObj instanceof IArgs) {
			return createService((IArgs) serviceObj);
		}
		throw new ObjectCreationException("'service' invalid");
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		// Registration happens after base initialization, so the provider is fully set up before
		// it can be found in the registry.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

}
