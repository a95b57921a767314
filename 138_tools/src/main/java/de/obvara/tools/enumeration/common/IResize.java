package de.obvara.tools.enumeration.common;

/**
 * How content and its box adapt to each other along one axis.
 * <ul>
 * <li>never: neither content nor box change</li>
 * <li>fill: the content is scaled to the box</li>
 * <li>shrink: the content is scaled down to the box, never up</li>
 * <li>grow: the content is scaled up to the box, never down</li>
 * <li>inflate: the box grows to larger content</li>
 * <li>deflate: the box shrinks to smaller content</li>
 * <li>enclose: the box takes the size of the content</li>
 * </ul>
 */
public interface IResize {

	/**
	 * Each EnumResize constant answers true to exactly one of these checks, matching its id.
	 */
	public boolean isDeflate();

	public boolean isEnclose();

	public boolean isFill();

	public boolean isGrow();

	public boolean isInflate();

	public boolean isNever();

	public boolean isShrink();
}
