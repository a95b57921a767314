/*
 * Shows content as read-only, wrapped, vertically scrolling styled text built from the content's
 * toString. When setContent runs before createComponent it only stores the string, and
 * createComponent then writes it into the new widget. Later setContent calls update the widget
 * directly.
 */
package com.rentatix.application.aspect;

import com.rentatix.claptz.common.ui.swt.SWTComponent;

import de.obvara.app.activity.common.IComponent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

public class TextAspectRenderer extends AspectRenderer {

	String contentString;

	StyledText text;

	/**
	 * @see com.rentatix.application.aspect.AspectRenderer#createComponent(de.obvara.app.activity.common.IComponent)
	 */
	public void createComponent(IComponent parent) {
		Composite parentComposite = (Composite) parent.getImpl();
		text = new StyledText(parentComposite, SWT.BORDER | SWT.READ_ONLY
				| SWT.V_SCROLL | SWT.WRAP);
		setComponent(new SWTComponent(text));
		update();
	}

	/**
	 * @see com.rentatix.application.aspect.AspectRenderer#setContent(java.lang.Object)
	 */
	public void setContent(Object content) {
		// Null content becomes an empty string.
		contentString = (content == null) ? "" : content.toString();
		update();
	}

	protected void update() {
		// Before createComponent there is no widget, so the string is only kept.
		if (text == null) {
			return;
		}
		text.setText(contentString);
	}

}
