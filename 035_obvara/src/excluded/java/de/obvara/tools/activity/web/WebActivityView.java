/*
 * Pairs an activity with the conversation that carries its web exchange, so a handler can reach
 * both through one view; the conversation is exposed through the conversation-support interface.
 */
package de.obvara.tools.activity.web;

import de.obvara.tools.activity.CommonActivityView;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IConversationSupport;

public class WebActivityView<R> extends CommonActivityView implements
		IConversationSupport<R> {
	private final IActivity<R> activity;
	private final IConversation<R> conversation;

	public WebActivityView(IActivity<R> activity,
			IConversation<R> conversation) {
		super();
		this.activity = activity;
		this.conversation = conversation;
	}

	public IActivity<R> getActivity() {
		return activity;
	}

	@Override
	public IConversation<R> getConversation() {
		return conversation;
	}

}
