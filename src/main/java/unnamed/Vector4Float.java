package unnamed;

public final class Vector4Float
{
	public static Vector4Float[] pool;
	private static int poolIndex;
	public float xValue;
	public float yValue;
	public float zValue;
	public float wValue;

	static
	{
		Vector4Float.pool = new Vector4Float[20];
		Vector4Float.poolIndex = 0;
	}

	public Vector4Float()
	{
	}

	public Vector4Float(final float xValue, final float yValue, final float zValue)
	{
		this.xValue = xValue;
		this.yValue = yValue;
		this.zValue = zValue;
		this.wValue = 0.0f;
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

	public final void set(final float xValue, final float yValue, final float zValue)
	{
		this.xValue = xValue;
		this.yValue = yValue;
		this.zValue = zValue;
	}

	public final void copyFrom(final Vector4Float vector4Float)
	{
		this.xValue = vector4Float.xValue;
		this.yValue = vector4Float.yValue;
		this.zValue = vector4Float.zValue;
	}

	public final void setFromColor(final ColorRGB colorRGB)
	{
		this.xValue = colorRGB.red / 256.0f;
		this.yValue = colorRGB.green / 256.0f;
		this.zValue = colorRGB.blue / 256.0f;
	}

	public final float dot(final Vector4Float vector4Float)
	{
		return this.xValue * vector4Float.xValue + this.yValue * vector4Float.yValue + this.zValue * vector4Float.zValue;
	}

	public final void addInto(final Vector4Float vector4Float, final Vector4Float vector4Float2)
	{
		vector4Float2.xValue = this.xValue + vector4Float.xValue;
		vector4Float2.yValue = this.yValue + vector4Float.yValue;
		vector4Float2.zValue = this.zValue + vector4Float.zValue;
		vector4Float2.wValue = this.wValue + vector4Float.wValue;
	}

	public final void addInPlace(final Vector4Float vector4Float)
	{
		this.xValue += vector4Float.xValue;
		this.yValue += vector4Float.yValue;
		this.zValue += vector4Float.zValue;
	}

	public final void subtractInPlace(final Vector4Float vector4Float)
	{
		this.xValue -= vector4Float.xValue;
		this.yValue -= vector4Float.yValue;
		this.zValue -= vector4Float.zValue;
	}

	public final void subtractInto(final Vector4Float vector4Float, final Vector4Float vector4Float2)
	{
		vector4Float2.xValue = this.xValue - vector4Float.xValue;
		vector4Float2.yValue = this.yValue - vector4Float.yValue;
		vector4Float2.zValue = this.zValue - vector4Float.zValue;
		vector4Float2.wValue = this.wValue - vector4Float.wValue;
	}

	public final void scaleInPlace(final float n)
	{
		this.xValue *= n;
		this.yValue *= n;
		this.zValue *= n;
	}

	public final void scaleInto(final float n, final Vector4Float vector4Float)
	{
		vector4Float.xValue = this.xValue * n;
		vector4Float.yValue = this.yValue * n;
		vector4Float.zValue = this.zValue * n;
	}

	public final void normalise()
	{
		final double n = this.xValue;
		final double n2 = this.yValue;
		final double n3 = this.zValue;
		final double sqrt = Math.sqrt(n * n + n2 * n2 + n3 * n3);
		// Floating-point division does not throw, so a zero-length vector is caught here.
		if (sqrt == 0.0)
		{
			System.out.println("Divide by zero in V4Float.normalise()");
			return;
		}
		try
		{
			this.xValue = (float)(n / sqrt);
			this.yValue = (float)(n2 / sqrt);
			this.zValue = (float)(n3 / sqrt);
		}
		catch (ArithmeticException ex)
		{
			System.out.println("Divide by zero in V4Float.normalise()");
			ex.printStackTrace();
		}
	}
}
