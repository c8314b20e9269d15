/*
 * Runs one stress round: it submits the configured number of DiagnosticRunnable workers to a fixed
 * pool, waits within the time limit, then judges the exceptions they recorded. spawn signals a bad
 * round by throwing. getResults formats the elapsed time, margin and counts that spawn leaves
 * behind, so it is read after spawn.
 */
package com.altanor.stress.threading;

import com.altanor.stress.StressTest;
import com.altanor.stress.base.MapMapper;
import com.altanor.stress.base.ResultCounter;
import com.altanor.stress.exceptions.HungTestException;
import com.altanor.stress.exceptions.OverTimeException;
import com.altanor.stress.exceptions.ProhibitedExceptionThrownException;
import com.altanor.stress.exceptions.TooManyExceptionsException;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
    
    private final ExecutorService executor;
    private final ThreadPoolConfiguration config;
    private final ResultCounter counter;

    private long milliseconds;
    private double error_margin;
    private long startTime;

    public ThreadPool(ThreadPoolConfiguration configuration){
        this.config = configuration;
        this.executor = Executors.newFixedThreadPool((int)configuration.get("threads"));
        this.counter = new ResultCounter();
    }

    public void spawn(Packer p) throws InterruptedException, HungTestException,
            OverTimeException, TooManyExceptionsException,
            ProhibitedExceptionThrownException { 

        int threads = (int)this.config.get("threads");
        double duration = (double)this.config.get("duration");
        long minimum = (long)this.config.get("minimumDelay");
        long maximum = (long)this.config.get("maximumDelay");
        long iMs = (long)this.config.get("taskCooldownMs");
        int iNs = (int)this.config.get("taskCooldownNs");

        this.startTime = System.currentTimeMillis();
	    while(threads-- > 0) {
			// Sleeps iMs milliseconds plus iNs nanoseconds before each submission, including the
			// first; iNs must lie in 0..999999 or sleep throws IllegalArgumentException.
			Thread.sleep(iMs, iNs);
            this.executor.submit(new DiagnosticRunnable(counter,minimum, maximum,p));
		}

        setElapsedTime();
        // The limit counts from the first submission: duration 60.0 with 12 ms spent submitting
        // leaves 48 ms, and a zero or negative remainder makes awaitTermination return at once. A
        // duration of zero or less waits up to an hour instead.
        long time = (duration > 0) ? (long)(duration - this.milliseconds) : 1;
        TimeUnit unit = (duration > 0) ? TimeUnit.MILLISECONDS : TimeUnit.HOURS;
        this.executor.shutdown();
        boolean graceful = this.executor.awaitTermination(time, unit);
        if (!graceful){
            this.executor.shutdownNow();
            // Workers are interrupted and counts are still gathered for the report, but the
            // gathered verdict is dropped so the timeout exception is the one thrown.
            safeGatherResults();
            if (duration > 0) {
                throw new OverTimeException();
            }else{
                throw new HungTestException();
            }
        }else{
            gatherResults();
        }
        
    }

    private void setElapsedTime(){
        this.milliseconds = System.currentTimeMillis() - this.startTime;
    }

    private void gatherResults() throws TooManyExceptionsException, ProhibitedExceptionThrownException{
        this.error_margin = 0;
        // Elapsed time is refreshed here so the report includes the wait, not just submission.
        setElapsedTime();
        boolean pro = false;
        int threads = (int) this.config.get("threads");
        int total_exceptions = 0;
        Class<?>[] allowed = ((Class<?>[])this.config.get("allowedExceptions"));
        Class<?>[] prohibited = ((Class<?>[]) this.config.get("prohibitedExceptions"));
        for (Map.Entry<String, Integer> entry : this.counter.getCountMap().entrySet()) {
            String key = entry.getKey();
            Integer value = entry.getValue();

            if (!pro) {
                pro = listHasKey(prohibited, key);
            }
            
            // Prohibited exceptions also add to the total unless they are listed as allowed too.
            if (!listHasKey(allowed, key)) {
                total_exceptions += value;
            }
        } 
        if(total_exceptions != 0){
            // The margin is exceptions per thread: 30 non-allowed exceptions over 50 threads gives
            // 0.6, above the default 0.5.
            this.error_margin = (double)total_exceptions / (double)threads;
        }
        // The check is strict, so a margin exactly equal to errorMargin passes; when both checks
        // fail, TooManyExceptionsException is the one thrown.
        if (this.error_margin > (double) this.config.get("errorMargin")) {
            throw new TooManyExceptionsException();
        }
        if (pro) {
            throw new ProhibitedExceptionThrownException();
        }
    }

    private boolean listHasKey(Class<?>[] list, String key){
        boolean found = false;
        for (Class<?> c: list){
            if (key.equals(c.getSimpleName())) {
                found = true;
            }
        }   
        return found;
    }

    public void safeGatherResults(){
        try {
            gatherResults();
        } catch (Exception e) {
        }
    }

    public String getResults(){
        double margin = this.error_margin;
        double duration = (double) this.config.get("duration");
        Map<String,Object> def = MapMapper.getMapFromAnnotation(StressTest.class);
        String res = "SETUP:\r\n";

        // Only settings that differ from the annotation defaults are listed, in the
        // configuration's sorted key order.
        res += MapMapper.mapObjectFilter(this.config,"\t",def);
                
        res += "\r\nDETAILS:\r\n";
                
        res += "Time taken : " + this.milliseconds + "ms\r\n\t (limit was: " + 
                                                        duration + "ms)\r\n";

        // tracked times are in nanoseconds
        res += "\tTotal tracked threads : " + this.counter.getTracked() + "\r\n";
        // The total uses integer division and drops sub-millisecond remainders, while the average
        // is divided as a double.
        res += "\tTotal in-thread time : " + this.counter.getTotalTime()/1000000 + "ms\r\n";
        res += "\tAverage in-thread time : " + this.counter.getAverageTime() / 1000000.0 + "ms\r\n";
                
        res += "Error margin :" + margin + " (" + margin * 100 + "%)\r\n";

        res += MapMapper.mapInt(this.counter.getCountMap(),"\t");

        return res;

    }

    void stop() {
        // After a normal spawn the pool is already shut down, so this acts only if spawn threw
        // before reaching shutdown.
        if (!executor.isShutdown()){
            executor.shutdownNow();
        }
    }
    
}
