/*
 * Supplies the tree's root. On first request it looks up the root folder by a null parent and a
 * fixed name, creates and saves that folder if it is absent, and caches the wrapping folder node
 * for later calls. It also exposes the container-managed entity manager and item repository that
 * the node classes use for queries and persistence.
 */
package de.obvara.security.certstore.store.db.node;

import de.obvara.security.certstore.library.core.CommonCertStoreNodeProvider;
import de.obvara.security.certstore.node.ICertStoreContainerNode;
import de.obvara.security.certstore.store.db.model.CLFolder;
import de.obvara.security.certstore.store.db.model.CLItem;
import de.obvara.security.certstore.store.db.model.CLItemRepository;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CLNodeProvider extends CommonCertStoreNodeProvider {

	private static final String ROOT_FOLDER_NAME = "Certificate Library Root";

	private static final Logger Log = LoggerFactory
			.getLogger(CLNodeProvider.class);

	/**
	 * Stays null until getCertStoreNode first runs, and is then reused.
	 */
	private ICertStoreContainerNode container;
	
	@PersistenceContext
	private EntityManager entityManager;

	@Autowired
	private CLItemRepository itemRepository;

	protected ICertStoreContainerNode createContainerNode() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("parent", null);
		parameters.put("name", ROOT_FOLDER_NAME);
		CLFolder rootItem = CLItem.querySingle(getEntityManager(),
				CLFolder.class, parameters);
		// A missing root is saved through the repository, while the lookup above and the node
		// classes go through the entity manager.
		if (rootItem == null) {
			rootItem = new CLFolder();
			rootItem.setName(ROOT_FOLDER_NAME);
			getItemRepository().save(rootItem);
		}
		return new CLFolderNode(this, rootItem);
	}

	public ICertStoreContainerNode getCertStoreNode() {
		Log.trace("{}: enter {}", this.getClass()
				.getSimpleName(), "getCertStoreNode");

		if (container == null) {
			container = createContainerNode();
		}
		return container;
	}
	
	public EntityManager getEntityManager() {
		return entityManager;
	}

	public CLItemRepository getItemRepository() {
		return itemRepository;
	}

	/**
	 * These setters allow wiring by hand when injection does not run.
	 */
	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public void setItemRepository(CLItemRepository itemRepository) {
		this.itemRepository = itemRepository;
	}
	
}
