/*
 * Base for authorization strategies: the final checkAccess runs a fixed sequence of hooks around
 * the subclass decision in hookCheckAccess and publishes an observation for each outcome.
 * Subclasses deny by throwing an AuthorizationException; a normal return means access is granted.
 */
package de.obvara.aaa.authorization.impl;

import de.obvara.aaa.authorization.api.AuthorizationException;
import de.obvara.aaa.authorization.api.IAuthorizationStrategy;
import de.obvara.aaa.resource.IOperation;
import de.obvara.aaa.resource.IResource;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.LiteralMessage;
import de.obvara.tools.observation.api.Observation;

import jakarta.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonAuthorizationStrategy implements IAuthorizationStrategy {

	private static final Logger Log = LoggerFactory.getLogger(CommonAuthorizationStrategy.class);

	/**
	 * hookCheckAccessBefore runs outside the try, so an exception from it skips both the success
	 * and failed hooks. An AuthorizationException from hookCheckAccess or hookCheckAccessSuccess
	 * runs hookCheckAccessFailed and is then rethrown unchanged; other exceptions pass through
	 * without any hook.
	 */
	@Override
	public final void checkAccess(IResource resource, IOperation operation) throws AuthorizationException {
		hookCheckAccessBefore(resource, operation);
		try {
			hookCheckAccess(resource, operation);
			hookCheckAccessSuccess(resource, operation);
		} catch (AuthorizationException e) {
			hookCheckAccessFailed(resource, operation);
			throw e;
		}
	}

	/**
	 * Left empty it grants everything, because checkAccess treats a normal return as success.
	 */
	protected void hookCheckAccess(IResource resource, IOperation operation) throws AuthorizationException {
	}

	protected void hookCheckAccessBefore(IResource resource, IOperation operation) throws AuthorizationException {
	}

	protected void hookCheckAccessFailed(IResource resource, IOperation operation) throws AuthorizationException {
		// The observation carries the resource type and id, and the operation id or null when no
		// operation was given; resource itself must not be null here.
		IMessage msg = LiteralMessage.create("failed", "authorization failed");
		Observation.builder().source("authorization").put("resourceType", resource.getType())
				.put("resourceId", resource.getId()).put("operationId", operation == null ? null : operation.getId())
				.message(msg).build().publish();
	}

	protected void hookCheckAccessSuccess(IResource resource, IOperation operation) throws AuthorizationException {
		IMessage msg = LiteralMessage.create("success", "authorization success");
		Observation.builder().source("authorization").put("resourceType", resource.getType())
				.put("resourceId", resource.getId()).put("operationId", operation == null ? null : operation.getId())
				.message(msg).build().publish();
	}

	@PostConstruct
	public void init() {
		Log.info("authorization strategy {} installed", this.getClass().getName());
	}

}
