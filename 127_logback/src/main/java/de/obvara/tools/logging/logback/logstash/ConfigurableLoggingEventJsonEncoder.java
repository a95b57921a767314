/*
 * Lets a configuration hand a list of JSON providers to the composite encoder.
 */
package de.obvara.tools.logging.logback.logstash;

import java.util.List;

import net.logstash.logback.composite.JsonProvider;
import net.logstash.logback.encoder.LoggingEventCompositeJsonEncoder;

public class ConfigurableLoggingEventJsonEncoder extends LoggingEventCompositeJsonEncoder {

	public void setProviders(List<JsonProvider> providers) {
		// Appends each provider to those already registered.
		for (JsonProvider jsonProvider : providers) {
			getProviders().addProvider(jsonProvider);
		}
	}
}
