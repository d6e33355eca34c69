package unnamed;

public final class Vector4Float
{
	public static Vector4Float[] pool;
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

	public static final Vector4Float acquire()
	{
		final Vector4Float vector4Float = Vector4Float.pool[Vector4Float.poolIndex];
		--Vector4Float.poolIndex;
		return vector4Float;
	}

	public static final void resetPool()
	{
		Vector4Float.poolIndex = 19;
	}

	public static final void release(final Vector4Float vector4Float)
	{
		++Vector4Float.poolIndex;
		Vector4Float.pool[Vector4Float.poolIndex] = vector4Float;
	}

	public final void set(final float x, final float y, final float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void copyFrom(final Vector4Float vector4Float)
	{
		this.x = vector4Float.x;
		this.y = vector4Float.y;
		this.z = vector4Float.z;
	}

	public final void setFromColor(final ColorRGB colorRGB)
	{
		this.x = colorRGB.x / 256.0f;
		this.y = colorRGB.y / 256.0f;
		this.z = colorRGB.z / 256.0f;
	}

	public final float dot(final Vector4Float vector4Float)
	{
		return this.x * vector4Float.x + this.y * vector4Float.y + this.z * vector4Float.z;
	}

	public final void addInto(final Vector4Float vector4Float, final Vector4Float vector4Float2)
	{
		vector4Float2.x = this.x + vector4Float.x;
		vector4Float2.y = this.y + vector4Float.y;
		vector4Float2.z = this.z + vector4Float.z;
		vector4Float2.w = this.w + vector4Float.w;
	}

	public final void addInPlace(final Vector4Float vector4Float)
	{
		this.x += vector4Float.x;
		this.y += vector4Float.y;
		this.z += vector4Float.z;
	}

	public final void subtractInPlace(final Vector4Float vector4Float)
	{
		this.x -= vector4Float.x;
		this.y -= vector4Float.y;
		this.z -= vector4Float.z;
	}

	public final void subtractInto(final Vector4Float vector4Float, final Vector4Float vector4Float2)
	{
		vector4Float2.x = this.x - vector4Float.x;
		vector4Float2.y = this.y - vector4Float.y;
		vector4Float2.z = this.z - vector4Float.z;
		vector4Float2.w = this.w - vector4Float.w;
	}

	public final void scaleInPlace(final float n)
	{
		this.x *= n;
		this.y *= n;
		this.z *= n;
	}

	public final void scaleInto(final float n, final Vector4Float vector4Float)
	{
		vector4Float.x = this.x * n;
		vector4Float.y = this.y * n;
		vector4Float.z = this.z * n;
	}

	public final void normalise()
	{
		final double n = this.x;
		final double n2 = this.y;
		final double n3 = this.z;
		final double sqrt = Math.sqrt(n * n + n2 * n2 + n3 * n3);
		// Floating-point division does not throw, so a zero-length vector is caught here.
		if (sqrt == 0.0)
		{
			System.out.println("Divide by zero in V4Float.normalise()");
			return;
		}
		try
		{
			this.x = (float)(n / sqrt);
			this.y = (float)(n2 / sqrt);
			this.z = (float)(n3 / sqrt);
		}
		catch (ArithmeticException ex)
		{
			System.out.println("Divide by zero in V4Float.normalise()");
			ex.printStackTrace();
		}
	}

	public final void normalize() { normalise(); }

	public final void scale(final float n) { scaleInPlace(n); }

	public final void copy(final Vector4Float vector4Float) { copyFrom(vector4Float); }

	public final void add(final Vector4Float vector4Float) { addInPlace(vector4Float); }

	public final void sub(final Vector4Float vector4Float) { subtractInPlace(vector4Float); }

	public final void subtract(final Vector4Float vector4Float, final Vector4Float vector4Float2) { subtractInto(vector4Float, vector4Float2); }

	public static final void releaseAll() { resetPool(); }
}
