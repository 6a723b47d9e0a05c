/*
 * Stand-in for the framework's base security manager, which callers subclass.
 */
package org.cytato.common.core.security;

public abstract class CYTATOSecurityManagerImpl implements CYTATOSecurityManager {
}
