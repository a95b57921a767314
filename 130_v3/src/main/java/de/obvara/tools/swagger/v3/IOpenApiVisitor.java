package de.obvara.tools.swagger.v3;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.tags.Tag;

public interface IOpenApiVisitor {

	/**
	 * Info has no own children; the result is optional.
	 */
	Object acceptInfo(Info info);

	/**
	 * Accept the visitor.
	 *
	 * @param openApi
	 * 		The root node.
	 *
	 * @return An optional result.
	 */
	Object acceptOpenApi(OpenAPI openApi);

	/**
	 * Accept the visitor.
	 *
	 * @param operation
	 * 		The node to process.
	 */
	Object acceptOperation(Operation operation);

	/**
	 * Parameters are never reached from operations in the common walk.
	 */
	Object acceptParameter(Parameter parameter);

	/**
	 * Accept the visitor.
	 *
	 * @param pathItem
	 * 		The node to process.
	 */
	Object acceptPathItem(PathItem pathItem);

	/**
	 * Accept the visitor for a response; the result is optional.
	 */
	Object acceptResponse(ApiResponse response);

	/**
	 * Accept the visitor.
	 *
	 * @param schema
	 * 		The object to process.
	 *
	 * @return An optional result.
	 */
	Object acceptSchema(Schema<Object> schema);

	/**
	 * Accept the visitor.
	 *
	 * @param tag
	 * 		The object to process.
	 *
	 * @return An optional result.
	 */
	Object acceptTag(Tag tag);

}
