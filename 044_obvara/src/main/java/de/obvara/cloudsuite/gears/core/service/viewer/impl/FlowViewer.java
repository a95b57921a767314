/*
 * Repository-based flow for the viewer. It casts the inherited configuration to the interactive
 * configuration type and the conversation to one yielding a viewer result.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import de.obvara.cloudsuite.gears.core.service.common.impl.FlowInteractiveConfiguration;
import de.obvara.cloudsuite.gears.core.service.viewer.api.ResultViewer;
import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.tools.conversation.IConversation;

public class FlowViewer extends RepositoryBasedFlow {

	public FlowViewer(IRepository repository) {
		super(repository);
	}

	@Override
	public FlowInteractiveConfiguration getConfiguration() {
		return (FlowInteractiveConfiguration) super.getConfiguration();
	}

	@Override
	public IConversation<ResultViewer> getConversation() {
		return (IConversation<ResultViewer>) super.getConversation();
	}

	public boolean isMultiDocumentSupport() {
		// Reports that a viewer flow works on a single document, where the timestamper flow
		// reports true.
		return false;
	}

}
