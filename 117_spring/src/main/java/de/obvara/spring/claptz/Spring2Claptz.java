package de.obvara.spring.claptz;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.ObjectCreationException;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

/**
 * An {@link IFactory} instance to get id factored spring beans of the current
 * application context.
 * 
 * <pre>
 * 
 *   &lt;factory id="spring-some.id" class="de.obvara.spring.claptz.Spring2Claptz">
 *   	&lt;prop key="beanId">some.id&lt;/prop>
 *   &lt;/factory>
 * 
 * </pre>
 * 
 * 
 */
public class Spring2Claptz implements IFactory {

	/**
	 * Holder filled from the configuration element; its beanId property names the Spring bean.
	 */
	public class Lookup {
		private String beanId;

		public String getBeanId() {
			return beanId;
		}

		public void setBeanId(String beanId) {
			this.beanId = beanId;
		}

	}

	/**
	 * Static, so one context is shared by all instances and must be set before createInstance
	 * runs.
	 */
	private static ApplicationContext Context;

	public static ApplicationContext getApplicationContext() {
		return Context;
	}

	/**
	 * Set the Spring {@link ApplicationContext} used to look up beans.
	 * 
	 * @param value
	 *            the ApplicationContext object to be used
	 * @throws BeansException
	 *             if thrown by application context methods
	 */
	public static void setApplicationContext(ApplicationContext value)
			throws BeansException {
		Context = value;
	}

	/**
	 * Factory method to produce a new instance configured by the
	 * "configuration" element in <code>args</code>.
	 * 
	 * @param args
	 *            The arguments holding the configuration
	 *            {@link de.obvara.tools.infoset.IElement}
	 * @return An instance of the object managed by this factory
	 * @throws de.obvara.tools.reflect.ObjectCreationException
	 *             When the factory could not create an instance according to
	 *             the configuration
	 */
	public Object createInstance(IArgs args) throws ObjectCreationException {
		try {
			// Expects an IElement under "configuration"; another type causes a ClassCastException
			// that is not wrapped.
			IElement element = (IElement) args.get("configuration");
			Lookup lookup = new Lookup();
			ElementTools.setProperties(lookup, element, null);
			// Bean lookup errors from Spring pass through unchanged; only FieldException becomes
			// ObjectCreationException.
			return getApplicationContext().getBean(lookup.getBeanId());
		} catch (FieldException e) {
			throw new ObjectCreationException(e);
		}
	}

	/**
	 * Some <code>id</code> that uniquely identifies the factory type throughout
	 * all possible java classes. It is quite common to use the fully qualified
	 * name of the factory/object combination to provide a unique
	 * <code>id</code>.
	 * 
	 * @return A unique id
	 */
	public String getId() {
		return getClass().getName();
	}

	/**
	 * @return The {@link java.lang.Class} of object instances created by this
	 *         factory
	 */
	public Class getResultType() {
		return Object.class;
	}

}
