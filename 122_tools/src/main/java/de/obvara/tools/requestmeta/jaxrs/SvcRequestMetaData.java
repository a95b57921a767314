package de.obvara.tools.requestmeta.jaxrs;

import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.requestmeta.model.RequestMetaDataStore;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * A REST service delivering the current request meta data store contents.
 * 
 */
@ServiceImplementor
@Path("/v1/meta")
public class SvcRequestMetaData {

	/**
	 * 
	 * @return the current request meta data store contents.
	 */
	@Produces(MediaType.APPLICATION_JSON)
	@GET
	@Path("/requests")
	public Response getRequestMetaData() {
		// Exposes the whole active store contents as JSON with no filtering here.
		RequestMetaDataStore store = RequestMetaDataStore.getActive();
		return Response.ok(store.fetch(), MediaType.APPLICATION_JSON).build();
	}
}
