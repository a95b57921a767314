package de.obvara.pdf.cos;

/**
 * The base of the PDF number objects (integer and real).
 */
public abstract class COSNumber extends COSPrimitiveObject {

	protected COSNumber() {
	}

	@Override
	public COSNumber asNumber() {
		return this;
	}

	public abstract double doubleValue();

	public abstract float floatValue();

	public abstract int intValue();

	public abstract long longValue();

	/**
	 * The value as a Java number.
	 */
	public abstract Number numberValue();

	@Override
	public Object toJava() {
		// An integer thus yields Integer or Long, as chosen by COSInteger.numberValue.
		return numberValue();
	}
}
