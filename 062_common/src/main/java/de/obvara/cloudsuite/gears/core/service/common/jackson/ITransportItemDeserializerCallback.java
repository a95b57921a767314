package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportFolder;

import java.io.IOException;

/**
 * Hooks for each item: "created" runs once the name is read and parent set, before properties;
 * "deserialized" runs after all properties.
 */
public interface ITransportItemDeserializerCallback {

	/**
	 * Deserialization of transport document data has been completed.
	 * 
	 * @param document
	 *            The newly constructed {@link TransportDocument}
	 * @param parser
	 *            The input source
	 * @param ctxt
	 *            The deserialization context
	 * @throws IOException
	 */
	void transportDocumentDeserialized(TransportDocument document,
			JsonParser parser, DeserializationContext ctxt) throws IOException;

	/**
	 * Deserialization of transport document data is about to start, document
	 * identity found.
	 * 
	 * @param document
	 *            The newly constructed {@link TransportDocument}
	 * @param parser
	 *            The input source
	 * @param ctxt
	 *            The deserialization context
	 * @throws IOException
	 */
	void transportDocumentCreated(TransportDocument document,
			JsonParser parser, DeserializationContext ctxt) throws IOException;

	/**
	 * Deserialization of transport folder data has been completed.
	 * 
	 * @param folder
	 *            The newly constructed {@link TransportFolder}
	 * @param parser
	 *            The input source
	 * @param ctxt
	 *            The deserialization context
	 * @throws IOException
	 */
	void transportFolderDeserialized(TransportFolder folder, JsonParser parser,
			DeserializationContext ctxt) throws IOException;

	/**
	 * Deserialization of transport folder data is about to start, folder
	 * identity found.
	 * 
	 * @param folder
	 *            The newly constructed {@link TransportFolder}
	 * @param parser
	 *            The input source
	 * @param ctxt
	 *            The deserialization context
	 * @throws IOException
	 */
	void transportFolderCreated(TransportFolder folder, JsonParser parser,
			DeserializationContext ctxt) throws IOException;

}
