/*
 * Severity of a stress test; only SERIOUS failures reach JUnit as failures.
 */
package com.altanor.stress;

public enum Level { 

    DIAGNOSTIC, SERIOUS

}
