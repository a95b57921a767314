package de.obvara.security.certstore.store.db.tools;

import de.obvara.model.common.file.DBFileSystem;
import de.obvara.security.certstore.processor.CertificateStoreProcessorTools;
import de.obvara.security.certstore.store.db.model.CertificateUpdate;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.ClassLoaderResourceLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.transaction.ThreadExclusiveTransactionManager;

import jakarta.persistence.EntityManager;

import java.io.IOException;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link IFunctor} for installing the keystores in a database certificate
 * store.
 */
public class DBCertStoreInitializerImportKeystores implements IFunctor<Void> {

	private static final Logger Log = LoggerFactory
			.getLogger(DBCertStoreInitializerImportKeystores.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private boolean stopRequested = false;

	private final Object initLock = new Object();

	protected String createGroupName(final ILocator locator, final String parentPath) {
		final String name = LocatorTools.getBaseName(locator);
		// Example: "root.update" becomes "root"; with parentPath "/Sub" the group name is
		// "/Sub/root".
		int end = name.indexOf(".update"); //$NON-NLS-1$
		String result = name;
		if (end > -1) {
			result = name.substring(0, end);
		}
		if (StringTools.isEmpty(parentPath)) {
			return result;
		}
		if (parentPath.endsWith("/")) { //$NON-NLS-1$
			return parentPath + result;
		}
		return parentPath + "/" + result; //$NON-NLS-1$
	}

	/**
	 * @return The {@link EntityManager} onto which to install the keystores.
	 */
	protected EntityManager getEntityManager() {
		return null;
	}

	private ILocator[] getKeyStoreFilesAndDirectories(ILocator keystoresDir) throws IOException {

		if (!keystoresDir.isDirectory())
			return new ILocator[0];

		// Directories other than CVS are kept for recursion, together with files ending in
		// ".keystore", where the suffix check is case sensitive.
		return keystoresDir.listLocators((parent, name) -> (parent.getChild(name).isDirectory() && !name.equalsIgnoreCase("CVS")) //$NON-NLS-1$
				|| name.endsWith(".keystore")); //$NON-NLS-1$

	}

	/**
	 * Initialize the {@code file keystore} that is found in {@code parentPath} in
	 * the underlying certificate store.
	 *
	 * @param file The {@link ILocator} pointing to the keystore to install.
	 * @param parentPath The path of containing directory (used to compute the name
	 *            of the installed update).
	 * @param parentPathLabel The label path of containing directory (used to
	 *            compute the group name to display).
	 */
	protected void initDefaultKeystore(final EntityManager em, final ILocator file,
			final String parentPath, final String parentPathLabel) {
		// The update name is the directory path plus the base name; it identifies an import, so an
		// installed keystore is skipped on later runs.
		final String updateName = parentPath + LocatorTools.getBaseName(file);
		final CertificateUpdate update = CertificateUpdate.selectByName(em, updateName);
		if (update != null) {
			if (update.isStateInstalled()) {
				// same update already installed, do nothing
				return;
			}
		}
		final String name = createGroupName(file, parentPathLabel);

		try {
			// The import runs before the update is marked installed, so a failed import leaves no
			// installed record and is retried next time.
			CertificateStoreProcessorTools.importAll(file, name);
		} catch (final Exception e) {
			throw ExceptionTools.wrap(e);
		}
		// An existing update that is not installed is reused and switched to installed rather than
		// duplicated.
		CertificateUpdate newUpdate = update;
		if (newUpdate == null) {
			newUpdate = new CertificateUpdate();
			newUpdate.setName(updateName);
		}
		newUpdate.setState(CertificateUpdate.STATE_INSTALLED);

		em.persist(newUpdate);
	}

	/**
	 * Initialize the keystores found in {@code locator} in the underlying
	 * certificate store.
	 *
	 * @param locator The {@link ILocator} pointing to the keystore or container
	 *            directory to import.
	 * @param parentPath The path of containing directory (used to compute the name
	 *            of the installed update).
	 * @param parentPathLabel The label path of containing directory (used to
	 *            compute the group name to display).
	 */
	protected void initDefaultKeystores(final EntityManager em, final ILocator locator,
			String parentPath, String parentPathLabel) {
		if (isKeystore(locator)) {
			initDefaultKeystore(em, locator, parentPath, parentPathLabel);
		} else {
			// An empty label marks the root call: the root directory's own name is left out of the
			// update name, and the display path starts at "/".
			if (StringTools.isEmpty(parentPathLabel)) {
				parentPath = ""; //$NON-NLS-1$
				parentPathLabel = "/"; //$NON-NLS-1$
			} else {
				// Example: parentPath "a/" and directory "b" give "a/b/", so a keystore
				// "x.keystore" below it is recorded as update "a/b/x".
				parentPath = parentPath + locator.getName() + "/"; //$NON-NLS-1$
				final String label = Msg.getString(
						"CertificateStoreInitializer.LabelSubdirectory_" + locator.getName()); //$NON-NLS-1$
				parentPathLabel = parentPathLabel + label + "/"; //$NON-NLS-1$
			}
			try {
				final ILocator children[] = locator.listLocators(null);
				// The stop flag is checked once per child, so a stop takes effect only between
				// children, never inside a keystore import.
				for (int i = 0; i < children.length && !stopRequested; i++) {
					final ILocator child = children[i];
					// Each child is imported while holding initLock, which lets stopRequested wait
					// for the step in progress to finish.
					synchronized (initLock) {
						initDefaultKeystores(em, child, parentPath, parentPathLabel);
					}
				}
			} catch (final Exception e) {
				throw ExceptionTools.wrap(e);
			}
		}
	}

	protected void initDefaultKeystores(final IArgs args) throws FunctorException {
		final IProgressMonitor monitor = Reporter.get().reportActivityStart(
				Msg.getMessage("CertificateStoreInitializer.ActivityInitializing"), //$NON-NLS-1$
				0);
		try {
			ILocator keystoresDir = new ClassLoaderResourceLocator(getClass().getClassLoader(),
					"keystores");//$NON-NLS-1$
			initDefaultKeystores(getEntityManager(), keystoresDir, null, null);
		} finally {
			monitor.end();
		}
	}

	protected void initFileSystem() {
		DBFileSystem.get().initialize(getEntityManager());
	}

	protected boolean isKeystore(final ILocator locator) {
		return "keystore".equalsIgnoreCase(LocatorTools.getExtension(locator)); //$NON-NLS-1$
	}

	@Override
	public Void perform(final IFunctorCall call) throws FunctorException {
		final IArgs args = call.getArgs();

		// The transaction manager installed here is always restored, even if initialization fails.
		final ThreadExclusiveTransactionManager tm = ThreadExclusiveTransactionManager.install();
		try {
			// The file system is initialized before the keystores are imported.
			initFileSystem();
			initDefaultKeystores(args);
		} finally {
			tm.restore();
		}
		return null;
	}

	public boolean stopRequested(final Set visited) {
		// The flag is set before taking the lock so the loop stops after the current child;
		// entering the empty block waits until that child's import has released the lock.
		stopRequested = true;
		synchronized (initLock) {
			// wait for the running import step to finish
		}
		return true;
	}
}
