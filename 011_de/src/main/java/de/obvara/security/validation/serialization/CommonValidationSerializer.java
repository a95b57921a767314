package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.databind.ser.std.StdSerializer;

/**
 * A common base for all validation result type serializers.
 * 
 * @param <T>
 *            The supported type
 */
public abstract class CommonValidationSerializer<T> extends
		StdSerializer<T> {

	/**
	 * Shared module that supplies date formatting and output options to every serializer built
	 * with it.
	 */
	private final ValidationNodeModule module;

	/**
	 * The module is kept as given. A null module only fails later, when getModule() is used.
	 */
	public CommonValidationSerializer(ValidationNodeModule module, Class<T> type) {
		super(type);
		this.module = module;
	}

	public ValidationNodeModule getModule() {
		return module;
	}
}
