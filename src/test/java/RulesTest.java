/*
 * Checks the floor order the cars move by and how RequestTable files a request by car, from-floor
 * and direction, on the shared instance that getIns returns.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.oocourse.elevator1.PersonRequest;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The rules the cars rest on: the floors' order and how RequestTable files a request.
 */
class RulesTest {
    @Test
    void floorsRunFromB4ToF7WithNoFloorZero() {
        // B1 and F1 are neighbours, and stepping past F7 or B4 throws IllegalStateException.
        assertEquals(Elevator.Floor.F1, Elevator.Floor.B1.upFloor());
        assertEquals(Elevator.Floor.B1, Elevator.Floor.F1.downFloor());
        assertEquals(Elevator.Floor.F7, Elevator.Floor.F6.upFloor());
        assertThrows(IllegalStateException.class, Elevator.Floor.F7::upFloor);
        assertThrows(IllegalStateException.class, Elevator.Floor.B4::downFloor);
    }

    @Test
    void addRequestFilesUnderFromFloorAndDirection() {
        final RequestTable table = RequestTable.getIns();
        final PersonRequest up = new PersonRequest(1, "B2", "F3", 5);
        // B2 to B4 goes downward, so it must land only in the down list.
        final PersonRequest down = new PersonRequest(2, "B2", "B4", 5);
        table.addRequest(5, up);
        table.addRequest(5, down);
        // The plain list holds both directions in the order they were filed.
        assertEquals(List.of(up, down), table.getRequestList(5).get(Elevator.Floor.B2));
        assertEquals(List.of(up), table.getUpRequestList(5).get(Elevator.Floor.B2));
        assertEquals(List.of(down), table.getDownRequestList(5).get(Elevator.Floor.B2));
        // A car with nothing filed gives an empty list for the floor, not null.
        assertEquals(List.of(), table.getRequestList(4).get(Elevator.Floor.B2));
    }
}
