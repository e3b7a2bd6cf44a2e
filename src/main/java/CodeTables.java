/**
 * Constant int tables: codes is filled by the static initCodes when the interface initializes, and
 * bindings is a literal flat array of ints.
 */
public interface CodeTables {
	// Pairs of key code and mapped value
	int[] codes = initCodes();
	int[] bindings = {1, 0, 524227, 1, 0, 128, 3, 0, 516, 3, 0, 2056, 3, 0, 8208, 3, 0, 32800, 7, 0, 4160, 1, 0, 1, 1, 0, 2, 1,
			0, 128, 1, 0, 256, 1, 0, 512, 1, 0, 1024, 1, 0, 2048, 1, 0, 4096, 1, 0, 8192, 1, 0, 16384, 1, 0, 32768, 1,
			0, 65536, 1, 0, 131072, 1, 0, 262144};

	static int[] initCodes() {
		return new int[]{-6, 40, -7, 41, -1, 27, -3, 25, -4, 26, -2, 24, -5, 23, 48, 28, 49, 29, 50, 30, 51, 31, 52, 32,
				53, 33, 54, 34, 55, 35, 56, 36, 57, 37, 42, 39, 35, 38};
	}
}
