package de.obvara.conversation.service.client.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.tools.component.IDisposable;
import de.obvara.tools.jackson.TypedDeserializer;
import de.obvara.tools.jackson.TypedSerializer;

/**
 * A {@link DtoReplyStage} that signals that the conversation is completed and
 * the result is attached.
 * <p>
 * This stage is considered as final and may be the initial stage of a new
 * conversation as well.
 * 
 */
public class DtoResultStage extends DtoReplyStage implements IDisposable {

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Result";

	/**
	 * An empty result is omitted, and the typed serializer records its type so the client can
	 * rebuild it.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonDeserialize(using = TypedDeserializer.class)
	@JsonSerialize(using = TypedSerializer.class)
	private Object result;

	public DtoResultStage() {
		super(SCHEME);
	}

	public DtoResultStage(Object result) {
		super(SCHEME);
		this.result = result;
	}

	@Override
	public void dispose() {
		// Only a result that is itself disposable is released; any other result is left alone.
		if (getResult() instanceof IDisposable) {
			((IDisposable) getResult()).dispose();
		}
	}

	/**
	 * @return the result
	 */
	public Object getResult() {
		return result;
	}

	@Override
	public boolean isFinal() {
		return true;
	}

	/**
	 * @param result
	 *            the result to set
	 */
	public void setResult(Object result) {
		this.result = result;
	}

}
