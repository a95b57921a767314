package de.obvara.pentablet.wintab;

import de.obvara.app.activity.common.IComponent;
import de.obvara.os.win.platformsdk.WinerrorException;
import de.obvara.os.win.platformsdk.windef.WindowHandle;
import de.obvara.os.win.platformsdk.winuser.Configuration;
import de.obvara.os.win.platformsdk.winuser.Monitor;
import de.obvara.os.win.platformsdk.winuser.MonitorInfo;
import de.obvara.os.win.platformsdk.winuser.MultipleDisplayMonitors;
import de.obvara.os.win.platformsdk.winuser.Window;
import de.obvara.pentablet.iface.PenTabletException;
import de.obvara.pentablet.iface.PenTabletInterface;
import de.obvara.pentablet.timeseries.ChannelData;
import de.obvara.pentablet.timeseries.ChannelType;
import de.obvara.pentablet.timeseries.OrientationChannel;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.event.CreatedEvent;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.Level;
import de.obvara.wintab.Axis;
import de.obvara.wintab.Context;
import de.obvara.wintab.Cursor;
import de.obvara.wintab.Device;
import de.obvara.wintab.Logcontext;
import de.obvara.wintab.Packet;
import de.obvara.wintab.Wintab;
import de.obvara.wintab.WintabException;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.measure.Unit;
import javax.measure.quantity.Angle;
import javax.measure.quantity.Length;

import tec.units.ri.function.MultiplyConverter;
import tec.units.ri.function.RationalConverter;
import tec.units.ri.unit.MetricPrefix;
import tec.units.ri.unit.Units;

/**
 * A {@link PenTabletInterface} based on Wintab.
 * <p>
 * Devices integrated with a display deliver coordinates that correspond to
 * the virtual desktop. For such devices the data rect is computed from the
 * position of the window on its monitor and a transform maps the packet
 * coordinates onto that monitor.
 * <p>
 * If a {@link ConvertibleMinder} matches the device and the monitor of the
 * window, packets arriving on another monitor are mapped using the monitor
 * the packet coordinates correspond to.
 */
public class WintabInterface extends PenTabletInterface {

	private static final Map<Integer, ChannelType<?>[]> DataItemsMapping;

	private static final Map<ChannelType<?>, Throwing.Specific.Function<Device, Axis, WintabException>> InfoMapping;

	private static final Map<Integer, Unit<?>> UnitMapping;

	// Units
	private static final Unit<Length> WINTABCENTIMETERS = MetricPrefix.CENTI(Units.METRE);

	private static final Unit<Angle> WINTABCIRCLE = OrientationChannel.DEGREE
			.transform(new RationalConverter(360.0, 1.0));

	private static final Unit<Length> WINTABINCHES = WINTABCENTIMETERS
			.transform(new MultiplyConverter(2.54d));
	static {
		// Wintab packet data item flags (PK_NORMALPRESSURE, PK_TIME,
		// PK_ORIENTATION) to the channels they provide
		DataItemsMapping = new HashMap<>();
		DataItemsMapping.put(1024, new ChannelType<?>[] { ChannelType.F });
		DataItemsMapping.put(4, new ChannelType<?>[] { ChannelType.T });
		DataItemsMapping.put(4096, new ChannelType<?>[] { ChannelType.A, ChannelType.E,
				ChannelType.R });
	}
	static {
		// orientation axes are azimuth, altitude and twist
		InfoMapping = new HashMap<>();
		InfoMapping.put(ChannelType.A, (device) -> device.getInfoOrientation()[0]);
		InfoMapping.put(ChannelType.E, (device) -> device.getInfoOrientation()[1]);
		InfoMapping.put(ChannelType.F, (device) -> device.getInfoNPressure());
		InfoMapping.put(ChannelType.R, (device) -> device.getInfoOrientation()[2]);
		InfoMapping.put(ChannelType.T, (device) -> null);
		InfoMapping.put(ChannelType.Z, (device) -> device.getInfoZ());
	}
	static {
		// Wintab axis units (TU_NONE, TU_INCHES, TU_CENTIMETERS, TU_CIRCLE)
		UnitMapping = new HashMap<>();
		UnitMapping.put(0, null);
		UnitMapping.put(1, WINTABINCHES);
		UnitMapping.put(2, WINTABCENTIMETERS);
		UnitMapping.put(3, WINTABCIRCLE);
		if (PACKAGE.Log.isLoggable(Level.TRACE)) {
			traceWintabInfo();
		}
	}

