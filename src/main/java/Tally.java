final class Tally
{
	int x;
	int y;
	int type;
	int step;
	boolean repeat;
	
	/**
	 * Fields start at zero and repeat starts false.
	 */
	Tally()
	{
		// set default values
		x = 0;
		y = 0;
		type = 0;
		step = 0;
		repeat = false;
	}
}
