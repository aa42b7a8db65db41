/**
 * contains game-defining constants which should be adjusted to match the device specifications
 * 
 *
 */
public interface PortingConstants
{
     /**
      * The screen size the layout values below are tuned for. Change them together when porting.
      */
     int SCREEN_WIDTH=240;
     int SCREEN_HEIGHT=320;
     
     //gamemap width/height
     int GAMEMAP_WIDTH=383;
     int GAMEMAP_HEIGHT=203;
     
     int SOFTKEY_HCENTER_POS=47;//space between L softkey and R softkey
     int MENUITEM_SPACING=10;// space between menuitems
     int MAX_VISIBLE_MENUITEMS=5;  
     
     int INFOIMAGE_BORDER=15;//border on all side of infoimages
     int SPLASH_BOTTOM_OFFSET=5;
     int SCROLL_SPEED=2;//the speed the map is scrolled
     int ATTACK_SEQUENCE_SLICEWIDTH=10;
     
     int QUIZFIELD_TOP=10;//distance from upper border to display the quiz field
     int QUIZFIELD_HEIGHT=53;// height of quiz field
     int PQUIZANSWERS_ITEMSPACING=4;
}
