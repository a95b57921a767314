/*
 * Explorer flow over repository documents: it narrows the inherited configuration and conversation
 * getters to the explorer types, defaults its label to "Explorer", and reports support for several
 * documents at once.
 */
package de.obvara.cloudsuite.gears.core.service.explorer.impl;

import de.obvara.cloudsuite.gears.core.service.common.impl.FlowInteractiveConfiguration;
import de.obvara.cloudsuite.gears.core.service.explorer.api.ResultExplorer;
import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.tools.conversation.IConversation;

/**
 * The explorer flow, working on a set of repository documents.
 */
public class FlowExplorer extends RepositoryBasedFlow {

	public FlowExplorer(IRepository repository) {
		super(repository);
	}

	protected String createDefaultLabel() {
		return "Explorer";
	}

	@Override
	public FlowInteractiveConfiguration getConfiguration() {
		return (FlowInteractiveConfiguration) super.getConfiguration();
	}

	@Override
	public IConversation<ResultExplorer> getConversation() {
		// The cast does not check the generic type argument, so the result type of the stored
		// conversation is not verified here.
		return (IConversation<ResultExplorer>) super.getConversation();
	}

	public boolean isMultiDocumentSupport() {
		return true;
	}

}
