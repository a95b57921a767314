package de.obvara.tools.swagger.v3;

import de.obvara.tools.component.IOrdered;

import io.swagger.v3.jaxrs2.ReaderListener;
import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.integration.api.OpenApiReader;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.tags.Tag;

/**
 * A @{@link ReaderListener} injecting markdown markups.
 */
@OpenAPIDefinition
public class MarkdownInjector extends CommonOpenApiVisitor implements ReaderListener,
		IOrdered {

	@Override
	public void afterScan(OpenApiReader reader, OpenAPI openAPI) {
		// Runs after scanning, so descriptions made by annotations can be replaced.
		acceptOpenApi(openAPI);
	}

	@Override
	protected Object basicAcceptInfo(Info info) {
		// info is null where the model has none (acceptOpenApi visits it even then)
		if (info != null) {
			info.setDescription(resolveDescription(info.getDescription()));
		}
		return super.basicAcceptInfo(info);
	}

	/**
	 * The basic {@link Operation} visitor pattern implementation.
	 * <p>
	 * The basicAccept methods are guaranteed to be called only once for each model object.
	 *
	 * @param operation
	 * 		The object to visit.
	 */
	@Override
	protected Object basicAcceptOperation(Operation operation) {
		operation.setDescription(resolveDescription(operation.getDescription()));
		return super.basicAcceptOperation(operation);
	}

	@Override
	protected Object basicAcceptResponse(ApiResponse response) {
		response.setDescription(resolveDescription(response.getDescription()));
		return super.basicAcceptResponse(response);
	}

	@Override
	protected Object basicAcceptSchema(Schema<Object> schema) {
		schema.setDescription(resolveDescription(schema.getDescription()));
		return super.basicAcceptSchema(schema);
	}

	@Override
	protected Object basicAcceptTag(Tag tag) {
		tag.setDescription(resolveDescription(tag.getDescription()));
		return super.basicAcceptTag(tag);
	}

	@Override
	public void beforeScan(OpenApiReader reader, OpenAPI openAPI) {
	}

	@Override
	public int getOrder() {
		// Ordered after OpenAPICollector (10), so descriptions of loaded models are resolved as
		// well.
		return 20;
	}

	protected String resolveDescription(String value) {
		if (isEscape(value)) {
			String string = loadString(value.substring(1));
			if (string != null) {
				return string;
			}
		}
		return value;
	}
}
