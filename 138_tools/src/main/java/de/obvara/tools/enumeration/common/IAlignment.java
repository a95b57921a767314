package de.obvara.tools.enumeration.common;

/**
 * An alignment along one axis: at the start, in the center or at the end.
 */
public interface IAlignment {

	/**
	 * Each EnumAlignment constant answers true to exactly one of these.
	 */
	public boolean isCenter();

	public boolean isEnd();

	public boolean isStart();
}
