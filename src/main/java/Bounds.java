/**
 * Same edges as Rect but with no visibility flag.
 */
final class Bounds
{
	int left, top, right, bottom;
	
	Bounds()
	{
		// set default values
		left = 0;		top = 0;
		right = 0;		bottom = 0;
	}
}
