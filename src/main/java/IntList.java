/**
 * A growable list of ints. data may hold more slots than size.
 */
public final class IntList
{
	public int[] data = new int[10];
	public int size;
	/**
	 * Replaces the backing array with one of at least <code>minCapacity</code>,
	 * or twice the current capacity if that is larger.
	 * @param minCapacity The minimum capacity to make sure this list has.
	 */
	public final void ensureCapacity(int minCapacity) {
		// Always allocates a new array, even if the current one is large enough. Only the first
		// size entries are copied.
		int oldCapacity = data.length;
		int[] oldData = data;
		int newCapacity = oldCapacity * 2;
		if (newCapacity < minCapacity)
			newCapacity = minCapacity;
		
		data = new int[newCapacity];
		System.arraycopy(oldData, 0, data, 0, size);
	}
	
	/**
	 * Retrieves an integer from the list at a given index. If the index is
	 * out of bounds it throws an ArrayIndexOutOfBoundsException.
	 * @param i The index of the element.
	 * @return The integer at the specified index.
	 */
	public final int get(int i)  {
		if (i >= size) throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(i).append(" >= ").append(size).toString());
		try {
			return data[i];
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(i).append(" < 0").toString());
		}
	}
	
	/**
	 * Appends an integer to the IntList, resizing the array if necessary.
	 * @param n The integer to append to the list.
	 */
	public final void add(int n) {
		int s = size + 1;
		// Grows when full: 10 slots become 20, then 40.
		if (s > data.length) ensureCapacity(s);
		data[size++] = n;
	}
	
	/**
	 * Returns an empty string.
	 * @return An empty string.
	 */
	public final String toString() {
		StringBuffer r = new StringBuffer();
		return r.toString();
	}
}
