package de.obvara.tools.observation.micrometer;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

import de.obvara.tools.string.StringTools;
import de.obvara.tools.valueholder.INamedValue;
import de.obvara.tools.valueholder.NamedValue;

import io.micrometer.core.instrument.Meter;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tag;
import io.micrometer.core.instrument.Timer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A logback appender that manages timer-based performance monitors to measure the time taken for
 * events to occur.
 */
@Component
public class MicrometerAppender extends UnsynchronizedAppenderBase<ILoggingEvent> {

	/**
	 * A container that associates a timer name with a {@link Timer.Sample}, used to measure and manage
	 * the execution time of events.
	 */
	public record TimerContainer(String timerName, Timer.Sample sample, long creationTime) {
	}

	/**
	 * A unique identifier for a specific {@link Timer.Sample}.
	 */
	public record TimerIdentifier(String id, String operation, String step) {
	}

	private static final Set<String> REQUIRED_OBSERVATION_KEYS =
			Set.of("id", "source", "created", "operation", "subcode");

	private static final Set<String> IGNORED_TAG_OBSERVATION_KEYS =
			Set.of("text", "app", "created", "id", "source", "code", "subcode");

	private static final String CODE_START = "start";

	private static final String CODE_OK = "ok";

	private static final String CODE_CANCEL = "cancel";

	private static final String CODE_FAIL = "fail";

	private static final String OUTCOME_TAG_NAME = "outcome";

	private static final int DEFAULT_CLEANUP_THRESHOLD = 1000;

	private static final Duration DEFAULT_MAX_TIMER_AGE = Duration.ofMinutes(30);

	private static final Duration DEFAULT_DISTRIBUTION_STATISTIC_EXPIRY = Duration.ofSeconds(10);

	private static final int DEFAULT_DISTRIBUTION_STATISTIC_BUFFER_LENGTH = 2;


	/**
	 * Thread-safe storage for timer containers associated with unique identifiers.
	 */
	private final Map<TimerIdentifier, TimerContainer> timeContainersByIdentifier =
			new ConcurrentHashMap<>();

	/**
	 * Logger for this class.
	 */
	private final Logger Log = LoggerFactory.getLogger(getClass());

	/**
	 * Represents the maximum allowable age for a given timer.
	 */
	private Duration maxTimerAge = DEFAULT_MAX_TIMER_AGE;

	/**
	 * The duration after which the distribution statistics will expire if not updated.
	 */
	private Duration distributionStatisticExpiry = DEFAULT_DISTRIBUTION_STATISTIC_EXPIRY;

	/**
	 * Defines the number of stored timers at which expired timers are cleaned up
	 * within the {@link MicrometerAppender}.
	 */
	private int cleanupThreshold = DEFAULT_CLEANUP_THRESHOLD;

	/**
	 * Defines the maximum number of unpublished distribution statistics buffers.
	 */
	private int distributionStatisticBufferLength = DEFAULT_DISTRIBUTION_STATISTIC_BUFFER_LENGTH;

	/**
	 * Represents a meter registry for capturing metric information.
	 */
	@Autowired
	private MeterRegistry meterRegistry;

