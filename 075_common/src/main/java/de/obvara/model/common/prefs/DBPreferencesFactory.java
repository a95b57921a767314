package de.obvara.model.common.prefs;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesFactory;
import de.obvara.tools.preferences.PreferencesAdapter;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

/**
 * Builds the preferences tree lazily from the stored root node. The first call creates the root in
 * the database if the lookup fails.
 */
public class DBPreferencesFactory implements IPreferencesFactory {

	private IPreferences root;

	private IPreferences main;
	@PersistenceContext
	private EntityManager entityManager;

	@Override
	public synchronized IPreferences getMain() {
		if (main == null) {
			main = getRoot().node("_default");
		}
		return main;
	}

	@Override
	public synchronized IPreferences getRoot() {
		if (root == null) {
			Node node;
			try {
				// Any failure in the lookup, not only a missing root, falls back to creating a new
				// root.
				node = PreferencesSystem.get().selectRoot(
						entityManager);
			} catch (Exception e) {
				node = PreferencesSystem.get().createRoot(
						entityManager);
			}
			// Only the root adapter passes a null parent, so AbstractPreferences gives it the
			// empty name its contract requires for a root. The root node reads and writes
			// through the injected EntityManager.
			root = new PreferencesAdapter(null, new DBPreferencesImpl(
					null, node) {
				@Override
				protected EntityManager getEntityManager() {
					return entityManager;
				}
			});
		}
		return root;
	}

}
