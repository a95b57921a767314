/*
 * Adds an access data tab to the CRL control, where the user sees and edits the list of remote
 * access entries of the node's CRL, each shown by its URL. Add, edit and delete change the list
 * that getAccessInfos returns. Each then calls updateList to reload the viewer and updateButtons
 * to reset which buttons are enabled. Double-click and Return on the list lead to the same edit
 * handler as the Edit button, and Delete leads to the delete handler. createTabAccessData must run
 * before any handler, because it creates the viewer and buttons they use.
 */
package com.rentatix.security.crlstore;

import com.rentatix.security.app.validation.details.InfoSetControl;

import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.remote.RemoteAccessTools;
import de.obvara.security.validation.IInfoSet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * A {@link CRLControl} for {@link IX509CRL}s that are already part of the store
 * contents.
 * 
 * Additionally to the {@link CRLControl} an additional tab is added that allows
 * editing the crl access data.
 */
public class ManagedCRLControl extends CRLControl {
	/**
	 * Message bundle that supplies every tab, button and dialog text in this control.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Viewer over the access entries, created in createTabAccessData; the handlers and
	 * updateButtons read its selection.
	 */
	private ListViewer urlsList;

	private Button addButton;

	private Button deleteButton;

	private Button editButton;

	/**
	 * Create a CRLControl to edit the contents of crl node.
	 * 
	 * @param parent
	 *            The parent composite.
	 * @param crlNode
	 *            The crl to edit.
	 * @param dialog
	 *            The owning toplevel dialog.
	 */
	public ManagedCRLControl(Composite parent, IX509CRLNode crlNode,
			CRLStoreDialog dialog) {
		super(parent, crlNode, dialog);
	}

	/**
	 * The only extra tab this subclass adds is the access data tab.
	 */
	@Override
	protected void createAdditionalTabs() {
		createTabAccessData();
	}

	/**
	 * Wraps an InfoSetControl for the given info set in a one-column group whose table fills all
	 * the space it is given.
	 */
	protected Group createInfoSetGroup(Composite parent, IInfoSet infoSet) {
		Group infoSetGroup = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		infoSetGroup.setLayout(layout);
		InfoSetControl tableViewer = new InfoSetControl(infoSetGroup, infoSet,
				false);
		tableViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return infoSetGroup;
	}

