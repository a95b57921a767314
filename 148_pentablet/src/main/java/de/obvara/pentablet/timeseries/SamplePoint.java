package de.obvara.pentablet.timeseries;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * One sample of a pen: a value per channel type.
 */
public class SamplePoint {

	protected final Map<ChannelType<?>, Integer> values;

	/**
	 * The map is copied in insertion order; later changes to the caller's map do not reach the
	 * point.
	 */
	public SamplePoint(Map<ChannelType<?>, Integer> values) {
		this.values = new LinkedHashMap<>(values);
	}

	protected SamplePoint() {
		this.values = new LinkedHashMap<>();
	}

	/**
	 * The value of channel <code>type</code>; 0 when the sample has no such channel.
	 */
	public int get(ChannelType<?> type) {
		// Answers 0 both for a missing channel and for a stored 0; use has() to tell them apart.
		Integer value = values.get(type);
		return value == null ? 0 : value;
	}

	/**
	 * The channel types the sample has values for.
	 */
	public Set<ChannelType<?>> getChannelTypes() {
		// A read-only view in the order the values were put.
		return Collections.unmodifiableSet(values.keySet());
	}

	public boolean has(ChannelType<?> type) {
		return values.containsKey(type);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
