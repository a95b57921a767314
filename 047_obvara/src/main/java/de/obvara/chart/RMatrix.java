/*
 * Holds a dense rows-by-columns matrix of doubles and builds new matrices from it: sums, scalar
 * and matrix products, transposes and a Gauss-Jordan inverse. Each operation allocates its result
 * through the zeroing (rows, columns) constructor and leaves this instance unchanged; only
 * setValue writes in place.
 */
package de.obvara.chart;

public class RMatrix {

	private int rows;
	private int columns;
	private double[][] data;

	/**
	 * Keeps the given array itself, so writes through either reference are seen by both; an empty
	 * outer array throws on data[0], and columns is taken from the first row only.
	 */
	public RMatrix(double[][] data) {
		this.rows = data.length;
		this.columns = data[0].length;
		this.data = data;
	}

	public RMatrix(int[][] data) {
		this.rows = data.length;
		this.columns = data[0].length;
		this.data = new double[rows][columns];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				this.data[i][j] = data[i][j];
			}
		}
	}

	public RMatrix(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
		this.data = new double[this.rows][this.columns];
		for (int i = 0; i < this.rows; i++) {
			for (int j = 0; j < this.columns; j++) {
				this.data[i][j] = 0;
			}
		}
	}

	public void setValue(int r, int c, double v) {
		data[r][c] = v;
	}

	public double getValue(int r, int c) {
		return data[r][c];
	}

	public RMatrix add(RMatrix m) {
		// When the dimensions differ the loop is skipped and the all-zero result of this matrix's
		// size is returned.
		RMatrix r = new RMatrix(rows, columns);
		if (rows == m.rows && columns == m.columns) {

			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < columns; j++) {
					r.data[i][j] = data[i][j] + m.data[i][j];
				}
			}
		}
		return r;
	}

	public RMatrix invert() {
		//
		// invertierung nach Gauss-Jordan
		//
		int n = data.length;
		// Works in a 1-based augmented array: columns 1..n hold the input and n+1..2n start as the
		// identity, so after elimination the right half holds the inverse; for example
		// [[2,0],[0,4]] ends as [[0.5,0],[0,0.25]].
		double[][] b = new double[n + 1][2 * n + 2];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				b[i + 1][j + 1] = data[i][j];
			}
		}
		int i = 0;
		int j = 0;
		for (j = 1; j <= n; j++) {
			for (i = 1; i <= n; i++) {
				b[j][i + n] = 0;
			}
			b[j][j + n] = 1;
		}

		for (j = 1; j <= n; j++) {
			double x = b[j][j];
			// A zero pivot ends elimination at once, with no row swapping, and the right half is
			// copied out as it stands.
			if (x == 0)
				break;

			for (i = 1; i <= 2 * n; i++) {
				b[j][i] = b[j][i] / x;
			}

			for (int k = 1; k <= n; k++) {
				if (k - j != 0) {
					x = b[k][j];
					for (i = 1; i <= 2 * n; i++) {
						b[k][i] = b[k][i] - x * b[j][i];
					}
				}
			}
		}

		RMatrix rm = new RMatrix(rows, columns);

		for (i = 0; i < rows; i++) {
			for (j = 0; j < columns; j++) {
				rm.data[i][j] = b[i + 1][j + 1 + n];
			}
		}
		return rm;

	}

	public RMatrix mult(double d) {
		RMatrix m = new RMatrix(rows, columns);
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				m.data[i][j] = d * data[i][j];
			}
		}
		return m;
	}

	public RMatrix mult(RMatrix m) {
		// Needs columns == m.rows; the += sums rely on the constructor having zeroed every cell.
		RMatrix r = new RMatrix(rows, m.columns);
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < m.columns; j++) {
				for (int k = 0; k < columns; k++) {
					r.data[i][j] += (data[i][k] * m.data[k][j]);
				}
			}
		}
		return r;
	}

	public RMatrix transpose() {
		RMatrix r = new RMatrix(columns, rows);
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				r.data[j][i] = data[i][j];
			}
		}
		return r;
	}

}
