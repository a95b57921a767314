/*
 * Fans a message channel out over a changeable list of channels; the copy-on-write list gives each
 * loop a snapshot, so channels can be added or removed while a call is iterating.
 */
package de.obvara.cloudsuite.io.common;

import de.obvara.tools.functor.IArgs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DispatchMessageChannel implements IMessageChannel {

	private final List<IMessageChannel> channels = new CopyOnWriteArrayList<IMessageChannel>();

	public DispatchMessageChannel() {
	}

	public void addMessageChannel(IMessageChannel channel) {
		channels.add(channel);
	}

	@Override
	public AbstractMessage poll() {
		// Returns the first non-null message in insertion order, and channels after it are not
		// polled.
		for (IMessageChannel channel : channels) {
			AbstractMessage message = channel.poll();
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	@Override
	public AbstractMessage postClose() {
		AbstractMessage result = null;
		// Posts to every channel and returns the last channel's result, or null when no channel is
		// registered.
		for (IMessageChannel channel : channels) {
			result = channel.postClose();
		}
		return result;
	}

	@Override
	public AbstractMessage postEvent(String name, IArgs args) {
		AbstractMessage result = null;
		for (IMessageChannel channel : channels) {
			result = channel.postEvent(name, args);
		}
		return result;
	}

	public void removeMessageChannel(IMessageChannel channel) {
		channels.remove(channel);
	}

}
