package de.obvara.tools.license;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.file.FileLoader;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.ClassLoaderResourceLocator;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.presentation.PresentationAdapter;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Process-wide license state: a per-thread stack of attached repositories over one shared root
 * repository, the registered products, and cached accounts keyed by "product:property". Only one
 * instance exists, reached through get().
 */
public final class LicenseEnvironment {

	/**
	 * Static entry of the known-accounts table. productOrId is either a LicenseProduct or a
	 * product id String, resolved later through toProduct.
	 */
	private static class LicenseAccountDefinition {

		private String label;

		private Object productOrId;

		private String propertyName;

		public LicenseAccountDefinition(Object productOrId, String propertyName, String label) {
			this.productOrId = productOrId;
			this.propertyName = propertyName;
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		public Object getProductOrId() {
			return productOrId;
		}

		public String getPropertyName() {
			return propertyName;
		}

	}

	/**
	 * Wraps a live account so that it carries a display label. Every account call is delegated, so
	 * balance and state are read fresh on each call.
	 */
	private static class LicenseAccountAdapter extends PresentationAdapter implements ILicenseAccount {

		public LicenseAccountAdapter(ILicenseAccount licenseAccount, String label) {
			super(licenseAccount, label);
		}

		@Override
		public int getBalance() {
			return getLicenseAccount().getBalance();
		}

		protected ILicenseAccount getLicenseAccount() {
			return (ILicenseAccount) getObject();
		}

		@Override
		public LicenseProduct getLicenseProduct() {
			return getLicenseAccount().getLicenseProduct();
		}

		@Override
		public LicenseProperty getLicenseProperty() {
			return getLicenseAccount().getLicenseProperty();
		}

		@Override
		public EnumLicenseState getLicenseState() {
			return getLicenseAccount().getLicenseState();
		}

		@Override
		public int getLimit() {
			return getLicenseAccount().getLimit();
		}

		@Override
		public String getName() {
			return getLicenseAccount().getName();
		}

		@Override
		public Instant getNextReset() {
			return getLicenseAccount().getNextReset();
		}

		@Override
		public boolean isDefined() {
			return getLicenseAccount().isDefined();
		}

		@Override
		public ILicenseWithdrawal reserve(int count) throws LicenseException {
			return getLicenseAccount().reserve(count);
		}

		@Override
		public void setDefaultValueUnit(int value, LicensePropertyUnit unit) {
			getLicenseAccount().setDefaultValueUnit(value, unit);
		}

		@Override
		public void withdraw(int count) throws LicenseException {
			getLicenseAccount().withdraw(count);
		}

	}

	/**
	 * The active license sub system.
	 */
	private final static LicenseEnvironment ACTIVE;

	static {
		ACTIVE = new LicenseEnvironment();
	}

	public final static String LICPROP_BUNDLE = "bundle";

	public final static String LICPROPVALUE_BACKSTAGE = "backstage";

	public final static String LICPROPVALUE_BASIC = "basic";

	public final static String LICPROPVALUE_PROFESSIONAL = "professional";

	public final static String LICPROPVALUE_TRUE = "true";

	public static LicenseEnvironment get() {
		return ACTIVE;
	}

	private static ILogger Log = PACKAGE.Log;

	public static final int DEFAULTPERMINUTE = 10;

