/*
 * Holds the application's timestamp settings, currently whether changed documents are saved
 * automatically, and finds the registered document timestamp creator factories. The flag is read
 * from a preferences node in the PostConstruct hook and written back in the PreDestroy hook.
 * Between those two points, setAutoSaveDocument changes only the in-memory value. The preferences
 * node itself is created on first access.
 */
package com.rentatix.security.app.timestamp;

import com.rentatix.security.document.timestamp.IDocumentTimestampCreator;
import com.rentatix.security.document.timestamp.IDocumentTimestampCreatorFactory;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

public class TimestampEnvironment implements IPreferencesSupport,
		IPreferencesSyncher {

	/**
	 * Points to the most recently constructed environment; get() returns null before one is
	 * created.
	 */
	private static TimestampEnvironment ACTIVE;

	/**
	 * @return The singelton instance
	 */
	public static TimestampEnvironment get() {
		return ACTIVE;
	}

	private IPreferences preferences;

	private IDocumentTimestampCreatorFactory[] documentTimestampCreatorFactories;

	public static final boolean DEFAULT_AUTO_SAVE_DOCUMENTS = false;

	public static final String PREF_AUTO_SAVE_DOCUMENTS = "auto_save_document";

	private boolean autoSaveDocument;

	public TimestampEnvironment() {
		ACTIVE = this;
	}

	/**
	 * @return The preferences node; overwrite to configure the initial
	 *         preferences.
	 */
	protected IPreferences createPreferences() {
		String preferencesName = getPreferencesName();
		IPreferences rootNode = PreferencesFactory.get()
				.getRoot();
		IPreferences pref = rootNode.node(preferencesName);
		// Subclasses fill in defaults through preferencesInit on the restricted "DEFAULT" view;
		// this class's hook does nothing.
		preferencesInit(pref.restrict("DEFAULT"));
		return pref;
	}

	/**
	 * @return The registered document timestamp creator factories
	 */
	public IDocumentTimestampCreatorFactory[] getDocumentTimestampCreatorFactories() {
		// Computed on the first call and then cached, so factories registered afterwards are not
		// seen. Of the factories registered for IDocumentTimestampCreator, only those implementing
		// IDocumentTimestampCreatorFactory are kept.
		if (documentTimestampCreatorFactories == null) {
			IFactory[] factories = Outlet.get().lookupFactories(IDocumentTimestampCreator.class);
			List<IDocumentTimestampCreatorFactory> result = new ArrayList<>(factories.length);
			for (IFactory factory : factories) {
				if (factory instanceof IDocumentTimestampCreatorFactory) {
					result.add((IDocumentTimestampCreatorFactory) factory);
				}
			}
			documentTimestampCreatorFactories = result.toArray(new IDocumentTimestampCreatorFactory[result
					.size()]);
		}
		return documentTimestampCreatorFactories;
	}

	/**
	 * Filters the cached list again on every call; an unsupported type yields an empty array,
	 * never null.
	 */
	public IDocumentTimestampCreatorFactory[] getDocumentTimestampCreatorFactories(IDocumentType documentType) {
		List<IDocumentTimestampCreatorFactory> result = new ArrayList<>();
		for (IDocumentTimestampCreatorFactory factory : getDocumentTimestampCreatorFactories()) {
			if (factory.supports(documentType)) {
				result.add(factory);
			}
		}
		return result.toArray(new IDocumentTimestampCreatorFactory[result.size()]);
	}

	@Override
	public final IPreferences getPreferences() {
		// The first call creates and initialises the node; later calls reuse it.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "com.rentatix.prefs.security.timestamp";
	}

	/**
	 * restore the persistent preferences
	 */
	@PostConstruct
	public void installInstance() {
		preferencesRestore();
	}

	public boolean isAutoSaveDocument() {
		return autoSaveDocument;
	}

	/**
	 * Initialize the root of the standard preferences
	 *
	 * @param root
	 */
	protected void preferencesInit(IPreferences root) {
	}

	@Override
	public void preferencesRestore() {
		// Falls back to false when the key has not been stored yet.
		autoSaveDocument = getPreferences().getBoolean(PREF_AUTO_SAVE_DOCUMENTS,
				DEFAULT_AUTO_SAVE_DOCUMENTS);
	}

	@Override
	public void preferencesStore() {
		getPreferences().putBoolean(PREF_AUTO_SAVE_DOCUMENTS,
		 autoSaveDocument);
	}

	/**
	 * Not persisted here; the value reaches the preferences only through preferencesStore, for
	 * example at PreDestroy.
	 */
	public void setAutoSaveDocument(boolean value) {
		autoSaveDocument = value;
	}

	/**
	 * Persist the preferences
	 */
	@PreDestroy
	public void uninstallInstance() {
		preferencesStore();
	}

}