	/**
	 * Appends an observation event as a performance monitor.
	 * <p>
	 * This method handles "start" and "finish" events, interpreting the given {@link ILoggingEvent}
	 * based on specific attributes in the event.
	 * </p>
	 *
	 * @param iLoggingEvent The logging event containing details of the observation.
	 */
	@Override
	public void append(final ILoggingEvent iLoggingEvent) {
		try {
			// Only events that carry arguments are considered. Observation data is passed as
			// INamedValue arguments.
			if (iLoggingEvent.getArgumentArray() == null || iLoggingEvent.getArgumentArray().length == 0) {
				return;
			}

			// Cleanup is lazy and runs only on incoming events once the map reaches the threshold,
			// 1000 by default. Between events, stale timers stay in memory.
			if (timeContainersByIdentifier.size() >= cleanupThreshold) {
				cleanupTimers();
			}

			// Non-INamedValue arguments and null values are dropped. For duplicate names the last
			// one wins.
			Map<String, String> arguments =
					Arrays.stream(iLoggingEvent.getArgumentArray())
							.filter(INamedValue.class::isInstance)
							.map(INamedValue.class::cast)
							.filter(namedValue -> namedValue.get() != null)
							.collect(Collectors.toMap(
									INamedValue::getName,
									namedValue -> namedValue.get().toString(),
									(existing, replacement) -> replacement,
									HashMap::new
							));

			// Every event needs id, source, created, operation and subcode, even finish events
			// where source and created are not used.
			if (!arguments.keySet().containsAll(REQUIRED_OBSERVATION_KEYS)) {
				Set<String> missingKeys = REQUIRED_OBSERVATION_KEYS.stream()
						.filter(key -> !arguments.containsKey(key))
						.collect(Collectors.toSet());

				Log.warn("Skipping event processing: missing required keys: {}", missingKeys);
				return;
			}

			String id = arguments.get("id");
			String source = arguments.get("source");
			String operation = arguments.get("operation");
			String subcode = arguments.get("subcode");
			// A blank step becomes null, so "" and missing step match the same timer.
			String step = StringTools.trimToNull(arguments.get("step"));
			String created = arguments.get("created");

			// Remove ignored keys
			arguments.keySet().removeAll(IGNORED_TAG_OBSERVATION_KEYS);

			// Start and finish events are paired by id, operation and step. A finish with a
			// different step will not find its start.
			var identifier = new TimerIdentifier(id, operation, step);

			if (subcode.equals(CODE_START)) {
				// "created" must be epoch milliseconds. A non-numeric value throws and is logged
				// by the outer catch.
				processStartEvent(source, identifier, Long.parseLong(created));
			} else if (subcode.equals(CODE_OK) || subcode.equals(CODE_CANCEL) || subcode.equals(CODE_FAIL)) {
				processFinishEvent(identifier, subcode, arguments);
			} else {
				Log.warn("Skipping event processing: unknown subcode: '{}' from event: {}",
						subcode, iLoggingEvent);
			}

		} catch (Exception e) {
			Log.error("Append failed with an unexpected exception", e);
		}
	}

	/**
	 * Removes expired timers from the internal timer container map.
	 * <p>
	 * This method iterates through the map of timers and removes entries based on
	 * the maximum allowed age for timers.
	 * </p>
	 */
	private void cleanupTimers() {
		try {
			long now = System.currentTimeMillis();
			timeContainersByIdentifier.entrySet().removeIf(entry -> {
				var container = entry.getValue();
				// With the default of 30 minutes, a start created 31 minutes before the cleanup is
				// dropped, and its later finish then logs "No timer found".
				if (Duration.ofMillis(now - container.creationTime()).compareTo(maxTimerAge) > 0) {
					Log.trace("Removing expired timer: {}", entry.getValue().timerName());
					return true;
				}
				return false;
			});
		} catch (Exception e) {
			Log.error("Error during lazy timer cleanup", e);
		}
	}

	/**
	 * Logs a monitored event using the specified timer, logs the meter name,
	 * tags, and duration information.
	 *
	 * @param timer           The timer object representing the monitored event.
	 * @param durationSeconds The duration of the event in seconds.
	 * @param container       The timer container that holds the timer data.
	 */
	private void logMonitorEvent(Timer timer, double durationSeconds, TimerContainer container) {
		Meter.Id meterIdObj = timer.getId();
		String meterName = meterIdObj.getName();

		Date startCreatedDate = new Date(container.creationTime());
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe and
		// this appender is unsynchronized.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
		String formattedStartCreatedDate = sdf.format(startCreatedDate);

		List<INamedValue<String>> namedValues = new ArrayList<>();
		namedValues.add(new NamedValue("meter_name", meterName));
		namedValues.add(new NamedValue("started_timestamp", formattedStartCreatedDate));
		namedValues.add(new NamedValue("duration_seconds", String.valueOf(durationSeconds)));

		List<Tag> meterTags = meterIdObj.getTags();
		for (var tag : meterTags) {
			// Prefix tag key and replace dots with underscores
			String tagKey = "tag_" + tag.getKey().replace(".", "_");
			namedValues.add(new NamedValue(tagKey, tag.getValue()));
		}

		Object[] namedValuesArray = namedValues.toArray();
		String logMessage = meterIdObj + " started at " + formattedStartCreatedDate + " and took " + durationSeconds + "s";

		// The message is built by concatenation, so the named values travel only as arguments and
		// there are no placeholders to fill.
		Log.debug(logMessage, namedValuesArray);
	}

