package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.cloudsuite.gears.model.entity.common.IEntity;

/**
 * A claim is a property value pair attached as meta information to a principal
 */
public interface IClaim extends IEntity {

	/**
	 * A stable key of the claim.
	 * 
	 * @return
	 */
	public String getKey();

	/**
	 * The value of the claim.
	 * 
	 * @return
	 */
	public Object getValue();

}
