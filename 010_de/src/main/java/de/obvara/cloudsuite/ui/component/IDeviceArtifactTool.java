package de.obvara.cloudsuite.ui.component;

/**
 * A named tool that can be offered for some artifacts of a device tree.
 */
public interface IDeviceArtifactTool {

	/**
	 * The name the tool is offered under; isSupported decides for which artifacts.
	 */
	public String getName();

	/**
	 * @return true if the tool applies to <code>artifact</code>
	 */
	public boolean isSupported(Object artifact);
}
