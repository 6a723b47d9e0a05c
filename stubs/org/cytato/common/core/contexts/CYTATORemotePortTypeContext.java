/*
 * Stand-in for the framework's remote port context: hands the caller scope and, where given, the
 * timeout to the port, and returns that port.
 */
package org.cytato.common.core.contexts;

import org.apache.axis.client.Stub;
import org.cytato.common.core.scope.CYTATOScope;
import org.cytato.common.core.security.CYTATOSecurityManager;

public class CYTATORemotePortTypeContext {

	public static final String CALLER_SCOPE = "callerScope";

	public static <PORT> PORT getProxy(PORT port, CYTATOScope scope, CYTATOSecurityManager manager) {
		((Stub) port)._setProperty(CALLER_SCOPE, scope.toString());
		return port;
	}

	public static <PORT> PORT getProxy(PORT port, CYTATOScope scope, int timeout, CYTATOSecurityManager manager) {
		((Stub) port).setTimeout(timeout);
		return getProxy(port, scope, manager);
	}
}
