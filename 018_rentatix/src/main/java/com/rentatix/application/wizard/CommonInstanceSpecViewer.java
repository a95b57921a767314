/*
 * Base viewer for editing an InstanceSpec. getValue calls updateModel first, so the returned spec
 * reflects what the view currently shows. A key-to-object map lets subclasses register objects
 * they build and look them up again later. UNDEFINED is a marker object that is only meaningful by
 * identity.
 */
package com.rentatix.application.wizard;

import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.yalf.api.ILogger;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class CommonInstanceSpecViewer extends Viewer<InstanceSpec> {

	/**
	 * The logger for this class.
	 */
	private static final ILogger Log = PACKAGE.Log;

	static public final Object UNDEFINED = new Object();

	/**
	 * Lookups of unregistered keys return null; putting an existing key replaces its object.
	 */
	private Map<Object, Object> cachedDependentObjects = new HashMap<Object, Object>();

	/**
	 * @param parent
	 * @param style
	 */
	protected CommonInstanceSpecViewer(Composite parent, int style) {
		super(parent, style);
	}

	protected CommonInstanceSpecViewer(Composite parent, int style,
			Object... options) {
		super(parent, style, options);
	}

	/**
	 * @param control
	 */
	protected CommonInstanceSpecViewer(Control control) {
		super(control);
	}

	@Override
	public InstanceSpec getValue() {
		updateModel();
		return super.getValue();
	}

	protected Object lookupDependentObject(Object key) {
		return cachedDependentObjects.get(key);
	}

	protected void registerDependentObject(Object key, Object object) {
		cachedDependentObjects.put(key, object);
	}
}
