/*
 * Shows the menu bar's widget definitions as a tree with check boxes. The tree is rooted at the
 * registry entry "com.rentatix.widget.menubar". The content provider reads children from each
 * IWidgetDefinition and passes every child to the arm hook before handing the array to the viewer.
 * When the page opens, selectChecked gathers the root and all its descendants, so every node
 * starts checked. The check listener and the Add button carry no behaviour here, and the page
 * reads or writes no preference values.
 */
package com.rentatix.application.preferences;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinitionRegistry;

import de.obvara.app.application.Application;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

public class MenuPreferencesPage extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Composite composite;

	private Button btAdd;
	private Tree widgetTree;
	private CheckboxTreeViewer widgetTreeViewer;
	/**
	 * Feeds the CheckboxTreeViewer straight from the IWidgetDefinition hierarchy. Each call to
	 * getChildren or getElements runs arm on every returned child, so arm can run more than once
	 * for the same definition.
	 */
	private ITreeContentProvider widgetContentProvider = new ITreeContentProvider() {

		@Override
		public void dispose() {
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			IWidgetDefinition widgetDefinition;
			if (parentElement instanceof IWidgetDefinition) {
				widgetDefinition = (IWidgetDefinition) parentElement;
			} else {
				// An element that is not an IWidgetDefinition has no children as far as the viewer
				// is concerned.
				return null;
			}
			IWidgetDefinition[] children = widgetDefinition.getWidgetDefinitions();
			for (int i = 0; i < children.length; i++) {
				IWidgetDefinition def = children[i];
				arm(def);
			}
			return children;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			IWidgetDefinition widgetDefinition;
			// The cast relies on createControl setting an IWidgetDefinition as input. The root
			// itself is not a row; its children form the top level.
			widgetDefinition = (IWidgetDefinition) inputElement;
			IWidgetDefinition[] children = widgetDefinition.getWidgetDefinitions();
			for (int i = 0; i < children.length; i++) {
				IWidgetDefinition def = children[i];
				arm(def);
			}
			return children;
		}

		@Override
		public Object getParent(Object element) {
			return ((IWidgetDefinition) element).getParent();
		}

		@Override
		public boolean hasChildren(Object element) {
			// Expandability follows isComposite rather than the child count, so a composite with
			// no children still shows an expander.
			return ((IWidgetDefinition) element).isComposite();
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	};

	private ILabelProvider labelProvider;

	public MenuPreferencesPage() {
		super();
	}

	/**
	 * A hook run for each definition as the content provider supplies it. It does nothing here,
	 * but because it is protected a subclass can override it.
	 */
	protected void arm(IWidgetDefinition widgetDefinition) {
	}

	@Override
	public void createControl(Composite parent) {
		// The label provider needs the Display, so it is created from the parent before any
		// widgets.
		labelProvider = new PresentationLabelProvider(parent.getDisplay());

		composite = new Composite(parent, SWT.NONE);
		setControl(composite);

		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		// SWT.CHECK is required for the Tree to be wrapped by a CheckboxTreeViewer.
		widgetTree = new Tree(composite, SWT.CHECK);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		widgetTree.setLayoutData(data);

		widgetTreeViewer = new CheckboxTreeViewer(widgetTree);
		widgetTreeViewer.setContentProvider(widgetContentProvider);
		widgetTreeViewer.setLabelProvider(labelProvider);

		IWidgetDefinition widgetDefinition = WidgetDefinitionRegistry.get().getWidgetDefinition(
				"com.rentatix.widget.menubar");
		widgetTreeViewer.setInput(widgetDefinition);

		// Every definition in the subtree, root included, is passed as checked.
		Object[] selected = selectChecked(widgetDefinition, new ArrayList()).toArray();
		widgetTreeViewer.setCheckedElements(selected);
		widgetTreeViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
			}
		});

		btAdd = new Button(composite, SWT.PUSH);
		GridData ldGrid = new GridData(SWT.FILL, SWT.TOP, false, false);
		btAdd.setLayoutData(ldGrid);
		btAdd.setText(Msg.getString("MenuPreferences.Add"));
	}

	protected void disarm() {
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		return (CommonApplication) Application.get();
	}

	/**
	 * Collects definitions in pre-order into result and returns the same list. For example, root R
	 * with children A (which has child A1) and B yields [R, A, A1, B]. It expects the definitions
	 * to form a tree.
	 */
	private List selectChecked(IWidgetDefinition widgetDefinition, List result) {
		result.add(widgetDefinition);
		IWidgetDefinition[] children = widgetDefinition.getWidgetDefinitions();
		for (int i = 0; i < children.length; i++) {
			IWidgetDefinition def = children[i];
			selectChecked(def, result);
		}
		return result;
	}
}
