package de.obvara.tools.infoset;

import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Stands in for an object defined by an infoset element and creates ("realizes") it on first
 * use; the object's class is named by the attribute {@link #getProxyClassAttribute()}.
 */
public class ElementProxy implements IElementConfigurable, IContextSupport {

	private Object context;

	private IElement element;

	private Object realized;

	public ElementProxy() {
		super();
	}

	/**
	 * The realized object, <code>null</code> if it is not created yet.
	 */
	protected Object basicGetRealized() {
		return realized;
	}

	@Override
	public void configure(IElement element) {
		this.element = element;
	}

	public Object getContext() {
		return context;
	}

	public IElement getElement() {
		return element;
	}

	/**
	 * The attribute naming the class of the proxied object.
	 */
	protected String getProxyClassAttribute() {
		return ElementTools.ATTR_CLASS;
	}

	/**
	 * The proxied object, realized now if needed.
	 * 
	 * @throws IllegalStateException
	 *             when the object can not be created
	 */
	public synchronized Object getRealized() {
		// A null result is not remembered, so a realize() returning null runs again on the next
		// call.
		if (realized == null) {
			try {
				// The method is synchronized so concurrent first callers share one realized
				// object.
				realized = realize();
			} catch (ObjectCreationException e) {
				// The name is null when configure() was never called.
				throw new IllegalStateException("can't realize '" + (element == null ? null : element.getName()) + "'",
						e);
			}
		}
		return realized;
	}

	/**
	 * Create the proxied object from the element.
	 */
	protected Object realize() throws ObjectCreationException {
		// Uses the context current at realization. Setting the context later does not reach an
		// object already realized.
		return ElementTools.createObject(getElement(), getProxyClassAttribute(), Object.class, getContext(),
				Args.create());
	}

	@Override
	public void setContext(Object context) {
		this.context = context;
	}

}
