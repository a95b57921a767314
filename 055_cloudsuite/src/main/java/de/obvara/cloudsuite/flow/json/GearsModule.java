/*
 * Jackson module that registers how locators and argument maps are written and read. IArgs values
 * are turned into another Java form by ArgsToJavaConverter before Jackson writes that form, and
 * JSON read as that form is turned back into IArgs by JavaToArgsConverter.
 */
package de.obvara.cloudsuite.flow.json;

import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.deser.std.StdDelegatingDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdDelegatingSerializer;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jackson.ArgsToJavaConverter;
import de.obvara.tools.jackson.JavaToArgsConverter;
import de.obvara.tools.jackson.LocatorContentSerializer;
import de.obvara.tools.locator.ILocator;

public class GearsModule extends SimpleModule {

	public GearsModule() {
		// The raw casts bypass the generic type check of addSerializer and addDeserializer for
		// these registrations.
		addSerializer(ILocator.class, (JsonSerializer) new LocatorContentSerializer());
		addSerializer(IArgs.class, (JsonSerializer) new StdDelegatingSerializer(new ArgsToJavaConverter()));
		addDeserializer(IArgs.class, (JsonDeserializer) new StdDelegatingDeserializer(new JavaToArgsConverter()));
	}

}
