/*
 * Edits a weekly trigger as a time of day plus a set of weekdays, with an extra Daily box that
 * checks every day at once. Each day box carries its DayOfWeek as widget data. createTrigger
 * collects the checked days into a new WeeklyTriggerFactory, and initializeFromTrigger checks the
 * boxes for a factory's days. dayChanged and selectDaily keep the Daily box in step with the day
 * boxes, but only the day boxes reach the trigger. The TriggerControl constructor runs
 * createControl before any other method is called.
 */
package com.rentatix.service.scheduler;

import de.obvara.service.scheduler.trigger.DayOfWeek;
import de.obvara.service.scheduler.trigger.WeeklyTriggerFactory;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class WeeklyTriggerControl extends TriggerControl<WeeklyTriggerFactory> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Assigned in createControl, which the base constructor calls. These fields carry no
	 * initializer, because one would overwrite the widgets after super() returns.
	 */
	private CDateTime timeText;

	private List<Button> dayButtons;

	/**
	 * Kept out of dayButtons, so loops over the days never touch it and its state is never written
	 * to the trigger.
	 */
	private Button dailyButton;

	public WeeklyTriggerControl(Composite parent, int style) {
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
			group.setText(Msg.getString("WeeklyTriggerControl.label.time"));
			timeText = new CDateTime(group, 100663297);
			timeText.setFormat(16777216);
			timeText.setSelection(DateEnvironment.get().now());
		}
		{
			Group group = new Group(this, SWT.NULL);
			group.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
					false));
			GridLayout gridLayout2 = new GridLayout(1, false);
			SWTTools.configureLayout(gridLayout2, true);
			group.setLayout(gridLayout2);
			group.setText(Msg
					.getString("WeeklyTriggerControl.label.weekdays"));

			Composite innerContainer = new Composite(group, SWT.NULL);
			innerContainer.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					true, false));
			// Four columns, with the Daily box following the day boxes in the same grid.
			GridLayout gridLayout3 = new GridLayout(4, false);
			SWTTools.configureLayout(gridLayout3, false);
			innerContainer.setLayout(gridLayout3);
			dayButtons = new ArrayList<Button>();
			// One box per item of DayOfWeek.META, in the order that getItems returns them.
			for (DayOfWeek day : DayOfWeek.META.getItems()) {
				// Declared final so the listener below can pass this box to dayChanged.
				final Button button = new Button(innerContainer, SWT.CHECK);
				button.setText(day.getLabel());
				button.setData(day);
				button.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// SWT fires this after toggling a check box, so getSelection already shows
						// the new state.
						dayChanged(button);
					}
				});
				dayButtons.add(button);
			}
			dailyButton = new Button(innerContainer, SWT.CHECK);
			dailyButton.setText(Msg
					.getString("WeeklyTriggerControl.label.daily"));
			dailyButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Whatever the click did to Daily, selectDaily leaves it checked along with
					// every day box.
					selectDaily();
				}
			});
		}
	}

	@Override
	public WeeklyTriggerFactory createTrigger() {
		WeeklyTriggerFactory triggerFactory = new WeeklyTriggerFactory();
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(timeText.getSelection());
		// Only hour, minute and second of the selection are kept, read in the default time zone,
		// so the date part is dropped.
		triggerFactory.setHour(c.get(Calendar.HOUR_OF_DAY));
		triggerFactory.setMinute(c.get(Calendar.MINUTE));
		triggerFactory.setSecond(c.get(Calendar.SECOND));
		Set<DayOfWeek> set = new HashSet<DayOfWeek>();
		for (Button button : dayButtons) {
			if (button.getSelection()) {
				// The DayOfWeek objects go into a HashSet, so the trigger holds each checked day
				// once.
				DayOfWeek day = (DayOfWeek) button.getData();
				set.add(day);
			}
		}
		triggerFactory.setDays(set);
		return triggerFactory;
	}

	/**
	 * A null argument, as passed from initializeFromTrigger, is handled like a newly checked day.
	 * Daily is then checked if every day box is checked, and otherwise left as it is. Unchecking
	 * any day clears Daily. For example, with all days checked, unchecking one clears Daily, and
	 * checking it again sets Daily.
	 */
	protected void dayChanged(Button button) {
		if (button == null || button.getSelection()) {
			boolean allSelected = true;
			for (Button check : dayButtons) {
				if (!check.getSelection()) {
					allSelected = false;
					break;
				}
			}
			if (allSelected) {
				dailyButton.setSelection(true);
			}
		} else {
			dailyButton.setSelection(false);
		}
	}

	@Override
	public void initializeFromTrigger(WeeklyTriggerFactory triggerFactory) {
		GregorianCalendar c = new GregorianCalendar();
		// Starts from the current moment and replaces hour, minute and second, so the picker shows
		// today's date at the stored time.
		c.set(Calendar.HOUR_OF_DAY, triggerFactory.getHour());
		c.set(Calendar.MINUTE, triggerFactory.getMinute());
		c.set(Calendar.SECOND, triggerFactory.getSecond());
		timeText.setSelection(c.getTime());
		Set<DayOfWeek> set = triggerFactory.getDays();
		for (Button button : dayButtons) {
			DayOfWeek day = (DayOfWeek) button.getData();
			button.setSelection(set.contains(day));
		}
		// Brings the Daily box in line with the days just loaded.
		dayChanged(null);
	}

	@Override
	public boolean isComplete() {
		// Needs at least one checked day and a selected time. Daily does not count by itself,
		// though checking it also checks every day.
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

	protected void selectDaily() {
		// Checking every day here matches Daily. Unchecking a single day afterwards clears Daily
		// through dayChanged.
		dailyButton.setSelection(true);
		for (Button button : dayButtons) {
			button.setSelection(true);
		}
	}

}