	protected void createTabAccessData() {
		Composite parent = createTabComposite(Msg
				.getString("ManagedCRLControl.LabelAccessData"));
		Label label = new Label(parent, SWT.SHADOW_IN);
		label.setText(Msg.getString("ManagedCRLControl.LabelURLs"));
		Composite listArea = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		listArea.setLayout(gridLayout);
		listArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// SWT.SINGLE allows at most one selected entry, so the handlers can act on getFirstElement
		// alone.
		List urlsList1 = new List(listArea, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		urlsList1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		urlsList = new ListViewer(urlsList1);
		urlsList.setContentProvider(new ArrayContentProvider());
		// Shows each entry by its URL, or "???" when RemoteAccessTools finds no URL, so that no
		// row is ever blank.
		urlsList.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				String url = RemoteAccessTools
						.getUrl((IRemoteAccessInfo) element);
				if (url == null) {
					url = "???";
				}
				return url;
			}
		});
		// Fills the list before the listeners are attached, so loading it fires no handler.
		updateList();

		urlsList.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateOnSelectionChanged();
			}
		});

		urlsList1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				elementEdit();
			}
		});
		urlsList1.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (SWT.DEL == e.character) {
					elementDelete();
					// Consuming the Delete key stops any further handling of that keystroke.
					e.doit = false;
				}
			}
		});
		urlsList1.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Return would normally reach the dialog's default button; setting doit to false
				// keeps the dialog open and edits the entry instead.
				if (SWT.TRAVERSE_RETURN == e.detail) {
					elementEdit();
					e.doit = false;
				}
			}
		});

		Composite buttonContainer = new Composite(listArea, SWT.NONE);
		RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
		SWTTools.configureLayout(rowLayout, false);
		rowLayout.fill = true;
		buttonContainer.setLayout(rowLayout);
		buttonContainer.setLayoutData(new GridData(SWT.NONE, SWT.TOP, false,
				false));

		addButton = new Button(buttonContainer, SWT.NONE);
		addButton.setText(Msg.getString("ManagedCRLControl.LabelAddButton"));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				elementAdd();
			}
		});

		editButton = new Button(buttonContainer, SWT.NONE);
		editButton.setText(Msg.getString("ManagedCRLControl.LabelEditButton"));
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				elementEdit();
			}
		});

		deleteButton = new Button(buttonContainer, SWT.NONE);
		deleteButton
				.setText(Msg.getString("ManagedCRLControl.LabelRemoveButton"));
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				elementDelete();
			}
		});

		// Sets the first button states: with nothing selected, Add is enabled only if the CRL is
		// not immutable, and Edit and Delete stay disabled.
		updateOnSelectionChanged();
	}

	protected void elementAdd() {
		Shell shell = getContext().getShell();
		CRLURLDialog dialog = new CRLURLDialog(
				shell,
				Msg.getString("ManagedCRLControl.LabelAddUrl"),
				Msg.getString("ManagedCRLControl.MessageEditUrl"),
				Msg.getString("ManagedCRLControl.LabelUrl"),
				"http://",
				false);
		if (dialog.open() != Dialog.OK) {
			return;
		}
		IRemoteAccessInfo info = RemoteAccessTools.createAccessInfo(dialog
				.getValue());
		getAccessInfos().add(info);
		updateList();
		// Selecting the new entry lets Edit and Delete act on it at once.
		urlsList.setSelection(new StructuredSelection(info));
		updateButtons();
	}

	/**
	 * Removes the selected entry. It does nothing when nothing is selected or the CRL is
	 * immutable, which matters for the Delete key because that path bypasses the disabled button.
	 */
	protected void elementDelete() {
		IStructuredSelection selection = (IStructuredSelection) urlsList
				.getSelection();
		if (selection.isEmpty() || getCrl().isImmutable()) {
			return;
		}
		IRemoteAccessInfo info = (IRemoteAccessInfo) selection
				.getFirstElement();
		getAccessInfos().remove(info);
		updateList();
		updateButtons();
	}

	/**
	 * The entry is replaced, not changed in place: the old one is removed and a new one is built
	 * from the edited text and appended. For example, editing a to a2 in [a, b, c] gives [b, c,
	 * a2].
	 */
	protected void elementEdit() {
		IStructuredSelection selection = (IStructuredSelection) urlsList
				.getSelection();
		if (selection.isEmpty() || getCrl().isImmutable()) {
			return;
		}
		IRemoteAccessInfo info = (IRemoteAccessInfo) selection
				.getFirstElement();
		String url = RemoteAccessTools.getUrl(info);
		Shell shell = getContext().getShell();
		CRLURLDialog dialog = new CRLURLDialog(
				shell,
				Msg.getString("ManagedCRLControl.LabelEditUrl"),
				Msg.getString("ManagedCRLControl.MessageEditUrl"),
				Msg.getString("ManagedCRLControl.LabelUrl"), url, false);
		if (dialog.open() != Dialog.OK) {
			return;
		}
		String newValue = dialog.getValue();
		getAccessInfos().remove(info);
		info = RemoteAccessTools.createAccessInfo(newValue);
		getAccessInfos().add(info);
		updateList();
		updateButtons();
	}

	/**
	 * The list belonging to the node's CRL; every edit in this tab is made directly on it.
	 */
	protected java.util.List<IRemoteAccessInfo> getAccessInfos() {
		return myNode().getCrl().getAccessInfos();
	}

	protected X509CRLNode myNode() {
		return (X509CRLNode) getCrl();
	}

	/**
	 * Immutable disables all three buttons; an empty selection enables only Add; a selected entry
	 * enables all three.
	 */
	protected void updateButtons() {
		IStructuredSelection selection = (IStructuredSelection) urlsList
				.getSelection();
		if (getCrl().isImmutable()) {
			addButton.setEnabled(false);
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
		} else if (selection.isEmpty()) {
			addButton.setEnabled(true);
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
		} else {
			addButton.setEnabled(true);
			editButton.setEnabled(true);
			deleteButton.setEnabled(true);
		}
	}

	/**
	 * Setting the input again makes the viewer rebuild its rows from the list's current contents.
	 */
	protected void updateList() {
		urlsList.setInput(getAccessInfos());
	}

	/**
	 * A change of selection only affects which buttons are enabled.
	 */
	protected void updateOnSelectionChanged() {
		updateButtons();
	}
}
