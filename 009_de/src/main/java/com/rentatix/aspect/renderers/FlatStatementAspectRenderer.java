package com.rentatix.aspect.renderers;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.application.aspect.AspectRendererOutlet;
import com.rentatix.claptz.common.ui.swt.SWTComponent;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.assessment.IStatement;
import de.obvara.tools.functor.Args;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Shows a list of statements in SWT: one statement fills the panel alone, several get a list
 * above a details area.
 */
public class FlatStatementAspectRenderer extends AspectRenderer {

	private List<?> contentObject;

	private IStatement currentStatement;

	private Composite panel;

	private Composite detailsPanel;

	public FlatStatementAspectRenderer() {
	}

	public void createComponent(IComponent parent) {
		panel = new Composite((Composite) parent.getImpl(), SWT.NONE);
		panel.setLayout(new FillLayout());
		// The component is set before update, so it exists even while there is nothing to show.
		setComponent(new SWTComponent<Composite>(panel));
		update();
	}

	public void setContent(Object contentObject) {
		// The cast fails with ClassCastException for non-list content.
		this.contentObject = (List<?>) contentObject;
		update();
	}

	protected void update() {
		// Content set before createComponent is kept and rendered later.
		if (panel == null || panel.isDisposed()) {
			return;
		}
		// Each update throws away the old widgets and builds the view again from contentObject.
		for (Control child : panel.getChildren()) {
			child.dispose();
		}
		// Cleared so updateDetails never touches a panel disposed above. With null content it
		// stays null and the panel stays empty.
		detailsPanel = null;
		if (contentObject != null) {
			// An empty list shows an empty details area. Every element must be an IStatement, or
			// the cast fails.
			currentStatement = contentObject.isEmpty() ? null : (IStatement) contentObject.get(0);
			if (contentObject.size() > 1) {
				// the list is only worth showing for two or more statements
				SashForm sash = new SashForm(panel, SWT.VERTICAL);
				// Fully qualified because java.util.List is imported.
				final org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(sash, SWT.BORDER
						| SWT.SINGLE | SWT.V_SCROLL);
				for (Object statement : contentObject) {
					list.add(String.valueOf(((IStatement) statement).getLabel()));
				}
				// Selects the first row to match currentStatement, which was set to element 0.
				list.select(0);
				list.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						int index = list.getSelectionIndex();
						// A negative index means nothing is selected, and the details area is
						// cleared.
						currentStatement = index < 0 ? null : (IStatement) contentObject.get(index);
						updateDetails();
					}
				});
				detailsPanel = new Composite(sash, SWT.NONE);
				// The list gets one fifth of the height and the details four fifths.
				sash.setWeights(new int[] { 1, 4 });
			} else {
				detailsPanel = new Composite(panel, SWT.NONE);
			}
			detailsPanel.setLayout(new FillLayout());
			updateDetails();
		}
		// A deep relayout so the newly created children get sizes.
		panel.layout(true, true);
	}

	protected void updateDetails() {
		if (detailsPanel == null) {
			return;
		}
		for (Control child : detailsPanel.getChildren()) {
			child.dispose();
		}
		if (currentStatement != null) {
			// The renderer is chosen from the type of the detail object, so details can be text or
			// nested statements.
			Object details = currentStatement.getDetail();
			// The lookup is by the detail object itself, so null or unsupported details depend on
			// what the outlet returns.
			AspectRenderer renderer = AspectRendererOutlet.get().lookupRendererFactory(details)
					.createAspectRenderer(Args.createNamed(AspectRenderer.ARG_CONTENT, details));
			renderer.createComponent(new SWTComponent<Composite>(detailsPanel));
		}
		detailsPanel.layout(true, true);
	}
}
