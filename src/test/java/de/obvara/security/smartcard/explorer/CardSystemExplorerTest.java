package de.obvara.security.smartcard.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.standard.StandardCardSystem;
import de.obvara.security.smartcard.pcsc.PCSCContextFactory;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.security.smartcard.standin.CardStandInProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.TerminalFactory;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * The card system explorer, as its main opens it, shows the reader of the card
 * stand-in and explores the card in it (its ISO 7816 objects: the ATR, EF.DIR, the bytes
 * of the files under the master file, the PKCS#15 files); the card selector's window shows the
 * whole reader name.
 */
class CardSystemExplorerTest {

	/**
	 * Collects depth-first in component order, descending into every nested container. found is
	 * returned so a call can be chained with get(0).
	 */
	private static <T extends Component> List<T> find(Container container, Class<T> type, List<T> found) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				find((Container) component, type, found);
			}
		}
		return found;
	}

	/**
	 * Matches a child by its toString. Returns the first match, or null when none matches; the
	 * next use of null then fails with NullPointerException.
	 */
	private static TreeNode child(TreeNode node, String label) {
		for (int i = 0; i < node.getChildCount(); i++) {
			if (label.equals(String.valueOf(node.getChildAt(i)))) {
				return node.getChildAt(i);
			}
		}
		return null;
	}

	/** The window that <code>open</code> opens, with the card stand-in as the card system. */
	private static Frame open(Runnable open) throws Exception {
		ICardSystem cardSystem = new StandardCardSystem(new PCSCContextFactory.Context(
				TerminalFactory.getInstance(CardStandInProvider.TYPE, null, new CardStandInProvider())));
		ServiceLocator.get().put(ICardSystem.class, cardSystem);
		// The window opened is taken to be a frame that did not exist before. If several are new,
		// the last one listed wins; if none is, null is returned.
		List<Frame> before = List.of(Frame.getFrames());
		// The window is created on the event dispatch thread, and this call waits until that is
		// done.
		SwingUtilities.invokeAndWait(open);
		Frame frame = null;
		for (Frame candidate : Frame.getFrames()) {
			if (!before.contains(candidate)) {
				frame = candidate;
			}
		}
		return frame;
	}

	/** The text of the hex view of the file panel that shows after <code>path</code> is selected. */
	private static String hex(JTree tree, Object... path) throws Exception {
		// Selection is made on the event dispatch thread. Afterwards only the viewer that is
		// showing belongs to the selected node, so hidden ones are skipped. Returns null when none
		// shows.
		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(path)));
		for (BinaryHexViewer viewer : find(tree.getTopLevelAncestor(), BinaryHexViewer.class, new ArrayList<>())) {
			if (viewer.isShowing()) {
				return find(viewer, JTextArea.class, new ArrayList<>()).get(0).getText();
			}
		}
		return null;
	}

	/** The text of the text panel that shows after <code>path</code> is selected. */
	private static String text(JTree tree, Object... path) throws Exception {
		// As in hex, only the text area that is showing after the selection counts. Returns null
		// when none shows.
		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(path)));
		for (JTextArea area : find(tree.getTopLevelAncestor(), JTextArea.class, new ArrayList<>())) {
			if (area.isShowing()) {
				return area.getText();
			}
		}
		return null;
	}

	@Test
	void explorerShowsTheReaderAndExploresTheCard() throws Exception {
		Frame frame = open(CardSystemExplorer::open);
		try {
			JComboBox<?> readers = find(frame, JComboBox.class, new ArrayList<>()).get(0);
			JTree tree = find(frame, JTree.class, new ArrayList<>()).get(0);
			// the selector connects to the card in the reader and hands the connection to the explorer
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end
					&& (readers.getItemCount() == 0 || ((TreeNode) tree.getModel().getRoot()).getChildCount() == 0)) {
				Thread.sleep(100);
			}
			assertEquals(1, readers.getItemCount());
			// The whole reader name, including its trailing groups, has to come through unchanged.
			assertEquals("Card Stand-in Reader 00 00", String.valueOf(readers.getItemAt(0)));
			TreeNode root = (TreeNode) tree.getModel().getRoot();
			TreeNode iso = child(root, "ISO7816");
			TreeNode atr = child(iso, "ATR");
			Frame shown = frame;
			SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(new Object[] { root, iso, atr })));
			String detail = find(shown, JEditorPane.class, new ArrayList<>()).get(0).getText();
			assertTrue(detail.contains("historical bytes = 80 31"), detail);
			// EF.DIR read from the card, through the file system of the generic card product
			TreeNode efDir = child(iso, "EF.Dir");
			SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(new Object[] { root, iso, efDir })));
			String dir = find(shown, JTextArea.class, new ArrayList<>()).get(0).getText();
			assertTrue(dir.contains("Application AID A000000063504B43532D3135 label 'Card Stand-in'"), dir);
			// the files under the master file show their bytes, read through the generic card product
			TreeNode mf = child(root, "Master file");
			String dirBytes = hex(tree, root, mf, child(mf, "EF.DIR"));
			assertTrue(dirBytes.contains("PKCS-15"), dirBytes);
			String atrBytes = hex(tree, root, mf, child(mf, "EF.ATR"));
			// The hex view shows each byte as two hex digits followed by a space.
			assertTrue(atrBytes.startsWith("43 "), atrBytes);
			// the PKCS#15 application, as the CIA node reads it through EF.ODF: its token info and
			// the PIN of its AODF
			TreeNode cia = child(iso, "CIA " + Pkcs15Structure.PKCS15_AID);
			assertTrue(text(tree, root, iso, cia, child(cia, "TokenInfo")).contains("Card Stand-in token"));
			String pins = text(tree, root, iso, cia, child(cia, "Authentication"));
			assertTrue(pins.contains("PIN") && pins.contains("pwdReference = 129"), pins);
		} finally {
			Frame shown = frame;
			// The window is disposed on the event dispatch thread, and the card system is removed
			// so that later tests do not see it.
			SwingUtilities.invokeAndWait(shown::dispose);
			ServiceLocator.get().remove(ICardSystem.class);
		}
	}

	@Test
	void selectorWindowShowsTheWholeReaderName() throws Exception {
		Frame frame = open(() -> CardSelector.main(new String[0]));
		try {
			JComboBox<?> readers = find(frame, JComboBox.class, new ArrayList<>()).get(0);
			// the window is sized once the list is filled (the events that follow it)
			long end = System.currentTimeMillis() + 20000;
			// The window is sized only after the list is filled, so this waits both for an item
			// and for the combo to reach its preferred width.
			while (System.currentTimeMillis() < end && (readers.getItemCount() == 0
					|| readers.getVisibleRect().width < readers.getPreferredSize().width)) {
				Thread.sleep(100);
			}
			assertEquals("Card Stand-in Reader 00 00", String.valueOf(readers.getItemAt(0)));
			// the whole combo (the reader name) is within the window
			assertTrue(readers.getVisibleRect().width >= readers.getPreferredSize().width,
					readers.getVisibleRect().width + " < " + readers.getPreferredSize().width);
		} finally {
			Frame shown = frame;
			SwingUtilities.invokeAndWait(shown::dispose);
			ServiceLocator.get().remove(ICardSystem.class);
		}
	}
}
