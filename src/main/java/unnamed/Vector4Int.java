package unnamed;

// An integer 4-vector; a ball position in fixed point (128 = 1 world unit), or a screen point.
public final class Vector4Int
{
	public int x;
	public int y;
	public int z;
	public int w;

	public Vector4Int()
	{
	}

	public Vector4Int(final int x, final int y, final int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void set(final int x, final int y, final int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void set(final Vector4Int other)
	{
		this.x = other.x;
		this.y = other.y;
		this.z = other.z;
	}

	public final void add(final Vector4Int other, final Vector4Int result)
	{
		result.x = this.x + other.x;
		result.y = this.y + other.y;
		result.z = this.z + other.z;
	}

	public final void subtract(final Vector4Int other, final Vector4Int result)
	{
		result.x = this.x - other.x;
		result.y = this.y - other.y;
		result.z = this.z - other.z;
	}

	// Makes the length 256 (1.0 in Q8); a zero vector is left unchanged.
	public final void normalize()
	{
		// The squares are taken in double so big coordinates cannot overflow int: 50000² alone is
		// already past Integer.MAX_VALUE.
		final double length = Math.sqrt((double)this.x * this.x + (double)this.y * this.y + (double)this.z * this.z);
		if (length == 0.0)
		{
			return;
		}
		// Truncates toward zero, so the length can end a little short: (3, 4, 0) has length 5 and
		// becomes (153, 204, 0).
		this.x = (int)(this.x * 256.0 / length);
		this.y = (int)(this.y * 256.0 / length);
		this.z = (int)(this.z * 256.0 / length);
	}

	// Multiplies by a Q8 factor: v = v * factor >> 8.
	public final void scale(final int factor)
	{
		// An arithmetic shift floors: -1 scaled by 128 gives -128 >> 8 = -1, not 0.
		this.x = this.x * factor >> 8;
		this.y = this.y * factor >> 8;
		this.z = this.z * factor >> 8;
	}
}
