/*
 * One worker call: it sleeps a random delay, invokes the test method once on the shared test
 * object, and records its exception and duration in the ResultCounter.
 */
package com.altanor.stress.threading;

import com.altanor.stress.base.ResultCounter;

import java.lang.reflect.InvocationTargetException;
import java.util.Random;

public class DiagnosticRunnable implements Runnable {

    private static final Random ran = new Random();
    private final Packer p;
    private final long minimum, maximum;
    private final ResultCounter counter;

    public DiagnosticRunnable(ResultCounter counter, long minimum, long maximum, Packer p) {
        this.counter = counter;
        this.maximum = maximum;
        this.minimum = minimum;
        this.p = p;

    }

    @Override
    public void run() {
        
        // The delay is uniform over minimum..maximum inclusive; with both 0 the bound is 1, so
        // there is no delay.
        long t = minimum + ran.nextInt((int) (maximum - minimum + 1));
        try {
            Thread.sleep(t);
        } catch (InterruptedException e) {
            // An interrupted worker returns before invoking, so it is neither counted nor timed.
            return;
        } catch (Exception e) {
        }
        long start = System.nanoTime();
        try {
            this.p.method.invoke(this.p.testObject);
        } catch (InvocationTargetException ex) {
            counter.count(ex.getCause());
            return;
        } catch (Exception ex) {
            counter.count(ex);
            return;
        } finally{
            counter.trackTime(start, System.nanoTime());
        }

    }

}
