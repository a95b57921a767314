/*
 * Code-exit page for services whose type is neither "JavaScript" nor "Script", including services
 * with a null type. It passes no static type, so its viewers get the base null.
 */
package com.rentatix.service.functor.ui;

import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.service.functor.CodeExitService;
import de.obvara.tools.message.IMessageBundle;

public class DocumentAnyCodeExitServicePage extends
		DocumentCodeExitServicePage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public DocumentAnyCodeExitServicePage() {
		super(Msg.getString("DocumentAnyCodeExitServicePage.title")); //$NON-NLS-1$
	}

	@Override
	public boolean supports(ISettingsContext context) {
		if (!super.supports(context)) {
			return false;
		}
		// This cast is reached only after the base check passes. For example, type "Java" gives
		// true and "Script" gives false.
		String serviceType = ((CodeExitService) context.getObject()).getType();
		return serviceType == null
				|| !(serviceType.equals("JavaScript") || serviceType.equals("Script")); //$NON-NLS-1$//$NON-NLS-2$
	}
}
