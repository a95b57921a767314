/*
 * Base for the widget deserializers; it keeps the WidgetModule given at construction for
 * subclasses to read through getModule.
 */
package de.obvara.widget.json;

import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

public abstract class CommonWidgetDeserializer<T> extends StdDeserializer<T> {

	private final WidgetModule module;

	public CommonWidgetDeserializer(WidgetModule module, Class<T> t) {
		super(t);
		this.module = module;
	}

	public WidgetModule getModule() {
		return module;
	}
}
