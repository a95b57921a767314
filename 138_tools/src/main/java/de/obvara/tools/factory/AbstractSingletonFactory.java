package de.obvara.tools.factory;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.HashSet;

/**
 * A factory keeping one object per context (for instance per application window): the object is
 * created by the target factory (attribute "targetfactory") on first request in a context and
 * stored as attribute of the context.
 * 
 * @param <T>
 *            The type of the objects
 */
public abstract class AbstractSingletonFactory<T> extends CommonFactory<T> {

	private IArgs args = Args.create();

	private IFactory<?> targetFactory;

	private String targetFactoryId;

	protected AbstractSingletonFactory() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		if (element != null) {
			setTargetFactoryId(element.attributeValue("targetfactory", getTargetFactoryId()));
		}
	}

	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		synchronized (lock) {
			if (args != null) {
				this.args = args;
			}
			IAttributeSupport context = getSingletonContext(this.args);
			if (context == null) {
				throw new ObjectCreationException("factory '" + getId() + "' has no singleton context");
			}
			return ensureSingleton(context);
		}
	}

	/**
	 * Create the object for <code>context</code> with the target factory.
	 */
	@SuppressWarnings("unchecked")
	protected T createSingleton(IAttributeSupport context) throws ObjectCreationException {
		IFactory<?> factory = getTargetFactory();
		if (factory == null) {
			throw new ObjectCreationException("factory '" + getId() + "' target '" + getTargetFactoryId()
					+ "' not found");
		}
		return (T) factory.createInstance(args.copy());
	}

	/**
	 * The object of <code>context</code>, created if there is none yet.
	 */
	@SuppressWarnings("unchecked")
	public T ensureSingleton(IAttributeSupport context) throws ObjectCreationException {
		synchronized (lock) {
			T result = (T) context.getAttribute(getSingletonKey());
			if (result == null) {
				result = createSingleton(context);
				context.setAttribute(getSingletonKey(), result);
			}
			return result;
		}
	}

	/**
	 * The object of <code>context</code>, null if there is none yet.
	 */
	@SuppressWarnings("unchecked")
	public T getSingleton(IAttributeSupport context) {
		synchronized (lock) {
			return (T) context.getAttribute(getSingletonKey());
		}
	}

	/**
	 * The context to keep the object in, for the arguments of the request.
	 */
	protected abstract IAttributeSupport getSingletonContext(IArgs args);

	protected Object getSingletonKey() {
		return getId() + ".singleton";
	}

	public IFactory<?> getTargetFactory() {
		if (targetFactory == null && targetFactoryId != null) {
			targetFactory = Outlet.get().lookupFactory(targetFactoryId);
		}
		return targetFactory;
	}

	public String getTargetFactoryId() {
		return targetFactoryId;
	}

	/**
	 * A context is started; nothing is done by default.
	 */
	protected void onSingletonContextStarted(IAttributeSupport context) {
	}

	/**
	 * A context is asked to stop: the object of the context may veto, otherwise it is dropped.
	 */
	protected boolean onSingletonContextStopRequested(IAttributeSupport context) {
		Object singleton = context.getAttribute(getSingletonKey());
		if (singleton instanceof IStartStop && !((IStartStop) singleton).stopRequested(new HashSet<>())) {
			return false;
		}
		context.removeAttribute(getSingletonKey());
		return true;
	}

	public void setTargetFactoryId(String targetFactoryId) {
		this.targetFactoryId = targetFactoryId;
		this.targetFactory = null;
	}

}
