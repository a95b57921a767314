package de.obvara.service.functor.ui.swt;

import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.app.activity.common.SelectionDialog;
import de.obvara.service.functor.FunctorBasedService;
import de.obvara.swt.viewer.common.ObjectTextSelector;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.ActionProxy;
import de.obvara.tools.action.ActionRegistry;
import de.obvara.tools.action.FunctorAction;
import de.obvara.tools.action.IAction;
import de.obvara.tools.category.CategoryRegistry;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationHandler;
import de.obvara.tools.presentation.PresentationHandler;
import de.obvara.tools.swt.SWTTools;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A page to edit the properties of a FunctorBasedService.
 */
public class FunctorBasedServicePage extends CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ObjectTextSelector<IAction> cAction;

	public FunctorBasedServicePage() {
		super(Msg.getString("FunctorBasedServicePage.title")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		// The stored prototype is cast to IAction, so a service whose implementor prototype is not
		// an action fails here with a ClassCastException.
		cAction.setValue((IAction) getObject().getImplementorPrototype());
	}

	@Override
	public void createControl(Composite parent) {
		Composite root;
		root = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		root.setLayoutData(gridData);
		setControl(root);
		GridLayout l = new GridLayout(2, false);
		SWTTools.configureLayout(l, false);
		root.setLayout(l);
		Label label = new Label(root, SWT.NONE);
		GridData labelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label.setLayoutData(labelData);
		label.setText("Action "); //$NON-NLS-1$

		cAction = new ObjectTextSelector<IAction>(root, SWT.NONE, 23) {

			@Override
			protected boolean isEnabledEdit() {
				// Only anonymous actions (null id) are editable in place; registered actions are
				// shared through the registry and are referenced by id instead.
				return (getValue() != null) && (getValue().getId() == null);
			}

			@Override
			protected IAction onCreate() {
				return FunctorBasedServicePage.this.onActionCreate();
			}

			@Override
			protected IAction onEdit(IAction value, boolean cancel) {
				// Registered actions (non-null id) are returned untouched, so editing never alters
				// a shared registry entry from this page.
				if (value.getId() == null) {
					int result = PropertiesTools.showProperties(null, value, "Action", true); //$NON-NLS-1$
					// A cancel in the properties dialog discards the value only when the caller
					// asked for cancel semantics; otherwise the possibly half-edited value is
					// kept.
					if ((result == Window.CANCEL) && cancel) {
						return null;
					}
				}
				return value;
			}

			@Override
			protected IAction onSelect() {
				return FunctorBasedServicePage.this.onActionSelect();
			}

		};
		GridData actionData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cAction.getControl().setLayoutData(actionData);
	}

	protected IFactory<IFunctor> getFunctorFactory() {
		IFactory<IFunctor>[] candidates = Outlet.get().lookupFactories(
				IFunctor.class);
		// With exactly one factory the choice is made silently and no dialog is shown.
		if (candidates.length == 1) {
			return candidates[0];
		}

		IPresentationHandler provider = new PresentationHandler() {
			@Override
			protected String basicGetLabel(Object element) {
				return ((IFactory<?>) element).getId();
			}
		};
		// Factories are sorted by id so the dialog lists them in a stable order; a factory with a
		// null id would make compareTo throw.
		Arrays.sort(candidates, new Comparator<IFactory<?>>() {
			@Override
			public int compare(IFactory<?> o1, IFactory<?> o2) {
				return provider.getLabel(o1).compareTo(provider.getLabel(o2));
			}
		});
		SelectionDialog selectionDialog = SelectionDialog.createSelection(null,
				"Action", Arrays.asList(candidates), null); //$NON-NLS-1$
		selectionDialog.setShowCategories(true);
		selectionDialog.open();
		// Returns null when the dialog is closed without a choice, which onActionCreate treats as
		// cancel.
		return (IFactory<IFunctor>) selectionDialog.getSelection();
	}

	@Override
	public FunctorBasedService getObject() {
		return (FunctorBasedService) super.getObject();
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
			// A null factory means the user cancelled the selection.
			if (factory == null) {
				return null;
			}
			functor = factory.createInstance(Args.create());
			IAction action;
			// Non-action functors are wrapped so the page can always store an IAction as the
			// prototype.
			if (functor instanceof IAction) {
				// functor is already an action. eh cool ...
				action = (IAction) functor;
			} else {
				// encapsulate the functor in an action
				action = new FunctorAction(null);
				((FunctorAction) action).setEffectFunctor(functor);
				((FunctorAction) action).setLabel("New action");
			}
			// set an "anonymous" id
			if (action instanceof Action) {
				((Action) action).setId(null);
				((Action) action).setCategory(CategoryRegistry.get()
						.lookupCategory("de.obvara.category.action.userdefined")); //$NON-NLS-1$
			}
			// The null id keeps the action anonymous, which makes it editable in place via
			// isEnabledEdit.
			return action;
		} catch (Exception e) {
			// TODO handle exception
			e.printStackTrace();
		}
		// Reached only when creation threw; callers see the same null as a cancel.
		return null;
	}

	/**
	 * Called to select an existing action.
	 * 
	 * This will bring up a selection dialog of all known actions.
	 * 
	 * @return The selected action,<code>null</code> if this operation has been
	 *         cancelled.
	 */
	protected IAction onActionSelect() {
		FunctorDialog dialog;
		IAction action;

		dialog = new FunctorDialog(null, "Auswahl Aktion");
		if ((dialog.open() == Window.OK) && (dialog.getSelection() != null)) {
			// Anonymous actions exist only as objects, so they must be used directly; a proxy
			// needs an id to resolve through the registry.
			if (dialog.getSelection().getId() == null) {
				// special handling for "anonymous" actions
				action = dialog.getSelection();
			} else {
				// encapsulate the action in a small action proxy.
				action = new ActionProxy(dialog.getSelection().getId(),
						ActionRegistry.get());
			}
			return action;
		}
		return null;
	}

	@Override
	protected boolean pageCommit() {
		// The selector value is written back before the superclass commit so the commit sees the
		// new prototype.
		getObject().setImplementorPrototype(cAction.getValue());
		return super.pageCommit();
	}

}
