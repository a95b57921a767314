package de.obvara.security.smartcard.model;

import de.obvara.security.algorithm.common.DigestAlgorithm;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable bean describing one algorithm a key supports; setters fill it after construction.
 */
public class Mechanism implements IMechanism {

	private String id;

	private String operation;

	private String algorithmId;

	/**
	 * -1 means no algorithm reference is set, and the same holds for securityEnvironment.
	 */
	private int algorithmRef = -1;

	private String outputEncodingAlgorithmName;

	private String inputEncodingAlgorithmName;

	/**
	 * Starts empty and never null unless a caller passes null to the list setter, which stores the
	 * list as given.
	 */
	private List<String> hashAlgorithmNames = new ArrayList<String>();

	private int securityEnvironment = -1;

	public Mechanism() {
		super();
	}

	public Mechanism(String id) {
		super();
		this.id = id;
	}

	/**
	 * @return the algorithmId
	 */
	@Override
	public String getAlgorithmId() {
		return algorithmId;
	}

	/**
	 * @return The internal reference number for the algorithm
	 */
	@Override
	public int getAlgorithmRef() {
		return algorithmRef;
	}

	/**
	 * @return The preferred hash algorithms
	 */
	@Override
	public List<String> getHashAlgorithmNames() {
		return hashAlgorithmNames;
	}

	/**
	 * @return the id
	 */
	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getInputEncodingAlgorithmName() {
		return inputEncodingAlgorithmName;
	}

	/**
	 * @return the operation
	 */
	@Override
	public String getOperation() {
		return operation;
	}

	@Override
	public String getOutputEncodingAlgorithmName() {
		return outputEncodingAlgorithmName;
	}

	@Override
	public int getSecurityEnvironment() {
		return securityEnvironment;
	}

	/**
	 * @param algorithmId
	 *            the algorithmId to set
	 */
	public void setAlgorithmId(String algorithmId) {
		this.algorithmId = algorithmId;
	}

	/**
	 * Set the internal reference number for the algorithm
	 */
	public void setAlgorithmRef(int algorithmRef) {
		this.algorithmRef = algorithmRef;
	}

	/**
	 * The preferred hash algorithms
	 */
	public void setHashAlgorithmNames(List<String> hashAlgorithmNames) {
		this.hashAlgorithmNames = hashAlgorithmNames;
	}

	/**
	 * Convenience for <code>List</code> accessor
	 */
	public void setHashAlgorithmNames(String hashAlgorithmNames) {
		// Parses a single string into a list through DigestAlgorithm and replaces any earlier
		// list.
		this.hashAlgorithmNames = DigestAlgorithm.toList(hashAlgorithmNames);
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setInputEncodingAlgorithmName(String transformation) {
		this.inputEncodingAlgorithmName = transformation;
	}

	/**
	 * @param operation
	 *            the operation to set
	 */
	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setOutputEncodingAlgorithmName(String encoding) {
		this.outputEncodingAlgorithmName = encoding;
	}

	/**
	 * Set the security environment reference for this mechanism
	 */
	public void setSecurityEnvironment(int securityEnvironment) {
		this.securityEnvironment = securityEnvironment;
	}

	@Override
	public String toString() {
		// securityEnvironment is left out of this text.
		StringBuilder sb = new StringBuilder();
		sb.append("Mechanism ");
		sb.append(getId());
		sb.append(", operation=");
		sb.append(getOperation());
		sb.append(", algorithmRef=");
		sb.append(getAlgorithmRef());
		sb.append(", algorithmId=");
		sb.append(getAlgorithmId());
		sb.append(", hashAlgorithms=");
		sb.append(getHashAlgorithmNames());
		sb.append(", inputEncoding=");
		sb.append(getInputEncodingAlgorithmName());
		sb.append(", outputEncoding=");
		sb.append(getOutputEncodingAlgorithmName());
		return sb.toString();
	}

}
