package de.obvara.tools.activity.web;

import de.obvara.tools.activity.CommonActivityView;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IConversationSupport;

/**
 * Activity view whose cancel is passed to its conversation. It holds the activity and conversation
 * given at construction and reports itself as not concurrent.
 */
public class WebActivityView<R> extends CommonActivityView implements IConversationSupport<R> {

	private final IActivity<R> activity;

	private final IConversation<R> conversation;

	public WebActivityView(IActivity<R> activity, IConversation<R> conversation) {
		this.activity = activity;
		this.conversation = conversation;
	}

	@Override
	public void cancel() {
		// The false argument is passed to the conversation's cancel; this view does nothing else
		// on cancel.
		getConversation().cancel(false);
	}

	@Override
	public IActivity<R> getActivity() {
		return activity;
	}

	@Override
	public IConversation<R> getConversation() {
		return conversation;
	}

	@Override
	public boolean isConcurrent() {
		return false;
	}
}
