package de.obvara.swt.viewer.common;

import de.obvara.tools.range.IRangeContext;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Chooses a page range: all pages, the first, the last, the current page or a range typed by the
 * user (such as "1,3-5"). Which choices are offered is given by the option flags. The value is
 * the range as a string ("all", "first", "last", "current" or the typed range).
 */
public class RangeViewer extends Viewer<String> {

	public static final int OPTION_ALL = 1;

	public static final int OPTION_FIRST = 2;

	public static final int OPTION_LAST = 4;

	public static final int OPTION_CURRENT = 8;

	public static final int OPTION_RANGE = 16;

	private static final String RANGE = "range";

	private Map<String, Button> buttons;

	private IRangeContext rangeContext;

	private Text rangeText;

	private int options;

	public RangeViewer(Composite parent, int style, int options) {
		super(parent, style, Integer.valueOf(options));
	}

	private void addChoice(Composite composite, final String key, String label, int flag) {
		if ((options & flag) == 0) {
			return;
		}
		Button button = new Button(composite, SWT.RADIO);
		button.setText(label);
		button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false,
				RANGE.equals(key) ? 1 : 2, 1));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Radio buttons also fire when deselected; only the newly selected one updates the
				// value.
				if (((Button) e.widget).getSelection()) {
					updateModel();
					updateRangeEnablement();
					triggerValueChanged();
				}
			}
		});
		buttons.put(key, button);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		for (Map.Entry<String, Button> entry : buttons.entrySet()) {
			if (entry.getValue().getSelection()) {
				// The range choice yields the typed text, the others their key. With no button
				// selected the value stays unchanged.
				basicSetValue(RANGE.equals(entry.getKey()) ? rangeText.getText().trim() : entry
						.getKey());
				return;
			}
		}
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		String value = basicGetValue();
		// Null shows as all.
		String key = value == null ? "all" : value.trim().toLowerCase();
		// A value that is no key, such as "1,3-5", is a typed range. If range is not offered, the
		// first offered choice is selected instead. At least one option must be set, as next()
		// needs an offered choice.
		if (!buttons.containsKey(key) || RANGE.equals(key)) {
			key = buttons.containsKey(RANGE) ? RANGE : buttons.keySet().iterator().next();
		}
		for (Map.Entry<String, Button> entry : buttons.entrySet()) {
			entry.getValue().setSelection(entry.getKey().equals(key));
		}
		if (rangeText != null) {
			// The typed text is shown only when the range choice is selected.
			rangeText.setText(RANGE.equals(key) && value != null ? value : "");
		}
		updateRangeEnablement();
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		addChoice(composite, "all", PACKAGE.Messages.getString("RangeViewer.All"), OPTION_ALL);
		addChoice(composite, "first", PACKAGE.Messages.getString("RangeViewer.First"),
				OPTION_FIRST);
		addChoice(composite, "last", PACKAGE.Messages.getString("RangeViewer.Last"), OPTION_LAST);
		addChoice(composite, "current", PACKAGE.Messages.getString("RangeViewer.Current"),
				OPTION_CURRENT);
		addChoice(composite, RANGE, PACKAGE.Messages.getString("RangeViewer.Range"),
				OPTION_RANGE);
		if (buttons.containsKey(RANGE)) {
			rangeText = new Text(composite, SWT.BORDER | SWT.SINGLE);
			rangeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			rangeText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					if (!isUpdating()) {
						updateModel();
						triggerValueChanged();
					}
				}
			});
		}
		return composite;
	}

	@Override
	protected String defaultValue() {
		return "all";
	}

	public IRangeContext getRangeContext() {
		return rangeContext;
	}

	@Override
	public String getValue() {
		updateModel();
		return super.getValue();
	}

	@Override
	protected void initMemberVariables(Object... args) {
		super.initMemberVariables(args);
		// Insertion order keeps the choices in the order of createControl, which decides the
		// fallback in basicUpdateView.
		buttons = new LinkedHashMap<String, Button>();
		options = args.length > 0 && args[0] instanceof Integer ? (Integer) args[0]
				: OPTION_ALL | OPTION_RANGE;
	}

	/**
	 * @return <code>true</code> if the value names valid pages of the range context (always
	 *         without context)
	 */
	public boolean isValidRange() {
		String value = getValue();
		// Named choices need no page check.
		if (rangeContext == null || value == null || buttons.containsKey(value)) {
			return true;
		}
		for (String part : value.split(",")) {
			// Limit -1 keeps empty bounds, so "3-" gives "3" and "". The empty one is skipped, so
			// an open end is not checked.
			String[] bounds = part.trim().split("-", -1);
			try {
				for (String bound : bounds) {
					if (bound.trim().length() == 0) {
						continue;
					}
					int page = Integer.parseInt(bound.trim());
					// For example, "1,3-5" with pages 1 to 4 fails at 5.
					if (page < rangeContext.getMin() || page > rangeContext.getMax()) {
						return false;
					}
				}
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The pages of the document, for checking a typed range.
	 */
	public void setRangeContext(IRangeContext rangeContext) {
		this.rangeContext = rangeContext;
	}

	protected void updateRangeEnablement() {
		if (rangeText != null) {
			Button range = buttons.get(RANGE);
			// range is non-null here, since rangeText exists only with the range choice.
			rangeText.setEnabled(isEnabled() && range.getSelection());
		}
	}

}
