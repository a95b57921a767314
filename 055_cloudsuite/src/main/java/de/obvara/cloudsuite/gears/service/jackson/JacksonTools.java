/*
 * Keeps the repository-related state of one JSON read. The repository lives in a shared context
 * attribute and a per-read folder lives in a per-call attribute. Each transport item stores its
 * repository counterpart in its own attribute map. getRepoFolderParent uses these to turn a
 * transport folder tree into repository folders on demand.
 */
package de.obvara.cloudsuite.gears.service.jackson;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.cfg.ContextAttributes;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportFolder;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportItem;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryFolder;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItem;

import java.io.IOException;
import java.util.UUID;

public final class JacksonTools {

	private static final String ATTR_REPOSITORY = "repository";

	private static final String ATTR_FLOW_FOLDER = "flowFolder";

	private static final String ATTR_REPOSITORY_ITEM = "repositoryItem";

	public static RepositoryFolder getRepoFolderContext(
			DeserializationContext ctxt) throws IOException {
		RepositoryFolder folder = (RepositoryFolder) ctxt
				.getAttribute(ATTR_FLOW_FOLDER);
		// Created once per deserialization context and cached there, so every parentless item of
		// one read lands in the same randomly named folder under the repository root; the next
		// read gets a new folder.
		if (folder == null) {
			// create an intermediate folder
			RepositoryFolder rootFolder = getRepository(ctxt).getRootFolder();
			folder = rootFolder.createFolder(UUID.randomUUID().toString());
			ctxt.setAttribute(ATTR_FLOW_FOLDER, folder);
		}
		return folder;
	}

	public static RepositoryFolder getRepoFolderParent(
			TransportItem transportItem, DeserializationContext ctxt)
			throws IOException {
		TransportFolder transportParent = transportItem.getParent();
		if (transportParent == null) {
			return getRepoFolderContext(ctxt);
		}
		RepositoryFolder repoParent = (RepositoryFolder) getRepositoryItem(transportParent);
		// Unmapped parents are created recursively. For example, take transport folders a/b
		// holding x, with neither folder mapped. Resolving x creates a in the per-read folder,
		// then b inside a, and records both so that siblings reuse them.
		if (repoParent == null) {
			RepositoryFolder repoParentParent = getRepoFolderParent(
					transportParent, ctxt);
			repoParent = repoParentParent.createFolder(transportParent
					.getName());
			setRepositoryItem(transportParent, repoParent);
		}
		return repoParent;
	}

	public static IRepository getRepository(DeserializationContext ctxt) {
		return (IRepository) ctxt.getAttribute(ATTR_REPOSITORY);
	}

	public static RepositoryItem getRepositoryItem(Object object) {
		if (object instanceof TransportItem) {
			return (RepositoryItem) ((TransportItem) object)
					.getAttribute(ATTR_REPOSITORY_ITEM);
		}
		// Also thrown for null, since instanceof is false for null.
		throw new IllegalArgumentException("TransportItem expected, found "
				+ object + " instead");
	}

	public static ContextAttributes setRepository(ContextAttributes attrs,
			IRepository repo) {
		// Returns a new attributes object, which the caller must keep.
		return attrs.withSharedAttribute(ATTR_REPOSITORY, repo);
	}

	public static void setRepositoryItem(TransportItem transportItem,
			RepositoryItem repoItem) {
		transportItem.setAttribute(ATTR_REPOSITORY_ITEM, repoItem);
	}

	private JacksonTools() {
		super();
	}

}
