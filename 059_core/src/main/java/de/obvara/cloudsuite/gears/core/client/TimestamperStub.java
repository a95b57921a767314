package de.obvara.cloudsuite.gears.core.client;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.timestamper.api.ResultTimestamper;
import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.conversation.service.client.api.DtoResultStage;

import java.util.List;

/**
 * Result accessors assume the stage has become a result stage wrapping a ResultTimestamper.
 */
public class TimestamperStub extends ConversationStub {

	public static final String PATH_TIMESTAMPER_CREATE = "/api/v1/flow/timestamper/create";

	/**
	 * Convenience helper constructor.
	 *
	 * @param protocol
	 *            The {@code Protocol} protocol to use.
	 * @param response
	 *            The response to be handled.
	 *
	 * @throws GearsServiceException
	 *             if the stub can not be initialized due to missing
	 *             information / request failure.
	 */
	public TimestamperStub(Protocol protocol, ConversationalResponse response) throws GearsServiceException {
		super(protocol, response);
	}

	/**
	 * Throws ClassCastException if the stage is not a result stage, and IndexOutOfBoundsException
	 * if i is outside the timestamp list.
	 */
	public TransportDocument getTimestamp(int i) {
		DtoResultStage resultStage = (DtoResultStage) getReplyStage();
		ResultTimestamper resultTimestamper = (ResultTimestamper) resultStage.getResult();
		return resultTimestamper.getDocumentTimestamps().get(i);
	}

	public List<TransportDocument> getTimestamps() {
		DtoResultStage resultStage = (DtoResultStage) getReplyStage();
		ResultTimestamper resultTimestamper = (ResultTimestamper) resultStage.getResult();
		// A result stage with no result, such as one just set by resume, throws
		// NullPointerException here.
		return resultTimestamper.getDocumentTimestamps();
	}

}
