// Stand-in for AstroLib's NoInitException (com.mhuss.AstroLib), which no registry serves.
package com.mhuss.AstroLib;

/** Thrown when a result is asked for before its inputs were set. */
public class NoInitException extends Exception {
    public NoInitException(String message) {
        super(message);
    }
}
