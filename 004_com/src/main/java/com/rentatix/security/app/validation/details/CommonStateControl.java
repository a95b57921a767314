/*
 * Builds the detail panel for one state node: a SignatureLevelComposite header across the top and
 * a tab folder filling the space beneath it. The constructor stores the node and then creates
 * every widget, adding tabs in a fixed order: overview, subclass custom tabs, one tab per
 * additional info object of the node's state, and messages last. Subclasses extend it through
 * createCustomTabs, customizeOverview and getMainProperties, which run from this constructor and
 * so before any field initializer of the subclass. The selected tab label and the show-errors
 * checkbox can be read out as a view state and applied to another such control.
 */
package com.rentatix.security.app.validation.details;

import com.rentatix.security.app.validation.details.common.SignatureLevelComposite;

import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.security.validation.IValidationState;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public abstract class CommonStateControl implements IStateControl {

	/**
	 * Attribute keys under which getViewState stores the checkbox state as a Boolean and the
	 * selected tab's label as a String.
	 */
	private final static String ATTR_SHOWERRORS = "showerrors";

	private final static String ATTR_TABLABEL = "tablabel";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Composite panel;

	private TabFolder folder;

	private StateNode node;

	/**
	 * Stays null until createTabMessages runs; updateMessages, getViewState and setViewState each
	 * check for that.
	 */
	private Button showErrorsButton;

	public CommonStateControl(Composite parent, StateNode node) {
		super();
		this.node = node;
		// The node must be set before this call, since the header and the tabs read it through
		// getNode.
		initialize(parent);
	}

	protected void createAdditionalInfoTab(Object info) {
		// The renderer is found by adapting the info object; with none, construction fails with an
		// IllegalArgumentException carrying the object's text, before any tab is added for it.
		IAdditionalInfoRenderer renderer = AdapterTools
				.getAdapter(info, IAdditionalInfoRenderer.class, null);
		if (renderer == null) {
			throw new IllegalArgumentException(info.toString());
		}
		// The tab is created first, labelled with the renderer's title, and the renderer's control
		// is placed inside it and stretched over the tab's grid.
		Control infoControl = renderer.createControl(info, createTabComposite(renderer.getTitle(info)));
		infoControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	protected void createAdditionalInfoTabs() {
		createAdditionalInfoTabs(getNode().getState().getAdditionalInfoObjects());
	}

	protected void createAdditionalInfoTabs(Set<?> infoObjects) {
		// A null set, like an empty one, adds no tabs.
		if (infoObjects == null) {
			return;
		}
		for (Object infoObject : infoObjects) {
			createAdditionalInfoTab(infoObject);
		}
	}

	protected void createCustomTabs() {
	}

	protected Composite createTabComposite(String label) {
		// Each call appends a tab at the end of the folder, so the call order in initialize fixes
		// the tab order.
		TabItem tabItem = new TabItem(folder, SWT.FILL);
		tabItem.setText(label);
		// The content composite must have the folder as its parent for TabItem.setControl to
		// accept it.
		Composite tabComposite = new Composite(folder, SWT.NONE);
		tabItem.setControl(tabComposite);
		GridLayout grid = new GridLayout();
		SWTTools.configureLayout(grid, true);
		tabComposite.setLayout(grid);
		return tabComposite;
	}

	protected void createTabMessages() {
		Composite tabComposite = createTabComposite(Msg.getString("CommonStateControl.LabelMessages")); //$NON-NLS-1$
		final MessagesControl messages = new MessagesControl(tabComposite);
		messages.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// This first fill runs while showErrorsButton is still null, so no message-severity cap is
		// applied.
		updateMessages(messages);
		showErrorsButton = new Button(tabComposite, SWT.CHECK);
		showErrorsButton.setText(Msg.getString("CommonStateControl.LabelShowErrors")); //$NON-NLS-1$
		showErrorsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateMessages(messages);
			}
		});
		// Checking the box programmatically fires no Selection event in SWT, so
		// triggerSelectionChange calls the listener by hand, refilling the messages now that the
		// button exists and is checked.
		showErrorsButton.setSelection(true);
		triggerSelectionChange(showErrorsButton);
	}

	protected void createTabOverview() {
		Composite tabComposite = createTabComposite(Msg.getString("CommonStateControl.LabelOverview")); //$NON-NLS-1$
		// The info set is shown in the non-table style and takes only its natural height; the
		// scrolled area below takes the rest of the tab.
		final Composite mainComposite = (Composite) new InfoSetControl(tabComposite, getMainProperties(), false);
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		VerticallyScrolledComposite scrolledComposite = new VerticallyScrolledComposite(tabComposite,
				SWT.BORDER);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite infoComposite = new Composite(scrolledComposite, SWT.NONE);
		GridLayout grid = new GridLayout();
		SWTTools.configureLayout(grid, true);
		infoComposite.setLayout(grid);
		// Subclasses add their widgets to infoComposite here; only afterwards is it set as the
		// scrolled content.
		customizeOverview(infoComposite);
		scrolledComposite.setContent(infoComposite);
	}

	protected void customizeOverview(Composite parent) {
	}

	@Override
	public void dispose() {
		// Disposing the panel disposes its children too, including the header, the folder and
		// every tab's content.
		panel.dispose();
	}

	@Override
	public Control getImpl() {
		return panel;
	}

	protected IInfoSet getMainProperties() {
		InfoSet result = new InfoSet();
		result.addInfo(new Info(Msg.getString("CommonStateControl.LabelState"), getStateText())); //$NON-NLS-1$
		return result;
	}

	public StateNode getNode() {
		return node;
	}

	protected String getStateText() {
		// Example: a valid state whose node reports a warning shows the warning label, while
		// STATE_UNKNOWN and any code not listed both show the unknown label.
		switch (getNode().getState().getState()) {
		case IValidationState.STATE_VALID:
			if (getNode().isWarning()) {
				return Msg.getString("CommonStateControl.LabelStateWarning"); //$NON-NLS-1$
			}
			return Msg.getString("CommonStateControl.LabelStateValid"); //$NON-NLS-1$
		case IValidationState.STATE_UNKNOWN:
			return Msg.getString("CommonStateControl.LabelStateUnknown"); //$NON-NLS-1$
		case IValidationState.STATE_INVALID:
			return Msg.getString("CommonStateControl.LabelStateInvalid"); //$NON-NLS-1$
		case IValidationState.STATE_UNDEFINED:
			return Msg.getString("CommonStateControl.LabelStateUndefined"); //$NON-NLS-1$
		default:
			return Msg.getString("CommonStateControl.LabelStateUnknown"); //$NON-NLS-1$
		}
	}

	@Override
	public IViewState getViewState() {
		IViewState result = new DefaultViewState();
		// Only the first selected item is recorded; with no selection the tab label attribute is
		// left out.
		TabItem[] items = folder.getSelection();
		if (items != null && items.length > 0) {
			result.setAttribute(ATTR_TABLABEL, items[0].getText());
		}
		if (showErrorsButton != null) {
			result.setAttribute(ATTR_SHOWERRORS, showErrorsButton.getSelection());
		}
		return result;
	}

	private void initialize(Composite parent) {
		// The FormData only takes effect if the parent uses a FormLayout; the attachments at 100
		// percent stretch the panel to the parent's right and bottom edges.
		panel = new Composite(parent, SWT.FILL);
		FormData data = new FormData();
		data.top = new FormAttachment(parent, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		panel.setLayoutData(data);
		FormLayout panelLayout = new FormLayout();
		SWTTools.configureLayout(panelLayout, false);
		panel.setLayout(panelLayout);
		// The header spans the full width at its natural height, and the folder's top is attached
		// to it so the folder fills everything below.
		Composite header = new SignatureLevelComposite(panel, getNode());
		FormData headerData = new FormData();
		headerData.top = new FormAttachment(0, 0);
		headerData.left = new FormAttachment(0, 0);
		headerData.right = new FormAttachment(100, 0);
		header.setLayoutData(headerData);
		folder = new TabFolder(panel, SWT.FILL);
		FormData folderData = new FormData();
		folderData.top = new FormAttachment(header, 0);
		folderData.left = new FormAttachment(0, 0);
		folderData.right = new FormAttachment(100, 0);
		folderData.bottom = new FormAttachment(100, 0);
		folder.setLayoutData(folderData);
		createTabOverview();
		createCustomTabs();
		createAdditionalInfoTabs();
		createTabMessages();
	}

	@Override
	public void setViewState(IViewState viewState) {
		if (viewState == null) {
			return;
		}
		// Tabs are matched by label text; the first equal label wins, and when none matches or the
		// attribute is missing the current selection stays.
		TabItem[] items = folder.getItems();
		if (items != null && items.length > 0) {
			String selected = (String) viewState.getAttribute(ATTR_TABLABEL);
			for (int i = 0; i < items.length; i++) {
				TabItem tabItem = items[i];
				if (selected != null && selected.equals(tabItem.getText())) {
					folder.setSelection(tabItem);
					break;
				}
			}
		}
		if (showErrorsButton != null) {
			// A missing value leaves the checkbox unchanged; otherwise it is set and its listener
			// fired so the message list follows the restored state.
			Boolean showErrors = (Boolean) viewState.getAttribute(ATTR_SHOWERRORS);
			if (showErrors != null) {
				showErrorsButton.setSelection(showErrors);
				triggerSelectionChange(showErrorsButton);
			}
		}
	}

	protected void triggerSelectionChange(Button button) {
		// Builds one synthetic Selection event and passes it to each registered listener in order,
		// stopping as soon as a listener clears doit; SWT starts an Event with doit set to true.
		Listener[] listeners = button.getListeners(SWT.Selection);
		if (listeners == null) {
			return;
		}
		Event event = new Event();
		event.widget = button;
		event.type = SWT.Selection;
		for (Listener listener : listeners) {
			listener.handleEvent(event);
			if (!event.doit) {
				return;
			}
		}
	}

	/**
	 * Collects only the node's own messages, not deep ones, for state severities 0 to 1. The
	 * message-severity cap is set only while the checkbox is unchecked.
	 */
	protected void updateMessages(MessagesControl messages) {
		MessageCollector collector = new MessageCollector();
		collector.setMinStateSeverity(IValidationState.SEVERITY_ERROR);
		collector.setMaxStateSeverity(IValidationState.SEVERITY_WARNING);
		if (showErrorsButton != null && !showErrorsButton.getSelection()) {
			collector.setMaxMessageSeverity(IValidationState.SEVERITY_WARNING);
		}
		collector.setCollectDeep(false);
		getNode().accept(collector);
		messages.setMessages(collector.getMessages());
	}
}
