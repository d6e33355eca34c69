package unnamed;

// Static builder of the flat meshes SceneRenderer hands to M3G: vertices with normals, then triangles given as strips of 3.
public final class GeometryBuilder
{
	// ringRadii[r - 1][j]: radius (fraction of the ball radius) of ring j on a disc of r rings.
	public static final float[][] ringRadii = {
		{1.0f},
		{0.70710677f, 1.0f},
		{0.5f, 0.8660254f, 1.0f}
	};

	// Camera distances below which the finer ball disc is used; only row 3 is read.
	public static final float[][] ringOffsets = {
		{0.0f},
		{0.0f},
		{0.0f},
		{200.0f}
	};

	private static float[] vertexData;
	private static float[] normalData;
	private static int count;
	private static int[] indices;
	private static int triangleCount;

	private GeometryBuilder()
	{
	}

	// Starts a mesh of n vertices; the other arguments do not change the result.
	public static final void begin(int n, boolean unused, int unused2, int unused3, float normalScale, boolean unused4)
	{
		reset();
		vertexData = new float[n * 3];
		normalData = new float[n * 3];
	}

	public static final void addVertex(float x, float y, float z, float nx, float ny, float nz)
	{
		vertexData[count * 3] = x;
		vertexData[count * 3 + 1] = y;
		vertexData[count * 3 + 2] = z;
		normalData[count * 3] = nx;
		normalData[count * 3 + 1] = ny;
		normalData[count * 3 + 2] = nz;
		count++;
	}

	public static final void addEdgeVertex(float x, float y, float z, float nx, float ny, float nz)
	{
		addVertex(x, y, z, nx, ny, nz);
	}

	// A closed fan: vertex 0 in the centre, vertices 1..n-1 on the rim.
	public static final void finish()
	{
		indices = new int[(count - 1) * 3];
		triangleCount = 0;
		for (int i = 1; i < count; i++)
		{
			addTriangle(0, i, i + 1 < count ? i + 1 : 1);
		}
	}

	// Vertex 0 in the centre, then rings of 4, 8, 16 ... vertices; ring j + 1 has two vertices for each one of ring j.
	public static final void buildRings(int rings)
	{
		indices = new int[count * 9];
		triangleCount = 0;
		for (int i = 1; i <= 4; i++)
		{
			addTriangle(0, i, i < 4 ? i + 1 : 1);
		}
		int inner = 1;
		int innerCount = 4;
		for (int ring = 1; ring < rings; ring++)
		{
			int outer = inner + innerCount;
			int outerCount = innerCount * 2;
			for (int k = 0; k < innerCount; k++)
			{
				int o0 = outer + 2 * k;
				int o1 = outer + 2 * k + 1;
				int o2 = outer + (2 * k + 2) % outerCount;
				addTriangle(inner + k, o0, o1);
				addTriangle(inner + k, o1, o2);
				addTriangle(inner + k, o2, inner + (k + 1) % innerCount);
			}
			inner = outer;
			innerCount = outerCount;
		}
	}

	private static void addTriangle(int a, int b, int c)
	{
		indices[triangleCount * 3] = a;
		indices[triangleCount * 3 + 1] = b;
		indices[triangleCount * 3 + 2] = c;
		triangleCount++;
	}

	public static final int vertexCount()
	{
		return count;
	}

	// Positions in 1/128 units, as VertexBuffer.setPositions(..., 1/128, null) expects.
	public static final short[] positions()
	{
		short[] result = new short[count * 3];
		for (int i = 0; i < count * 3; i++)
		{
			int v = (int)Math.floor(vertexData[i] * 128.0f + 0.5f);
			result[i] = (short)(v > 32767 ? 32767 : (v < -32768 ? -32768 : v));
		}
		return result;
	}

	// Unit normals scaled to 127.
	public static final byte[] normals()
	{
		byte[] result = new byte[count * 3];
		for (int i = 0; i < count * 3; i += 3)
		{
			float length = (float)Math.sqrt(normalData[i] * normalData[i] + normalData[i + 1] * normalData[i + 1] + normalData[i + 2] * normalData[i + 2]);
			if (length > 0.0f)
			{
				result[i] = (byte)(normalData[i] * 127.0f / length);
				result[i + 1] = (byte)(normalData[i + 1] * 127.0f / length);
				result[i + 2] = (byte)(normalData[i + 2] * 127.0f / length);
			}
		}
		return result;
	}

	public static final int[] stripIndices()
	{
		int[] result = new int[triangleCount * 3];
		System.arraycopy(indices, 0, result, 0, triangleCount * 3);
		return result;
	}

	public static final int[] stripLengths()
	{
		int[] result = new int[triangleCount];
		for (int i = 0; i < triangleCount; i++)
		{
			result[i] = 3;
		}
		return result;
	}

	public static final void reset()
	{
		vertexData = null;
		normalData = null;
		indices = null;
		count = 0;
		triangleCount = 0;
	}
}
