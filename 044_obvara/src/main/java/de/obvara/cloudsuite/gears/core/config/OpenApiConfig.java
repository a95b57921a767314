package de.obvara.cloudsuite.gears.core.config;

import de.obvara.cloudsuite.gears.core.service.common.impl.FlowInteractiveConfiguration;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoValidationData;
import de.obvara.widget.model.WidgetDefinition;
import de.obvara.cloudsuite.gears.core.service.explorer.api.ResultExplorer;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResultSigner;
import de.obvara.cloudsuite.gears.core.service.timestamper.api.ResultTimestamper;
import de.obvara.cloudsuite.gears.core.service.viewer.api.ResultViewer;
import de.obvara.tools.component.IOrdered;
import de.obvara.tools.jackson.DtoTypedObject;
import de.obvara.tools.jaxrs.exception.ResponseError;

import io.swagger.v3.core.converter.ModelConverters;
import io.swagger.v3.jaxrs2.ReaderListener;
import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.integration.api.OpenApiReader;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.media.Schema;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Runs before OpenApiSorter because its order of -10 is lower than 1000.
 */
@OpenAPIDefinition
public class OpenApiConfig implements ReaderListener, IOrdered {

	/**
	 * Adds schemas for types that are not reached through resource signatures, then leaves out what
	 * should not appear in the published description. The types are added after the scan: the
	 * reader hands the schemas it found to the description only when it has no components yet.
	 */
	@Override
	public void afterScan(OpenApiReader reader, OpenAPI openAPI) {
		// register explicitly as these types does not register automatically
		registerType(openAPI, ResultSigner.class);
		registerType(openAPI, ResultTimestamper.class);
		registerType(openAPI, ResultViewer.class);
		registerType(openAPI, ResultExplorer.class);
		registerType(openAPI, ResponseError.class);
		registerType(openAPI, FlowInteractiveConfiguration.class);
		registerType(openAPI, WidgetDefinition.class);
		registerType(openAPI, DtoTypedObject.class);
		registerType(openAPI, DtoValidationData.class);
		// drop the schemas derived from these interface types from the API description; the names
		// stay (as any value), as other schemas refer to them
		openAPI.getComponents().getSchemas().put("IArgs", new Schema<>());
		openAPI.getComponents().getSchemas().put("ILocator", new Schema<>());
		openAPI.getComponents().getSchemas().put("IRandomAccess", new Schema<>());
		// WADL is off (JerseyConfig), though the scan of the class path finds its resource
		openAPI.getPaths().remove("/api/application.wadl");
		openAPI.getPaths().remove("/api/application.wadl/{path}");
	}

	@Override
	public void beforeScan(OpenApiReader reader, OpenAPI openAPI) {
		// not used
	}

	@Override
	public int getOrder() {
		return -10;
	}

	/**
	 * readAll also returns schemas of referenced types, so every derived entry is added; an
	 * existing name is replaced.
	 */
	protected void registerType(OpenAPI swagger, Type type) {
		Map<String, Schema> derived = ModelConverters.getInstance().readAll(type);
		for (Map.Entry<String, Schema> each : derived.entrySet()) {
			swagger.schema(each.getKey(), each.getValue());
		}
	}

}
