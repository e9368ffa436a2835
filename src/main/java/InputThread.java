import com.oocourse.elevator1.ElevatorInput;
import com.oocourse.elevator1.PersonRequest;

/**
 * Reads requests from standard input and hands each to the car its BY names; at the input's end
 * tells every car that no more will come.
 */
public class InputThread extends Thread {
    @Override
    public void run() {
        final ElevatorInput elevatorInput = new ElevatorInput(System.in);
        while (true) {
            final PersonRequest request = elevatorInput.nextPersonRequest();
            // Null means the input has ended.
            if (request == null) {
                break;
            }
            RequestTable.getIns().addRequest(request.getElevatorId(), request);
        }
        // This runs after every request is added, so no car is told of the end too early.
        RequestTable.getIns().setEnd();
        elevatorInput.close();
    }
}
