final class Tally
{
	int hits;
	int misses;
	int streak;
	int bestStreak;
	boolean done;
	
	/**
	 * Counters start at zero and done starts false.
	 */
	Tally()
	{
		// set default values
		hits = 0;
		misses = 0;
		streak = 0;
		bestStreak = 0;
		done = false;
	}
}
