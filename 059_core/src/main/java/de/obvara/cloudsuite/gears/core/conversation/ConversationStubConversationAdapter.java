/*
 * Mirrors the reply stages of a remote conversation stub onto a local IConversation. handle reads
 * the stub's current stage and cancels, fails or completes the local conversation. Any other stage
 * is converted to a local stage and set as the current one. Acknowledging that local stage sends
 * the value to the stub and runs handle again, so both sides advance in step. Any failure cancels
 * an unfinished remote stage and completes the local conversation exceptionally.
 */
package de.obvara.cloudsuite.gears.core.conversation;

import de.obvara.cloudsuite.gears.core.client.ConversationStub;
import de.obvara.cloudsuite.gears.core.client.GearsServiceException;
import de.obvara.conversation.service.client.api.DtoCancelStage;
import de.obvara.conversation.service.client.api.DtoErrorDetail;
import de.obvara.conversation.service.client.api.DtoErrorStage;
import de.obvara.conversation.service.client.api.DtoHttpRedirectStage;
import de.obvara.conversation.service.client.api.DtoIdleStage;
import de.obvara.conversation.service.client.api.DtoProcessingStage;
import de.obvara.conversation.service.client.api.DtoReplyStage;
import de.obvara.conversation.service.client.api.DtoRequestInputStage;
import de.obvara.conversation.service.client.api.DtoResultStage;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.conversation.impl.IdleStage;
import de.obvara.tools.conversation.impl.ProcessingStage;
import de.obvara.tools.conversation.impl.RequestInputStage;
import de.obvara.tools.exception.ExceptionTools;

public class ConversationStubConversationAdapter {

	private final IConversation conversation;

	public ConversationStubConversationAdapter() {
		this.conversation = new Conversation("ConversationStubConversationAdapter");
	}

	public ConversationStubConversationAdapter(IConversation conversation) {
		this.conversation = conversation;
	}

	/**
	 * Sends the local acknowledgement to the stub and then processes the stage the stub moves to.
	 * Any exception, including one from the stub call, ends in localError.
	 */
	protected void acknowledge(ConversationStub stub, Object value) {
		try {
			stub.acknowledge(value);
			handle(stub);
		} catch (Exception e) {
			localError(stub, e);
		}
	}

	/**
	 * Best effort: only a non-final remote stage is cancelled and acknowledged.
	 * GearsServiceException is swallowed so the original error still reaches the conversation.
	 */
	protected void cleanup(ConversationStub stub) {
		if (!stub.getReplyStage().isFinal()) {
			try {
				stub.cancel();
				stub.acknowledge();
			} catch (GearsServiceException e) {
				// do not raise
			}
		}
	}

	protected void errorSchemeNotSupported(DtoReplyStage replyStage) {
		throw new UnsupportedOperationException("scheme '" + replyStage.getScheme()
				+ "' not supported");
	}

	/**
	 * Converts redirect, input request, processing and idle stages to their local counterparts,
	 * copying their fields. The redirect stage gets false as its third argument. Any other type
	 * goes to errorSchemeNotSupported, which throws UnsupportedOperationException.
	 */
	protected IReplyStage fromDto(DtoReplyStage dtoReplyStage) {
		if ((Object) dtoReplyStage instanceof DtoHttpRedirectStage) {
			DtoHttpRedirectStage dtoHttpRedirectStage = (DtoHttpRedirectStage) (Object) dtoReplyStage;
			return new HttpRedirectStage(dtoHttpRedirectStage.getUrl(),
					dtoHttpRedirectStage.isOutOfBand(), false);
		}
		if ((Object) dtoReplyStage instanceof DtoRequestInputStage) {
			DtoRequestInputStage dtoInputStage = (DtoRequestInputStage) (Object) dtoReplyStage;
			RequestInputStage inputStage = new RequestInputStage();
			inputStage.setType(dtoInputStage.getType());
			inputStage.setTitle(dtoInputStage.getTitle());
			inputStage.setMessage(dtoInputStage.getMessage());
			return inputStage;
		}
		if ((Object) dtoReplyStage instanceof DtoProcessingStage) {
			DtoProcessingStage dtoProcessingStage = (DtoProcessingStage) (Object) dtoReplyStage;
			ProcessingStage processingStage = new ProcessingStage();
			processingStage.setState(dtoProcessingStage.getState());
			processingStage.setMessage(dtoProcessingStage.getMessage());
			processingStage.setWork(dtoProcessingStage.getWork());
			processingStage.setWorked(dtoProcessingStage.getWorked());
			processingStage.setPollDelay(dtoProcessingStage.getPollDelay());
			return processingStage;
		}
		if ((Object) dtoReplyStage instanceof DtoIdleStage) {
			return new IdleStage();
		}
		errorSchemeNotSupported(dtoReplyStage);
		return null;
	}

	public IConversation getConversation() {
		return conversation;
	}

	/**
	 * Final, so the dispatch stays fixed: cancel, error and result stages end the local
	 * conversation, and everything else is forwarded. A RuntimeException from any branch,
	 * including an unsupported stage, goes to localError.
	 */
	public final void handle(ConversationStub stub) {
		try {
			DtoReplyStage replyStage = stub.getReplyStage();
			if ((Object) replyStage instanceof DtoCancelStage) {
				handleCancel(stub, replyStage);
			} else if ((Object) replyStage instanceof DtoErrorStage) {
				handleError(stub, replyStage);
			} else if (replyStage instanceof DtoResultStage) {
				handleResult(stub, replyStage);
			} else {
				handleForward(stub, replyStage);
			}
		} catch (RuntimeException e) {
			localError(stub, e);
		}
	}

	/**
	 * Only the local conversation is cancelled; the stub is not called here.
	 */
	protected void handleCancel(ConversationStub stub, DtoReplyStage replyStage) {
		getConversation().cancel(true);
	}

	/**
	 * Turns the remote error code and message into a GearsServiceException that completes the
	 * local conversation.
	 */
	protected void handleError(ConversationStub stub, DtoReplyStage replyStage) {
		DtoErrorStage errorStage = (DtoErrorStage) (Object) replyStage;
		DtoErrorDetail error = errorStage.getError();
		GearsServiceException ex = new GearsServiceException(error.getCode(),
				error.getMessage());
		getConversation().completeExceptionally(ex);
	}

	/**
	 * Registers the ack callback before setting the stage on the conversation. Each
	 * acknowledgement of the local stage is then passed to the stub and drives the next handle
	 * call.
	 */
	protected void handleForward(ConversationStub stub, DtoReplyStage replyStage) {
		IReplyStage forwardStage = fromDto(replyStage);
		forwardStage.onAck(ack -> {
			acknowledge(stub, ack);
		});
		getConversation().setReplyStage(forwardStage);
	}

	protected void handleResult(ConversationStub stub, DtoReplyStage replyStage) {
		DtoResultStage resultStage = (DtoResultStage) replyStage;
		getConversation().complete(resultStage.getResult());
	}

	/**
	 * Cancels any unfinished remote stage first, then completes the local conversation with the
	 * unwrapped exception.
	 */
	protected void localError(ConversationStub stub, Exception e) {
		cleanup(stub);
		getConversation().completeExceptionally(ExceptionTools.unwrap(e));
	}

}
