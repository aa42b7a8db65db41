import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AJListItem {
	public Image itemImg;
	public int subImages = 0;// number of images, the image is split up y
								// axis
	// must be equal spaced. And subImages*height=image height, note, only 1
	// item is
	// allowed as 'separate',others are rendered as if the same
	public String label = null;
	public String text;
	public int height = 18;
	public int width = 100;
	public int currentImageNdx = 0;

	protected AJList parent;
	protected int xp,yp;
	protected boolean drawText=true;

	public AJListItem(AJList parent, String text, Image image, int numberOfItems) {
		// The default height is one image slice, or the font height + 2 without an image.
		// numberOfItems must be non-zero when an image is given, and itemFont must be set when it
		// is not.
		this(parent, text, image, numberOfItems, parent.width, image!=null?image.getHeight() / numberOfItems:parent.itemFont.getHeight()+2);
	}

	public AJListItem(AJList parent, String text, Image image, int numberOfItems, int width, int height) {
		this.text = text;
		this.itemImg = image;
		subImages = numberOfItems;
		this.parent = parent;
		this.width = width;
		this.height = height;
	}

	

	public void render(Graphics g, int x, int y, boolean selected) {
		xp=x+2;
		// Text y is centred on the item. For example, height 18 and baseline 10 give y + 9 - 5 = y
		// + 4.
		yp=y + (height >> 1) - (parent.itemFont.getBaseLine() >> 1) + parent.itemFont.getBaseLine() % 2 + height % 2;
		if (parent.fillItemBack) {
			g.setColor(parent.backColor);
			g.fillRoundRect(x, y, width, height, 3, 3);
		}
		
		// Single-image items show selection with a fill; multi-image items show it with slice 1.
		if (selected && subImages==1) {
			g.setColor(parent.selectedBackColor);
			g.fillRoundRect(x, y, width, height, 3, 3);
		}
		if (parent.separator) {
			g.setColor(parent.separatorColor);
			g.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
		}

		// itemAlign must be Graphics.LEFT, HCENTER or RIGHT, because it is ORed into the anchors
		// below. The default is Graphics.LEFT.
		switch (parent.itemAlign) {
		case Graphics.HCENTER:
			xp= width >> 1;
			break;
		case Graphics.RIGHT:
			xp= width;
		}
		
		if (itemImg != null) {
			int imgndx = 0;
			if (subImages > 1) {// separately selectable images
				// Slice 1 is reserved for the selected look; other states use currentImageNdx.
				imgndx = selected ? 1 : currentImageNdx;
			}
			g.drawRegion(itemImg, 0, height * imgndx, itemImg.getWidth(), height, 0, xp, y + 1, parent.itemAlign
					| Graphics.TOP);
			// Text moves past the image for LEFT and RIGHT. With HCENTER it is drawn over the
			// image.
			switch (parent.itemAlign) {
			case Graphics.LEFT:
				xp= itemImg.getWidth() + 2;
				break;
			case Graphics.RIGHT:
				xp= width - itemImg.getWidth() - 2;			
				break;
			}
		}
		if (drawText) {
			parent.itemFont.render(g, text, xp, yp, parent.itemAlign | Graphics.VCENTER);
		}
		if (parent.showLabels && label != null) {
			// Drawn above the item top; the list reserves font height + 3 for it.
			parent.itemFont.render(g, label, xp, y - 2, parent.itemAlign | Graphics.BOTTOM);
		}

	}
}
