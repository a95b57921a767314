package de.obvara.swt.viewer.common;

import de.obvara.tools.action.IAction;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.presentation.IPresentationHandler;
import de.obvara.tools.presentation.PresentationHandler;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IRelationHandler;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.reporter.Reporter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Lists the objects a relation provider gives for the value (the owner) in a table, with buttons
 * to add, copy, edit and delete them (chosen by the button flags) and further actions. The
 * changes go through the relation provider; {@link #elementCreate()},
 * {@link #elementCreateCopy(Object)} and {@link #elementEdit(Object, boolean)} supply the
 * objects.
 * 
 * @param <T>
 *            the type of the value, the owner of the listed objects
 */
public class ObjectListViewer<T> extends Viewer<T> {

	public static final int BUTTON_ADD = 1;

	public static final int BUTTON_EDIT = 2;

	public static final int BUTTON_DELETE = 4;

	public static final int BUTTON_COPY = 16;

	/**
	 * A column: the property shown and whether it shows an image.
	 */
	private static class Column {
		boolean image;

		String property;
	}

	/**
	 * The texts of the cells: the label of an object that presents itself, else its string form.
	 */
	private static final IPresentationHandler PRESENTATION = new PresentationHandler();

	private int buttonFlags;

	private Composite buttonPanel;

	private List<Button> selectionButtons;

	private List<Column> columns;

	/**
	 * Row i of the table shows elements[i]; getSingleSelection relies on this order.
	 */
	private Object[] elements;

	private IRelationHandler relationProvider;

	private Table table;

	public ObjectListViewer(Composite parent, int style, int buttonFlags) {
		super(parent, style, Integer.valueOf(buttonFlags));
	}

	/**
	 * Add a button performing <code>action</code> with the viewer as receiver; it is enabled while
	 * an element is selected.
	 */
	public Button addButton(final IAction action) {
		Button button = new Button(buttonPanel, SWT.PUSH);
		button.setText(action.getLabel() == null ? action.getId() : action.getLabel());
		button.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// The action gets the viewer as receiver and no arguments. The view is
					// refreshed afterwards even when the action fails.
					action.perform(new FunctorCall(ObjectListViewer.this, Args.create()));
				} catch (Exception ex) {
					Reporter.get().reportError(action.getLabel(), ex.getMessage(), ex, 0);
				}
				updateView();
			}
		});
		selectionButtons.add(button);
		// Lays out again so a button added after creation is sized and shown.
		buttonPanel.getParent().layout(true, true);
		updateButtons();
		return button;
	}

	/**
	 * Add a column showing the icon of the element (or of its <code>property</code>).
	 */
	public void addColumnImage(String label, String property, int width, int style) {
		addColumn(label, property, width, style, true);
	}

	/**
	 * Add a column showing the text of the element's <code>property</code>.
	 */
	public void addColumnText(String label, String property, int width, int style) {
		addColumn(label, property, width, style, false);
	}

	private void addColumn(String label, String property, int width, int style, boolean image) {
		TableColumn tableColumn = new TableColumn(table, style);
		tableColumn.setText(label == null ? "" : label);
		tableColumn.setWidth(width);
		Column column = new Column();
		column.property = property;
		column.image = image;
		columns.add(column);
		table.setHeaderVisible(true);
		updateView();
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// Taken before removeAll, which drops the table selection. It is restored below by
		// identity, so an element the provider returns as a new instance loses the selection.
		Object selection = getSingleSelection();
		table.removeAll();
		Object owner = basicGetValue();
		// No owner or no provider shows an empty table, as does a null result from the provider.
		elements = owner == null || relationProvider == null ? new Object[0]
				: relationProvider.get(owner);
		if (elements == null) {
			elements = new Object[0];
		}
		for (Object element : elements) {
			TableItem item = new TableItem(table, SWT.NONE);
			// Columns are kept in the order the TableColumns were made, so i names the same column
			// in both.
			for (int i = 0; i < columns.size(); i++) {
				Column column = columns.get(i);
				Object cell = getCell(element, column.property);
				if (column.image) {
					// Anything other than an Image leaves the cell without an image.
					if (cell instanceof Image) {
						item.setImage(i, (Image) cell);
					}
				} else {
					item.setText(i, PRESENTATION.getLabel(cell));
				}
			}
			if (element == selection) {
				table.setSelection(item);
			}
		}
		updateButtons();
	}

	private Button createButton(String text, int flag, SelectionAdapter listener,
			boolean needsSelection) {
		// Only buttons whose flag is set are made. Flags combine by bitwise or, e.g. BUTTON_ADD |
		// BUTTON_DELETE.
		if ((buttonFlags & flag) == 0) {
			return null;
		}
		Button button = new Button(buttonPanel, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		button.addSelectionListener(listener);
		// These buttons are enabled only while a row is selected.
		if (needsSelection) {
			selectionButtons.add(button);
		}
		return button;
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		composite.setLayout(new GridLayout(2, false));
		table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateButtons();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// A double click or Enter edits only when the edit button is offered.
				if ((buttonFlags & BUTTON_EDIT) != 0) {
					onEdit();
				}
			}
		});
		buttonPanel = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		buttonPanel.setLayout(layout);
		buttonPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		createButton("Add", BUTTON_ADD, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				insert(elementCreate());
			}
		}, false);
		createButton("Copy", BUTTON_COPY, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object selection = getSingleSelection();
				if (selection != null) {
					insert(elementCreateCopy(selection));
				}
			}
		}, true);
		createButton("Edit", BUTTON_EDIT, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onEdit();
			}
		}, true);
		createButton("Delete", BUTTON_DELETE, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object selection = getSingleSelection();
				if (selection != null && relationProvider != null) {
					relationProvider.remove(basicGetValue(), selection);
					updateView();
					triggerValueChanged();
				}
			}
		}, true);
		return composite;
	}

	/**
	 * @return a new element to add, <code>null</code> to add nothing
	 */
	protected Object elementCreate() {
		return null;
	}

	/**
	 * @return a copy of <code>value</code> to add, <code>null</code> to add nothing
	 */
	protected Object elementCreateCopy(Object value) {
		return null;
	}

	/**
	 * Let the user edit <code>value</code>.
	 * 
	 * @param cancel
	 *            <code>true</code> if the user may cancel
	 * @return the edited element, <code>null</code> if cancelled
	 */
	protected Object elementEdit(Object value, boolean cancel) {
		return null;
	}

	private Object getCell(Object element, String property) {
		// Without a property the element itself is the cell.
		if (property == null) {
			return element;
		}
		try {
			return ObjectTools.get(element, property);
		} catch (FieldException e) {
			return null;
		}
	}

	public Object[] getElements() {
		// A copy of the array, so callers cannot reorder the rows getSingleSelection maps to.
		return elements.clone();
	}

	public IRelationHandler getRelationProvider() {
		return relationProvider;
	}

	/**
	 * @return the selected element or <code>null</code>
	 */
	public Object getSingleSelection() {
		// Null before the table exists or after it is disposed.
		if (table == null || table.isDisposed()) {
			return null;
		}
		int index = table.getSelectionIndex();
		// An index beyond elements gives null rather than an exception.
		return index < 0 || index >= elements.length ? null : elements[index];
	}

	@SuppressWarnings("unchecked")
	protected void insert(Object element) {
		// Null from elementCreate or elementCreateCopy means nothing is added.
		if (element == null || relationProvider == null) {
			return;
		}
		relationProvider.insert(basicGetValue(), element);
		updateView();
		triggerValueChanged();
	}

	@Override
	protected void initMemberVariables(Object... args) {
		super.initMemberVariables(args);
		selectionButtons = new ArrayList<Button>();
		columns = new ArrayList<Column>();
		elements = new Object[0];
		// A missing or non-Integer argument means no standard buttons.
		buttonFlags = args.length > 0 && args[0] instanceof Integer ? (Integer) args[0] : 0;
	}

	@SuppressWarnings("unchecked")
	protected void onEdit() {
		Object selection = getSingleSelection();
		if (selection == null) {
			return;
		}
		Object edited = elementEdit(selection, true);
		// A cancelled edit (null) changes nothing.
		if (edited != null && relationProvider != null) {
			relationProvider.update(basicGetValue(), selection, edited);
			updateView();
			triggerValueChanged();
		}
	}

	public void setRelationProvider(IRelationHandler relationProvider) {
		this.relationProvider = relationProvider;
		updateView();
	}

	protected void updateButtons() {
		// Disabling the viewer also disables the selection buttons.
		boolean selected = getSingleSelection() != null && isEnabled();
		for (Button button : selectionButtons) {
			if (!button.isDisposed()) {
				button.setEnabled(selected);
			}
		}
	}

}
