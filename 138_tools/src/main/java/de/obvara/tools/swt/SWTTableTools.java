package de.obvara.tools.swt;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Helpers for SWT tables.
 */
public class SWTTableTools {

	/**
	 * Copies the selected rows of the table of <code>viewer</code> (cells separated by tabs,
	 * rows by line breaks) to the clipboard on Ctrl+C.
	 */
	public static void enableCopy(TableViewer viewer) {
		final Table table = viewer.getTable();
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// MOD1 is Ctrl, or Command on a Mac; both letter cases of the key code are
				// accepted.
				if ((e.stateMask & SWT.MOD1) != 0 && (e.keyCode == 'c' || e.keyCode == 'C')) {
					copySelection(table);
				}
			}
		});
	}

	/**
	 * Copies the selected rows of <code>table</code> to the clipboard.
	 */
	public static void copySelection(Table table) {
		TableItem[] items = table.getSelection();
		if (items.length == 0) {
			return;
		}
		// A table without columns still has one text per item, at index 0.
		int columns = Math.max(1, table.getColumnCount());
		StringBuilder sb = new StringBuilder();
		for (TableItem item : items) {
			for (int i = 0; i < columns; i++) {
				if (i > 0) {
					sb.append('\t');
				}
				sb.append(item.getText(i));
			}
			sb.append(System.lineSeparator());
		}
		// The clipboard holds a native resource, so it is disposed even if setting the contents
		// fails.
		Clipboard clipboard = new Clipboard(table.getDisplay());
		try {
			clipboard.setContents(new Object[] { sb.toString() },
					new Transfer[] { TextTransfer.getInstance() });
		} finally {
			clipboard.dispose();
		}
	}

	private SWTTableTools() {
	}
}
