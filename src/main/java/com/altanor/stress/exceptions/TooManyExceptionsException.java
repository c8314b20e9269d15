/*
 * Thrown when non-allowed exceptions per thread exceed the configured errorMargin.
 */
package com.altanor.stress.exceptions;

public class TooManyExceptionsException extends Exception {
    
}
