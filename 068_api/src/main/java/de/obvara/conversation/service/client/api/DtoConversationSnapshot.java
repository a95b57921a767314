package de.obvara.conversation.service.client.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * The main interface standard client partner libraries should use to call the
 * service.
 * <p>
 * The descriptor contains
 * <ul>
 * <li>the handle of the conversation
 * <li>the current {@link DtoReplyStage} that should be rendered
 * <li>symbolic links to the resources of the available operations.
 * </ul>
 * 
 * 
 */
public class DtoConversationSnapshot {

	@JsonProperty(value = "stage")
	private DtoReplyStage replyStage;

	@JsonProperty(value = "conversation")
	private String conversationHandle;

	/**
	 * An empty or null map is left out of the JSON, so a reader may receive a snapshot with no
	 * _links at all.
	 */
	@JsonProperty(value = "_links")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private Map<String, String> links;

	/**
	 * @return the conversationId
	 */
	public String getConversationHandle() {
		return conversationHandle;
	}

	/**
	 * Get a symbolic link.
	 * 
	 * @param operation
	 *            the symbolic operation name
	 * @return the associated resource
	 */
	public String getLink(String operation) {
		// The link map is created lazily, so a snapshot without links answers null rather than
		// failing.
		if (links == null) {
			return null;
		}
		return links.get(operation);
	}

	/**
	 * @return the links
	 */
	public Map<String, String> getLinks() {
		return links;
	}

	/**
	 * @return the replyStage
	 */
	public DtoReplyStage getReplyStage() {
		return replyStage;
	}

	/**
	 * Remove a symbolic link.
	 * 
	 * @param operation
	 *            the symbolic operation name
	 */
	public void removeLink(String operation) {
		// Removing from a never-created map is a no-op.
		if (links == null) {
			return;
		}
		links.remove(operation);
	}

	/**
	 * @param conversationId
	 *            the conversationId to set
	 */
	public void setConversationHandle(String conversationId) {
		this.conversationHandle = conversationId;
	}

	/**
	 * Set a symbolic link.
	 * 
	 * @param operation
	 *            the symbolic operation name
	 * @param uri
	 *            the associated resource
	 */
	public void setLink(String operation, String uri) {
		// The first setLink creates a HashMap, so an empty snapshot needs no prior setLinks call.
		if (links == null) {
			links = new HashMap<String, String>();
		}
		links.put(operation, uri);
	}

	/**
	 * @param links
	 *            the links to set
	 */
	public void setLinks(Map<String, String> links) {
		// The given map is stored as is, so later setLink and removeLink calls change the caller's
		// map too.
		this.links = links;
	}

	/**
	 * @param replyStage
	 *            the replyStage to set
	 */
	public void setReplyStage(DtoReplyStage replyStage) {
		this.replyStage = replyStage;
	}

}
