package de.obvara.cloudsuite.ui.component;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.string.StringTools;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * The text of a node in a device tree: the label of the artifact; providers and devices without
 * a label show their id.
 */
public class DeviceTreeNodeFormat extends Format {

	private static final long serialVersionUID = 1L;

	public DeviceTreeNodeFormat() {
		super();
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		String text = null;
		// IPresentationSupport is checked first, so an object that is also a credential uses that
		// label.
		if (obj instanceof IPresentationSupport) {
			text = ((IPresentationSupport) obj).getLabel();
		} else if (obj instanceof ICredential) {
			text = ((ICredential) obj).getLabel();
		}
		// A null or empty label falls back to the id for devices and providers, else to
		// safeString.
		if (StringTools.isEmpty(text)) {
			if (obj instanceof IDevice) {
				text = ((IDevice) obj).getId();
			} else if (obj instanceof IDeviceProvider) {
				text = ((IDeviceProvider<?>) obj).getId();
			} else {
				text = StringTools.safeString(obj);
			}
		}
		return toAppendTo.append(text);
	}

	/**
	 * Node texts cannot be parsed back; always null.
	 */
	@Override
	public Object parseObject(String source, ParsePosition pos) {
		// Leaves pos unchanged, so Format.parseObject(String) reports a ParseException.
		return null;
	}
}
