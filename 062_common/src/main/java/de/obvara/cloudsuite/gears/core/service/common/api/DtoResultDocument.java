/*
 * Parameter wrapper around one TransportDocument. Unknown JSON properties are ignored on read, and
 * the document stays null until set.
 */
package de.obvara.cloudsuite.gears.core.service.common.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.tools.jaxrs.ServiceParam;

@JsonIgnoreProperties(ignoreUnknown = true)
@ServiceParam
public class DtoResultDocument {

	private TransportDocument document;

	public TransportDocument getDocument() {
		return document;
	}

	public void setDocument(TransportDocument document) {
		this.document = document;
	}

}
