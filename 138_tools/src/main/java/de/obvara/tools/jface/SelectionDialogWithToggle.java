package de.obvara.tools.jface;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import de.obvara.tools.category.ICategory;
import de.obvara.tools.category.ICategorySupport;
import de.obvara.tools.presentation.IPresentationHandler;
import de.obvara.tools.presentation.PresentationHandler;
import de.obvara.tools.tag.TagVisible;
import de.obvara.tools.valueholder.IValueHolder;

/**
 * A dialog to select one of a list of values, with a check box (the toggle, e.g. "don't ask
 * again") below. The values can be narrowed to a category (if shown) and to the basic ones
 * (unless advanced values are shown, see {@link TagVisible}).
 */
public class SelectionDialogWithToggle extends Dialog {

	private ComboViewer categoryViewer;

	private ListViewer listViewer;

	private IPresentationHandler presentationProvider = new PresentationHandler();

	private Object selection;

	private IValueHolder<Boolean> showAdvanced;

	private boolean showCategories;

	private final String title;

	private final String toggleMessage;

	private boolean toggleState;

	private final List<?> values;

	/**
	 * A dialog titled <code>title</code> to select one of <code>values</code>; without
	 * <code>toggleMessage</code> there is no toggle.
	 */
	public SelectionDialogWithToggle(Shell parentShell, String title, List<?> values,
			String toggleMessage, boolean toggleState) {
		super(parentShell);
		this.title = title;
		// A null list counts as empty. The given list is kept, not copied, so changes to it show
		// on the next updateList.
		this.values = values == null ? new ArrayList<Object>() : values;
		this.toggleMessage = toggleMessage;
		this.toggleState = toggleState;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (title != null) {
			newShell.setText(title);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		// Read when the area is built, so setShowCategories must come before the dialog opens.
		if (showCategories) {
			new Label(area, SWT.NONE).setText(PACKAGE.Messages
					.getString("SelectionDialogWithToggle.Category")); //$NON-NLS-1$
			categoryViewer = new ComboViewer(area, SWT.READ_ONLY | SWT.DROP_DOWN);
			categoryViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			categoryViewer.setContentProvider(ArrayContentProvider.getInstance());
			categoryViewer.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					if (element instanceof ICategory) {
						String label = presentationProvider.getLabel(element);
						// A category without a label shows its id.
						return label == null ? ((ICategory) element).getId() : label;
					}
					return PACKAGE.Messages.getString("SelectionDialogWithToggle.AllCategories"); //$NON-NLS-1$
				}
			});
			List<Object> categories = new ArrayList<>();
			// The first entry is the one for all categories. It is no ICategory, so the label
			// provider shows the all text and isShown does not filter on it.
			categories.add(""); //$NON-NLS-1$
			categories.addAll(getCategories());
			categoryViewer.setInput(categories);
			categoryViewer.setSelection(new StructuredSelection(""), true); //$NON-NLS-1$
			// Changing the category filters the list anew.
			categoryViewer.addSelectionChangedListener(event -> updateList());
		}
		listViewer = new ListViewer(area, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// Initial size in pixels; the dialog can be resized.
		listData.heightHint = 200;
		listData.widthHint = 300;
		listViewer.getControl().setLayoutData(listData);
		listViewer.setContentProvider(ArrayContentProvider.getInstance());
		listViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return presentationProvider.getLabel(element);
			}
		});
		listViewer.addSelectionChangedListener(event -> {
			// An empty selection gives null and disables OK.
			selection = ((IStructuredSelection) event.getSelection()).getFirstElement();
			updateButtons();
		});
		listViewer.addDoubleClickListener(event -> {
			// A double click accepts like OK; with nothing selected it is ignored.
			if (selection != null) {
				okPressed();
			}
		});
		if (showAdvanced != null) {
			final Button advanced = new Button(area, SWT.CHECK);
			advanced.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			advanced.setText(PACKAGE.Messages.getString("SelectionDialogWithToggle.ShowAdvanced")); //$NON-NLS-1$
			// A holder with null or false shows only the basic values.
			advanced.setSelection(Boolean.TRUE.equals(showAdvanced.get()));
			advanced.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Written back into the holder, so the choice outlives the dialog.
					showAdvanced.set(advanced.getSelection());
					updateList();
				}
			});
		}
		if (toggleMessage != null) {
			final Button toggle = new Button(area, SWT.CHECK);
			toggle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			toggle.setText(toggleMessage);
			toggle.setSelection(toggleState);
			toggle.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					toggleState = toggle.getSelection();
				}
			});
		}
		// The OK button does not exist yet, so its state is set in createButtonsForButtonBar.
		updateList();
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The buttons are created after the dialog area, so OK is enabled or disabled only now.
		updateButtons();
	}

	/**
	 * The selected value, null if none.
	 */
	public Object getSelection() {
		return selection;
	}

	/**
	 * The state of the toggle.
	 */
	public boolean getToggleState() {
		return toggleState;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Must be set before the dialog opens; the labels are asked while the viewers fill.
	 */
	public void setPresentationProvider(IPresentationHandler presentationProvider) {
		this.presentationProvider = presentationProvider;
	}

	/**
	 * Sets whether advanced values are shown (a holder the dialog may change).
	 */
	public void setShowAdvanced(IValueHolder<Boolean> showAdvanced) {
		this.showAdvanced = showAdvanced;
	}

	public void setShowCategories(boolean showCategories) {
		this.showCategories = showCategories;
	}

	@Override
	public void setShellStyle(int newShellStyle) {
		// Public, so the style can be set from outside before opening.
		super.setShellStyle(newShellStyle);
	}

	private List<ICategory> getCategories() {
		// Keeps first-seen order and drops duplicates, e.g. values in categories B, A, B give B,
		// A.
		Set<ICategory> categories = new LinkedHashSet<>();
		for (Object value : values) {
			if (value instanceof ICategorySupport && ((ICategorySupport) value).getCategory() != null) {
				categories.add(((ICategorySupport) value).getCategory());
			}
		}
		return new ArrayList<>(categories);
	}

	private boolean isShown(Object value, Object category) {
		// Read on every call, so a change of the holder applies on the next updateList.
		boolean advanced = showAdvanced != null && Boolean.TRUE.equals(showAdvanced.get());
		if (!advanced && !TagVisible.isVisibleAt(value, TagVisible.VISIBLE_BASIC)) {
			return false;
		}
		// A non-category (the all entry or no selection) does not filter.
		if (category instanceof ICategory) {
			return value instanceof ICategorySupport
					&& category.equals(((ICategorySupport) value).getCategory());
		}
		return true;
	}

	private void updateButtons() {
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null) {
			ok.setEnabled(selection != null);
		}
	}

	private void updateList() {
		Object category = null;
		if (categoryViewer != null) {
			category = ((IStructuredSelection) categoryViewer.getSelection()).getFirstElement();
		}
		List<Object> shown = new ArrayList<>();
		for (Object value : values) {
			if (isShown(value, category)) {
				shown.add(value);
			}
		}
		listViewer.setInput(shown);
		// A selection that is no longer shown is cleared, so OK cannot return a hidden value.
		if (selection != null && shown.contains(selection)) {
			listViewer.setSelection(new StructuredSelection(selection), true);
		} else {
			selection = null;
			updateButtons();
		}
	}
}
