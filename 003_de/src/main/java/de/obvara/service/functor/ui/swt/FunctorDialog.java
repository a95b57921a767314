/*
 * Shows the registry's actions in a two-pane dialog, with categories on the left and the actions
 * of the selected category on the right, and lets the user create, copy, edit, delete and run
 * them. The category list is built from the actions when the registry is set, so it exists before
 * the widgets do. It is then shown by updateView, whose category selection drives
 * getFilteredActions through the relation handler. Both panes use the same accept filter, which
 * depends on the shared showAdvanced holder. The chosen action is stored in okPressed so that
 * getSelection still works after the dialog has closed.
 */
package de.obvara.service.functor.ui.swt;

import com.rentatix.claptz.common.properties.PropertiesTools;

import de.obvara.app.activity.common.SelectionDialog;
import de.obvara.claptz.extension.runtime.BeanExtensions;
import de.obvara.swt.viewer.common.ObjectListViewer;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.ActionAdapter;
import de.obvara.tools.action.ActionRegistry;
import de.obvara.tools.action.FunctorAction;
import de.obvara.tools.action.IAction;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.category.CategoryRegistry;
import de.obvara.tools.category.GenericCategory;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.category.ICategorySupport;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluatorAccess;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationFunctor;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IDeclarationSupport;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IDocument;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationHandler;
import de.obvara.tools.presentation.PresentationHandler;
import de.obvara.tools.reflect.IRelationHandler;
import de.obvara.tools.reflect.RelationHandlerAdapter;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.tag.TagDeprecated;
import de.obvara.tools.tag.TagVisible;
import de.obvara.tools.valueholder.IValueHolder;
import de.obvara.tools.valueholder.ObjectHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to select / create a functor in a generic way.
 * 
 */
public class FunctorDialog extends Dialog {

