package frame.base;

public class BaseThread extends Thread {
	private int retries;

	/**
	 * Runs run() again and returns true while fewer than times retries were made; false once they
	 * are used up.
	 */
	public boolean retry(int times) {
		if (retries >= times) {
			return false;
		}
		retries++;
		run();
		return true;
	}
}
