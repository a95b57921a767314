/*
 * Credential spec that adds a channel name to the label held by its parent. The test context
 * pauses only for the channel "external".
 */
package de.obvara.security.auth.module.test;

import de.obvara.aaa.authenticate.impl.CommonCredentialSpec;

public class TestCredentialSpec extends CommonCredentialSpec {

	private final String channel;

	public TestCredentialSpec(String label, String channel) {
		super(label);
		this.channel = channel;
	}

	public String getChannel() {
		return this.channel;
	}
}
