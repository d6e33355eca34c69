package unnamed;

import javax.microedition.lcdui.Graphics;

// Maths CLDC 1.1 lacks (atan2, acos, pow), Q8 fixed point helpers and a few UI metrics.
public final class MathUtil
{
	private static final double PI = 3.141592653589793;
	private static final double TAN_PI_12 = 0.2679491924311227;
	private static final double SQRT3 = 1.7320508075688772;

	// Spin per cue elevation t (CueSprite.aimState 0 level .. 6 raised), for the tip offset (i, j) = (aimX, aimY) / 256 in -3..3:
	// 4 ints a cell {swerve, draw (negative: follow), side, 0}, 7x7 cells a type (Ball.applySpin).
	public static int[] spinTable = new int[7 * 49 * 4];

	static
	{
		for (int t = 0; t < 7; t++)
		{
			for (int j = -3; j <= 3; j++)
			{
				for (int i = -3; i <= 3; i++)
				{
					// The cell for (t, i, j) starts at 4 * (3 + i + 7 * (3 + j) + 49 * t). For t 0
					// and i = j = -3 that is 0; for t 6 and i = j = 3 it is 1368, the last cell of
					// the 1372 ints.
					int cell = 4 * (3 + i + 7 * (3 + j) + 49 * t);
					// Worked cell: t 3, i 2, j 1 gives swerve 48, draw -128 and side 128. The
					// fourth int stays 0.
					spinTable[cell] = i * t * 8;
					spinTable[cell + 1] = -j * 128;
					spinTable[cell + 2] = i * 64;
				}
			}
		}
	}

	private MathUtil()
	{
	}

	private static double atan(double v)
	{
		boolean negative = v < 0.0;
		if (negative)
		{
			v = -v;
		}
		boolean inverted = v > 1.0;
		if (inverted)
		{
			v = 1.0 / v;
		}
		boolean shifted = v > TAN_PI_12;
		if (shifted)
		{
			// Uses atan(v) = pi/6 + atan((v * sqrt3 - 1) / (sqrt3 + v)). This maps v in
			// (tan(pi/12), 1] into [-tan(pi/12), tan(pi/12)], and the pi/6 is added back below.
			v = (v * SQRT3 - 1.0) / (SQRT3 + v);
		}
		// |v| <= tan(pi/12) here, so the series converges fast
		double v2 = v * v;
		double term = v;
		double sum = v;
		// Sums terms up to v^39/39. With |v| <= 0.268 the first dropped term is far below double
		// precision.
		for (int n = 3; n < 40; n += 2)
		{
			term = -term * v2;
			sum += term / n;
		}
		if (shifted)
		{
			sum += PI / 6.0;
		}
		if (inverted)
		{
			sum = PI / 2.0 - sum;
		}
		return negative ? -sum : sum;
	}

	// Angle of (x, y) in radians, in (-pi, pi].
	public static final double atan2(double y, double x)
	{
		if (x > 0.0)
		{
			return atan(y / x);
		}
		if (x < 0.0)
		{
			// For x < 0, atan(y/x) lies in (-pi/2, pi/2), so pi is added or taken off by the sign
			// of y. y = 0 gives pi.
			return y >= 0.0 ? atan(y / x) + PI : atan(y / x) - PI;
		}
		if (y > 0.0)
		{
			return PI / 2.0;
		}
		if (y < 0.0)
		{
			return -PI / 2.0;
		}
		// Reached only with y zero or NaN. (0, 0) gives 0, and a NaN argument gives NaN.
		return (y != y || x != x) ? Double.NaN : 0.0;
	}

	// Arc cosine in radians, in [0, pi].
	public static final double acos(double v)
	{
		// |v| > 1 makes the square root NaN, so the result is NaN.
		return atan2(Math.sqrt(1.0 - v * v), v);
	}

	public static final int pow(int base, int exponent)
	{
		// An exponent <= 0 gives 1, and overflow wraps silently.
		int result = 1;
		for (int i = 0; i < exponent; i++)
		{
			result *= base;
		}
		return result;
	}

	// Square root of a Q8 fixed point value, in Q8.
	public static final int sqrt(int v)
	{
		// sqrt(v / 256) * 256 = sqrt(v) * 16, so v 1024 (4.0) gives 512 (2.0). Negative v gives
		// NaN, which casts to 0.
		return (int)(Math.sqrt(v) * 16.0);
	}

	// Index of the pocket nearest to the position, on the table plane.
	public static final int nearestPocket(Vector4Float position)
	{
		int nearest = 0;
		float best = Float.MAX_VALUE;
		for (int i = 0; i < 6; i++)
		{
			float dx = PoolGame.pocketCenters[i].x - position.x;
			float dy = PoolGame.pocketCenters[i].y - position.y;
			// The comparison is strict, so a tie keeps the lower pocket index.
			if (dx * dx + dy * dy < best)
			{
				best = dx * dx + dy * dy;
				nearest = i;
			}
		}
		return nearest;
	}

	public static final int abs(int v)
	{
		return Math.abs(v);
	}

	// Filled triangle whose base passes through (x, y) and whose tip lies size pixels away: dir 1 left, 2 up, 3 right, 4 down.
	public static final void drawArrow(Graphics g, int x, int y, int dir, int size, int rgb)
	{
		g.setColor(rgb);
		switch (dir)
		{
			case 1:
				g.fillTriangle(x - size, y, x, y - size, x, y + size);
				break;
			case 2:
				g.fillTriangle(x, y - size, x - size, y, x + size, y);
				break;
			case 3:
				g.fillTriangle(x + size, y, x, y - size, x, y + size);
				break;
			default:
				g.fillTriangle(x, y + size, x - size, y, x + size, y);
				break;
		}
	}

	public static final int arrowSize()
	{
		return 5;
	}

	public static final int getMinWidth()
	{
		return 64;
	}

	public static final int getStatusHeight()
	{
		return 0;
	}

	public static final boolean isSettled()
	{
		return true;
	}

	public static final void beginSettle()
	{
	}

	public static final void tick()
	{
	}
}
