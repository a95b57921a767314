package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.cloudsuite.gears.model.entity.common.CommonEntity;

/**
 * A simple pojo representation of a claim, a key value pair attached to a principal.
 */
public class GenericClaim extends CommonEntity implements IClaim {

	private String key;
	private Object value;

	/**
	 * Leaves key and value null.
	 */
	public GenericClaim() {
	}

	public GenericClaim(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String getId() {
		// The key identifies the claim within its principal.
		return getKey();
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public Object getValue() {
		return value;
	}

	/**
	 * Changing the key also changes getId, since the id is the key.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