	/**
	 * The order of this list is the order getKnownLicenseAccounts returns. Several device ids
	 * share one property name, but each gets its own account because the cache key includes the
	 * product.
	 */
	private static final List<LicenseAccountDefinition> KnownLicenseAccountDefinitions = Arrays
			.asList(
					// global
					new LicenseAccountDefinition(LicenseProduct.GLOBAL,
							"account_decrypt",
							PACKAGE.Messages.getString("LicenseEnvironment.knownLicenseAccount.global_decrypt")),
					new LicenseAccountDefinition(LicenseProduct.GLOBAL,
							"account_sign",
							PACKAGE.Messages.getString("LicenseEnvironment.knownLicenseAccount.global_sign")),
					new LicenseAccountDefinition(LicenseProduct.GLOBAL,
							"account_embed",
							PACKAGE.Messages.getString("LicenseEnvironment.knownLicenseAccount.global_embed")),
					new LicenseAccountDefinition(LicenseProduct.GLOBAL,
							"account_validate",
							PACKAGE.Messages.getString("LicenseEnvironment.knownLicenseAccount.global_validate")),
					new LicenseAccountDefinition(LicenseProduct.GLOBAL,
							"account_automation_api",
							PACKAGE.Messages.getString("LicenseEnvironment.knownLicenseAccount.global_automation_api")),
					new LicenseAccountDefinition(LicenseProduct.GLOBAL,
							"account_automation_batch",
							PACKAGE.Messages.getString("LicenseEnvironment.knownLicenseAccount.global_automation_batch")),

					new LicenseAccountDefinition("de.obvara.security.device.ais",
							"de.obvara.security.app.sign.account",
							PACKAGE.Messages.getString("LicenseEnvironment.knownLicenseAccount.ais_sign")),
					new LicenseAccountDefinition("de.obvara.security.device.keystore",
							"de.obvara.security.app.sign.account",
							PACKAGE.Messages.getString("LicenseEnvironment.knownLicenseAccount.keystore_sign")),
					new LicenseAccountDefinition("de.obvara.security.device.multisign",
							"de.obvara.security.app.sign.account",
							PACKAGE.Messages.getString("LicenseEnvironment.knownLicenseAccount.multisign_sign")),
					new LicenseAccountDefinition("de.obvara.security.device.pool",
							"de.obvara.security.app.sign.account",
							PACKAGE.Messages.getString("LicenseEnvironment.knownLicenseAccount.pool_sign")),
					new LicenseAccountDefinition("de.obvara.security.device.remotepkcs7",
							"de.obvara.security.app.sign.account",
							PACKAGE.Messages.getString("LicenseEnvironment.knownLicenseAccount.remotepkcs7_sign")),
					new LicenseAccountDefinition("de.obvara.security.device.smartcard",
							"de.obvara.security.app.sign.account",
							PACKAGE.Messages.getString("LicenseEnvironment.knownLicenseAccount.smartcard_sign")),
					new LicenseAccountDefinition("de.obvara.security.device.gears",
							"de.obvara.security.app.sign.account",
							PACKAGE.Messages.getString("LicenseEnvironment.knownLicenseAccount.gears_sign")),
					new LicenseAccountDefinition("de.obvara.security.device.common",
							"de.obvara.security.app.sign.account",
							PACKAGE.Messages.getString("LicenseEnvironment.knownLicenseAccount.common_sign")),

					new LicenseAccountDefinition(LicenseProduct.GLOBAL,
							"account_pdfa_convert",
							PACKAGE.Messages.getString("LicenseEnvironment.knownLicenseAccount.global_pdfa_convert")),
					new LicenseAccountDefinition(LicenseProduct.GLOBAL,
							"account_pdfa_validate",
							PACKAGE.Messages.getString("LicenseEnvironment.knownLicenseAccount.global_pdfa_validate")),
					new LicenseAccountDefinition(LicenseProduct.GLOBAL,
							"account_zugferd_convert",
					PACKAGE.Messages.getString("LicenseEnvironment.knownLicenseAccount.global_zugferd_convert")),
					new LicenseAccountDefinition(LicenseProduct.GLOBAL,
							"account_zugferd_validate",
					PACKAGE.Messages.getString("LicenseEnvironment.knownLicenseAccount.global_zugferd_validate"))

			);

	/**
	 * Guarded by synchronizing on itself. reset also clears licenseAccountDefaults under the same
	 * lock.
	 */
	private final Map<String, LicenseAccount> licenseAccounts = new HashMap<>();

	private LicenseProduct product;

	private final List<LicenseProduct> products = new ArrayList<>();

	private ILocator publicKeyLocator;

	private PublicKey publicKey;

	private File licenseImportDir;

