/*
 * Polls an HTTP health endpoint on the shared schedule of ConcurrentHealthMonitor and reports the
 * outcome to the device target. The endpoint comes from path, resolved against baseUrl unless path
 * is already absolute. A 2xx status counts as healthy without reading the body. For any other
 * status, the JSON body is checked only when jsonPtr is set; otherwise the status code itself is
 * reported as the failure.
 */
package de.obvara.security.device.health;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.net.URI;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;

public class ActuatorHealthMonitor extends ConcurrentHealthMonitor<CommonDevice> {

	private String baseUrl;

	private String path = "manage/health";

	private Client client;

	private String jsonPtr;

	@Override
	protected void basicStartEnabled() {
		super.basicStartEnabled();
		// The client is created only when monitoring is enabled, so it stays null if the delay is
		// zero or negative.
		client = createClient();
	}

	@Override
	protected void basicStop() {
		super.basicStop();
		// The client is null when start never enabled monitoring; the executor is shut down first,
		// so no run uses the client after it is closed.
		if (client != null) {
			client.close();
		}
	}

	protected Client createClient() {
		JacksonJsonProvider jacksonProvider = new JacksonJsonProvider();
		// Registering the Jackson provider lets the response be read as JsonNode; redirects are
		// not followed, so a 3xx status is handled as a failure like any other non-2xx status.
		ClientConfig config = new ClientConfig()
				.register(jacksonProvider)
				.property(ClientProperties.FOLLOW_REDIRECTS, false);
		ClientBuilder builder = ClientBuilder.newBuilder()
				.withConfig(config);
		return builder.build();
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	protected Client getClient() {
		return client;
	}

	private URI getEndpoint() {
		URI pathUri = URI.create(getPath());
		// An absolute path is used as is and baseUrl is ignored; otherwise baseUrl is required and
		// path is appended to it as a path segment.
		if (pathUri.isAbsolute()) {
			return pathUri;
		}
		if (StringTools.isEmpty(getBaseUrl())) {
			throw ExceptionTools.argumentRequired("baseUrl");
		}
		UriBuilder builder = UriBuilder.fromPath(getBaseUrl());
		return builder.path(getPath()).build();
	}

	public String getJsonPtr() {
		return jsonPtr;
	}

	public String getPath() {
		return path;
	}

	@Override
	protected void monitor() {
		try {
			WebTarget target = getClient().target(getEndpoint());
			Invocation.Builder builder = target.request(MediaType.APPLICATION_JSON_TYPE);
			Response response = builder.get();
			try {
			Response.StatusType statusInfo = response.getStatusInfo();
			if (!statusInfo.getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				if (StringTools.isEmpty(getJsonPtr())) {
					throw new IOException(
							"HTTP error " + statusInfo.getStatusCode()
									+ " (" + statusInfo.getReasonPhrase() + ")");
				}
				JsonNode content = response.readEntity(JsonNode.class);
				// The pointer is a prefix for the member lookups: for example, jsonPtr
				// "/components/db" reads "/components/db/status" and
				// "/components/db/details/stateReason".
				JsonNode status = content.at(getJsonPtr() + "/status");
				JsonNode reason = content.at(getJsonPtr() + "/details/stateReason");
				// A non-2xx response still counts as a success when the status found at the
				// pointer is "UP", compared without regard to case.
				if (status == null || status.isMissingNode() || !status.asText().equalsIgnoreCase("UP")) {
					throw new IOException(
							"HTTP error " + statusInfo.getStatusCode()
									+ " (" + reason.asText() + ")");
				}
			}
			} finally {
				response.close();
			}
			success();
		} catch (Exception e) {
			fail(e);
		}
	}

	@Override
	public void setArgs(IArgs args) {
		super.setArgs(args);
		setBaseUrl(ArgTools.getString(args, "baseUrl", null));
		// The current path, "manage/health" unless it was changed, is kept when the argument is
		// absent, while baseUrl and jsonPtr are reset to null.
		setPath(ArgTools.getString(args, "path", getPath()));
		setJsonPtr(ArgTools.getString(args, "jsonPtr", null));
	}

	public void setBaseUrl(String endpoint) {
		this.baseUrl = endpoint;
	}

	public void setJsonPtr(String jsonPtr) {
		this.jsonPtr = jsonPtr;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
