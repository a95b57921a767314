/*
 * Jackson module that registers the serializers and deserializers for the widget model types, so a
 * mapper configured with it can read and write whole widget definitions. Those include nested
 * actions, icons and styled text.
 */
package de.obvara.widget.json;

import com.fasterxml.jackson.databind.module.SimpleModule;

import de.obvara.widget.model.ActionSpec;
import de.obvara.widget.model.IWidgetDefinition;
import de.obvara.widget.model.IconDefinition;
import de.obvara.widget.model.StyledTextDefinition;
import de.obvara.widget.model.WidgetDefinition;

/**
 * This module provides the needed serializers and deserializers to
 * serialize a {@link WidgetDefinition}.
 * 
 */
public class WidgetModule extends SimpleModule {

	public WidgetModule() {

		// serializers
		addSerializer(new ActionSpecSerializer(this));
		addSerializer(new IconDefinitionSerializer());
		addSerializer(new StyledTextDefinitionSerializer());
		// The action and widget-definition serializers receive this module, while the icon and
		// styled-text serializers are built without it.
		addSerializer(new WidgetDefinitionSerializer(this));

		// deserializers
		addDeserializer(IWidgetDefinition.class, new WidgetDefinitionDeserializer(this));
		// IWidgetDefinition and WidgetDefinition each get their own WidgetDefinitionDeserializer
		// instance, so a value declared by the interface type is read the same way as one declared
		// by the concrete class.
		addDeserializer(WidgetDefinition.class, new WidgetDefinitionDeserializer(this));
		addDeserializer(ActionSpec.class, new ActionSpecDeserializer(this));
		addDeserializer(IconDefinition.class, new IconDefinitionDeserializer());
		addDeserializer(StyledTextDefinition.class, new StyledTextDefinitionDeserializer());

	}

}
