package de.obvara.cloudsuite.meeting.impl;

import de.obvara.cloudsuite.meeting.core.IMessageChannel;
import de.obvara.tools.functor.IArgs;

/**
 * A message channel for participants that read no messages: everything posted is dropped.
 */
public class NullMessageChannel implements IMessageChannel {

	/**
	 * Stateless; Participant creates one whenever it is given a null channel.
	 */
	public NullMessageChannel() {
		super();
	}

	@Override
	public void postClose() {
		// dropped
	}

	@Override
	public void postEvent(String name, IArgs args) {
		// dropped
	}

}