	/**
	 * Compute a transform for a given <code>deviceRect</code>,
	 * <code>referenceRect</code> and <code>targetRect</code>.
	 * <p>
	 * The resulting transform scales by the ratio of <code>targetRect</code>
	 * to <code>referenceRect</code> and translates by the offset of
	 * <code>targetRect</code> inside <code>referenceRect</code>, expressed in
	 * device coordinates.
	 * 
	 * @param deviceRect
	 *            the rect a device transform has to be computed for
	 * @param referenceRect
	 *            the reference rect the offset is computed in
	 * @param targetRect
	 *            the rect whose size and location define the transform
	 * @return an affine transform mapping device values relative to
	 *         <code>targetRect</code>.
	 */
	protected static AffineTransform computeMonitorTransform(Rectangle deviceRect,
			Rectangle referenceRect, Rectangle targetRect) {
		// The scale is the ratio of target to reference size, so with a reference of 1920 wide and
		// a target of 1920 the scale is 1.0 and only the offset moves values; a zero width or
		// height in the reference rect yields an infinite or NaN scale.
		double scaleX = (double) targetRect.width / (double) referenceRect.width;
		double scaleY = (double) targetRect.height / (double) referenceRect.height;
		double sourceScaleX = (double) deviceRect.width / (double) referenceRect.width;
		double sourceScaleY = (double) deviceRect.height / (double) referenceRect.height;
		// The offset is measured in device units, not pixels. For example, with a 1920 wide
		// reference, a 3840 wide device and a target at x 1920, the offset is 1920 * 2.0 = 3840.
		double offsetX = (targetRect.x - referenceRect.x) * sourceScaleX;
		// The y offset is taken from the bottom edges because device y grows upwards while screen
		// y grows downwards.
		double offsetY = (referenceRect.getMaxY() - targetRect.getMaxY()) * sourceScaleY;
		return new AffineTransform(scaleX, 0, 0, scaleY, offsetX, offsetY);
	}

	/**
	 * Compute the data rect to be used for a device, window and its (current)
	 * monitor.
	 * <p>
	 * The window rect is taken relative to the monitor (with the y axis
	 * pointing upwards from the bottom of the monitor) and scaled by the ratio
	 * of device rect to monitor rect.
	 * 
	 * @param deviceRect
	 *            the rect of the device
	 * @param windowRect
	 *            the rect of the window
	 * @param monitorRect
	 *            the rect of the monitor the window is currently positioned on
	 * @return A data rect in device coordinates for the specified window
	 *         relative to the specified monitor.
	 */
	protected static Rectangle computeRect(Rectangle deviceRect, Rectangle windowRect,
			Rectangle monitorRect) {
		// Window and monitor rects are in screen pixels and the result is in device units. For
		// example, with a 1920 wide monitor and a 3840 wide device, a window at x 100 gives x 200.
		double scaleX = (double) deviceRect.width / (double) monitorRect.width;
		double scaleY = (double) deviceRect.height / (double) monitorRect.height;
		int x = (int) ((windowRect.x - monitorRect.x) * scaleX);
		// The distance from the monitor's bottom edge to the window's bottom edge becomes device
		// y, because device y grows upwards.
		int y = (int) ((monitorRect.getMaxY() - windowRect.getMaxY()) * scaleY);
		// Each value is truncated by its int cast, so width and height can come out one unit short
		// of the exact scaled size.
		int width = (int) (windowRect.width * scaleX);
		int height = (int) (windowRect.height * scaleY);
		return new Rectangle(x, y, width, height);
	}

	/**
	 * Compute a transform for a given <code>deviceRect</code>.
	 * <p>
	 * The resulting transform will map a full sized rect of
	 * <code>deviceRect</code> onto <code>targetRect</code> using a simple
	 * independent scale in horizontal and vertical direction.
	 * 
	 * @param deviceRect
	 *            the rect a device transform has to be computed for
	 * @param targetRect
	 *            the rect of the full screen for which the device
	 *            transformation must be computed
	 * @return an affine transform scaling values within <code>deviceRect</code>
	 *         to the size of <code>targetRect</code>.
	 */
	protected static AffineTransform computeScreenTransform(Rectangle deviceRect, Rectangle targetRect) {
		// This maps the full device rect onto the full virtual screen with no offset, so any
		// translation has to be added by the caller.
		double scaleX = (double) targetRect.width / (double) deviceRect.width;
		double scaleY = (double) targetRect.height / (double) deviceRect.height;
		return new AffineTransform(scaleX, 0, 0, scaleY, 0, 0);
	}

