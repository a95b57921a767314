package de.obvara.security.crlstore;

/**
 * A group in the crl library containment hierarchy
 * 
 */
public class CRLGroupNode extends CRLNodeBase {

	public CRLGroupNode() {
		super();
	}

	/**
	 * Groups display as folders in the tree.
	 */
	@Override
	public String getIconName() {
		return "icons/folder";
	}
}
