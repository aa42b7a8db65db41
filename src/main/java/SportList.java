/**
 * Growable array of Sport objects: add doubles the backing array when full, and remove shifts
 * later entries down to close the gap. Lookup, contains, remove-by-element and complementFromMap
 * all match entries by name rather than by object identity. The list also acts as its own
 * comparator for Sortable, so that sortByPosY can order the filled slots by vertical position.
 */
public class SportList extends Sortable
{
	private static final int DEFAULT_CAPACITY = 5;
	
	public Sport[] data;
	/**
	 * Count of filled slots; data slots from size onward are unused.
	 */
	protected int size = 0;
	
	public SportList()
    {
        data = new Sport[DEFAULT_CAPACITY];
    }
	
	public SportList(int n) {
        data = new Sport[n];
    }
	
	public SportList(Sport[] vector) {
        size=vector.length;
		data = new Sport[size];
        System.arraycopy(vector, 0, data, 0, size);
    }
	
	public void ensureCapacity(int capacity)
    {
        int oldCapacity = data.length;
        if (capacity > oldCapacity)
        {
            Sport[] oldData = data;
            // Full at capacity 5, adding asks for 6 and gets 10.
            int newCapacity = Math.max(oldCapacity * 2, capacity);
            data = new Sport[newCapacity];
            System.arraycopy(oldData, 0, data, 0, size);
			oldData=null;
			System.gc();
        }
    }
	
	public void trimToSize()
    {
        if (size != data.length)
        {
            Sport[] oldData = data;
            data = new Sport[size];
            System.arraycopy(oldData, 0, data, 0, size);
			oldData=null;
			System.gc();
        }
    }
	
	public int size()
    {
        return size;
    }
	
	public boolean contains(Sport elem)
    {
		return indexOf(elem) != -1;
	}
	
	/**
	 * A null elem or entry name throws; with duplicate names the first index wins.
	 */
	public int indexOf(Sport elem)
    {
		for (int i = 0; i < size; i++)
            if (elem.name.equals(data[i].name)) return i;
		return -1;
	}
	
	/**
     * Time complexity - amortised constant.
     */
	public boolean add(Sport o)
    {
        if (size == data.length) ensureCapacity(size + 1);
        data[size++] = o;
        return true;
    }

	/**
     * Time complexity - O(n)
     */
	public Sport remove(Sport element)
    {
        int index = indexOf(element);
        if (index != -1) return remove(index);
        else
        {
			return null;
		}
    }
	
	/**
     * Time complexity - O(n) - This implementation does not
     * conduct any bounds checking.
     */
	public Sport remove(int index)
    {
        Sport oldValue = data[index];

        // With size 4 and index 1, size drops to 3, slots 2 to 3 shift to 1 to 2, and slot 3 is
        // cleared.
        if (index != --size) System.arraycopy(data, index + 1, data, index, size - index);
        data[size] = null;
		System.gc();
        return oldValue;
    }
	
	public Sport get(int index)
    {
        return data[index];
    }
	
	public void clear()
    {
        // An empty list keeps its current array, whatever its capacity.
        if (size > 0)
        {
			data=null;
			System.gc();
            data = new Sport[DEFAULT_CAPACITY];
            size = 0;
        }
    }
	
	/**
	 * Leaves data null, so later calls that read or write the array throw.
	 */
	public void free()
    {
		for (int i = 0; i < size; i++) data[i] = null;
		data=null;
		System.gc();
    }
	
	public String toString()
	{
		StringBuffer tmp = new StringBuffer(getClass().getName());
		
		String separator = " [ ";
		for (int i = 0; i < size; i++)
		{
			tmp.append(separator)
			.append(i).append(' ')
			.append(data[i].name).append(' ')
			.append(data[i].selectedBy).append(']');
		}
		return tmp.toString();
	}
	
	/**
	 * For map sports A, B, C and a list holding B, the result holds A and C.
	 */
	public final SportList complementFromMap(Sport[] superSet)
	{
		SportList unselected= new SportList();
		for (int i = 0; i < superSet.length; i++)
			if(!contains(superSet[i])) unselected.add(superSet[i]);
		return unselected;
	}
	
	public void sortByPosY()
	{
		// Sorts only the filled slots, passing this list as the comparator.
		sortArray(data,0,size,this);
	}
	
	/**
	 * True when the first sport sits lower on screen, that is, has the larger posY.
	 */
	public boolean compare(Object i,Object j)
	{
		return ((Sport)i).posY>((Sport)j).posY;
	}
	
	
}
