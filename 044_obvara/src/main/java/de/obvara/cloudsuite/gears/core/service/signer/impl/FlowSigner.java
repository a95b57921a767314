/*
 * Signing flow built on a repository-backed flow. It narrows the inherited configuration and
 * conversation getters to the signer types by casting, gives itself a default label, and reports
 * support for several documents. getConfiguration throws ClassCastException unless a
 * FlowSignerConfiguration was set beforehand.
 */
package de.obvara.cloudsuite.gears.core.service.signer.impl;

import de.obvara.cloudsuite.gears.core.service.signer.api.ResultSigner;
import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.tools.conversation.IConversation;

public class FlowSigner extends RepositoryBasedFlow {
	@Override
	public FlowSignerConfiguration getConfiguration() {
		return (FlowSignerConfiguration) super.getConfiguration();
	}

	public FlowSigner(IRepository repository) {
		super(repository);
	}

	@Override
	public IConversation<ResultSigner> getConversation() {
		return (IConversation<ResultSigner>) super.getConversation();
	}

	@Override
	protected String createDefaultLabel() {
		return "Signer";
	}

	public boolean isMultiDocumentSupport() {
		return true;
	}

}
