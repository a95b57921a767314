package de.obvara.tools.infoset;

/**
 * An attribute of an {@link IElement}.
 * <p>
 * The raw value is the value as stored (a template may contain expressions), the value is the
 * string the raw value evaluates to, the data is the value as object.
 */
public interface IAttribute extends INode {

	/**
	 * The value as object.
	 */
	public Object getData();

	/**
	 * The element holding this attribute.
	 */
	public IElement getElement();

	/**
	 * The value as stored, before evaluation.
	 */
	public Object getRaw();

	/**
	 * The value as string, after evaluation.
	 */
	public String getValue();

	public void setData(Object data);

	/**
	 * In StandardElement raw, value and data share one stored value; a string containing '$' may
	 * be evaluated on read.
	 */
	public void setRaw(Object raw);

	public void setValue(String value);

}
