/*
 * Stand-in for the framework's security manager; the stand-in ports carry no credentials.
 */
package org.cytato.common.core.security;

public interface CYTATOSecurityManager {

	boolean isSecurityEnabled();
}
