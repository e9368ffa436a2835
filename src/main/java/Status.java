/**
 * Lists car states: waiting, door open or closed, four movement directions, and off.
 */
public enum Status {
    WAIT, OPEN, CLOSE, UP, DOWN, LEFT, RIGHT, OFF;
}
