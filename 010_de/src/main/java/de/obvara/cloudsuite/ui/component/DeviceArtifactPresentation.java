/*
 * Supplies an icon, a state color and display text for objects in a device tree, chosen by the
 * object's type. The checks run in a fixed order: provider, device, principal, credential, then a
 * fallback, so an object that implements several of these types is handled by the first match. The
 * colors and an optional text Format can be changed through setters. getStateColor reads the
 * colors through their getters, so later calls pick up any change.
 */
package de.obvara.cloudsuite.ui.component;

import de.obvara.security.device.EnumDeviceState;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.string.StringTools;

import java.awt.Color;
import java.net.URL;
import java.text.Format;

import javax.swing.ImageIcon;

/**
 * An adapter implementation to "adorn" elements from a device tree.
 * 
 */
public class DeviceArtifactPresentation implements IDeviceArtifactPresentation {
	private Color colorError = Color.red;
	private Color colorNoCard = Color.orange;
	private Color colorNoTerminal = Color.orange;
	private Color colorSuccess = Color.green;
	private Format messageFormat;

	public DeviceArtifactPresentation() {
		super();
	}

	public Color getColorError() {
		return colorError;
	}

	public Color getColorNoCard() {
		return colorNoCard;
	}

	public Color getColorNoTerminal() {
		return colorNoTerminal;
	}

	public Color getColorSuccess() {
		return colorSuccess;
	}

	/**
	 * A device gets the available icon only when its state is AVAILABLE, and any other state gets
	 * the unavailable icon. Icons are loaded as classpath resources from the root.
	 */
	public ImageIcon getIcon(Object artifact) {
		URL imgURL = null;

		if (artifact instanceof IDeviceProvider) {
			imgURL = getClass().getResource("/icons/devicerepositorynode_none.png"); //$NON-NLS-1$
		} else if (artifact instanceof IDevice) {
			EnumDeviceState state = ((IDevice) artifact).getState();
			if (state == EnumDeviceState.AVAILABLE) {
				imgURL = getClass().getResource("/icons/devicenode_available.png"); //$NON-NLS-1$
			} else {
				imgURL = getClass().getResource("/icons/devicenode_unavailable.png"); //$NON-NLS-1$
			}
		} else if (artifact instanceof IPrincipal) {
			imgURL = getClass().getResource("/icons/deviceartifactnode_default.png"); //$NON-NLS-1$
		} else if (artifact instanceof ICredential) {
			imgURL = getClass().getResource("/icons/deviceartifact_credential.png"); //$NON-NLS-1$
		} else {
			imgURL = getClass().getResource("/icons/devicetreenode_default.png"); //$NON-NLS-1$
		}
		// Returns null when the resource cannot be found, so callers must cope with a missing
		// icon.
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		}
		return null;
	}

	public Format getMessageFormat() {
		return messageFormat;
	}

	/**
	 * Providers map to the no-terminal color and devices to the no-card color, both orange by
	 * default. Principals and credentials map to the success color, and anything else, null
	 * included, to the error color.
	 */
	public Color getStateColor(Object artifact) {
		if (artifact instanceof IDeviceProvider) {
			return getColorNoTerminal();
		} else if (artifact instanceof IDevice) {
			return getColorNoCard();
		} else if (artifact instanceof IPrincipal) {
			return getColorSuccess();
		} else if (artifact instanceof ICredential) {
			return getColorSuccess();
		}
		return getColorError();
	}

	public String getText(Object artifact) {
		String text;

		// With no Format set, presentation-capable objects use their own label, credentials use
		// their label and anything else goes through StringTools.safeString. Once a Format is set,
		// it formats every object, including those that would match the branches above.
		if (getMessageFormat() == null) {
			if (artifact instanceof IPresentationSupport) {
				text = ((IPresentationSupport) artifact).getLabel();
			} else if (artifact instanceof ICredential) {
				text = ((ICredential) artifact).getLabel();
			} else
				text = StringTools.safeString(artifact);
		} else {
			text = getMessageFormat().format(artifact);
		}
		return text;
	}

	public void setColorError(Color colorError) {
		this.colorError = colorError;
	}

	public void setColorNoCard(Color colorNoCard) {
		this.colorNoCard = colorNoCard;
	}

	public void setColorNoTerminal(Color colorNoTerminal) {
		this.colorNoTerminal = colorNoTerminal;
	}

	public void setColorSuccess(Color colorSuccess) {
		this.colorSuccess = colorSuccess;
	}

	public void setMessageFormat(Format messageFormat) {
		this.messageFormat = messageFormat;
	}

}
