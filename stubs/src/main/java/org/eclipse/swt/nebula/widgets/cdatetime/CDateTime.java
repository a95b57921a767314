// Stands in for org.eclipse.swt.nebula.widgets.cdatetime.CDateTime of the (old) Eclipse Nebula
// widgets, which are published only through p2 update sites, not a Maven registry. This plain
// version shows a date field and a time field; the style and format values are kept but not
// interpreted.
package org.eclipse.swt.nebula.widgets.cdatetime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;

/**
 * A field for a date and time of day; {@link #getSelection()} is null until a value is set.
 */
public class CDateTime extends Composite {

	private final DateTime date;

	private final DateTime time;

	private final List<ModifyListener> modifyListeners = new ArrayList<>();

	private final List<SelectionListener> selectionListeners = new ArrayList<>();

	private int format;

	private boolean selected;

	public CDateTime(Composite parent, int style) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		date = new DateTime(this, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
		time = new DateTime(this, SWT.TIME | SWT.BORDER);
		date.addListener(SWT.Selection, this::changed);
		time.addListener(SWT.Selection, this::changed);
	}

	public void addModifyListener(ModifyListener listener) {
		modifyListeners.add(listener);
	}

	public void addSelectionListener(SelectionListener listener) {
		selectionListeners.add(listener);
	}

	private void changed(Event event) {
		selected = true;
		Event copy = new Event();
		copy.widget = this;
		copy.display = getDisplay();
		copy.type = SWT.Modify;
		for (ModifyListener listener : new ArrayList<>(modifyListeners)) {
			listener.modifyText(new ModifyEvent(copy));
		}
		copy.type = SWT.Selection;
		for (SelectionListener listener : new ArrayList<>(selectionListeners)) {
			listener.widgetSelected(new SelectionEvent(copy));
		}
	}

	public int getFormat() {
		return format;
	}

	public Date getSelection() {
		if (!selected) {
			return null;
		}
		GregorianCalendar c = new GregorianCalendar(date.getYear(), date.getMonth(), date.getDay(), time.getHours(),
				time.getMinutes(), time.getSeconds());
		return c.getTime();
	}

	public void removeModifyListener(ModifyListener listener) {
		modifyListeners.remove(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		selectionListeners.remove(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		date.setEnabled(enabled);
		time.setEnabled(enabled);
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public void setSelection(Date selection) {
		selected = selection != null;
		if (selection != null) {
			GregorianCalendar c = new GregorianCalendar();
			c.setTime(selection);
			date.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			time.setTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		}
	}

}
