/*
 * Keeps one annotation handler per annotation type name in a map guarded by the instance lock.
 * Registering a handler stores it and initializes it with a fresh context, while lookup, listing
 * and removal all work on the same map.
 */
package com.rentatix.application.pdf.annotation.kernel;

import de.obvara.pdf.cos.COSName;

import java.util.HashMap;
import java.util.Map;

public class StandardAnnotationHandlerRegistry implements IAnnotationHandlerRegistry {

	private Map<COSName, IAnnotationHandler> annotationHandlers;

	public StandardAnnotationHandlerRegistry() {
		super();
		annotationHandlers = new HashMap<COSName, IAnnotationHandler>();
	}

	@Override
	public synchronized IAnnotationHandler[] getAnnotationHandlers() {
		return annotationHandlers.values().toArray(new IAnnotationHandler[annotationHandlers.size()]);
	}

	@Override
	public synchronized IAnnotationHandler lookupAnnotationHandler(COSName annotationType) {
		return annotationHandlers.get(annotationType);
	}

	@Override
	public synchronized void registerAnnotationHandler(IAnnotationHandler handler) {
		// A second handler for a type that is already registered is ignored silently: the first
		// handler stays, and the newcomer is never initialized.
		IAnnotationHandler oldHandler = annotationHandlers.get(handler.getAnnotationType());
		if (oldHandler != null) {
			return;
		}
		annotationHandlers.put(handler.getAnnotationType(), handler);
		handler.initialize(new AnnotationHandlerContext());
	}

	@Override
	public synchronized void unregisterAnnotationHandler(IAnnotationHandler handler) {
		annotationHandlers.remove(handler.getAnnotationType());
	}

}
