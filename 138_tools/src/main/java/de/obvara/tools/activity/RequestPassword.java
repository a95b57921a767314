package de.obvara.tools.activity;

import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import java.util.concurrent.ExecutionException;

/**
 * A request asking the user for a password (or PIN); the answer is the
 * password. Without a handler the request is cancelled.
 * 
 * @param <P>
 *            the type of the parent activity
 */
public class RequestPassword<P extends IActivity<?>> extends Requester<Secret, P> {

	/**
	 * A password provider asking the user with a {@link RequestPassword}.
	 */
	public static class PasswordProvider implements IPasswordProvider,
			IPrompter {

		private IMessage message;

		private final IActivity<?> parent;

		private IMessage title;

		public PasswordProvider() {
			// No parent: the requests are entered at top level.
			this(null);
		}

		/**
		 * A provider entering its requests below <code>parent</code>.
		 */
		public PasswordProvider(IActivity<?> parent) {
			super();
			this.parent = parent;
		}

		@Override
		public IMessage getMessage() {
			// Falls back to the bundle text each time no message was set, so this never returns
			// null.
			return message == null ? Messages
					.getMessage("RequestPassword.message") : message; //$NON-NLS-1$
		}

		/**
		 * Ask the user and wait for the answer.
		 * 
		 * @return the password or <code>null</code> if the user cancelled
		 */
		@Override
		public Secret getPassword() {
			// A new request for each call. Title and message are never null here, so create always
			// sets them.
			RequestPassword<IActivity<?>> request = create(parent, getTitle(),
					getMessage());
			try {
				return request.request();
			} catch (ExecutionException e) {
				// Unlike a cancel, which returns null, a failure is thrown to the caller.
				throw new IllegalStateException("password request failed", //$NON-NLS-1$
						e.getCause());
			} catch (InterruptedException e) {
				// Keeps the interrupt visible to callers and cancels the request nobody waits for
				// any more.
				Thread.currentThread().interrupt();
				request.cancel(false);
				return null;
			}
		}

		@Override
		public IMessage getTitle() {
			return title == null ? Messages.getMessage("RequestPassword.title") //$NON-NLS-1$
					: title;
		}

		@Override
		public void setMessage(IMessage message) {
			this.message = message;
		}

		@Override
		public void setTitle(IMessage title) {
			this.title = title;
		}
	}

	private static final IMessageBundle Messages = MessageTools
			.getMessageBundle(RequestPassword.class);

	/**
	 * A new modal request with <code>title</code> and <code>prompt</code>
	 * (<code>null</code> for the defaults).
	 */
	public static RequestPassword<IActivity<?>> create(IActivity<?> parent,
			IMessage title, IMessage prompt) {
		RequestPassword<IActivity<?>> request = new RequestPassword<>(parent);
		// A null keeps the default the constructor set.
		if (title != null) {
			request.setTitle(title);
		}
		if (prompt != null) {
			request.setMessage(prompt);
		}
		request.setModal(true);
		return request;
	}

	public RequestPassword(P parent) {
		super(parent);
		// Defaults set here, so a request without setTitle or setMessage still has text.
		setTitle(Messages.getMessage("RequestPassword.title")); //$NON-NLS-1$
		setMessage(Messages.getMessage("RequestPassword.message")); //$NON-NLS-1$
	}
}
