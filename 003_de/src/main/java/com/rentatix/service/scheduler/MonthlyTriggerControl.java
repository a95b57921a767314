/*
 * Edits a monthly trigger as a time of day plus a set of month days, with day -1 used for the last
 * day of the month. createControl builds a time picker and 32 check boxes, and each box carries
 * its day number as widget data. createTrigger reads the time fields and the checked numbers into
 * a new MonthlyTriggerFactory. initializeFromTrigger writes a factory's values back, and
 * isComplete tells whether a trigger can be built. The TriggerControl constructor runs
 * createControl, so the widgets exist before any other method is called.
 */
package com.rentatix.service.scheduler;

import de.obvara.service.scheduler.trigger.MonthlyTriggerFactory;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class MonthlyTriggerControl extends TriggerControl<MonthlyTriggerFactory> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Assigned in createControl, which the TriggerControl constructor calls. These fields carry no
	 * initializer, because one would run after super() returns and overwrite the widgets.
	 */
	private CDateTime timeText;

	/**
	 * Holds the check boxes in order: days 1 to 31, then the last-day box. Their Integer data is
	 * what ends up in the trigger's day set.
	 */
	private List<Button> dayButtons;

	public MonthlyTriggerControl(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void createControl() {
		{
			GridLayout gridLayout = new GridLayout(1, false);
			SWTTools.configureLayout(gridLayout, true);
			setLayout(gridLayout);
		}
		{
			Group group = new Group(this, SWT.NULL);
			group.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
					false));
			GridLayout gridLayout2 = new GridLayout(1, false);
			SWTTools.configureLayout(gridLayout2, true);
			group.setLayout(gridLayout2);
			group.setText(Msg.getString("MonthlyTriggerControl.label.time"));
			timeText = new CDateTime(group, 100663297);
			timeText.setFormat(16777216);
			// Starts at the current moment, but createTrigger uses only its hour, minute and
			// second.
			timeText.setSelection(DateEnvironment.get().now());
		}
		{
			Group group = new Group(this, SWT.NULL);
			group.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
					false));
			GridLayout gridLayout2 = new GridLayout(1, false);
			SWTTools.configureLayout(gridLayout2, true);
			group.setLayout(gridLayout2);
			group.setText(Msg.getString("MonthlyTriggerControl.label.days"));

			Composite innerContainer = new Composite(group, SWT.NULL);
			innerContainer.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					true, false));
			// Eight columns lay the 32 boxes out as four rows of eight.
			GridLayout gridLayout3 = new GridLayout(8, false);
			SWTTools.configureLayout(gridLayout3, false);
			innerContainer.setLayout(gridLayout3);
			dayButtons = new ArrayList<Button>();
			for (int i = 1; i <= 32; i++) {
				int daynumber;
				String label;
				if (i == 32) {
					// ONE more, for the last day
					daynumber = -1;
					label = Msg.getString("MonthlyTriggerControl.label.last");
				} else {
					daynumber = i;
					label = String.valueOf(daynumber);
				}
				Button button = new Button(innerContainer, SWT.CHECK);
				button.setText(label);
				// The boxed day number is matched by Integer equality in createTrigger and
				// initializeFromTrigger, so the -1 entry round-trips like any other day.
				button.setData(daynumber);
				dayButtons.add(button);
			}
		}
	}

	@Override
	public MonthlyTriggerFactory createTrigger() {
		MonthlyTriggerFactory triggerFactory = new MonthlyTriggerFactory();
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(timeText.getSelection());
		// The date part of the selection is dropped and the fields are read in the default time
		// zone. For example, a selection at 14:30:05 on any date yields hour 14, minute 30 and
		// second 5.
		triggerFactory.setHour(c.get(Calendar.HOUR_OF_DAY));
		triggerFactory.setMinute(c.get(Calendar.MINUTE));
		triggerFactory.setSecond(c.get(Calendar.SECOND));
		Set<Integer> set = new HashSet<Integer>();
		for (Button button : dayButtons) {
			if (button.getSelection()) {
				Integer daynumber = (Integer) button.getData();
				set.add(daynumber);
			}
		}
		triggerFactory.setDays(set);
		return triggerFactory;
	}

	@Override
	public void initializeFromTrigger(MonthlyTriggerFactory triggerFactory) {
		// Starts from the current moment and overwrites only hour, minute and second, so the
		// picker shows today's date at the stored time.
		GregorianCalendar c = new GregorianCalendar();
		c.set(Calendar.HOUR_OF_DAY, triggerFactory.getHour());
		c.set(Calendar.MINUTE, triggerFactory.getMinute());
		c.set(Calendar.SECOND, triggerFactory.getSecond());
		timeText.setSelection(c.getTime());
		Set<Integer> set = triggerFactory.getDays();
		for (Button button : dayButtons) {
			Integer daynumber = (Integer) button.getData();
			// Every box is either checked or cleared here, so no selection from an earlier trigger
			// survives.
			button.setSelection(set.contains(daynumber));
		}
	}

	@Override
	public boolean isComplete() {
		// Needs at least one checked day and a selected time. pageCommit calls this before
		// createTrigger.
		boolean anySelected = false;
		for (Button button : dayButtons) {
			if (button.getSelection()) {
				anySelected = true;
				break;
			}
		}
		if (!anySelected) {
			return false;
		}
		if (timeText.getSelection() == null) {
			return false;
		}
		return true;
	}

}