	/**
	 * The virtual screen spans all monitors, and its origin can be negative when a monitor sits
	 * left of or above the primary one.
	 */
	protected static Rectangle getScreenRect() {
		// SM_XVIRTUALSCREEN, SM_YVIRTUALSCREEN, SM_CXVIRTUALSCREEN,
		// SM_CYVIRTUALSCREEN
		return new Rectangle(Configuration.getSystemMetrics(76),
				Configuration.getSystemMetrics(77),
				Configuration.getSystemMetrics(78),
				Configuration.getSystemMetrics(79));
	}

	/**
	 * output some wintab internals for future evaluation
	 */
	@SuppressWarnings("nls")
	public static void traceWintabInfo() {
		try {
			PACKAGE.Log.debug("interface Wintab ID: {}", Wintab.getInterfaceInfoWintabId());
			short specVersion = Wintab.getInterfaceInfoSpecVersion();
			// The version short is split into its high byte and low byte, which are printed as
			// major.minor.
			PACKAGE.Log.debug("interface specification version: {}.{}", (specVersion >> 8) & 0xFF,
					specVersion & 0xFF);
			short implVersion = Wintab.getInterfaceInfoImplVersion();
			PACKAGE.Log.debug("interface implementation version: {}.{}", (implVersion >> 8) & 0xFF,
					implVersion & 0xFF);
			PACKAGE.Log.debug("interface number of (connected) devices: {}", Wintab
					.getInterfaceInfoNDevices());
			Device[] devices = Wintab.getDevices();
			PACKAGE.Log.trace("number of Wintab devices: {}", devices.length);
			for (Device device : devices) {
				PACKAGE.Log.trace("device {} name: {}", device.getIndex(), device.getInfoName());
				PACKAGE.Log
						.trace("device {} plug and play ID: {}", device.getIndex(), device.getInfoPnpId());
				PACKAGE.Log.trace("device {} hardware flags: {}", device.getIndex(),
						String.format("0x%04x", device.getInfoHardware()));
				int devicePktDataItemFlags = device.getInfoPktData();
				// The flags of the device and all its cursors are OR-ed together, so an axis is
				// traced if any cursor reports that data item.
				int allPktDataItemFlags = devicePktDataItemFlags;
				PACKAGE.Log.trace("device {} pktData flags: {}", device.getIndex(),
						String.format("0x%04x", devicePktDataItemFlags));
				int cursorCount = device.getInfoNCsrTypes();
				PACKAGE.Log.trace("device {} number of cursors: {}", device.getIndex(), cursorCount);
				for (Cursor cursor : device.getCursors()) {
					int cursorPktDataItemFlags = cursor.getInfoPktData();
					allPktDataItemFlags |= cursorPktDataItemFlags;
					PACKAGE.Log.trace("device {}/cursor {} pktData flags: {}", device.getIndex(), cursor
							.getIndex(), String.format("0x%04x", cursorPktDataItemFlags));
				}

				Axis axisX = device.getInfoX();
				PACKAGE.Log.trace("device {}/axis {} min: {}, max: {}, resolution: {}, unit: {}", device
						.getIndex(), ChannelType.X.getName(), axisX.getMin(), axisX.getMax(), axisX
						.getResolution(), axisX.getUnits());
				Axis axisY = device.getInfoY();
				PACKAGE.Log.trace("device {}/axis {} min: {}, max: {}, resolution: {}, unit: {}", device
						.getIndex(), ChannelType.Y.getName(), axisY.getMin(), axisY.getMax(), axisY
						.getResolution(), axisY.getUnits());
				for (Integer dataItemId : DataItemsMapping.keySet()) {
					if ((allPktDataItemFlags & dataItemId) == 0) {
						continue;
					}
					ChannelType<?>[] targets = DataItemsMapping.get(dataItemId);
					for (ChannelType<?> target : targets) {
						Throwing.Specific.Function<Device, Axis, WintabException> axisFunction = InfoMapping
								.get(target);
						// The T mapping returns null, so time has no axis and is not traced.
						Axis axis = axisFunction.apply(device);
						if (axis != null) {
							PACKAGE.Log.trace(
									"device {}/axis {} min: {}, max: {}, resolution: {}, unit: {}", device
											.getIndex(), target.getName(), axis.getMin(), axis.getMax(), axis
											.getResolution(), axis.getUnits());
						}
					}
				}

			}
		} catch (WintabException e) {
			PACKAGE.Log.severe(e.getMessage(), e);
		}
	}

