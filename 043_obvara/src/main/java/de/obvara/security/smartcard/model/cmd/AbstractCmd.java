/*
 * Base for command handlers, giving them a shared logger and a required label.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.model.ICommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCmd implements ICommand {

	final static protected Logger Log = LoggerFactory
			.getLogger(AbstractCmd.class);

	@Override
	public int getCla() {
		// GenericCommand overrides this with its own class byte.
		return 0x00;
	}

	abstract public String getLabel();

}
