package com.rentatix.security.environment;

import de.obvara.tools.adapter.GenericAdapterFactory;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

/**
 * Registers the adapters of its configuration with the adapter outlet: each element "adapter"
 * names the class of the adapted objects ("base"), the adapter type ("type") and the adapter
 * object (attribute "class", created and configured from the element), for instance the state
 * node factory of a validation state or the signature container factory of a document.
 */
public class AdapterInstaller implements IElementConfigurable, IContextSupport {

	public static final String XE_ADAPTER = "adapter";

	private Object context;

	private final List<GenericAdapterFactory<?>> factories = new ArrayList<>();

	@Override
	public void configure(IElement element) throws ConfigurationException {
		try {
			for (Iterator<IElement> it = element.elementIterator(XE_ADAPTER); it.hasNext();) {
				IElement child = it.next();
				// Classes are resolved with the context given to setContext, so setContext must
				// come before configure; otherwise the context is null.
				Class<?> base = ElementTools.createClass(child, "base", null, context);
				Class<?> type = ElementTools.createClass(child, "type", null, context);
				// The adapter object is created from the child element itself, from its "class"
				// attribute, with empty creation arguments.
				Object adapter = ElementTools.createObject(child, Object.class, context, Args.create());
				factories.add(new GenericAdapterFactory<>(base, type, adapter));
			}
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
	}

	@Override
	public Object getContext() {
		return context;
	}

	@PostConstruct
	public void install() {
		// Only here are adapters registered; configure alone registers nothing. Each call
		// registers every collected factory again.
		for (GenericAdapterFactory<?> factory : factories) {
			factory.register();
		}
	}

	@Override
	public void setContext(Object context) {
		this.context = context;
	}
}
