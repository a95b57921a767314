/*
 * Shows processor factories as a tree beside a description panel, split 60 to 40 in a horizontal
 * sash. The tree's input is the map that ProcessorTreeContentProvider.createProcessorTree builds
 * from getFactories, and every level is expanded at start. Each selection change commits the page.
 * Opening an element moves to the next page only when a factory is selected, and a click on blank
 * tree space clears the selection. In full style each selection change also refreshes the
 * description text from the selected factory.
 */
package com.rentatix.claptz.common.wizard.swt;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.swt.SWTTools;

import java.util.Map;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class ProcessorFactorySelectionTreePage extends
		CommonProcessorFactorySelectionPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;
	private TreeViewer factoryTree;
	private Text descriptionText;

	public ProcessorFactorySelectionTreePage(String pageName) {
		super(pageName);
	}

	public ProcessorFactorySelectionTreePage(String pageName, int style) {
		super(pageName, style);
	}

	protected Control createControlBody(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, true);
		layout.numColumns = 1;
		container.setLayout(layout);

		// The single-column grid around the sash lets the sash fill the whole body.
		createSashForm(container);

		return container;
	}

	protected void createDetailsArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		container.setLayout(layout);

		Group group = new Group(container, SWT.NONE);
		group
				.setText(Msg.getString(
						"ProcessorFactorySelectionTreePage.LabelDescription",
						new Object[0]));
		FormLayout formLayout = new FormLayout();
		SWTTools.configureLayout(formLayout, false);
		group.setLayout(formLayout);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 200;
		group.setLayoutData(data);

		// The text fills the group on all sides except a 3-pixel gap at the top. It is created in
		// every style, but its listener is added only in full style.
		this.descriptionText = new Text(group, SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 3);
		formData.left = new FormAttachment(0, 0);
		formData.bottom = new FormAttachment(100, 0);
		formData.right = new FormAttachment(100, 0);
		this.descriptionText.setLayoutData(formData);
	}

	protected void createProcessorTree(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		container.setLayout(layout);

		// SWT.SINGLE keeps at most one element selected, which getSelectedFactory relies on by
		// reading only the first.
		final Tree factoryTreeControl = new Tree(container, SWT.SINGLE | SWT.BORDER | SWT.FLAT);

		factoryTreeControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		this.factoryTree = new TreeViewer(factoryTreeControl);

		this.factoryTree.setContentProvider(new ProcessorTreeContentProvider());
		this.factoryTree.setLabelProvider(new ProcessorTreeLabelProvider(parent
				.getDisplay()));

		final Map map = ProcessorTreeContentProvider
				.createProcessorTree(getFactories());
		this.factoryTree.setInput(map);

		this.factoryTree
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						ProcessorFactorySelectionTreePage.this.pageCommit();
					}
				});
		this.factoryTree.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				// Opening a tree node that is not an IFactory does not advance the wizard.
				if (ProcessorFactorySelectionTreePage.this
						.getSelectedFactory() != null) {
					ProcessorFactorySelectionTreePage.this.doNextPressed();
				}
			}
		});
		// clicking on empty space clears the selection
		factoryTreeControl.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// getItem returns null when no item lies under the pointer, which is how a click
				// on blank space is told apart.
				if (factoryTreeControl.getItem(new Point(e.x, e.y)) == null) {
					factoryTree.setSelection(null);
				}
			}
		});
		if (isStyleFull()) {
			this.factoryTree
					.addSelectionChangedListener(new ISelectionChangedListener() {
						public void selectionChanged(SelectionChangedEvent event) {
							ProcessorFactorySelectionTreePage.this
									.updateDescription();
						}
					});
		}
		this.factoryTree.expandAll();
	}

	private void createSashForm(Composite parent) {
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The tree is created first, so it becomes the sash's first child and takes the weight of
		// 60.
		createProcessorTree(sash);

		createDetailsArea(sash);

		sash.setWeights(new int[] { 60, 40 });
	}

	protected IFactory getSelectedFactory() {
		if (this.factoryTree == null) {
			return null;
		}
		// Elements that are not IFactory instances give null, just as an empty selection does.
		IStructuredSelection selection = (IStructuredSelection) this.factoryTree
				.getSelection();
		if ((selection == null) || (selection.isEmpty())) {
			return null;
		}
		Object firstElement = selection.getFirstElement();
		if (firstElement instanceof IFactory) {
			return (IFactory) firstElement;
		}
		return null;
	}

	protected void setSelectedProcessorFactory(IFactory processorFactory) {
		if (this.factoryTree == null) {
			return;
		}
		// The second argument asks the viewer to make the selected factory visible in the tree.
		this.factoryTree.setSelection(new StructuredSelection(processorFactory),
				true);
	}

	protected void updateDescription() {
		String description = null;
		IFactory selectedFactory = getSelectedFactory();
		if ((selectedFactory instanceof IPresentationSupport)) {
			description = ((IPresentationSupport) selectedFactory)
					.getDescription();
		}
		// Text.setText rejects null, so a missing description, or a factory without
		// IPresentationSupport, shows an empty text.
		if (description == null) {
			description = "";
		}
		this.descriptionText.setText(description);
	}
}
