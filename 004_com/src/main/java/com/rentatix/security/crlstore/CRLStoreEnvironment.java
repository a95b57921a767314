/*
 * Process-wide holder that lazily builds a tree of CRL containers and the preferences for the CRL
 * store. getCRLLibrary creates the group library on first use. It adds the profile's container
 * under the name "Standard", then adds one container for each "crldirectory" element contributed
 * to the CRL extension point. The profile container is read from the "CRLStore" directory under
 * the profile directory. When that directory has no container.xml, CRL resources found on the
 * class path are copied into it first. install creates the store, and save writes the loaded
 * container back.
 */
package com.rentatix.security.crlstore;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.security.crl.ICRLContainer;
import de.obvara.security.crl.common.CRLContainer;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.ClassLoaderResourceLocator;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.xfs.IXFSNode;
import de.obvara.tools.xfs.XFSScanner;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/**
 * The environment for managing the CRL store
 */
public class CRLStoreEnvironment implements IPreferencesSupport {

	/**
	 * Created during class initialization, before CRL_STORE_DIR is set. This works only because
	 * the constructor and field initializers read no static fields.
	 */
	private static final CRLStoreEnvironment ACTIVE = new CRLStoreEnvironment();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * the default directory within the profile directory
	 */
	public static final ILocator CRL_STORE_DIR = new FileLocator(new File(
			FileEnvironment.get().getProfileDir(), "CRLStore"));

	/**
	 * Whether this file exists decides if loadCRLContainer first seeds the store from class-path
	 * resources.
	 */
	private static final ILocator CRL_CONTAINER_FILE = CRL_STORE_DIR
			.getChild("container.xml");

	public static final String PREF_UPDATE_CRLS = "updateCRLs";

	public static final String XP_CRLS = "com.rentatix.security.crls";

	public static final String XE_CRLDIRECTORY = "crldirectory";

	public static CRLStoreEnvironment get() {
		return ACTIVE;
	}

	/**
	 * The base directory the crlstore refers to.
	 */
	private ILocator baseDir;

	private CRLContainer crlContainer;
	private CRLGroupLibrary crlLibrary;
	private CRLStore store;

	private IPreferences preferences;

	/**
	 * Handles each "crldirectory" instruction. An instruction without "path" is ignored. A missing
	 * "name" falls back to the directory's typed name. A directory that fails to load is logged as
	 * a warning with its extension context and is still reported as handled. Any other element
	 * name goes to the adapter's default handling.
	 */
	private IExtensionPointHandler installerCRLs = new ExtensionPointHandlerAdapter() {
		@Override
		protected Object basicInstallInsert(IExtension extension,
				IElement instruction) {
			if (XE_CRLDIRECTORY.equals(instruction.getName())) {
				String path = instruction.attributeValue(
						"path", null);
				String name = instruction.attributeValue(
						"name", null);
				if (path == null) {
					return null;
				}
				ILocator locator = new FileLocator(path);
				if (name == null) {
					name = locator.getTypedName();
				}
				try {
					CRLContainer container = CRLContainer
							.createFromLocator(locator);
					addCRLContainer(name, container);
				} catch (IOException e) {
					String message = e.getMessage();
					log(Log, Level.WARN, extension, instruction, message, e);
				}
				return null;
			}
			return super.basicInstallInsert(extension, instruction);
		}
	};

	public CRLStoreEnvironment() {
		super();
	}

	/**
	 * Calling getCRLLibrary here builds the library on first use. getCRLLibrary itself calls this
	 * method while building, which is why it assigns the library before adding anything.
	 */
	public void addCRLContainer(String name, ICRLContainer container) {
		CRLContainerNode cn = new CRLContainerNode(container);
		cn.setName(name);
		getCRLLibrary().addChild(cn);
	}

	/**
	 * Writes the built-in default (updateCRLs = true) into the "DEFAULT" restricted view of the
	 * node before returning it.
	 */
	protected IPreferences createPreferences() {
		String preferencesName = getPreferencesName();
		IPreferences root = PreferencesFactory.get().getRoot();
		IPreferences result = root.node(preferencesName);
		preferencesInit(result.restrict("DEFAULT"));
		return result;
	}

	/**
	 * Find the node for the crl store with <code>container</code>.
	 */
	protected ICRLNode findNode(ICRLContainer container) {
		// Searches only the library's direct children and compares containers by identity (==),
		// not equals. Nested nodes are not visited, and null is returned when nothing matches.
		for (Iterator iter = getCRLLibrary().getChildren().iterator(); iter
				.hasNext();) {
			ICRLNode child = (ICRLNode) iter.next();
			if (!(child instanceof CRLContainerNode)) {
				continue;
			}
			CRLContainerNode cn = (CRLContainerNode) child;
			if (container == cn.getContainer()) {
				return cn;
			}
		}
		return null;
	}

