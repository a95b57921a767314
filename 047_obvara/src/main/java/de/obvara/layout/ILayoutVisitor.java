/*
 * Declares the double-dispatch callbacks for visiting components and containers.
 */
package de.obvara.layout;

public interface ILayoutVisitor {

	Object visitFromLayoutComponent(ILayoutComponent layoutComponent);

	Object visitFromLayoutContainer(ILayoutContainer layoutContainer);

}
