package de.obvara.tools.swagger.v3;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.stream.StreamTools;

import io.swagger.v3.core.util.Json;
import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.PathItem.HttpMethod;
import io.swagger.v3.oas.models.Paths;
import io.swagger.v3.oas.models.examples.Example;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.media.ArraySchema;
import io.swagger.v3.oas.models.media.ComposedSchema;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.responses.ApiResponses;
import io.swagger.v3.oas.models.tags.Tag;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Function;

/**
 * A utility class for managing the openapi model from injection. It gives access to helper functions
 * for loading resources and implementing the visitor pattern.
 */
public abstract class CommonOpenApiVisitor implements IOpenApiVisitor {

	/**
	 * a value for representing <null> values in stack.
	 */
	private final static Object NULL = new Object();

	/**
	 * Set by acceptOpenApi and read by the doOpenApi steps; they fail with a null pointer if
	 * visiting starts without it.
	 */
	private OpenAPI openApi;

	/**
	 * the stack of formed path segments
	 */
	private Deque<String> contextStackPath = new ArrayDeque<>();

	/**
	 * the stack of path steps
	 */
	private Deque<String> contextStackSegment = new ArrayDeque<>();

	/**
	 * the stack of father models
	 */
	private Deque<Object> contextStackModel = new ArrayDeque<>();

	/**
	 * The resources already loaded
	 */
	private Set<String> loadedModels = new HashSet<>();

	/**
	 * The objects already visited
	 */
	private Map<Object, Object> visited = new IdentityHashMap<>();

	/**
	 * The stacks and the visited map are not shared, so one instance serves one walk at a time.
	 */
	public CommonOpenApiVisitor() {

	}

	final public Object acceptContent(Content content) {
		return visitedIfAbsent(content, this::basicAcceptContent);
	}

	final public Object acceptExample(Example example) {
		return visitedIfAbsent(example, this::basicAcceptExample);
	}

	@Override
	final public Object acceptInfo(Info info) {
		return visitedIfAbsent(info, this::basicAcceptInfo);
	}

	final public Object acceptMediaType(MediaType mediaType) {
		return visitedIfAbsent(mediaType, this::basicAcceptMediaType);
	}

	@Override
	public Object acceptOpenApi(OpenAPI openApi) {
		this.openApi = openApi;
		// Clearing the stacks makes a second acceptOpenApi start at the root, but the visited map
		// is kept, so objects seen in an earlier walk are not visited again.
		contextStackModel.clear();
		contextStackPath.clear();
		contextStackSegment.clear();
		//
		contextStackPath.push("/");
		// Every later path is joined onto "/OpenAPI", so component resources resolve under
		// "/OpenAPI/components/...".
		contextPush("OpenAPI", openApi);
		// The order info, paths, tags, components matters to subclasses that add model items:
		// items added while walking paths are walked again under components.
		doOpenApiInfo();
		doOpenApiPaths();
		doOpenApiTags();
		doOpenApiComponents();
		//
		return null;
	}

	@Override
	final public Object acceptOperation(Operation operation) {
		return visitedIfAbsent(operation, this::basicAcceptOperation);
	}

	@Override
	final public Object acceptParameter(Parameter parameter) {
		return visitedIfAbsent(parameter, this::basicAcceptParameter);
	}

	@Override
	final public Object acceptPathItem(PathItem pathItem) {
		return visitedIfAbsent(pathItem, this::basicAcceptPathItem);
	}

	final public Object acceptRequest(RequestBody body) {
		return visitedIfAbsent(body, this::basicAcceptRequest);
	}

	@Override
	final public Object acceptResponse(ApiResponse response) {
		return visitedIfAbsent(response, this::basicAcceptResponse);
	}

	final public Object acceptResponses(ApiResponses responses) {
		return visitedIfAbsent(responses, this::basicAcceptResponses);
	}

	@Override
	final public Object acceptSchema(Schema<Object> schema) {
		return visitedIfAbsent(schema, this::basicAcceptSchema);
	}

	@Override
	final public Object acceptTag(Tag tag) {
		return visitedIfAbsent(tag, this::basicAcceptTag);
	}

	/**
	 * The BasicContent visitor pattern implementation.
	 * <p>
	 * The basicAccept methods are guaranteed to be called only once for each model object.
	 *
	 * @param content
	 * 		The object to visit.
	 *
	 * @return An optional result.
	 */
	protected Object basicAcceptContent(Content content) {
		// The loop runs on the live content map, so it must not be changed while media types are
		// visited.
		for (Entry<String, MediaType> entry : content.entrySet()) {
			acceptMediaType(entry.getValue());
		}
		return null;
	}

	protected Object basicAcceptExample(Example value) {
		return null;
	}

