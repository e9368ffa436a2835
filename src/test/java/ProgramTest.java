/*
 * Tests the whole program from outside: run starts Main in a child JVM, writes request lines to
 * its standard input and returns the printed log, and checkLog replays that log against the same
 * request lines. Each test builds its lines, runs them, checks the log and may also check that one
 * rider got out. checkLog keeps per-car state (floor, door, riders aboard) in maps keyed by the
 * car's digit, plus one set of delivered riders shared by all cars.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/**
 * Runs the program as users do, `java -cp target/classes Main` with request lines on its standard
 * input, and checks the log it prints.
 */
class ProgramTest {
    /**
     * Captures rider id, FROM, TO and car, and ignores the priority.
     */
    private static final Pattern REQUEST =
            Pattern.compile("(\\d+)-PRI-\\d+-FROM-(\\w+)-TO-(\\w+)-BY-(\\d)");
    /**
     * Captures time, action, rider id, floor and car; the id group is absent on ARRIVE, OPEN and
     * CLOSE, and the leading spaces come from the right-aligned time that TimableOutput prints.
     */
    private static final Pattern LOG_LINE =
            Pattern.compile("\\[\\s*(\\d+\\.\\d+)\\](ARRIVE|OPEN|CLOSE|IN|OUT)(?:-(\\d+))?-(\\w+)-(\\d)");

    /**
     * Gives the program half a second to start, so that the input reaches running cars, then writes
     * each batch of lines at once with the given pause after it, closes the input and waits for
     * the exit.
     */
    private static List<String> run(final List<String> batches, final long pauseMillis) throws Exception {
        // Uses the java binary of the JVM running the tests; standard error, where skipped input
        // lines are reported, is thrown away.
        final Process process = new ProcessBuilder(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/classes", "Main")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Thread.sleep(500);
        // Closing the writer ends the program's input, so nextPersonRequest returns null and the
        // cars are told no more will come; without it waitFor would time out.
        try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            for (final String batch : batches) {
                // A batch may hold several lines joined by newlines, and they are sent in one
                // write.
                in.write(batch + "\n");
                in.flush();
                Thread.sleep(pauseMillis);
            }
        }
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the program did not exit");
        assertEquals(0, process.exitValue());
        return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                .lines().toList();
    }

    /**
     * Replays the log car by car: each car starts at F1 with its door shut, moves one floor at a
     * time with the door shut, lets riders in and out only at its own floor with the door open,
     * keeps it open 0.4 s, never holds more than six, and carries every rider from FROM to TO in
     * the car that BY names.
     */
    private static void checkLog(final List<String> batches, final List<String> log) {
        // Maps rider id to {FROM, TO, car}; lines the pattern rejects, such as "not a request",
        // get no entry.
        final Map<String, String[]> riders = new HashMap<>();
        // Joined and split again because one batch can carry several request lines.
        for (final String request : String.join("\n", batches).split("\n")) {
            final Matcher m = REQUEST.matcher(request);
            if (m.matches()) {
                riders.put(m.group(1), new String[] {m.group(2), m.group(3), m.group(4)});
            }
        }
        final Map<String, Elevator.Floor> floor = new HashMap<>();
        // A car's door counts as open exactly while its key is here, and the value is when it
        // opened.
        final Map<String, Double> openedAt = new HashMap<>();
        final Map<String, Set<String>> aboard = new HashMap<>();
        final Set<String> delivered = new HashSet<>();
        double last = 0;
        for (final String line : log) {
            final Matcher m = LOG_LINE.matcher(line);
            assertTrue(m.matches(), "unknown line: " + line);
            final double time = Double.parseDouble(m.group(1));
            final String action = m.group(2);
            final String id = m.group(3);
            final Elevator.Floor at = Elevator.Floor.valueOf(m.group(4));
            final String car = m.group(5);
            // Holds because TimableOutput reads the clock under the same lock as the print.
            assertTrue(time >= last, "time runs back: " + line);
            last = time;
            final Elevator.Floor cur = floor.getOrDefault(car, Elevator.Floor.F1);
            final boolean open = openedAt.containsKey(car);
            final Set<String> inCar = aboard.computeIfAbsent(car, c -> new HashSet<>());
            if (action.equals("ARRIVE")) {
                assertFalse(open, "moves with the door open: " + line);
                // The ordinal gap must be one, which also covers B1 to F1 since the floors have no
                // floor zero.
                assertEquals(1, Math.abs(at.ordinal() - cur.ordinal()), "not one floor: " + line);
                floor.put(car, at);
                continue;
            }
            assertEquals(cur, at, "not at the car's floor: " + line);
            if (action.equals("OPEN")) {
                assertFalse(open, "opens twice: " + line);
                openedAt.put(car, time);
            } else if (action.equals("CLOSE")) {
                // The && stops remove being unboxed when the door is shut; 0.399 leaves room for
                // four-decimal rounding, so opening at 1.2000 and closing at 1.6000 passes.
                assertTrue(open && time - openedAt.remove(car) >= 0.399, "closes early: " + line);
            } else {
                assertTrue(open, "door shut: " + line);
                final String[] rider = riders.get(id);
                assertEquals(car, rider[2], "wrong car: " + line);
                if (action.equals("IN")) {
                    assertEquals(rider[0], at.name(), "not at FROM: " + line);
                    // add fails for a rider already aboard, and the delivered check rejects a
                    // second trip.
                    assertTrue(inCar.add(id) && !delivered.contains(id), "boards twice: " + line);
                    assertTrue(inCar.size() <= 6, "more than six aboard: " + line);
                } else {
                    assertEquals(rider[1], at.name(), "not at TO: " + line);
                    assertTrue(inCar.remove(id) && delivered.add(id), "not aboard: " + line);
                }
            }
        }
        // Every request line that parsed must have been carried to its TO.
        assertEquals(riders.keySet(), delivered, "riders not carried");
        assertTrue(openedAt.isEmpty(), "a door is left open");
    }

