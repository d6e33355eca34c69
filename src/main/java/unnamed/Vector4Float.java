/*
 * A mutable float vector with x, y, z and a w component, plus a fixed pool of 20 reusable
 * instances managed as a stack. initPool must run before acquire, which hands out entries from
 * index 19 downwards. release pushes one back, while resetPool and releaseAll only rewind the
 * index to 19. Most arithmetic uses only x, y and z; addInto and subtractInto also combine w, and
 * the short-named methods at the end delegate to the longer ones.
 */
package unnamed;

public final class Vector4Float
{
	public static Vector4Float[] pool;
	/**
	 * Index of the entry acquire returns next; -1 means every pooled instance has been handed out.
	 */
	private static int poolIndex;
	public float x;
	public float y;
	public float z;
	public float w;

	static
	{
		Vector4Float.pool = new Vector4Float[20];
		Vector4Float.poolIndex = 0;
	}

	public Vector4Float()
	{
	}

	public Vector4Float(final float x, final float y, final float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = 0.0f;
	}

	public static final void initPool()
	{
		for (int i = 0; i < 20; ++i)
		{
			Vector4Float.pool[i] = new Vector4Float();
		}
		Vector4Float.poolIndex = 19;
	}

	/**
	 * Pops the top entry with no bounds check, so at most 20 instances may be outstanding at once.
	 * It returns null if initPool has not run.
	 */
	public static final Vector4Float acquire()
	{
		final Vector4Float v = Vector4Float.pool[Vector4Float.poolIndex];
		--Vector4Float.poolIndex;
		return v;
	}

	/**
	 * Rewinds the index without putting instances back, so any vector a caller still holds will be
	 * handed out again.
	 */
	public static final void resetPool()
	{
		Vector4Float.poolIndex = 19;
	}

	/**
	 * Pushes v onto the top of the pool; releasing more than were acquired runs past index 19.
	 */
	public static final void release(final Vector4Float v)
	{
		++Vector4Float.poolIndex;
		Vector4Float.pool[Vector4Float.poolIndex] = v;
	}

	public final void set(final float x, final float y, final float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void copyFrom(final Vector4Float other)
	{
		this.x = other.x;
		this.y = other.y;
		this.z = other.z;
	}

	public final void setFrom(final Vector4Int fixed)
	{
		// Divides each component by 256, so 384 becomes 1.5; w is left unchanged.
		this.x = fixed.x / 256.0f;
		this.y = fixed.y / 256.0f;
		this.z = fixed.z / 256.0f;
	}

	public final float dot(final Vector4Float other)
	{
		return this.x * other.x + this.y * other.y + this.z * other.z;
	}

	/**
	 * Writes the sum into result, including w; result may be this or other, because each component
	 * is read before it is written.
	 */
	public final void addInto(final Vector4Float other, final Vector4Float result)
	{
		result.x = this.x + other.x;
		result.y = this.y + other.y;
		result.z = this.z + other.z;
		result.w = this.w + other.w;
	}

	public final void addInPlace(final Vector4Float other)
	{
		this.x += other.x;
		this.y += other.y;
		this.z += other.z;
	}

	public final void subtractInPlace(final Vector4Float other)
	{
		this.x -= other.x;
		this.y -= other.y;
		this.z -= other.z;
	}

	public final void subtractInto(final Vector4Float other, final Vector4Float result)
	{
		result.x = this.x - other.x;
		result.y = this.y - other.y;
		result.z = this.z - other.z;
		result.w = this.w - other.w;
	}

	public final void scaleInPlace(final float factor)
	{
		this.x *= factor;
		this.y *= factor;
		this.z *= factor;
	}

	public final void scaleInto(final float factor, final Vector4Float result)
	{
		result.x = this.x * factor;
		result.y = this.y * factor;
		result.z = this.z * factor;
	}

	/**
	 * Scales x, y and z to unit length, computing in double; w is not used.
	 */
	public final void normalise()
	{
		final double vx = this.x;
		final double vy = this.y;
		final double vz = this.z;
		final double length = Math.sqrt(vx * vx + vy * vy + vz * vz);
		// Floating-point division does not throw, so a zero-length vector is caught here.
		if (length == 0.0)
		{
			System.out.println("Divide by zero in V4Float.normalise()");
			return;
		}
		try
		{
			this.x = (float)(vx / length);
			this.y = (float)(vy / length);
			this.z = (float)(vz / length);
		}
		catch (ArithmeticException ex)
		{
			System.out.println("Divide by zero in V4Float.normalise()");
			ex.printStackTrace();
		}
	}

	public final void normalize() { normalise(); }

	public final void scale(final float factor) { scaleInPlace(factor); }

	public final void copy(final Vector4Float other) { copyFrom(other); }

	public final void add(final Vector4Float other) { addInPlace(other); }

	public final void sub(final Vector4Float other) { subtractInPlace(other); }

	public final void subtract(final Vector4Float other, final Vector4Float result) { subtractInto(other, result); }

	public static final void releaseAll() { resetPool(); }
}
