package de.obvara.tools.authenticate;

import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessage;

/**
 * Supplies a password (or PIN), for example by asking the user.
 */
public interface IPasswordProvider {

	/**
	 * What a password is asked for: title and message shown to the user, and an id that names
	 * the password (e.g. of a PIN among several).
	 */
	public static class PasswordRequestOptions {

		private IMessage message;

		/**
		 * Names which password is meant when several are asked for; the default
		 * getPassword(options) below does not read it.
		 */
		private String passwordId;

		private IMessage title;

		public PasswordRequestOptions() {
			super();
		}

		public IMessage getMessage() {
			return message;
		}

		public String getPasswordId() {
			return passwordId;
		}

		public IMessage getTitle() {
			return title;
		}

		public void setMessage(IMessage message) {
			this.message = message;
		}

		public void setPasswordId(String passwordId) {
			this.passwordId = passwordId;
		}

		public void setTitle(IMessage title) {
			this.title = title;
		}
	}

	/**
	 * The password; null if the user cancelled.
	 */
	public Secret getPassword();

	/**
	 * The password asked for as <code>options</code> describe; a provider that prompts
	 * ({@link IPrompter}) shows their title and message.
	 */
	default public Secret getPassword(PasswordRequestOptions options) {
		// Only a prompting provider uses the options; any other provider, or null options, goes
		// straight to getPassword().
		if (options != null && this instanceof IPrompter) {
			// A null title or message leaves the prompter's current one in place rather than
			// clearing it.
			if (options.getTitle() != null) {
				((IPrompter) this).setTitle(options.getTitle());
			}
			if (options.getMessage() != null) {
				((IPrompter) this).setMessage(options.getMessage());
			}
		}
		return getPassword();
	}
}
