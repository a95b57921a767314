package de.obvara.tools.loadbalance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import de.obvara.tools.jaxrs.Stateful;
import de.obvara.tools.requestmeta.jaxrs.SvcRequestMetaData;
import de.obvara.tools.requestmeta.servlet.RequestMetaFilter;
import de.obvara.tools.servicelocator.ServiceLocator;

import jakarta.servlet.Filter;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LoadBalanceRequestTest {

	/**
	 * A load balanced resource whose method is a Stateful consumer; requests without the matching
	 * sticky marker get 500.
	 */
	@Path("/work")
	@LoadBalanced
	public static class WorkResource {

		@GET
		@Stateful(role = Stateful.Role.Consumer)
		public String consume() {
			return "done";
		}
	}

	private static Tomcat tomcat;

	private static StandardLoadBalanceContext loadBalanceContext;

	private static void addFilter(Context context, String name, Filter filter, String pattern) {
		FilterDef def = new FilterDef();
		def.setFilterName(name);
		def.setFilter(filter);
		context.addFilterDef(def);
		FilterMap map = new FilterMap();
		map.setFilterName(name);
		map.addURLPattern(pattern);
		context.addFilterMap(map);
	}

	@BeforeAll
	static void start() throws Exception {
		loadBalanceContext = new StandardLoadBalanceContext();
		// This node's sticky value; only requests carrying node-1 reach the consumer.
		loadBalanceContext.setCookieValue("node-1");
		loadBalanceContext.init();
		// Registered before Tomcat starts so the filters can find it, and removed again in stop.
		ServiceLocator.get().put(ILoadBalanceContext.class, loadBalanceContext);
		ResourceConfig config = new ResourceConfig();
		config.register(JacksonJsonProvider.class);
		config.register(new SvcRequestMetaData());
		config.register(WorkResource.class);
		config.register(new LoadBalanceRequestFilter());
		String dir = Files.createTempDirectory("lb").toString();
		tomcat = new Tomcat();
		tomcat.setBaseDir(dir);
		// Port 0 picks a free port, and get reads it back from the connector.
		tomcat.setPort(0);
		Context context = tomcat.addContext("", dir);
		// The test's class loader becomes the parent so the webapp sees WorkResource and the
		// filters.
		context.setParentClassLoader(LoadBalanceRequestTest.class.getClassLoader());
		Tomcat.addServlet(context, "jersey", new ServletContainer(config));
		context.addServletMappingDecoded("/api/*", "jersey");
		addFilter(context, "LoadBalanceFilter", new LoadBalanceFilter(), "/*");
		addFilter(context, "meta", new RequestMetaFilter(), "/api/*");
		// getConnector creates the default connector; without this call the embedded Tomcat starts
		// without listening on a port.
		tomcat.getConnector();
		tomcat.start();
	}

	@AfterAll
	static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
		ServiceLocator.get().remove(ILoadBalanceContext.class);
	}

	private static HttpResponse<String> get(String path, String cookie) throws Exception {
		HttpRequest.Builder request = HttpRequest
				.newBuilder(URI.create("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + path));
		if (cookie != null) {
			request.header("Cookie", cookie);
		}
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void stickyCookieSetAndRequestRecorded() throws Exception {
		// The sticky id given as a query parameter is set as the cookie in the response.
		HttpResponse<String> response = get("/api/work?sticky_id=node-1", null);
		assertEquals(200, response.statusCode());
		assertEquals("done", response.body());
		assertTrue(response.headers().firstValue("Set-Cookie").orElse("").startsWith("sticky_id=node-1"));
		JsonNode entries = new ObjectMapper().readTree(get("/api/v1/meta/requests", null).body());
		// The last recorded entry is expected to be the /api/work call just made.
		JsonNode last = entries.get(entries.size() - 1);
		assertEquals("GET", last.get("method").asText());
		assertEquals("/api/work", last.get("uri").asText());
		assertEquals("sticky_id=node-1", last.get("query").asText());
		assertEquals(200, last.get("status").asInt());
	}

	@Test
	void consumerRejectedWithoutMatchingMarker() throws Exception {
		assertEquals(200, get("/api/work", "sticky_id=node-1").statusCode());
		// A cookie for another node and no marker at all are both rejected.
		assertEquals(500, get("/api/work", "sticky_id=node-2").statusCode());
		assertEquals(500, get("/api/work", null).statusCode());
		// the query parameter decides before the cookie
		assertEquals(500, get("/api/work?sticky_id=node-2", "sticky_id=node-1").statusCode());
	}

}
