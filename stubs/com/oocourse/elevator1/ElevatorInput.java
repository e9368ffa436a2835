package com.oocourse.elevator1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the course's input package: reads one request a line in the form
 * ID-PRI-PRIORITY-FROM-FLOOR-TO-FLOOR-BY-CAR and skips, with a line on standard error, any line
 * that is not such a request.
 */
public class ElevatorInput {
    private static final Pattern REQUEST = Pattern.compile(
            "(\\d{1,9})-PRI-\\d+-FROM-(B[1-4]|F[1-7])-TO-(B[1-4]|F[1-7])-BY-([1-6])");

    private final BufferedReader reader;

    public ElevatorInput(final InputStream inputStream) {
        this.reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
    }

    /**
     * Blocks until the next request comes in; returns null at the input's end.
     */
    public PersonRequest nextPersonRequest() {
        while (true) {
            final String line;
            try {
                line = reader.readLine();
            } catch (IOException e) {
                System.err.println("input failed: " + e.getMessage());
                return null;
            }
            if (line == null) {
                return null;
            }
            final Matcher m = REQUEST.matcher(line.trim());
            if (m.matches() && !m.group(2).equals(m.group(3))) {
                return new PersonRequest(Integer.parseInt(m.group(1)), m.group(2), m.group(3),
                        Integer.parseInt(m.group(4)));
            }
            System.err.println("invalid request skipped: " + line);
        }
    }

    public void close() {
        try {
            reader.close();
        } catch (IOException e) {
            System.err.println("input close failed: " + e.getMessage());
        }
    }
}
