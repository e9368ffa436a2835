/**
 * Declares no fields or methods, so it adds no behavior.
 */
public class Strategy {

}
