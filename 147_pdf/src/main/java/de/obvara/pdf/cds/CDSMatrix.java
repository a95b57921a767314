package de.obvara.pdf.cds;

import java.awt.geom.AffineTransform;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

/**
 * A PDF transformation matrix [a b c d e f]. The modifying operations
 * (translate, scale, rotate, concatenate) work like those of
 * {@link AffineTransform}: the new transformation applies first.
 */
public class CDSMatrix implements Cloneable {

	/**
	 * The matrix of a COS array of six numbers, or null.
	 *
	 * @param array the array
	 * @return the matrix
	 */
	public static CDSMatrix createFromCos(COSArray array) {
		// Shorter arrays give null; elements after the sixth are ignored.
		if (array == null || array.size() < 6) {
			return null;
		}
		float[] v = new float[6];
		for (int i = 0; i < 6; i++) {
			COSObject o = array.get(i);
			COSNumber n = o.asNumber();
			// A non-numeric entry becomes 0 instead of failing.
			v[i] = n == null ? 0 : n.floatValue();
		}
		return new CDSMatrix(v);
	}

	public static CDSMatrix createFromCOS(COSArray array) {
		return createFromCos(array);
	}

	private final AffineTransform transform;

	/** The identity. */
	public CDSMatrix() {
		transform = new AffineTransform();
	}

	public CDSMatrix(float a, float b, float c, float d, float e, float f) {
		transform = new AffineTransform(a, b, c, d, e, f);
	}

	public CDSMatrix(double a, double b, double c, double d, double e, double f) {
		transform = new AffineTransform(a, b, c, d, e, f);
	}

	public CDSMatrix(float[] values) {
		this(values[0], values[1], values[2], values[3], values[4], values[5]);
	}

	public CDSMatrix(AffineTransform transform) {
		// Copied, so later changes to the argument don't reach this matrix.
		this.transform = new AffineTransform(transform);
	}

	public CDSMatrix(CDSMatrix matrix) {
		this(matrix.transform);
	}

	public float getA() {
		return (float) transform.getScaleX();
	}

	/**
	 * PDF b is the y shear and c the x shear. The AffineTransform constructor takes the same
	 * order, so the six values round-trip.
	 */
	public float getB() {
		return (float) transform.getShearY();
	}

	public float getC() {
		return (float) transform.getShearX();
	}

	public float getD() {
		return (float) transform.getScaleY();
	}

	public float getE() {
		return (float) transform.getTranslateX();
	}

	public float getF() {
		return (float) transform.getTranslateY();
	}

	public boolean isIdentity() {
		return transform.isIdentity();
	}

	public CDSMatrix translate(float tx, float ty) {
		transform.translate(tx, ty);
		return this;
	}

	public CDSMatrix translate(double tx, double ty) {
		transform.translate(tx, ty);
		return this;
	}

	/**
	 * The new scaling applies before the existing mapping. For example, translate(10, 0) followed
	 * by scale(2, 2) maps x = 1 to 12, not 22.
	 */
	public CDSMatrix scale(float sx, float sy) {
		transform.scale(sx, sy);
		return this;
	}

	public CDSMatrix scale(double sx, double sy) {
		transform.scale(sx, sy);
		return this;
	}

	/**
	 * Scales by the two factors in values.
	 *
	 * @param values x and y factor
	 * @return this
	 */
	public CDSMatrix scale(float[] values) {
		return scale(values[0], values[1]);
	}

	/**
	 * Rotates by theta (radians).
	 *
	 * @param theta the angle
	 * @return this
	 */
	public CDSMatrix rotate(double theta) {
		transform.rotate(theta);
		return this;
	}

	/**
	 * Applies matrix before this one (like {@link AffineTransform#concatenate}).
	 *
	 * @param matrix the matrix
	 * @return this
	 */
	public CDSMatrix concatenate(CDSMatrix matrix) {
		transform.concatenate(matrix.transform);
		return this;
	}

	/**
	 * Applies matrix after this one.
	 *
	 * @param matrix the matrix
	 * @return this
	 */
	public CDSMatrix preConcatenate(CDSMatrix matrix) {
		transform.preConcatenate(matrix.transform);
		return this;
	}

	/**
	 * The inverse, or null if the matrix can't be inverted.
	 *
	 * @return the inverse
	 */
	public CDSMatrix inverse() {
		try {
			// A singular matrix, such as one scaled by zero, gives null instead of throwing.
			return new CDSMatrix(transform.createInverse());
		} catch (java.awt.geom.NoninvertibleTransformException e) {
			return null;
		}
	}

	public CDSMatrix copy() {
		return new CDSMatrix(this);
	}

	@Override
	public Object clone() {
		// Builds a plain CDSMatrix through copy, not super.clone, so a subclass instance clones to
		// the base class.
		return copy();
	}

	/**
	 * This matrix as java transformation (a copy).
	 *
	 * @return the transformation
	 */
	public AffineTransform toTransform() {
		// A copy, so changes to the result don't reach this matrix.
		return new AffineTransform(transform);
	}

	public float[] toArray() {
		return new float[] { getA(), getB(), getC(), getD(), getE(), getF() };
	}

	/**
	 * The matrix as new COS array.
	 *
	 * @return the array
	 */
	public COSArray cosGetObject() {
		COSArray array = COSArray.create();
		for (float v : toArray()) {
			array.add(COSFixed.create(v));
		}
		return array;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares the double values exactly, so a matrix built from 0.1f and one built from 0.1
		// are not equal.
		return obj instanceof CDSMatrix && ((CDSMatrix) obj).transform.equals(transform);
	}

	@Override
	public int hashCode() {
		return transform.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("["); //$NON-NLS-1$
		float[] v = toArray();
		for (int i = 0; i < v.length; i++) {
			sb.append(i == 0 ? "" : " ").append(v[i]); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.append(']').toString();
	}
}
