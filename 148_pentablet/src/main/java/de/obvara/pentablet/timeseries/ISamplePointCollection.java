package de.obvara.pentablet.timeseries;

/**
 * A sequence of sample points of a pen (position x, y and force f) with the bounds of the values.
 * 
 * @param <T>
 *            the type of the sample points
 */
public interface ISamplePointCollection<T> {

	/**
	 * The sample point at <code>index</code>.
	 */
	public T get(int index);

	/**
	 * The force of the sample point at <code>index</code>; 0 means the pen does not touch.
	 */
	public double getF(int index);

	/**
	 * The bounds over all sample points; what they are for an empty collection is up to the
	 * implementation.
	 */
	public double getMaxF();

	public double getMaxX();

	public double getMaxY();

	public double getMinX();

	public double getMinY();

	/**
	 * Same index range as get(int).
	 */
	public double getX(int index);

	public double getY(int index);

	/**
	 * The number of sample points.
	 */
	public int size();
}
