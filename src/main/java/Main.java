/*
 * Starts the output timer, then the input thread and six elevator threads whose ids 1 to 6 match
 * RequestTable's slots.
 */
import com.oocourse.elevator1.TimableOutput;

class Main {

    public static final int ELEVATOR_NUM = 6;

    public static void main(String[] args) {
        TimableOutput.initStartTimestamp();   // init timer
        new InputThread().start();
        for (int i = 0; i < ELEVATOR_NUM; i++) {
            new Thread(new Elevator(i + 1), "Elevator" + (i + 1)).start();
        }
    }
}
