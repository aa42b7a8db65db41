/*
 * Represents one sport on the game map, holding its centre position, a numeric value, an optional
 * selecting Player and a favourite flag, and draws itself there. The no-argument constructor sets
 * the shared mapCellWidth once, from GameScreen.gameMapCell, so that image must be loaded before
 * the first Sport is built. setValue keeps the cached display text in step with value. paintState
 * layers the base cell, then the icon, then the number.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Sport {
	public static final int DEFAULTVALUE=0;
	public static final byte NOT_SELECTABLE=3;
	public short id;
	public String name;
	/**
	 * Only setValue refreshes this text, so writing value directly leaves paintState drawing the
	 * old number.
	 */
	private String displayValue; //just for display the value in String...
	public int posX;
	public int posY;
	public Player selectedBy=null;
	public int value;
	/**
	 * Half the width of gameMapCell, whose two frames sit side by side: normal on the left,
	 * favourite on the right.
	 */
	public static int mapCellWidth;
	public boolean favSport=false;
	
	public Sport()
	{
		setValue(DEFAULTVALUE);
		if(mapCellWidth==0)
			mapCellWidth=GameScreen.gameMapCell.getWidth()>>1;
	}
	
	public Sport(String name,int xPos,int yPos)
	{
		this();
		this.name=name;
		this.posX=xPos;
		this.posY=yPos;
	}
	
	public Sport clone()
	{
		// The constructor copies name and position; selectedBy is the same Player reference, not a
		// copy.
		Sport n= new Sport(name,posX,posY);
		n.id=id;
		n.selectedBy=selectedBy;
		n.favSport=favSport;
		n.setValue(value);
		return n;
	}
	
	public String toString()
	{
		return name+" "+(selectedBy==null?"":selectedBy.name)+
		" value="+value+" selected="+selectedBy;
	}
	
	public void setValue(int v)
	{
		this.value=v;
		displayValue=Integer.toString(value);
	}
	
	public boolean isFavSport() {
		return favSport;
	}
	
	/**
	 * For a 40-pixel-wide strip, mapCellWidth is 20, so a favourite reads source x 20 to 40 and is
	 * drawn from posX-10.
	 */
	public void paintBaseCell(Graphics g,int ox,int oy)
	{
		//nicely modify x,y to middle of the sport icon
		g.drawRegion(GameScreen.gameMapCell,
				favSport?Sport.mapCellWidth:0,0,
				Sport.mapCellWidth,
				GameScreen.gameMapCell.getHeight()
				,Sprite.TRANS_NONE,
				ox+posX-(Sport.mapCellWidth>>1),
				oy+posY-(GameScreen.gameMapCell.getHeight()>>1),
				Graphics.TOP|Graphics.LEFT);
	}
	
	public void paintSportIcon(Graphics g,int ox,int oy)
	{
		//posX,posY is the center... the middle of the sport icon
		Image icon=GameScreen.gameSportIcons[id];
		g.drawImage(icon,
				ox+posX-(icon.getWidth()>>1),
				oy+posY-(icon.getHeight()>>1),
				Graphics.TOP|Graphics.LEFT);
	}
	
	public void paintSelection(Graphics g,int ox,int oy)
	{
		//nicely modify x,y to middle of the sport icon
		g.drawImage(GameScreen.gameMapCellSel,
				ox+posX-(Sport.mapCellWidth>>1),
				oy+posY-(GameScreen.gameMapCell.getHeight()>>1),
				Graphics.TOP|Graphics.LEFT);
	}
	
	public void paintState(Graphics g,int ox,int oy)
	{
		paintBaseCell(g,ox,oy);
		paintSportIcon(g,ox,oy);
		// The default value 0 draws no number, leaving only the cell and icon.
		if(value>DEFAULTVALUE) 
		{
			ModelControl.font.render(g,displayValue,
					ox+posX,
					oy+posY,
					Graphics.HCENTER|Graphics.VCENTER);
		}
	}
	
}
