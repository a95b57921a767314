/*
 * Performs the echo check through the standard JAX-RS client API. It posts value=foo as a form to
 * the service path and expects the body "foo", once over HTTP and once over HTTPS. basicRun
 * catches each failure and records it under its protocol.
 */
package de.obvara.bridge.test;

import de.obvara.tools.yalf.api.ILogger;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.cxf.jaxrs.client.WebClient;

public class NetworkTestJaxRS extends Test {
	private static final ILogger Log = Test.Log;

	@Override
	protected void basicRun() throws Exception {
		try {
			call("http://service.vendor.example/webservice/test/v1","echo");
			finished("http");
		} catch (Exception e) {
			failed("http", e);
		}
		try {
			call("https://service.vendor.example/webservice/test/v1","echo");
			finished("https");
		} catch (Exception e) {
			failed("https", e);
		}
	}

	protected String call(String path, String service) {
		Client client = ClientBuilder.newClient();
		// The service name becomes a path segment below the base URL.
		WebTarget webTarget = client.target(path).path(service);
		Invocation.Builder invocationBuilder = webTarget.request();
		WebClient.getConfig(webTarget);
		Form form = new Form();
		form.param("value", "foo");
		Response response = invocationBuilder.post(Entity.entity(form,
				MediaType.APPLICATION_FORM_URLENCODED_TYPE));
		// Any status outside the 2xx family, redirects included, throws with the number, for
		// example "result status 404".
		if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
			throw new RuntimeException("result status "
					+ response.getStatus());
		}
		String s = response.readEntity(String.class);
		if (!s.equals("foo")) {
			throw new RuntimeException("result not 'foo'");
		}		
		return s;
	}
}
