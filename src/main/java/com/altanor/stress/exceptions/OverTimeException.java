/*
 * Thrown when worker threads outlast the configured duration limit.
 */
package com.altanor.stress.exceptions;

public class OverTimeException extends Exception {
    
}
