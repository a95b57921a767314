/*
 * Rewrites the component schemas of the generated OpenAPI description into ascending order by
 * schema name after the scan, so the published description lists them in a stable order.
 */
package de.obvara.cloudsuite.gears.core.config;

import de.obvara.tools.component.IOrdered;

import io.swagger.v3.jaxrs2.ReaderListener;
import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.integration.api.OpenApiReader;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.media.Schema;

import java.util.LinkedHashMap;

@OpenAPIDefinition
public class OpenApiSorter implements ReaderListener, IOrdered {

	@Override
	public void afterScan(OpenApiReader reader, OpenAPI openAPI) {
		// LinkedHashMap keeps insertion order, so inserting in sorted order fixes the output
		// order. compareTo is case-sensitive: "Zed" sorts before "abc".
		LinkedHashMap<String, Schema> sorted = new LinkedHashMap<>();
		openAPI.getComponents().getSchemas()
				.entrySet()
				.stream()
				.sorted((e1,e2) -> e1.getKey().compareTo(e2.getKey()))
				.forEach(e -> sorted.put(e.getKey(), e.getValue()));
		// Replaces the schema map as a whole with the sorted copy.
		openAPI.getComponents().schemas(sorted);
	}

	@Override
	public void beforeScan(OpenApiReader reader, OpenAPI openAPI) {
		// not used
	}

	@Override
	public int getOrder() {
		// Set well above OpenApiConfig's -10; the sort only covers schemas that are present when
		// it runs, so it has to come after the listeners that add schemas.
		return 1000;
	}

}
