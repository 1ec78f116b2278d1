final class Tally
{
	int left;
	int top;
	int right;
	int bestStreak;
	boolean done;
	
	/**
	 * Counters start at zero and done starts false.
	 */
	Tally()
	{
		// set default values
		left = 0;
		top = 0;
		right = 0;
		bestStreak = 0;
		done = false;
	}
}
