/*
 * Draws one row of a results list for a single player, in one of two modes: tip-quiz results (the
 * player's answer plus answer time) or final results (score plus matches won). set must run before
 * paint. It stores the player, mode and rank, and precomputes the text that paint needs. paint
 * centers the row on screen using the result field image width, draws flag and medal at its left
 * edge, then fills in the mode-specific text.
 */
import javax.microedition.lcdui.Graphics;

public class PlayerListItem {


	public static final byte SHOW_TQUIZ_RESULTS  	 =0;
	public static final byte SHOW_FINAL_RESULTS=1;
	private byte mode;
	private String score;
	private String time;
	private int timeLength;
	private Player p;
	private byte rank;
	
	private GameScreen parent;
		
	public PlayerListItem(GameScreen parent)
	{
		this.parent=parent;
	}
	
	public void set(Player p,byte mode,int place)
	{
		this.mode=mode;
		this.p=p;
		rank=(byte)place;
		
		switch(mode)
		{
			case SHOW_TQUIZ_RESULTS:
				score=Integer.toString(p.quizAnswer);
				// When Language.direction is -1 the seconds label comes before the time text;
				// otherwise it comes after it.
				if(Language.direction==-1)
					time=Language.langTexts[Language.TEXT_QUIZ_SEC]+SysTimer.timeToString(p.quizTime);  
				else
					time=SysTimer.timeToString(p.quizTime)+Language.langTexts[Language.TEXT_QUIZ_SEC];
				// The width is measured once here so paint can set the clock icon just left of the
				// right-aligned time: clock x = field right edge − text width − clock width − 2.
				timeLength=ModelControl.font.stringWidth(time);
				break;
			case SHOW_FINAL_RESULTS:
				score=Integer.toString(p.score);
		}
	}
	
	
	public void paint(Graphics g,int y)
	{
		// Left edge of a field centered on screen, e.g. screen width 240 and image width 200 give
		// x = 120 − 100 = 20; flag and medal are then inset by width/16, here 12 px.
		int x=(ModelControl.screen.width >>1)-(GameScreen.resultFieldHover.getWidth()>>1);
		GameScreen.drawFlag(g,p.countryId,x+(GameScreen.resultFieldHover.getWidth()>>4),y+(GameScreen.resultField.getHeight()>>2)-(GameScreen.flags.getHeight()>>1));
		GameScreen.drawMedal(g,rank,x+(GameScreen.resultFieldHover.getWidth()>>4),y+(GameScreen.resultField.getHeight()>>1)+(GameScreen.resultField.getHeight()>>3)-(GameScreen.medals.getHeight()>>1));
		
		switch(mode)
		{
			case SHOW_TQUIZ_RESULTS:
				g.drawImage(GameScreen.resultFieldClock,x+GameScreen.resultField.getWidth()-timeLength-GameScreen.resultFieldClock.getWidth()-2,y+GameScreen.resultField.getHeight()-(GameScreen.resultField.getHeight()>>2)-(GameScreen.resultFieldClock.getHeight()>>1), Graphics.LEFT | Graphics.TOP);
				// A negative quizAnswer draws the no-tip text in place of the digits.
				if(p.quizAnswer>-1)
					parent.displayScoreNumbers(g,score,ModelControl.screen.width >>1,y+(GameScreen.resultField.getHeight()>>2));
				else
					ModelControl.font.render(g,Language.langTexts[Language.TEXT_TIPQUIZ_NOTIP],ModelControl.screen.width >>1,y+(GameScreen.resultField.getHeight()>>2),Graphics.HCENTER | Graphics.VCENTER);
				ModelControl.font.render(g,time,x+GameScreen.resultField.getWidth()-1,y+GameScreen.resultField.getHeight()-(GameScreen.resultField.getHeight()>>2),Graphics.RIGHT | Graphics.VCENTER);
				break;
			
			case SHOW_FINAL_RESULTS:
				String final_won=Language.langTexts[Language.TEXT_FINALPL_LOOSE];
				// A matchesWon of -1 or below keeps the loss text; otherwise the count is joined
				// to the won label in the order set by Language.direction.
				if(p.matchesWon>-1)
				{
					if(Language.direction==1)
						final_won=Language.langTexts[Language.TEXT_FINALPL_WON]+Integer.toString(p.matchesWon);
					else
						final_won=Integer.toString(p.matchesWon)+Language.langTexts[Language.TEXT_FINALPL_WON];
				}
				// A negative score draws no digits, leaving only the won/lost line.
				if(p.score>=0)
					parent.displayScoreNumbers(g,Integer.toString(p.score),ModelControl.screen.width >>1,y+(GameScreen.resultField.getHeight()>>2));				
					
				ModelControl.font.render(g,final_won,ModelControl.screen.width >>1,y+GameScreen.resultField.getHeight()-2,Graphics.HCENTER | Graphics.BOTTOM);
						
		}
		
	}
	
}
