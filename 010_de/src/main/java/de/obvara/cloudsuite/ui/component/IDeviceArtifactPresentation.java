package de.obvara.cloudsuite.ui.component;

import java.awt.Color;
import java.text.Format;

import javax.swing.ImageIcon;

/**
 * How the elements of a device tree (providers, devices, principals, credentials) are shown:
 * icon, text and state color.
 */
public interface IDeviceArtifactPresentation {

	public ImageIcon getIcon(Object artifact);

	/**
	 * The device tree applies this color only to unselected nodes.
	 */
	public Color getStateColor(Object artifact);

	public String getText(Object artifact);

	public void setColorError(Color colorError);

	public void setColorNoCard(Color colorNoCard);

	public void setColorNoTerminal(Color colorNoTerminal);

	public void setColorSuccess(Color colorSuccess);

	public void setMessageFormat(Format messageFormat);
}
