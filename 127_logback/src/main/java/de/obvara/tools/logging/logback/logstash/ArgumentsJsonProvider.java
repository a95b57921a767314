package de.obvara.tools.logging.logback.logstash;

import ch.qos.logback.classic.spi.ILoggingEvent;

import com.fasterxml.jackson.core.JsonGenerator;

import de.obvara.tools.valueholder.INamedValue;

import java.io.IOException;

import net.logstash.logback.composite.AbstractFieldJsonProvider;
import net.logstash.logback.composite.FieldNamesAware;
import net.logstash.logback.fieldnames.LogstashFieldNames;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A json provider for the {@link INamedValue} arguments of a logging event.
 */
public class ArgumentsJsonProvider extends AbstractFieldJsonProvider<ILoggingEvent>
		implements FieldNamesAware<LogstashFieldNames> {

	private static final Logger Log = LoggerFactory.getLogger(ArgumentsJsonProvider.class);

	/**
	 * Construct a new ArgumentsJsonProvider
	 */
	public ArgumentsJsonProvider() {
	}

	@Override
	public void setFieldNames(LogstashFieldNames fieldNames) {
		setFieldName(fieldNames.getArguments());
	}

	/**
	 * Writes each {@link INamedValue} in the event arguments as a field. If
	 * {@link #getFieldName()} is set, the fields are embedded in a json object
	 * with that name.
	 *
	 * If there are no {@link INamedValue} arguments in the event, nothing is
	 * written.
	 */
	@Override
	public void writeTo(JsonGenerator generator, ILoggingEvent event) throws IOException {
		Object[] args = event.getArgumentArray();
		if (args == null || args.length == 0) {
			return;
		}
		// The wrapping object is opened lazily so that events without named values leave no empty
		// object behind.
		boolean hasWrittenFieldName = false;
		for (Object object : args) {
			if (object instanceof INamedValue) {
				// With a null field name, the values are written directly into the enclosing json
				// object.
				if (!hasWrittenFieldName && getFieldName() != null) {
					generator.writeObjectFieldStart(getFieldName());
					hasWrittenFieldName = true;
				}

				INamedValue namedValue = (INamedValue) object;
				// String.valueOf turns a null name into the field name "null" rather than failing.
				generator.writeFieldName(String.valueOf(namedValue.getName()));
				try {
					generator.writeObject(namedValue.get());
				} catch (IOException e) {
					// A failed value is replaced by "<error>" so the field name already written
					// still gets a value.
					Log.warn("failed to serialize {}", namedValue.get());
					generator.writeObject("<error>");
				}
			}
		}

		// Closes the object only if one was opened above, keeping start and end balanced.
		if (hasWrittenFieldName) {
			generator.writeEndObject();
		}
	}
}
