package de.obvara.tools.attachment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Keeps the attachments of the current processing. A request opens its own attachment context
 * in its thread with {@link #attach()} and closes it with {@link #detach()}; outside such a
 * context the attachments are kept for the whole application.
 */
public class AttachmentTools {

	/**
	 * Shared by all threads outside a context; every access synchronizes on the list itself.
	 */
	private static final List<Attachment> GLOBAL = new ArrayList<>();

	/**
	 * One stack per thread, so contexts can nest; the innermost one is current.
	 */
	private static final ThreadLocal<Deque<List<Attachment>>> CONTEXTS = new ThreadLocal<>();

	/**
	 * Adds <code>attached</code> under <code>key</code> to the current attachments.
	 */
	public static void addAttachment(String key, Object attached) {
		List<Attachment> attachments = current();
		synchronized (attachments) {
			attachments.add(new Attachment(key, attached));
		}
	}

	/**
	 * Opens a new (empty) attachment context in the current thread.
	 */
	public static void attach() {
		Deque<List<Attachment>> contexts = CONTEXTS.get();
		if (contexts == null) {
			contexts = new ArrayDeque<>();
			CONTEXTS.set(contexts);
		}
		// A nested context starts empty. The outer attachments are hidden until it is detached.
		contexts.push(new ArrayList<Attachment>());
	}

	/**
	 * Closes the attachment context opened last in the current thread; its attachments are
	 * dropped.
	 */
	public static void detach() {
		Deque<List<Attachment>> contexts = CONTEXTS.get();
		if (contexts == null) {
			return;
		}
		// poll() returns null on an empty stack instead of throwing.
		contexts.poll();
		if (contexts.isEmpty()) {
			// Removing the emptied stack keeps pooled threads from holding a leftover
			// thread-local.
			CONTEXTS.remove();
		}
	}

	/**
	 * The current attachments.
	 */
	public static Attachment[] getAttachments() {
		List<Attachment> attachments = current();
		synchronized (attachments) {
			return attachments.toArray(new Attachment[attachments.size()]);
		}
	}

	private static List<Attachment> current() {
		Deque<List<Attachment>> contexts = CONTEXTS.get();
		if (contexts == null || contexts.isEmpty()) {
			return GLOBAL;
		}
		return contexts.peek();
	}

	private AttachmentTools() {
	}
}
