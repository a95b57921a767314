/*
 * Shows a card as a split pane, with a tree of explorer nodes on the left and the panel of the
 * selected node on the right. Setting a connection runs updateView, which rebuilds the whole tree
 * for that connection and shows the root's panel. Later tree selections go through onSelected,
 * which notifies the old and new panels and swaps them into the right side. The fixed nodes come
 * first, followed by any nodes the registered factories create.
 */
package de.obvara.security.smartcard.explorer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * A generic card explorer.
 * 
 * 
 */
public class CardExplorer extends CardDetailPanel {

	private JTree cAspects;

	private JPanel cAspect;

	private CardDetailPanel currentDetailPanel;

	private CardExplorerNode root;

	public CardExplorer() {
		super();
		init();
	}

	private void init() {
		setLayout(new GridBagLayout());

		cAspects = new JTree();
		cAspects.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				// Shows the panel of the last node in the newly selected path.
				onSelected(((CardExplorerNode) e.getPath().getLastPathComponent()));
			}
		});
		final JScrollPane scroller = new JScrollPane(cAspects);
		cAspect = new JPanel();
		cAspect.setLayout(new BorderLayout());
		final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scroller,
				cAspect);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		add(splitPane, gbc);
		splitPane.setOneTouchExpandable(true);
		// The tree side starts 150 pixels wide; both sides can shrink no further than 100 by 50.
		splitPane.setDividerLocation(150);

		final Dimension minimumSize = new Dimension(100, 50);
		cAspects.setMinimumSize(minimumSize);
		cAspect.setMinimumSize(minimumSize);
		// Builds an initial tree; with no connection yet, the root has no children.
		updateTree();
	}

	protected void onSelected(CardExplorerNode node) {
		// The previous panel is told it is hidden before removal, and the new one is told it is
		// shown after it is added.
		if (currentDetailPanel != null) {
			currentDetailPanel.eventHide();
		}
		cAspect.removeAll();
		currentDetailPanel = node.getPanel();
		// A node without a panel leaves the right side empty.
		if (currentDetailPanel != null) {
			cAspect.add(currentDetailPanel, BorderLayout.CENTER);
			currentDetailPanel.eventShow();
		}
		cAspect.repaint();
		cAspect.validate();
	}

	protected void updateTree() {
		root = new CardExplorerNode(this, getCardConnection());
		if (getCardConnection() != null) {
			root.add(new ISO7816Node(this, getCardConnection()))
					.add(new CardExplorerPanelNode(this, getCardConnection(),
							new CardInfoPanel()))
					.add(new CardExplorerPanelNode(this, getCardConnection(),
							new CardletPanel()))
					.add(new CardExplorerPanelNode(this, getCardConnection(),
							new CardScriptPanel()))
					.add(new CardExplorerFileSystemNode(this, getCardConnection()));
			// Factory nodes follow the fixed ones; a factory that returns null adds nothing for
			// this card.
			for (CardExplorerNodeFactory factory : CardExplorerNode.getFactories()) {
				CardExplorerNode factoryNode = factory.createCardExplorerNode(this,
						getCardConnection());
				if (factoryNode != null) {
					root.add(factoryNode);
				}
			}
		}
		final TreeModel model = new DefaultTreeModel(root);
		cAspects.setModel(model);
		// The root is hidden, so its children appear as the top-level entries.
		cAspects.setRootVisible(false);
		cAspects.setShowsRootHandles(true);
	}

	@Override
	protected void updateView() {
		super.updateView();
		updateTree();
		// Selects the root directly rather than through the tree, so its panel shows even though
		// the root is not visible.
		onSelected(root);
	}
}
