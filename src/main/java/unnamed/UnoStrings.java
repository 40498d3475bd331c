/*
 * Holds the fixed English text of the menus, settings choices, help pages, controls summary, about
 * screen and statistics labels as constant string arrays. Several arrays run in parallel or start
 * with a title entry, so their order carries meaning.
 */
package unnamed;

public class UnoStrings
{
	/**
	 * Each menu row holds a single label, so the two-level array keeps one string per item.
	 */
	public static final String mainMenuItems[][] = { {"Play UNO"}, {"My Stats"}, {"Settings"}, {"Help"}, {"About"}, {"Exit"} };
	/**
	 * Parallel to mainMenuItems: item i has id mainMenuIds[i], so the ids skip 1 and Exit at index
	 * 5 gets 6.
	 */
	public static final int mainMenuIds[] = { 0, 2, 3, 4, 5, 6 };
	/**
	 * Two-entry option lists are ordered off then on, so index 0 reads OFF and index 1 reads ON.
	 */
	public static final String soundOptions[] = { "Sound OFF", "Sound ON" };
    /**
     * Six entries: OFF, then levels 1 to 5.
     */
    public static final String soundLevels[] = { "Sound OFF", "Sound 1", "Sound 2", "Sound 3", "Sound 4", "Sound 5" };
	public static final String animationOptions[] = { "Animation OFF", "Animation ON" };
	public static final String vibrateOptions[] = { "Vibrate OFF", "Vibrate ON" };
	public static final String guestOptions[] = { "Always Guest", "Always ", "Ask Each Time" };
    public static final String avatarOptions[] = { "Change Avatar" };
    public static final String controlOptions[] = { "Control" };
    public static final String leaveTableOptions[] = { "Leave Table" };
    /**
     * The four help topics line up by index with the four pages in helpTexts.
     */
    public static final String helpItems[][] = { {"How To Play"}, {"Scoring"}, {"Tips and Tricks"}, {"Control"} };
	/**
	 * Pages use \n for line breaks and \n\n for blank lines between sections; sections start with
	 * upper-case headings, and many lines are indented by two spaces.
	 */
	public static final String helpTexts[] = 
	{
		"OBJECT OF THE GAME\n" + 
		"  Score points by getting rid of all the cards in your hand before your opponents.  View leading scores on www.acmegames.example.\n\n" + 
		"RULES\n" + 
		"  Each player is dealt 7 cards.  The remaining cards form a DRAW pile and a DISCARD pile.\n" + 
		"  On your turn, play a card to the DISCARD pile that matches number, color or symbol, or take a card from the DRAW pile.\n" + 
        "  Before a player discards a card that would leave just one card in their hand, they must signal 'UNO' to the other players by pressing the (1) key.  If a player forgets to call UNO, the next player may press the (1) key to challenge the first player, who will then be dealt two penalty cards for forgetting to call UNO.\n" + 
		"  Once a player has no cards left, the hand is over, points are scored and play starts over again.\n\n" +
        "ACTION CARDS\n" +
        "  Draw Two - next player draws 2 cards and loses the turn.\n" +
        "  Reverse - reverses direction of play.\n" +
        "  Skip - next player loses their turn.\n" +
        "  Wild - player selects a color to continue play.  May be played at any time.\n" +
        "  Wild Draw Four - player selects a color to continue play and next player draws 4 cards and loses the turn.  May only be played if no other card in hand matches color on the DISCARD pile.\n\n" + 
        "CHOOSE OPPONENTS\n" +
		"  You can play the computer opponents or play other humans by passing the phone back and forth between players. You can set up the players in the Choose Opponents menu.\n\n" + 
        "WINNING\n" +
		"A traditional game is played where the objective is to win the most points. When someone goes out, that player receives the points left in the opponents' hands. When someone reaches the game limit, the game is over and the person with the highest score wins. The game limit can be selected by the player at the start of a game.\n",

		"Number cards (0-9): face value\n\n" + 
        "Draw Two, Reverse, Skip:  20 points\n\n" + 
        "Wild, Wild Draw Four:  50 points",

		"  During play, press the menu button (*), to leave a game or change settings.\n\n" + 
		"  Remember to call UNO by pressing the (1) key before you discard your second remaining card.\n\n" + 
		"  Playing as guest allows you to share your game without changing your score.\n\n" +
        "  When an opponent is close to playing their last card, discard your cards with high point values to reduce your opponent's winning score.\n\n" + 
        "  Consider using Draw Two and Draw Four cards against opponents who are getting low in cards.",

        "1 = Call or Challenge UNO\n" +
        "7 = Scroll cards left\n" +
        "9 = Scroll cards right\n" +
        "0 = Change card sorting\n" +
		"* = In-Game Menu\n" +
        "# = Toggle Name/Scores (Offline only)\n" +
        "OK = Select/Discard"
	};
    /**
     * A short controls card: the first entry is its title and the last is a single space.
     */
    public static final String controlsHelp[] =
    {
        "CONTROL",
        "1=Call/Challenge Uno",
        "0=Sort 7/9=Scroll Cards",
        "*=Menu  #=Toggle Name",
        "OK=Discard",
        " "
    };
    /**
     * The first entry is the screen title, and the rest are credit and contact lines.
     */
    public static final String aboutLines[] = { "ABOUT", "Copyright (c) 2005", "by Acme Games Ltd.", "100 Main Street, Anytown", "All Rights Reserved", "Developed by Sample Studio Ltd.", "v 1.0.0", "For help,", "contact your carrier or", "support@samplestudio.example" };
    /**
     * The first entry is the screen title; five counter labels sit between the Offline and Online
     * headings.
     */
    public static final String statsLabels[] = { "MY STATS", "Offline", "Game Points", "Games Played", "Games Won", "Hands Played", "Hands Won", "Online" };
    /**
     * Game menu rows, like the main menu rows, hold one label each.
     */
    public static final String gameMenuItems[][] = { {"New Game"}, {"Resume Game"}, {"Choose Players"}, {"Select Win Points"} };
}
