package de.obvara.swt.viewer.common;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Edits a map of strings in a two column table (name, value); cells are edited in place, buttons
 * add and remove entries. The value is a copy: the map given is never changed; values are shown
 * as strings and taken back as strings.
 */
public class StringMapViewer extends Viewer<Map<String, ?>> {

	/**
	 * Assigned in createControl during the base constructor; it must keep having no initializer,
	 * or it would be reset afterwards.
	 */
	private Table table;

	public StringMapViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// Rebuilt in row order; names are trimmed and rows with a blank name are dropped. Values
		// are taken untrimmed.
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (TableItem item : table.getItems()) {
			String name = item.getText(0).trim();
			if (name.length() > 0) {
				// With a repeated name the later row's value wins, at the position of the first.
				map.put(name, item.getText(1));
			}
		}
		basicSetValue(map);
	}

	@Override
	protected void basicSetValue(Map<String, ?> value) {
		// A copy, so the caller's map is never changed; null becomes an empty map.
		super.basicSetValue(value == null ? new LinkedHashMap<String, Object>()
				: new LinkedHashMap<String, Object>(value));
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		table.removeAll();
		for (Map.Entry<String, ?> entry : basicGetValue().entrySet()) {
			TableItem item = new TableItem(table, SWT.NONE);
			// A null value is shown as "" and comes back as "" on the next model update.
			item.setText(new String[] { entry.getKey(),
					entry.getValue() == null ? "" : String.valueOf(entry.getValue()) });
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		composite.setLayout(new GridLayout(2, false));
		table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Spans two rows, so the two buttons stack on its right.
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		new TableColumn(table, SWT.NONE).setText("Name");
		new TableColumn(table, SWT.NONE).setText("Value");
		table.getColumn(0).setWidth(150);
		table.getColumn(1).setWidth(250);
		installEditor();
		Button add = new Button(composite, SWT.PUSH);
		add.setText("Add");
		add.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		add.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem item = new TableItem(table, SWT.NONE);
				// Named after the new row count, e.g. the third row is "name3".
				item.setText(new String[] { "name" + table.getItemCount(), "" });
				table.setSelection(item);
				// The model is updated before listeners are told, so they see the new entry.
				updateModel();
				triggerValueChanged();
			}
		});
		Button remove = new Button(composite, SWT.PUSH);
		remove.setText("Remove");
		remove.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		remove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int index = table.getSelectionIndex();
				// Without a selection nothing is removed or reported.
				if (index >= 0) {
					table.remove(index);
					updateModel();
					triggerValueChanged();
				}
			}
		});
		return composite;
	}

	@Override
	protected Map<String, ?> defaultValue() {
		return new LinkedHashMap<String, String>();
	}

	@Override
	public Map<String, ?> getValue() {
		// Takes the table's rows first, so pending edits are included.
		updateModel();
		return super.getValue();
	}

	/**
	 * A click into a cell opens a text editor for it; Enter or leaving the editor takes the text.
	 */
	protected void installEditor() {
		final TableEditor editor = new TableEditor(table);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		table.addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Point pt = new Point(event.x, event.y);
				for (final TableItem item : table.getItems()) {
					// Only the two columns, name and value, are editable.
					for (int i = 0; i < 2; i++) {
						if (!item.getBounds(i).contains(pt)) {
							continue;
						}
						final int column = i;
						final Text text = new Text(table, SWT.NONE);
						text.setText(item.getText(column));
						Listener done = new Listener() {
							@Override
							public void handleEvent(Event e) {
								// Escape drops the edit; doit false keeps the traversal itself,
								// such as closing a dialog, from happening.
								if (e.type == SWT.Traverse && e.detail == SWT.TRAVERSE_ESCAPE) {
									text.dispose();
									e.doit = false;
									return;
								}
								if (e.type == SWT.FocusOut || e.detail == SWT.TRAVERSE_RETURN) {
									item.setText(column, text.getText());
									text.dispose();
									updateModel();
									triggerValueChanged();
								}
							}
						};
						text.addListener(SWT.FocusOut, done);
						text.addListener(SWT.Traverse, done);
						editor.setEditor(text, item, column);
						text.selectAll();
						text.setFocus();
						// Only the first cell hit is edited.
						return;
					}
				}
			}
		});
	}

}