	/**
	 * The basic Info visitor pattern implementation.
	 * <p>
	 * The basicAccept methods are guaranteed to be called only once for each model object.
	 *
	 * @param value
	 * 		The object to visit.
	 *
	 * @return An optional result.
	 */
	protected Object basicAcceptInfo(Info value) {
		return null;
	}

	protected Object basicAcceptMediaType(MediaType mediaType) {
		if (mediaType.getSchema() != null) {
			acceptSchema(mediaType.getSchema());
		}
		if (mediaType.getExamples() != null) {
			for (Entry<String, Example> entry : mediaType.getExamples().entrySet()) {
				acceptExample(entry.getValue());
			}
		}
		return null;
	}

	/**
	 * The basic Operation visitor pattern implementation.
	 * <p>
	 * The basicAccept methods are guaranteed to be called only once for each model object.
	 *
	 * @param operation
	 * 		The object to visit.
	 */
	protected Object basicAcceptOperation(Operation operation) {
		if (operation.getRequestBody() != null) {
			acceptRequest(operation.getRequestBody());
		}
		if (operation.getResponses() != null) {
			acceptResponses(operation.getResponses());
		}
		return null;
	}

	/**
	 * The basic Parameter visitor pattern implementation.
	 * <p>
	 * The basicAccept methods are guaranteed to be called only once for each model object.
	 *
	 * @param value
	 * 		The object to visit.
	 *
	 * @return An optional result.
	 */
	protected Object basicAcceptParameter(Parameter value) {
		return null;
	}

	/**
	 * The basic PathItem visitor pattern implementation.
	 * <p>
	 * The basicAccept methods are guaranteed to be called only once for each model object.
	 *
	 * @param pathItem
	 * 		The object to visit.
	 */
	protected Object basicAcceptPathItem(PathItem pathItem) {
		// readOperationsMap only holds the methods that have an operation, so the entries are
		// never null.
		for (Entry<HttpMethod, Operation> entry : pathItem.readOperationsMap().entrySet()) {
			Operation operation = entry.getValue();
			acceptOperation(operation);
		}
		return null;
	}

	protected Object basicAcceptRequest(RequestBody value) {
		// A request body given as a reference has no content, so there is nothing to walk.
		if (value.getContent() != null) {
			acceptContent(value.getContent());
		}
		return null;
	}

	/**
	 * The basic Response visitor pattern implementation.
	 * <p>
	 * The basicAccept methods are guaranteed to be called only once for each model object.
	 *
	 * @param value
	 * 		The object to visit.
	 *
	 * @return An optional result.
	 */
	protected Object basicAcceptResponse(ApiResponse value) {
		return null;
	}

	protected Object basicAcceptResponses(ApiResponses responses) {
		// Responses are not pushed on the context, so a nested visit sees the operation's path.
		for (ApiResponse response : responses.values()) {
			acceptResponse(response);
		}
		return null;
	}

	/**
	 * The basic Schema visitor pattern implementation.
	 * <p>
	 * The basicAccept methods are guaranteed to be called only once for each model object.
	 *
	 * @param schema
	 * 		The object to visit.
	 *
	 * @return An optional result.
	 */
	@SuppressWarnings("rawtypes")
	protected Object basicAcceptSchema(Schema<Object> schema) {
		if (schema.getProperties() != null) {
			// The properties are copied first because a subclass may change the schema's property
			// map while its children are visited.
			Map<String, Schema> properties = new HashMap<>(schema.getProperties());
			for (Entry<String, Schema> entry : properties.entrySet()) {
				try {
					// The key is the segment but the parent schema is the model, so
					// contextPeekModel returns the owner of the property.
					contextPush(entry.getKey(), schema);
					acceptSchema(entry.getValue());
				} finally {
					contextPop();
				}
			}
		}
		if (schema.getNot() != null) {
			try {
				contextPush("not", schema);
				acceptSchema(schema.getNot());
			} finally {
				contextPop();
			}
		}
		// additionalProperties may also be a Boolean; only a schema value is walked.
		if (schema.getAdditionalProperties() instanceof Schema) {
			try {
				contextPush("additional", schema);
				acceptSchema((Schema) schema.getAdditionalProperties());
			} finally {
				contextPop();
			}
		}
		if (schema instanceof ComposedSchema) {
			ComposedSchema composed = (ComposedSchema) schema;
			if (composed.getAllOf() != null) {
				try {
					contextPush("allOf", schema);
					for (Schema childSchema : composed.getAllOf()) {
						acceptSchema(childSchema);
					}
				} finally {
					contextPop();
				}
			}
			if (composed.getAnyOf() != null) {
				try {
					contextPush("anyOf", schema);
					for (Schema childSchema : composed.getAnyOf()) {
						acceptSchema(childSchema);
					}
				} finally {
					contextPop();
				}
			}
			if (composed.getOneOf() != null) {
				try {
					contextPush("oneOf", schema);
					for (Schema childSchema : composed.getOneOf()) {
						acceptSchema(childSchema);
					}
				} finally {
					contextPop();
				}
			}
		}
		if (schema instanceof ArraySchema) {
			ArraySchema array = (ArraySchema) schema;
			if (array.getItems() != null) {
				try {
					contextPush("items", schema);
					acceptSchema((Schema) array.getItems());
				} finally {
					contextPop();
				}
			}
		}
		return null;
	}

