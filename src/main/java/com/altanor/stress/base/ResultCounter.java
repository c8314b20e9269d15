/*
 * Tally shared by a stress run's worker threads, with synchronized updates: it counts thrown
 * exceptions by simple class name and sums per-call durations.
 */
package com.altanor.stress.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultCounter {
    private final Map<String,Integer> countMap;
    private double averageTime;
    private long totalTime;
    private long tracked;

    public ResultCounter(){
        this.countMap = new HashMap<>();
    }

    public synchronized void count(Throwable e){
        // Keyed by simple name, so two exception classes with the same simple name share one
        // count.
        String exc = e.getClass().getSimpleName();
        if(this.countMap.containsKey(exc)){
            int occurrences = this.countMap.get(exc);
            occurrences = occurrences + 1;
            this.countMap.put(exc,occurrences);
        } else {
            this.countMap.put(exc,1);
        }
    }

    List<Long> startTimesList = new ArrayList<>();
    List<Long> endTimesList = new ArrayList<>();

    public synchronized void trackTime(long starttime, long endtime) {
        this.tracked += 1;
        this.totalTime += (endtime - starttime);
        // The average is a long quotient, so a total of 7 over 2 calls gives 3 before widening to
        // double.
        this.averageTime = this.totalTime / this.tracked;
        startTimesList.add(starttime);
        endTimesList.add(endtime);
    }

    public synchronized Map<String,Integer> getCountMap(){
        // Returns a copy taken under the lock, so callers can iterate while workers keep counting.
        return new HashMap<>(this.countMap);
    }

    public double getAverageTime() {
        return averageTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public long getTracked() {
        return tracked;
    }
}
