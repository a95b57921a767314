/*
 * Links deserialized transport items that carry a handle to existing repository items. After a
 * document or folder is read, its handle's URI path is looked up in the repository held by the
 * context, and the result is stored on the item. JacksonTools.getRepoFolderParent then reuses a
 * linked folder instead of creating one. Folders without a handle or without a match stay unlinked
 * and are created when a child needs them. The created callbacks do nothing.
 */
package de.obvara.cloudsuite.gears.service.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportFolder;
import de.obvara.cloudsuite.gears.core.service.common.jackson.ITransportItemDeserializerCallback;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItem;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

public class RepositoryTransportItemDeserializerCallback implements
		ITransportItemDeserializerCallback {

	@Override
	public void transportDocumentCreated(TransportDocument doc,
			JsonParser parser, DeserializationContext ctxt) throws IOException {
	}

	@Override
	public void transportDocumentDeserialized(TransportDocument doc,
			JsonParser parser, DeserializationContext ctxt) throws IOException {
		// Documents with a handle are linked to the existing repository item at the repository path
		// of its URI (the locator's path is the item's name); lookupItem may give null, which is
		// stored as is.
		ILocator locator = doc.getHandle();
		if (locator != null) {
			IRepository repository = JacksonTools.getRepository(ctxt);
			RepositoryItem repoItem = repository
					.lookupItem(locator.toURI().getPath());
			JacksonTools.setRepositoryItem(doc, repoItem);
		}
	}

	@Override
	public void transportFolderCreated(TransportFolder folder,
			JsonParser parser, DeserializationContext ctxt) throws IOException {
	}

	@Override
	public void transportFolderDeserialized(TransportFolder folder,
			JsonParser parser, DeserializationContext ctxt) throws IOException {
		ILocator locator = folder.getHandle();
		if (locator != null) {
			IRepository repository = JacksonTools.getRepository(ctxt);
			RepositoryItem repoItem = repository
					.lookupItem(locator.toURI().getPath());
			// getRepoFolderParent casts this entry to RepositoryFolder, so folder handles are
			// expected to resolve to repository folders.
			JacksonTools.setRepositoryItem(folder, repoItem);
		}
	}

}
