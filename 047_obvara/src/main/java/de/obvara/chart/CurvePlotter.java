package de.obvara.chart;

import java.awt.Graphics2D;
import java.awt.Polygon;

/**
 * This plotter implementation draws its series as lines, but not as a direct
 * connection of the input points but segment by segment curves between the
 * points.
 * <p>
 * This class is just a base class for further specialisations. Concrete
 * implementations must implement {@link CurvePlotter#paintCurve(Graphics2D, int[][], ChartSerie)}
 */
public class CurvePlotter extends LinePlotter {
	private final static int X = 0;

	private final static int Y = 1;

	public int segments = 24;

	public CurvePlotter() {
	}

	protected void paintCurve(Graphics2D g, int[][] points, ChartSerie _serie) {
		// do nothing in abstract base class
	}

	/**
	 * Uniform cubic B-spline basis weight for control point i+j, with j in -2..1, at parameter u
	 * in [0,1]; any other j weighs 0. At u=0 the weights are 1/6, 4/6, 1/6, 0, and at every u they
	 * sum to 1, so the curve stays inside the hull of its four control points.
	 */
	private float basisWeight(int j, float u) {
		switch (j) {
		case -2: {
			return (((-u + 3.0f) * u - 3.0f) * u + 1.0f) / 6.0f;
		}
		case -1: {
			return ((3.0f * u - 6.0f) * u * u + 4.0f) / 6.0f;
		}
		case 0: {
			return (((-3.0f * u + 3.0f) * u + 3.0f) * u + 1.0f) / 6.0f;
		}
		case 1: {
			return u * u * u / 6.0f;
		}
		}
		return 0.0f;
	}

	/**
	 * Horner form of a + b*x + c*x^2 + d*x^3, one multiply per degree.
	 */
	private float evalPolynomial(float a, float b, float c, float d, float x) {
		return ((d * x + c) * x + b) * x + a;
	}

	/**
	 * Natural cubic spline for one coordinate through xs[0..n]. It solves the tridiagonal system
	 * for the end-point derivatives D by forward elimination (gamma, delta) and then back
	 * substitution. It needs n >= 1 and xs.length >= n+1; n = 0 reads xs[1].
	 */
	private float[][] naturalCubic(int n, int[] xs) {
		float[] gamma = new float[n + 1];
		float[] delta = new float[n + 1];
		float[] D = new float[n + 1];
		gamma[0] = 1.0f / 2.0f;
		for (int i = 1; i < n; i++) {
			gamma[i] = 1 / (4 - gamma[i - 1]);
		}
		gamma[n] = 1 / (2 - gamma[n - 1]);

		delta[0] = 3 * (xs[1] - xs[0]) * gamma[0];
		for (int i = 1; i < n; i++) {
			delta[i] = (3 * (xs[i + 1] - xs[i - 1]) - delta[i - 1]) * gamma[i];
		}
		delta[n] = (3 * (xs[n] - xs[n - 1]) - delta[n - 1]) * gamma[n];

		D[n] = delta[n];
		for (int i = n - 1; i >= 0; i--) {
			D[i] = delta[i] - gamma[i] * D[i + 1];
		}
		// Segment i holds a=xs[i], b=D[i], c and d, with t in [0,1]. At t=1, a+b+c+d works out to
		// xs[i+1], so adjacent segments join.
		float[][] result = new float[4][n]; // [cubic][spline]
		for (int i = 0; i < n; i++) {
			result[0][i] = xs[i];
			result[1][i] = D[i];
			result[2][i] = 3 * (xs[i + 1] - xs[i]) - 2 * D[i] - D[i + 1];
			result[3][i] = 2 * (xs[i] - xs[i + 1]) + D[i] + D[i + 1];
		}
		return result;
	}

	/**
	 * Blends control points i-2..i+1, so i must lie in 2..length-1. The result is rounded to whole
	 * pixels.
	 */
	private int[] evaluateBSpline(int i, float u, int[][] points) {
		float x = 0;
		float y = 0;

		for (int k = -2; k <= 1; k++) {
			x += basisWeight(k, u) * points[X][i + k];
			y += basisWeight(k, u) * points[Y][i + k];
		}
		int[] result = new int[2];
		result[X] = Math.round(x);
		result[Y] = Math.round(y);
		return result;
	}

