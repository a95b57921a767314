package de.obvara.tools.conversation.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.json.JsonMapper;

import de.obvara.tools.conversation.ConversationExpired;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IConversationRegistry;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * The default conversation registry: the published conversations of this process, in memory, by
 * handle.
 */
public class StandardConversationRegistry implements IConversationRegistry {

	/**
	 * Reads the examples of {@link #lookupByAttributes(String)}, a JSON object whose names may be
	 * unquoted (like <code>{tag: "value"}</code>).
	 */
	private static final JsonMapper EXAMPLES_READER = JsonMapper.builder()
			.enable(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES, JsonReadFeature.ALLOW_SINGLE_QUOTES).build();

	/**
	 * Concurrent map: publish, unpublish and lookups may come from many threads, and streams over
	 * the values do not fail on concurrent changes.
	 */
	private final Map<String, IConversation<?>> conversations = new ConcurrentHashMap<>();

	public StandardConversationRegistry() {
		super();
	}

	/**
	 * The published conversation with <em>handle</em>, typed as the caller expects; a handle that is
	 * unknown (never published or unpublished since) throws {@link ConversationExpired}.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> IConversation<T> getConversation(String handle) throws ConversationExpired {
		// ConcurrentHashMap.get rejects null, so a null handle is checked first and reported as
		// expired.
		IConversation<?> result = handle == null ? null : conversations.get(handle);
		if (result == null) {
			throw new ConversationExpired("unknown or expired conversation");
		}
		// The cast is unchecked; a wrong T shows up as a ClassCastException where the caller uses
		// the result.
		return (IConversation<T>) result;
	}

	@Override
	public Stream<IConversation<?>> getConversations() {
		return conversations.values().stream();
	}

	/**
	 * A published conversation holding all attributes given in <em>examples</em>, a JSON object of
	 * attribute names and values (like <code>{tag: "value"}</code>), or null if none does. No
	 * attributes match no conversation.
	 */
	@Override
	public IConversation<?> lookupByAttributes(String examples) {
		Map<String, Object> attributes;
		try {
			// The text "null" reads as a null map, which is handled below.
			attributes = EXAMPLES_READER.readValue(examples, new TypeReference<Map<String, Object>>() {
			});
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("invalid attributes", e);
		}
		if (attributes == null || attributes.isEmpty()) {
			return null;
		}
		// The map has no defined order, so when several conversations match, which one is returned
		// is not defined.
		return conversations.values().stream().filter(conversation -> matches(conversation, attributes))
				.findFirst().orElse(null);
	}

	protected boolean matches(IConversation<?> conversation, Map<String, Object> attributes) {
		for (Map.Entry<String, Object> entry : attributes.entrySet()) {
			// Values must be equal in type as well: a JSON 1 reads as an Integer and does not
			// equal a Long 1. A null example value also matches a missing attribute.
			if (!Objects.equals(entry.getValue(), conversation.getAttribute(entry.getKey()))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void publish(IConversation<?> conversation) {
		// A conversation with the same handle replaces the one published before.
		conversations.put(conversation.getHandle(), conversation);
	}

	@Override
	public void unpublish(IConversation<?> conversation) {
		// Removes only if the handle still maps to this conversation, so unpublishing a replaced
		// one leaves its successor published.
		conversations.remove(conversation.getHandle(), conversation);
	}

}
