/*
 * Maps module names to PKCS#11 library paths and loads each library lazily. registerModule records
 * a name and path in two maps that keep both unique; getModule later loads and initializes the
 * library on first use and caches it; unregisterModule drops the entry and finalizes a module that
 * was loaded. Every map access runs under one lock.
 */
package de.obvara.security.device.pkcs11;

import iaik.pkcs.pkcs11.DefaultInitializeArgs;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.TokenException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModuleRegistry {

	private final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Guards all three maps; loadModule relies on its callers already holding it.
	 */
	private Object lock = new Object();

	private Map<Path, String> namesByPath = new HashMap<>();
	private Map<String, Path> pathsByName = new HashMap<>();
	/**
	 * Holds only modules already loaded by getModule.
	 */
	private Map<String, Module> modulesByName = new HashMap<>();

	public ModuleRegistry() {
	}

	public void registerModule(String name, Path path) throws Pkcs11Exception {
		// A path of two or more segments becomes absolute and normalized, so lib/../lib/p11.so and
		// lib/p11.so count as the same path; a bare file name is kept as given.
		if (path.getNameCount() > 1) {
			path = path.toAbsolutePath().normalize();
		}
		synchronized (lock) {
			// Both checks run before either put, so a rejected duplicate leaves the maps
			// unchanged.
			String existingByPath = namesByPath.get(path);
			if (existingByPath != null) {
				throw new Pkcs11Exception(String.format("Path %s is already registered as PKCS#11 module %s", path, existingByPath));
			}
			Path pathByName = pathsByName.get(name);
			if (pathByName != null) {
				throw new Pkcs11Exception(String.format("PKCS#11 module %s already registered with path %s", name, pathByName));
			}
			namesByPath.put(path, name);
			pathsByName.put(name, path);
			logger.info("Registered PKCS#11 module {} -> {}", name, path);
		}
	}

	public void unregisterModule(String name) {
		synchronized (lock) {
			Path path = pathsByName.remove(name);
			if (path == null) {
				return;
			}
			namesByPath.remove(path);
			Module module = modulesByName.remove(name);
			// Only a loaded module is finalized; a finalize failure is logged and the entry stays
			// removed.
			if (module != null) {
				try {
					module.finalize(null);
					logger.info("Finalized PKCS#11 module {}", name);
				} catch (TokenException e) {
					logger.error("Failed to finalize PKCS#11 module {}", name, e);
				}
			}
			logger.info("Unregistered PKCS#11 module {}", name);
		}
	}

	public Module getModule(String name) throws Pkcs11Exception {
		synchronized (lock) {
			Module result = modulesByName.get(name);
			if (result == null) {
				// Loading under the lock means concurrent first calls load the library once; a
				// failed load caches nothing, so a later call retries.
				result = loadModule(name);
				modulesByName.put(name, result);
			}
			return result;
		}
	}

	private Module loadModule(String name) throws Pkcs11Exception {
		Path path = pathsByName.get(name);
		if (path == null) {
			throw new Pkcs11Exception(String.format("Unknown PKCS#11 module %s", name));
		}
		try {
			Module module = Module.getInstance(path.toString());
			logger.debug("Loaded PKCS#11 module {} -> {}", name, path);
			DefaultInitializeArgs initializeArgs = new DefaultInitializeArgs();
			initializeArgs.setOsLockingOk(false);

			module.initialize(initializeArgs);
			logger.info("Initialized PKCS#11 module {}", name);
			return module;
		} catch (IOException | TokenException e) {
			throw new Pkcs11Exception(String.format("Failed to connect to or initialize PKCS#11 module %s (%s)", name, path));
		}
	}

}
