/*
 * Stores one IFocusSupport per viewer as a viewer attribute, and returns a shared fallback when
 * none is set. The fallback's basicSetFocus always returns false, so setFocus on it never notifies
 * anyone. Listeners added to it are shared by every viewer that has no handler of its own.
 */
package com.rentatix.instrument.selection;

import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.attribute.Attribute;

/**
 * Setting an retrieving the focus support for a document viewer.
 */
public class FocusSupport {

	private static Attribute ATTR_HANDLER = new Attribute(FocusSupport.class.getName());

	private static final IFocusSupport DEFAULT_HANDLER = new CommonFocusSupport() {

		@Override
		protected boolean basicSetFocus(Object element, boolean value) {
			// no implementation
			return false;
		};

	};

	public static IFocusSupport get(IViewer viewer) {
		IFocusSupport manager = (IFocusSupport) viewer.getAttribute(ATTR_HANDLER);
		if (manager == null) {
			manager = DEFAULT_HANDLER;
		}
		return manager;
	}

	public static void set(IFocusSupport handler, IViewer viewer) {
		viewer.setAttribute(ATTR_HANDLER, handler);
	}

	private FocusSupport() {
		super();
	}
}
