package com.rentatix.security.crlstore;

import de.obvara.tools.presentation.IPresentationSupport;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Tree node of the CRL store; library, containers and CRLs all share this type.
 */
public interface ICRLNode extends IPresentationSupport {

	public void addChild(ICRLNode aChild);

	public ICRLControl createControl(Composite parent, CRLStoreDialog dialog);
	
	public IX509CRLNode createCRLNode();

	public String createUniqueName(String name);

	public void dispose();

	public ICRLNode getChild(String string);

	public List<ICRLNode> getChildren();

	public List<ICRLNode> getChildren(boolean b);

	public String getName();

	/**
	 * Null for the root; removeCRLContainer uses it to detach a node.
	 */
	public ICRLNode getParent();

	public boolean isImmutable();

	/**
	 * Test if update/import actions may be performed on the node even if
	 * {@link #isImmutable()} is <code>true</code>.
	 * 
	 * @return <code>true</code> if update/import is allowed.
	 */
	public boolean mayUpdate();

	public void removeChild(ICRLNode child);

	public void setName(String name);

	public void setParent(ICRLNode parent);

	/**
	 * Number of entries this node holds.
	 */
	public int size();

}
