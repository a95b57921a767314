package de.obvara.cloudsuite.gears.core.service.explorer.impl;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.conversation.service.client.api.ConversationalRequest;

/**
 * A request to download documents from the explorer flow.
 * <p>
 * If a document is given, only this document is delivered, otherwise all
 * documents of the flow are delivered as a zip archive.
 *
 */
public class RequestDownload extends ConversationalRequest {

	/**
	 * When null, all flow documents are delivered as a zip archive.
	 */
	private TransportDocument document;

	public RequestDownload() {
		super();
	}

	/**
	 * The handle identifies the explorer conversation whose flow owns the documents.
	 */
	public RequestDownload(String conversationHandle) {
		super(conversationHandle);
	}

	public TransportDocument getDocument() {
		return document;
	}

	public void setDocument(TransportDocument document) {
		this.document = document;
	}
}