	/**
	 * The minder may be absent from the bean container, and determineTransformMonitor checks for
	 * null before using it.
	 */
	private ConvertibleMinder convertibleMinder = BeanContainer.get().lookupBean(
			"convertibleMinder", //$NON-NLS-1$
			ConvertibleMinder.class);

	private final ExecutorService executor;

	private WindowHandle windowHandle;

	private Map<Context, IWintabRepresentation> representations = new HashMap<>();

	private Future<?> workaroundTask;

	public WintabInterface() {
		super();
		// A single thread runs packet handling and the workaround one after the other, so the
		// representations map is only touched from this queue once activation is done.
		this.executor = Executors.newSingleThreadExecutor((r) -> {
			Thread thread = Executors.defaultThreadFactory().newThread(r);
			thread.setName("wintab event queue"); //$NON-NLS-1$
			return thread;
		});
		// The hook stops the queue at JVM exit, which interrupts a running task and drops the
		// queued ones.
		Runtime.getRuntime().addShutdownHook(
				new Thread(() -> {
					executor.shutdownNow();
				}, "wintab event queue shutdown")); //$NON-NLS-1$
	}

	@Override
	public void activate(IArgs args) throws PenTabletException {
		Object arg = args.get("component");
		if (!(arg instanceof IComponent)) {
			throw new IllegalArgumentException("arg missing");
		}
		IComponent context = (IComponent) arg;
		// The handle has to be set before openContext, because each context is opened on this
		// window.
		windowHandle = WindowHandle.createFromAddress(context.getWin32WindowHandle());
		Device[] devices = Wintab.getDevices();
		// A machine without tablets is reported as a PenTabletException rather than an empty
		// activation.
		if (devices.length == 0) {
			throw new PenTabletException("no Wintab tablets connected");
		}
		try {
			for (Device device : devices) {
				openContext(device);
			}
		} catch (WintabException e) {
			throw new PenTabletException(e);
		}

	}

