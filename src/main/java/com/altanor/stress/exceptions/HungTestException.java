/*
 * Thrown when a round with no time limit outlasts its one-hour wait.
 */
package com.altanor.stress.exceptions;

public class HungTestException extends Exception {
    
}
