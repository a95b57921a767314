/*
 * Holds the logger shared by the font replacer classes.
 */
package com.rentatix.pdf.processor.fontreplacer;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);
	
}
