package de.obvara.security.app;

import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;

/**
 * The policy of applications that need no check: every application is accepted.
 */
public class NoPolicy<A extends IApplication> extends CommonApplicationPolicy<A> {

	public NoPolicy() {
		// The no-argument form has no device provider.
		this(null);
	}

	public NoPolicy(CommonDeviceProvider<?> deviceProvider) {
		super(deviceProvider);
	}

	@Override
	public IValidationResult validate(A application) {
		// A fresh result with no notices added here, so every application is allowed.
		return new ValidationResult(application);
	}

}
