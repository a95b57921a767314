/*
 * Flow configuration that also carries the signer spec transformer SvcSigner applies to its signer
 * spec. Copying takes the other configuration's transformer as is, even null, while merging
 * replaces it only when the other has one, so a merge never clears an existing transformer. Both
 * methods cast their argument and throw ClassCastException for any other configuration type.
 */
package de.obvara.cloudsuite.gears.core.service.signer.impl;

import de.obvara.cloudsuite.flow.common.FlowConfiguration;
import de.obvara.cloudsuite.gears.security.app.ISignerSpecTransformer;

public class FlowSignerConfiguration extends FlowConfiguration {

	private ISignerSpecTransformer signerSpecTransformer;

	@Override
	protected void copyBasic(FlowConfiguration impl) {
		super.copyBasic(impl);
		FlowSignerConfiguration other = (FlowSignerConfiguration) impl;
		setSignerSpecTransformer(other.getSignerSpecTransformer());
	}

	@Override
	protected FlowConfiguration createBasic() {
		return new FlowSignerConfiguration();
	}

	public ISignerSpecTransformer getSignerSpecTransformer() {
		return signerSpecTransformer;
	}

	@Override
	public void merge(FlowConfiguration impl) {
		super.merge(impl);
		FlowSignerConfiguration other = (FlowSignerConfiguration) impl;
		ISignerSpecTransformer otherTransformer = other.getSignerSpecTransformer();
		if (otherTransformer != null) {
			setSignerSpecTransformer(otherTransformer);
		}
	}

	public void setSignerSpecTransformer(ISignerSpecTransformer signerSpecTransformer) {
		this.signerSpecTransformer = signerSpecTransformer;
	}

}
