/*
 * Keeps the known symmetric crypt handlers in a list plus two maps, one keyed by algorithm OID and
 * one by algorithm name. On construction it takes the first device of the software device provider
 * and builds a fixed set of AES, ThreeDES and RC240 handlers, registering each only if its trial
 * encryption succeeds. Lookups try the OID map first, then the name map. Registering and removing
 * update all three collections together, and none of them is synchronized.
 */
package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.app.crypt.symmetric.impl.AES128CBCCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES128CFBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES128ECBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES128OFBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES192CBCCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES192CFBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES192ECBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES192OFBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES256CBCCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES256CFBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES256ECBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES256OFBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.RC240CBCCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.ThreeDESCryptHandler;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.software.device.SoftwareDevice;
import de.obvara.security.device.software.device.SoftwareDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A default implementation of {@link ISymmetricCryptHandlerRegistry}.
 */
public class DefaultSymmetricCryptHandlerRegistry implements
		ISymmetricCryptHandlerRegistry {

	private static final Logger Log = LoggerFactory
			.getLogger(DefaultSymmetricCryptHandlerRegistry.class);

	/**
	 * Keeps registration order; registering the same handler twice adds it twice here while each
	 * map keeps one entry.
	 */
	private List<ISymmetricCryptHandler> handlers = new ArrayList<ISymmetricCryptHandler>();

	/**
	 * A later handler with the same OID replaces the earlier one in this map; the name map behaves
	 * the same way.
	 */
	private Map<String, ISymmetricCryptHandler> oidToHandler = new HashMap<String, ISymmetricCryptHandler>();

	private Map<String, ISymmetricCryptHandler> nameToHandler = new HashMap<String, ISymmetricCryptHandler>();

	public DefaultSymmetricCryptHandlerRegistry()
			throws ObjectCreationException {
		init();
	}

	@Override
	public List<ISymmetricCryptHandler> getHandlers() {
		// Returns a copy, so callers cannot change the registry through the returned list.
		return new ArrayList<ISymmetricCryptHandler>(handlers);
	}

	protected void init() throws ObjectCreationException {
		IDeviceProvider<SoftwareDevice> deviceProvider = DeviceTools
				.toDeviceProvider(SoftwareDeviceProvider.class);

		// Every built-in handler shares this first listed device.
		CommonDevice device = (CommonDevice) deviceProvider.listDevices(null)
				.next();

		// Each of the fourteen handlers built here is checked with a trial encryption; unsupported
		// ones are logged and skipped, so the registry may end up holding fewer.
		secureRegisterHandler(new AES128ECBCryptHandler(device));
		secureRegisterHandler(new AES128CBCCryptHandler(device));
		secureRegisterHandler(new AES128OFBCryptHandler(device));
		secureRegisterHandler(new AES128CFBCryptHandler(device));

		secureRegisterHandler(new AES192ECBCryptHandler(device));
		secureRegisterHandler(new AES192CBCCryptHandler(device));
		secureRegisterHandler(new AES192OFBCryptHandler(device));
		secureRegisterHandler(new AES192CFBCryptHandler(device));

		secureRegisterHandler(new AES256ECBCryptHandler(device));
		secureRegisterHandler(new AES256CBCCryptHandler(device));
		secureRegisterHandler(new AES256OFBCryptHandler(device));
		secureRegisterHandler(new AES256CFBCryptHandler(device));

		secureRegisterHandler(new ThreeDESCryptHandler(device));

		secureRegisterHandler(new RC240CBCCryptHandler(device));
	}

	@Override
	public ISymmetricCryptHandler lookupHandler(String name) {
		// An OID match wins: a string equal to one handler's OID returns that handler, even if
		// another handler has the same string as its name.
		ISymmetricCryptHandler handler = oidToHandler.get(name);
		if (handler == null) {
			handler = nameToHandler.get(name);
		}
		return handler;
	}

	@Override
	public void registerHandler(ISymmetricCryptHandler handler) {
		handlers.add(handler);
		oidToHandler.put(handler.getAlgorithmOID(), handler);
		nameToHandler.put(handler.getAlgorithmName(), handler);
	}

	/**
	 * Unlike registerHandler, this checks isSupported first; init uses it for every built-in
	 * handler.
	 */
	public void secureRegisterHandler(ISymmetricCryptHandler handler) {
		if (handler.isSupported()) {
			registerHandler(handler);
		} else {
			Log.info("Crypt algorithm '"
					+ handler.getLabel()
					+ "' not supported. Please install Java(TM) Cryptography Extension (JCE) Unlimited Strength Jurisdiction Policy Files.");
		}
	}

	@Override
	public void unregisterHandler(ISymmetricCryptHandler handler) {
		// Map entries are removed by this handler's OID and name, so a different handler that has
		// since taken those keys is dropped from the maps as well.
		handlers.remove(handler);
		oidToHandler.remove(handler.getAlgorithmOID());
		nameToHandler.remove(handler.getAlgorithmName());
	}

}
