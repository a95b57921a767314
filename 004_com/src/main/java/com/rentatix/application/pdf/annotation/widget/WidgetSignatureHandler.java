package com.rentatix.application.pdf.annotation.widget;

import com.rentatix.application.pdf.annotation.kernel.AnnotationHandlerRegistry;
import com.rentatix.application.pdf.annotation.kernel.IAnnotationHandlerRegistry;

import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAcroFormField;

/**
 * The handler of signature field widgets. The one in use is installed with {@link #set}, which
 * also registers it with the annotation handler registry for widget annotations.
 */
public class WidgetSignatureHandler extends WidgetSubHandler {

	/**
	 * Read without a lock in get(); written only in set(), under the class lock.
	 */
	private static WidgetSignatureHandler Active;

	/**
	 * The installed handler, null if none is installed.
	 */
	public static WidgetSignatureHandler get() {
		return Active;
	}

	/**
	 * Installs <code>handler</code>, replacing a previously installed one in the registry.
	 */
	public static synchronized void set(WidgetSignatureHandler handler) {
		IAnnotationHandlerRegistry registry = AnnotationHandlerRegistry.get();
		// The old handler is unregistered before the new one is registered, so set() never leaves
		// both in the registry. Without a registry the handler is only remembered.
		if (registry != null && Active != null) {
			registry.unregisterAnnotationHandler(Active);
		}
		Active = handler;
		if (registry != null && handler != null) {
			registry.registerAnnotationHandler(handler);
		}
	}

	public WidgetSignatureHandler() {
		super();
	}

	@Override
	protected boolean accepts(PDAcroFormField field) {
		return field instanceof PDAFSignatureField;
	}
}
