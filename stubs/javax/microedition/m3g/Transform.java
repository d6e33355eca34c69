// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: the matrix maths is real.
package javax.microedition.m3g;

public class Transform {

	// 4x4 matrix, row-major: m[row * 4 + column].
	private final float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	public void setIdentity() {
		for (int i = 0; i < 16; i++) {
			m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
		}
	}

	public void set(Transform transform) {
		System.arraycopy(transform.m, 0, m, 0, 16);
	}

	/**
	 * Package-private here; M3G's set(float[]) is public and throws IllegalArgumentException for
	 * fewer than 16 elements.
	 */
	void set(float[] matrix) {
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	/**
	 * M3G throws IllegalArgumentException for an array shorter than 16; here arraycopy throws
	 * IndexOutOfBoundsException instead.
	 */
	public void get(float[] matrix) {
		System.arraycopy(m, 0, matrix, 0, 16);
	}

	public void postMultiply(Transform transform) {
		multiply(transform.m);
	}

	public void postTranslate(float tx, float ty, float tz) {
		for (int r = 0; r < 16; r += 4) {
			m[r + 3] += m[r] * tx + m[r + 1] * ty + m[r + 2] * tz;
		}
	}

	public void postScale(float sx, float sy, float sz) {
		for (int r = 0; r < 16; r += 4) {
			m[r] *= sx;
			m[r + 1] *= sy;
			m[r + 2] *= sz;
		}
	}

	// Rotates counter-clockwise by angle degrees about the axis (ax, ay, az), which need not be unit length.
	public void postRotate(float angle, float ax, float ay, float az) {
		double len = Math.sqrt(ax * ax + ay * ay + az * az);
		if (angle == 0.0f) {
			return;
		}
		if (len == 0.0) {
			throw new IllegalArgumentException();
		}
		double x = ax / len, y = ay / len, z = az / len;
		double a = Math.toRadians(angle);
		double c = Math.cos(a), s = Math.sin(a), t = 1.0 - c;
		float[] r = {
			(float) (t * x * x + c), (float) (t * x * y - s * z), (float) (t * x * z + s * y), 0,
			(float) (t * x * y + s * z), (float) (t * y * y + c), (float) (t * y * z - s * x), 0,
			(float) (t * x * z - s * y), (float) (t * y * z + s * x), (float) (t * z * z + c), 0,
			0, 0, 0, 1
		};
		multiply(r);
	}

	public void invert() {
		double[] a = new double[16];
		double[] inv = new double[16];
		for (int i = 0; i < 16; i++) {
			a[i] = m[i];
			inv[i] = (i % 5 == 0) ? 1.0 : 0.0;
		}
		for (int col = 0; col < 4; col++) {
			int pivot = col;
			for (int row = col + 1; row < 4; row++) {
				if (Math.abs(a[row * 4 + col]) > Math.abs(a[pivot * 4 + col])) {
					pivot = row;
				}
			}
			if (a[pivot * 4 + col] == 0.0) {
				throw new ArithmeticException("singular matrix");
			}
			for (int k = 0; k < 4; k++) {
				double tmp = a[col * 4 + k];
				a[col * 4 + k] = a[pivot * 4 + k];
				a[pivot * 4 + k] = tmp;
				tmp = inv[col * 4 + k];
				inv[col * 4 + k] = inv[pivot * 4 + k];
				inv[pivot * 4 + k] = tmp;
			}
			double p = a[col * 4 + col];
			for (int k = 0; k < 4; k++) {
				a[col * 4 + k] /= p;
				inv[col * 4 + k] /= p;
			}
			for (int row = 0; row < 4; row++) {
				double f = a[row * 4 + col];
				if (row != col && f != 0.0) {
					for (int k = 0; k < 4; k++) {
						a[row * 4 + k] -= f * a[col * 4 + k];
						inv[row * 4 + k] -= f * inv[col * 4 + k];
					}
				}
			}
		}
		for (int i = 0; i < 16; i++) {
			m[i] = (float) inv[i];
		}
	}

	// Replaces each 4-vector (x, y, z, w) in the array by M times it.
	public void transform(float[] vectors) {
		// M3G throws IllegalArgumentException when the length is not a multiple of 4; this stub
		// leaves the leftover values unchanged.
		for (int i = 0; i + 3 < vectors.length; i += 4) {
			float x = vectors[i], y = vectors[i + 1], z = vectors[i + 2], w = vectors[i + 3];
			for (int r = 0; r < 4; r++) {
				vectors[i + r] = m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z + m[r * 4 + 3] * w;
			}
		}
	}

	// M = M * other
	private void multiply(float[] other) {
		float[] result = new float[16];
		for (int r = 0; r < 4; r++) {
			for (int c = 0; c < 4; c++) {
				result[r * 4 + c] = m[r * 4] * other[c] + m[r * 4 + 1] * other[4 + c]
						+ m[r * 4 + 2] * other[8 + c] + m[r * 4 + 3] * other[12 + c];
			}
		}
		System.arraycopy(result, 0, m, 0, 16);
	}
}
