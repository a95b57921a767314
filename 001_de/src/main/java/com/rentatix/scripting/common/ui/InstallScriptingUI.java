/*
 * Installs the scripting UI hooks once the object is constructed: a ScriptConsole as the
 * environment's console, and a permission query for script files. In silent mode the query returns
 * 0 without asking. Otherwise it opens a ScriptExecutionDialog on the UI thread and returns the
 * dialog's result code.
 */
package com.rentatix.scripting.common.ui;

import com.rentatix.scripting.common.IScriptPermissionQuery;
import com.rentatix.scripting.common.ScriptingEnvironment;

import de.obvara.tools.ui.Toolkit;

import java.io.File;

import javax.annotation.PostConstruct;

public class InstallScriptingUI {

	@PostConstruct
	public void perform() {
		ScriptingEnvironment.get().setConsole(new ScriptConsole());
		ScriptingEnvironment.get().setScriptPermissionQuery(
				new IScriptPermissionQuery() {

					public int queryExecution(final File file) {
						if (Toolkit.get().isSilent()) {
							return 0;
						}
						// A one-element array lets the runnable hand the dialog's code back, since
						// an anonymous class cannot assign a local variable; reading result[0]
						// afterwards relies on invokeNow having run the runnable before it
						// returns.
						final int[] result = new int[1];
						Toolkit.get().invokeNow(new Runnable() {
							public void run() {
								ScriptExecutionDialog dialog = new ScriptExecutionDialog(
										null, file);
								dialog.open();
								result[0] = dialog.getResult();
							}
						});
						return result[0];

					}
				});

	}

}