	/**
	 * The basic Tag visitor pattern implementation.
	 * <p>
	 * The basicAccept methods are guaranteed to be called only once for each model object.
	 *
	 * @param value
	 * 		The object to visit.
	 *
	 * @return An optional result.
	 */
	protected Object basicAcceptTag(Tag value) {
		return null;
	}

	protected Object contextPeekModel() {
		return contextStackModel.peek();
	}

	protected String contextPeekPath() {
		return contextStackPath.peek();
	}

	protected String contextPeekSegment() {
		return contextStackSegment.peek();
	}

	/**
	 * Must mirror contextPush exactly; each push needs one pop, so pushes go with try/finally.
	 */
	protected void contextPop() {
		contextStackSegment.pop();
		contextStackModel.pop();
		contextStackPath.pop();
	}

	protected void contextPush(String segment, Object model) {
		contextStackSegment.push(segment);
		// ArrayDeque rejects null, so a missing model is stored as the NULL marker;
		// contextPeekModel then returns that marker, not null.
		contextStackModel.push(model != null ? model : NULL);
		// The full path is built from the parent path, e.g. "/OpenAPI" plus "info" gives
		// "/OpenAPI/info".
		contextStackPath.push(PathTools.join(contextStackPath.peek(), segment));
	}

	protected void doOpenApiComponents() {
		Components components = openApi.getComponents();
		if (components != null) {
			contextPush("components", components);
			try {
				doOpenApiComponentsSchemas(components);
				doOpenApiComponentsExamples(components);
				doOpenApiComponentsRequestBodies(components);
				doOpenApiComponentsResponses(components);
			} finally {
				contextPop();
			}
		}
	}

	protected void doOpenApiComponentsExamples(Components components) {
		if (components.getExamples() != null) {
			// The maps are copied because visiting may add entries to the components while they
			// are iterated.
			Map<String, Example> examples = new HashMap<>(components.getExamples());
			try {
				contextPush("examples", examples);
				for (Entry<String, Example> entry : examples.entrySet()) {
					acceptExample(entry.getValue());
				}
			} finally {
				contextPop();
			}
		}
	}

	protected void doOpenApiComponentsRequestBodies(Components components) {
		if (components.getRequestBodies() != null) {
			Map<String, RequestBody> requestBodies = new HashMap<>(components.getRequestBodies());
			try {
				contextPush("requestBodies", requestBodies);
				for (Entry<String, RequestBody> entry : requestBodies.entrySet()) {
					acceptRequest(entry.getValue());
				}
			} finally {
				contextPop();
			}
		}
	}

	protected void doOpenApiComponentsResponses(Components components) {
		if (components.getResponses() != null) {
			Map<String, ApiResponse> responses = new HashMap<>(components.getResponses());
			try {
				contextPush("responses", responses);
				for (Entry<String, ApiResponse> entry : responses.entrySet()) {
					try {
						contextPush(entry.getKey(), entry.getValue());
						acceptResponse(entry.getValue());
					} finally {
						contextPop();
					}
				}
			} finally {
				contextPop();
			}
		}
	}

	protected void doOpenApiComponentsSchemas(Components components) {
		if (components.getSchemas() != null) {
			Map<String, Schema> schemas = new HashMap<>(components.getSchemas());
			try {
				contextPush("schemas", schemas);
				for (Entry<String, Schema> entry : schemas.entrySet()) {
					try {
						contextPush(entry.getKey(), entry.getValue());
						acceptSchema(entry.getValue());
					} finally {
						contextPop();
					}
				}
			} finally {
				contextPop();
			}
		}
	}

	protected void doOpenApiInfo() {
		try {
			// Pushed even when info is null; the NULL marker keeps the stacks balanced.
			contextPush("info", openApi.getInfo());
			acceptInfo(openApi.getInfo());
		} finally {
			contextPop();
		}
	}

