/*
 * Builds a borderless, always-on-top tool shell under the given parent that shows a centered
 * title, a separator and read-only wrapped text, all in the info tooltip colors inside a one-pixel
 * black frame. The constructor builds the widgets at once but leaves the shell hidden until open()
 * is called. Moving the mouse onto the shell or the text area disposes the shell. After that,
 * open(), close() and dispose() do nothing, because shell has been set to null.
 */
package com.rentatix.claptz.tools.ui.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates a dialog without any decorations that shows a title and a text. It
 * closes as soon as the mouse enters it.
 */
public class InfoDisplay {

	/**
	 * Popup shell. It is null after dispose(), which turns later open() and dispose() calls into
	 * no-ops.
	 */
	private Shell shell;

	private Shell parent;

	private StyledText styledText;

	public InfoDisplay(Shell parent, String title, String content) {
		super();
		this.parent = parent;
		createUI(title, content);
	}

	public void close() {
		dispose();
	}

	protected void createUI(String title, String content) {
		// NO_FOCUS keeps the popup from taking keyboard focus from the parent, and the black
		// background shows through the one-pixel margins set below as a frame.
		shell = new Shell(parent, SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL | SWT.NO_TRIM);
		Display display = shell.getDisplay();
		shell.setBackground(display.getSystemColor(SWT.COLOR_BLACK));

		Point tmp = parent.getLocation();
		// Offset from the parent's top-left corner, e.g. a parent at (100, 50) puts the popup at
		// (120, 190).
		shell.setLocation(tmp.x + 20, tmp.y + 140);

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		shell.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false,
				false);
		shell.setLayoutData(gridData);
		Composite composite = new Composite(shell, SWT.NONE);
		layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 1;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		composite.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		Label titleLabel = new Label(composite, SWT.CENTER | 1);
		GridData gridData2 = new GridData(GridData.FILL_BOTH);
		gridData2.horizontalIndent = 1;
		gridData2.verticalIndent = 1;
		titleLabel.setLayoutData(gridData2);
		titleLabel.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		titleLabel.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		titleLabel.setText(title);

		final Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.CENTER);
		gridData2 = new GridData(GridData.FILL_BOTH);
		gridData2.horizontalIndent = 1;
		gridData2.verticalIndent = 1;
		separator.setLayoutData(gridData2);

		styledText = new StyledText(composite, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.LEFT);
		gridData2 = new GridData(GridData.FILL_BOTH);
		gridData2.horizontalIndent = 1;
		gridData2.verticalIndent = 1;
		styledText.setLayoutData(gridData2);
		styledText.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		styledText.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		styledText.setText(content);
		MouseTrackListener trackListener = new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				close();
			}
		};
		// Both widgets need the listener because mouse-track events go to the control under the
		// pointer, so the text area would otherwise hide the shell's enter event.
		shell.addMouseTrackListener(trackListener);
		styledText.addMouseTrackListener(trackListener);
		shell.pack();

	}

	public void dispose() {
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
			shell = null;
		}
	}

	public void open() {
		if (shell != null && !shell.isDisposed()) {
			shell.setVisible(true);
		}
	}

}
