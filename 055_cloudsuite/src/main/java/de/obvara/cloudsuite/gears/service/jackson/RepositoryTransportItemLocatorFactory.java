/*
 * Creates a new repository document for the transport document being read and returns its locator,
 * giving the document's content a storage place. The parent folder is resolved or created through
 * JacksonTools.getRepoFolderParent. The new document is recorded on the transport document for
 * later lookups.
 */
package de.obvara.cloudsuite.gears.service.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.jackson.ITransportItemLocatorFactory;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryFolder;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepositoryTransportItemLocatorFactory implements
		ITransportItemLocatorFactory {

	private static final Logger Log = LoggerFactory
			.getLogger(RepositoryTransportItemLocatorFactory.class);

	@Override
	public ILocator createLocator(JsonParser parser, DeserializationContext ctxt)
			throws IOException {
		// retrieve transport document
		TransportDocument doc = (TransportDocument) parser.getCurrentValue();

		// Relies on the parser's current value being the TransportDocument under construction;
		// each call creates a fresh document named after it.
		RepositoryFolder parentFolder = JacksonTools.getRepoFolderParent(doc,
				ctxt);
		RepositoryDocument repoDoc = parentFolder
				.createDocument(doc.getName());
		if (doc.getContentType() != null) {
			repoDoc.getMetadata().setContentType(doc.getContentType());
		}
		JacksonTools.setRepositoryItem(doc, repoDoc);
		Log.debug("RepositoryContentLocatorFactory creating locator to {}",
				repoDoc.getMetadata().getName());
		return repoDoc.getLocator();
	}

}
