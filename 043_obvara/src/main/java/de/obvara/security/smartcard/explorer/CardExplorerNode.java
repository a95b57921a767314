/*
 * Builds a lazily filled Swing tree node for the card explorer. The first call to children,
 * getChildAt, getChildCount or getIndex goes through createChildren, which runs the
 * basicCreateChildren hook once and marks the node created. The add method attaches a child, sets
 * its parent and also marks the node created. The refresh method clears that mark on the whole
 * subtree, so the hook runs again on the next access. A static list holds node factories shared by
 * every node. getCardProduct finds the card's product and falls back to a generic product
 * described by a bundled resource.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.CiCardProductFactory;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

public class CardExplorerNode
		implements
			TreeNode {

	/**
	 * One list for the whole program: registerFactory appends to it, and getFactories returns the
	 * list itself rather than a copy.
	 */
	private static final List<CardExplorerNodeFactory> factories = new ArrayList<CardExplorerNodeFactory>();

	static public List<CardExplorerNodeFactory> getFactories() {
		return factories;
	}

	/**
	 * Builds a new factory on each call, pointed at the generic card description on the classpath.
	 */
	static public ICardProductFactory getGenericFactory() {
		CiCardProductFactory factory = new CiCardProductFactory();
		factory
				.setCardInfoFile("/de/obvara/security/smartcard/product/generic/v10/card.xml");
		return factory;
	}

	static public void registerFactory(CardExplorerNodeFactory factory) {
		factories.add(factory);
	}

	private final CardExplorer explorer;
	private final ICardConnection cardConnection;
	private String label;
	private CardExplorerNode parent;
	private String iconName;
	private boolean created = false;
	private List<CardExplorerNode> children = new ArrayList<CardExplorerNode>();

	public CardExplorerNode(CardExplorer explorer,
			ICardConnection cardConnection) {
		super();
		this.explorer = explorer;
		this.cardConnection = cardConnection;
	}

	/**
	 * Setting created here means a node filled through add never runs basicCreateChildren
	 * afterwards unless refresh clears the flag.
	 */
	public CardExplorerNode add(CardExplorerNode node) {
		node.setParent(this);
		children.add(node);
		created = true;
		return this;
	}

	/**
	 * Subclass hook that fills children, usually through add; createChildren calls it at most once
	 * between refreshes.
	 */
	protected void basicCreateChildren() {

	}

	@Override
	public Enumeration children() {
		createChildren();
		return Collections.enumeration(children);
	}

	protected void createChildren() {
		if (created) {
			return;
		}
		// The flag is set before the hook runs, so a hook that calls getChildCount or children on
		// this node returns at once instead of recursing.
		created = true;
		basicCreateChildren();
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	/**
	 * Returns null without a connection. Any exception from the registered products leads to the
	 * generic factory. If that factory also fails with a CardApplicationException, the method
	 * returns null.
	 */
	protected ICardProduct getCardProduct() {
		if (getCardConnection() == null) {
			return null;
		}
		try {
			return CardProductTools.getCardProduct(getCardConnection());
		} catch (Exception e) {
			try {
				ICardProductFactory factory = getGenericFactory();
				return factory.create(getCardConnection());
			} catch (CardApplicationException ex) {
			}
		}
		return null;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		createChildren();
		return children.get(childIndex);
	}

	@Override
	public int getChildCount() {
		createChildren();
		return children.size();
	}

	public CardExplorer getExplorer() {
		return explorer;
	}

	public String getIconName() {
		return iconName;
	}

	@Override
	public int getIndex(TreeNode node) {
		createChildren();
		return children.indexOf(node);
	}

	/**
	 * An explicit label set through setLabel wins; otherwise the subclass default is used, which
	 * is null in this class.
	 */
	public String getLabel() {
		if (label == null) {
			return getLabelDefault();
		} else {
			return label;
		}
	}

	protected String getLabelDefault() {
		return null;
	}

	public CardDetailPanel getPanel() {
		return null;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	/**
	 * Only resets the created flags on this node and every descendant; the existing children list
	 * is kept as it is.
	 */
	public void refresh() {
		created = false;
		for (CardExplorerNode child : children) {
			child.refresh();
		}
	}

	public CardExplorerNode setIconName(String iconName) {
		this.iconName = iconName;
		return this;
	}

	public CardExplorerNode setLabel(String label) {
		this.label = label;
		return this;
	}

	public CardExplorerNode setParent(CardExplorerNode parent) {
		this.parent = parent;
		return this;
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