	/**
	 * Processes a "finish" event, ending the corresponding timer and logging its duration.
	 * <p>
	 * This method retrieves the timer container associated with the given identifier,
	 * stops the timer, logs the monitored event, and removes the container from the map.
	 * </p>
	 *
	 * @param identifier The unique identifier of the timer to finish.
	 * @param subcode The subcode (e.g., {@code ok}, {@code cancel}, or {@code fail}) to classify the outcome.
	 * @param tagArguments A map of tag key-value pairs associated with the event.
	 */
	private void processFinishEvent(final TimerIdentifier identifier, final String subcode,
			final Map<String, String> tagArguments) {
		try {
			// Retrieve and remove the timer container
			var container = timeContainersByIdentifier.remove(identifier);
			if (container == null) {
				Log.warn("No timer found for identifier: {}", identifier);
				return;
			}

			// Map the tagArguments to a list of Tag objects (key, value)
			List<Tag> tags = new ArrayList<>();
			if (tagArguments != null) {
				for (Map.Entry<String, String> entry : tagArguments.entrySet()) {
					// Empty tag values are skipped.
					if (entry.getKey() == null || StringTools.isEmpty(entry.getValue())) {
						continue;
					}
					tags.add(Tag.of(entry.getKey(), entry.getValue()));
				}
			}

			// Construct the timer with tags
			var timer = Timer.builder(container.timerName())
					.tags(tags)
					.tag(OUTCOME_TAG_NAME, subcode)
					.distributionStatisticBufferLength(distributionStatisticBufferLength)
					.distributionStatisticExpiry(distributionStatisticExpiry)
					.register(meterRegistry);

			// Stop the timer and capture the duration
			double durationSeconds = container.sample().stop(timer) / 1e9;

			logMonitorEvent(timer, durationSeconds, container);

		} catch (Exception e) {
			Log.error("Error processing finish event for identifier: {}", identifier, e);
		}
	}

	/**
	 * Processes a "start" event.
	 * <p>
	 * This method starts a new timer, associates the timer with a unique identifier, and stores
	 * it for later use when the event ends.
	 * </p>
	 *
	 * @param source The source of the event.
	 * @param identifier The unique identifier of the timer.
	 * @param created The creation time of the timer in milliseconds.
	 */
	private void processStartEvent(final String source, final TimerIdentifier identifier, final long created) {
		try {
			// Start a new timer
			var sample = Timer.start(meterRegistry);

			// Replace dots with underscores in the timer name
			String timerName = source.replace(".", "_");

			// Store the container under its identifier
			var container = new TimerContainer(timerName, sample, created);

			// A second start with the same identifier replaces the first. The earlier sample is
			// lost.
			timeContainersByIdentifier.put(identifier, container);
		} catch (Exception e) {
			Log.error("Error processing start event for identifier: {}", identifier, e);
		}
	}

	/**
	 * Thresholds for cleaning up timers.
	 */
	public void setCleanupThreshold(final int cleanupThreshold) {
		this.cleanupThreshold = cleanupThreshold;
	}

	/**
	 * Sets the maximum number of unpublished Distribution Statistics to keep in memory.
	 *
	 * @param distributionStatisticBufferLength Default is 2.
	 */
	public void setDistributionStatisticBufferLength(int distributionStatisticBufferLength) {
		this.distributionStatisticBufferLength = distributionStatisticBufferLength;
	}

	public void setDistributionStatisticExpiry(Duration distributionStatisticExpiry) {
		this.distributionStatisticExpiry = distributionStatisticExpiry;
	}

	/**
	 * Sets the maximum age allowed for timers.
	 *
	 * @param maxTimerAge The duration after which timers are considered expired.
	 */
	public void setMaxTimerAge(final Duration maxTimerAge) {
		this.maxTimerAge = maxTimerAge;
	}

	/**
	 * Stops the appender and clears all stored timers.
	 */
	@Override
	public void stop() {
		// Pending starts are dropped, so finishes that arrive after a restart find no timer.
		timeContainersByIdentifier.clear();
		super.stop();
	}
}
