package com.oocourse.elevator1;

/**
 * Stand-in for the course's output package: prints each line prefixed with the seconds since
 * initStartTimestamp(), one whole line at a time.
 */
public class TimableOutput {
    private static long startNanos = System.nanoTime();

    public static synchronized void initStartTimestamp() {
        startNanos = System.nanoTime();
    }

    /* the time is taken under the same lock as the print, so times rise down the output */
    public static synchronized void println(final Object object) {
        final double seconds = (System.nanoTime() - startNanos) / 1e9;
        System.out.println(String.format("[%9.4f]%s", seconds, object));
        System.out.flush();
    }
}
