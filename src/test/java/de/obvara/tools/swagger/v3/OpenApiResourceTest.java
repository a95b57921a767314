package de.obvara.tools.swagger.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.swagger.v3.jaxrs2.integration.resources.OpenApiResource;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.integration.SwaggerConfiguration;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.tags.Tag;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Produces;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Set;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OpenApiResourceTest {

	@jakarta.ws.rs.Path("/greeting")
	public static class GreetingResource {

		@GET
		@Produces("text/plain")
		@Operation(summary = "greet", description = "@hello.md", tags = "greeting")
		public String greet() {
			return "hello";
		}
	}

	@Test
	void specServedWithMarkdownAndLoadedTag(@TempDir Path dir) throws Exception {
		ResourceConfig config = new ResourceConfig();
		config.register(GreetingResource.class);
		// scanning the package picks up the resource and the reader listeners of this part
		config.register(new OpenApiResource().openApiConfiguration(
				new SwaggerConfiguration().resourcePackages(Set.of("de.obvara.tools.swagger.v3"))));
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(dir.toString());
		// Port 0 picks a free port, read back from the connector below.
		tomcat.setPort(0);
		Context context = tomcat.addContext("", dir.toString());
		// the listeners read their resources through the context class loader
		context.setParentClassLoader(getClass().getClassLoader());
		Tomcat.addServlet(context, "jersey", new ServletContainer(config));
		context.addServletMappingDecoded("/api/*", "jersey");
		// getConnector creates the default connector; without it nothing would listen.
		tomcat.getConnector();
		tomcat.start();
		try {
			URI uri = URI.create("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/api/openapi.json");
			HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).build(),
					HttpResponse.BodyHandlers.ofString());
			assertEquals(200, response.statusCode());
			JsonNode spec = new ObjectMapper().readTree(response.body());
			JsonNode operation = spec.get("paths").get("/greeting").get("get");
			assertEquals("greet", operation.get("summary").asText());
			assertEquals("Says **hello**.\n", operation.get("description").asText());
			// The annotation only names the tag; its description comes from the loaded tag
			// definition.
			assertEquals("Greetings for visitors", spec.get("tags").get(0).get("description").asText());
		} finally {
			// Runs after failed assertions too, releasing the port and threads.
			tomcat.stop();
			tomcat.destroy();
		}
	}

	@Test
	void collectorWalksReferencedRequestBodyAndKeepsOneTagPerName() {
		OpenAPI openApi = new OpenAPI().info(new Info().title("greeting")).addTagsItem(new Tag().name("greeting"));
		openApi.path("/greeting", new PathItem().post(new io.swagger.v3.oas.models.Operation()
				.requestBody(new RequestBody().$ref("#/components/requestBodies/greeting"))));
		new OpenAPICollector().acceptOpenApi(openApi);
		// The model already has a "greeting" tag, so none is added; the kept one gets the loaded
		// description.
		assertEquals(1, openApi.getTags().size());
		assertEquals("Greetings for visitors", openApi.getTags().get(0).getDescription());
	}

}
