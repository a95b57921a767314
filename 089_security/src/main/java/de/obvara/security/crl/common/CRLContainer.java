/*
 * Manages a named set of CRL objects kept under one locator, each CRL in its own child directory,
 * with a "container.xml" file beside them that holds permissions. createFromLocator reads the
 * config and then loads every subdirectory as a CRL, while createNew starts empty and touches no
 * storage. save writes the config and then has each CRL save itself, and update asks each CRL to
 * update. Permissions fall back to a fresh Permissions object when the config has none, so the
 * permission checks work before or without any load.
 */
package de.obvara.security.crl.common;

import de.obvara.security.crl.ICRL;
import de.obvara.security.crl.ICRLContainer;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.infoset.DocumentTools;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IDocument;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CRLContainer implements ICRLContainer {

	private static final String NAME_CONFIG_FILE = "container.xml";

	private static final String ELEM_CONTAINER = "container";

	private static final String ELEM_PERMISSIONS = "permissions";

	static private final Logger Log = LoggerFactory
			.getLogger(CRLContainer.class);

	public static CRLContainer createFromLocator(ILocator locator)
			throws IOException {
		CRLContainer container = new CRLContainer(locator);
		container.load();
		return container;
	}

	public static CRLContainer createNew(ILocator locator) {
		return new CRLContainer(locator);
	}

	/**
	 * Raw list of ICRL entries. getCRLs hands out a copy, but setCrls stores the given list
	 * itself, so the caller keeps sharing it.
	 */
	private List crls = new ArrayList();

	private Permissions permissions;

	private ILocator locator;

	protected CRLContainer(ILocator locator) {
		super();
		this.locator = locator;
	}

	@Override
	public boolean containsCRL(ICRL crl) {
		if (crl == null) {
			return false;
		}
		Iterator iter = crls.iterator();
		while (iter.hasNext()) {
			ICRL current = (ICRL) iter.next();
			if (current == crl) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean containsName(String name) {
		return getCRL(name) != null;
	}

	@Override
	public ICRL createCRL(String name) {
		if (name == null) {
			name = "default";
			String newName = name;
			int i = 1;
			while (containsName(newName)) {
				newName = name + "(" + i + ")";
				i++;
			}
			name = newName;
		}
		String dirName = FileTools.trimPath(name);
		ILocator crlLocator = getLocator().getChild(dirName);
		CRL crl = CRL.createNew(crlLocator);
		crl.setName(name);
		crls.add(crl);
		return crl;
	}

	protected ILocator getConfigFile() {
		return getLocator().getChild(NAME_CONFIG_FILE);
	}

	@Override
	public ICRL getCRL(String name) {
		if (name == null) {
			return null;
		}
		Iterator iter = getCRLs().iterator();
		while (iter.hasNext()) {
			ICRL crl = (ICRL) iter.next();
			if (name.equals(crl.getName())) {
				return crl;
			}
		}
		return null;
	}

	@Override
	public List getCRLs() {
		return new ArrayList(crls);
	}

	public ILocator getLocator() {
		return locator;
	}

	protected Permissions getPermissions() {
		if (permissions == null) {
			permissions = new Permissions();
		}
		return permissions;
	}

	@Override
	public boolean hasPermissionModify() {
		return getPermissions().isPermitted("modify", true);
	}

	@Override
	public boolean hasPermissionUpdate() {
		return getPermissions().isPermitted("update", true);
	}

	/**
	 * The config is read before the CRLs, so permissions are in place by the time the CRL
	 * directories are loaded.
	 */
	protected void load() throws IOException {
		loadConfig();
		loadCRLs();
	}

	protected void loadConfig() throws IOException {
		ILocator configFile = getConfigFile();
		// A missing config, or one that is a directory, leaves permissions unset. A config without
		// a permissions element does the same, so the lazily created default applies.
		if (!configFile.exists() || configFile.isDirectory()) {
			return;
		}
		IDocument doc = DocumentTools.parse(configFile);
		IElement eRoot = doc.getRootElement();
		IElement ePermissions = eRoot.element(ELEM_PERMISSIONS);
		if (ePermissions != null) {
			permissions = Permissions.parse(ePermissions);
		}
	}

	protected void loadCRLs() throws IOException {
		// Only subdirectories count as CRLs. A child that fails to load is logged at info level
		// and skipped, so one broken directory does not stop the others from loading.
		ILocator[] children = locator.listLocators(new ILocatorNameFilter() {
			@Override
			public boolean accept(ILocator parent, String name) {
				return parent.getChild(name).isDirectory();
			}
		});
		for (int i = 0; i < children.length; i++) {
			ILocator child = children[i];
			try {
				CRL crl = CRL.createFromLocator(child);
				crls.add(crl);
			} catch (Exception e) {
				Log.info("can't load '" + child.getPath() + "' ("
						+ e.getMessage() + ")");
			}
		}
	}

	@Override
	public void removeCRL(ICRL crl) {
		// The identity check ignores CRLs that are not in this container. The cast assumes entries
		// are CRL instances, as created by createCRL and loadCRLs. The entry is removed from the
		// list before its storage is deleted, so a failed delete is only logged, and a locator
		// that cannot delete is ignored.
		if (!containsCRL(crl)) {
			return;
		}
		crls.remove(crl);
		try {
			((CRL) crl).getLocator().delete();
		} catch (UnsupportedOperationException e) {
			// ignore if delete is not supported
		} catch (IOException e) {
			Log.warn("failed to delete CRL {}", ((CRL) crl).getLocator(), e);
		}
	}

	@Override
	public void save() throws IOException {
		saveConfig();
		saveCRLs();
	}

	/**
	 * The config file is always rewritten. The permissions element is written only when
	 * permissions were loaded or created and are not empty.
	 */
	protected void saveConfig() throws IOException {
		IElement eRoot = ElementFactory.get().createElement(ELEM_CONTAINER);
		IDocument doc = ElementFactory.get().createDocument();
		doc.setRootElement(eRoot);
		if (permissions != null && permissions.size() > 0) {
			IElement ePermissions = eRoot.newElementMapped(ELEM_PERMISSIONS);
			getPermissions().serialize(ePermissions);
		}
		DocumentTools.save(doc, getConfigFile());
	}

	/**
	 * Iterates a copy of the list; each CRL saves itself to its own locator.
	 */
	protected void saveCRLs() throws IOException {
		Iterator i = getCRLs().iterator();
		while (i.hasNext()) {
			ICRL crl = (ICRL) i.next();
			String name = crl.getName();
			name = FileTools.trimPath(name);
			crl.save();
		}
	}

	public void setCrls(List crls) {
		this.crls = crls;
	}

	@Override
	public void update() throws IOException {
		// Works on the live list; an exception from one CRL stops the loop and reaches the caller.
		Iterator i = crls.iterator();
		while (i.hasNext()) {
			ICRL crl = (ICRL) i.next();
			crl.update();
		}
	}

}
