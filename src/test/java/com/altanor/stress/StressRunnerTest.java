/*
 * Runs nested fixture classes through JUnitCore, each under StressRunner, and checks both the
 * JUnit result and the text the runner prints. The helper run resets the static counter and start
 * list, redirects standard output into report for the length of the run, and then echoes that text
 * back to the console. Fixture methods count their calls through the shared static counter, so
 * every test goes through run, which zeroes it first. All fixtures share this static state, so two
 * runs at the same time would mix their counts.
 */
package com.altanor.stress;

import com.altanor.stress.exceptions.OverTimeException;
import com.altanor.stress.exceptions.ProhibitedExceptionThrownException;
import com.altanor.stress.exceptions.TooManyExceptionsException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class StressRunnerTest {

    /**
     * Atomic because fixture methods increment it from many threads at once; static so the test
     * methods can read what the fixtures counted.
     */
    static final AtomicInteger calls = new AtomicInteger();
    /**
     * Display names of started tests, filled by the listener in run, whose method is synchronized
     * because ArrayList does not guard concurrent adds.
     */
    static final List<String> started = new ArrayList<>();
    /**
     * Everything printed during the last run, set in run's finally block.
     */
    static String report;

    @RunWith(StressRunner.class)
    public static class WithinMargin {
        //every fourth call throws: 5 of 20 threads, inside the 0.5 margin
        @StressTest(threads = 20, duration = 5000)
        public void work() {
            // With calls numbered 1 to 20, the multiples 4, 8, 12, 16 and 20 throw, giving five
            // exceptions and the 0.25 ratio asserted below.
            if (calls.incrementAndGet() % 4 == 0) {
                throw new IllegalStateException();
            }
        }
    }

    @RunWith(StressRunner.class)
    public static class BreaksLimits {
        @StressTest(threads = 10, duration = 5000)
        public void alwaysThrows() {
            throw new IllegalStateException();
        }

        //one of 10 threads throws a prohibited exception
        @StressTest(threads = 10, duration = 5000)
        public void onceProhibited() {
            // Only the thread whose increment returns exactly 1 throws, so exactly one exception
            // occurs however the threads interleave.
            if (calls.incrementAndGet() == 1) {
                throw new UnsupportedOperationException();
            }
        }

        @StressTest(threads = 2, duration = 100)
        public void overTime() throws InterruptedException {
            // Sleeps far past the 100 ms duration, which the test expects to end in
            // OverTimeException.
            Thread.sleep(10000);
        }

        @StressTest(threads = 10, duration = 5000, allowedExceptions = IllegalStateException.class)
        public void onlyAllowed() {
            // Every thread throws, but the exception is listed as allowed, so this method is
            // expected to pass.
            throw new IllegalStateException();
        }

        //an Error, such as a failed assertion, is counted too
        @StressTest(threads = 10, duration = 5000)
        public void failsAssertion() {
            // fail() throws AssertionError, an Error rather than an Exception, and the report is
            // expected to count ten of them.
            fail();
        }
    }

    @RunWith(StressRunner.class)
    public static class Diagnostic {
        @StressTest(threads = 10, duration = 5000, type = Level.DIAGNOSTIC)
        public void broken() {
            // At DIAGNOSTIC level the test expects the run to succeed and only report the ten
            // exceptions.
            throw new UnsupportedOperationException();
        }
    }

    @RunWith(StressRunner.class)
    public static class Repeated {
        @StressTest(threads = 5, repeat = 3, repeatInterval = 10, duration = 5000)
        public void pooled() {
            // Five threads times three repeats should give 15 calls.
            calls.incrementAndGet();
        }
    }

    private static Result run(Class<?> fixture) {
        calls.set(0);
        started.clear();
        JUnitCore core = new JUnitCore();
        core.addListener(new RunListener() {
            @Override
            public synchronized void testStarted(Description d) {
                started.add(d.getDisplayName());
            }
        });
        // Kept so the finally block can restore it even when the run throws, instead of leaving
        // System.out redirected for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes each printed line reach the buffer as it is written.
        System.setOut(new PrintStream(buffer, true));
        try {
            return core.run(fixture);
        } finally {
            System.setOut(out);
            // Read after System.out is restored, then printed, so the runner's output still shows
            // in the console.
            report = buffer.toString();
            System.out.print(report);
        }
    }

    @Test
    public void runInvokesOncePerThreadAndReports() {
        Result result = run(WithinMargin.class);

        assertTrue(result.wasSuccessful());
        assertEquals(20, calls.get());
        // Report lines end in \r\n, so these checks depend on that exact separator.
        assertTrue(report.contains(" threads : 20\r\n"));
        assertTrue(report.contains(" duration : 5000.0\r\n"));
        // WithinMargin sets no errorMargin, and the report is expected to leave it out.
        assertFalse(report.contains(" errorMargin :"));
        assertTrue(report.contains("Total tracked threads : 20\r\n"));
        // Five of twenty calls threw, giving 0.25.
        assertTrue(report.contains("Error margin :0.25 "));
        assertTrue(report.contains(" IllegalStateException : 5\r\n"));
    }

    @Test
    public void brokenLimitsFailButAllowedExceptionsDoNot() {
        Result result = run(BreaksLimits.class);

        Set<Class<?>> thrown = new HashSet<>();
        for (Failure f : result.getFailures()) {
            thrown.add(f.getException().getClass());
        }
        // Four failures: every fixture method except onlyAllowed.
        assertEquals(4, result.getFailureCount());
        assertTrue(report.contains(" AssertionError : 10\r\n"));
        assertTrue(thrown.contains(TooManyExceptionsException.class));
        assertTrue(thrown.contains(ProhibitedExceptionThrownException.class));
        assertTrue(thrown.contains(OverTimeException.class));
    }

    @Test
    public void diagnosticOnlyReports() {
        Result result = run(Diagnostic.class);

        assertTrue(result.wasSuccessful());
        assertTrue(report.contains(" type : DIAGNOSTIC\r\n"));
        assertTrue(report.contains(" UnsupportedOperationException : 10\r\n"));
    }

    @Test
    public void repeatRunsThatManyPools() {
        Result result = run(Repeated.class);

        assertTrue(result.wasSuccessful());
        assertEquals(15, calls.get());
        assertEquals(3, started.size());
        for (int n = 1; n <= 3; n++) {
            // Each repeat is expected to appear as "pooled (n)" followed by the class name in
            // parentheses, n running from 1 to 3.
            assertTrue(started.contains("pooled (" + n + ")(" + Repeated.class.getName() + ")"));
        }
    }

}
