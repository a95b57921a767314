/*
 * Supplies the detail viewer factory whose view part processor is a new SignatureInfo bound to
 * this factory. getResultType reports that same class, and ID is the class name.
 */
package com.rentatix.security.app.validation.info;

import com.rentatix.application.processor.DetailViewerFactory;
import com.rentatix.application.processor.ViewPartProcessor;

import de.obvara.tools.functor.IArgs;

public class SignatureInfoFactory extends DetailViewerFactory {

	public final static String ID = SignatureInfoFactory.class.getName();
	
	@Override
	protected ViewPartProcessor basicCreateViewPartProcessor(IArgs args) {
		return new SignatureInfo(this);
	}

	@Override
	public Class getResultType() {
		return SignatureInfo.class;
	}

}
