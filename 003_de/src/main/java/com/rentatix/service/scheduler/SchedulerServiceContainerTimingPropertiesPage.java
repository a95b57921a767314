/*
 * Lets the user edit the trigger of a SchedulerServiceContainer through a tab folder with one tab
 * each for interval, weekly and monthly triggers. Each TabItem keeps its TriggerControl as item
 * data, which getSelectedTriggerControl reads back. basicUpdateView selects the tab that matches
 * the current trigger's type and loads the trigger into it. pageCommit builds a new trigger from
 * whichever tab is selected and stores it on the container. createControl must run before either
 * of them, since both reach the folder and its items.
 */
package com.rentatix.service.scheduler;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.scheduler.SchedulerServiceContainer;
import de.obvara.service.scheduler.trigger.ITriggerFactory;
import de.obvara.service.scheduler.trigger.IntervalTriggerFactory;
import de.obvara.service.scheduler.trigger.MonthlyTriggerFactory;
import de.obvara.service.scheduler.trigger.WeeklyTriggerFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class SchedulerServiceContainerTimingPropertiesPage extends
		CommonPropertiesPage<SchedulerServiceContainer> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Created in createControl and also set as the page's control. Disposing it in onDispose takes
	 * the tabs and their trigger controls with it.
	 */
	private TabFolder folder;

	private TabItem itemSimple;

	private TabItem itemWeekly;

	private TabItem itemMonthly;

	@SuppressWarnings("unchecked")
	public SchedulerServiceContainerTimingPropertiesPage() {
		super(Msg.getString("SchedulerServiceContainerTimingPropertiesPage.title"));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// A trigger of none of the three types, including null since instanceof is false for null,
		// leaves the tab selection and the controls as they are.
		ITriggerFactory trigger = getObject().getTriggerFactory();
		if (trigger instanceof IntervalTriggerFactory) {
			// The tab is selected first because getSelectedTriggerControl reads the folder's
			// current selection to find the control to fill.
			selectTabItem(itemSimple);
			((TriggerControl<IntervalTriggerFactory>) getSelectedTriggerControl())
					.initializeFromTrigger((IntervalTriggerFactory) trigger);
		} else if (trigger instanceof WeeklyTriggerFactory) {
			selectTabItem(itemWeekly);
			((TriggerControl<WeeklyTriggerFactory>) getSelectedTriggerControl())
					.initializeFromTrigger((WeeklyTriggerFactory) trigger);
		} else if (trigger instanceof MonthlyTriggerFactory) {
			selectTabItem(itemMonthly);
			((TriggerControl<MonthlyTriggerFactory>) getSelectedTriggerControl())
					.initializeFromTrigger((MonthlyTriggerFactory) trigger);
		}
	}

	@Override
	public void createControl(Composite parent) {
		// The four attachments pin the folder at 0% and 100% on every side, so it spans the
		// parent's whole area.
		folder = new TabFolder(parent, SWT.FILL);
		{
			FormData innerData = new FormData();
			innerData.top = new FormAttachment(0, 0);
			innerData.left = new FormAttachment(0, 0);
			innerData.right = new FormAttachment(100, 0);
			innerData.bottom = new FormAttachment(100, 0);
			folder.setLayoutData(innerData);
		}
		setControl(folder);
		// Tabs appear in call order: simple, weekly, monthly.
		createTabSimple();
		createTabWeekly();
		createTabMonthly();
	}

	protected TabItem createTabItem(String label) {
		TabItem item = new TabItem(folder, SWT.FILL);
		item.setText(label);
		// The tab body is created as a child of the folder, as TabItem.setControl requires. Each
		// create method then puts its trigger control inside it.
		Composite container = new Composite(folder, SWT.NULL);
		item.setControl(container);
		GridLayout gridLayout = new GridLayout();
		SWTTools.configureLayout(gridLayout, false);
		container.setLayout(gridLayout);
		return item;
	}

	protected void createTabMonthly() {
		itemMonthly = createTabItem(Msg
				.getString("SchedulerServiceContainerTimingPropertiesPage.label.monthly"));
		Composite container = (Composite) itemMonthly.getControl();
		Composite monthlyPanel = new MonthlyTriggerControl(container, SWT.NULL);
		monthlyPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));
		// Stored as item data so getSelectedTriggerControl finds this control while this tab is
		// selected.
		itemMonthly.setData(monthlyPanel);
	}

	protected void createTabSimple() {
		itemSimple = createTabItem(Msg
				.getString("SchedulerServiceContainerTimingPropertiesPage.label.simple"));
		Composite container = (Composite) itemSimple.getControl();
		Composite simplePanel = new SimpleTriggerControl(container, SWT.NULL);
		simplePanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));
		itemSimple.setData(simplePanel);
	}

	protected void createTabWeekly() {
		itemWeekly = createTabItem(Msg
				.getString("SchedulerServiceContainerTimingPropertiesPage.label.weekly"));
		Composite container = (Composite) itemWeekly.getControl();
		Composite weeklyPanel = new WeeklyTriggerControl(container, SWT.NULL);
		weeklyPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));
		itemWeekly.setData(weeklyPanel);
	}

	protected TabItem getSelectedTabItem() {
		TabItem[] selection = folder.getSelection();
		if (selection == null || selection.length == 0) {
			return null;
		}
		return selection[0];
	}

	protected TriggerControl<?> getSelectedTriggerControl() {
		return (TriggerControl<?>) getSelectedTabItem().getData();
	}

	@Override
	public void onDispose() {
		folder.dispose();
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected boolean pageCommit() {
		// Only the selected tab counts, and input left on the other tabs is ignored.
		TriggerControl triggerControl = getSelectedTriggerControl();
		if (!triggerControl.isComplete()) {
			// Returning false here skips super.pageCommit, so the container keeps its old trigger.
			return false;
		}
		ITriggerFactory triggerFactory = triggerControl.createTrigger();
		// The container's trigger factory is replaced as a whole rather than edited in place.
		getObject().setTriggerFactory(triggerFactory);
		return super.pageCommit();
	}

	protected void selectTabItem(TabItem item) {
		folder.setSelection(item);
	}

}
