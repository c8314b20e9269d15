package com.altanor.stress.example;

import com.altanor.stress.Level;
import com.altanor.stress.StressRunner;
import com.altanor.stress.StressTest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.runner.RunWith;

@RunWith(StressRunner.class)
public class StressExample {

    private final Map<Integer, Integer> squares = new ConcurrentHashMap<>();
    private final AtomicInteger calls = new AtomicInteger();
    private final AtomicInteger orders = new AtomicInteger();

    //3 pools of 100 threads, 200 ms apart, fill one shared map
    @StressTest(threads = 100, repeat = 3, repeatInterval = 200, maximumDelay = 20, duration = 5000)
    public void fillSharedMap() {
        int n = calls.incrementAndGet();
        // incrementAndGet gives each call its own key, so no put overwrites another. The map must
        // take concurrent writes.
        squares.put(n, n * n);
    }

    //every fifth order is refused: 10 of 50 threads stay inside the 0.3 error margin
    @StressTest(threads = 50, maximumDelay = 10, errorMargin = 0.3, duration = 5000)
    public void placeOrder() {
        // Fifty orders give 10 refusals, a rate of 0.2, which is below the 0.3 margin.
        if (orders.incrementAndGet() % 5 == 0) {
            throw new IllegalStateException("out of stock");
        }
    }

    //throws a prohibited exception on every thread, but is only reported
    @StressTest(threads = 20, duration = 5000, type = Level.DIAGNOSTIC)
    public void notYetImplemented() {
        throw new UnsupportedOperationException("coming soon");
    }

}
