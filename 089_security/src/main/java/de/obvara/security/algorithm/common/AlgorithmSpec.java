/*
 * Pairs a typed Algorithm with an optional JCA parameter spec. Both fields are mutable through
 * setters. Equality and hashing look at the algorithm alone, so two specs that differ only in
 * their parameters collide in hash-based collections.
 */
package de.obvara.security.algorithm.common;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Objects;

public class AlgorithmSpec<T extends Algorithm> {

	private T algorithm;

	private AlgorithmParameterSpec parameterSpec;

	/**
	 * Leaves both fields null until the setters run; such a spec equals any other spec whose
	 * algorithm is also null.
	 */
	public AlgorithmSpec() {
		super();
	}

	public AlgorithmSpec(final T algorithm) {
		setAlgorithm(algorithm);
	}

	public AlgorithmSpec(final T algorithm, final AlgorithmParameterSpec parameters) {
		setAlgorithm(algorithm);
		setParameterSpec(parameters);
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof AlgorithmSpec) {
			// Only the algorithm is compared; parameter specs are ignored here, as in hashCode.
			return Objects.equals(algorithm, ((AlgorithmSpec<?>) obj).algorithm);
		}
		return false;
	}

	public T getAlgorithm() {
		return algorithm;
	}

	public AlgorithmParameterSpec getParameterSpec() {
		return parameterSpec;
	}

	@Override
	public int hashCode() {
		// Only the algorithm is hashed, matching equals.
		return Objects.hashCode(algorithm);
	}

	public void setAlgorithm(final T algorithm) {
		this.algorithm = algorithm;
	}

	public void setParameterSpec(final AlgorithmParameterSpec parameters) {
		parameterSpec = parameters;
	}
}
