package com.ralsadex.common;

/**
 * Marks a class whose members are called by name (JavaScript interfaces, reflection) and must
 * keep their names through ProGuard.
 */
public interface NoNeedProguard {
}
