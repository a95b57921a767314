package com.rentatix.application.document.processor;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.objectmodel.FunctorMethod;
import de.obvara.tools.objectmodel.IClassSelector;
import de.obvara.tools.objectmodel.ObjectModelTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * Registers the methods that documents are asked for by name (for instance "save" or "Viewer",
 * see {@link de.obvara.document.model.IDocument#invoke}). Each element
 * <code>&lt;method type="document class" name="method" class="functor class"/&gt;</code> adds a
 * method performed by the functor; with <code>processor="factory id"</code> instead of a functor,
 * the method creates a processor with that factory from the args of the call.
 */
public class DocumentMethodInstaller extends ExtensionPointHandlerAdapter {

	public static final String XE_METHOD = "method"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	@Override
	protected Object basicInstallInsert(IExtension extension, IElement element) {
		if (!XE_METHOD.equals(element.getName())) {
			return super.basicInstallInsert(extension, element);
		}
		// A missing attribute gives null.
		String type = element.attributeValue("type", null); //$NON-NLS-1$
		String name = element.attributeValue("name", null); //$NON-NLS-1$
		String processor = element.attributeValue("processor", null); //$NON-NLS-1$
		try {
			IFunctor<?> functor;
			// A "processor" attribute takes precedence over a functor class.
			if (processor != null) {
				functor = call -> {
					try {
						// Every call creates a new processor from that call's args; a creation
						// failure is rethrown as FunctorExecutionException.
						return FactoryTools.createInstance(processor, call.getArgs());
					} catch (ObjectCreationException e) {
						throw new FunctorExecutionException(e);
					}
				};
			} else {
				functor = ElementTools.createFunctor(this, element, null, extension.getProvider());
			}
			IClassSelector selector = ObjectModelTools.createSelector(type);
			FunctorMethod method = new FunctorMethod(name, functor);
			// The declaring class is set before the method is registered.
			method.setDeclaringClass(ObjectModelTools.lookupClass(selector));
			ObjectModelTools.registerMethod(selector, method);
			return method;
		} catch (Exception e) {
			// Any failure, for instance an unknown type, is logged and null is returned, so
			// nothing is installed for this element.
			log(Log, Level.SEVERE, extension, element, "error creating method", e); //$NON-NLS-1$
			return null;
		}
	}
}
