/*
 * Reads the POE time from the POE provisioning of a timestamp validation object as an Instant, or
 * empty when any step is missing.
 */
package de.obvara.security.report.etsi.view;

import java.time.Instant;
import java.util.Optional;

import org.etsi.uri._019102.v1_2.ValidationObjectType;

public class TimestampObjectView extends ValidationObjectView {

	public TimestampObjectView(ValidationObjectType validationObject) {
		super(validationObject);
	}

	public Optional<Instant> getTimestampValue() {
		return Optional.ofNullable(getValidationObject()).map(vo -> vo.getPOEProvisioning()).map(p -> p.getPOETime())
				.map(pt -> pt.toGregorianCalendar().toInstant());
	}

}