	/**
	 * Paint the points as a BSpline curve (cubic, C2 continuity). The basic
	 * data points are given as the control points of the spline curve.
	 * 
	 * @param g
	 *            The graphics context.
	 */
	private void paintBSPLines(Graphics2D g, int[][] points, ChartSerie serie) {
		// One slot of padding at each end. The end points are duplicated so the first and last
		// spans have four control points without inventing new ones.
		int[][] splinePoints = new int[2][points[0].length + 2];
		for (int i = 0; i < points[X].length; i++) {
			splinePoints[X][i + 1] = points[X][i];
			splinePoints[Y][i + 1] = points[Y][i];
		}
		// first and last point, duplicate original points
		// do not try to force fit by overturning the gradients
		splinePoints[X][0] = splinePoints[X][1];
		splinePoints[Y][0] = splinePoints[Y][1];
		splinePoints[X][splinePoints[X].length - 1] = points[X][points[X].length - 1];
		splinePoints[Y][splinePoints[X].length - 1] = points[Y][points[X].length - 1];
		// One curve point per step over length-3 spans, plus the start point, plus two slots for
		// the closing baseline corners. For example, 4 data points give length 6, 3 spans and
		// 3*24+1+2 = 75 entries.
		int[] curveX = new int[(splinePoints[X].length - 3) * segments + 1 + 2]; 
		int[] curveY = new int[(splinePoints[X].length - 3) * segments + 1 + 2];
		Polygon polygon = new Polygon();

		int[] start = evaluateBSpline(2, 0, splinePoints);
		curveX[0] = start[X];
		curveY[0] = start[Y];
		int index = 1;
		for (int i = 2; i < splinePoints[X].length - 1; i++) {
			for (int k = 1; k <= segments; k++) {
				// u starts at 1/segments because u=0 of a span equals u=1 of the previous span,
				// already stored.
				float u = (float) k / (float) segments;
				int[] next = evaluateBSpline(i, u, splinePoints);
				curveX[index] = next[X];
				curveY[index] = next[Y];
				index++;
			}
		}
		if (serie.getFillStyle() == null) {
			// this is a stroke, not a fill
		} else {
			// Closes the outline down to the baseline using the bottomCorners y values and the
			// curve's own first and last x.
			curveX[index + 1] = curveX[0];
			curveY[index + 1] = bottomCorners[Y][0];		
			curveX[index] = curveX[index - 1];
			curveY[index] = bottomCorners[Y][1];		
			serie.getFillStyle().formatGraphics(g);
			g.drawPolygon(curveX, curveY, index + 2);
		}
	}

	/**
	 * Paint the points as a cubic (C2 continuity) curve. The basic data points
	 * are part of the resulting spline curve.
	 * 
	 * @param g
	 *            The graphics context.
	 */
	private void paintCubicNatural(Graphics2D g, int[][] points, ChartSerie serie) {
		// One spline per coordinate, so x and y are both parameterised by point index rather than
		// y by x.
		float[][] cuX = naturalCubic(points[X].length - 1, points[X]);
		float[][] cuY = naturalCubic(points[Y].length - 1, points[Y]);
		int[] curveX = new int[cuX[0].length * segments + 1 + 2];
		int[] curveY = new int[cuX[0].length * segments + 1 + 2];
		curveX[0] = Math.round(evalPolynomial(cuX[0][0], cuX[1][0], cuX[2][0], cuX[3][0], 0));
		curveY[0] = Math.round(evalPolynomial(cuY[0][0], cuY[1][0], cuY[2][0], cuY[3][0], 0));
		int index = 0;
		for (int i = 0; i < cuX[0].length; i++) {
			for (int k = 1; k <= segments; k++) {
				float t = (float) k / (float) segments;
				curveX[index] = Math.round(evalPolynomial(cuX[0][i], cuX[1][i], cuX[2][i], cuX[3][i], t));
				curveY[index] = Math.round(evalPolynomial(cuY[0][i], cuY[1][i], cuY[2][i], cuY[3][i], t));
				index++;
			}
		}
		if (serie.getFillStyle() == null) {
			// this is a stroke, not a fill
		} else {
			curveX[index + 1] = bottomCorners[X][0];
			curveY[index + 1] = bottomCorners[Y][0];		
			curveX[index] = bottomCorners[X][1];	
			curveY[index] = bottomCorners[Y][1];		
			serie.getFillStyle().formatGraphics(g);
			g.drawPolygon(curveX, curveY, index + 2);
		}
	}

	/**
	 * Paint a least squares fit linear function on the data.
	 * 
	 * @param g
	 *            The graphics context.
	 */
	private void paintLeastSquares(Graphics2D g, int[][] points, ChartSerie serie) {
		// Linear least squares via the normal equations, coefficients = (X^T X)^-1 X^T Y. At least
		// two distinct x values are needed for X^T X to be invertible.
		int degree = 1;
		RMatrix X = new RMatrix(points[0].length, degree + 1);
		RMatrix Y = new RMatrix(points[0].length, 1);
		for (int i = 0; i < points[0].length; i++) {
			for (int k = 0; k <= degree; k++) {
				// y = c * x^k, k=1
				X.setValue(i, k, Math.pow(points[0][i], k));
			}
			Y.setValue(i, 0, points[1][i]);
		}
		RMatrix Xt = X.transpose();
		RMatrix inv = Xt.mult(X).invert();
		RMatrix Xi = inv.mult(Xt);
		RMatrix fk = Xi.mult(Y);
		// y = c1 + c2*x,
		// fk = [ c1, c2 ]
		double c1 = fk.getValue(0, 0);
		double c2 = fk.getValue(1, 0);
		// The fitted line is drawn only across the x range of the first and last data point.
		int x1 = points[0][0];
		int y1 = (int) Math.round(c1 + x1 * c2);
		int x2 = points[0][points[0].length - 1];
		int y2 = (int) Math.round(c1 + x2 * c2);
		serie.getFillStyle().formatGraphics(g);
		g.drawLine(x1, y1, x2, y2);
	}
}
