/*
 * A wizard that does nothing. Every operation is empty, and each query answers null, false or an
 * empty args object, so starting it and reading its result gives null. The constructor ignores
 * both the factory and the args.
 */
package com.rentatix.claptz.common.wizard.common;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.Set;

public class NullWizard implements IWizard {
	public NullWizard(IWizardFactory wizardFactory, IArgs args) {
		super();
	}

	@Override
	public void addNotificationListener(EventType eventType, INotificationListener listener) {
	}

	@Override
	public void cancel() {
	}

	public void dispose() {
	}

	/**
	 * Builds a new empty Args on each call instead of returning null, unlike getLocalArgs.
	 */
	public IArgs getArgs() {
		return Args.create();
	}

	public Object getAttribute(Object key) {
		return null;
	}

	@Override
	public IWizardFactory getFactory() {
		return null;
	}

	public IArgs getLocalArgs() {
		return null;
	}

	@Override
	public Object getResult() {
		return null;
	}

	/**
	 * Stays false even after start, since start keeps no state.
	 */
	public boolean isStarted() {
		return false;
	}

	@Override
	public void ok() {
	}

	public Object removeAttribute(Object key) {
		return null;
	}

	@Override
	public void removeNotificationListener(EventType eventType, INotificationListener listener) {
	}

	public void setArgs(IArgs args) {
	}

	public Object setAttribute(Object key, Object attribute) {
		return null;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	public boolean stopRequested(Set events) {
		return false;
	}
}
