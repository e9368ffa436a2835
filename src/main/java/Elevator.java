/*
 * Runs one elevator car as its own thread, moving through eleven floors from B4 to F7 and printing
 * OPEN, IN, OUT, CLOSE and ARRIVE events. Each pass of the loop snapshots the car's shared request
 * queues under locks[id]. It then opens the door to unload and board, closes it, picks a direction
 * LOOK-style, and either moves one floor or waits. The queues are the maps RequestTable keeps for
 * this id, which another thread fills through addRequest under the same lock and then notifies.
 * The loop ends once the car is empty, no request waits and RequestTable reports that input is
 * finished.
 */
import com.oocourse.elevator1.PersonRequest;
import com.oocourse.elevator1.TimableOutput;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class Elevator implements Runnable {
    /**
     * Boarding stops when loadingList reaches this size, and riders who don't fit stay queued for
     * a later stop.
     */
    private static final int MAX_CAPACITY = 6;
    /**
     * Milliseconds move() sleeps for each floor before printing ARRIVE.
     */
    private static final long MOVING_INTERVAL = 400L;
    /**
     * Milliseconds the door stays open, because CloseDoor sleeps this long before printing CLOSE.
     */
    private static final long OPEN_INTERVAL = 400L;

    /**
     * Floors are declared from lowest to highest, so compareTo tells which floor is higher and
     * ordinal() plus or minus one gives the neighbouring floor; valueOf turns a request's floor
     * string into its constant.
     */
    public enum Floor {
        /* the floor of elevator and the requests of person */
        B4,
        B3,
        B2,
        B1,
        F1,
        F2,
        F3,
        F4,
        F5,
        F6,
        F7;

        /**
         * Maps an ordinal back to its constant, so 4 gives F1 and 10 gives F7; any index outside 0
         * to 10 throws.
         */
        private static Floor fromIndex(final int index) {
            switch (index) {
                case 0:
                    return B4;
                case 1:
                    return B3;
                case 2:
                    return B2;
                case 3:
                    return B1;
                case 4:
                    return F1;
                case 5:
                    return F2;
                case 6:
                    return F3;
                case 7:
                    return F4;
                case 8:
                    return F5;
                case 9:
                    return F6;
                case 10:
                    return F7;
                default:
                    throw new IllegalArgumentException(
                            "unknown floor index: " + index
                    );
            }
        }

        /**
         * Throws at the top floor instead of wrapping round; from any other floor it returns the
         * floor directly above.
         */
        public Floor upFloor() {
            if (this == F7) {
                throw new IllegalStateException(
                        "Try to go up from F7"
                );
            }
            return fromIndex(this.ordinal() + 1);
        }

        public Floor downFloor() {
            if (this == B4) {
                throw new IllegalStateException(
                        "Try to go down from B4"
                );
            }
            return fromIndex(this.ordinal() - 1);
        }
    }

    /**
     * move() and notHasRequest handle only UP and DOWN; for any other value move() throws and
     * notHasRequest reports no requests.
     */
    private enum Direction {
        UP,
        DOWN,
        LEFT,
        RIGHT;
    }

    private enum DoorStatus {
        OPEN,
        CLOSE;

        public DoorStatus change() {
            return this == OPEN ? CLOSE : OPEN;
        }
    }

    private enum RunningStatus {
        ON,
        OFF,
        STAND_BY;
    }

    /* one lock per elevator guarding its request lists; index 0 is unused */
    public static final Object[] locks = new Object[7];
    private boolean end = false;

    static {
        for (int i = 0; i <= Main.ELEVATOR_NUM; i++) {
            locks[i] = new Object();
        }
    }

    private RunningStatus runningStatus;
    private DoorStatus doorStatus;
    private Strategy strategy;
    private int id;
    private Floor curFloor;
    /**
     * Destination floors of the riders on board; a floor appears once however many riders go
     * there, and getPassengerOff removes it as they leave.
     */
    private final SortedSet<Floor> tarFloor;
    private Direction direction;
    private final List<PersonRequest> loadingList;
    /**
     * Waiting requests keyed by origin floor, shared with RequestTable, so every read or change
     * must hold locks[id]; the up and down maps split the same requests by travel direction.
     */
    private final Map<Floor, List<PersonRequest>> requestList;
    private final Map<Floor, List<PersonRequest>> upRequestList;
    private final Map<Floor, List<PersonRequest>> downRequestList;

    /**
     * The car starts at F1 with the door closed, heading up; id must be 1 to 6 so that locks[id]
     * and the RequestTable slots exist.
     */
    public Elevator(final int id) {
        this.id = id;
        this.curFloor = Floor.F1;
        this.tarFloor = new TreeSet<>();
        this.runningStatus = RunningStatus.ON;
        this.doorStatus = DoorStatus.CLOSE;
        this.direction = Direction.UP;
        this.loadingList = new ArrayList<>();
        this.requestList = RequestTable.getIns().getRequestList(id);
        this.upRequestList = RequestTable.getIns().getUpRequestList(id);
        this.downRequestList = RequestTable.getIns().getDownRequestList(id);
    }

    /**
     * True only when every floor's list is empty; strategy1 calls it while holding locks[id].
     */
    private boolean noRequest() {
        boolean ans = true;
        for (final Floor f : Floor.values()) {
            ans = ans && requestList.get(f).isEmpty();
        }
        return ans;
    }

    @Override
    public void run() {
        // An interrupt during any sleep or wait ends the loop and the thread after printing a
        // note.
        try {
            strategy1();
        } catch (InterruptedException e) {
            System.out.println("Elevator " + id + " interrupted");
        }
    }

    /**
     * Boards riders from the up list until the car holds six; also drops each one from requestList
     * so both views stay in step. It holds locks[id], so a concurrent addRequest waits until it is
     * done.
     */
    private void getUpPassenger() {
        synchronized (locks[id]) {
            Iterator<PersonRequest> it = upRequestList.get(curFloor).iterator();
            while (it.hasNext()) {
                PersonRequest p = it.next();
                // Checked before each rider, so with five aboard exactly one more gets in and the
                // rest keep waiting.
                if (loadingList.size() == MAX_CAPACITY) {
                    break;
                }
                // Entries here have origin curFloor and addRequest files only trips whose
                // destination is above the origin in this map, so each of them passes.
                if (Floor.valueOf(p.getToFloor()).compareTo(curFloor) > 0) {
                    TimableOutput.println("IN-" + p.getPersonId() + "-"
                            + curFloor + "-" + id);
                    loadingList.add(p);
                    tarFloor.add(Floor.valueOf(p.getToFloor()));
                    // Removing through the iterator keeps the walk over this list valid.
                    it.remove();
                    requestList.get(curFloor).remove(p);
                }
            }
        }
    }

    /**
     * Mirror of getUpPassenger for the down map: it boards riders bound below curFloor until six
     * are aboard and removes each from both maps under locks[id].
     */
    private void getDownPassenger() {
        synchronized (locks[id]) {
            Iterator<PersonRequest> it = downRequestList.get(curFloor).iterator();
            while (it.hasNext()) {
                PersonRequest p = it.next();
                if (loadingList.size() == MAX_CAPACITY) {
                    break;
                }
                if (Floor.valueOf(p.getToFloor()).compareTo(curFloor) < 0) {
                    TimableOutput.println("IN-" + p.getPersonId() + "-"
                            + curFloor + "-" + id);
                    loadingList.add(p);
                    tarFloor.add(Floor.valueOf(p.getToFloor()));
                    it.remove();
                    requestList.get(curFloor).remove(p);
                }
            }
        }
    }

    /**
     * Unloads every rider whose destination is curFloor; it runs without locks[id] because it
     * touches only loadingList and tarFloor, which are private to this car.
     */
    private void getPassengerOff() {
        Iterator<PersonRequest> it = loadingList.iterator();
        while (it.hasNext()) {
            PersonRequest p = it.next();
            if (Floor.valueOf(p.getToFloor()).compareTo(curFloor) == 0) {
                TimableOutput.println("OUT-" + p.getPersonId() + "-"
                        + curFloor + "-" + id);
                it.remove();
                tarFloor.remove(Floor.valueOf(p.getToFloor()));
            }
        }
    }

    /**
     * Prints OPEN only if the door was closed, so unloading and boarding at one stop share a
     * single OPEN.
     */
    private void OpenDoor() {
        if (doorStatus == DoorStatus.CLOSE) {
            TimableOutput.println("OPEN-" + curFloor + "-" + id);
        }
        doorStatus = DoorStatus.OPEN;
    }

    /**
     * Sleeps first so the door stays open for OPEN_INTERVAL, and runs once per stop after all
     * unloading and boarding.
     */
    private void CloseDoor() throws InterruptedException {
        Thread.sleep(OPEN_INTERVAL);
        doorStatus = DoorStatus.CLOSE;
        TimableOutput.println("CLOSE-" + curFloor + "-" + id);
    }

    /* LOOK scheduling: keep moving in the current direction while requests
       remain ahead; otherwise turn around, or wait when nothing is left.
    */
    private void strategy1() throws InterruptedException {
        while (true) {
            /* judge end */
            boolean terminateSignal;
            /* some passenger inside wants to get off at this floor */
            boolean getOffPassengerSignal;
            /* someone waiting at this floor should get on */
            boolean getUpPassengerSignal;
            boolean getDownPassengerSignal;
            /* the door was opened for getting on or off, so close it */
            boolean closeDoorSignal;
            /* wait signal */
            boolean waitSignal;
            boolean noRequestSignal;
            boolean noUpRequestCurFloor;
            boolean noDownRequestCurFloor;
            /* take a snapshot of the shared request lists under the lock */
            synchronized (locks[id]) {
                // The loop finishes only when all three hold; if any were left out, riders on
                // board or requests arriving later would be abandoned.
                terminateSignal = loadingList.isEmpty() && noRequest() && RequestTable.getIns().isEnd();
                getOffPassengerSignal = tarFloor.contains(curFloor);
                // Boarding follows the travel direction: heading UP, the car takes riders only
                // from the up map, so riders going the other way board after it turns.
                getUpPassengerSignal = loadingList.size() < MAX_CAPACITY
                        && (direction == Direction.UP)
                        && !upRequestList.get(curFloor).isEmpty();
                getDownPassengerSignal = loadingList.size() < MAX_CAPACITY
                        && (direction == Direction.DOWN)
                        && !downRequestList.get(curFloor).isEmpty();
                // The door closes once per stop if any of the three actions opened it.
                closeDoorSignal = getOffPassengerSignal || getUpPassengerSignal
                                  || getDownPassengerSignal;
                waitSignal = noRequest() && loadingList.isEmpty();
                // True when no floor strictly beyond curFloor in the current direction has a
                // waiting request.
                noRequestSignal = notHasRequest();
                noUpRequestCurFloor = upRequestList.get(curFloor).isEmpty();
                noDownRequestCurFloor = downRequestList.get(curFloor).isEmpty();
            }
            if (terminateSignal) {
                break;
            }
            // Unloading runs before boarding, so seats it frees are already free when the boarding
            // loop checks the size.
            if (getOffPassengerSignal) {
                OpenDoor();
                getPassengerOff();
            }
            if (getUpPassengerSignal) {
                OpenDoor();
                getUpPassenger();
            }
            if (getDownPassengerSignal) {
                OpenDoor();
                getDownPassenger();
            }

            if (closeDoorSignal) {
                CloseDoor();
            }
            // These flags were taken before anyone boarded, but once riders are aboard
            // updateDirectionByLook returns false regardless.
            boolean changeDir = updateDirectionByLook(noRequestSignal,
                    noUpRequestCurFloor, noDownRequestCurFloor);
            // After a turn the wait exits at once if requests remain, so this pass ends without
            // moving and the next pass re-checks the same floor with the new direction; the while
            // loop re-tests its condition after every notify from addRequest or setEnd.
            if (changeDir || waitSignal) {
                synchronized (locks[id]) {
                    while (noRequest() && loadingList.isEmpty() && !RequestTable.getIns().isEnd()) {
                        locks[id].wait();
                    }
                }
            } else {
                move();
            }
        }
    }

    /**
     * With riders aboard the direction is kept, since they boarded only for floors ahead. With an
     * empty car it turns when nothing waits ahead and nothing at this floor wants the current
     * direction. For example, heading UP at F3 with F4 to F7 empty and no up request at F3, the
     * direction becomes DOWN and the method returns true.
     */
    private boolean updateDirectionByLook(boolean noRequestSignal, boolean noUpRequestCurFloor
            , boolean noDownRequestCurFloor) {
        if (!loadingList.isEmpty()) {
            return false;
        } else {
            if (direction == Direction.UP) {
                if (noRequestSignal && noUpRequestCurFloor) {
                    direction = Direction.DOWN;
                    return true;
                }
            } else if (direction == Direction.DOWN) {
                if (noRequestSignal && noDownRequestCurFloor) {
                    direction = Direction.UP;
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * At F5 heading up, the loop checks F6, stops when f reaches F7, and the final return checks
     * F7, so each floor ahead is tested once. At F7 heading up or B4 heading down nothing lies
     * ahead, so it returns true.
     */
    private boolean notHasRequest() {
        Floor f = curFloor;
        if (direction == Direction.UP) {
            if (f == Floor.F7) {
                return true;
            }
            for (f = f.upFloor(); f != Floor.F7; f = f.upFloor()) {
                if (!requestList.get(f).isEmpty()) {
                    return false;
                }
            }
            return requestList.get(f).isEmpty();
        } else if (direction == Direction.DOWN) {
            if (f == Floor.B4) {
                return true;
            }
            for (f = f.downFloor(); f != Floor.B4; f = f.downFloor()) {
                if (!requestList.get(f).isEmpty()) {
                    return false;
                }
            }
            return requestList.get(f).isEmpty();
        } else {
            return true;
        }
    }

    /**
     * Steps one floor in the current direction, then sleeps MOVING_INTERVAL before printing ARRIVE
     * with the new floor.
     */
    private void move() throws InterruptedException {
        switch (direction) {
            case UP:
                curFloor = curFloor.upFloor();
                break;
            case DOWN:
                curFloor = curFloor.downFloor();
                break;
            default:
                throw new IllegalArgumentException(
                        "Unknown Direction " + direction
                );
        }
        Thread.sleep(MOVING_INTERVAL);
        TimableOutput.println("ARRIVE-" + curFloor + "-" + id);
    }

}
