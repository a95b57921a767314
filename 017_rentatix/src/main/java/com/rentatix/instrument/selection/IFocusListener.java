package com.rentatix.instrument.selection;

/**
 * Callback for focus changes
 */
public interface IFocusListener {
	/**
	 * Called only after the focus actually changed.
	 */
	void focusChanged(FocusEvent event);
}
