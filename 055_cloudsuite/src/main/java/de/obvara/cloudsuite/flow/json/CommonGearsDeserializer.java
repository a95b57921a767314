/*
 * Base for Jackson deserializers that keep the GearsModule they were built with and hand it to
 * subclasses through getModule.
 */
package de.obvara.cloudsuite.flow.json;

import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

public abstract class CommonGearsDeserializer<T> extends StdDeserializer<T> {

	private final GearsModule module;

	public CommonGearsDeserializer(GearsModule module, Class<T> vc) {
		super(vc);
		this.module = module;
	}

	public GearsModule getModule() {
		return module;
	}
}
