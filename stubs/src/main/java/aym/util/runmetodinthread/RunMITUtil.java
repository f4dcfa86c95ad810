package aym.util.runmetodinthread;

/**
 * Stand-in for the aym library's run-in-thread helper; the app only obtains an instance.
 */
public class RunMITUtil {

	public static RunMITUtil init() {
		return new RunMITUtil();
	}
}
