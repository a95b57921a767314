package com.rentatix.application.aspect.awt;

import com.rentatix.application.aspect.AspectRenderer;

import de.obvara.app.activity.awt.AWTComponent;
import de.obvara.app.activity.common.IComponent;

import javax.swing.JTextArea;

public class TextAspectRenderer extends AspectRenderer {
	String contentString;
	JTextArea text;

	public TextAspectRenderer() {

	}

	/**
	 * 
	 * @see AspectRenderer#createComponent(IComponent)
	 */
	@Override
	public void createComponent(IComponent parent) {
		text = new JTextArea();
		setComponent(new AWTComponent(text));
		update();
	}

	public void setContent(Object content) {
		// Null content is shown as an empty text area.
		contentString = content == null ? "" : content.toString();
		update();
	}

	protected void update() {
		// Content set before createComponent is applied when the text area is created.
		if (text == null) {
			return;
		}
		text.setText(contentString);
	}
}
