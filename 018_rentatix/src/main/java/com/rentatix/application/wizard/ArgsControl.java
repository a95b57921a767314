package com.rentatix.application.wizard;

import de.obvara.tools.functor.IArgs;

import org.eclipse.swt.widgets.Composite;

/**
 * Control initialized from and committed to an IArgs object.
 */
public abstract class ArgsControl extends Composite {

	/**
	 * @param parent
	 * @param style
	 */
	protected ArgsControl(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Write the control {@link IArgs} value back to the object instance.
	 * 
	 * @param args
	 */
	abstract public void commit(IArgs args);

	/**
	 * Initialize the control from an {@link IArgs} object.
	 * 
	 * @param arg
	 */
	abstract public void initialize(IArgs arg);
}
