/**
 * An explosion: its position, its kind and the frame it has reached.
 */
final class Bounds
{
	int x, y, kind, frame;
	
	Bounds()
	{
		// set default values
		x = 0;		y = 0;
		kind = 0;		frame = 0;
	}
}
