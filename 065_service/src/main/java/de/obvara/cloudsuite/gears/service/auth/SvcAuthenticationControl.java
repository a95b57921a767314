/*
 * Serves a GET probe under the private authentication control path, answering with a random UUID
 * string.
 */
package de.obvara.cloudsuite.gears.service.auth;

import de.obvara.cloudsuite.gears.service.common.SvcCommon;
import de.obvara.tools.jaxrs.ServiceImplementor;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;

import java.util.UUID;

import org.springframework.stereotype.Component;

@Path("/v1/control/private/authentication")
@Component
@ServiceImplementor
public class SvcAuthenticationControl extends SvcCommon {

	@GET
	@Path("/probe")
	public String probe() throws Exception {
		// Each request gets a newly generated random (version 4) UUID.
		return UUID.randomUUID().toString();
	}

}
