/*
 * Exposes audit data over REST under /v1/flow/audit. Each method delegates to the Auditor
 * singleton. GET session lists all audit sessions. GET session/{id}/entry lists the records of one
 * session, using an integer id. POST entry logs the request's message and answers with an empty
 * ResponseAuditLog.
 */
package de.obvara.cloudsuite.gears.core.service.audit.impl;

import de.obvara.cloudsuite.gears.audit.Auditor;
import de.obvara.cloudsuite.gears.audit.RecAuditEntry;
import de.obvara.cloudsuite.gears.audit.RecAuditSession;
import de.obvara.cloudsuite.gears.core.service.common.impl.SvcCommon;
import de.obvara.tools.jaxrs.ServiceImplementor;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.util.List;

import org.springframework.stereotype.Component;

@Path("/v1/flow/audit")
@Component
@ServiceImplementor
public class SvcAudit extends SvcCommon {

	@GET
	@Path("session")
	@Produces(MediaType.APPLICATION_JSON)
	public List<RecAuditSession> get() throws Exception {
		return Auditor.get().getAuditSessions();
	}

	@GET
	@Path("session/{id}/entry")
	@Produces(MediaType.APPLICATION_JSON)
	public List<RecAuditEntry> get(@PathParam("id") int id)
			throws Exception {
		return Auditor.get().getAuditRecords(id);
	}

	@POST
	@Path("entry")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ResponseAuditLog log(RequestAuditLog request)
			throws Exception {
		// Only the request's message is passed on; the reply carries no data from the logged
		// entry.
		Auditor.get().log(request.getMessage());
		return new ResponseAuditLog();
	}
}
