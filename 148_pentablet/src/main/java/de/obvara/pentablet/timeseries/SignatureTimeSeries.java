package de.obvara.pentablet.timeseries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The time series of a handwritten signature: one or more series of sample points (x, y, force,
 * time in milliseconds), for example one per capture.
 */
public class SignatureTimeSeries {

	/**
	 * A series of sample points, each a <code>double[] {x, y, f, t}</code>.
	 */
	public static class Series implements ISamplePointCollection<double[]> {

		private double maxF;

		private double maxX;

		private double maxY;

		private double minF;

		private double minX;

		private double minY;

		private final List<double[]> points = new ArrayList<>();

		public Series() {
			super();
		}

		/**
		 * Add a sample point; <code>t</code> is the time in milliseconds.
		 */
		public void add(double x, double y, double f, double t) {
			// The array is stored as is. Changing an array got from get(int) alters the point but
			// not the bounds.
			points.add(new double[] { x, y, f, t });
			// The first point sets the bounds directly, because bounds starting at 0 would be
			// wrong. Points x=5 and x=7 must give minX 5, not 0.
			if (points.size() == 1) {
				minX = maxX = x;
				minY = maxY = y;
				minF = maxF = f;
			} else {
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
				minF = Math.min(minF, f);
				maxF = Math.max(maxF, f);
			}
		}

		/**
		 * All bounds stay 0 while the series is empty.
		 */
		@Override
		public double[] get(int index) {
			return points.get(index);
		}

		@Override
		public double getF(int index) {
			return points.get(index)[2];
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
		 * The time of the sample point at <code>index</code> in milliseconds.
		 */
		public double getT(int index) {
			return points.get(index)[3];
		}

		@Override
		public double getX(int index) {
			return points.get(index)[0];
		}

		@Override
		public double getY(int index) {
			return points.get(index)[1];
		}

		@Override
		public int size() {
			return points.size();
		}
	}

	private final List<Series> series = new ArrayList<>();

	public SignatureTimeSeries() {
		super();
	}

	/**
	 * The series is kept by reference, so points added to it later show up here.
	 */
	public void add(Series value) {
		series.add(value);
	}

	/**
	 * The series at <code>index</code>.
	 */
	public Series get(int index) {
		return series.get(index);
	}

	public List<Series> getSeries() {
		return Collections.unmodifiableList(series);
	}

	/**
	 * The number of series.
	 */
	public int size() {
		return series.size();
	}
}
