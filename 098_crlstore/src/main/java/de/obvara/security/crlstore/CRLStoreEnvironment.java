/*
 * Process-wide holder that lazily builds the CRL library. The first request creates the root, adds
 * a "Standard" node for the container in the data directory's crlStore folder, and then adds one
 * node for each crldirectory extension. Loading that container seeds it from the classpath crls
 * tree when container.xml is absent, and falls back to a new container if loading throws.
 * Preferences are created on first use with updateCRLs defaulting to true. The store is only
 * created in install, so getStore returns null until that has run.
 */
package de.obvara.security.crlstore;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.security.crl.ICRLContainer;
import de.obvara.security.crl.common.CRLContainer;
import de.obvara.tools.component.Singleton;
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

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * The global environment for this application.
 * 
 */
@Singleton
public class CRLStoreEnvironment implements IPreferencesSupport {

	/**
	 * get() always returns this eager instance.
	 */
	private final static CRLStoreEnvironment ACTIVE = new CRLStoreEnvironment();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = LoggerFactory
			.getLogger(CRLStoreEnvironment.class);

	/**
	 * A {@link CRLContainer} for crlStore
	 */
	public static final ILocator CRL_STORE_DIR = new FileLocator(new File(
			FileEnvironment.get().getDataDir(), "crlStore")); //$NON-NLS-1$ 

	private static final ILocator CRL_CONTAINER_FILE = CRL_STORE_DIR
			.getChild("container.xml"); //$NON-NLS-1$

	/**
	 * Activate automatic CRL updates
	 */
	public static final String PREF_UPDATE_CRLS = "updateCRLs"; //$NON-NLS-1$

	/**
	 * The instrument registry extension point for CRLs
	 */
	public static final String XP_CRLS = "de.obvara.security.crls"; //$NON-NLS-1$

	/**
	 * The extension element of the crl directory extension
	 * 
	 */
	public static final String XE_CRLDIRECTORY = "crldirectory"; //$NON-NLS-1$

	public static CRLStoreEnvironment get() {
		return ACTIVE;
	}

	/**
	 * Handles crldirectory elements. path is required, and name defaults to the path locator's
	 * name. An IOException is logged as a warning and that directory is skipped. Returning null
	 * records no installed object, and other element names go to the adapter's default handling.
	 */
	private IExtensionPointHandler installerCRLs = new ExtensionPointHandlerAdapter() {

		@Override
		protected Object basicInstallInsert(IExtension extension,
				IElement element) {
			if (XE_CRLDIRECTORY.equals(element.getName())) {
				String path = element.attributeValue("path", null); //$NON-NLS-1$
				String name = element.attributeValue("name", null); //$NON-NLS-1$
				if (path == null) {
					return null;
				}
				ILocator pathLocator = new FileLocator(path);
				if (name == null) {
					name = pathLocator.getName();
				}
				try {
					CRLContainer container = CRLContainer
							.createFromLocator(pathLocator);
					addCRLContainer(name, container);
				} catch (IOException e) {
					String msg = e.getMessage();
					log(Log, Level.WARN, extension, element, msg, e);
				}
				return null;
			}
			return super.basicInstallInsert(extension, element);
		}
	};

	private CRLGroupLibrary crlLibrary;

	private CRLContainer crlContainer;

	private CRLStore store;

	private IPreferences preferences;

	public void addCRLContainer(String name, ICRLContainer container) {
		// Each container gets its own node under the library root; existing names are not checked.
		CRLContainerNode node = new CRLContainerNode(container);
		node.setName(name);
		getCRLLibrary().addChild(node);
	}

	protected IPreferences createPreferences() {
		String name = getPreferencesName();
		IPreferences root = PreferencesFactory.get().getRoot();
		IPreferences result = root.node(name);
		// The defaults from preferencesInit are written into the node's DEFAULT-restricted view,
		// not into the node itself.
		IPreferences defaultPreferences = result.restrict("DEFAULT"); //$NON-NLS-1$
		preferencesInit(defaultPreferences);
		return result;
	}

	protected ICRLNode findNode(ICRLContainer container) {
		List children = getCRLLibrary().getChildren();
		for (Iterator i = children.iterator(); i.hasNext();) {
			ICRLNode child = (ICRLNode) i.next();
			if (child instanceof CRLContainerNode) {
				CRLContainerNode cn = (CRLContainerNode) child;
				// Matches by identity, not equals, so only the exact container instance that was
				// registered is found.
				if (container == cn.getContainer()) {
					return cn;
				}
			}
		}
		return null;
	}

