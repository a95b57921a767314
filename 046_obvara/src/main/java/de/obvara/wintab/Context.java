/*
 * Represents an open Wintab context bound to a window. Creating one registers it with
 * WindowHandler, which routes packet messages carrying this handle to onPacket. onPacket fetches
 * the packet and hands it to each listener. close releases the native context and then unregisters
 * it, so the window procedure is restored once the window's last context closes.
 */
package de.obvara.wintab;

import de.obvara.nativec.Handle;
import de.obvara.os.win.platformsdk.windef.WindowHandle;
import de.obvara.tools.yalf.api.Level;
import de.obvara.wintab.nativec.HCTX;

import java.util.ArrayList;
import java.util.List;

public class Context extends Handle<HCTX> {

	private List<IPacketListener> listeners;

	private WindowHandle windowHandle;

	private Logcontext logcontext;

	public Context(HCTX handle, WindowHandle windowHandle, Logcontext logcontext) {
		super(handle);
		this.windowHandle = windowHandle;
		this.logcontext = logcontext;
		listeners = new ArrayList<>(1);
		WindowHandler.handleOpenContext(windowHandle, this);
	}

	public void addListener(IPacketListener listener) {
		listeners.add(listener);
	}

	public void close() {
		Wintab.closeContext(this);
		WindowHandler.handleCloseContext(windowHandle, this);
	}

	public Device getDevice() {
		return logcontext.getDevice();
	}

	public Logcontext getLogcontext() {
		return logcontext;
	}

	protected WindowHandle getWindowHandle() {
		return windowHandle;
	}

	/**
	 * Compares the raw handle value that arrives with a packet message against this context's
	 * native address.
	 */
	public boolean isSameContext(long hCtx) {
		return this.getNativeAddress() == hCtx;
	}

	public void onPacket(int serial) {
		// Listeners run in the order they were added, and all of them get the same Packet
		// instance.
		Packet packet = packet(serial);
		for (IPacketListener listener : listeners) {
			listener.handlePacket(packet);
		}
	}

	public Packet packet(int serial) {
		Packet packet = Wintab.fetchPacket(this, serial);
		if (PACKAGE.Log.isLoggable(Level.DEBUG)) {
			PACKAGE.Log.debug(
					"Packet no. {} (device {}) x: {}, y: {}, f: {}",
					serial,
					logcontext.getDevice().getIndex(),
					packet.getX(),
					packet.getY(),
					packet.getNormalPressure()
			);
		}
		return packet;
	}

	public void removeListener(IPacketListener listener) {
		listeners.remove(listener);
	}
}
