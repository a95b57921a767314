/*
 * Base of encryption algorithm descriptions. Jackson writes them with a type property whose value
 * comes from getType, and EncryptionAlgorithmTypeIdResolver maps that value back to a class.
 */
package de.obvara.cloudsuite.gears.repository.encryption;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, property = "type", include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(EncryptionAlgorithmTypeIdResolver.class)
abstract public class EncryptionAlgorithm {

	@JsonIgnore
	abstract public String getType();

}
