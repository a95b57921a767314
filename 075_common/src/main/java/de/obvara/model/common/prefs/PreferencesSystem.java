/*
 * Process-wide singleton that locates the preferences root, the Node with no parent and a fixed
 * name, and resolves paths from it using the EntityManager passed to each call. selectRoot throws
 * when no root exists; initialize catches that and creates one, so it has to run before
 * selectByPath can succeed.
 */
package de.obvara.model.common.prefs;

import de.obvara.tools.component.SingletonClass;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

/**
 * The system side interface to model preferences.
 * 
 */
@SingletonClass
public class PreferencesSystem {

	static private final PreferencesSystem ACTIVE = new PreferencesSystem();

	static public PreferencesSystem get() {
		return ACTIVE;
	}

	final private static String ROOTNAME = "de.obvara.preferences.root";

	final static public String SEPARATOR = "/";

	protected Node createRoot(EntityManager em) {
		Node root = new Node();
		root.setName(ROOTNAME);
		em.persist(root);
		return root;
	}

	public void initialize(EntityManager em) {
		try {
			selectRoot(em);
		} catch (Exception e) {
			createRoot(em);
		}
	}

	/**
	 * A leading separator is stripped, so "/a/b" and "a/b" resolve alike.
	 */
	public Node selectByPath(EntityManager em, String path) {
		if (path.startsWith(SEPARATOR)) {
			return selectRoot(em).getNode(path.substring(SEPARATOR.length()));
		} else {
			return selectRoot(em).getNode(path);
		}
	}

	public Node selectRoot(EntityManager em) {
		Query query = em
				.createQuery("SELECT x FROM Node x WHERE x.parent IS NULL AND x.name = :name");
		query.setParameter("name", ROOTNAME);
		List<Node> objects = query.getResultList();
		if (objects.size() == 0) {
			throw new IllegalStateException("preferences root not found");
		}
		return objects.get(0);
	}

}