	public ILocator getBaseDir() {
		return this.baseDir;
	}

	public ICRLContainer getCRLContainer() {
		if (crlContainer == null) {
			loadCRLContainer();
		}
		return crlContainer;
	}

	public synchronized CRLGroupLibrary getCRLLibrary() {
		if (crlLibrary == null) {
			// Assigned before addCRLContainer and registerExtensionsCRLDirectories run. Both call
			// back into this method, and the reentrant lock plus the non-null field stop a second
			// build.
			crlLibrary = new CRLGroupLibrary();
			addCRLContainer("Standard", //$NON-NLS-1$
					getCRLContainer());
			registerExtensionsCRLDirectories();
		}
		return crlLibrary;
	}

	public final IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "com.rentatix.prefs.security.common/crlstore";
	}

	public ICRLNode getStandardNode() {
		return findNode(getCRLContainer());
	}

	public ICRLStore getStore() {
		return store;
	}

	/**
	 * Path and name are joined with no separator, so getPath must end with one. Example: a match
	 * at crls/x/crl.xml gives the resource directory crls/x. Every entry in it is copied into a
	 * child of CRL_STORE_DIR named after that directory.
	 */
	protected void initDefaultCRL(IXFSNode xfsNode) throws IOException {
		Log.trace("CRL node {} found", xfsNode); //$NON-NLS-1$
		String baseName = xfsNode.getPath() + xfsNode.getName();
		ILocator source = new ClassLoaderResourceLocator(getClass()
				.getClassLoader(), baseName);
		source = source.getParent();
		ILocator dest = CRL_STORE_DIR.getChild(source.getTypedName());
		for (ILocator child : source.listLocators(null)) {
			LocatorTools.copy(child, dest.getChild(child.getTypedName()));

		}
	}

	/**
	 * Only resources under "crls" whose path ends in "/crl.xml" are copied. A scan error is
	 * logged, and anything already copied stays in place.
	 */
	protected void initDefaultCRLs() {
		XFSScanner scanner = new XFSScanner();
		scanner.setClassLoader(this.getClass().getClassLoader());
		scanner.setPattern(".*/crl.xml");
		scanner.setRootPath("crls");
		try {
			scanner.scan(node -> initDefaultCRL(node));
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
		}
	}

	protected void install() {
		store = new CRLStore();
	}

	/**
	 * The false fallback applies only when no value is found. createPreferences stores true as the
	 * default.
	 */
	public boolean isUpdateCRLs() {
		return getPreferences().getBoolean(PREF_UPDATE_CRLS, false);
	}

	protected void loadCRLContainer() {
		if (!CRL_CONTAINER_FILE.exists()) {
			initDefaultCRLs();
		}
		try {
			// Loads from the directory rather than from CRL_CONTAINER_FILE. If loading fails, an
			// empty container is created on the same directory, so crlContainer is non-null
			// afterwards.
			crlContainer = CRLContainer.createFromLocator(CRL_STORE_DIR);
		} catch (IOException e) {
			Log.log(Level.WARN, "can't load '" + CRL_STORE_DIR.getFullName()
					+ "'" + " (" + e.getMessage() + ")", e);
			crlContainer = CRLContainer.createNew(CRL_STORE_DIR);
		}
	}

	protected void preferencesInit(IPreferences prefs) {
		prefs.putBoolean(PREF_UPDATE_CRLS, true);
	}

	protected void registerExtensionsCRLDirectories() {
		try {
			InstrumentTools.installExtensions(InstrumentRegistry.get(),
					XP_CRLS, installerCRLs);
		} catch (InstrumentRegistryException e) {
			// Only a warning is logged, without the exception. No extension directories are added,
			// but the library keeps its "Standard" node.
			Log.log(Level.WARN,
					"error registering extension point 'com.rentatix.security.crls'",
					new Object[0]);
		}
	}

	public void removeCRLContainer(ICRLContainer container) {
		// Only containers attached directly to the library can be found. An unknown container
		// leaves the tree unchanged.
		ICRLNode cn = findNode(container);
		if (cn != null) {
			ICRLNode parent = cn.getParent();
			if (parent != null) {
				parent.removeChild(cn);
			}
		}
	}

	protected void save() {
		saveCRLContainer();
	}

	protected void saveCRLContainer() {
		// Does nothing if the container was never loaded. A save failure is only printed to
		// standard error and is not passed on.
		if (crlContainer == null) {
			return;
		}
		try {
			crlContainer.save();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setBaseDir(ILocator baseDir) {
		this.baseDir = baseDir;
	}
}
