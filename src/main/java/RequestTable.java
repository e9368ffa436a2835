/*
 * Holds each elevator's shared queues of waiting requests, all reached through the one instance
 * returned by getIns(). For each car id from 1 to 6 there are three maps from origin floor to
 * list: all requests, upward ones and downward ones. addRequest files a request under that car's
 * Elevator.locks entry and wakes the car. Elevators keep the returned maps and change them under
 * the same lock. setEnd records that input is finished and wakes every car.
 */
import com.oocourse.elevator1.PersonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestTable {
    private static final RequestTable requestTable = new RequestTable();

    private boolean end = false;
    /**
     * Indexed by elevator id and then by origin floor; every floor key exists from construction,
     * so get(f) is never null for ids 1 to 6.
     */
    private final List<Map<Elevator.Floor, List<PersonRequest>>> requests =
            new ArrayList<>();

    private final List<Map<Elevator.Floor, List<PersonRequest>>> upRequests;

    private final List<Map<Elevator.Floor, List<PersonRequest>>> downRequests;

    /* elevators are numbered 1 to 6; index 0 is an unused placeholder */
    private RequestTable() {
        requests.add(new HashMap<>());
        for (int i = 1; i < 7; i++) {
            requests.add(new HashMap<>());
            for (final Elevator.Floor f : Elevator.Floor.values()) {
                requests.get(i).put(f, new ArrayList<>());
            }
        }

        upRequests = new ArrayList<>();
        upRequests.add(new HashMap<>());
        for (int i = 1; i < 7; i++) {
            upRequests.add(new HashMap<>());
            for (final Elevator.Floor f : Elevator.Floor.values()) {
                upRequests.get(i).put(f, new ArrayList<>());
            }
        }

        downRequests = new ArrayList<>();
        downRequests.add(new HashMap<>());
        for (int i = 1; i < 7; i++) {
            downRequests.add(new HashMap<>());
            for (final Elevator.Floor f : Elevator.Floor.values()) {
                downRequests.get(i).put(f, new ArrayList<>());
            }
        }
    }

    public static RequestTable getIns() {
        return requestTable;
    }

    /**
     * Adds the request to the full map and to exactly one of the up or down maps, keyed by its
     * origin. For a trip from F1 to B2, B2 compares below F1, so it goes to the down map; a trip
     * whose two floors are equal also lands there.
     */
    public void addRequest(final int elevatorId, final PersonRequest request) {
        synchronized (Elevator.locks[elevatorId]) {
            final Elevator.Floor fromfloor = Elevator.Floor.valueOf(request.getFromFloor());
            requests.get(elevatorId).get(fromfloor).add(request);
            if (Elevator.Floor.valueOf(request.getToFloor()).compareTo(fromfloor) > 0) {
                upRequests.get(elevatorId).get(fromfloor).add(request);
            } else {
                downRequests.get(elevatorId).get(fromfloor).add(request);
            }
            // Wakes the car if it is in its idle wait on this lock.
            Elevator.locks[elevatorId].notifyAll();
        }
    }

    /**
     * Returns the stored map itself; the table lock covers only the lookup, so any later use must
     * hold the car's lock.
     */
    public synchronized Map<Elevator.Floor,
            List<PersonRequest>> getRequestList(final int elevatorId) {
        return requests.get(elevatorId);
    }

    public synchronized Map<Elevator.Floor, List<PersonRequest>> getUpRequestList(final int elevatorId) {
        return upRequests.get(elevatorId);
    }

    public synchronized Map<Elevator.Floor, List<PersonRequest>> getDownRequestList(final int elevatorId) {
        return downRequests.get(elevatorId);
    }

    public synchronized boolean isEmpty() {
        return requests.isEmpty();
    }

    public void setEnd() {
        synchronized (this) {
            end = true;
        }
        /* wake elevators without holding this table's lock, since elevators
           query isEnd() while holding their own lock */
        for (int i = 1; i <= Main.ELEVATOR_NUM; i++) {
            synchronized (Elevator.locks[i]) {
                Elevator.locks[i].notifyAll();
            }
        }
    }

    /**
     * Synchronized so an elevator thread sees the flag that setEnd sets under the same lock.
     */
    public synchronized boolean isEnd() {
        return end;
    }
}
