/*
 * Abstract wizard factory base that adds no members of its own.
 */
package com.rentatix.claptz.common.document.wizard;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;

public abstract class CommonDocumentWizardFactory extends CommonWizardFactory {

}
