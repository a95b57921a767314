/*
 * Builds and shows a single application-modal about window whose look comes from application
 * preferences. The static show method keeps one instance and opens a new one only once the
 * previous shell is gone. open creates the shell and background color, loads the background image,
 * sizes the shell around it and centers it. It then asks the widget definition registry for left,
 * center and right regions and builds one composite per non-empty region through createComposite.
 * createComposite reads the img and bgColor fields that open sets first, so it must run after
 * them; the color is released when the shell is disposed.
 */
package com.rentatix.application.common;

import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.IWidgetDefinitionContainer;
import com.rentatix.claptz.common.widget.WidgetDefinitionRegistry;

import de.obvara.app.application.Application;
import de.obvara.app.application.IApplication;
import de.obvara.swt.context.IShellProvider;
import de.obvara.tools.component.ExceptionHandler;
import de.obvara.tools.event.wrapper.RequestEvent;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.ConverterException;
import de.obvara.tools.swt.SWTTools;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public class AboutDialog implements IShellProvider {

	/**
	 * Preference key for the classpath path of the background image; read only once by
	 * getAboutBackgroundPath.
	 */
	public static final String PREF_PATHABOUTBG = "pathAboutBg"; //$NON-NLS-1$

	/**
	 * Preference key for the background color string, which Converter turns into an int array
	 * whose first three entries are used as red, green and blue.
	 */
	public static final String PREF_COLORABOUTBG = "colorAboutBg"; //$NON-NLS-1$

	/**
	 * Preference key for the vertical offset of the region composites from the shell's bottom
	 * edge; negative values lift them above it.
	 */
	public static final String PREF_MARGIN_BOTTOM = "marginBottom"; //$NON-NLS-1$

	/**
	 * The instance handed out by show; replaced only when it is null or its shell is disposed.
	 */
	private static AboutDialog aboutDialog;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Show the about dialog. Only one instance in this application context is
	 * allowed.
	 * 
	 */
	public static void show() {
		// A live dialog is left as it is, so repeated calls neither open a second window nor move
		// the existing one.
		if ((aboutDialog == null) || aboutDialog.isDisposed()) {
			aboutDialog = new AboutDialog();
			aboutDialog.open();
		}
	}

	private String aboutBackgroundPath;

	private Shell aboutShell;

	/**
	 * First frame of the background image, or null when the resource is missing; createComposite
	 * also reads it to paint each region's slice.
	 */
	private Image img;

	/**
	 * Color for links and buttons, created in open and disposed by the shell's dispose listener.
	 */
	private Color bgColor;

	public AboutDialog() {
		super();
	}

	protected Composite createComposite(final Composite parent,
			final IWidgetDefinition widgetDefinition) {
		// The composite goes onto the shell itself; parent serves only as the target for forwarded
		// paint events.
		Composite buttons = new Composite(aboutShell, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		buttons.setLayout(layout);
		// Paint events reaching the composite are re-sent to parent so that listeners there see
		// them too.
		buttons.addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event e) {
				parent.notifyListeners(e.type, e);
			}

		});

		// Copies the part of the image lying under the composite's bounds to the composite's
		// origin, so the background looks continuous. Example: bounds at 10,150 with size 80x30
		// copy the image rectangle from 10,150 to 90,180 into 0,0.
		PaintListener listener = new PaintListener() {
			public void paintControl(PaintEvent e) {
				Rectangle clientArea = buttons.getBounds();
				e.gc.drawImage(img, clientArea.x, clientArea.y,
						clientArea.width, clientArea.height, 0, 0,
						clientArea.width, clientArea.height);
			}
		};
		// Without an image the composite inherits the shell background instead of painting one.
		if (img == null) {
			buttons.setBackgroundMode(SWT.INHERIT_DEFAULT);
		} else {
			buttons.addPaintListener(listener);
		}

		IWidgetDefinition[] widgets = widgetDefinition.getWidgetDefinitions();
		for (int i = 0; i < widgets.length; i++) {
			final IWidgetDefinition wd = widgets[i];
			String type = wd.getType();
			SelectionAdapter adapter = new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Any exception while building the event or invoking, a null callback
					// included, goes to the shared ExceptionHandler instead of propagating out of
					// the listener.
					IMethodHandler callback = wd.getCallback("select"); //$NON-NLS-1$
					try {
						RequestEvent event = new RequestEvent(
								AboutDialog.this);
						Args args = Args.create();
						// The same RequestEvent is offered three ways: as a facade under event,
						// and unwrapped under jevent and jEvent.
						args.put("event", FacadeTools.createFacade(event)); //$NON-NLS-1$
						args.put("jevent", event); //$NON-NLS-1$
						args.put("jEvent", event); //$NON-NLS-1$
						callback.invoke(AboutDialog.this, args);
					} catch (Exception ex) {
						ExceptionHandler.get().handleException(ex);
					}
				}

			};
			// Definitions of type label become Links at natural size; every other type becomes a
			// Button stretched to the column width.
			if ("label".equals(type)) { //$NON-NLS-1$
				Link link = new Link(buttons, SWT.NONE);
				link.setText(wd.getLabel());
				link.addSelectionListener(adapter);
				link.setBackground(bgColor);
				GridData gridData = new GridData(SWT.NONE, SWT.NONE, false,
						false);

				link.setLayoutData(gridData);
			} else {
				Button button = new Button(buttons, SWT.NONE);
				button.setText(wd.getLabel());
				button.addSelectionListener(adapter);
				button.setBackground(bgColor);
				GridData gridData = new GridData(SWT.FILL, SWT.NONE, true,
						false);
				button.setLayoutData(gridData);
			}
		}
		return buttons;
	}

	public void dispose() {
		// Does nothing before open or once the shell is gone; disposing fires the listener that
		// frees bgColor.
		if ((aboutShell != null) && !aboutShell.isDisposed()) {
			aboutShell.dispose();
		}
	}

	/**
	 * Returns the aboutBackgroundPath. If none is set, it is taken from the
	 * application preferences, falling back to a default image.
	 * 
	 * @return Returns the aboutBackgroundPath.
	 */
	public String getAboutBackgroundPath() {
		// Resolved once and cached. A value set through setAboutBackgroundPath wins over the
		// preference, and setting it back to null makes the next call look the preference up
		// again.
		if (aboutBackgroundPath == null) {
			String result = "/images/splash.png"; //$NON-NLS-1$
			IApplication application = Application.get();
			if (application instanceof IPreferencesSupport) {
				result = ((IPreferencesSupport) application).getPreferences()
						.get(PREF_PATHABOUTBG, result);
			}
			aboutBackgroundPath = result;
		}
		return aboutBackgroundPath;
	}

	/**
	 * Read from preferences on every call, not cached.
	 */
	protected int[] getBackgroundColor() {
		String color = "190;225;99"; //$NON-NLS-1$
		IApplication application = Application.get();
		if (application instanceof IPreferencesSupport) {
			color = ((IPreferencesSupport) application).getPreferences().get(
					PREF_COLORABOUTBG, color);
		}
		return Converter.asIntArray(color);
	}

	protected int getMarginBottom() {
		String bottom = "-15"; //$NON-NLS-1$
		IApplication application = Application.get();
		if (application instanceof IPreferencesSupport) {
			bottom = ((IPreferencesSupport) application).getPreferences().get(
					PREF_MARGIN_BOTTOM, bottom);
		}
		// An unparseable preference falls back to the same -15 default.
		try {
			return Converter.asInteger(bottom);
		} catch (ConverterException e) {
			return -15;
		}
	}

	public Shell getShell() {
		return aboutShell;
	}

	/**
	 * True before the first open as well as after disposal, which is what lets show create a fresh
	 * dialog.
	 */
	public boolean isDisposed() {
		return (aboutShell == null) || aboutShell.isDisposed();
	}

	public void open() {
		if ((aboutShell == null) || aboutShell.isDisposed()) {
			// Parented to the currently active shell and modal for the whole application, with
			// only a close button in the trim.
			aboutShell = new Shell(Display.getCurrent().getActiveShell(),
					SWT.APPLICATION_MODAL | SWT.CLOSE);
			SWTTools.configureShell(aboutShell);
			int[] c = getBackgroundColor();
			// Requires at least three entries from getBackgroundColor.
			bgColor = new Color(aboutShell.getDisplay(), c[0], c[1], c[2]);
			aboutShell.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					bgColor.dispose();
				}
			});
		}
		aboutShell.setLayout(new FormLayout());
		// Requires the running application to be a CommonApplication; its title fills the
		// localized window title.
		String la = ((CommonApplication) Application.get()).getTitle();
		aboutShell.setText(Msg.getString("AboutDialog.TitleAbout", new Object[] { la })); //$NON-NLS-1$

		// Size kept when no background image resource is found.
		aboutShell.setSize(300, 200);
		InputStream s = getClass().getResourceAsStream(
				getAboutBackgroundPath());
		if (s != null) {
			// Only the first frame is used, so an animated image shows as still.
			ImageData[] imagesData = new ImageLoader().load(s);
			img = new Image(aboutShell.getDisplay(), imagesData[0]);
			try {
				s.close();
			} catch (IOException e0) {
			}

			aboutShell.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					e.gc.drawImage(img, 0, 0);
				}
			});
			// calculate the border, so the client area will be the
			// bounds of the image...
			int trimWidth = aboutShell.getSize().x
					- aboutShell.getClientArea().width;
			int trimHeigth = aboutShell.getSize().y
					- aboutShell.getClientArea().height;
			// Grows the shell by its trim so the client area matches the image. Example: a 300x200
			// shell with a 290x170 client area has 10x30 trim, so a 400x250 image gives a 410x280
			// shell.
			aboutShell
					.setSize(img.getImageData().width + trimWidth,
							img.getImageData().height + trimHeigth);
		} else {
			aboutShell.setBackground(aboutShell.getDisplay().getSystemColor(
					SWT.COLOR_WHITE));
		}

		// center about on the primary monitor
		Point size = aboutShell.getSize();
		Monitor parenMonitor = aboutShell.getDisplay().getPrimaryMonitor();
		Rectangle rect = parenMonitor.getClientArea();
		// Uses only the monitor client area's width and height. Example: a 410x280 shell on a
		// 1920x1080 area lands at 755,400.
		aboutShell.setLocation((rect.width - size.x) / 2,
				(rect.height - size.y) / 2);

		IWidgetDefinitionContainer container = WidgetDefinitionRegistry.get();
		IWidgetDefinition left = container
				.getWidgetDefinition("com.rentatix.widget.dialog.about/content/left"); //$NON-NLS-1$
		IWidgetDefinition center = container
				.getWidgetDefinition("com.rentatix.widget.dialog.about/content/center"); //$NON-NLS-1$
		IWidgetDefinition right = container
				.getWidgetDefinition("com.rentatix.widget.dialog.about/content/right"); //$NON-NLS-1$
		int bottomMargin = getMarginBottom();
		// Each region gets a composite only when its definition is not empty.
		if (!left.isEmpty()) {
			Composite composite = createComposite(aboutShell, left);
			FormData formData = new FormData();
			// All regions share this bottom offset; with the -15 default the bottom edge sits 15
			// pixels above the shell's client bottom.
			formData.bottom = new FormAttachment(100, bottomMargin);
			formData.left = new FormAttachment(0, 10);
			composite.setLayoutData(formData);
		}
		if (!center.isEmpty()) {
			Composite composite = createComposite(aboutShell, center);
			FormData formData = new FormData();
			formData.bottom = new FormAttachment(100, bottomMargin);
			// The center region spans from 33% plus 5 to 66% minus 5 of the width; with a
			// 400-pixel client area that is 137 to 259.
			formData.left = new FormAttachment(33, 5);
			formData.right = new FormAttachment(66, -5);
			composite.setLayoutData(formData);
		}
		if (!right.isEmpty()) {
			Composite composite = createComposite(aboutShell, right);
			FormData formData = new FormData();
			formData.bottom = new FormAttachment(100, bottomMargin);
			// The right region is pinned 10 pixels from the right edge, mirroring the left
			// region's 10-pixel inset.
			formData.right = new FormAttachment(100, -10);
			composite.setLayoutData(formData);
		}
		aboutShell.open();
	}

	/**
	 * Set the aboutBackgroundPath.
	 * 
	 * @param aboutBackgroundPath
	 *            The aboutBackgroundPath to set.
	 */
	public void setAboutBackgroundPath(final String aboutBackgroundPath) {
		// Takes effect at the next open, which reads the path when loading the image.
		this.aboutBackgroundPath = aboutBackgroundPath;
	}
}
