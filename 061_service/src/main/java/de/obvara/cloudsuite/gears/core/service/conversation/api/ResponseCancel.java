/*
 * Empty response class with no fields and no superclass besides Object.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.tools.jaxrs.ServiceResponse;

@Deprecated
@ServiceResponse
public class ResponseCancel {

	public ResponseCancel() {
		super();
	}
}
