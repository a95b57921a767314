package de.obvara.uidl.visitor;

/**
 * A visitor that creates toolkit components for a UIDL tree within a container.
 */
public interface IUIDLRenderer extends IUIDLVisitor {

	/**
	 * @return the toolkit container the rendered components are attached to
	 */
	public Object getContainer();

	/**
	 * @return the root component created, <code>null</code> before rendering
	 */
	public Object getResult();

	/**
	 * Must be set before rendering so components have somewhere to attach.
	 */
	public void setContainer(Object container);

}