	public ICRLContainer getCRLContainer() {
		if (crlContainer == null) {
			loadCRLContainer();
		}
		return crlContainer;
	}

	public synchronized CRLGroupLibrary getCRLLibrary() {
		// The standard container is added before the extension directories, so it is the first
		// child of the root. It loads inside this synchronized block.
		if (crlLibrary == null) {
			crlLibrary = new CRLGroupLibrary();
			addCRLContainer("Standard", getCRLContainer()); //$NON-NLS-1$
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
		return "com.rentatix.prefs.security.common/crlstore"; //$NON-NLS-1$
	}

	public ICRLNode getStandardNode() {
		return findNode(getCRLContainer());
	}

	public ICRLStore getStore() {
		return store;
	}

	/**
	 * Unpack the initial crl of the rolled out plugin.
	 * 
	 * @param node
	 *           The xfs node describing the source crl.
	 */
	protected void initDefaultCRL(IXFSNode node) throws IOException {
		Log.trace("CRL node {} found", node); //$NON-NLS-1$
		// The CRL's directory is found from the crl.xml resource, and every sibling is copied. For
		// example, crls/foo/crl.xml copies all files of crls/foo into crlStore/foo.
		String path = node.getPath() + node.getName();
		ClassLoaderResourceLocator locator = new ClassLoaderResourceLocator(
				getClass().getClassLoader(), path);
		ILocator sourceDir = locator.getParent();
		ILocator targetDir = CRL_STORE_DIR.getChild(sourceDir.getName());
		for (ILocator child : sourceDir.listLocators(null)) {
			LocatorTools.copy(child, targetDir.getChild(child.getName()));
		}
	}

	/**
	 * Search the jar file for crls. Install the default crl configuration from
	 * the jar-file.
	 */
	protected void initDefaultCRLs() {
		XFSScanner scanner = new XFSScanner();
		scanner.setClassLoader(this.getClass().getClassLoader());
		scanner.setPattern(".*/crl.xml"); //$NON-NLS-1$
		scanner.setRootPath("crls"); //$NON-NLS-1$
		try {
			// A scan failure is logged and ends seeding, so entries copied before it stay in
			// place.
			scanner.scan(node -> initDefaultCRL(node));
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
		}

	}

	@PostConstruct
	public void install() {
		this.store = new CRLStore();
	}

	public boolean isUpdateCRLs() {
		return getPreferences().getBoolean(PREF_UPDATE_CRLS, false);
	}

	protected void loadCRLContainer() {
		// Seeding happens only when container.xml is missing, so an existing store is never
		// overwritten from the classpath.
		if (!CRL_CONTAINER_FILE.exists()) {
			initDefaultCRLs();
		}
		try {
			this.crlContainer = CRLContainer
					.createFromLocator(CRL_STORE_DIR);
		} catch (IOException e) {
			Log.debug("can't load '" + CRL_STORE_DIR.getPath() + "' (" //$NON-NLS-1$ 
					+ e.getMessage() + ")", e);
			Log.info("Creating CRL store directory at '" + CRL_STORE_DIR.getPath()); //$NON-NLS-1$ 
			// The new container uses the same directory, so a later save writes it where the next
			// load looks.
			this.crlContainer = CRLContainer.createNew(CRL_STORE_DIR);
		}
	}

	protected void preferencesInit(IPreferences preferences) {
		preferences.putBoolean(PREF_UPDATE_CRLS, true);
	}

	protected void registerExtensionsCRLDirectories() {
		try {
			InstrumentTools.installExtensions(InstrumentRegistry.get(), XP_CRLS,
					installerCRLs);
		} catch (InstrumentRegistryException e) {
			// The library keeps the standard node when extension registration fails.
			Log.warn("error registering extension point 'de.obvara.security.crls'"); //$NON-NLS-1$
		}
	}

	public void removeCRLContainer(ICRLContainer container) {
		ICRLNode target = findNode(container);
		if (target != null) {
			ICRLNode parent = target.getParent();
			if (parent != null) {
				parent.removeChild(target);
			}
		}
	}

	protected void save() {
		saveCRLContainer();
	}

	protected void saveCRLContainer() {
		// Nothing is written if the container was never loaded. An IOException is printed and not
		// rethrown, so save callers do not see it.
		if (crlContainer == null) {
			return;
		}
		try {
			crlContainer.save();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
