package de.obvara.cwt.environment;

/**
 * The device a graphics context draws on.
 */
public interface IGraphicsEnvironment {

	/**
	 * @return the resolution of the device in dots per inch
	 */
	public double getResolution();

}
