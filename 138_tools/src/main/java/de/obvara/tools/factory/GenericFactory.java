package de.obvara.tools.factory;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsAccess;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

import java.lang.reflect.Constructor;

/**
 * A factory creating objects of a class: from the template element (see
 * {@link ElementTools#createObject(IElement, Class, Object, IArgs)}) if one is set (a configured
 * factory: its child element "template"), else by the no-arg constructor of the result class. A new {@link IArgsAccess} object gets the arguments.
 */
public class GenericFactory extends CommonInstantiatingFactory<Object> {

	/**
	 * Without a template or a configured class, a plain Object is created.
	 */
	private Class<?> resultClass = Object.class;

	private IElement template;

	public GenericFactory() {
		super();
	}

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		Object result;
		// A template takes precedence; the no-arg constructor is used only when none is set.
		if (template != null) {
			result = ElementTools.createObject(template, resultClass, getContext(), args);
		} else {
			try {
				Constructor<?> constructor = resultClass.getDeclaredConstructor();
				constructor.setAccessible(true);
				result = constructor.newInstance();
			} catch (ReflectiveOperationException | RuntimeException e) {
				throw new ObjectCreationException("can't create '" + resultClass.getName() + "'", e);
			}
		}
		// Both ways of creation get the arguments, and null args become empty args.
		if (result instanceof IArgsAccess) {
			((IArgsAccess) result).setArgs(args == null ? Args.create() : args);
		}
		return result;
	}

	/**
	 * Configured by its element (e.g. a bean): besides id and label, the child "template" defines
	 * the objects created, its "class" the result class.
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// Without a "template" child, the template and the result class keep their current values.
		IElement templateElement = element == null ? null : element.element("template"); //$NON-NLS-1$
		if (templateElement != null) {
			// The template is set before the class is resolved. A failing class lookup therefore
			// leaves the new template in place with the old result class.
			setTemplate(templateElement);
			try {
				// A missing "class" attribute gives Object.class.
				setResultClass(ElementTools.createClass(templateElement, ElementTools.ATTR_CLASS, Object.class,
						getContext()));
			} catch (ObjectCreationException e) {
				throw new ConfigurationException(e);
			}
		}
	}

	@Override
	public String getId() {
		return super.getId();
	}

	public Class<?> getResultClass() {
		return resultClass;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Class<Object> getResultType() {
		return (Class) resultClass;
	}

	/**
	 * The element defining the objects created, <code>null</code> if none.
	 */
	public IElement getTemplate() {
		return template;
	}

	public void setResultClass(Class<?> resultClass) {
		this.resultClass = resultClass;
	}

	public void setTemplate(IElement template) {
		this.template = template;
	}

}
