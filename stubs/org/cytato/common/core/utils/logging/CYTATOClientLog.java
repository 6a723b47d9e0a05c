/*
 * Stand-in for the framework's client-side log: configures log4j from the Properties it is given
 * and logs for the class it is given.
 */
package org.cytato.common.core.utils.logging;

import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public class CYTATOClientLog extends CYTATOLog {

	public CYTATOClientLog(Class<?> owner, Properties[] configurations) {
		super(owner);
		for (Properties configuration : configurations)
			PropertyConfigurator.configure(configuration);
	}
}
