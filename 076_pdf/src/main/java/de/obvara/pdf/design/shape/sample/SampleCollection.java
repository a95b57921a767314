package de.obvara.pdf.design.shape.sample;

import de.obvara.pentablet.timeseries.ISamplePointCollection;

import java.util.ArrayList;
import java.util.List;

public class SampleCollection implements ISamplePointCollection {

	/**
	 * The bounds are 0 while the collection is empty.
	 */
	private double maxF = 0;

	private double maxX = 0;

	private double maxY = 0;

	private double minF = 0;

	private double minX = 0;

	private double minY = 0;

	private List<Sample> samples = new ArrayList<>();

	public SampleCollection() {
		super();
	}

	public void add(double x, double y, double f) {
		add(new Sample(x, y, (float) f));
	}

	public void add(Sample sample) {
		samples.add(sample);
		// The first sample sets every bound, so the bounds do not wrongly include 0. For example,
		// after points (5,5) and (8,3), minX is 5, not 0.
		if (samples.size() == 1) {
			minF = maxF = sample.getF();
			minX = maxX = sample.getX();
			minY = maxY = sample.getY();
		} else {
			minF = Math.min(minF, sample.getF());
			maxF = Math.max(maxF, sample.getF());
			minX = Math.min(minX, sample.getX());
			maxX = Math.max(maxX, sample.getX());
			minY = Math.min(minY, sample.getY());
			maxY = Math.max(maxY, sample.getY());
		}
	}

	/**
	 * The sample point at position index.
	 * 
	 * @param index
	 *            The position of the requested sample point.
	 * @return The sample at position index.
	 */
	@Override
	public Sample get(int index) {
		return samples.get(index);
	}

	/**
	 * The force value of the sample point at position index.
	 * 
	 * @param index
	 *            The position of the requested sample point.
	 * @return The force value of the sample point at position index.
	 */
	@Override
	public double getF(int index) {
		return get(index).getF();
	}

	@Override
	public double getMaxF() {
		return maxF;
	}

	@Override
	public double getMaxX() {
		return maxX;
	}

	@Override
	public double getMaxY() {
		return maxY;
	}

	public double getMinF() {
		return minF;
	}

	@Override
	public double getMinX() {
		return minX;
	}

	@Override
	public double getMinY() {
		return minY;
	}

	/**
	 * The x value of the sample point at position index.
	 * 
	 * @param index
	 *            The position of the requested sample point.
	 * @return The x value of the sample point at position index.
	 */
	@Override
	public double getX(int index) {
		return get(index).getX();
	}

	/**
	 * The y value of the sample point at position index.
	 * 
	 * @param index
	 *            The position of the requested sample point.
	 * @return The y value of the sample point at position index.
	 */
	@Override
	public double getY(int index) {
		return get(index).getY();
	}

	/**
	 * The number of samples in this collection.
	 * 
	 * @return The number of samples in this collection.
	 */
	@Override
	public int size() {
		return samples.size();
	}

}
