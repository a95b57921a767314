/*
 * Reply stage under the Result scheme whose isFinal always returns true. It carries an arbitrary
 * result object, written and read through the typed serializer pair, and it passes disposal on to
 * that result.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.tools.component.IDisposable;
import de.obvara.tools.jackson.TypedDeserializer;
import de.obvara.tools.jackson.TypedSerializer;
import de.obvara.tools.jaxrs.ServiceParam;

@Deprecated
@ServiceParam
public class DtoResultStage extends de.obvara.conversation.service.client.api.DtoReplyStage
		implements IDisposable {

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Result"; //$NON-NLS-1$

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
		// Disposal reaches the result only when it implements IDisposable. A null or plain result
		// makes this a no-op, and the field is kept after disposal.
		if (getResult() instanceof IDisposable) {
			((IDisposable) getResult()).dispose();
		}
	}

	public Object getResult() {
		return result;
	}

	@Override
	public boolean isFinal() {
		return true;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
