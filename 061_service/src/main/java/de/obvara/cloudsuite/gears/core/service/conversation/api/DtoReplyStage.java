/*
 * Abstract base for conversation reply stages whose JSON form is chosen by the "scheme" property.
 * On reading, Jackson looks up the scheme URN in the subtype table to pick one of seven stage
 * classes. On writing, the scheme field itself serves as the type id. Only fields are mapped, not
 * getters or setters, and scheme and id are written first.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.As;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;

import de.obvara.tools.jaxrs.ServiceParam;

/**
 * A dto representing a reply stage of a conversation, typed by its "scheme".
 */
@Deprecated
@JsonTypeInfo(use = Id.NAME, include = As.EXISTING_PROPERTY, property = "scheme", visible = true)
@JsonSubTypes(value = { //
		@Type(value = de.obvara.conversation.service.client.api.DtoCancelStage.class, name = "urn:obvara:names:conversation:1.0:schemes:Cancel"), //
		@Type(value = de.obvara.conversation.service.client.api.DtoErrorStage.class, name = "urn:obvara:names:conversation:1.0:schemes:Error"), //
		@Type(value = de.obvara.conversation.service.client.api.DtoHttpRedirectStage.class, name = "urn:obvara:names:conversation:1.0:schemes:HttpRedirect"), //
		@Type(value = de.obvara.conversation.service.client.api.DtoIdleStage.class, name = "urn:obvara:names:conversation:1.0:schemes:Idle"), //
		@Type(value = de.obvara.conversation.service.client.api.DtoProcessingStage.class, name = "urn:obvara:names:conversation:1.0:schemes:Processing"), //
		@Type(value = de.obvara.conversation.service.client.api.DtoRequestInputStage.class, name = "urn:obvara:names:conversation:1.0:schemes:RequestInput"), //
		@Type(value = de.obvara.conversation.service.client.api.DtoResultStage.class, name = "urn:obvara:names:conversation:1.0:schemes:Result"), //
})
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonPropertyOrder({ "scheme", "id" })
@ServiceParam
abstract public class DtoReplyStage {

	// Holds the type id. Because visible is true, Jackson also fills this field from the JSON
	// property that chose the subclass, and EXISTING_PROPERTY means no extra type property is
	// written beside it.
	private String scheme;

	private String id;

	// This is the only constructor, so every subclass must supply its scheme URN when it is built.
	public DtoReplyStage(String scheme) {
		super();
		this.scheme = scheme;
	}

	public String getId() {
		return id;
	}

	public String getScheme() {
		return scheme;
	}

	/**
	 * @return Whether this stage signals the finalization of the surrounding
	 *         conversation (to be overridden by final stages)
	 */
	@JsonIgnore
	public boolean isFinal() {
		// Because of @JsonIgnore, finality is never sent in JSON; it depends only on which
		// concrete class a stage is.
		return false;
	}

	public void setId(String id) {
		this.id = id;
	}

	protected void setScheme(String scheme) {
		this.scheme = scheme;
	}

	@Override
	public String toString() {
		// Example: a stage with scheme urn:obvara:names:conversation:1.0:schemes:Idle and no id
		// prints ReplyStage(urn:obvara:names:conversation:1.0:schemes:Idle,null).
		return "ReplyStage(" + getScheme() + "," + getId() + ")";
	}
}
