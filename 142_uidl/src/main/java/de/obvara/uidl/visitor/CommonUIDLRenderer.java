package de.obvara.uidl.visitor;

import de.obvara.uidl.model.UIDLComponent;
import de.obvara.uidl.model.UIDLUI;

import java.util.HashMap;
import java.util.Map;

/**
 * Renderer base: keeps the target container, the root component created (the result of the first
 * top level child of the UI) and the named components.
 */
public class CommonUIDLRenderer extends CommonUIDLVisitor implements
		IUIDLRenderer {

	/**
	 * A later registration under the same name replaces the earlier one.
	 */
	private final Map<String, Object> components = new HashMap<String, Object>();

	private Object container;

	private Object result;

	public CommonUIDLRenderer() {
		super();
	}

	/**
	 * @param container
	 *            the toolkit container to render into
	 */
	public CommonUIDLRenderer(Object container) {
		super();
		this.container = container;
	}

	/**
	 * @param name
	 * @return the component registered under <code>name</code> or <code>null</code>
	 */
	public Object getComponent(String name) {
		return components.get(name);
	}

	@Override
	public Object getContainer() {
		return container;
	}

	@Override
	public Object getResult() {
		return result;
	}

	/**
	 * Remember a rendered component under <code>name</code>.
	 */
	protected void registerComponent(String name, Object component) {
		components.put(name, component);
	}

	@Override
	public void setContainer(Object container) {
		this.container = container;
	}

	protected void setResult(Object result) {
		this.result = result;
	}

	@Override
	public Object visitFromUI(UIDLUI uidlUI) {
		// Replaces the base behaviour. Each child's own visit method takes care of recursion.
		for (UIDLComponent child : uidlUI.getChildren()) {
			Object childResult = child.accept(this);
			// Only the first non-null child result is kept. A result set before visiting is never
			// overwritten.
			if (result == null) {
				result = childResult;
			}
		}
		return result;
	}

}
