/*
 * Wraps a native log context for one device, exposing its input, output and system areas as
 * Rectangles and letting callers change them, the option bits and the packet settings. The setters
 * only write to the native struct, so they have to be applied before open, which passes that
 * struct to Wintab.openContext.
 */
package de.obvara.wintab;

import de.obvara.nativec.PseudoObject;
import de.obvara.os.win.platformsdk.windef.WindowHandle;
import de.obvara.wintab.nativec._LOGCONTEXT;

import java.awt.Rectangle;

public class Logcontext extends PseudoObject<_LOGCONTEXT> {

	private Device device;

	public Logcontext(_LOGCONTEXT nativeObject, Device device) {
		super(nativeObject);
		this.device = device;
	}

	public Device getDevice() {
		return device;
	}

	public Rectangle getInRect() {
		return new Rectangle(getNativeObject().getInOrgX(), getNativeObject().getInOrgY(),
				getNativeObject().getInExtX(), getNativeObject().getInExtY());
	}

	protected int getOptions() {
		return getNativeObject().getOptions();
	}

	public Rectangle getOutRect() {
		return new Rectangle(getNativeObject().getOutOrgX(), getNativeObject().getOutOrgY(),
				getNativeObject().getOutExtX(), getNativeObject().getOutExtY());
	}

	public Rectangle getSysRect() {
		return new Rectangle(getNativeObject().getSysOrgX(), getNativeObject().getSysOrgY(),
				getNativeObject().getSysExtX(), getNativeObject().getSysExtY());
	}

	public boolean isOptionMessages() {
		// Tests the same bit that setOptionMessages sets.
		return (getOptions() & 4) != 0;
	}

	public Context open(WindowHandle windowHandle) throws WintabException {
		return Wintab.openContext(windowHandle, this);
	}

	public void setInRect(Rectangle in) {
		getNativeObject().setInOrgX(in.x);
		getNativeObject().setInOrgY(in.y);
		getNativeObject().setInExtX(in.width);
		getNativeObject().setInExtY(in.height);
	}

	public void setOptionMessages() {
		// The public option setters only OR bits in and never clear bits that are already set.
		setOptions(getOptions() | 4);
	}

	public void setOptionSystem() {
		// make this a system cursor context
		setOptions(getOptions() | 1);
	}

	protected void setOptions(int options) {
		getNativeObject().setOptions(options);
	}

	public void setOutRect(Rectangle out) {
		getNativeObject().setOutOrgX(out.x);
		getNativeObject().setOutOrgY(out.y);
		getNativeObject().setOutExtX(out.width);
		getNativeObject().setOutExtY(out.height);
	}

	public void setPacketDefaults() {
		// Overwrites the packet data mask and mode outright instead of combining them with the
		// current values.
		getNativeObject().setPktData(0x3FFF);
		getNativeObject().setPktMode(0);
	}

	public void setPktMode(int mode) {
		getNativeObject().setPktMode(mode);
	}
}