	protected void doOpenApiPaths() {
		Paths paths = openApi.getPaths();
		if (paths != null) {
			try {
				contextPush("paths", paths);
				// Unlike the other sections, paths are iterated live, so a visitor replacing a
				// path item must not add new keys here.
				for (Entry<String, PathItem> entry : paths.entrySet()) {
					try {
						contextPush(entry.getKey(), entry.getValue());
						acceptPathItem(entry.getValue());
					} finally {
						contextPop();
					}
				}
			} finally {
				contextPop();
			}
		}
	}

	protected void doOpenApiTags() {
		if (openApi.getTags() != null) {
			List<Tag> tags = new ArrayList<>(openApi.getTags());
			try {
				contextPush("tags", tags);
				for (Tag tag : tags) {
					try {
						// The tag name becomes a path segment; a null name would reach
						// PathTools.join.
						contextPush(tag.getName(), tag);
						acceptTag(tag);
					} finally {
						contextPop();
					}
				}
			} finally {
				contextPop();
			}
		}
	}

	/**
	 * @return The class loader used to load additional resources.
	 */
	protected ClassLoader getClassLoader() {
		// The context class loader is preferred so resources from the application are found.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (classLoader == null) {
			classLoader = ClassLoader.getSystemClassLoader();
		}
		return classLoader;
	}

	protected ObjectMapper getObjectMapper() {
		return Json.mapper();
	}

	public OpenAPI getOpenApi() {
		return openApi;
	}

	/**
	 * A description is an escape only when it is a String starting with "@"; null and other types
	 * are never escapes.
	 */
	protected boolean isEscape(Object description) {
		return description instanceof String && ((String) description).startsWith("@");
	}

	/**
	 * Load the resource from resources.
	 *
	 * @param resource
	 * 		The path to the resource.
	 *
	 * @return The content of the resource.
	 */
	protected Object loadBasic(String resource) throws IOException {
		// Class loader resource names take no leading "/", so it is removed first.
		resource = PathTools.withoutLeadingSeparator(resource);
		try (InputStream is = getClassLoader().getResourceAsStream(resource)) {
			if (is == null) {
				throw new FileNotFoundException();
			}
			if (resource.endsWith(".json")) {
				return getObjectMapper().readValue(is, JsonNode.class);
			} else if (resource.endsWith(".md")) {
				return StreamTools.getString(is, StandardCharsets.UTF_8);
			}
			// Only ".json" (as a JsonNode) and ".md" (as UTF-8 text) are supported; any other
			// ending is an error.
			throw new IOException("<resource " + resource + " not supported>");
		}
	}

	/**
	 * @param resource
	 * 		The resource path to load the models definition from.
	 * @param clazz
	 * 		The expected model class.
	 * @param <T>
	 * 		The type of the expected model class.
	 *
	 * @return The model instance.
	 */
	protected <T> T loadModel(String resource, Class<T> clazz) {
		// The check uses the name as given, before the separator is removed, so "/a" and "a" count
		// as two names. A repeated name returns null, which callers treat as not found.
		if (!loadedModels.add(resource)) {
			return null; // already loaded
		}
		resource = PathTools.withoutLeadingSeparator(resource);
		// A model lives in a folder, e.g. "/OpenAPI/tags/pet" loads
		// "OpenAPI/tags/pet/object.json".
		resource = PathTools.join(resource, "object.json");
		try (InputStream is = getClassLoader().getResourceAsStream(resource)) {
			return (is == null) ? null : Json.mapper().readValue(is, clazz);
		} catch (Exception e) {
			throw ExceptionTools.wrap(e);
		}
	}

	/**
	 * Load the resource from resources with respect to the current path and handle IO errors
	 * gracefully.
	 *
	 * @param resource
	 * 		The relative path to the resource.
	 *
	 * @return The content of the resource, <code>null</code> if not found.
	 */
	protected Object loadObject(String resource) {
		// The name is tried as given first, then relative to the current context path. Any
		// failure, including a parse error, ends in null.
		try {
			return loadBasic(resource);
		} catch (Exception e) {
			try {
				// e.g. "x.md" under the context "/OpenAPI/paths" is tried as
				// "/OpenAPI/paths/x.md".
				String absolute = PathTools.join(contextPeekPath(), resource);
				return loadBasic(absolute);
			} catch (Exception inner) {
				return null;
			}
		}
	}

	protected String loadString(String resource) {
		return (String) loadObject(resource);
	}

	public void setOpenApi(OpenAPI openApi) {
		this.openApi = openApi;
	}

	@SuppressWarnings("unchecked")
	protected <M, R> R visitedIfAbsent(M model, Function<M, R> accept) {
		// containsKey is needed because results may be null. A model already in progress is also
		// found here, so cycles end and the caller gets null.
		if (visited.containsKey(model)) {
			return (R) visited.get(model);
		}
		visited.put(model, null);
		R result = accept.apply(model);
		visited.put(model, result);
		return result;
	}

}
