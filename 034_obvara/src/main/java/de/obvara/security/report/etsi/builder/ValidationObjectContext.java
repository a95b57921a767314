/*
 * Keeps ETSI validation objects grouped by the object they describe, so builders that meet the
 * same source object share one validation object. getOrCreateValidationObject looks up the map and
 * calls the supplier only on a miss, storing its result. getValidationObject only looks up.
 * getValidationObjects hands out the whole collection for the final report.
 */
package de.obvara.security.report.etsi.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.etsi.uri._019102.v1_2.ValidationObjectType;

public class ValidationObjectContext implements IValidationObjectContext {

	/**
	 * Keys are matched by equals and hashCode. Each list keeps insertion order, and lookups return
	 * its first element.
	 */
	private Map<Object, List<ValidationObjectType>> validationObjects = new HashMap<>();

	protected void addValidationObject(Object baseObject, ValidationObjectType validationObject) {
		List<ValidationObjectType> validationObjectList = validationObjects.get(baseObject);
		if (validationObjectList == null) {
			validationObjectList = new ArrayList<>();
			validationObjects.put(baseObject, validationObjectList);
		}
		validationObjectList.add(validationObject);
	}

	@Override
	public ValidationObjectType getOrCreateValidationObject(Object baseObject,
			Supplier<ValidationObjectType> supplier) {
		List<ValidationObjectType> values = validationObjects.get(baseObject);
		if (values == null) {
			// If the supplier throws, nothing is stored, so the next call for this key tries
			// again.
			ValidationObjectType validationObject = supplier.get();
			addValidationObject(baseObject, validationObject);
			return validationObject;
		}
		return values.iterator().next();
	}

	@Override
	public Optional<ValidationObjectType> getValidationObject(Object baseObject) {
		List<ValidationObjectType> values = validationObjects.get(baseObject);
		if (values == null || values.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(values.iterator().next());
	}

	@Override
	public Map<Object, List<ValidationObjectType>> getValidationObjects() {
		// Shallow copy: the map is new, but the lists are the context's own.
		return new HashMap<>(validationObjects);
	}

}
