/*
 * Converts each Wintab packet into a sample point whose X and Y pass through a scale-and-offset
 * transform and whose other channels are read from the packet. Points whose transformed position
 * falls outside the representation's rect are dropped, and the rest are passed to the inherited
 * add for sample points. The transform fields start as the identity and change only through
 * setTransform.
 */
package de.obvara.pentablet.wintab;

import de.obvara.pentablet.iface.PenTabletRepresentation;
import de.obvara.pentablet.timeseries.ChannelData;
import de.obvara.pentablet.timeseries.ChannelType;
import de.obvara.pentablet.timeseries.WritableSamplePoint;
import de.obvara.wintab.Packet;

import java.awt.geom.AffineTransform;
import java.time.temporal.Temporal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * A {@link PenTabletRepresentation} for Wintab.
 * 
 */
public class WintabRepresentation extends PenTabletRepresentation implements IWintabRepresentation {

	/**
	 * Maps each non-positional channel type to the packet accessor that yields its raw integer
	 * value.
	 */
	private static final Map<ChannelType<?>, Function<Packet, Integer>> PacketDataMapping;

	static {
		// channel values taken from a Wintab packet
		PacketDataMapping = new HashMap<>();
		PacketDataMapping.put(ChannelType.A, (packet) -> packet.getOrientation().getAzimuth());
		PacketDataMapping.put(ChannelType.E, (packet) -> packet.getOrientation().getAltitude());
		PacketDataMapping.put(ChannelType.F, (packet) -> packet.getNormalPressure());
		PacketDataMapping.put(ChannelType.R, (packet) -> packet.getOrientation().getTwist());
		PacketDataMapping.put(ChannelType.T, (packet) -> packet.getTime());
		PacketDataMapping.put(ChannelType.Z, (packet) -> (int) packet.getZ());
	}

	/**
	 * Together with the scale fields this holds the packet-to-channel transform; defaults leave
	 * coordinates unchanged.
	 */
	private double offsetX = 0;

	private double offsetY = 0;

	private double scaleX = 1;

	private double scaleY = 1;

	/**
	 * Create a new instance for the given channels.
	 * 
	 * @param channels
	 */
	public WintabRepresentation(Set<ChannelData<?>> channels) {
		super(channels);
	}

	/**
	 * Create a new instance for the given channels and
	 * <code>baseTimestamp</code>.
	 * 
	 * @param channels
	 * @param baseTimestamp
	 */
	public WintabRepresentation(Set<ChannelData<?>> channels,
			Temporal baseTimestamp) {
		super(channels, baseTimestamp);
	}

	@Override
	public void add(Packet packet) {
		// Scale then offset, truncated toward zero; e.g. x 400 with scale 0.5 and offset 100 gives
		// 300.
		int x = (int) (packet.getX() * scaleX + offsetX);
		int y = (int) (packet.getY() * scaleY + offsetY);
		// Packets landing outside the channel rect are discarded without producing a sample point.
		if (!this.getRect().contains(x, y)) {
			return;
		}
		WritableSamplePoint point = new WritableSamplePoint();
		// X and Y take the transformed values; every other channel is read raw through the
		// accessor map.
		for (ChannelType<?> type : getChannelTypes()) {
			if (type == ChannelType.X) {
				point.put(ChannelType.X, x);
			} else if (type == ChannelType.Y) {
				point.put(ChannelType.Y, y);
			} else {
				Function<Packet, Integer> accessor = PacketDataMapping.get(type);
				point.put(type, accessor.apply(packet).intValue());
			}
		}
		add(point);
	}

	@Override
	public void setTransform(AffineTransform toChannelTransform) {
		// Only the scale and translation components of the transform are copied into the fields.
		this.scaleX = toChannelTransform.getScaleX();
		this.scaleY = toChannelTransform.getScaleY();
		this.offsetX = toChannelTransform.getTranslateX();
		this.offsetY = toChannelTransform.getTranslateY();
	}

}