	/**
	 * This runs on the first packet of a context, and that packet's x and y serve as the reference
	 * for picking the transform monitor.
	 */
	protected IWintabRepresentation createRepresentation(Context context, Cursor cursor,
			int refX, int refY) {
		PACKAGE.Log.trace("create representation: reference packet x,y is {},{}", refX, refY);
		Set<ChannelData<?>> channels = new HashSet<>();
		AffineTransform toChannelTransform = null;
		try {
			Device device = context.getDevice();
			Rectangle deviceRect = device.getRect();
			PACKAGE.Log.trace("create representation: device rect is {}", deviceRect);
			PACKAGE.Log.trace("create representation: logcontext outRect is {}", context
					.getLogcontext().getOutRect());
			Rectangle dataRect;
			if (device.isHardwareIntegrated()) {
				PACKAGE.Log.trace("create representation: device is display integrated");
				Rectangle screenRect = getScreenRect();
				PACKAGE.Log.trace("create representation: virtual screen rect is {}", screenRect);
				Rectangle windowRect = Window.getWindowRect(windowHandle);
				PACKAGE.Log.trace("create representation: window rect is {}", windowRect);
				// MONITOR_DEFAULTTONEAREST
				Monitor monitor = MultipleDisplayMonitors.monitorFromWindow(windowHandle, 2);
				MonitorInfo monitorInfo = monitor.getInfo();
				PACKAGE.Log.trace("create representation: window is on monitor {}", monitorInfo
						.getDevice());
				PACKAGE.Log.trace("create representation: monitor {} rect is {}", monitorInfo
						.getDevice(), monitorInfo.getMonitor());
				dataRect = computeRect(deviceRect, windowRect, monitorInfo.getMonitor());
				PACKAGE.Log.trace("create representation: data rect is {}", dataRect);
				// The screen rect is passed as the target, so the scale is the screen size over
				// the chosen monitor size, and the offset places that monitor inside the device
				// rect.
				toChannelTransform = computeMonitorTransform(deviceRect,
						determineTransformMonitor(device, deviceRect, screenRect, refX, refY,
								monitorInfo).getMonitor(), screenRect);
				PACKAGE.Log.trace("create representation: data transform is {}", toChannelTransform);
			} else {
				PACKAGE.Log.trace("create representation: device is not display integrated");
				PACKAGE.Log.trace("create representation: data rect is same as device rect");
				dataRect = deviceRect;
			}
			// add x/y channel
			Axis axisX = device.getInfoX();
			channels.add(new ChannelData<>(ChannelType.X, dataRect.x, dataRect.x + dataRect.width,
					axisX.getResolution(), UnitMapping.get(axisX.getUnits())));
			Axis axisY = device.getInfoY();
			channels.add(new ChannelData<>(ChannelType.Y, dataRect.y, dataRect.y + dataRect.height,
					axisY.getResolution(), UnitMapping.get(axisY.getUnits())));
			// add optional channels
			for (Integer dataItemId : DataItemsMapping.keySet()) {
				// A data item is only added as a channel if the packet's cursor supports it;
				// channels of other cursors of the same context are not added.
				if (!cursor.isDataItemSupported(dataItemId)) {
					continue;
				}
				ChannelType<?>[] targets = DataItemsMapping.get(dataItemId);
				for (ChannelType<?> target : targets) {
					Throwing.Specific.Function<Device, Axis, WintabException> axisFunction = InfoMapping
							.get(target);
					Axis axis = axisFunction.apply(device);
					if (axis == null) {
						channels.add(new ChannelData<>(target));
					} else {
						ChannelData<?> category;
						Unit<?> unit = UnitMapping.get(axis.getUnits());
						if (unit != null && unit.isCompatible(Units.METRE)) {
							// Length and angle channels use the resolution of the X axis, not the
							// resolution of their own axis.
							category = new ChannelData<>(target, (int) axis.getMin(), (int) axis.getMax(),
									axisX.getResolution(), unit);
						} else if (unit != null && unit.isCompatible(OrientationChannel.DEGREE)) {
							category = new ChannelData<>(target, (int) axis.getMin(), (int) axis.getMax(),
									axisX.getResolution(), unit);
						} else {
							// When there is no unit, or the unit is of another kind, the channel
							// keeps its own resolution but gets no unit.
							category = new ChannelData<>(target, (int) axis.getMin(), (int) axis.getMax(),
									axis.getResolution(), null);
						}
						channels.add(category);
					}
				}
			}
		} catch (PenTabletException | WintabException | WinerrorException e) {
			PACKAGE.Log.severe(e.getMessage(), e);
			// Any failure yields a DefunctRepresentation, which is cached for the context just
			// like a working one.
			return new DefunctRepresentation();
		}

		IWintabRepresentation representation = new WintabRepresentation(channels);
		if (toChannelTransform != null) {
			representation.setTransform(toChannelTransform);
		}
		representation.setAttribute(ATTR_ACTIVE, true);
		CreatedEvent event = new CreatedEvent(this);
		event.setInstance(representation);
		handleEvent(event);
		return representation;
	}

	@Override
	public void deactivate() {
		// The key set is copied so that closing a context cannot disturb the iteration.
		for (Context context : new HashSet<>(representations.keySet())) {
			context.close();
		}
		representations.clear();
		windowHandle = null;
	}

	/**
	 * Determine the monitor used for the data transform depending on hardware
	 * and operation mode.
	 * <p>
	 * 
	 * @param device
	 *            the device
	 * @param deviceRect
	 *            the device rect reported by the device
	 * @param screenRect
	 *            the screen rect of the virtual desktop
	 * @param refX
	 *            x coordinate of pen tablet input as reference
	 * @param refY
	 *            y coordinate of pen tablet input as reference
	 * @param monitorInfo
	 *            the info of the monitor the window is on
	 * 
	 * @return A monitor info that will be used to compute the data transform
	 * @throws WinerrorException
	 * @throws PenTabletException
	 */
	protected MonitorInfo determineTransformMonitor(Device device, Rectangle deviceRect,
			Rectangle screenRect, int refX, int refY, MonitorInfo monitorInfo)
			throws PenTabletException, WinerrorException {
		// from coordinates of reference packet determine the
		// monitor the input originates from
		AffineTransform toScreenTransform = computeScreenTransform(deviceRect, screenRect);
		// The reference packet is mapped to screen pixels, with y flipped from the bottom of the
		// virtual screen, so that the monitor under it can be looked up.
		int screenRefX = (int) (screenRect.getX() + refX * toScreenTransform.getScaleX());
		int screenRefY = (int) (screenRect.getMaxY() - refY * toScreenTransform.getScaleY());
		PACKAGE.Log.trace("create representation: transformed reference packet x,y is {},{}",
				screenRefX, screenRefY);
		// MONITOR_DEFAULTTONULL
		Monitor packetMonitor = MultipleDisplayMonitors.monitorFromPoint(screenRefX,
				screenRefY, 0);
		// With flag 0 no nearest monitor is taken, so a point outside every monitor fails the
		// whole representation.
		if (packetMonitor == null) {
			throw new PenTabletException("packet coordinates out of range");
		}
		MonitorInfo packetMonitorInfo = packetMonitor.getInfo();
		String packetDeviceName = packetMonitorInfo.getDevice();
		PACKAGE.Log.trace("create representation: reference packet coordinates correspond to monitor {}",
				packetDeviceName);
		PACKAGE.Log.trace("create representation: monitor {} rect is {}", packetDeviceName,
				packetMonitorInfo.getMonitor());
		// in convertible configuration input arriving on another monitor than
		// the window's is mapped using the packet monitor
		try {
			String deviceName = monitorInfo.getDevice();
			// Without a matching convertible configuration, the window's monitor is always used,
			// whatever monitor the packet points at.
			if (convertibleMinder != null && convertibleMinder.isMatch(device.getInfoPnpId(), deviceName)) {
				PACKAGE.Log.trace("create representation: input matches convertible configuration");
				if (deviceName.equals(packetDeviceName)) {
					return monitorInfo;
				} else {
					PACKAGE.Log.warn("unexpected packet coordinates received, mapping to configured monitor");
					return packetMonitorInfo;
				}
			}
			return monitorInfo;
		} catch (WintabException e) {
			PACKAGE.Log.warn(e.getMessage(), e);
			return monitorInfo;
		}
	}

