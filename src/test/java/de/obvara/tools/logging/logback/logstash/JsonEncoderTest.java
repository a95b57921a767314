package de.obvara.tools.logging.logback.logstash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.tools.valueholder.NamedValue;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.logstash.logback.composite.JsonProvider;
import net.logstash.logback.composite.loggingevent.MessageJsonProvider;

import org.junit.jupiter.api.Test;

class JsonEncoderTest {

	/**
	 * The message has two placeholders; any further arguments stay only in the argument array.
	 */
	static LoggingEvent event(LoggerContext context, Object... args) {
		return new LoggingEvent(JsonEncoderTest.class.getName(), context.getLogger("test"), Level.INFO,
				"signed {} for {}", null, args);
	}

	@Test
	void eventWrittenWithNamedArguments() throws Exception {
		LoggerContext context = new LoggerContext();
		DefaultJsonEncoder encoder = new DefaultJsonEncoder();
		encoder.setContext(context);
		encoder.setProviders(List.<JsonProvider> of(new MessageJsonProvider()));
		encoder.start();
		// With only MessageJsonProvider, exactly three fields appear: message, user and count. The
		// plain string fills the first placeholder and adds no field.
		byte[] bytes = encoder.encode(event(context, "plain", new NamedValue<>("user", "bob"),
				new NamedValue<>("count", 3)));
		JsonNode json = new ObjectMapper().readTree(new String(bytes, StandardCharsets.UTF_8));
		assertEquals("bob", json.get("user").asText());
		assertEquals(3, json.get("count").asInt());
		assertTrue(json.get("message").asText().startsWith("signed plain for "));
		assertEquals(3, json.size());
	}

	@Test
	void argumentsObjectOnlyForNamedValuesAndFailedValueMarked() throws Exception {
		LoggerContext context = new LoggerContext();
		ArgumentsJsonProvider provider = new ArgumentsJsonProvider();
		provider.setFieldName("args");
		StringWriter out = new StringWriter();
		JsonGenerator generator = new ObjectMapper().getFactory().createGenerator(out);
		generator.writeStartObject();
		// no named value: no empty "args" object
		provider.writeTo(generator, event(context, "plain"));
		// an empty bean fails to serialize and is written as "<error>"
		provider.writeTo(generator, event(context, "plain", new NamedValue<>("key", new Object())));
		generator.writeEndObject();
		generator.flush();
		// Only the second call wrote anything, since the first had no named value and left no
		// field.
		assertEquals("{\"args\":{\"key\":\"<error>\"}}", out.toString());
	}
}