    @Test
    void requestsReachTheCarTheyNameAndOtherLinesAreSkipped() throws Exception {
        // One rider for each of cars 1 to 6, plus a line the input must skip.
        final List<String> requests = List.of("1-PRI-5-FROM-F1-TO-F3-BY-1", "not a request",
                "2-PRI-5-FROM-B2-TO-F5-BY-2", "3-PRI-5-FROM-F4-TO-B1-BY-3",
                "4-PRI-5-FROM-F7-TO-B4-BY-4", "5-PRI-5-FROM-F2-TO-F1-BY-5",
                "7-PRI-5-FROM-B3-TO-F2-BY-6");
        final List<String> log = run(requests, 0);
        checkLog(requests, log);
        assertTrue(log.stream().anyMatch(l -> l.endsWith("OUT-7-F2-6")));
    }

    @Test
    void carriesRidersBothWaysSixAtMostAndTakesRequestsOnTheWay() throws Exception {
        final List<String> sevenAtF1 = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            // TO is F(i % 3 + 2): i=1 gives F3, i=2 F4, i=3 F2, so seven riders bound for three
            // floors start at F1, one more than a car holds.
            sevenAtF1.add(i + "-PRI-1-FROM-F1-TO-F" + (i % 3 + 2) + "-BY-2");
        }
        final List<String> requests = List.of(String.join("\n", sevenAtF1),
                "8-PRI-1-FROM-F6-TO-B3-BY-2", "9-PRI-1-FROM-F3-TO-F1-BY-2");
        // The 600 ms pauses make riders 8 and 9 arrive after the car has started; rider 8 rides
        // down from F6 to B3.
        final List<String> log = run(requests, 600);
        checkLog(requests, log);
        assertTrue(log.stream().anyMatch(l -> l.endsWith("OUT-8-B3-2")));
    }

    @Test
    void emptyInputPrintsNothingAndExits() throws Exception {
        // With no input the program must print nothing and still exit with status 0.
        assertEquals(List.of(), run(List.of(), 0));
    }

    @Test
    void requestsAtTheCarsFloorWhileItBoardsAreAllCarried() throws Exception {
        final List<String> requests = new ArrayList<>();
        for (int i = 1; i <= 40; i++) {
            // Forty batches 2 ms apart each add one rider for car 1 and one for car 2 at F1, so
            // requests keep coming while the cars stand at F1.
            requests.add(i + "-PRI-1-FROM-F1-TO-F2-BY-1\n" + (i + 40) + "-PRI-1-FROM-F1-TO-B1-BY-2");
        }
        checkLog(requests, run(requests, 2));
    }
}
