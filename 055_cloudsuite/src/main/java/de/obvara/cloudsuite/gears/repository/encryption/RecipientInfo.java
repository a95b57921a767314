/*
 * Base of recipient entries in encryption info. Jackson writes them with a type property taken
 * from getType, and RecipientInfoTypeIdResolver maps that property back to a class.
 */
package de.obvara.cloudsuite.gears.repository.encryption;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, property = "type", include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(RecipientInfoTypeIdResolver.class)
public abstract class RecipientInfo {

	public RecipientInfo() {
	}

	@JsonIgnore
	public abstract String getType();

}
