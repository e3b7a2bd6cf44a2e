/*
 * IntList must hold 20 slots after eleven adds, keep every value, and reject indices outside
 * 0..size-1 with messages that name the bound.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class IntListTest {
	@Test
	public void growsByDoublingAndKeepsItsValues() {
		IntList list = new IntList();
		for (int i = 0; i < 11; i++) list.add(i * 3);
		assertEquals(20, list.data.length);
		assertEquals(11, list.size);
		// Index 10 holds 10 * 3 = 30.
		assertEquals(30, list.get(10));
		assertEquals(0, list.get(0));
	}

	@Test
	public void refusesIndicesOutsideItsSize() {
		IntList list = new IntList();
		list.add(1);
		try {
			list.get(1);
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
			assertEquals("1 >= 1", e.getMessage());
		}
		try {
			list.get(-1);
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
			assertEquals("-1 < 0", e.getMessage());
		}
	}
}
