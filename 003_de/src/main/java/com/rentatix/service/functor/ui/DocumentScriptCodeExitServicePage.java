/*
 * Code-exit page that applies only to services typed "Script", and fixes that type for every
 * viewer through getStaticType.
 */
package com.rentatix.service.functor.ui;

import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.service.functor.CodeExitService;
import de.obvara.tools.message.IMessageBundle;

public class DocumentScriptCodeExitServicePage extends
		DocumentCodeExitServicePage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public DocumentScriptCodeExitServicePage() {
		super(Msg.getString("DocumentScriptCodeExitServicePage.title")); //$NON-NLS-1$
	}

	@Override
	protected String getStaticType() {
		return "Script"; //$NON-NLS-1$
	}

	@Override
	public boolean supports(ISettingsContext context) {
		if (!super.supports(context)) {
			return false;
		}
		// The constant-first equals returns false for a null type, so untyped services go to the
		// Any page instead.
		return "Script".equals(((CodeExitService) context.getObject()) //$NON-NLS-1$
				.getType());
	}
}
