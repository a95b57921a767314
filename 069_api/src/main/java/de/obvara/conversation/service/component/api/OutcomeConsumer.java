/*
 * Converts a value passed to a callback into an Outcome and calls the matching overridable hook,
 * which is empty by default, inside the zone that was current when the consumer was built.
 */
package de.obvara.conversation.service.component.api;

import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.zones.IZone;
import de.obvara.tools.zones.Zone;

import java.util.function.Consumer;

public class OutcomeConsumer<T> implements Consumer<T> {

	private final IConversation conversation;

	private final IZone zone;

	public OutcomeConsumer(IConversation conversation) {
		super();
		this.conversation = conversation;
		// Captured at construction, so accept runs the hooks in the creator's zone even when it is
		// invoked later from elsewhere.
		this.zone = Zone.getCurrent();
	}

	@Override
	public final void accept(T value) {
		zone.enter();
		try {
			// A null or empty value goes to unknown; a value create rejects throws out of accept
			// after the zone is left.
			if (Outcome.create(value) == null) {
				unknown(value);
			} else if (Outcome.create(value).isOk()) {
				ok();
			} else if (Outcome.create(value).isCancel()) {
				cancel();
			} else if (Outcome.create(value).isFail()) {
				fail();
			} else {
				unknown(value);
			}
		} finally {
			zone.leave();
		}
	}

	protected void cancel() {
	}

	protected void fail() {
	}

	protected IConversation getConversation() {
		return conversation;
	}

	protected void ok() {
	}

	protected void unknown(T value) {
	}

}
