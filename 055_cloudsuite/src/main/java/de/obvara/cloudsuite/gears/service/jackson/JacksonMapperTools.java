/*
 * Builds the ObjectMapper served to JAX-RS, wired to a repository. The repository and a
 * RepositoryTransportItemLocatorFactory are stored as shared context attributes on the
 * deserialization config. From there, JacksonTools and the transport deserializers read them back
 * during every read. The gears, widget, widget extension and validation modules are registered. A
 * HandlerInstantiator supplies TransportItemDeserializer with a repository callback.
 */
package de.obvara.cloudsuite.gears.service.jackson;

import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.ContextAttributes;
import com.fasterxml.jackson.databind.cfg.HandlerInstantiator;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.TypeResolverBuilder;

import de.obvara.cloudsuite.flow.json.GearsModule;
import de.obvara.cloudsuite.gears.core.service.common.jackson.TransportDocumentLocatorDeserializer;
import de.obvara.cloudsuite.gears.core.service.common.jackson.TransportItemDeserializer;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.security.validation.serialization.ValidationNodeModule;
import de.obvara.widget.json.WidgetModule;

public final class JacksonMapperTools {

	public static ObjectMapper createObjectMapper(IRepository repository) {
		ObjectMapper mapper = new ObjectMapper();
		// Lets objects with no serializable properties be written as {} instead of failing.
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		DeserializationConfig dc = mapper.getDeserializationConfig();
		// ContextAttributes and the config are immutable, so each with or set call returns a new
		// instance that must be reassigned. The final config only takes effect through setConfig.
		ContextAttributes attrs = ContextAttributes.getEmpty();
		attrs = JacksonTools.setRepository(attrs, repository);
		RepositoryTransportItemLocatorFactory locatorFactory = new RepositoryTransportItemLocatorFactory();
		attrs = TransportDocumentLocatorDeserializer.setLocatorFactory(attrs,
				locatorFactory);
		dc = dc.with(attrs);
		mapper.setConfig(dc);
		mapper.registerModule(new GearsModule());
		mapper.registerModule(new WidgetModule());
		mapper.registerModule(new WidgetExtensionModule());
		mapper.registerModule(new ValidationNodeModule());
		// Jackson asks this for handler classes named in annotations, and a null return makes
		// Jackson instantiate the class itself. So only TransportItemDeserializer gets a custom
		// instance, created anew on each call, with a callback that links items to existing
		// repository entries.
		mapper.setHandlerInstantiator(new HandlerInstantiator() {

			@Override
			public JsonDeserializer<?> deserializerInstance(
					DeserializationConfig config, Annotated annotated,
					Class<?> deserClass) {
				if (deserClass == TransportItemDeserializer.class) {
					return new TransportItemDeserializer(
							new RepositoryTransportItemDeserializerCallback());
				}
				return null;
			}

			@Override
			public KeyDeserializer keyDeserializerInstance(
					DeserializationConfig config, Annotated annotated,
					Class<?> keyDeserClass) {
				return null;
			}

			@Override
			public JsonSerializer<?> serializerInstance(
					SerializationConfig config, Annotated annotated,
					Class<?> serClass) {
				return null;
			}

			@Override
			public TypeIdResolver typeIdResolverInstance(
					MapperConfig<?> config, Annotated annotated,
					Class<?> resolverClass) {
				return null;
			}

			@Override
			public TypeResolverBuilder<?> typeResolverBuilderInstance(
					MapperConfig<?> config, Annotated annotated,
					Class<?> builderClass) {
				return null;
			}
		});
		return mapper;
	}

	/**
	 * Static helpers only; the class cannot be instantiated.
	 */
	private JacksonMapperTools() {
		super();
	}

}
