/*
 * Tree node for a card file; each node owns a CardFilePanel, and its children are one node per
 * subfile of its file. The two-argument constructor starts at the master file, looked up as "MF"
 * in the card info file system, which exists only for CiCardProduct cards. Deeper nodes receive
 * their file directly and point their panel at it through the file's selector.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardFile;
import de.obvara.security.smartcard.model.ICardFileSystem;
import de.obvara.security.smartcard.model.ICardProduct;

public class CardExplorerFileSystemNode extends CardExplorerPanelNode {

	private final ICardFile file;

	public CardExplorerFileSystemNode(CardExplorer explorer,
			ICardConnection cardConnection) {
		super(explorer, cardConnection, new CardFilePanel());
		// Null when the product is not a CiCardProduct or has no file system; the node then gets
		// no children and the default label.
		this.file = getRoot();
	}

	public CardExplorerFileSystemNode(CardExplorer explorer,
			ICardConnection cardConnection, ICardFile file) {
		super(explorer, cardConnection, new CardFilePanel());
		this.file = file;
		if (file != null) {
			((CardFilePanel) getPanel()).setSelector(file.asSelector());
		}

	}

	@Override
	protected void basicCreateChildren() {
		super.basicCreateChildren();
		if (getFile() == null) {
			return;
		}
		for (ICardFile child : getFile().getFiles()) {
			final CardExplorerFileSystemNode childNode = new CardExplorerFileSystemNode(
					getExplorer(), getCardConnection(), child);
			add(childNode);
		}
	}

	public ICardFile getFile() {
		return file;
	}

	@Override
	protected String getLabelDefault() {
		if (file != null) {
			return file.getLabel();
		}
		return super.getLabelDefault();
	}

	protected ICardFile getRoot() {
		final ICardProduct product = getExplorer().getCardProduct();
		if (product instanceof CiCardProduct) {
			final ICardFileSystem ciFileSystem = product.getCardInfo()
					.getFileSystem();
			if (ciFileSystem != null) {
				return ciFileSystem.lookupFile("MF");
			}
		}
		return null;
	}
}
