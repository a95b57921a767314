/*
 * Marks components that a container may leave out when trimming.
 */
package de.obvara.layout;

public interface ITrimmableComponent extends ILayoutComponent {

	public boolean isTrimmable();
}
