package de.obvara.claptz.extension.runtime;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IInstrument;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.claptz.io.DirectoryInstrumentStore;
import de.obvara.tools.action.ActionRegistry;
import de.obvara.tools.action.IAction;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IAttribute;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Iterator;

import javax.annotation.PostConstruct;

/**
 * The handler of the extension point "de.obvara.claptz.beans": each element "bean" (or "object")
 * creates an object (attribute "class" or "factory", in the context of the instrument), calls its
 * methods annotated with {@link PostConstruct} and, if it has an "id", registers it with the bean
 * container under that id and its "role". An object of a class the bean container already holds
 * (under the class name) is not created again but registered under the new id, unless the element
 * has settings of its own (attributes other than class, id and role). Actions are also
 * registered with the action registry, factories with the factory outlet.
 * <p>
 * The static methods record beans changed at runtime in the instrument
 * "update.de.obvara.claptz.beans" of the user.
 */
public class BeanExtensions extends ExtensionPointHandlerAdapter {

	public static final String XA_ROLE = "role";

	public static final String XE_BEAN = "bean";

	/**
	 * The element of an object written by {@link InstrumentTools}.
	 */
	public static final String XE_OBJECT = InstrumentTools.XE_OBJECT;

	/**
	 * The extension point of the beans.
	 */
	public static final String XP_BEANS = "de.obvara.claptz.beans";

	/**
	 * Id of the user's instrument that records beans changed at runtime.
	 */
	protected static final String SERIALIZE_INSTRUMENT = "update." + XP_BEANS;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Record the deletion of <code>bean</code>.
	 */
	public static void extensionDelete(Object bean) {
		// A failure to record is only logged and never reaches the caller.
		try {
			IInstrument instrument = getSerializeInstrument();
			InstrumentTools.objectDelete(instrument, XP_BEANS, bean);
			// Flushed after each change so every single change is persisted.
			instrument.flush();
		} catch (Exception e) {
			Log.log(Level.WARN, "recording the deletion of {} failed", bean, e);
		}
	}

	/**
	 * Record the insertion of <code>bean</code>.
	 */
	public static void extensionInsert(Object bean) {
		try {
			IInstrument instrument = getSerializeInstrument();
			InstrumentTools.objectInsert(instrument, XP_BEANS, bean);
			instrument.flush();
		} catch (Exception e) {
			Log.log(Level.WARN, "recording the insertion of {} failed", bean, e);
		}
	}

	/**
	 * Record the update of <code>bean</code>.
	 */
	public static void extensionUpdate(Object bean) {
		try {
			IInstrument instrument = getSerializeInstrument();
			InstrumentTools.objectUpdate(instrument, XP_BEANS, bean);
			instrument.flush();
		} catch (Exception e) {
			Log.log(Level.WARN, "recording the update of {} failed", bean, e);
		}
	}

	/**
	 * Looked up, or created in the local directory store, on every call.
	 */
	protected static IInstrument getSerializeInstrument() throws Exception {
		return InstrumentTools.lookupOrCreateInstrument(InstrumentRegistry.get(), SERIALIZE_INSTRUMENT,
				DirectoryInstrumentStore.getLocal());
	}

	public BeanExtensions() {
		super();
	}

	@Override
	protected Object basicInstallDelete(IExtension extension, IElement element) {
		if (!isBean(element)) {
			return super.basicInstallDelete(extension, element);
		}
		String id = element.attributeValue("id", null);
		// An element without an id finds no bean and is logged as "no bean 'null'".
		Object bean = id == null ? null : BeanContainer.get().lookupBean(id, Object.class);
		if (bean == null) {
			log(Log, Level.WARN, extension, element, "no bean '" + id + "'", null);
			return null;
		}
		// Undoes the same three registrations as an insert, in the same order.
		BeanContainer.get().unregisterBean(id);
		if (bean instanceof IAction) {
			ActionRegistry.get().unregisterAction((IAction) bean);
		}
		if (bean instanceof IFactory) {
			Outlet.get().unregisterFactory((IFactory) bean);
		}
		// The returned object marks the delete as done, so uninstalling inserts the element again.
		return bean;
	}

	@Override
	protected Object basicInstallInsert(IExtension extension, IElement element) {
		if (!isBean(element)) {
			return super.basicInstallInsert(extension, element);
		}
		String id = element.attributeValue("id", null);
		try {
			Object bean = null;
			String className = element.attributeValue(ElementTools.ATTR_CLASS, null);
			// only a bean element without settings of its own takes the held object
			if (className != null && !hasSettings(element)) {
				// The class name serves as the bean id for this lookup.
				bean = BeanContainer.get().lookupBean(className, Object.class);
			}
			// A held object is reused only if its class is exactly the one named; without a class
			// attribute (factory) a new object is always created.
			if (bean == null || !bean.getClass().getName().equals(className)) {
				bean = ElementTools.createObject(element, Object.class, extension.getProvider(), Args.create());
				// Only new objects get their PostConstruct methods called; a reused one does not.
				ObjectTools.invokePostConstruct(bean);
			}
			// Without an id the bean is not in the container, but it is still registered as an
			// action or factory, and a later delete by id cannot find it.
			if (id != null) {
				BeanContainer.get().registerBean(id, element.attributeValue(XA_ROLE, null), bean);
			}
			if (bean instanceof IAction) {
				ActionRegistry.get().registerAction((IAction) bean);
			}
			if (bean instanceof IFactory) {
				Outlet.get().registerFactory((IFactory) bean);
			}
			return bean;
		} catch (Exception e) {
			// Null is returned, so the operation is recorded without an object and uninstalling
			// skips it.
			log(Log, Level.SEVERE, extension, element, "error creating bean", e);
		}
		return null;
	}

	@Override
	protected Object basicInstallUpdate(IExtension extension, IElement element) {
		if (!isBean(element)) {
			return super.basicInstallUpdate(extension, element);
		}
		String id = element.attributeValue("id", null);
		Object bean = id == null ? null : BeanContainer.get().lookupBean(id, Object.class);
		if (bean == null) {
			log(Log, Level.WARN, extension, element, "no bean '" + id + "'", null);
			return null;
		}
		// A bean that is not IElementConfigurable is left unchanged but still returned.
		if (bean instanceof IElementConfigurable) {
			try {
				((IElementConfigurable) bean).configure(element);
			} catch (Exception e) {
				log(Log, Level.SEVERE, extension, element, "error configuring bean", e);
			}
		}
		return bean;
	}

	/**
	 * True if <code>element</code> has attributes other than class, id and role.
	 */
	protected boolean hasSettings(IElement element) {
		// Only attributes count; child elements are not settings here. For example, class, id and
		// role alone give false, and any further attribute gives true.
		for (Iterator<IAttribute> i = element.attributeIterator(); i.hasNext();) {
			String name = i.next().getName();
			if (!ElementTools.ATTR_CLASS.equals(name) && !"id".equals(name) && !XA_ROLE.equals(name)) {
				return true;
			}
		}
		return false;
	}

	protected boolean isBean(IElement element) {
		return XE_BEAN.equals(element.getName()) || XE_OBJECT.equals(element.getName());
	}

}
