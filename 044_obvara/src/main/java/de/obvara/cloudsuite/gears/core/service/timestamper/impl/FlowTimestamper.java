/*
 * Repository-based flow for document timestamping. It narrows the inherited configuration and
 * conversation to timestamper types by casting, and takes "Timestamper" as its default label. It
 * reports support for several documents per flow.
 */
package de.obvara.cloudsuite.gears.core.service.timestamper.impl;

import de.obvara.cloudsuite.gears.core.service.timestamper.api.ResultTimestamper;
import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.tools.conversation.IConversation;

/**
 * A {@link RepositoryBasedFlow Flow} handling a document timestamp action.
 */
public class FlowTimestamper extends RepositoryBasedFlow {

	public FlowTimestamper(IRepository repository) {
		super(repository);
	}

	protected String createDefaultLabel() {
		return "Timestamper";
	}

	@Override
	public FlowTimestamperConfiguration getConfiguration() {
		// The cast throws ClassCastException if the flow holds a configuration of another,
		// non-null type.
		return (FlowTimestamperConfiguration) super.getConfiguration();
	}

	@Override
	public IConversation<ResultTimestamper> getConversation() {
		return (IConversation<ResultTimestamper>) super.getConversation();
	}

	public boolean isMultiDocumentSupport() {
		return true;
	}

}
