package de.obvara.pentablet.timeseries;

import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A time series of pen samples over a declared set of channels, with the time base the samples
 * are relative to and free attributes.
 */
public class Representation implements ISamplePointCollection<SamplePoint> {

	/**
	 * Never holds null values, because setAttribute removes the key instead.
	 */
	private final Map<Object, Object> attributes = new HashMap<>();

	/**
	 * A LinkedHashMap, so getChannelTypes answers in the order the given set iterated.
	 */
	private final Map<ChannelType<?>, ChannelData<?>> channels = new LinkedHashMap<>();

	private final List<SamplePoint> points = new ArrayList<>();

	private final Temporal timebase;

	private final int version;

	public Representation(int version, Set<ChannelData<?>> channels) {
		this(version, channels, null);
	}

	/**
	 * The timebase may be null. A later declaration of the same type replaces an earlier one.
	 */
	public Representation(int version, Set<ChannelData<?>> channels, Temporal timebase) {
		this.version = version;
		this.timebase = timebase;
		for (ChannelData<?> channel : channels) {
			this.channels.put(channel.getType(), channel);
		}
	}

	/**
	 * Append a sample point.
	 */
	public void add(SamplePoint sp) {
		points.add(sp);
	}

	@Override
	public SamplePoint get(int index) {
		return points.get(index);
	}

	/**
	 * Null both when the key is absent and when it was removed.
	 */
	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	/**
	 * The declaration of channel <code>type</code>, or null.
	 */
	public ChannelData<?> getChannelData(ChannelType<?> type) {
		return channels.get(type);
	}

	/**
	 * The declared channel types.
	 */
	public Set<ChannelType<?>> getChannelTypes() {
		// A read-only view that follows later changes of the declarations.
		return Collections.unmodifiableSet(channels.keySet());
	}

	/**
	 * The declared maximum of channel <code>type</code>.
	 *
	 * @throws IllegalArgumentException
	 *             if the channel is not declared
	 */
	public int getDeclaredMax(ChannelType<?> type) {
		return getDeclared(type).getMax();
	}

	/**
	 * The declared minimum of channel <code>type</code>.
	 *
	 * @throws IllegalArgumentException
	 *             if the channel is not declared
	 */
	public int getDeclaredMin(ChannelType<?> type) {
		return getDeclared(type).getMin();
	}

	/**
	 * Lets the getDeclared* methods tell an undeclared channel apart from a declared one.
	 */
	protected ChannelData<?> getDeclared(ChannelType<?> type) {
		ChannelData<?> data = channels.get(type);
		if (data == null) {
			throw new IllegalArgumentException("channel " + type + " not declared"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return data;
	}

	@Override
	public double getF(int index) {
		return points.get(index).get(ChannelType.F);
	}

	/**
	 * These bounds come from the sample points, not from the declared ranges. They are 0 when
	 * there are no points.
	 */
	@Override
	public double getMaxF() {
		return max(ChannelType.F, 0);
	}

	@Override
	public double getMaxX() {
		return max(ChannelType.X, 0);
	}

	@Override
	public double getMaxY() {
		return max(ChannelType.Y, 0);
	}

	@Override
	public double getMinX() {
		return min(ChannelType.X, 0);
	}

	@Override
	public double getMinY() {
		return min(ChannelType.Y, 0);
	}

	/**
	 * A read-only view that shows points added later.
	 */
	public List<SamplePoint> getSamplePoints() {
		return Collections.unmodifiableList(points);
	}

	/**
	 * The point in time the sample times are relative to, or null.
	 */
	public Temporal getTimebase() {
		return timebase;
	}

	public int getVersion() {
		return version;
	}

	@Override
	public double getX(int index) {
		return points.get(index).get(ChannelType.X);
	}

	@Override
	public double getY(int index) {
		return points.get(index).get(ChannelType.Y);
	}

	/**
	 * The largest value of channel <code>type</code> in the sample points, <code>none</code> if
	 * there is no point.
	 */
	protected int max(ChannelType<?> type, int none) {
		if (points.isEmpty()) {
			return none;
		}
		// Starts at the smallest int so the first point always replaces it. A point without the
		// channel counts as 0, so points 5 and 7 plus one point without the channel give max 7 but
		// min 0.
		int result = Integer.MIN_VALUE;
		for (SamplePoint point : points) {
			result = Math.max(result, point.get(type));
		}
		return result;
	}

	/**
	 * The smallest value of channel <code>type</code> in the sample points, <code>none</code> if
	 * there is no point.
	 */
	protected int min(ChannelType<?> type, int none) {
		if (points.isEmpty()) {
			return none;
		}
		// Starts at the largest int so the first point always replaces it.
		int result = Integer.MAX_VALUE;
		for (SamplePoint point : points) {
			result = Math.min(result, point.get(type));
		}
		return result;
	}

	/**
	 * Set attribute <code>key</code> (null removes it) and answer the previous value.
	 */
	public Object setAttribute(Object key, Object value) {
		if (value == null) {
			return attributes.remove(key);
		}
		return attributes.put(key, value);
	}

	@Override
	public int size() {
		return points.size();
	}
}
