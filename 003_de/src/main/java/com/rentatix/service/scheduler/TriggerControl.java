package com.rentatix.service.scheduler;

import de.obvara.service.scheduler.trigger.ITriggerFactory;

import org.eclipse.swt.widgets.Composite;

/**
 * Base for the tab editors that turn widget state into a trigger factory of type T and back.
 */
public abstract class TriggerControl<T extends ITriggerFactory> extends
		Composite {

	public TriggerControl(Composite parent, int style) {
		super(parent, style);
		// Runs while the subclass constructor is still inside super(), so subclass field
		// initializers run only after createControl has finished.
		createControl();
	}

	abstract protected void createControl();

	/**
	 * Create a new {@link ITriggerFactory} from the current contents of the
	 * control.
	 * 
	 * @return the new trigger factory
	 */
	abstract public T createTrigger();

	/**
	 * Initialize the state of the control from the given triggerFactory.
	 * 
	 * @param triggerFactory
	 *            The source trigger
	 */
	abstract public void initializeFromTrigger(T triggerFactory);

	/**
	 * Return true only when createTrigger can build a trigger from the current input.
	 */
	abstract public boolean isComplete();

}
