/*
 * Walks an OpenAPI model after a JAX-RS scan and replaces or adds model items with JSON
 * definitions read from class-path resources under an "/OpenAPI/..." tree, each stored as
 * "object.json" inside a folder named for the item. The inherited walk calls the basicAccept
 * overrides, and each override calls an ensureLoaded method. That method asks loadModel for the
 * resource, registers any loaded item in the shared OpenAPI model and returns it, or else returns
 * the given default. loadModel records every resource path it is asked for, so a later request for
 * the same path gets null and falls back to the default.
 */
package de.obvara.tools.swagger.v3;

import de.obvara.tools.component.IOrdered;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.string.StringTools;

import io.swagger.v3.jaxrs2.ReaderListener;
import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.integration.api.OpenApiReader;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.examples.Example;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.tags.Tag;

import java.util.List;

/**
 * A @{@link ReaderListener} loading added model items from external resources.
 */
@OpenAPIDefinition
public class OpenAPICollector extends CommonOpenApiVisitor implements ReaderListener, IOrdered {

	@Override
	public void afterScan(OpenApiReader reader, OpenAPI openAPI) {
		acceptOpenApi(openAPI);
	}

	@Override
	protected Object basicAcceptInfo(Info info) {
		// A loaded Info replaces the model's info and is passed on instead of the scanned one.
		// Because the resource path is fixed, only the first visit can load it.
		info = ensureLoadedInfo(info);
		return super.basicAcceptInfo(info);
	}

	/**
	 * The basic Operation visitor pattern implementation.
	 * <p>
	 * The basicAccept methods are guaranteed to be called only once for each model object.
	 *
	 * @param operation
	 * 		The object to visit.
	 */
	@Override
	protected Object basicAcceptOperation(Operation operation) {
		if (operation.getTags() != null) {
			for (String tag : operation.getTags()) {
				// The result is ignored. The call only matters for its side effect of adding or
				// replacing a tag named by the operation in the model's tag list.
				ensureLoadedTag(tag, null);
			}
		}
		return super.basicAcceptOperation(operation);
	}

	@Override
	protected Object basicAcceptPathItem(PathItem pathItem) {
		// The segment on top of the context stack is the path key pushed by doOpenApiPaths, such
		// as "/users". If an item is loaded for it, the walk continues into the operations of the
		// loaded item rather than the scanned one.
		pathItem = ensureLoadedPathItem(contextPeekSegment(), pathItem);
		return super.basicAcceptPathItem(pathItem);
	}

	@Override
	protected Object basicAcceptResponse(ApiResponse response) {
		String ref = response.get$ref();
		// Only the name part of the $ref picks the resource. If nothing loads, refModel is this
		// same response, and acceptResponse then returns its cached visited entry instead of
		// recursing.
		ApiResponse refModel = ensureLoadedResponse(ref, response);
		acceptResponse(refModel);
		return super.basicAcceptResponse(response);
	}

	@Override
	protected Object basicAcceptSchema(Schema<Object> schema) {
		// A schema is first looked up by its own name, then by its $ref. The referenced schema is
		// visited only when this call loaded it, because the null default yields nothing
		// otherwise.
		schema = ensureLoadedSchema(schema.getName(), schema);
		String ref = schema.get$ref();
		Schema refModel = ensureLoadedSchema(ref, null);
		if (refModel != null) {
			acceptSchema(refModel);
		}
		return super.basicAcceptSchema(schema);
	}

	@Override
	protected Object basicAcceptTag(Tag tag) {
		tag = ensureLoadedTag(tag.getName(), tag);
		return super.basicAcceptTag(tag);
	}

	@Override
	public void beforeScan(OpenApiReader reader, OpenAPI openAPI) {
	}

	protected Example ensureLoadedExample(String name, Example defaultValue) {
		if (!StringTools.isEmpty(name)) {
			String loadedName = PathTools.getName(name);
			String resourceName = PathTools.join("/OpenAPI/components/examples", loadedName);
			Example loaded = loadModel(resourceName, Example.class);
			if (loaded != null) {
				getOpenApi().getComponents().addExamples(loadedName, loaded);
				return loaded;
			}
		}
		return defaultValue;
	}

	protected Info ensureLoadedInfo(Info defaultValue) {
		String resourceName = "/OpenAPI/info";
		Info loaded = loadModel(resourceName, Info.class);
		if (loaded != null) {
			getOpenApi().info(loaded);
			return loaded;
		}
		return defaultValue;
	}

	protected PathItem ensureLoadedPathItem(String name, PathItem defaultValue) {
		if (!StringTools.isEmpty(name)) {
			String loadedName = name;
			String resourceName = PathTools.join("/OpenAPI/paths", loadedName);
			PathItem loaded = loadModel(resourceName, PathItem.class);
			if (loaded != null) {
				getOpenApi().path(loadedName, loaded);
				return loaded;
			}
		}
		return defaultValue;
	}

	protected ApiResponse ensureLoadedResponse(String name, ApiResponse defaultValue) {
		if (!StringTools.isEmpty(name)) {
			String loadedName = PathTools.getName(name);
			String resourceName = PathTools.join("/OpenAPI/components/responses", loadedName);
			ApiResponse loaded = loadModel(resourceName, ApiResponse.class);
			if (loaded != null) {
				getOpenApi().getComponents().addResponses(loadedName, loaded);
				return loaded;
			}
		}
		return defaultValue;
	}

	protected Schema ensureLoadedSchema(String name, Schema defaultValue) {
		if (!StringTools.isEmpty(name)) {
			String loadedName = PathTools.getName(name);
			String resourceName = PathTools.join("/OpenAPI/components/schemas", loadedName);
			Schema loaded = loadModel(resourceName, Schema.class);
			if (loaded != null) {
				// The name is set so that a later visit of this schema looks it up under the same
				// key, which loadModel then answers with null.
				loaded.setName(loadedName);
				getOpenApi().schema(loadedName, loaded);
				return loaded;
			}
		}
		return defaultValue;
	}

	protected Tag ensureLoadedTag(String name, Tag defaultValue) {
		if (!StringTools.isEmpty(name)) {
			String resource = PathTools.join("/OpenAPI/tags", name);
			Tag loaded = loadModel(resource, Tag.class);
			if (loaded != null) {
				// Replaces a tag of that name if one exists, else adds it; loadModel keeps each
				// name to one load.
				List<Tag> tags = getOpenApi().getTags();
				int index = -1;
				if (tags != null) {
					for (int i = 0; i < tags.size(); i++) {
						if (name.equals(tags.get(i).getName())) {
							index = i;
							break;
						}
					}
				}
				if (index >= 0) {
					tags.set(index, loaded);
				} else {
					getOpenApi().addTagsItem(loaded);
				}
				return loaded;
			}
		}
		return defaultValue;
	}

	@Override
	public int getOrder() {
		// This visitor reports order 10, below the 20 returned by the markdown injector.
		return 10;
	}

}
