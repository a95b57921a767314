package com.rentatix.developer.validation;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

/**
 * The validation of single extension attributes.
 */
class ValidatorTest {

	/**
	 * A value that ends in "()" but has no '.' names no class: it is passed over and the run goes
	 * on.
	 */
	@Test
	void methodValueWithoutDotIsPassedOver() {
		assertDoesNotThrow(() -> Validator.validate(null, "handler", "run()"));
	}
}
