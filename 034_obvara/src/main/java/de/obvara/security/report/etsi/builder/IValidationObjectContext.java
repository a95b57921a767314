/*
 * Declares the registry that builders share to find or register validation objects, keyed by the
 * source object those validation objects describe.
 */
package de.obvara.security.report.etsi.builder;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.etsi.uri._019102.v1_2.ValidationObjectType;

/**
 * A common context among builders collecting known ValidationObjects.
 *
 */
public interface IValidationObjectContext {

	Optional<ValidationObjectType> getValidationObject(Object o);

	ValidationObjectType getOrCreateValidationObject(Object o, Supplier<ValidationObjectType> supplier);

	Map<Object, List<ValidationObjectType>> getValidationObjects();

}
