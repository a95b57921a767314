/*
 * Exposes device, credential, principal, pool filter and PIN cache operations for devices that are
 * found by provider id and device id through DeviceProviderRegistry. Lookups chain from
 * getDeviceProvider to getDevice to the device's principal or credential list, and an id is
 * matched by scanning that list. The pool operations accept only a PoolDevice whose listener is a
 * CommonPoolListener; they change its certificate filter or pool settings and then call
 * preferencesStore. The principal operations need an X509 principal that owns its key, and they
 * key cached PINs in SecurityEnvironment by the certificate's unique identifier.
 */
package de.obvara.cloudsuite.gears.devicecontrol.backend;

import de.obvara.security.app.ApplicationException;
import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.security.app.principal.IPrincipalAdministration;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.OrListCertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.device.common.PrincipalFilterTools;
import de.obvara.security.device.pool.device.PoolDevice;
import de.obvara.security.device.pool.impl.CommonPoolListener;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class CtrlDevice {

	/**
	 * Parses the expression into a certificate filter and ORs it with the pool listener's current
	 * filter. An unknown provider or device makes getDevice return null, which fails the
	 * instanceof check with "pool device not valid"; a parse failure becomes
	 * IllegalArgumentException carrying the short cause message.
	 */
	public IDevice addFilterExpression(String poolDeviceProviderId,
			String poolDeviceId, String expression) {
		IDevice tmpDevice = getDevice(poolDeviceProviderId, poolDeviceId);
		if (!(tmpDevice instanceof PoolDevice)) {
			throw new IllegalArgumentException("pool device not valid");
		}
		PoolDevice poolDevice = (PoolDevice) tmpDevice;
		if (!(poolDevice.getPoolListener() instanceof CommonPoolListener)) {
			throw new IllegalArgumentException("pool device not valid");
		}

		CommonPoolListener poolListener = (CommonPoolListener) poolDevice
				.getPoolListener();

		IX509CertificateFilter filter;
		try {
			filter = CertificateFilterTools.createCertificateFilter(expression);
		} catch (ObjectCreationException e) {
			throw new IllegalArgumentException("filter expression invalid ("
					+ ExceptionTools.getMessageShort(e) + ")");
		}

		// The existing filter stays in the OR combination, so this widens the set of accepted
		// certificates.
		IX509CertificateFilter newFilter = OrListCertificateFilter.or(
				poolListener.getCertificateFilter(), filter);
		poolListener.setCertificateFilter(newFilter);

		// sync with preferences
		poolDevice.preferencesStore();
		return poolDevice;
	}

	/**
	 * Looks up a principal on any device and ORs a selector for its certificate into the pool
	 * device's filter. The principal must be X509 and a key owner, otherwise
	 * IllegalArgumentException is thrown.
	 */
	public IDevice addFilterPrincipal(String poolDeviceProviderId,
			String poolDeviceId, String deviceProviderId, String deviceId,
			String principalId) {
		IDevice tmpDevice = getDevice(poolDeviceProviderId, poolDeviceId);
		if (!(tmpDevice instanceof PoolDevice)) {
			throw new IllegalArgumentException("pool device not valid");
		}
		PoolDevice poolDevice = (PoolDevice) tmpDevice;
		if (!(poolDevice.getPoolListener() instanceof CommonPoolListener)) {
			throw new IllegalArgumentException("pool device not valid");
		}

		CommonPoolListener poolListener = (CommonPoolListener) poolDevice
				.getPoolListener();

		IPrincipal principal = getPrincipal(deviceProviderId, deviceId,
				principalId);
		if (!(principal instanceof IX509Principal)) {
			throw new IllegalArgumentException("principal not valid");
		}
		if (!((IX509Principal) principal).isKeyOwner()) {
			throw new IllegalArgumentException("principal not key owner");
		}
		IX509PublicKeyCertificate cert = ((IX509Principal) principal)
				.getX509PublicKeyCertificate();

		// A unique selector is built from this one certificate, so only that certificate is added
		// to the pool rather than a broader match.
		X509CertificateSelector selector = X509CertificateSelector
				.createUniqueSelector(cert);
		IX509CertificateFilter newFilter = OrListCertificateFilter.or(
				poolListener.getCertificateFilter(), selector);
		poolListener.setCertificateFilter(newFilter);

		// sync with preferences
		poolDevice.preferencesStore();
		return poolDevice;
	}

	/**
	 * Returns null for an unknown device instead of throwing; the command is sent with empty args,
	 * and device errors propagate as ApplicationException.
	 */
	public IDevice control(String deviceProviderId, String deviceId,
			String command) throws ApplicationException {
		IDevice device = getDevice(deviceProviderId, deviceId);
		if (device == null) {
			return null;
		}
		device.control(command, Args.create());
		return device;
	}

	/**
	 * Reports an unknown device, or a device that offers no principal administration, through a
	 * failed conversation rather than an exception; otherwise it returns the device's own creation
	 * conversation.
	 */
	public IConversation<IPrincipal> createPrincipal(String deviceProviderId,
			String deviceId, IArgs args) throws Exception {
		IDevice device = getDevice(deviceProviderId, deviceId);
		if (device == null) {
			return Conversation.failed(new IllegalArgumentException(
					"device not valid"));
		}
		// createApplication is asked for IPrincipalAdministration by class name with the caller's
		// args; a null answer means the device does not provide it.
		IPrincipalAdministration principalAdministration = (IPrincipalAdministration) device
				.createApplication(IPrincipalAdministration.class.getName(),
						args);
		if (principalAdministration == null) {
			return Conversation
					.failed(new IllegalArgumentException(
							"device does not support principal creation"));
		}
		return principalAdministration
				.createPrincipal();
	}

	/**
	 * Sets the pool's auto start flag and timeout on the CommonPoolListener's pool, then persists
	 * them with the device preferences.
	 */
	public IDevice editPoolProperties(String poolDeviceProviderId,
			String poolDeviceId, boolean autoStart, long timeout) {
		IDevice tmpDevice = getDevice(poolDeviceProviderId, poolDeviceId);
		if (!(tmpDevice instanceof PoolDevice)) {
			throw new IllegalArgumentException("pool device not valid");
		}
		PoolDevice poolDevice = (PoolDevice) tmpDevice;
		if (!(poolDevice.getPoolListener() instanceof CommonPoolListener)) {
			throw new IllegalArgumentException("pool device not valid");
		}

		CommonPoolListener poolListener = (CommonPoolListener) poolDevice
				.getPoolListener();

		poolListener.getPool().setAutoStart(autoStart);
		poolListener.getPool().setTimeout(timeout);

		// sync with preferences
		poolDevice.preferencesStore();
		return poolDevice;
	}

	/**
	 * Returns the first credential whose id equals credentialId, or null when the device is
	 * unknown or nothing matches.
	 */
	public ICredential getCredential(String deviceProviderId, String deviceId,
			String credentialId) {
		return getCredentials(deviceProviderId, deviceId).stream()
				.filter((c) -> c.getId().equals(credentialId)).findFirst()
				.orElse(null);
	}

	/**
	 * Copies the device's credential iterator into a new list; an unknown device gives an
	 * immutable empty list.
	 */
	public List<ICredential> getCredentials(String deviceProviderId,
			String deviceId) {
		IDevice device = getDevice(deviceProviderId, deviceId);
		if (device == null) {
			return Collections.emptyList();
		}
		Iterator<ICredential> itResult = device.listCredentials(null);
		List<ICredential> result = new ArrayList<>();
		itResult.forEachRemaining(result::add);
		return result;
	}

	/**
	 * Resolves the provider, then the device within it, and returns null if either is unknown;
	 * callers rely on this null instead of an exception.
	 */
	protected IDevice getDevice(String deviceProviderId, String deviceId) {
		IDeviceProvider<?> deviceProvider = getDeviceProvider(deviceProviderId);
		if (deviceProvider == null) {
			return null;
		}
		IDevice device = DeviceTools.lookupDevice(deviceProvider, deviceId);
		if (device == null) {
			return null;
		}
		return device;
	}

	/**
	 * Scans the registry's providers in order and returns the first whose id equals the argument,
	 * or null.
	 */
	public IDeviceProvider<?> getDeviceProvider(String deviceProviderId) {
		return DeviceProviderRegistry.get().getDeviceProviders().stream()
				.filter((dp) -> dp.getId().equals(deviceProviderId))
				.findFirst().orElse(null);
	}

	public List<IDeviceProvider<?>> getDeviceProviders() {
		return DeviceProviderRegistry.get().getDeviceProviders();
	}

	/**
	 * Lists all of the device's principals again on each call and returns the first one with an
	 * equal id, or null.
	 */
	public IPrincipal getPrincipal(String deviceProviderId, String deviceId,
			String principalId) {
		return getPrincipals(deviceProviderId, deviceId).stream()
				.filter((p) -> p.getId().equals(principalId)).findFirst()
				.orElse(null);
	}

	/**
	 * Returns null when the principal is missing or is not an X509 principal.
	 */
	public IX509PublicKeyCertificate getPrincipalCertificate(
			String deviceProviderId, String deviceId, String principalId) {
		IPrincipal principal = getPrincipal(deviceProviderId, deviceId,
				principalId);
		if (!(principal instanceof IX509Principal)) {
			return null;
		}
		return ((IX509Principal) principal).getX509PublicKeyCertificate();
	}

	public List<IPrincipal> getPrincipals(String deviceProviderId,
			String deviceId) {
		IDevice device = getDevice(deviceProviderId, deviceId);
		if (device == null) {
			return Collections.emptyList();
		}
		Iterator<IPrincipal> itResult = device.listPrincipals(null);
		List<IPrincipal> result = new ArrayList<>();
		itResult.forEachRemaining(result::add);
		return result;
	}

	/**
	 * Removes any cached PIN for the principal, keyed by its certificate's unique identifier; a
	 * missing, non-X509 or non-key-owner principal throws IllegalArgumentException.
	 */
	public void pinCacheClear(String deviceProviderId, String deviceId,
			String principalId) {
		IPrincipal principal = getPrincipal(deviceProviderId, deviceId,
				principalId);
		if (!(principal instanceof IX509Principal)) {
			throw new IllegalArgumentException("principal not valid");
		}
		if (!((IX509Principal) principal).isKeyOwner()) {
			throw new IllegalArgumentException("principal not key owner");
		}
		IX509PublicKeyCertificate cert = ((IX509Principal) principal)
				.getX509PublicKeyCertificate();
		String id = CertificateTools.getUniqueIdentifier(cert);
		SecurityEnvironment.get().clearSecret(id);
	}

	/**
	 * Checks a PIN by authenticating a signer application for the principal, then caches the PIN
	 * under the certificate's unique identifier, persisting it when store is true, or clears the
	 * cache entry when the PIN is empty. If the signer does not support authentication, it returns
	 * without changing the cache.
	 */
	public void pinCacheSet(String deviceProviderId, String deviceId,
			String principalId, Secret pin, boolean store) throws Exception {
		IPrincipal principal = getPrincipal(deviceProviderId, deviceId,
				principalId);
		if (!(principal instanceof IX509Principal)) {
			throw new IllegalArgumentException("principal not valid");
		}
		if (!((IX509Principal) principal).isKeyOwner()) {
			throw new IllegalArgumentException("principal not key owner");
		}
		IX509PublicKeyCertificate cert = ((IX509Principal) principal)
				.getX509PublicKeyCertificate();
		String id = CertificateTools.getUniqueIdentifier(cert);

		ISigner appSigner = null;
		try {
			IArgs argsSigner = Args.create();
			// The principal itself is passed as signerIdentifier so that the signer application
			// acts for this principal.
			argsSigner.put("signerIdentifier", principal);
			appSigner = (ISigner) principal.getDevice().createApplication(
					ISigner.class.getName(), argsSigner);
			if (!(appSigner instanceof IAuthenticatedApplication)) {
				return;
			}
			((IAuthenticatedApplication) appSigner).setAuthenticationPin(pin);
			((IAuthenticatedApplication) appSigner).authenticate().get();
			// Authentication has finished at this point, because get() blocks and throws on
			// failure; an empty PIN clears the entry instead of storing it.
			if (CryptoTools.isEmpty(pin)) {
				SecurityEnvironment.get().clearSecret(id);
			} else {
				SecurityEnvironment.get().setSecret(id, pin, store);
			}
		} catch (Exception e) {
			// there was a problem setting the pin, so reset it!
			SecurityEnvironment.get().clearSecret(id);
			throw e;
		} finally {
			// Runs on the early return and on exceptions as well, so a signer created above is
			// always disposed.
			if (appSigner != null) {
				appSigner.dispose();
			}
		}
	}

	/**
	 * Removes the entry at the given index from the pool listener's OR filter list and persists
	 * the result.
	 */
	public IDevice removeFilterIndex(String poolDeviceProviderId,
			String poolDeviceId, int index) {
		IDevice tmpDevice = getDevice(poolDeviceProviderId, poolDeviceId);
		if (!(tmpDevice instanceof PoolDevice)) {
			throw new IllegalArgumentException("pool device not valid");
		}
		PoolDevice poolDevice = (PoolDevice) tmpDevice;
		if (!(poolDevice.getPoolListener() instanceof CommonPoolListener)) {
			throw new IllegalArgumentException("pool device not valid");
		}
		CommonPoolListener listener = (CommonPoolListener) poolDevice
				.getPoolListener();
		IX509CertificateFilter newFilter = OrListCertificateFilter.remove(
				listener.getCertificateFilter(), index);
		listener.setCertificateFilter(newFilter);
		// sync with preferences
		poolDevice.preferencesStore();
		return poolDevice;
	}
	
	/**
	 * Deletes a principal through the device's principal administration and returns the principal
	 * that was removed. An unknown device or principal, or a device without administration
	 * support, throws IllegalArgumentException.
	 */
	public IPrincipal removePrincipal(String deviceProviderId, String deviceId, String principalId) throws Exception {
		IDevice device = getDevice(deviceProviderId, deviceId);
		if (device == null) {
			throw new IllegalArgumentException("device not valid");
		}
		IPrincipal principal = getPrincipal(deviceProviderId, deviceId, principalId);
		if (principal == null) {
			throw new IllegalArgumentException("principal not valid");
		}
		IArgs keyArgs = Args.create();
		IPrincipalAdministration principalAdministration;
		principalAdministration = (IPrincipalAdministration) device
				.createApplication(IPrincipalAdministration.class.getName(),
						keyArgs);
		if (principalAdministration == null) {
			throw new IllegalArgumentException("device does not support principal deletion");
		}
		// The deletion is done through a filter built from the looked-up principal, not through
		// the raw principalId.
		IPrincipalFilter filter = PrincipalFilterTools.createFilter(principal);
		principalAdministration.deletePrincipal(filter);
		return principal;
	}

}
