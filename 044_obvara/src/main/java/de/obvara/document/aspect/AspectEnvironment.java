/*
 * Connects aspect providers to document classes through the object model. At startup, install
 * registers a method on each provider's document class. The method is named after the provider's
 * aspect type and returns the provider. getAspect later invokes that method on the document to
 * find the provider and asks it for the aspect. When the document's class has no such method,
 * getAspect falls back to a no-aspect provider. Both lists are optional injections, so with none
 * injected, every document gets the fallback.
 */
package de.obvara.document.aspect;

import de.obvara.document.aspect.common.NoAspectProvider;
import de.obvara.document.aspect.type.common.NoAspectType;
import de.obvara.document.model.IDocument;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.exception.InitializationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.objectmodel.FunctorMethod;
import de.obvara.tools.objectmodel.IClassSelector;
import de.obvara.tools.objectmodel.ObjectModelTools;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodNotFoundException;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class AspectEnvironment implements IAspectDispatcher {

	@Autowired(required = false)
	private List<IAspectProvider> aspectProviders;
	private NoAspectProvider noAspectProvider = new NoAspectProvider(
	        NoAspectType.TYPE);

	@Autowired(required = false)
	private List<IAspectType> aspectTypes;

	/**
	 * Example: a type whose class is a.b.CsvType gives the method name a_b_CsvType. install and
	 * getAspect must build the name the same way for lookups to match.
	 */
	protected String createMethodName(IAspectType type) {
		return type.getClass().getName().replace('.', '_');
	}

	@Override
	public IAspect getAspect(IAspectType type, IDocument document, IArgs args)
	        throws ObjectCreationException {
		try {
			IAspectProvider provider = (IAspectProvider) document.invoke(
			        createMethodName(type), Args.create());
			return provider.getAspect(document, args);
		} catch (MethodNotFoundException e) {
			return noAspectProvider.getAspect(document, args);
		} catch (MethodException e) {
			throw new ObjectCreationException(ExceptionTools.unwrap(e));
		}
	}

	public List<IAspectProvider> getAspectProviders() {
		return aspectProviders;
	}

	/**
	 * Matches ids with equals and returns the first match; an unknown id or a missing list gives
	 * NoAspectType.TYPE.
	 */
	public IAspectType getAspectType(String id) {
		if (getAspectTypes() == null) {
			return NoAspectType.TYPE;
		}
		for (IAspectType type : getAspectTypes()) {
			if (type.getId().equals(id)) {
				return type;
			}
		}
		return NoAspectType.TYPE;
	}

	public List<IAspectType> getAspectTypes() {
		return aspectTypes;
	}

	@PostConstruct
	public void install() {
		if (getAspectProviders() == null) {
			return;
		}
		try {
			for (IAspectProvider provider : getAspectProviders()) {
				IClassSelector selector = ObjectModelTools
				        .createSelector(provider.getDocumentClass().getName());
				// The functor ignores its call and returns this same provider every time.
				FunctorMethod method = new FunctorMethod(
				        createMethodName(provider.getType()), call -> provider);
				method.setDeclaringClass(ObjectModelTools
				        .lookupClass(selector));
				ObjectModelTools.registerMethod(selector, method);
			}
		} catch (RuntimeException e) {
			throw new InitializationException(e);
		}
	}

	public void setAspectProviders(List<IAspectProvider> aspectProviders) {
		this.aspectProviders = aspectProviders;
	}

	public void setAspectTypes(List<IAspectType> aspectTypes) {
		this.aspectTypes = aspectTypes;
	}

}
