/**
 * Small class which adds player list ordering capabilities
 */
public class PlayerList extends Sortable {
	/** List of items */
	protected Player[] order;

	/** Current order index */
	private int orderIndex;

	/** Real array size */
	protected int size;

	/**
	 * Build an empty list with first capacity size ( 3 )
	 */
	public PlayerList() {
		// Holds 3 players until resized.
		order = new Player[GameSession.GAME_PLAYERS];
		reset();
	}

	/**
	 * Create a new list containing the same elements of a existing player list
	 * 
	 * @param list
	 */
	public PlayerList(PlayerList list) {
		// order is null here, so setArray allocates it. The player objects are shared with the
		// source list.
		setArray(list.order, list.size);
	}

	/**
	 * Create a new list with a existing player array and set the list size to
	 * total array size
	 * 
	 * @param list
	 */
	public PlayerList(Player[] list) {
		setArray(list, list.length);
	}

	/**
	 * Reset list position
	 */
	public void reset() {
		orderIndex = 0;
		size = 0;
	}

	/**
	 * Resize array and set current position to 0
	 * 
	 * @param capacity
	 */
	public void resizeArray(int capacity) {
		// The old contents are discarded and the size drops to 0.
		order = null;
		System.gc();
		order = new Player[capacity];
		reset();
	}

	/**
	 * Set the list to an array
	 * 
	 * @param list
	 * @param newSize
	 */
	public void setArray(Player[] list, int newSize) {
		// Grows only when the source array is longer; newSize must not exceed list.length. Slots
		// past newSize keep old references.
		if ((order == null) || (list.length > order.length))
			resizeArray(list.length);

		System.arraycopy(list, 0, order, 0, newSize);

		orderIndex = 0;
		size = newSize;
	}

	/**
	 * Add element. If size reached the limit does not add the new element
	 * 
	 * @param player
	 */
	public void add(Player player) {
		// When full, the player is dropped without notice.
		if (size < order.length)
			order[size++] = player;
	}

	/**
	 * Get element
	 * 
	 * @param idx
	 *            index
	 * @return element
	 */
	public Player get(int idx) {
		return order[idx];
	}

	/**
	 * Replace an element
	 * 
	 * @param idx
	 * @param player
	 */
	public void set(int idx, Player player) {
		order[idx] = player;
	}

	/**
	 * Returns current index
	 * 
	 * @return index
	 */
	public int getIndex() {
		return orderIndex;
	}

	/**
	 * Return size of the list
	 * 
	 * @return size
	 */
	public int size() {
		return size;
	}

	/**
	 * Returns true if this list has at least one more element in its current
	 * position
	 * 
	 * @return Has next element
	 */
	public boolean hasNext() {
		return (orderIndex < size);
	}

	/**
	 * Returns the next iem in this player list or null if it was the last one
	 * 
	 * @return next item
	 */
	public Player next() {
		// Returns null at the end; reset() starts over.
		if (orderIndex == size) {
			return null;
		}

		return order[orderIndex++];
	}

	/**
	 * Check if a player is on this list.
	 * 
	 * @param player
	 * @return has player
	 */
	public boolean hasPlayer(Player player) {
		for (int i = 0; i < size; i++) {
			if (order[i] == player) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the internal order array
	 * 
	 * @return internal array
	 */
	public Player[] getArray() {
		// This is the live array, so changes to it affect the list.
		return order;
	}

	/**
	 * Returns a string with this list elements.
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();

		for (int i = 0; i < size; i++)
			buff.append(order[i]).append(' ');

		return buff.toString();
	}

	public void sortByScore(int start) {
		// Sorts from start to size; slots past size are not players of this list.
		Sortable.sortArray(order, start, size, this);
	}

	public boolean compare(Object o1, Object o2) {
		Player a = (Player) o1;
		Player b = (Player) o2;

		// True when o1 ranks below o2: lower score, or equal score with fewer matches won.
		if (a.score < b.score) {
			return true;
		} else if (a.score == b.score) {
			return a.matchesWon < b.matchesWon;
		}
		return false;
	}
}
