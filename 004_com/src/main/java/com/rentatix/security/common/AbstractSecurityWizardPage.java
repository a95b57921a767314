/*
 * Base for security wizard pages. It wraps the page body in a bordered, vertically scrolling area
 * and offers helpers for grid-layout composites and image loading. It also builds a certificate
 * button bar from the registered widget definition. Subclasses supply the scrolled content by
 * overriding createControlBodyScrolled; the default is an empty one-column composite.
 */
package com.rentatix.security.common;

import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.IWidgetItemCustomizer;
import com.rentatix.claptz.common.widget.WidgetDefinitionRegistry;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

public abstract class AbstractSecurityWizardPage<T extends CommonWizard>
		extends CommonWizardPage<T> {
	public static final String WIDGET_CERTIFICATE_BUTTONBAR = "com.rentatix.widget.dialog.certificates/buttonbar";

	public AbstractSecurityWizardPage(String title) {
		super(title);
	}

	public Widget createCertificateButtonbar(Composite parent) {
		IWidgetItemCustomizer customizer = new IWidgetItemCustomizer() {
			@Override
			public void customizeWidgetItem(IWidgetItem item) {
				// Items handed to this customizer receive this page under the attribute "context".
				item.setAttribute("context", AbstractSecurityWizardPage.this);
			}
		};
		IWidgetItem item = WidgetTools.build(
				null,
				parent,
				WidgetDefinitionRegistry.get().getWidgetDefinition(
						AbstractSecurityWizardPage.WIDGET_CERTIFICATE_BUTTONBAR),
				customizer);
		// The built item's implementation object is returned cast to Widget.
		return (Widget) item.getImpl();
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite rc = new Composite(parent, SWT.NONE);
		// A one-column grid on the outer composite lets the scrolled area fill and grab all space
		// through its GridData.
		GridLayoutTools.applyLayout(rc, 1, false);

		ScrolledComposite scrolled = new VerticallyScrolledComposite(rc,
				SWT.BORDER);
		// The body is created with the scrolled composite as parent before it is set as its
		// content.
		Control body = createControlBodyScrolled(scrolled);
		scrolled.setContent(body);
		scrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		return rc;
	}

	protected Control createControlBodyScrolled(Composite parent) {
		return createGridLayoutComposite(parent, 1, true);
	}

	protected Composite createGridLayoutComposite(Composite parent,
			int columns, boolean equalWidth) {
		Composite rc = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(rc, columns, equalWidth);
		return rc;
	}

	protected ImageDescriptor createImageDescriptor(final String imageName) {
		// The image data is loaded anew through loadImage each time getImageData is called.
		return new ImageDescriptor() {
			@Override
			public ImageData getImageData() {
				return loadImage(imageName).getImageData();
			}
		};
	}

	protected Image loadImage(String imageName) {
		ClassLoader loader = getClass().getClassLoader();
		// Display.getCurrent is null off the UI thread; the image is requested at extra-large size
		// from this page class and its class loader.
		Display display = Display.getCurrent();
		return SWTTools.getImage(imageName, getClass(), loader,
				EnumIconSize.XLARGE, display, true);
	}
}
