/*
 * Verifies that every repository document the flow carries has encryption metadata. When a
 * "content" argument is configured, it also checks that reading each document through its locator
 * yields exactly that text. The expected content comes from setArgs, and the flow arrives with
 * each call under "flow". The first document that fails either test aborts the check with an
 * IllegalStateException.
 */
package de.obvara.cloudsuite.gears.core.service.common.impl;

import de.obvara.cloudsuite.gears.assertion.IAssert;
import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.repository.encryption.EncryptionInfo;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItemMetadata;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsAccess;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;

public class AssertEncrypted implements IAssert, IArgsAccess {

	private IArgs args;

	@Override
	public void check(IArgs argsCheck) {
		SvcRepositoryBased service = ArgTools.get(argsCheck,
				"service", SvcRepositoryBased.class, null);
		RepositoryBasedFlow flow = ArgTools
				.get(argsCheck, "flow", RepositoryBasedFlow.class, null);

		// Null when not configured, which turns the content comparison off and leaves only the
		// metadata check.
		String content = ArgTools.getString(getArgs(), "content", null);

		// every document should be encrypted
		for (RepositoryDocumentState state : flow
				.getRepoDocStates()) {
			RepositoryDocument doc = state.getRepoDoc();

			RepositoryItemMetadata meta = doc
					.getMetadata();
			EncryptionInfo encryption = meta.getEncryptionInfo();
			if (encryption == null) {
				throw new IllegalStateException("should be encrypted");
			}
			if (content != null) {
				try {
					String decryptedContent = LocatorTools.getString(doc
							.getLocator());
					if (!content.equals(decryptedContent)) {
						throw new IllegalStateException(
								"decryption failure");
					}
				} catch (IOException e) {
					// IOException is checked, so it is wrapped in an unchecked exception to fit
					// check's signature, and the loop stops at that document.
					throw new RuntimeException(e);
				}
			}
		}
	}

	@Override
	public IArgs getArgs() {
		return args;
	}

	@Override
	public void setArgs(IArgs args) {
		this.args = args;
	}

}
