/*
 * JUnit runner that turns each public @StressTest method into repeated, overlapping load runs. For
 * each such method it copies every annotation element into a ThreadPoolConfiguration. It then
 * submits one MultiTestRunnable per repeat to a pool big enough to run them all at once, and waits
 * for that pool before moving to the next method.
 */
package com.altanor.stress;

import com.altanor.stress.threading.MultiTestRunnable;
import com.altanor.stress.threading.ThreadPoolConfiguration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;

public class StressRunner extends Runner{

    private ExecutorService executor;
    private final Class testClass;

    public StressRunner(Class testClass){
        this.testClass = testClass;
    }

    @Override
    public Description getDescription() {
        return Description.createTestDescription(this.testClass, "Stresstest runner");
    }

    @Override
    public void run(RunNotifier rn) {
        System.out.println("running StressRunner tests: " + this.testClass);
        try {

            // One instance, made through the public no-argument constructor, is shared by every
            // method and every repeat.
            Object testObject = testClass.newInstance();

            for(Method method : testClass.getMethods()){
                if(method.isAnnotationPresent(StressTest.class)){

                    ThreadPoolConfiguration config = new ThreadPoolConfiguration();

                    //get annotation and parse its properties per type
                    StressTest testDetails = method.getAnnotation(StressTest.class);

                    //invoke all the methods of the annotation class
                    for( Method m : StressTest.class.getDeclaredMethods()){

                        String name = m.getName();
                        // Each element yields its boxed value (Integer, Double, Long, Class array
                        // or Level), and later casts depend on these types.
                        Object value = m.invoke(testDetails);

                        config.put(name, value);

                    }
                    //allows the multiple repeat of a stress test
                    int repeats = (int)config.get("repeat");
                    // A repeat of zero or less makes this throw IllegalArgumentException, which
                    // the catch below wraps in a RuntimeException.
                    this.executor = Executors.newFixedThreadPool(repeats);
                    // The count is decremented before use, so repeat 3 gives task numbers 2, 1 and
                    // 0; the interval is slept before the first task as well.
                    while (repeats-- > 0) {
                        //build the runnable to do the test
                        MultiTestRunnable task = new MultiTestRunnable(rn, config, testObject, 
                            method, this.testClass, repeats);

                        //wait the repeat interval, spawn the task thread
                        Thread.sleep((long)config.get("repeatInterval"));
                        this.executor.submit(task);

                    }
                    this.executor.shutdown();
                    boolean graceful = this.executor.awaitTermination(1, TimeUnit.DAYS);
                    if (!graceful){
                        executor.shutdownNow();
                    }
                    
                }
            }

        } catch (IllegalArgumentException | InvocationTargetException | IllegalAccessException
                 | InstantiationException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
    
}