	/**
	 * Opens a titled dialog on the active shell and ignores both the result and the selection.
	 */
	public static void show() {
		FunctorDialog dialog = new FunctorDialog(Display.getDefault().getActiveShell(), Msg.getString("FunctorDialog.title")); //$NON-NLS-1$
		dialog.open();
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * A category instance that filterValues treats as matching every accepted value.
	 */
	private static final ICategory ALL = new GenericCategory();

	private Button cShowAdvanced;

	/**
	 * Read on each accept call, so changing it changes what both panes can show.
	 */
	private IValueHolder<Boolean> showAdvanced = new ObjectHolder(false);

	private ObjectListViewer cActions;

	private List<ICategory> categories;

	private ListViewer cCategories;

	private String title;

	private IAction selection;

	private IPresentationHandler presentationProvider;

	/**
	 * Links the action list viewer to the registry: get supplies the filtered actions, and each
	 * change also refreshes the category list with the action's category.
	 */
	private final IRelationHandler actionProvider = new RelationHandlerAdapter() {
		@Override
		public Object[] get(Object object) {
			return getFilteredActions();
		}

		@Override
		public Object insert(Object owner, Object value) {
			// The owner is the viewer's value, which updateList sets to the action registry.
			IActionRegistry registry = (IActionRegistry) owner;
			IAction action = (IAction) value;
			// The extension is inserted before the action is registered; remove below does the
			// reverse, unregistering first and deleting the extension afterwards.
			BeanExtensions.extensionInsert(action);
			registry.registerAction(action);
			updateCategories(action);
			return value;
		}

		@Override
		public Object remove(Object owner, Object value) {
			IActionRegistry registry = (IActionRegistry) owner;
			IAction action = (IAction) value;
			registry.unregisterAction(action);
			BeanExtensions.extensionDelete(action);
			updateCategories(action);
			return value;
		}

		@Override
		public Object update(Object object, Object old, Object value) {
			// Only the old object is passed to the extension update and category refresh; the
			// value that is returned is the new one.
			IAction action = (IAction) old;
			BeanExtensions.extensionUpdate(action);
			updateCategories(action);
			return value;
		}
	};

	private IActionRegistry actionRegistry;

	public FunctorDialog(Shell parentShell, String title) {
		super(parentShell);
		this.title = title;
		// Setting the registry here also builds the category list, so getCategories is non-null
		// before createDialogArea runs.
		setActionRegistry(ActionRegistry.get());
	}

	/**
	 * A hook to decide what objects will be included in the current view.
	 * 
	 * @param object
	 *          The object to be filtered
	 * 
	 * @return true
	 *           if the object is accepted.
	 */
	protected boolean accept(Object object) {
		// An object passes if it is visible at "basic", or if it is tagged exactly "expert" while
		// advanced display is on; otherwise it is rejected.
		if (!TagVisible.isVisibleAt(object, "basic")
				&& !(TagVisible.isVisibleEqual(object, "expert") && isShowAdvanced())) { //$NON-NLS-1$
			return false;
		}
		// Deprecated objects are hidden even in advanced mode.
		if (TagDeprecated.isDeprecated(object)) {
			return false;
		}
		return true;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (getTitle() != null) {
			newShell.setText(getTitle());
		}
	}

	/**
	 * A new category list is built from the provided values.
	 * 
	 * @param values
	 * 
	 * @return The sorted categories of the accepted values
	 */
	protected List<ICategory> createCategories(List values) {
		// all categories mentioned
		List<ICategory> categories = new ArrayList<ICategory>();
		for (Iterator iterator = values.iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			// Uses the same accept filter as filterValues, so a category is listed only if it
			// holds at least one visible value.
			if (!accept(object)) {
				continue;
			}
			ICategory category;
			if (object instanceof ICategorySupport) {
				category = ((ICategorySupport) object).getCategory();
				// Values with no category, and values that do not support categories, are grouped
				// under the "other" category, exactly as filterValues groups them, so each listed
				// category matches its own values.
				if (category == null) {
					category = CategoryRegistry.get().lookupCategory(
							"de.obvara.category.other"); //$NON-NLS-1$
				}
			} else {
				category = CategoryRegistry.get().lookupCategory("de.obvara.category.other"); //$NON-NLS-1$
			}
			// Duplicates are found with contains, so two actions with equal categories give one
			// entry.
			if (!categories.contains(category)) {
				categories.add(category);
			}
		}
		final IPresentationHandler provider = new PresentationHandler() {
			@Override
			protected String basicGetLabel(Object element) {
				return ((ICategory) element).getId();
			}
		};
		// Sorts by the category id, used as the label; for example, ids "b.x" and "a.y" become the
		// order a.y, b.x.
		Collections.sort(categories, new Comparator<ICategory>() {
			@Override
			public int compare(ICategory o1, ICategory o2) {
				return provider.getLabel(o1).compareTo(provider.getLabel(o2));
			}
		});
		return categories;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Created here instead of in the constructor, so it is null until the dialog area exists.
		presentationProvider = new PresentationHandler();

		Composite root = (Composite) super.createDialogArea(parent);

		SashForm sashForm = new SashForm(root, SWT.HORIZONTAL);
		GridData sashData = new GridData(SWT.FILL, SWT.FILL, true, true);
		sashData.heightHint = 300;
		sashData.widthHint = 500;
		sashForm.setLayoutData(sashData);

		// the list of categories
		cCategories = new ListViewer(sashForm, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.minimumWidth = 100;
		cCategories.getControl().setLayoutData(gridData);
		// A bold copy of the list's current font; because this dialog created it, the dispose
		// listener frees it together with the control.
		FontData fontData = cCategories.getControl().getFont().getFontData()[0];
		final Font boldFont = new Font(parent.getDisplay(), fontData.getName(),
				fontData.getHeight(), SWT.BOLD);
		cCategories.getControl().setFont(boldFont);
		cCategories.getControl().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});
		cCategories.setContentProvider(new ArrayContentProvider());
		cCategories.setLabelProvider(new PresentationLabelProvider(parent
				.getDisplay()));
		// Each change of category reloads the action list through onCategoryChanged and
		// updateList.
		cCategories.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				onCategoryChanged();
			}
		});

		// the list of implementing objects
		cActions = new ObjectListViewer(sashForm, SWT.NONE, ObjectListViewer.BUTTON_ADD
				| ObjectListViewer.BUTTON_EDIT | ObjectListViewer.BUTTON_DELETE
				| ObjectListViewer.BUTTON_COPY) {

			@Override
			protected Object elementCreate() {
				return FunctorDialog.this.onActionCreate();
			}

			@Override
			protected Object elementCreateCopy(Object value) {
				return FunctorDialog.this.onActionCopy((IAction) value);
			}

			@Override
			protected Object elementEdit(Object value, boolean cancel) {
				return FunctorDialog.this.onActionEdit((IAction) value, cancel);
			}

		};
		GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true);
		listData.minimumHeight = 100;
		listData.minimumWidth = 200;
		listData.heightHint = 200;
		listData.widthHint = 400;
		cActions.getControl().setLayoutData(listData);
		// Must be set before updateView, because updateList relies on this handler to turn the
		// registry into the filtered array.
		cActions.setRelationProvider(actionProvider);
		cActions.addColumnImage("Icon", null, 40, SWT.NONE); //$NON-NLS-1$
		cActions.addColumnText("Label", "label", 200, SWT.NONE); //$NON-NLS-1$
		ActionAdapter action = new ActionAdapter() {
			@Override
			public String getIconName() {
				return "icons/run"; //$NON-NLS-1$
			}

			@Override
			public String getLabel() {
				return "Run Action";
			}

			@Override
			public Object perform(IFunctorCall arguments)
					throws FunctorException {
				// Runs the action that is selected in the list when the button is pressed.
				IAction action = (IAction) cActions.getSingleSelection();
				return onActionRun(action);
			}
		};
		cActions.addButton(action);

		// The check box is added only when at least one action is tagged "expert".
		if (hasAdvancedOptions()) {
			setcShowAdvanced(createShowAdvancedButton(root));
		}

		// weights are 25 / 75
		sashForm.setWeights(new int[] { 1, 3 });

		// Both viewers must exist before this call, because updateView selects a category and then
		// fills the action list.
		updateView();
		return root;
	}

	/**
	 * Create the visual element for a "show advanced" option in the shell part.
	 * 
	 * @param parent
	 */
	protected Button createShowAdvancedButton(Composite parent) {
		final Button button = new Button(parent, SWT.CHECK | SWT.LEFT);
		GridData gridData = new GridData(SWT.NONE);
		// Spans two columns of the dialog area's layout.
		gridData.horizontalSpan = 2;
		button.setLayoutData(gridData);
		button.setFont(parent.getFont());
		button.setText(Msg.getString("FunctorDialog.cShowAdvanced.text")); //$NON-NLS-1$
		// The initial state comes from the holder, so a holder passed to setShowAdvanced
		// beforehand is shown as it is.
		button.setSelection(isShowAdvanced());
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onShowAdvanced(button.getSelection());
			}
		});
		return button;
	}

	/**
	 * The list of all values that are accepted in the finite subset defined by
	 * category.
	 * 
	 * @param values
	 * @param category
	 * 
	 * @return The list of values currently in display
	 */
	protected List filterValues(List values, ICategory category) {
		List result = new ArrayList();
		// With no category selected, the list is empty, not everything.
		if (category == null) {
			return result;
		}
		for (Iterator iterator = values.iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			if (!accept(object)) {
				continue;
			}
			ICategory realCategory;
			if (object instanceof ICategorySupport) {
				realCategory = ((ICategorySupport) object).getCategory();
				if (realCategory == null) {
					realCategory = CategoryRegistry.get().lookupCategory(
							"de.obvara.category.other"); //$NON-NLS-1$
				}
			} else {
				realCategory = CategoryRegistry.get().lookupCategory("de.obvara.category.other"); //$NON-NLS-1$
			}
			// With ALL, every accepted value is kept; otherwise the value's own category must
			// equal the requested one.
			if ((category != ALL) && !category.equals(realCategory)) {
				continue;
			}
			result.add(object);
		}
		return result;
	}

	public IActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	public List<ICategory> getCategories() {
		return categories;
	}

	protected Button getcShowAdvanced() {
		return cShowAdvanced;
	}

	protected IAction[] getFilteredActions() {
		// Reads the first selected category, or null if none is selected; filterValues then
		// returns an empty array.
		ICategory category = (ICategory) ((IStructuredSelection) cCategories
				.getSelection()).getFirstElement();
		List filteredValues = filterValues(getValues(), category);
		return (IAction[]) filteredValues.toArray(new IAction[filteredValues
				.size()]);
	}

	protected IFactory<IFunctor> getFunctorFactory() {
		IFactory<IFunctor>[] candidates = Outlet.get().lookupFactories(
				IFunctor.class);
		// With exactly one factory, it is used without asking; with zero factories, the selection
		// dialog opens with an empty list.
		if (candidates.length == 1) {
			return candidates[0];
		}

		IPresentationHandler provider = new PresentationHandler() {
			@Override
			protected String basicGetLabel(Object element) {
				return ((IFactory<?>) element).getId();
			}
		};
		// Orders the factories by id before they are shown.
		Arrays.sort(candidates, new Comparator<IFactory<?>>() {
			@Override
			public int compare(IFactory<?> o1, IFactory<?> o2) {
				return provider.getLabel(o1).compareTo(provider.getLabel(o2));
			}
		});
		SelectionDialog selectionDialog = SelectionDialog.createSelection(null,
				Msg.getString("FunctorDialog.functorFactorySelectionDialog.title"), Arrays.asList(candidates), null); //$NON-NLS-1$
		selectionDialog.setShowCategories(true);
		selectionDialog.open();
		// Returns null when the dialog closes without a choice, and onActionCreate then returns
		// null as well.
		return (IFactory<IFunctor>) selectionDialog.getSelection();
	}

	public IPresentationHandler getPresentationProvider() {
		return presentationProvider;
	}

	/**
	 * The selection performed by the user.
	 * 
	 * @return The selected IAction.
	 */
	public IAction getSelection() {
		// Falls back to the live viewer selection until a selection has been stored; after
		// okPressed the stored value is returned even though the widgets are gone.
		if (this.selection == null) {
			return (IAction) cActions.getSingleSelection();
		}
		return this.selection;
	}

	protected String getTitle() {
		return title;
	}

	/**
	 * The complete list of values in this dialog
	 * 
	 * @return The list of values currently in display
	 */
	protected List<IAction> getValues() {
		// Reads the registry again on each call, so the category list and the filter always see
		// its current actions.
		return ListTools.with(getActionRegistry().getActions());
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	protected boolean isShowAdvanced() {
		return showAdvanced.get();
	}

	/**
	 * true, if at least a single value in the registry has an expert tag.
	 * 
	 * @return hasAdvancedOptions
	 */
	protected boolean hasAdvancedOptions() {
		// Stops at the first action tagged exactly "expert".
		for (IAction value : getValues()) {
			if (TagVisible.isVisibleEqual(value, "expert")) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	@Override
	protected void okPressed() {
		// Stores the selection before super.okPressed closes the dialog and disposes the list, so
		// callers can still read it after open returns.
		if (selection == null) {
			// using viewer selection
			setSelection((IAction) cActions.getSingleSelection());
		}
		super.okPressed();
	}

	/**
	 * Called to create a copy of an action.
	 * 
	 * The action is serialized and recreated with a new id in the user defined
	 * category.
	 * 
	 * @return The copy, <code>null</code> if the action can not be serialized
	 *         or the copy failed.
	 */
	protected Object onActionCopy(IAction action) {
		try {
			// Only serializable actions can be copied; for other actions the copy button yields
			// null.
			if (!(action instanceof IElementSerializable)) {
				return null;
			}
			IElement root = ElementFactory.get().createElement("object");
			IDocument document = ElementFactory.get().createDocument();
			((IStringEvaluatorAccess) document).setStringEvaluator(ExpressionEvaluator.get());
			document.setRootElement(root);
			((IElementSerializable) action).serialize(root);
			// Overwrites the serialized id and category, so the copy gets a new random id, is
			// placed in the user-defined category and does not clash with the original in the
			// registry.
			root.setAttributeValue("id", UUID.randomUUID().toString()); //$NON-NLS-1$
			root.setAttributeValue("category", "de.obvara.category.action.userdefined"); //$NON-NLS-1$ //$NON-NLS-2$
			// Rebuilds a new object from the edited element tree instead of cloning the original
			// in memory.
			return ElementTools.createFunctor(null, root, null, null);
		} catch (Exception e) {
			// TODO handle exception
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Called to create a new action.
	 * 
	 * This will bring up a selection dialog to choose a known factory that
	 * creates a new functor with an "empty" (non configured) instance.
	 * 
	 * @return The new action, <code>null</code> if this operation has been
	 *         cancelled.
	 */
	protected IAction onActionCreate() {
		IFunctor functor;

		try {
			IFactory<IFunctor> factory = getFunctorFactory();
			if (factory == null) {
				return null;
			}
			// The factory is called with an empty argument set, so the new functor is not yet
			// configured.
			functor = factory.createInstance(Args.create());
			IAction action;
			if (functor instanceof IAction) {
				// functor is already an action. eh cool ...
				action = (IAction) functor;
			} else {
				// encapsulate the functor in an action
				if (!(functor instanceof IDeclarationSupport)) {
					functor = new DeclarationFunctor(functor);
				}
				// Created with a null argument; the id and category are set in the step below.
				action = new FunctorAction(null);
				((FunctorAction) action).setEffectFunctor(functor);
			}
			// assign a new unique id
			if (action instanceof Action) {
				((Action) action).setId(UUID.randomUUID().toString());
				((Action) action).setCategory(CategoryRegistry.get()
						.lookupCategory("de.obvara.category.action.userdefined")); //$NON-NLS-1$
			}
			// Any exception during creation is printed and leads to null, the same result as a
			// cancelled choice.
			return action;
		} catch (Exception e) {
			// TODO handle exception
			e.printStackTrace();
		}
		return null;
	}

	protected Object onActionEdit(IAction value, boolean cancel) {
		// Returns null only when the properties dialog is cancelled and the caller asked for
		// cancel to count; otherwise the same object is returned, edited in place.
		int result = PropertiesTools.showProperties(null, value, Msg.getString("FunctorDialog.actionEditDialog.title"), true); //$NON-NLS-1$
		if ((result == Window.CANCEL) && cancel) {
			return null;
		}
		return value;
	}

	protected Object onActionRun(IAction action) {
		try {
			// Runs the action with no arguments; a FunctorException is printed and the result is
			// null.
			return action.perform(FunctorCall.noargs(null));
		} catch (FunctorException e) {
			// TODO handle exception
			e.printStackTrace();
		}
		return null;
	}

	protected void onCategoryChanged() {
		updateList();
	}

	protected void onShowAdvanced(boolean advanced) {
		// The flag changes what accept lets through, so the categories are rebuilt before the view
		// is refreshed.
		this.showAdvanced.set(advanced);
		setCategories(createCategories(getValues()));
		updateView();
	}

	public void setActionRegistry(IActionRegistry actionRegistry) {
		this.actionRegistry = actionRegistry;
		// Rebuilding here keeps the categories in step with the new registry; the widgets are not
		// refreshed.
		setCategories(createCategories(getValues()));
	}

	public void setCategories(List<ICategory> categories) {
		this.categories = categories;
	}

	protected void setcShowAdvanced(Button cShowAdvanced) {
		this.cShowAdvanced = cShowAdvanced;
	}

	public void setPresentationProvider(IPresentationHandler presentationProvider) {
		this.presentationProvider = presentationProvider;
	}

	protected void setSelection(IAction selection) {
		this.selection = selection;
	}

	@Override
	public void setShellStyle(int newShellStyle) {
		super.setShellStyle(newShellStyle);
	}

	/**
	 * Set the value holder for the "showAdvanced" / "Show all" properties.
	 * 
	 * This value decides if values tagged with an "expert" tag will be displayed
	 * as well.
	 * 
	 * @param showAdvanced
	 */
	public void setShowAdvanced(IValueHolder<Boolean> showAdvanced) {
		this.showAdvanced = showAdvanced;
	}

	protected void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Called if a structural change to the actions takes place.
	 * 
	 * @param action
	 */
	protected void updateCategories(IAction action) {
		ICategory category = null;
		if (action instanceof ICategorySupport) {
			category = ((ICategorySupport) action).getCategory();
		}
		// A new category is appended at the end without sorting, and the view is refreshed only
		// when something was added.
		if ((category != null) && !getCategories().contains(category)) {
			getCategories().add(category);
			updateView();
		}
	}

	/**
	 * Called to update on category change.
	 * 
	 */
	protected void updateList() {
		// The registry itself becomes the viewer's value; the relation handler then delivers the
		// actions of the current category.
		cActions.setValue(getActionRegistry());
	}

	/**
	 * Called to update the categories and the list of actions.
	 * 
	 */
	protected void updateView() {
		// The old category selection is kept across the new input, so the user stays on the same
		// category after an edit.
		ISelection selection = cCategories.getSelection();
		cCategories.setInput(getCategories());
		if ((selection == null) || selection.isEmpty()) {
			// With no earlier selection the first category is selected, for example the lowest id
			// after sorting; with no categories nothing is selected and the action list stays
			// empty.
			if (categories.size() > 0) {
				Object element = categories.get(0);
				selection = new StructuredSelection(element);
				cCategories.setSelection(selection);
			}
		} else {
			cCategories.setSelection(selection);
		}
		// Always reloads the action list, even when the category selection did not change.
		updateList();
	}

}
