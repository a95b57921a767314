/*
 * Gives pattern layouts the name of the current Zone, read when each event is formatted rather
 * than taken from the event.
 */
package de.obvara.tools.logging.logback;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

import de.obvara.tools.zones.Zone;

public class ZoneConverter extends ClassicConverter {

	@Override
	public String convert(ILoggingEvent event) {
		return Zone.getCurrent().getName();
	}

}
