package com.rentatix.application.processor;

import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.ui.IComponentProvider;

import org.eclipse.swt.graphics.Point;

/**
 * Model for an SWTDialog: supplies window style, size and which buttons the dialog shows.
 */
public interface IDialog extends INotificationSupport, IPresentationSupport,
		IComponentProvider<IComponent, IComponent> {

	public IApplicationWindow getApplicationWindow();

	/**
	 * A null size lets the dialog compute its own initial size.
	 */
	public Point getInitialSize();

	/**
	 * The shell style for the receiver.
	 * 
	 * @return The style base flags.
	 */
	public int getShellStyle();

	public boolean isBlockOnOpen();

	/**
	 * <code>true</code> if there should be a cancel button available
	 * 
	 * @return <code>true</code> if there should be a cancel button available
	 */
	public boolean isCancelAvailable();

	/**
	 * Consulted only when there is no OK button; it then decides whether a Close button is shown.
	 */
	public boolean isCloseAvailable();

	/**
	 * <code>true</code> if there should be an ok button available
	 * 
	 * @return <code>true</code> if there should be an ok button available
	 */
	public boolean isOkAvailable();

	public void setApplicationWindow(IApplicationWindow applicationWindow);
}
