/**
 * abstract class to sort an array of items
 * to sort an array you have to extend this class and overwrite the compare-method
 * 
 *
 */

public abstract class Sortable 
{
	/**
	 * compare to elements in array
	 * this method has to be overwritten in order to determine
	 * if the current objecta must be sorted
	 * @param a the first object
	 * @param b the second object
	 * @return true if the swapping is wanted
	 */
	public abstract boolean compare(Object a, Object b);
		
	/**
	 * sort the given array in an increasing order
	 * @param d the data which are used for sorting
	 * @param from  start sorting at index from
	 * @param size until size-1
	 * @param c the class for comparision
	 */
	public static void sortArray(Object[] d,int from,int size,Sortable c)
	{
			// A bubble sort. size is the exclusive end index, not a count from 'from'. Each pass
			// ends one slot earlier, since its largest element has moved to the end.
			boolean doAgain=true;
	    
		 	while(doAgain)
		   	{
		    		size--;
	       			doAgain=false;
			    for(int i=from;i<size;i++)
				{
			                // Elements swap only when compare returns true, so a compare that is
			                // false for equal elements keeps their order.
			                if(c.compare(d[i],d[i+1]))
					{
					        Object tmp=d[i];
				        	d[i]=d[i+1];
						d[i+1]=tmp;
						doAgain=true;
					}
			    }
		    }
	}
}
