package de.obvara.security.validation;

/**
 * An {@link ParametersOrigin} describes an {@link IOrigin} taken from a
 * collected parameter of the {@link IValidationEnvironment}. Other than
 * {@link URLOrigin} or {@link EmbeddedOrigin} , {@link ParametersOrigin} does
 * not describe the location of the collected data in the signed document, but
 * rather where in the {@link IValidationEnvironment} the data was gathered.
 */
public class ParametersOrigin extends Origin {
}
