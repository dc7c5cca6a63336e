// Stand-in for AstroLib's TimePair (com.mhuss.AstroLib), which no registry serves: the members AstroTimes calls.
package com.mhuss.AstroLib;

/** Two times as fractions of a day; negative where the event does not happen. */
public class TimePair {
    public double a;
    public double b;

    public TimePair(double a, double b) {
        this.a = a;
        this.b = b;
    }
}
