package com.altanor.stress;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention is needed so the runner can read the values by reflection. Exceptions are
 * matched by simple class name only.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface StressTest {

    //the number of threads to run
    int threads() default 50;

    //the time limit in ms for all the threads to finish,
    //if zero or less the test waits up to an hour
    double duration() default 60.0;

    //the highest allowed ratio of counted exceptions to threads
    double errorMargin() default .5;

    //the lowest and highest possible random delay in ms
    //before each thread invokes the test method
    long minimumDelay() default 0;
    /**
     * Must not be below minimumDelay, and the range must fit in an int.
     */
    long maximumDelay() default 0;

    //the delay in ms between the start of threads
    long taskCooldownMs() default 0;
    //nanosecond cooldown, is added to ms
    int taskCooldownNs() default 0;

    //the exceptions the thread is allowed to throw
    Class<?>[] allowedExceptions() default {};

    //exceptions that cause a test to fail. Optional, but obviously the failure is 
    //substantial when these are thrown
    Class<?>[] prohibitedExceptions() default {UnsupportedOperationException.class};

    //how many threadpools to run in parallel
    int repeat() default 1;

    //how long between the repeats of the test
    long repeatInterval() default 0;

    //if the test fails, what type of threat is that test?
    Level type() default Level.SERIOUS;

}
