/*
 * A single yes-or-no check, stored per platform name in ValidatorRegistry.
 */
package com.qihoo.socialize;

public interface Validator {
    boolean isValid();
}
