/*
 * Thrown when a counted exception's simple name matches a prohibitedExceptions entry.
 */
package com.altanor.stress.exceptions;

public class ProhibitedExceptionThrownException extends Exception {

    public ProhibitedExceptionThrownException(){
        super();
    }
    
}
