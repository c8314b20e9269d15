/*
 * Runs one repeat of a stress test: it builds a fresh ThreadPool from the shared configuration,
 * reports start and finish to JUnit under a numbered identifier, and runs the workers through
 * spawn. A failure from spawn goes to failTest, and the results are printed and the pool stopped
 * either way. Concurrent repeats share the RunNotifier and the test object.
 */
package com.altanor.stress.threading;

import com.altanor.stress.exceptions.HungTestException;
import com.altanor.stress.exceptions.OverTimeException;
import com.altanor.stress.exceptions.ProhibitedExceptionThrownException;
import com.altanor.stress.exceptions.TooManyExceptionsException;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.runner.Description;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;

public class MultiTestRunnable implements Runnable {

    private final RunNotifier rn;

    private final ThreadPoolConfiguration config;
    private final Object testObject;
    private final Method method;
    private final Class testClass;

    private final int number;

    public MultiTestRunnable(RunNotifier rn, ThreadPoolConfiguration config, Object testObject, 
        Method method, Class testClass, int number){

        this.config =  config;
        this.testClass = testClass;
        this.testObject = testObject;
        this.method = method;
        this.number = number;
        this.rn = rn;

    }

    @Override
    public void run() {
        ThreadPool tp = new ThreadPool(config);
        Packer p = new Packer(method, testObject);

        // Adding one turns the count-down number into labels running from repeat down to 1.
        String identifier = method.getName() + " (" + (number + 1) + ")";

        this.rn.fireTestStarted(Description.createTestDescription(testClass, identifier));
        System.out.println("### RUNNING TEST: " + identifier);
        System.out.println("#############################################"
									+ "##########");
        try {
            tp.spawn(p);
        } catch (HungTestException | OverTimeException | TooManyExceptionsException
                 | ProhibitedExceptionThrownException ex) {
            failTest(rn,ex,identifier,config);
        } catch (InterruptedException ex) {
            Logger.getLogger(MultiTestRunnable.class.getName()).log(Level.SEVERE, null, ex);
            failTest(rn,ex,identifier,config);
            // Restores the interrupt status so the pool thread running this task still sees it.
            Thread.currentThread().interrupt();
        }

        System.out.println(tp.getResults());
        System.out.println("#############################################"
									+ "##########");

        System.out.println("");

        // Shuts the worker pool down if spawn returned before doing so.
        tp.stop();
        
        this.rn.fireTestFinished(Description.createTestDescription(testClass, identifier));

    }

    private void failTest(RunNotifier rn, Exception ex, String description, ThreadPoolConfiguration config){

        // The name is fully qualified because Level here is the java.util.logging import.
        com.altanor.stress.Level type = (com.altanor.stress.Level)config.get("type");
        switch (type) {
            // Only SERIOUS reports a JUnit failure; DIAGNOSTIC tests just print their results.
            case SERIOUS:
                rn.fireTestFailure(new Failure(
                        Description.createTestDescription(this.testClass,description), ex));
                break;
            default:
                break;
        }

    }
}
