package de.obvara.tools.observation.api;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.valueholder.INamedValue;
import de.obvara.tools.valueholder.NamedValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link Observation} represents a noteworthy event within an application.
 * <p>
 * The observation is derived from an {@link IMessage} an will (usually, see
 * below) be communicated through the logging infrastructure. The "raw" message
 * will be recorded in the event as defined by the logging events in order to
 * represent the event in the usual logging, without any additional information.
 * <p>
 * Additional information will be added to the Observation. This information can
 * be used for reports or other kind of printing definitions. Whereas the
 * Observation can be send as part of the usual logging process, the additional
 * information has to be accessed through special techniques (like custom
 * appenders for logback).
 */
public class Observation {

	public static class ObservationBuilder {
		/**
		 * The builder fills a single instance, so every call to build returns the same Observation
		 * and later calls keep changing it.
		 */
		private Observation value = new Observation();

		public Observation build() {
			return value;
		}

		public ObservationBuilder message(IMessage message) {
			value.setMessage(message);
			return this;
		}

		public ObservationBuilder put(String pName,
				Object pValue) {
			// Properties are appended, so putting a name twice keeps both entries, and lookups by
			// name return the first one.
			value.getProperties().add(new NamedValue(pName, pValue));
			return this;
		}

		public ObservationBuilder putAll(
				Map<String, Object> pValues) {
			if (pValues != null) {
				for (Map.Entry<String, Object> entry : pValues.entrySet()) {
					put(entry.getKey(), entry.getValue());
				}
			}
			return this;
		}

		public ObservationBuilder source(String source) {
			value.setSource(source);
			return this;
		}

	}

	private static String CategoryPrefix = "observation";

	/**
	 * The name of the property that contain the event source
	 */
	static final public String PROP_SOURCE = "source";

	/**
	 * The name of the property that contain the event code
	 */
	static final public String PROP_CODE = "code";

	/**
	 * The name of the property that contains the event text
	 */
	static final public String PROP_TEXT = "text";

	/**
	 * The name of the property that contains the creation timestamp of the
	 * event. This property will be present in every event.
	 */
	static final public String PROP_CREATED = "created";

	public static ObservationBuilder builder() {
		return new ObservationBuilder();
	}

	private String source;

	private IMessage message;

	private final List<INamedValue> properties = new ArrayList<>();

	public Observation() {
		super();

		// Every observation carries its creation time in milliseconds as the first property,
		// before code, text or source.
		putProperty(PROP_CREATED, System.currentTimeMillis());
	}

	public IMessage getMessage() {
		return message;
	}

	/**
	 * The properties of this Observation.
	 * 
	 * @return The properties of this Observation.
	 */
	public List<INamedValue> getProperties() {
		return properties;
	}

	protected Object[] getPropertiesArray() {
		// The array is sized to the list, so toArray fills it rather than allocating a new one.
		return getProperties().toArray(
				new Object[getProperties().size()]);
	}

	/**
	 * Get the value of the property identified by pName.
	 * 
	 * @param pName
	 *            The name to access
	 * 
	 * @return The value of the property.
	 */
	public Object getProperty(String pName) {
		for (INamedValue namedValue : properties) {
			// The first property with a matching name wins, and a missing name yields null.
			if (namedValue.getName().equals(pName)) {
				return namedValue.get();
			}
		}
		return null;
	}

	/**
	 * The logical source ("category") of the event. This may be used to
	 * structurally organize different information ranges.
	 * 
	 * @return The source of this Observation.
	 */
	public String getSource() {
		return source;
	}

	/**
	 * Publish this message via the logging infrastructure.
	 * <p>
	 * If every statement in the {@link #getProperties()} is parameterized in
	 * the {@link #getMessage()}, the {@link Logger} should find this event as
	 * well.
	 */
	public void publish() {
		// With no source set, the category becomes "observation.null".
		String category = CategoryPrefix + "." + getSource();
		Logger logger = LoggerFactory.getLogger(category);
		// The properties are passed as log arguments so that an ObservationAppender can pick the
		// named values out of the event again.
		logger.info(getMessage().getString(), getPropertiesArray()); //$NON-NLS-1$
	}

	/**
	 * Add a property to this Observation
	 * 
	 * @param pName
	 * @param pValue
	 */
	public void putProperty(String pName, Object pValue) {
		properties.add(new NamedValue(pName, pValue));
	}

	public void setMessage(IMessage message) {
		this.message = message;
		// The message must not be null. Each call appends another code and text property instead
		// of replacing earlier ones.
		putProperty(PROP_CODE, message.getCode());
		String messageString = message.getString();
		putProperty(PROP_TEXT, messageString);
	}

	public void setSource(String source) {
		this.source = source;
		// Calling this again appends a second source property, and getProperty still returns the
		// first one.
		putProperty(PROP_SOURCE, source);
	}

}