	/**
	 * The loader for licenses in the file system.
	 */
	private final FileLoader loader = new FileLoader() {

		// Returning true in every case lets the directory walk go on past hidden files and broken
		// licenses. A failed file is only logged, so one bad license never blocks loading the
		// others.
		@Override
		protected boolean basicLoadFile(File file, boolean attachable, String key) {
			if (file.getName().startsWith(".")) { //$NON-NLS-1$
				return true;
			}
			FileLocator locator = new FileLocator(file);
			try {
				// Each file may hold several licenses, and each one is added to the root
				// repository separately.
				LicenseTools.loadLicense(locator).stream().forEach(license -> getLicenseRepositoryRoot().addLicense(license));
			} catch (LicenseException e) {
				Log.log(Level.SEVERE, "error loading license '" + file + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return true;
		}
	};

	/**
	 * Set before any loading starts, so a failed or missing file environment is never retried.
	 * Loading is attempted at most once, even across reset.
	 */
	private boolean registeredStatic = false;

	/**
	 * The per-thread stack of attached license repositories.
	 */
	private final ThreadLocal<Deque<LicenseRepository>> repositories = new ThreadLocal<Deque<LicenseRepository>>() {
		@Override
		protected Deque<LicenseRepository> initialValue() {
			return new ArrayDeque<LicenseRepository>();
		}
	};

	private final LicenseRepository licenseRepositoryRoot = new LicenseRepository(this);

	private final List<Object> automationHandles = new ArrayList<>();

	private final Map<String, LicenseAccountDefault> licenseAccountDefaults = new HashMap<>();

	private LicenseEnvironment() {
		setPublicKeyLocator(new ClassLoaderResourceLocator(getClass().getClassLoader(), "certs/license.cert")); //$NON-NLS-1$
	}

	/**
	 * Attach a {@link LicenseRepository} to this thread.
	 * <p>
	 * The repository is pushed on top of the repositories attached to this
	 * thread.
	 * 
	 * @param licenseRepository
	 */
	public void attachLicenseRepository(LicenseRepository licenseRepository) {
		// Must be paired with detachLicenseRepository on the same thread, for example in a finally
		// block. Otherwise the stack keeps growing and the repository stays visible to later work
		// on that thread.
		repositories.get().push(licenseRepository);
	}

	/**
	 * Create a writable directory for installing a license.
	 * 
	 * The "licenses" directory in the base directory is tried first, then the
	 * one in the profile directory.
	 * 
	 * @return The directory to install a license to, or null if none is
	 *         writable.
	 */
	protected File createLicenseImportDirectory() {
		File result = null;
		try {
			// This directory counts only if a temporary file can be created and deleted in it.
			// Checking exists() alone is not enough, because the directory may exist but be
			// read-only.
			result = new File(FileEnvironment.get().getBaseDir(), "licenses"); //$NON-NLS-1$
			if (!(result.exists())) {
				if (!(result.mkdirs())) {
					throw new IOException("mkdirs failed"); //$NON-NLS-1$
				}
			}
			File.createTempFile("test", ".test", result).delete(); //$NON-NLS-1$ //$NON-NLS-2$
			return result;
		} catch (Exception e) {
			File fallback = new File(FileEnvironment.get().getProfileDir(), "licenses"); //$NON-NLS-1$
			try {
				if (!(fallback.exists())) {
					if (!(fallback.mkdirs())) {
						throw new IOException("mkdirs failed"); //$NON-NLS-1$
					}
				}
				File.createTempFile("test", ".test", fallback).delete(); //$NON-NLS-1$ //$NON-NLS-2$
				Log.log(Level.WARN, "can't write to license directory '" + result //$NON-NLS-1$
						+ "', switch to local directory '" + fallback + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				return fallback;
			} catch (IOException e1) {
				Log.log(Level.WARN, "can't write to license directories '" + result //$NON-NLS-1$
						+ "' or '" + fallback + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Reached only when both directories fail. The caller then receives null.
		return null;
	}

	public LicenseRepository createLicenseRepository() {
		return new LicenseRepository(this);
	}

	protected byte[] decrypt(byte[] buffer) {
		return LicenseTools.decrypt(buffer, getPublicKey());
	}

	/**
	 * The root repository is cleared even when no file environment exists. Files are deleted only
	 * when one does, in both the base and the profile location.
	 */
	public void delete() {
		getLicenseRepositoryRoot().reset();
		if (FileEnvironment.get() == null) {
			return;
		}
		try {
			File dir = new File(FileEnvironment.get().getBaseDir(), "licenses"); //$NON-NLS-1$
			FileTools.deleteRecursivly(dir, false);
			dir = new File(FileEnvironment.get().getProfileDir(), "licenses"); //$NON-NLS-1$
			FileTools.deleteRecursivly(dir, false);
		} catch (IOException e) {
			Log.log(Level.WARN, "can't delete licenses", e); //$NON-NLS-1$
		}
	}

	public void detachLicenseRepository() {
		// Throws NoSuchElementException if nothing is attached on this thread, because
		// ArrayDeque.pop fails on an empty stack.
		repositories.get().pop();
	}

	/**
	 * Detach the most recently attached {@link LicenseRepository} from this
	 * thread.
	 * 
	 * @param licenseRepository
	 *            ignored
	 * @deprecated use {@link #detachLicenseRepository()} instead
	 */
	@Deprecated
	public void detachLicenseRepository(LicenseRepository licenseRepository) {
		detachLicenseRepository();
	}

	/**
	 * Returns one adapter per table entry. With onlyDefined set, accounts that are not defined are
	 * filtered out.
	 */
	public List<ILicenseAccount> getKnownLicenseAccounts(boolean onlyDefined) {
		Stream<ILicenseAccount> all = KnownLicenseAccountDefinitions.stream()
				.map(entry -> {
					ILicenseAccount licenseAccount = getLicenseAccount(
							entry.getProductOrId(), entry.getPropertyName());
					return new LicenseAccountAdapter(licenseAccount, entry.getLabel());
				});
		if (onlyDefined) {
			all = all.filter(entry -> entry.isDefined());
		}
		return all.collect(Collectors.toList());

	}

	/**
	 * Accounts are cached for the life of the environment. The same key always returns the same
	 * account instance, so its balance persists between calls. For example, GLOBAL with
	 * "account_sign" is stored under the key GLOBAL's toString() + ":account_sign".
	 */
	public ILicenseAccount getLicenseAccount(Object productOrId, String propertyName) {
		LicenseProduct product = toProduct(productOrId);
		if (product == null) {
			throw new IllegalArgumentException("product may not be null"); //$NON-NLS-1$
		}
		String key = product.toString() + ":" + propertyName; //$NON-NLS-1$
		synchronized (licenseAccounts) {
			LicenseAccount licenseAccount = licenseAccounts.get(key);
			if (licenseAccount == null) {
				licenseAccount = new LicenseAccount(this, product, propertyName);
				licenseAccounts.put(key, licenseAccount);
			}
			return licenseAccount;
		}
	}

	/**
	 * This map is not locked here, unlike licenseAccounts.
	 */
	public LicenseAccountDefault getLicenseAccountDefault(Object productOrId,
			String propertyName) {
		LicenseProduct product = toProduct(productOrId);
		if (product == null) {
			throw new IllegalArgumentException("product may not be null"); //$NON-NLS-1$
		}
		String key = product.toString() + ":" + propertyName; //$NON-NLS-1$
		LicenseAccountDefault licenseAccountDefault = licenseAccountDefaults.get(key);
		if (licenseAccountDefault == null) {
			licenseAccountDefault = new LicenseAccountDefault();
			licenseAccountDefaults.put(key, licenseAccountDefault);
		}
		return licenseAccountDefault;
	}

	public ILicenseAccount getLicenseAccountGlobal(String propertyName) {
		return getLicenseAccount(LicenseProduct.GLOBAL, propertyName);
	}

	public LicenseAccountDefault getLicenseAccountGlobalDefault(String propertyName) {
		return getLicenseAccountDefault(LicenseProduct.GLOBAL, propertyName);
	}

	/**
	 * Get a (writable) directory for installing licenses.
	 * <p>
	 * If there is no such directory, create one automatically.
	 * 
	 * @return The directory to install a license to.
	 */
	public File getLicenseImportDir() {
		if (licenseImportDir == null) {
			// Created lazily, the first time it is needed. If no directory is writable the field
			// stays null and creation is tried again on the next call.
			licenseImportDir = createLicenseImportDirectory();
		}
		return licenseImportDir;
	}

	/**
	 * Find the product the runtime environment is mainly (supposed to be)
	 * running in.
	 * <p>
	 * This is defined in the environment, not in the license!
	 * 
	 * @return The {@linkplain LicenseProduct} that the system defines as its
	 *         default one.
	 */
	public LicenseProduct getLicenseProduct() {
		// The main product is cached after the first lookup. Registering another main product
		// later does not change the cached answer until reset. If two registered products both
		// report isMain, this throws IllegalStateException.
		synchronized (products) {
			if (product == null) {
				for (LicenseProduct p : products) {
					if (p.isMain()) {
						if (product != null) {
							throw new IllegalStateException("illegal license definition"); //$NON-NLS-1$
						}
						product = p;
					}
				}
			}
			return product;
		}
	}

	public List<LicenseProduct> getLicenseProducts() {
		synchronized (products) {
			return new ArrayList<>(products);
		}
	}

	/**
	 * Test, if there is a license at all for a given product.
	 * 
	 * @param productOrId
	 *            Identifying the product to check.
	 * @return The {@link EnumLicenseState.AUTHORIZED} if there is a license for
	 *         the product.
	 */
	public EnumLicenseState getLicenseProductState(Object productOrId) {
		LicenseProduct product = toProduct(productOrId);
		if (product == null) {
			return EnumLicenseState.NA;
		}
		// Checks all licenses, not only the authorized ones, for a property "id" whose value
		// equals the product id.
		return LicenseTools.getLicensePropertyWithValueState(getLicenses(),
				"id", product.getId()); //$NON-NLS-1$
	}

	/**
	 * Get all properties of the given license product, optionally filtered by a
	 * property key.
	 * <p>
	 * Only properties from authorized licenses are included.
	 * 
	 * @param productOrId
	 * @param propertyName
	 * @return A list of all properties with the selected key (if a key is
	 *         specified), an empty list is no such properties can be found.
	 */
	public List<LicenseProperty> getLicenseProperties(Object productOrId,
			String propertyName) {
		LicenseProduct product = toProduct(productOrId);
		if (product == null) {
			return Collections.emptyList();
		}
		return LicenseTools.getLicenseProperties(getLicensesAuthorized(product), propertyName);
	}

	/**
	 * Get all properties with the given key, optionally filtered by a property
	 * key.
	 * <p>
	 * Only properties from authorized licenses are inspected.
	 * 
	 * @param propertyName
	 * @return A list of all properties with the selected key (if a key is
	 *         specified).
	 */
	public List<LicenseProperty> getLicensePropertiesGlobal(String propertyName) {
		return LicenseTools.getLicenseProperties(getLicensesAuthorizedGlobal(), propertyName);
	}

	/**
	 * Get the property with the given key and the maximum value of all licenses
	 * for a given product.
	 * <p>
	 * The value of the property is compared as a number, be sure it is a number
	 * value!
	 * 
	 * @param productOrId
	 * @param propertyName
	 * @return The license property we found or null, if no matching property
	 *         exists
	 */
	public LicenseProperty getLicensePropertyMax(Object productOrId, String propertyName) {
		LicenseProduct product = toProduct(productOrId);
		if (product == null) {
			return null;
		}
		return LicenseTools.getLicensePropertyMax(getLicensesAuthorized(product), propertyName);
	}

	/**
	 * Get the property with the given key and the maximum value of all licenses
	 * of any product.
	 * <p>
	 * The value of the property is compared as a number, be sure it is a number
	 * value!
	 * 
	 * @param propertyName
	 * @return The license property we found or null, if no matching property
	 *         exists
	 */
	public LicenseProperty getLicensePropertyMaxGlobal(String propertyName) {
		return LicenseTools.getLicensePropertyMax(getLicensesAuthorizedGlobal(), propertyName);
	}

	/**
	 * Get the state for (at least one) property with the given key and the
	 * given value if all licenses of a given product.
	 * 
	 * @param productOrId
	 * @param propertyName
	 * @param value
	 * @return The first valid state we find.
	 */
	public EnumLicenseState getLicensePropertyWithValueState(Object productOrId,
			String propertyName, String value) {
		LicenseProduct product = toProduct(productOrId);
		if (product == null) {
			return EnumLicenseState.NA;
		}
		return LicenseTools.getLicensePropertyWithValueState(getLicensesAuthorized(product),
				propertyName, value);
	}

	public EnumLicenseState getLicensePropertyWithValueStateGlobal(String propertyName,
			String value) {
		return LicenseTools.getLicensePropertyWithValueState(getLicenses(), propertyName,
				value);
	}

	public LicenseRepository getLicenseRepositoryActive() {
		// peek returns null on an empty stack, so the root repository serves as the fallback.
		LicenseRepository result = repositories.get().peek();
		return result == null ? getLicenseRepositoryRoot() : result;
	}

	public LicenseRepository getLicenseRepositoryRoot() {
		registerStatic();
		return licenseRepositoryRoot;
	}

	/**
	 * Get all {@link License}s from the repositories attached to this thread
	 * and the root repository.
	 * <p>
	 * The search order is expected to be descending priority of the licenses
	 * returned to allow cherry picking upstream.
	 * 
	 * @return The list of licenses.
	 */
	public List<License> getLicenses() {
		List<License> result = new ArrayList<>();
		// Attached repositories are taken top-down, and root is added last. This makes the most
		// recently attached repository the highest priority.
		for (LicenseRepository repository : repositories.get()) {
			result.addAll(repository.getLicenses());
		}
		// we always add root to the lists
		result.addAll(getLicenseRepositoryRoot().getLicenses());
		return result;
	}

	/**
	 * Get all {@link License}s for <code>product</code>, authorized or not, in the order of
	 * {@link #getLicenses()}.
	 */
	public List<License> getLicenses(LicenseProduct product) {
		return getLicenses().stream().filter(license -> product.getId().equals(license.getProductId()))
				.collect(Collectors.toList());
	}

	/**
	 * Get all valid {@link License}s that are suited to grant permission for a
	 * given product.
	 * <p>
	 * The search order is expected to be descending priority of the licenses
	 * returned to allow cherry picking upstream.
	 * 
	 * @param productOrId
	 *            .
	 * @return The list of valid licenses.
	 */
	public List<License> getLicensesAuthorized(Object productOrId) {
		LicenseProduct product = toProduct(productOrId);
		if (product == null) {
			return Collections.emptyList();
		}
		List<License> licenses = getLicenses();

		List<License> result = new ArrayList<License>();
		String id = product.getId();
		for (License license : licenses) {
			// Only licenses whose product id matches exactly are kept. Among those, a license is
			// dropped only if it reports a not-authorized state for this product.
			if (id.equals(license.getProductId())) {
				if (license.getState(product).isNotAuthorized()) {
					continue;
				}
				result.add(license);
			}
		}
		return result;
	}

	/**
	 * Get all {@link License}s that are authorized for their own product.
	 * <p>
	 * The search order is expected to be descending priority of the licenses
	 * returned to allow cherry picking upstream.
	 * 
	 * @return The list of valid licenses.
	 */
	public List<License> getLicensesAuthorizedGlobal() {
		List<License> licenses = getLicenses();

		List<License> result = new ArrayList<License>();
		for (License license : licenses) {
			// lookupProduct returns LicenseProduct.NA for an unregistered id and null for an empty
			// one. Either value is passed to getState as it is.
			if (license.getState(lookupProduct(license.getProductId())).isNotAuthorized()) {
				continue;
			}
			result.add(license);
		}
		return result;
	}

	/**
	 * @return Returns the loader.
	 */
	public FileLoader getLoader() {
		return loader;
	}

	/**
	 * @return The public key of the trusted root license certificate.
	 */
	private PublicKey getPublicKey() throws LicenseException {
		if (publicKey == null) {
			publicKey = readPublicKey();
		}
		return publicKey;
	}

	/**
	 * @return the publicKeyLocator
	 */
	public ILocator getPublicKeyLocator() {
		return publicKeyLocator;
	}

	/**
	 * Import the licenses from source into the root repository and, if any
	 * of them was added, store a copy of source in the license import
	 * directory.
	 * 
	 * @param source
	 *            .
	 */
	public void importLicense(ILocator source) throws LicenseException {
		// filter is called for its side effect: each license is added to the root repository as it
		// passes. If none was newly added, the file is not copied, so a repeated import stores
		// nothing.
		if (LicenseTools.loadLicense(source).stream()
				.filter(license -> getLicenseRepositoryRoot().addLicense(license))
				.count() == 0) {
			return;
		}
		File targetDir = getLicenseImportDir();
		if (targetDir == null) {
			throw new LicenseException("missing license import directory"); //$NON-NLS-1$
		}
		//
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// The temporary-file naming gives every imported copy a unique name. For example,
			// importing "a.lic" twice yields names like "a.lic_123.lic" and "a.lic_456.lic".
			File target = File.createTempFile(source.getLocalName() + "_", ".lic", //$NON-NLS-1$ //$NON-NLS-2$
					targetDir);
			in = source.getInputStream();
			out = new FileOutputStream(target);
			StreamTools.copyStream(in, false, out, false);
		} catch (IOException e) {
			throw new LicenseException("can not import license '" //$NON-NLS-1$
					+ source.getFullName() + "'", e); //$NON-NLS-1$
		} finally {
			StreamTools.close(in);
			StreamTools.close(out);
		}
	}

	/**
	 * Does any of the currently attached {@link LicenseRepository LicenseRepositories} grant the right access
	 * the target product?
	 * <p>
	 * Test the product returned by {@link #getLicenseProduct()}.
	 * 
	 * @return {@code true} if access to at least one of the licensed products
	 *         is available.
	 */
	final public boolean isAuthorized() {
		// Attached repositories are checked first, then root. The first repository that grants
		// access wins.
		for (LicenseRepository repository : repositories.get()) {
			if (repository.isAuthorized()) {
				return true;
			}
		}
		return getLicenseRepositoryRoot().isAuthorized();
	}

	public boolean isAuthorizedAutomation() {
		// Outside automation this always passes. During automation it requires the professional
		// bundle.
		if (! isAutomation()) {
			return true;
		}
		return isAuthorizedProfessional();
	}

	/**
	 * Does any of the currently attached {@link LicenseRepository LicenseRepositories} grant the right to access
	 * the "basic" bundle?
	 * <p>
	 * 
	 * @return {@code true} if access to at least one of the licensed features
	 */
	final public boolean isAuthorizedBasic() {
		for (LicenseRepository repository : repositories.get()) {
			if (repository.isAuthorized(LICPROPVALUE_BASIC)) {
				return true;
			}
		}
		return getLicenseRepositoryRoot().isAuthorized(LICPROPVALUE_BASIC);
	}

	/**
	 * Does any of the currently attached {@link LicenseRepository LicenseRepositories} grant the right to access
	 * the "feature".
	 * <p>
	 * This is equivalent to <code>getLicensePropertyWithValueStateGlobal(feature, "true")</code>
	 * 
	 * @return {@code true} if access to at least one of the licensed features
	 */
	final public boolean isAuthorizedFeature(String propertyName) {
		return getLicensePropertyWithValueStateGlobal(propertyName, LICPROPVALUE_TRUE).isAuthorized();
	}

	/**
	 * Does any of the currently attached {@link LicenseRepository LicenseRepositories} grant the right access
	 * the "professional" bundle?
	 * <p>
	 * 
	 * @return {@code true} if access to at least one of the licensed features
	 */
	final public boolean isAuthorizedProfessional() {
		for (LicenseRepository repository : repositories.get()) {
			if (repository.isAuthorized(LICPROPVALUE_PROFESSIONAL)) {
				return true;
			}
		}
		return getLicenseRepositoryRoot().isAuthorized(LICPROPVALUE_PROFESSIONAL);
	}

	public boolean isAutomation() {
		return automationHandles.size() > 0;
	}

	public LicenseProduct lookupProduct(String id) {
		// Returns null for an empty id, but NA for an unknown id. toProduct passes either result
		// through, so callers see null only for empty ids.
		if (StringTools.isEmpty(id)) {
			return null;
		}
		synchronized (products) {
			for (LicenseProduct product : products) {
				if (product.getId().equals(id)) {
					return product;
				}
			}
		}
		return LicenseProduct.NA;
	}

	/**
	 * @return The public key of the trusted root license certificate.
	 * @throws LicenseException
	 * 
	 */
	private PublicKey readPublicKey() throws LicenseException {
		X509Certificate certificate = null;
		InputStream in = null;
		try {
			in = getPublicKeyLocator().getInputStream();
			// Reads a single certificate from the locator and keeps only its public key. The
			// stream is closed on every path.
			CertificateFactory factory = CertificateFactory.getInstance("X.509"); //$NON-NLS-1$
			certificate = (X509Certificate) factory.generateCertificate(in);
			return certificate.getPublicKey();
		} catch (FileNotFoundException e) {
			throw new LicenseException("certificate not found"); //$NON-NLS-1$
		} catch (CertificateException e) {
			throw new LicenseException(
					"wrong format of certificate: " + e.getMessage()); //$NON-NLS-1$
		} catch (IOException e) {
			throw new LicenseException("certificate: " + e.getMessage()); //$NON-NLS-1$
		} finally {
			StreamTools.close(in);
		}
	}

	/**
	 * Register a license product.
	 * 
	 * @param product
	 *            The product to register.
	 */
	public void registerProduct(LicenseProduct product) {
		synchronized (products) {
			Log.info("register license product {}, version {}", product.getId(), product.getVersion()); //$NON-NLS-1$
			products.add(product);
		}
	}

	/**
	 * Load the licenses from the local sub system. This is called on demand
	 * before the licenses are used the first time by the application.
	 * <p>
	 * Licenses are loaded from the "licenses" directories in the base and the
	 * profile directory.
	 */
	protected synchronized void registerStatic() {
		if (registeredStatic) {
			return;
		}
		registeredStatic = true;
		if (FileEnvironment.get() == null) {
			return;
		}

		//
		try {
			Log.log(Level.INFO, "loading licenses from '" + //$NON-NLS-1$
					FileEnvironment.get().getBaseDir() + "'"); //$NON-NLS-1$
			getLoader().load(FileEnvironment.get().getBaseDir(), "licenses", false, false); //$NON-NLS-1$
		} catch (IOException e) {
			Log.log(Level.SEVERE, "error loading license", //$NON-NLS-1$
					e);
		}
		try {
			Log.log(Level.INFO, "loading licenses from '" + //$NON-NLS-1$
					FileEnvironment.get().getProfileDir() + "'"); //$NON-NLS-1$
			getLoader().load(FileEnvironment.get().getProfileDir(), "licenses", false, false); //$NON-NLS-1$
		} catch (IOException e) {
			Log.log(Level.SEVERE, "error loading license", //$NON-NLS-1$
					e);
		}
	}

	/**
	 * Remove all known licenses and products from the system
	 * 
	 */
	public void reset() {
		repositories.remove();
		licenseRepositoryRoot.reset();
		synchronized (products) {
			product = null;
			products.clear();
		}
		synchronized (licenseAccounts) {
			licenseAccounts.clear();
			licenseAccountDefaults.clear();
		}
	}

	public void setLicenseImportDir(File licenseImportDir) {
		this.licenseImportDir = licenseImportDir;
	}

	/**
	 * set a new certificate locator.
	 * 
	 * @param certificateLocator
	 */
	public void setPublicKeyLocator(ILocator certificateLocator) {
		// The locator can be set only once. The constructor already sets it, so any later call on
		// the singleton throws.
		if (publicKeyLocator != null) {
			throw new IllegalStateException();
		}
		this.publicKeyLocator = certificateLocator;
	}

	/**
	 * Start automation for the given automation license property.
	 * <p>
	 * This sets the limit/rate for the account default
	 * 
	 * @param propertyName
	 * @return A handler that must be passed on later to {@link #stopAutomation(Object)}
	 * @throws LicenseException
	 */
	public Object startAutomation(String propertyName) throws LicenseException {
		// A new Object is used as an identity token. stopAutomation removes it by equality, which
		// means by identity here.
		Object handle = new Object();
		automationHandles.add(handle);
		// Sets the global default for this property to 10 per minute (DEFAULTPERMINUTE).
		getLicenseAccountGlobalDefault(propertyName).setValueUnit(DEFAULTPERMINUTE, LicensePropertyUnit.PER_MINUTE);
		// Starting automation itself uses one unit. If the withdrawal throws, the handle is
		// already registered and isAutomation stays true.
		withdraw(propertyName, 1);
		return handle;
	}

	/**
	 * Stop automation for the given automation license property.
	 * <p>
	 * 
	 * @param automationHandle
	 * @return true if the handle was registered and is now removed, false
	 *         otherwise
	 */
	public boolean stopAutomation(Object automationHandle) {
		// A null handle is rejected up front and never reaches the list.
		if (automationHandle == null) {
			return false;
		}
		return automationHandles.remove(automationHandle);
	}

	/**
	 * Convert a product object (or product id) into a valid product.
	 * 
	 * @param productOrId
	 *            {@link LicenseProduct} or String
	 * @return A valid product or {@code null}, if no according product can be
	 *         found.
	 */
	public LicenseProduct toProduct(Object productOrId) {
		// Any other type, including null, yields null.
		if (productOrId instanceof LicenseProduct) {
			return (LicenseProduct) productOrId;
		}
		if (productOrId instanceof String) {
			return lookupProduct((String) productOrId);
		}
		return null;
	}

	/**
	 * Unregister a license product.
	 * 
	 * @param product
	 *            The product to unregister.
	 */
	public void unregisterProduct(LicenseProduct product) {
		synchronized (products) {
			products.remove(product);
		}
	}

	/**
	 * Withdraw the given amount from a named account, using the global account context.
	 * 
	 * @param propertyName
	 * @param amount
	 * 
	 * @throws LicenseException If the withdrawal fails.
	 */
	public void withdraw(String propertyName, int amount) throws LicenseException {
		getLicenseAccountGlobal(propertyName).withdraw(amount);
	}
}
