/*
 * Opens a path in the desktop file explorer through one launcher picked when the class loads: on
 * Windows, one that starts an explorer process; elsewhere, one that only reports that no explorer
 * is available.
 */
package com.rentatix.tools.desktop;

import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.system.SystemTools;

import java.io.IOException;

public class ExplorerLauncher {
	
    private static ISwitchExplorerLauncher switchExplorerLauncher;
    
    
    static {
        if (SystemTools.isWindows()) {
            switchExplorerLauncher = new WindowsExplorerLauncher();
        } else {
        	switchExplorerLauncher = new NullExplorerLauncher();
        }

    }
	
	public void launch(String url) {
		switchExplorerLauncher.launch(url);		
	}
	

    interface ISwitchExplorerLauncher {
        void launch(String url);

    }
    
    static class WindowsExplorerLauncher implements ISwitchExplorerLauncher {

        @Override
        public void launch(String url) {
        	ProcessBuilder builder = new ProcessBuilder("explorer", "/e", ",", url);
        	
             try {
				// The process is not waited on, so launch returns at once and its exit status is
				// never checked.
				builder.start();
			} catch (IOException e) {
				Reporter.get().reportError("Fehler", "Explorer Aufruf musslungen", e, 0);
			}

        }

    }
    
    static class NullExplorerLauncher implements ISwitchExplorerLauncher {

        @Override
        public void launch(String url) {
        	// Nothing is launched on this platform; the reporter only shows a message.
        	Reporter.get().reportMessage("Fehler", "Explorer not available", 0);
        }

    }

}
