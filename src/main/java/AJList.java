/*
 * Shows a vertical, scrollable list of AJListItem rows whose selection moves with the up and down
 * keys, optionally wrapping at the ends. keyEvent and tick only change state and set forceRepaint.
 * render draws only when that flag is set, scrolls so the selection stays in view, and then clears
 * the flag. Items can flash. A list put in looped menu mode plays an entry animation on activate,
 * revealing one row per tick while command delivery is held back until the animation ends.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AJList extends AJPanel {
	private Vector listItems;
	private int selected;
	private boolean showSelectedItem = true;
	private int scrollFrom = 0;
	/**
	 * How many rows fit in the panel height. Each add recomputes it from that item's height.
	 */
	private int visibleItems = 0;
	/**
	 * Vertical shift that centers the rows in looped menu mode; otherwise 0.
	 */
	private int startOffset = 0;

	public AJGraphicFont itemFont;// font to use when drawing item label
	public int foreColor = 0x000000;
	public int backColor = 0xaa5500;
	public int selectedForeColor = 0xffffff;
	public int selectedBackColor = 0xaa0000;
	public boolean loopedList = false;
	public boolean showLabels = false;
	public int itemSpacing = 0;
	public int itemAlign = Graphics.LEFT;
	public int separatorColor = 0xFFAA00;
	public boolean separator = false;
	public boolean fillItemBack = false;
	/**
	 * Index of the flashing item, or -1. tick cycles flashTick to switch it on and off.
	 */
	private int flashIndex = -1;
	private int flashTick = 0;
	private boolean animate = false;
	/**
	 * A value of -1 arms the entry animation for the next activate. While the animation runs, only
	 * rows below this value are drawn.
	 */
	private int animTick = 0;
	/**
	 * The real listener, kept here while the animation leaves cmdListener null.
	 */
	private AJCommandListener heldListener = null;

	public AJList() {
		listItems = new Vector();
	}

	public void add(String label, Image img, int subItems) {
		add(new AJListItem(this, label, img, subItems));

	}

	public void add(AJListItem item) {
		listItems.addElement(item);
		// Each add moves the selection back to the first item.
		selected = 0;
		item.width = width - 2;
		// itemFont must be set before add, because the next lines always use it. A row left over
		// that is at least the font height counts too. For example, height 170, item 18 and
		// spacing 2 give 8 rows of 20, and 170 % 20 = 10 is less than a font height of 11.
		int rowHeight = item.height + itemSpacing + (showLabels ? itemFont.getHeight() + 3 : 0);
		visibleItems = height / rowHeight;
		if (height % rowHeight >= itemFont.getHeight()) {
			visibleItems++;
		}
	}

	public AJListItem getItem(int item) {
		try {
			// An out-of-range index is caught and gives null, as in getText.
			return (AJListItem) listItems.elementAt(item);
		} catch (Exception e) {
			return null;
		}
	}

	public void remove(int item) {
		listItems.removeElementAt(item);
	}

	public void clear() {
		listItems.removeAllElements();
		selected = -1;
		flashIndex = -1;
	}

	public String getText(int ndx) {
		try {
			return ((AJListItem) listItems.elementAt(ndx)).text;
		} catch (Exception e) {
			return null;
		}
	}

	public void setTextImage(int ndx, String label, Image img, int subItems) {
		try {
			AJListItem item = ((AJListItem) listItems.elementAt(ndx));
			if (item != null) {
				item.text = label;
				item.itemImg = img;
				item.subImages = subItems;
			}
		} catch (Exception e) {
			System.out.println("setText " + e);
		}
	}

	public Image getImage(int ndx) {

		// There is no catch here, so a bad index throws.
		return ((AJListItem) listItems.elementAt(ndx)).itemImg;
	}

	

	public int getSelectedIndex() {
		return selected;
	}

	public void setSelectedIndex(int item) {
		if (item >= 0 && item < listItems.size()) {
			this.selected = item;
		}
		// A negative value keeps the old index but hides the highlight. An index at or past the
		// size keeps the old index and shows the highlight.
		showSelectedItem = item > -1;

	}

	public void setMenuMode(boolean loop, int items) {
		// This can only lower the visible row count, never raise it.
		if(items>0&&items<visibleItems) {
			visibleItems=items;
		}
		// Rows to center: one more than the visible count when the list is longer, otherwise all
		// items.
		int offset=listItems.size()>visibleItems?visibleItems+1:listItems.size();
		// Every row is sized from the first item's height. For example, height 170 and three
		// 18-pixel items with spacing 2 and no labels make a 58-pixel block, so startOffset is 85
		// - 29 = 56.
		if (offset > 0)
			startOffset = loop ? (height >> 1)
					- ((offset * ((AJListItem) listItems.firstElement()).height
							+ (offset - 1) * ((itemSpacing + (showLabels ? itemFont.getHeight() + 3 : 0)))) >> 1) : 0;
		else
			startOffset = 0;
		loopedList = loop;
		// A value of -1 arms the entry animation for activate; 0 leaves it off.
		animTick = loop ? -1 : 0;
	}

	protected void render(Graphics g) {
		int i;
		boolean highlight = false;
		int size = listItems.size();
		if (forceRepaint) {
			// With 5 visible rows, selecting index 6 from scrollFrom 0 sets scrollFrom to 2, which
			// puts the selection on the fifth row.
			if (selected >= scrollFrom + visibleItems - 1) {
				scrollFrom = selected - (visibleItems - 1);
			} else if (selected < scrollFrom) {
				scrollFrom = selected;
			}

			screen.repaintBorder= true;
			// Only the down arrow on the first item, only the up arrow on the last, both in between.
			if (selected == 0) {
				AJScreen.showArrows = AJScreen.DOWN_ARROW;
			} else if (selected < size - 1) {
				AJScreen.showArrows = AJScreen.DOWN_ARROW | AJScreen.UP_ARROW;
			} else {
				AJScreen.showArrows = AJScreen.UP_ARROW;
			}
			i = scrollFrom;
			while (i < size && i < scrollFrom + visibleItems + 1) {
				AJListItem item = (AJListItem) listItems.elementAt(i);
				highlight = i == selected && showSelectedItem;
				// A flashing item is lit while flashTick is 0 or below, whatever the selection is.
				if (i == flashIndex)
					highlight = (flashTick) <= 0;
				if (!animate || (animate && animTick > i)) {

					// Row k below scrollFrom starts at k * (item height + label band +
					// itemSpacing) + startOffset, using each item's own height.
					item.render(g, 1, (i - scrollFrom) * (item.height + (showLabels ? itemFont.getHeight() + 3 : 0)
							+ (i == scrollFrom ? 0 : itemSpacing)) + startOffset, highlight);
				}
				i++;
			}
			forceRepaint = false;
		}
	}

	public void keyEvent(int keyCode, boolean isDown) {
		int action = screen.getGameActionKey(keyCode);
		// Keys are ignored during the entry animation, yet every call, key releases included,
		// requests a repaint.
		if (isDown && !animate) {
			switch (action) {

			case Canvas.UP:
				selected--;
				if (selected < 0) {
					// UP at the top wraps to the last item only when the list is looped; otherwise
					// it stays at 0. DOWN mirrors this at the bottom.
					selected = loopedList ? listItems.size() - 1 : 0;
				}

				break;
			case Canvas.DOWN:
				selected++;
				if (selected == listItems.size()) {
					selected = loopedList ? 0 : listItems.size() - 1;
				}
				break;
			}
		}

		forceRepaint = true;

	}

	public int getSize() {
		return listItems.size();
	}

	public int getHeight() {
		int size = listItems.size();
		int height = 0;
		for (int i = 0; i < size; i++) {
			// Sums each item's height plus one itemSpacing per item, the last one included. Label
			// bands are not counted.
			height += ((AJListItem) listItems.elementAt(i)).height + itemSpacing;
		}
		return height;
	}

	public void flashItem(int index) {
		if (index > -1 && index < listItems.size()) {
			flashIndex = index;
			flashTick = 0;
		}

	}

	public void stopFlash() {
		flashIndex = -1;
	}

	public void tick() {
		if (flashIndex > -1) {
			// After flashItem the value runs -1, 2, 1, 0 and repeats, so the item is lit for two
			// ticks and dark for two.
			if (flashTick-- == -1) {
				flashTick = 2;
			}
			forceRepaint = true;
		}
		if (animate) {
			animTick++;
			// Once every visible row has appeared, the held listener comes back and animTick is
			// reset to -1, so the next activate animates again.
			if (animTick == visibleItems) {
				cmdListener = heldListener;
				animate = false;
				animTick = -1;
			}
			forceRepaint = true;
		}

	}

	protected void activate() {
		// The listener is saved before it may be cleared below, so that tick can restore it.
		if (cmdListener != null)
			  heldListener=cmdListener;
		

		// Starts the animation when it is armed. cmdListener stays null until tick hands the held
		// listener back.
		if (animTick == -1) {
			animate = true;
			
			cmdListener=null;
		}	
	}

}
