package com.rentatix.application.aspect.awt;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.application.aspect.AspectRendererOutlet;

import de.obvara.app.activity.awt.AWTComponent;
import de.obvara.app.activity.common.IComponent;
import de.obvara.swing.control.PresentationSupportListCellRenderer;
import de.obvara.tools.assessment.IStatement;
import de.obvara.tools.functor.Args;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows a list of statements: one statement fills the panel alone, several get a list above a
 * details area.
 */
public class FlatStatementAspectRenderer extends AspectRenderer {
	private List contentObject;
	private IStatement currentStatement;

	private JPanel panel;
	private JPanel statementPanel;
	private JPanel detailsPanel;

	public FlatStatementAspectRenderer() {
	}

	/**
	 * 
	 * @see AspectRenderer#createComponent(IComponent)
	 */
	@Override
	public void createComponent(
			IComponent parent) {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		setComponent(new AWTComponent(panel));
		// Builds the content now if setContent was called before the component existed.
		update();
	}

	protected void createSplitPanel() {
		// split holding statmentPanel and detailsPanel
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setOneTouchExpandable(true);
		// The list starts 50 pixels tall; the details area takes the rest.
		splitPane.setDividerLocation(50);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		panel.add(splitPane, gbc);
		statementPanel = new JPanel();
		statementPanel.setLayout(new GridBagLayout());
		splitPane.setTopComponent(statementPanel);
		detailsPanel = new JPanel();
		detailsPanel.setLayout(new GridBagLayout());
		splitPane.setBottomComponent(detailsPanel);
	}

	protected void createSinglePanel() {
		detailsPanel = new JPanel();
		detailsPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		panel.add(detailsPanel, gbc);
	}

	public void setContent(
			Object contentObject) {
		// The cast fails with ClassCastException for non-list content.
		this.contentObject = (List) contentObject;
		update();
	}

	protected void update() {
		// Content set before createComponent is kept and rendered later.
		if (getComponent() == null) {
			return;
		}
		// Everything is rebuilt from scratch, so the old split or single panel is discarded.
		panel.removeAll();
		if (contentObject != null) {
			// The first statement is selected by default; an empty list leaves the details area
			// blank.
			if (contentObject.isEmpty()) {
				currentStatement = null;
			} else {
				currentStatement = (IStatement) contentObject.get(0);
			}
			// The list is only worth showing for two or more statements; one or zero use the
			// single panel.
			if (contentObject.size() > 1) {
				createSplitPanel();
				updateStatements();
				updateDetails();
			} else {
				createSinglePanel();
				updateDetails();
			}
		}
		panel.doLayout();
	}

	protected void updateStatements() {
		statementPanel.removeAll();
		// statementPanel exists only in split mode, which this same size check guards.
		if (contentObject != null && contentObject.size() > 1) {
			// Listeners are ignored, so the model assumes the content list does not change while
			// it is shown.
			final ListModel model = new ListModel<IStatement>() {
				/**
				 * 
				 * @see ListModel#addListDataListener(ListDataListener)
				 */
				@Override
				public void addListDataListener(
						ListDataListener l) {
					// ignore
				}

				/**
				 * 
				 * @see ListModel#getElementAt(int)
				 */
				@Override
				public IStatement getElementAt(
						int index) {
					return (IStatement) contentObject.get(index);
				}

				/**
				 * 
				 * @see ListModel#getSize()
				 */
				@Override
				public int getSize() {
					return contentObject.size();
				}

				/**
				 * 
				 * @see ListModel#removeListDataListener(ListDataListener)
				 */
				@Override
				public void removeListDataListener(
						ListDataListener l) {
					// ignore
				}
			};
			final JList statementList = new JList(model);
			statementList.setCellRenderer(new PresentationSupportListCellRenderer());
			// Matches the list selection to currentStatement, which update set to the first
			// element.
			statementList.setSelectedIndex(0);
			statementList.addListSelectionListener(new ListSelectionListener() {
				/**
				 * 
				 * @see ListSelectionListener#valueChanged(ListSelectionEvent)
				 */
				@Override
				public void valueChanged(
						ListSelectionEvent e) {
					// Selection changes re-render only the details, not the list.
					currentStatement = (IStatement) statementList.getSelectedValue();
					updateDetails();
				}
			});
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			statementPanel.add(statementList, gbc);
		}
		statementPanel.doLayout();
	}

	protected void updateDetails() {
		detailsPanel.removeAll();
		if (currentStatement != null) {
			Object details = currentStatement.getDetail();
			// The renderer is chosen from the type of the detail object, so details can be text,
			// maps or nested statements.
			AspectRenderer renderer = AspectRendererOutlet
					.get()
					.lookupRendererFactory(details)
					.createAspectRenderer(Args.createNamed("content", details));
			renderer.createComponent(new AWTComponent(detailsPanel));
			IComponent rendererComponent = renderer.getComponent();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			detailsPanel.add((Component) rendererComponent.getImpl(), gbc);
		}
		detailsPanel.doLayout();
	}
}
