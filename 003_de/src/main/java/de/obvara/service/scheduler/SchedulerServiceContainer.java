package de.obvara.service.scheduler;

import java.util.Date;

import de.obvara.service.api.IService;
import de.obvara.service.container.CommonServiceContainer;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.container.IServiceContainerServiceRequest;
import de.obvara.service.container.IServiceContainerServiceResponse;
import de.obvara.service.scheduler.trigger.ITriggerFactory;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * A service container without a network connector: while started, it invokes all of its services
 * each time its trigger fires.
 */
public class SchedulerServiceContainer extends CommonServiceContainer {

	private static final String EL_TRIGGER = "trigger"; //$NON-NLS-1$

	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$

	@SuppressWarnings("hiding")
	private static final ILogger Log = PACKAGE.Log;

	private ITriggerFactory triggerFactory;

	private Thread schedulerThread;

	public SchedulerServiceContainer() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// Without a trigger element no trigger factory is set; the schedule thread then finds no
		// fire time and ends at once.
		IElement triggerElement = element.element(EL_TRIGGER);
		if (triggerElement != null) {
			try {
				// The class attribute names the trigger implementation, which then reads its own
				// settings from the same element; creation failures are rethrown as configuration
				// errors.
				ITriggerFactory factory = ObjectTools.createObject(triggerElement.attributeValue(ATTR_CLASS, null),
						ITriggerFactory.class, getClassLoader());
				factory.configure(triggerElement);
				setTriggerFactory(factory);
			} catch (ObjectCreationException e) {
				throw new ConfigurationException(e);
			}
		}
	}

	/**
	 * Invoke every service of every context once, each with empty arguments; a failing service is
	 * logged and does not keep the others from running.
	 */
	protected void fire() {
		for (IServiceContainerContext context : getServiceContainerContexts()) {
			for (IServiceContainerService service : context.getServiceContainerServices()) {
				// The try sits inside the loop, so a failing service only skips itself and the
				// remaining services still run in this firing.
				try {
					IService decoratedService = service.getDecoratedService();
					// A scheduled call has no incoming request, so each service gets an empty
					// string, empty arguments and null.
					IServiceContainerServiceRequest request = service.createServiceRequest("", Args.create(), null); //$NON-NLS-1$
					IServiceContainerServiceResponse response = service.createServiceResponse();
					decoratedService.invoke(request.getServiceRequest(), response.getServiceResponse());
				} catch (Exception e) {
					Log.log(Level.WARN, getLabel() + " scheduled service " + service.getId() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
	}

	public ITriggerFactory getTriggerFactory() {
		return triggerFactory;
	}

	@Override
	protected boolean isBindToProtocolSessionDefault() {
		return false;
	}

	/**
	 * Waits for each fire time of the trigger and fires, until stopped or the trigger has no
	 * further fire time.
	 */
	protected void runSchedule() {
		// The first fire time is counted from now. Later ones follow from the previous fire time,
		// not from the clock, so a fire() that overruns the next time is followed by an immediate
		// catch-up run.
		Date next = nextFireTime(new Date());
		// The interrupt flag is checked here as well, for an interrupt that arrives while fire()
		// runs rather than during the sleep.
		while (next != null && !Thread.currentThread().isInterrupted()) {
			long delay = next.getTime() - System.currentTimeMillis();
			// A fire time already reached or past (delay 0 or less) fires without sleeping.
			if (delay > 0) {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					// An interrupt during the sleep, as sent by stopConnector, ends the thread
					// without firing again.
					return;
				}
			}
			fire();
			next = nextFireTime(next);
		}
	}

	private Date nextFireTime(Date after) {
		ITriggerFactory factory = getTriggerFactory();
		// No trigger factory means no fire time, which ends the schedule.
		return factory == null ? null : factory.getNextFireTime(after);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		if (getTriggerFactory() != null) {
			IElement triggerElement = element.newElement(EL_TRIGGER);
			triggerElement.setAttributeValue(ATTR_CLASS, getTriggerFactory().getClass().getName());
			getTriggerFactory().serialize(triggerElement);
		}
	}

	public void setTriggerFactory(ITriggerFactory triggerFactory) {
		ITriggerFactory oldTriggerFactory = this.triggerFactory;
		this.triggerFactory = triggerFactory;
		triggerChanged("triggerFactory", oldTriggerFactory, triggerFactory); //$NON-NLS-1$
	}

	@Override
	protected void startConnector() throws Exception {
		super.startConnector();
		// A new thread on every start, named after the container id.
		schedulerThread = new Thread(this::runSchedule, "scheduler " + getId()); //$NON-NLS-1$
		// Daemon, so a scheduler that is never stopped does not keep the JVM running.
		schedulerThread.setDaemon(true);
		schedulerThread.start();
	}

	@Override
	protected void stopConnector() throws Exception {
		super.stopConnector();
		if (schedulerThread != null) {
			// Stopping does not wait: a fire() in progress runs to its end, and the thread stops
			// at its next sleep or loop check. Dropping the reference lets a later start create a
			// fresh thread.
			schedulerThread.interrupt();
			schedulerThread = null;
		}
	}

}