	@Override
	public boolean isEventBased() {
		return true;
	}

	@Override
	public boolean isPrivateWindowRequired() {
		return true;
	}

	protected void onPacket(final Packet packet) {
		// process packets on the event queue thread
		this.executor.submit(() -> {
			onPacketInner(packet);
		});
	}

	protected void onPacketInner(final Packet packet) {
		Context context = packet.getContext();
		if (!representations.containsKey(context)) {
		}
		// The key is put with a null value by openContext, and computeIfAbsent treats a null value
		// as absent, so the first packet creates the representation.
		IWintabRepresentation representation = representations.computeIfAbsent(context,
				p -> createRepresentation(context, packet.getCursor(), (int) packet.getX(),
						(int) packet.getY()));
		representation.add(packet);
	}

	protected Context openContext(Device device) throws WintabException {
		return openContext(device, null);
	}

	protected Context openContext(Device device, IWintabRepresentation representation)
			throws WintabException {
		Logcontext ctx = device.getContextInfo();
		Rectangle rect = device.getRect();
		// The input and output rects are both the full device rect, so packets arrive in raw
		// device coordinates.
		ctx.setInRect(rect);
		ctx.setOutRect(rect);
		if (device.isHardwareIntegrated()) {
			// Display-integrated devices get the system option, so the context also drives the
			// system cursor.
			ctx.setOptionSystem();
		}
		ctx.setOptionMessages();
		ctx.setPacketDefaults();
		Context context = ctx.open(windowHandle);

		// the representation is created lazily with the first packet
		representations.put(context, null);
		context.addListener((packet) -> {
			onPacket(packet);
		});
		return context;
	}

	@Override
	public void workaround() {
		// debounce
		if (workaroundTask == null) {
			// The field is cleared inside the task itself, so calls made while a task is queued or
			// running are dropped; the field is read and written from different threads without
			// synchronization.
			workaroundTask = this.executor.submit(() -> {
				workaroundInner();
				workaroundTask = null;
			});
		}
	}

	protected void workaroundInner() {
		// The short sleep before reopening is part of the workaround's behavior; changing it
		// alters when contexts are reopened.
		ThreadTools.sleep(75);
		representations.keySet().stream().filter((context) -> {
			try {
				Device device = context.getDevice();
				return device.isHardwareIntegrated();
			} catch (WintabException e) {
				return false;
			}
		}).collect(Collectors.toSet()).forEach((context) -> {
			context.close();
			IWintabRepresentation representation = representations.get(context);
			// A context is reopened only if it has no representation yet or has seen no pressure;
			// a context that has had pen input stays closed and is marked inactive.
			if (representation == null || representation.getMaxF() <= 0) {
				representations.remove(context);
				try {
					openContext(context.getDevice(), representation);
				} catch (WintabException e) {
					PACKAGE.Log.severe(e.getMessage(), e);
				}
			} else {
				representation.setAttribute(ATTR_ACTIVE, false);
			}
		});
	}
}
