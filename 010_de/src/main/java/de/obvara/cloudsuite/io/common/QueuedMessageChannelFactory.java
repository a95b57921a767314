/*
 * Factory that creates a fresh queued message channel for each request and takes the message
 * timeout from the messageTimeout argument.
 */
package de.obvara.cloudsuite.io.common;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class QueuedMessageChannelFactory extends
		CommonInstantiatingFactory<QueuedMessageChannel> {

	public QueuedMessageChannelFactory() {
		super();
	}

	@Override
	protected QueuedMessageChannel basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		QueuedMessageChannel queue = new QueuedMessageChannel();

		// A missing key falls back to DEFAULT_MESSAGETIMEOUT, which is 60; the channel's poll uses
		// this value as seconds to wait before returning a proceed message.
		queue.setMessageTimeout(ArgTools.getInt(args,
				QueuedMessageChannel.ARG_MESSAGETIMEOUT,
				QueuedMessageChannel.DEFAULT_MESSAGETIMEOUT));
		return queue;
	}

	@Override
	public Class<QueuedMessageChannel> getResultType() {
		return QueuedMessageChannel.class;
	}
}
