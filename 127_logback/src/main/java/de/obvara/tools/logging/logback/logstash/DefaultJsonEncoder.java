package de.obvara.tools.logging.logback.logstash;

/**
 * Encode messages using logstash json format, including the named value
 * arguments of the event.
 */
public class DefaultJsonEncoder extends ConfigurableLoggingEventJsonEncoder {

	public DefaultJsonEncoder() {
		// Registering in the constructor means the arguments provider is present before any
		// configured providers are appended.
		init();
	}

	protected void init() {
		getProviders().addProvider(new ArgumentsJsonProvider());
	}
}
