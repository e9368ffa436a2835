package com.oocourse.elevator1;

/**
 * Stand-in for the course's input package: one rider who waits at fromFloor, wants to go to
 * toFloor and is served by the car elevatorId.
 */
public class PersonRequest {
    private final int personId;
    private final String fromFloor;
    private final String toFloor;
    private final int elevatorId;

    public PersonRequest(final int personId, final String fromFloor, final String toFloor,
                         final int elevatorId) {
        this.personId = personId;
        this.fromFloor = fromFloor;
        this.toFloor = toFloor;
        this.elevatorId = elevatorId;
    }

    public int getPersonId() {
        return personId;
    }

    public String getFromFloor() {
        return fromFloor;
    }

    public String getToFloor() {
        return toFloor;
    }

    public int getElevatorId() {
        return elevatorId;
    }
}
