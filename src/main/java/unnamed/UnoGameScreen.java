/*
 * Runs a hand-held card-game screen as a numeric state machine: enterState builds each screen,
 * handleGameKey sends keys to one handler per state, draw paints the current state, and exitState
 * releases what enterState built. Options, the player profile with its statistics, and an
 * unfinished game are each kept as record 1 of their own MIDP record store. Play is split between
 * a local engine (aiPlayers, deck, aiStage) and a table view (players, handCards, topCard). The
 * engine loop runs on a worker thread started through startThread(4) and runCommand, and it ticks
 * about once a second. The table learns about the game only from packets: the engine writes each
 * one into packetBuffer through sendPacket, which raises key -100, and the table decodes it in
 * processMessage, animates it and shows overlays. The local player's moves go back through
 * setPendingAction, which writes actionType, actionCard and actionColor straight into engine
 * fields and zeroes frameDelay so the engine acts on its next tick.
 */
package unnamed;

import Uno.UnoBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Extends GameScreen for graphics, timers, threads, sounds and soft keys. Most fields are public
 * and are shared between the key code, the paint code and the engine thread, and lock is the only
 * monitor used here.
 */
public class UnoGameScreen extends GameScreen
{
    /**
     * Only 0 is ever assigned, in startGame. setPendingAction hands an action to the engine only
     * in mode 0; with any other value it does nothing.
     */
    public int networkMode;
    public Image menuBackground;
    /**
     * Current list widget. enterState rebuilds it for each menu state and exitState nulls it, and
     * createStarMenu reuses it as the in-game star-options list.
     */
    public SelectList menu;
    /**
     * Main-menu id chosen last. enterState(5) uses it to put the cursor back when the player
     * returns from a submenu, then resets it to 0.
     */
    public int menuChoice;
    /**
     * When false, keys are not passed to nameInput. This is how the name-entry and player-edit
     * screens move focus away from the text field.
     */
    public boolean nameInputActive;
    public TextField nameInput;
    public TextField extraInput;
    public byte avatarIndex;
    /**
     * Start-up profile choice kept in the options record. 0 plays as guest, 1 plays as the stored
     * name, and 2 shows the login menu on every launch (see finishSplash).
     */
    public int playerMode;
    /**
     * Monitor that the engine thread waits on in runAiLoop while workPending is false. startAi
     * notifies it to wake a thread that is already running.
     */
    public Object lock = new Object();
    /**
     * Help topic id carried from the help menu into the help-text screen (state 11) and back, so
     * the cursor returns to the same row.
     */
    public int selectedIndex;
    public ScrollableTextItem gamePanel;
    /**
     * Game-menu id chosen last. It becomes the cursor position when state 15 is entered again,
     * then is reset to 0.
     */
    public int playerChoice;
    public RecordStore playerStore;
    public RecordStore optionsStore;
    public RecordStore gameStore;
    public String versionText;
    /**
     * Name accepted by the name-entry screen. It is set only when the typed text is 6 to 12
     * characters long.
     */
    public String typedName;
    /**
     * Name of the local profile as loaded or entered. It stays "Guest" until a profile is stored,
     * and it is compared with "Guest" to decide guest status.
     */
    public String playerName = "";
    /**
     * Index 0 is the local profile and stays null until a name is entered or loaded. Indexes 1 to
     * 3 are the other seats' names, which startGame passes to the table.
     */
    public String[] playerNames;
    /**
     * In a guest session statistics live in memory only: savePlayers and saveGame return at once
     * while this is set.
     */
    public boolean isGuest;
    /**
     * One entry per seat, true for a human. startGame takes the first true seat as humanIndex and
     * counts all true entries into humanCount.
     */
    public boolean[] humanPlayers;
    /**
     * Avatar number for each seat, 0 to 12. The loaders clamp any other value to 0, which draws
     * defaultAvatar.
     */
    public byte[] avatarIds;
    public Image splashImage;
    /**
     * Set once startGame has built the table. processMessage drops every packet while it is false,
     * and exitState(12) clears it.
     */
    public boolean gameReady;
    /**
     * Engine thread handle. startAi creates a thread only when this is null, and runAiLoop sets it
     * back to null when running ends.
     */
    public Thread workerThread = null;
    /**
     * While true, the confirm key on the name-entry screen does nothing. enterState(3) clears it.
     */
    public boolean inputLocked;
    /**
     * Names cut to 46 pixels with a trailing ".." for the table name plates; readPlayerInfo fills
     * them.
     */
    public String[] shortNames;
    /**
     * Names cut to 63 pixels for the hand-over and game-over panels. The game-over panel may
     * shorten the winner's entry again.
     */
    public String[] resultNames = new String[4];
    public String dialogTitle;
    public String dialogLine1;
    public String dialogLine2;
    public String dialogLine3;
    /**
     * Soft-key label ids for the modal dialog, -1 for none. drawDialog copies them onto the real
     * soft keys every frame it paints.
     */
    public int dialogLeftKey;
    public int dialogRightKey;
    public boolean dialogShown;
    /**
     * When set, the next tick of timer 4 closes the dialog without a key press. The two-second
     * error box on the name-entry screen uses it.
     */
    public boolean dialogAutoClose;
    /**
     * Optional scrolling body for the dialog. When it is null, the three dialogLine fields are
     * drawn instead.
     */
    public ScrollableTextItem dialogText;
    /**
     * Tells the key handlers how to answer an open dialog. 2 is the exit confirmation set by
     * confirmExit and by the in-game exit key; 0 means no dialog action.
     */
    public int dialogType;
    /**
     * Read by startAi: true makes the engine load the saved game instead of dealing a new one.
     * aiStartTurn clears it after the first resumed turn.
     */
    public boolean resumeGame;
    /**
     * Label ids now on the soft keys, kept so handlers can test them. At the table, right 9 means
     * a discard is offered, left 8 a draw and left 10 a pass.
     */
    public int leftSoftKey;
    public int rightSoftKey;
    /**
     * Scratch output of setButtonText, read right after each call.
     */
    public String buttonLabel;
    public Image tableImage;
    public Image dialogFrame;
    /**
     * Four-slot avatar cache indexed by player. avatarImageIds holds the avatar number loaded in
     * each slot, -1 when empty, so readPlayerInfo reloads only slots that changed.
     */
    public Image[] avatarImages;
    public int[] avatarImageIds;
    public Image uiSprites;
    public Image defaultAvatar;
    public Image cardSymbols;
    public Image cardSprites;
    public Image wildImage;
    public Image effectImage;
    /**
     * Table-side view of the four players, filled only from engine packets. It is separate from
     * aiPlayers, which the engine owns and which holds the real hands.
     */
    public PlayerInfo[] players;
    /**
     * Player whose turn the table highlights. It is set to -1 as soon as the local player commits
     * an action, so repeated keys cannot send a second action.
     */
    public int playerTurn;
    public boolean connecting;
    /**
     * Becomes 1 when the local player presses key 33 while holding two cards. setPendingAction
     * passes it to the engine as pendingUnoCall with the next action, then clears it.
     */
    public byte unoCalled;
    /**
     * True while the last play left its player with one card and no unoFlag, so key 33 can send
     * catch action 13. Any packet other than a turn or play clears it.
     */
    public boolean unoCatchable;
    /**
     * Table copy of the engine's deckPos. 108 minus this value is the number of cards the
     * draw-pile graphic stands for.
     */
    public int clientDeckPos;
    /**
     * Card id shown on the discard pile, 0 when the pile is empty.
     */
    public int topCard;
    /**
     * The two action codes offered in the last turn packet. When turnActions[0] is 5 drawing is
     * allowed; otherwise the left soft key offers a pass.
     */
    public byte[] turnActions = {0, 0};
    /**
     * Play direction from the table state. 0 and 1 select the two direction-arrow sprites in
     * paintGame.
     */
    public byte direction;
    /**
     * Cleared on every state entry and every packet; some answers to the exit dialog set it.
     */
    public boolean busy;
    /**
     * Hot-seat hand-over screen. It is set when a packet's human index differs from the last one.
     * While it is up the hand is hidden and both the turn countdown and the engine tick pause; any
     * of the listed keys clears it.
     */
    public boolean passDevicePrompt;
    /**
     * True while the colour picker is open for a card numbered 101 or higher. The four direction
     * keys choose colours 0 to 3.
     */
    public boolean wildPrompt;
    /**
     * Flags for the full-panel overlays. clearOverlays resets all of them, and timer 4 counts
     * overlayTicks down until the one shown closes.
     */
    public boolean showWildDrawFour;
    public boolean showSkip;
    public boolean showDrawTwo;
    public boolean showHandOver;
    public boolean showGameOver;
    public boolean showStarOptions;
    public boolean showControls;
    public boolean showUnoViolation;
    public boolean showUnoPenalty;
    /**
     * Maps a screen seat to a player index. Seat 3 is the local human at the bottom and seats 0 to
     * 2 follow; seatOf does the reverse lookup.
     */
    public byte[] seatOrder;
    /**
     * Whether paintGame draws the turn-countdown column; stopCountdown clears it.
     */
    public boolean turnTimerShown;
    /**
     * Bars left on the turn timer. handleTurnMessage sets 12 and each timer-5 tick removes one; at
     * -1 the local player's input is locked.
     */
    public int countdown;
    /**
     * Milliseconds per bar: the turn time from the packet spread over 12 bars.
     */
    public int countdownInterval;
    /**
     * 0 for the local player's turn and 1 for anyone else's. It selects the bar sprite row, 26 or
     * 79.
     */
    public int countdownStyle;
    /**
     * Reused buffer for composed panel text, so paintGame does not build new strings through fresh
     * builders every frame.
     */
    public StringBuffer scoreTextBuilder;
    public boolean showPenaltyBanner;
    /**
     * Seconds left on the current overlay or banner. Each timer-4 tick (1000 ms) decrements it
     * unless the pass-device prompt is up.
     */
    public int overlayTicks;
    /**
     * Seat index used to place the banner through the CardData penalty tables. The violation panel
     * reads it as a player index instead.
     */
    public byte bannerSeat;
    /**
     * Which banner image is drawn. Handlers set 0 for a skip, 1 for draw two, 2 for draw four, 3
     * for a play sent with unoFlag 1, and 4 for a pass.
     */
    public byte bannerType;
    public int roundWinner;
    public int roundPoints;
    /**
     * Player index of the game winner from the game-over packet; it indexes resultNames.
     */
    public int gameWinner;
    public int winnerScore;
    /**
     * Points that end a game, kept equal to targetScores[targetIndex].
     */
    public int targetScore;
    /**
     * Index from 0 to 6 into targetScores. The target screen keeps it in range, and both the
     * options record and the saved-game record store it.
     */
    public int targetIndex;
    /**
     * Selectable winning scores; the default index 2 gives 500.
     */
    public int[] targetScores = {100, 250, 500, 750, 1000, 2500, 5000};
    /**
     * Copy of targetIndex taken on entering the target screen, so Back can undo any changes.
     */
    public int savedTargetIndex;
    /**
     * Scratch card id. paintGame reuses it while drawing the hand, and the engine stores each
     * drawFromDeck result in it, so it does not hold a stable selection.
     */
    public byte currentCard;
    /**
     * Card to put the cursor on once the current draw animation finishes. It is set for the local
     * player's own draw and consumed by finishAnimation.
     */
    public byte pendingSelectCard;
    /**
     * Cursor position in the local hand. paintGame shows two cards before it and three after it.
     */
    public int cardIndex;
    /**
     * 1 when the card under the cursor may be played now, else 0. canPlayCard recomputes it
     * whenever the cursor or the hand changes.
     */
    public int cardPlayable;
    /**
     * Card the local player just drew. While it is non-zero, canPlayCard allows only that card; a
     * turn packet that offers a draw (action 5) clears it.
     */
    public byte forcedCard;
    /**
     * Rank and colour of the table's top discard. setTopCard sets them and canPlayCard compares
     * against them.
     */
    public int topRank;
    public int topColor;
    /**
     * Player index whose hand the table shows. Each table-state packet carries it, so it changes
     * from one human to the next in hot-seat play.
     */
    public byte humanIndex;
    /**
     * Focus on the name-entry screen: 0 is the text field and 2 is the avatar box.
     */
    public byte nameStep;
    /**
     * Focus on the player-edit screen: 0 is the human/computer toggle, 1 the name field and 2 the
     * avatar box.
     */
    public byte editStep;
    public boolean humanChoice;
    public byte avatarChoice;
    /**
     * Seat being edited, 1 to 3 from player-list keys 33 to 35. State 3 reads avatarIds with it
     * while it is still 0.
     */
    public byte editSlot;
    /**
     * 0 shows names on the table plates and 1 shows scores; key 31 toggles it.
     */
    public int scoreView;
    /**
     * Sort choice per player. 0 sorts by rank and then colour; any other value sorts by colour and
     * then rank. Every player starts at 1.
     */
    public int[] sortOrder;
    /**
     * Remaining one-second ticks of timer 2 on the main menu. The timer stops when this reaches 0.
     */
    public int hintTicks;
    /**
     * Profile statistics kept in the player record. In a guest session the first seven are zeroed
     * whenever the statistics screen opens.
     */
    public int gamesPlayed;
    public int gamesWon;
    public int roundsPlayed;
    public int roundsWon;
    public int totalScore;
    public int fewestCards;
    public int longestGame;
    public int highestScore;
    /**
     * Id of the last packet handled, not counting id 1 and the negative ids. paintGame offers play
     * soft keys only while it is 3, the turn packet.
     */
    public int messageType;
    /**
     * Current pixel position of the flying card, drawn by paintGame while animating is true.
     */
    public int animX;
    public int animY;
    /**
     * Bresenham walk state set by startMove. moveStep* is the step taken on every iteration along
     * the major axis; errorStep* is the extra minor-axis step taken when lineError reaches
     * lineErrorLimit.
     */
    public int errorStepX;
    public int errorStepY;
    public int moveStepX;
    public int moveStepY;
    public int lineError;
    public int lineErrorLimit;
    public int lineErrorStep;
    /**
     * Line steps left in the current move. It can go below zero because stepAnimation always runs
     * a whole batch of steps.
     */
    public int animSteps;
    /**
     * Line steps per timer tick. startMove sets 16 or 32 by seat; 0 makes stepAnimation finish a
     * move at once.
     */
    public int animSpeed;
    public boolean animating;
    /**
     * Player whose shown card count becomes animCardCount when the current move lands.
     */
    public int animPlayer;
    public int animCardCount;
    /**
     * Up to four card ids the local player received in a skip, draw or penalty packet, 0 for none.
     * The overlay panels show them.
     */
    public byte[] newCards;
    /**
     * Index of the move now being animated in the move queue. It counts down and is -1 when the
     * queue is empty.
     */
    public int pendingMoves;
    /**
     * Move queue of 30 entries: start, end, player, card count after landing, and deck position. A
     * deal fills four times the hand size, which is 28 for seven cards.
     */
    public int[] moveX;
    public int[] moveY;
    public int[] moveToX;
    public int[] moveToY;
    public byte[] moveActor;
    public byte[] moveCount;
    public byte[] moveDeckPos;
    /**
     * Card count per player from the last table state; finishAnimation copies these into players.
     */
    public byte[] handSizes;
    /**
     * Staging copy of the shown hand from the last table state, padded with zeros to 108.
     * readTableState copies it into players, or finishAnimation does after deals and draws.
     */
    public byte[] handCards;
    public int clientDiscardId;
    public int clientDiscardCount;
    /**
     * 500-byte packet area. sendPacket copies each engine packet here, and processMessage rereads
     * it from the start through inBytes.
     */
    public byte[] packetBuffer;
    /**
     * Reused output stream for the engine's packets; every sender resets it before writing.
     */
    public ByteArrayOutputStream outBytes;
    public DataOutputStream outStream;
    public ByteArrayInputStream inBytes;
    public DataInputStream inStream;
    /**
     * The stream over packetBuffer. processMessage falls back to it when it is given no stream.
     */
    public DataInputStream defaultInStream;
    /**
     * Id byte of the packet being handled. It stays 0 if reading fails, and 0 matches no case.
     */
    public byte messageId;
    /**
     * Human index seen in the previous table state. A change raises the pass-device prompt.
     */
    public int lastHumanIndex;
    /**
     * Number of human seats. It decides whether a caught player's penalty shows as the named
     * violation panel or as the penalty-cards panel.
     */
    public int humanCount;
    /**
     * Call flag from the last play packet; 1 shows banner 3 over the player's seat.
     */
    public byte unoFlag;
    /**
     * Shared generator behind randomInt, used for shuffles and for the engine's choices.
     */
    private static Random random = new Random();
    /**
     * Call flag the engine puts into the next play packet. setPendingAction sets it from
     * unoCalled, or the engine's own choice sets it.
     */
    public byte pendingUnoCall;
    /**
     * Keeps runAiLoop alive; it is set once, when the thread is created.
     */
    public boolean running;
    /**
     * While false, the engine thread sleeps on lock. startAi sets it and exitState(12) clears it.
     */
    public boolean workPending;
    /**
     * Engine-side players holding the real hands. Only the current player's hand ever leaves the
     * engine, in writeTableState.
     */
    public PlayerInfo[] aiPlayers;
    /**
     * Draw pile of card ids 1 to 108, read upward from deckPos. Zero entries are skipped.
     */
    public byte[] deck;
    /**
     * Deck order kept after each shuffle. The next shuffleDeck starts from it, and saveGame stores
     * it.
     */
    public byte[] baseDeck;
    /**
     * Scratch copy used while scattering cards during a shuffle.
     */
    public byte[] shuffleBuffer;
    /**
     * Index of the next card to draw from deck; 108 means the pile is empty.
     */
    public int deckPos;
    /**
     * Top discard as sent to the table. After a wild play it holds the coloured ids 109 to 116.
     */
    public byte discardId;
    /**
     * Discard count sent with the table state. Each play increments it, and a new hand or a
     * reshuffle sets it to 1.
     */
    public byte discardCount;
    /**
     * Engine ticks, about one second each, to wait before the next stage runs. Values like 10000
     * and 20000 hold the engine until setPendingAction or the table sets it back to 0.
     */
    public int frameDelay;
    /**
     * Engine stage: 1 starts a game, 2 deals a hand, 3 starts a turn, and 4 carries out the chosen
     * action.
     */
    public int aiStage;
    /**
     * Player whose hand writeTableState sends. It changes only on human turns, so during computer
     * turns the table keeps showing the last human's hand.
     */
    public int currentPlayer;
    /**
     * Player whose turn it is in the engine.
     */
    public int aiTurn;
    /**
     * Chosen action, reused as the packet id: 4 play, 5 draw, 6 pass, 12 a draw that ends the
     * turn, 13 catch. -2 and other codes come from the table.
     */
    public int actionType;
    /**
     * Card received by the last draw; it decides whether the player may go on to play it.
     */
    public byte drawnCard;
    public byte actionCard;
    /**
     * Chosen colour, 0 to 3, for a wild play. It turns cards 101-104 into 109-112 and cards
     * 105-108 into 113-116.
     */
    public byte actionColor;
    /**
     * Rank and colour of the engine's top discard, which canAiPlay matches against.
     */
    public int aiTopRank;
    public int aiTopColor;
    /**
     * Penalty waiting for each player at the start of their turn: 1 skip, 2 draw two, 3 draw four,
     * 4 caught without calling. aiDrawPenalty turns it into a packet and clears it.
     */
    public int[] pendingDraws = {0, 0, 0, 0};
    /**
     * The two action codes sent in the next turn packet. [0] is 5 (draw) or 6 (pass); [1] is
     * always set to 4 (play).
     */
    public int[] nextAction = {0, 0};
    /**
     * Engine play direction: 0 passes the turn to the next higher index, 1 to the next lower.
     */
    public int aiDirection;
    /**
     * Per-colour counters filled by chooseCardFor, indexed by colour 0 to 4.
     */
    public byte[] colorCount = {0, 0, 0, 0, 0};
    public byte[] maxNumberByColor = {0, 0, 0, 0, 0};
    public byte[] maxNumberCard = {0, 0, 0, 0, 0};
    public byte[] maxRankByColor = {0, 0, 0, 0, 0};
    public byte[] maxRankCard = {0, 0, 0, 0, 0};
    /**
     * Action cards that chooseCardFor finds: skip, reverse and draw two in the top colour, and a
     * draw-four card when no top-colour card is held; 0 if none.
     */
    public byte skipCard;
    public byte reverseCard;
    public byte drawTwoCard;
    public byte wildDrawFourCard;
    /**
     * Set once the engine has sent the player-info packet for this game, so a resumed game sends
     * it only once.
     */
    public boolean resumeSent;
    private static Runtime runtime = Runtime.getRuntime();
    /**
     * Free-memory readings taken at construction, before resource loading, when the game starts,
     * while the table is drawn and after the game stops. They are only written.
     */
    private static long[] memorySamples;
    /**
     * Set when the in-game exit dialog pauses play; resumeTimers clears it.
     */
    public boolean exitDialogPaused = false;

    public UnoGameScreen(UnoBase base)
    {
        super(base);
        // Sample 0 is the free memory when the screen is built.
        memorySamples = new long[10];
        memorySamples[0] = runtime.freeMemory();
        // Falls back to a fixed version label when the application descriptor has no version
        // property.
        String version = base.getAppProperty("MIDlet-Version");
        if(version == null)
            versionText = "v 1.0.0";
        else
            versionText = "v " + version;
        try
        {
            graphics = getGraphics();
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, width, height);
            // Centres a 176x200 drawing area. On screens shorter than 200 it aligns the area to
            // the bottom instead: on a 240x180 screen the offset is (32, -20), so the top 20 rows
            // are cut off.
            if(height >= 200)
                graphics.translate(width - 176 >> 1, height - 200 >> 1);
            else
                graphics.translate(width - 176 >> 1, height - 200);
            // All later drawing uses coordinates inside this 176x200 area.
            graphics.setClip(0, 0, 176, 200);
            leftSoftKey = -1;
            rightSoftKey = -1;
            scoreTextBuilder = new StringBuffer();
            // -1 means no state yet; exitState does nothing for it, so the first setState has
            // nothing to tear down.
            state = -1;
            prevState = -1;
            humanIndex = 0;
            lastHumanIndex = humanIndex;
            players = new PlayerInfo[4];
            aiPlayers = new PlayerInfo[4];
            shortNames = new String[4];
            for(int i = 0; i < 4; i++)
            {
                // Placeholder players and names, so the painting and packet code never meet null
                // entries before a game starts.
                players[i] = new PlayerInfo(1, "-", 99, false);
                aiPlayers[i] = new PlayerInfo(1, "-", 99, false);
                shortNames[i] = "-";
            }
            workPending = false;
            // Packet plumbing: engine packets go out through outStream and are read back by
            // inStream over the same 500-byte packetBuffer.
            packetBuffer = new byte[500];
            outBytes = new ByteArrayOutputStream();
            outStream = new DataOutputStream(outBytes);
            inBytes = new ByteArrayInputStream(packetBuffer);
            inStream = new DataInputStream(inBytes);
            defaultInStream = inStream;
            vibrationEnabled = false;
            // No move is queued yet.
            pendingMoves = -1;
            moveX = new int[30];
            moveY = new int[30];
            moveToX = new int[30];
            moveToY = new int[30];
            moveActor = new byte[30];
            moveCount = new byte[30];
            moveDeckPos = new byte[30];
            avatarImages = new Image[4];
            avatarImageIds = new int[4];
            newCards = new byte[4];
            scoreView = 0;
            sortOrder = new int[4];
            // Every player starts with colour-then-rank sorting.
            sortOrder[0] = 1;
            sortOrder[1] = 1;
            sortOrder[2] = 1;
            sortOrder[3] = 1;
            menuChoice = 0;
            busy = false;
            handSizes = new byte[4];
            handCards = new byte[108];
            seatOrder = new byte[4];
            playerNames = new String[4];
            // No stored profile yet; loadPlayers or the name-entry screen fills it.
            playerNames[0] = null;
            playerName = "Guest";
            playerNames[1] = "Robbie";
            playerNames[2] = "Jack";
            playerNames[3] = "Helen";
            humanPlayers = new boolean[4];
            // Seat 0 is human and the others are computers. The player list lets only seats 1 to 3
            // be edited, so seat 0 stays human.
            humanPlayers[0] = true;
            humanPlayers[1] = false;
            humanPlayers[2] = false;
            humanPlayers[3] = false;
            avatarIds = new byte[4];
            avatarIds[0] = 11;
            avatarIds[1] = 1;
            avatarIds[2] = 2;
            avatarIds[3] = 3;
            // Default target index 2, which is 500 points.
            targetIndex = 2;
            targetScore = targetScores[targetIndex];
            deck = new byte[108];
            shuffleBuffer = new byte[108];
            baseDeck = new byte[108];
            discardId = 0;
            discardCount = 0;
            // Card ids run from 1 to 108 so that 0 can mean an empty slot throughout the class.
            for(int i = 0; i < 108; i++)
                baseDeck[i] = (byte)(i + 1);
            // The deck is ready before any game starts; the engine shuffles again for every hand.
            shuffleDeck();
        }
        catch(Exception exception)
        {
        }
    }

    public final void enterState(int state)
    {
        // Every state change starts with busy cleared.
        busy = false;
        try
        {
            switch(state)
            {
            case 0:
                try
                {
                    // The splash picture is optional; drawLoading shows a text fallback if it
                    // fails to load.
                    splashImage = ResourceLoader.loadImage(4, 0);
                }
                catch(Exception exception)
                {
                    splashImage = null;
                }
                // Timer 2 ends the splash after 3 seconds (see handleSplashKey); worker id 3 is
                // started at the same time.
                startTimer(2, 3000);
                startThread(3);
                break;

            case 1:
            case 4:
                // Labels 3 and 4 are YES and NO.
                setSoftKeys(3, 4);
                break;

            case 2:
            {
                setSoftKeys(0, 2);
                String[][] rows = new String[2][1];
                // Row 0 offers the stored name, cut to 132 pixels, or asks for one. handleLoginKey
                // reads row ids 0 and 1.
                if(playerNames[0] == null)
                {
                    rows[0][0] = "Enter ID";
                } else
                {
                    String text = "Play As " + stripDescription(playerNames[0]);
                    rows[0][0] = fitText(text, 132, 16777216);
                }
                rows[1][0] = "Play As Guest";
                int[] ids = {0, 1};
                menu = new SelectList(rows, ids, fonts[1], textBox, 20, 50, 136, 128, true, 1, -8960, -6908266, -1);
                menu.setCursor(true, -1238227);
                break;
            }

            case 3:
                setSoftKeys(0, 1);
                nameStep = 0;
                // Starts from the avatar stored for editSlot, which is 0 outside the player list.
                avatarIndex = avatarIds[editSlot];
                loadAvatar(avatarIndex);
                nameInput = new TextField(2, 6, 12, fonts[1], textBox, 18, 48, 140, 16);
                nameInputActive = true;
                nameInput.textX += 0;
                nameInput.visible = true;
                // Confirm works again every time the screen is entered.
                inputLocked = false;
                break;

            case 5:
            {
                setSoftKeys(0, 2);
                // Arriving here without a profile takes playerName, which stays "Guest" unless a
                // profile was loaded, and marks the session as a guest in that case.
                if(playerNames[0] == null)
                {
                    playerNames[0] = playerName;
                    if(playerName.equals("Guest"))
                        isGuest = true;
                }
                int[] ids = UnoStrings.mainMenuIds;
                String[][] items = UnoStrings.mainMenuItems;
                menu = new SelectList(items, ids, fonts[1], textBox, 20, 50, 136, 128, true, 1, -8960, -6908266, -1);
                menu.setCursor(true, -1238227);
                // Puts the cursor back on the item chosen last, then forgets it.
                menu.selectById(menuChoice);
                menuChoice = 0;
                menu.showArrows = true;
                // Timer 2 ticks once a second, three times, and handleMainMenuKey counts the ticks
                // down.
                startTimer(2, 1000);
                hintTicks = 3;
                break;
            }

            case 7:
            {
                setSoftKeys(0, 1);
                int[] ids = {0, 1, 2, 3};
                menu = new SelectList(UnoStrings.helpItems, ids, fonts[1], textBox, 20, 50, 136, 128, true, 1, -8960, -6908266, -1);
                menu.setCursor(true, -1238227);
                menu.selectById(selectedIndex);
                selectedIndex = 0;
                break;
            }

            case 8:
                // Guest sessions see zeroed statistics. The stored record is left alone because
                // savePlayers skips guests.
                if(isGuest)
                {
                    gamesPlayed = 0;
                    gamesWon = 0;
                    roundsPlayed = 0;
                    roundsWon = 0;
                    totalScore = 0;
                    fewestCards = 0;
                    longestGame = 0;
                }
                setSoftKeys(12, 1);
                break;

            case 9:
            {
                setSoftKeys(0, 1);
                // Saves the current options before editing starts, so Back can undo live changes
                // by reloading them with loadOptions.
                saveOptions(true);
                int[] ids = new int[5];
                String[][] rows = new String[5][];
                int count = 0;
                // Rows appear only for features the device has, so row positions shift while ids
                // stay fixed. With neither sound nor vibration, ids 2, 3 and 4 sit at positions 0
                // to 2, which is why values are set through indexOfId.
                if(BaseCanvas.soundsLoaded)
                {
                    rows[0] = UnoStrings.soundLevels;
                    count++;
                    ids[0] = 0;
                }
                if(canVibrate())
                {
                    rows[count] = UnoStrings.vibrateOptions;
                    ids[count++] = 1;
                }
                rows[count] = UnoStrings.animationOptions;
                ids[count++] = 2;
                rows[count] = UnoStrings.guestOptions;
                ids[count++] = 3;
                rows[count] = UnoStrings.avatarOptions;
                ids[count++] = 4;
                menu = new SelectList(count, rows, ids, fonts[1], textBox, 20, 50, 136, 128, true, 1, -8960, -6908266, -1);
                menu.setCursor(true, -1238227);
                int soundRow = menu.indexOfId(0);
                if(BaseCanvas.soundsLoaded)
                {
                    menu.optionIndex[soundRow] = BaseCanvas.soundLevel;
                    menu.topIndex = 0;
                }
                int vibrateRow = menu.indexOfId(1);
                if(canVibrate())
                {
                    if(!vibrationEnabled)
                        menu.optionIndex[vibrateRow] = 0;
                    else
                        menu.optionIndex[vibrateRow] = 1;
                }
                int animationRow = menu.indexOfId(2);
                menu.optionIndex[animationRow] = animationMode;
                int playerRow = menu.indexOfId(3);
                menu.optionIndex[playerRow] = playerMode;
                // With a stored name, the second player-mode option shows that name cut to 132
                // pixels. Without one, that option is disabled.
                if(playerNames[0] != null && playerNames[0].length() != 0)
                {
                    String[] row = menu.items[menu.indexOfId(3)];
                    String text = fitText(row[1] += stripDescription(playerName), 132, 16777216);
                    menu.items[menu.indexOfId(3)][1] = text;
                    break;
                }
                menu.optionEnabled[playerRow][1] = false;
                break;
            }

            case 10:
                setSoftKeys(0, 1);
                break;

            case 11:
                setSoftKeys(-1, 1);
                // Reads the chosen topic before the menu is dropped.
                selectedIndex = menu.selectedId();
                menu = null;
                gamePanel = new ScrollableTextItem(UnoStrings.helpTexts[selectedIndex], fonts[1], textBox, 20, 50, 136, 120, false);
                gamePanel.wrapEnabled = false;
                break;

            case 12:
                // Builds the table and starts or wakes the engine.
                startGame();
                break;

            case 13:
                setSoftKeys(0, 1);
                // Frees any full-size avatars before loading the four small ones for the player
                // list.
                releaseImages();
                loadSmallAvatar(0, avatarIds[0]);
                loadSmallAvatar(1, avatarIds[1]);
                loadSmallAvatar(2, avatarIds[2]);
                loadSmallAvatar(3, avatarIds[3]);
                break;

            case 14:
                setSoftKeys(0, 1);
                nameInputActive = false;
                editStep = 0;
                avatarChoice = avatarIds[editSlot];
                humanChoice = humanPlayers[editSlot];
                loadAvatar(avatarChoice);
                // The name field stays hidden and unfocused until focus step 1, and it starts with
                // the seat's current name.
                nameInput = new TextField(2, 3, 8, fonts[1], textBox, 34, 78, 102, 16);
                nameInput.textX += 0;
                nameInput.visible = false;
                nameInput.text = playerNames[editSlot];
                break;

            case 15:
            {
                setSoftKeys(0, 1);
                int[] ids = {0, 1, 2, 3};
                menu = new SelectList(UnoStrings.gameMenuItems, ids, fonts[1], textBox, 20, 50, 136, 128, true, 1, -8960, -6908266, -1);
                menu.setCursor(true, -1238227);
                menu.selectById(playerChoice);
                playerChoice = 0;
                // The resume row is enabled only when a saved game exists that is not marked
                // finished and the session is not a guest.
                boolean savedGame = hasSavedGame();
                if(isGuest)
                    savedGame = false;
                menu.rowEnabled[menu.indexOfId(1)] = savedGame;
                break;
            }

            case 16:
                // Snapshot used by Back on the target screen.
                savedTargetIndex = targetIndex;
                setSoftKeys(0, 5);
                break;

            case 23:
                setSoftKeys(0, 1);
                // The avatar screen always edits seat 0.
                avatarChoice = avatarIds[0];
                loadAvatar(avatarChoice);
                break;

            default:
                break;
            }
        }
        catch(Exception exception)
        {
        }
    }

    public final void exitState(int state)
    {
        try
        {
            switch(state)
            {
            case 0:
                // Leaving the splash drops its image, blanks the screen and loads the profile
                // record; if there is none, the profile name is cleared.
                splashImage = null;
                clearScreen();
                loadPlayersOrClear();
                break;

            case 2:
            case 5:
            case 9:
                // Releases the menu that enterState built.
                menu = null;
                break;

            case 3:
                nameInput = null;
                extraInput = null;
                break;

            case 11:
                gamePanel = null;
                break;

            case 12:
                // Stops packet handling and lets the engine thread park before the table is torn
                // down.
                gameReady = false;
                workPending = false;
                stopGame();
                break;

            case 13:
                releaseImages();
                break;

            case 14:
            case 23:
                nameInput = null;
                releaseImages();
                break;

            default:
                break;
            }
        }
        catch(Exception exception)
        {
        }
    }

    private void clearScreen()
    {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, width, height);
    }

    private void releaseImages()
    {
        for(int i = 3; i >= 0; i--)
        {
            // Setting the ids to -1 forces every slot to reload on its next use. System.gc then
            // reclaims the freed images before any large load.
            avatarImages[i] = null;
            avatarImageIds[i] = -1;
        }
        System.gc();
    }

    private void loadAvatar(int avatar)
    {
        try
        {
            releaseImages();
            // Out-of-range numbers fall back to 0, which reuses defaultAvatar instead of loading.
            // The result always goes into slot 0; if the load fails, slot 0 stays empty and the
            // painters draw defaultAvatar instead.
            if(avatar < 0 || avatar > 12)
                avatar = 0;
            if(avatar == 0)
                avatarImages[0] = defaultAvatar;
            else
                avatarImages[0] = ResourceLoader.loadImage(0, avatar);
            avatarImageIds[0] = avatar;
        }
        catch(Throwable throwable)
        {
        }
        System.gc();
    }

    private void loadSmallAvatar(int slot, int avatar)
    {
        try
        {
            // Drops the old image first so its memory can be reclaimed before the new load.
            if(avatarImages[slot] != null)
            {
                avatarImages[slot] = null;
                System.gc();
            }
            if(avatar < 0 || avatar > 12)
                avatar = 0;
            // small avatars follow the 13 full-size ones
            avatarImages[slot] = ResourceLoader.loadImage(0, 13 + avatar);
        }
        catch(Throwable throwable)
        {
        }
        System.gc();
    }

    public final void setSoftKeys(int right, int left)
    {
        // Kept locally so the table logic can test which labels are showing.
        rightSoftKey = right;
        leftSoftKey = left;
        super.setSoftKeys(right, left);
    }

    private void setDialogKeys(int right, int left)
    {
        // Only stored here; drawDialog applies them to the soft keys while the dialog is painted.
        dialogRightKey = right;
        dialogLeftKey = left;
    }

    public final void onDestroy()
    {
        ((UnoBase) midlet).quit();
    }

    public final boolean handleGameKey(int key)
    {
        // States not listed here, such as 17, leave the key unhandled.
        boolean handled = false;
        switch(state)
        {
        case 0:
            handled = handleSplashKey(key);
            break;

        case 1:
            handled = handleSoundKey(key);
            break;

        case 2:
            handled = handleLoginKey(key);
            break;

        case 3:
            handled = handleNameEntryKey(key);
            break;

        case 4:
            handled = handleAlwaysPlayAsKey(key);
            break;

        case 5:
            handled = handleMainMenuKey(key);
            break;

        case 7:
            handled = handleHelpMenuKey(key);
            break;

        case 8:
            handled = handleStatsKey(key);
            break;

        case 9:
            handled = handleOptionsKey(key);
            break;

        case 10:
            handled = handleAboutKey(key);
            break;

        case 11:
            handled = handleHelpTextKey(key);
            break;

        case 12:
            handled = handleTableKey(key);
            break;

        case 13:
            handled = handlePlayerListKey(key);
            break;

        case 14:
            handled = handlePlayerEditKey(key);
            break;

        case 15:
            handled = handleGameMenuKey(key);
            break;

        case 16:
            handled = handleTargetKey(key);
            break;

        case 23:
            handled = handleAvatarChangeKey(key);
            break;

        default:
            break;
        }
        return handled;
    }

    /**
     * The splash ends when both loaded (set on key -5) and splashDone (set by timer 2
     * or an unlisted key) are true. Whichever arrives second calls finishSplash.
     */
    private boolean handleSplashKey(int key)
    {
        switch(key)
        {
        // -99 is left unhandled.
        case -99:
            return false;

        // -6, -3 and -2 are consumed, so they cannot end the splash.
        case -6:
            return true;

        case -5:
            loaded = true;
            if(splashDone)
                break;
            return false;

        case -4:
            // Only timer 2, the splash timer, counts here; ticks of other timers are ignored.
            if(timerIndex == 2)
            {
                splashDone = true;
                stopTimer(2);
                if(loaded)
                    break;
            }
            return false;

        case -3:
        case -2:
            return true;

        default:
            splashDone = true;
            if(loaded)
                break;
            return false;
        }
        // Reached only once both conditions hold.
        return finishSplash();
    }

    private boolean finishSplash()
    {
        // A readable options record means this is not the first launch. playerMode then decides
        // between going straight to the main menu and showing the login menu.
        if(loadOptions())
        {
            loadPlayersOrClear();
            // Options exist but no profile record does, so the login menu asks how to play.
            if(playerNames[0] == null)
            {
                setState(2, false);
                return true;
            }
            switch(playerMode)
            {
            case 0:
                isGuest = true;
                setState(5, false);
                break;

            case 1:
                isGuest = false;
                setState(5, false);
                break;

            case 2:
                setState(2, false);
                break;

            default:
                break;
            }
        } else
        if(!BaseCanvas.soundsLoaded)
        {
            // A first launch without sounds skips the sound question.
            setState(2, false);
        } else
        {
            setState(1, false);
        }
        return true;
    }

    private boolean handleSoundKey(int key)
    {
        switch(key)
        {
        // Keys -1 and -24 turn sound on at level 1 and -2 turns it off. Any other key except 37
        // and -3 keeps the current level and moves on.
        case -24:
        case -1:
            BaseCanvas.soundLevel = 1;
            break;

        case -3:
            destroy(true);
            return false;

        case -2:
            BaseCanvas.soundLevel = 0;
            break;

        case 37:
            return true;

        default:
            break;
        }
        // The answer is stored at once so the question is not asked on later launches.
        saveOptions(true);
        setState(2, false);
        return true;
    }

    private boolean handleLoginKey(int key)
    {
        // A result of -3 means the list itself consumed the key.
        if(menu.handleAction(key) == -3)
            return true;
        switch(key)
        {
        case -24:
        case -1:
            // Row 0 continues as a named player: without a stored name it asks for one, otherwise
            // it asks whether to always play as that name.
            if(menu.selectedId() == 0)
            {
                isGuest = false;
                if(playerNames[0] == null)
                    setState(3, false);
                else
                    setState(4, false);
            } else
            {
                // Row 1 plays as guest under the fixed guest name.
                isGuest = true;
                playerNames[0] = "Guest";
                setState(4, false);
            }
            return true;

        case -3:
        case -2:
            // -3 and -2 quit the application from the login menu.
            destroy(true);
            return false;

        case 37:
            return false;

        default:
            return false;
        }
    }

    private boolean handleNameEntryKey(int key)
    {
        // While the error box is up it is modal. Confirm or back keys close it, as does a tick of
        // its own timer 4, and every key is consumed.
        if(dialogShown)
        {
            switch(key)
            {
            case -24:
            case -3:
            case -2:
            case -1:
                dialogAutoClose = false;
                dialogShown = false;
                dialogType = 0;
                setSoftKeys(0, 1);
                break;

            case -4:
                if(timerIndex == 4)
                {
                    dialogAutoClose = false;
                    dialogShown = false;
                    dialogType = 0;
                    setSoftKeys(0, 1);
                }
                break;

            case 37:
                return true;

            default:
                break;
            }
            return true;
        }
        // Defaults to REPAINT so Back can leave while the field is inactive. While it is active,
        // the field sees every key before the switch below.
        int inputResult = Component.REPAINT;
        if(nameInputActive)
            inputResult = nameInput.handleKey(key);
        switch(key)
        {
        case -24:
        case -1:
            if(!inputLocked)
            {
                avatarIds[0] = avatarIndex;
                int error = 0;
                int length;
                // Accepts 6 to 12 characters inclusive. A name of 5 or 13 characters opens the
                // error box, which closes itself after two seconds (timer 4).
                if((length = nameInput.text.length()) >= 6 && length <= 12)
                    typedName = nameInput.text;
                else
                    error = 1;
                if(error == 0)
                {
                    // Stores the name and avatar in the profile record before asking the play-as
                    // question.
                    playerNames[0] = typedName;
                    playerName = typedName;
                    savePlayers();
                    setState(4, false);
                } else
                {
                    if(error == 1)
                    {
                        dialogLine1 = "The username must be";
                        dialogLine2 = "6-12 characters long.";
                        dialogLine3 = null;
                    }
                    if(error == 2)
                    {
                        dialogLine1 = "The number must be";
                        dialogLine2 = "a 10-digit number.";
                        dialogLine3 = null;
                    }
                    dialogTitle = "ERROR!";
                    setDialogKeys(0, -1);
                    dialogText = null;
                    dialogShown = true;
                    dialogAutoClose = true;
                    startTimer(4, 2000);
                    playSound(6, 1);
                }
                return true;
            }
            break;

        case -23:
            // Keys -23 and -20 move focus between the text field (step 0) and the avatar box (step
            // 2); step 1 is set in passing and never stays.
            if(nameStep == 0)
            {
                nameStep = 2;
                nameInputActive = false;
                nameInput.visible = false;
            } else
            {
                nameStep = 1;
                nameInputActive = false;
                nameInput.visible = false;
                nameStep = 0;
                nameInputActive = true;
                nameInput.visible = true;
            }
            return true;

        case -22:
            if(nameStep == 2)
            {
                // Avatar numbers cycle from 0 to 12 and wrap: after 12 comes 0, and before 0 comes
                // 12.
                if(avatarIndex < 12)
                    avatarIndex++;
                else
                    avatarIndex = 0;
                loadAvatar(avatarIndex);
            }
            return true;

        case -21:
            if(nameStep == 2)
            {
                if(avatarIndex > 0)
                    avatarIndex--;
                else
                    avatarIndex = 12;
                loadAvatar(avatarIndex);
            }
            return true;

        case -20:
            if(nameStep == 0)
            {
                nameStep = 1;
                nameInputActive = false;
                nameInput.visible = false;
                nameStep = 2;
            } else
            {
                nameStep = 0;
                nameInputActive = true;
                nameInput.visible = true;
            }
            return true;

        case -4:
            // Closes the auto-closing error box on its own timer tick.
            if(timerIndex == 4 && dialogAutoClose)
            {
                dialogAutoClose = false;
                dialogShown = false;
                setSoftKeys(0, 1);
                return true;
            }
            return false;

        case -3:
        case -2:
            // Back leaves only when the text field did not use the key (result REPAINT).
            if(inputResult == Component.REPAINT)
                setState(2, false);
            break;

        case 34:
            return true;

        case 36:
            return true;

        case 37:
            return true;

        case 38:
            return true;

        case 40:
            return true;

        default:
            break;
        }
        // Result NOT_HANDLED from the text field leaves the key unhandled.
        if(inputResult == Component.NOT_HANDLED)
            return false;
        return true;
    }

    private boolean handlePlayerEditKey(int key)
    {
        int inputResult = Component.REPAINT;
        if(nameInputActive)
            inputResult = nameInput.handleKey(key);
        switch(key)
        {
        case -24:
        case -1:
            // Confirm counts only when the field did not use the key. A name of 1 to 10 characters
            // then saves the seat's name, kind and avatar and returns to the player list; other
            // lengths keep the screen open.
            if(inputResult == Component.REPAINT)
            {
                int length;
                if((length = nameInput.text.length()) > 0 && length < 11)
                {
                    playerNames[editSlot] = nameInput.text;
                    humanPlayers[editSlot] = humanChoice;
                    avatarIds[editSlot] = avatarChoice;
                    savePlayers();
                    setState(13, false);
                }
                return true;
            }
            break;

        case -23:
            // Focus moves up through steps 2, 1 and 0 and wraps from 0 to 2. Only step 1 passes
            // keys to the name field.
            if(editStep > 0)
                editStep--;
            else
                editStep = 2;
            if(editStep == 1)
            {
                nameInputActive = true;
                nameInput.visible = true;
            } else
            {
                nameInputActive = false;
                nameInput.visible = false;
            }
            return true;

        case -22:
            // On step 0 both horizontal keys flip between human and computer; on step 2 they cycle
            // the avatar with wrap-around.
            if(editStep == 0)
                humanChoice = !humanChoice;
            if(editStep == 2)
            {
                if(avatarChoice < 12)
                    avatarChoice++;
                else
                    avatarChoice = 0;
                loadAvatar(avatarChoice);
            }
            return true;

        case -21:
            if(editStep == 0)
                humanChoice = !humanChoice;
            if(editStep == 2)
            {
                if(avatarChoice > 0)
                    avatarChoice--;
                else
                    avatarChoice = 12;
                loadAvatar(avatarChoice);
            }
            return true;

        case -20:
            // Focus moves down through 0, 1 and 2 and wraps back to 0.
            if(editStep < 2)
                editStep++;
            else
                editStep = 0;
            if(editStep == 1)
            {
                nameInputActive = true;
                nameInput.visible = true;
            } else
            {
                nameInputActive = false;
                nameInput.visible = false;
            }
            return true;

        case -3:
        case -2:
            // Back is ignored while the field uses the key, so editing inside the field does not
            // leave the screen.
            if(inputResult == Component.REPAINT)
                setState(13, false);
            break;

        case 34:
            return true;

        case 36:
            return true;

        case 37:
            return true;

        case 38:
            return true;

        case 40:
            return true;

        default:
            break;
        }
        if(inputResult == Component.NOT_HANDLED)
            return false;
        return true;
    }

    private boolean handleAvatarChangeKey(int key)
    {
        switch(key)
        {
        case -24:
        case -1:
            // Confirm saves the new avatar for seat 0 in the profile record and returns to the
            // options screen.
            avatarIds[0] = avatarChoice;
            savePlayers();
            setState(9, false);
            return true;

        case -22:
            if(avatarChoice < 12)
                avatarChoice++;
            else
                avatarChoice = 0;
            loadAvatar(avatarChoice);
            return true;

        case -21:
            if(avatarChoice > 0)
                avatarChoice--;
            else
                avatarChoice = 12;
            loadAvatar(avatarChoice);
            return true;

        case -3:
        case -2:
            setState(9, false);
            // Back drops the choice and still counts as handled.
            break;

        case 36:
            return false;

        case 37:
            return false;

        case 38:
            return false;

        default:
            break;
        }
        return true;
    }

    private boolean handleAlwaysPlayAsKey(int key)
    {
        switch(key)
        {
        case -24:
        case -1:
            // Yes stores mode 0 or 1 depending on whether this is a guest session. No stores mode
            // 2, so the login menu appears on every launch.
            if(isGuest)
            {
                playerMode = 0;
                break;
            }
            playerMode = 1;
            break;

        case -3:
            destroy(true);
            return false;

        case -2:
            playerMode = 2;
            break;

        case 37:
            return false;

        default:
            return false;
        }
        saveOptions(true);
        setState(5, false);
        return true;
    }

    private boolean handlePlayerListKey(int key)
    {
        switch(key)
        {
        case -24:
        case -1:
            setState(15, false);
            return true;

        case -3:
        case -2:
            setState(15, false);
            return true;

        case 33:
        case 34:
        case 35:
            // Keys 33 to 35 map to seats 1 to 3 (key minus 32); seat 0 cannot be edited from here.
            editSlot = (byte)(key - 32);
            setState(14, false);
            return true;

        case 37:
            return false;

        default:
            return false;
        }
    }

    private boolean handleTargetKey(int key)
    {
        switch(key)
        {
        case -24:
        case -1:
            // The options record stores targetIndex, so confirm keeps the choice.
            saveOptions(true);
            setState(15, false);
            return true;

        case -22:
            // Steps through the seven targets without wrapping. At index 6 (5000) further presses
            // are ignored, and likewise at index 0 (100).
            if(targetIndex < 6)
            {
                targetIndex++;
                targetScore = targetScores[targetIndex];
            }
            return true;

        case -21:
            if(targetIndex > 0)
            {
                targetIndex--;
                targetScore = targetScores[targetIndex];
            }
            return true;

        case -3:
        case -2:
            // Back restores the index captured on entry.
            targetIndex = savedTargetIndex;
            targetScore = targetScores[targetIndex];
            setState(15, false);
            return true;

        case 36:
            return false;

        case 37:
            return false;

        case 38:
            return false;

        default:
            return false;
        }
    }

    private boolean handleMainMenuKey(int key)
    {
        // An open exit dialog takes every key: confirm quits, and -2 closes it and restores the OK
        // and EXIT labels.
        if(dialogShown && dialogType == 2)
        {
            switch(key)
            {
            case -24:
            case -1:
                dialogShown = false;
                dialogType = 0;
                destroy(true);
                break;

            case -2:
                dialogShown = false;
                dialogType = 0;
                setSoftKeys(0, 2);
                break;

            case 37:
                return true;

            default:
                break;
            }
            return true;
        }
        if(menu.handleAction(key) == -3)
            return true;
        switch(key)
        {
        case -24:
        case -1:
            // Menu ids 0 to 6 open the game menu, state 17, statistics, options, help, about, or
            // the exit dialog. The id is kept so the cursor returns to it later.
            menuChoice = menu.selectedId();
            switch(menuChoice)
            {
            case 0:
                setState(15, true);
                break;

            case 1:
                setState(17, true);
                break;

            case 2:
                setState(8, true);
                break;

            case 3:
                setState(9, true);
                break;

            case 4:
                setState(7, true);
                break;

            case 5:
                setState(10, true);
                break;

            case 6:
                confirmExit();
                break;

            default:
                return false;
            }
            return true;

        case -4:
            // Timer 2 ticks count hintTicks down from 3 and stop the timer at 0.
            if(timerIndex == 2)
            {
                hintTicks--;
                if(hintTicks <= 0)
                    stopTimer(2);
                return true;
            }
            break;

        case -3:
        case -2:
            confirmExit();
            return true;

        case 37:
            return false;

        default:
            break;
        }
        return false;
    }

    private boolean handleHelpMenuKey(int key)
    {
        if(menu.handleAction(key) == -3)
            return true;
        switch(key)
        {
        case -24:
        case -1:
            // The help-text state reads the selected topic itself.
            setState(11, false);
            return true;

        case -3:
        case -2:
            setState(prevState, false);
            return true;

        case 37:
            return false;

        default:
            return false;
        }
    }

    private boolean handleGameMenuKey(int key)
    {
        if(menu.handleAction(key) == -3)
            return true;
        switch(key)
        {
        case -24:
        case -1:
            playerChoice = menu.selectedId();
            switch(playerChoice)
            {
            // New game and resume both enter the table state; resumeGame tells startAi whether to
            // load the saved record.
            case 0:
                resumeGame = false;
                setState(12, true);
                break;

            case 1:
                resumeGame = true;
                setState(12, true);
                break;

            case 2:
                setState(13, true);
                break;

            case 3:
                setState(16, true);
                break;

            default:
                return false;
            }
            return true;

        case -3:
        case -2:
            setState(5, false);
            return true;

        case 37:
            return false;

        default:
            return false;
        }
    }

    private boolean handleStatsKey(int key)
    {
        // Confirming the reset clears games, wins, rounds, round wins and total score and saves
        // them. fewestCards, longestGame and highestScore are left as they are.
        if(dialogShown)
        {
            switch(key)
            {
            case -24:
            case -1:
                gamesPlayed = 0;
                gamesWon = 0;
                roundsPlayed = 0;
                roundsWon = 0;
                totalScore = 0;
                savePlayers();
                dialogShown = false;
                dialogType = 0;
                setSoftKeys(12, 1);
                return true;

            case -3:
            case -2:
                dialogShown = false;
                dialogType = 0;
                setSoftKeys(12, 1);
                return true;

            case 37:
                return false;

            default:
                break;
            }
        }
        switch(key)
        {
        case -24:
        case -1:
            // Confirm opens the reset question with YES and NO labels (3 and 4).
            dialogLine1 = "Are you sure";
            dialogLine2 = "you want to";
            dialogLine3 = "reset the offline scores?";
            dialogTitle = "RESET SCORES";
            setDialogKeys(3, 4);
            dialogText = null;
            dialogShown = true;
            return true;

        case -3:
        case -2:
            setState(prevState, false);
            return true;

        case 37:
            return false;

        default:
            return false;
        }
    }

    private boolean handleOptionsKey(int key)
    {
        // The list result and the focused row are read first. Results -5 and -4 are treated as
        // option changes and applied at once; -3 means the list consumed the key.
        int action = menu.handleAction(key);
        int id = menu.selectedId();
        int row = menu.indexOfId(id);
        int value = menu.optionIndex[row];
        switch(action)
        {
        case -5:
        case -4:
            switch(id)
            {
            case 0:
                BaseCanvas.soundLevel = value;
                if(BaseCanvas.soundLevel > 0)
                    playSound(3, 1);
                break;

            case 1:
                // Switching vibration on plays a sample buzz.
                if(value == 0)
                {
                    vibrationEnabled = false;
                    break;
                }
                vibrationEnabled = true;
                vibrate();
                break;

            case 2:
                animationMode = value;
                break;

            case 3:
                playerMode = value;
                break;

            default:
                break;
            }
            return true;

        case -3:
            return true;

        default:
            switch(key)
            {
            case -24:
            case -1:
                // On confirm, mode 0 switches to guest. Mode 1 switches to the stored name, unless
                // that name is the guest name, in which case the session stays a guest.
                if(playerMode == 0)
                {
                    isGuest = true;
                    playerNames[0] = "Guest";
                } else
                if(playerMode == 1)
                {
                    if(playerName.equals("Guest"))
                    {
                        playerMode = 1;
                        isGuest = true;
                        playerNames[0] = "Guest";
                    } else
                    {
                        isGuest = false;
                        playerNames[0] = playerName;
                    }
                }
                // Saves the final values. Confirming on the avatar row opens the avatar screen
                // instead of going back.
                saveOptions(true);
                if(menu.selectedId() == 4)
                {
                    setState(23, false);
                    return true;
                }
                break;

            case -3:
            case -2:
                // Back reloads the snapshot saved on entry, which undoes the live changes.
                loadOptions();
                break;

            case 37:
                return false;

            default:
                return false;
            }
            setState(prevState, false);
            return true;
        }
    }

    private boolean handleAboutKey(int key)
    {
        switch(key)
        {
        // Confirm and back both return to the screen that opened this one.
        case -24:
        case -1:
            setState(prevState, false);
            break;

        case -3:
        case -2:
            setState(prevState, false);
            break;

        case 37:
            return false;

        default:
            return false;
        }
        return true;
    }

    private boolean handleHelpTextKey(int key)
    {
        // The text panel gets keys first for scrolling; only keys it does not use can leave the
        // screen.
        if(gamePanel.handleKey(key) == Component.REPAINT)
            return true;
        switch(key)
        {
        case -3:
        case -2:
            setState(7, false);
            return true;

        default:
            return false;
        }
    }

    private boolean handleTableKey(int key)
    {
        // Pass-device prompt: any listed key dismisses it and is consumed, so the next player
        // cannot act by accident. Other keys fall through.
        if(passDevicePrompt)
        {
            switch(key)
            {
            case -24:
            case -23:
            case -22:
            case -21:
            case -20:
            case -3:
            case -2:
            case -1:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
                passDevicePrompt = false;
                return true;

            default:
                break;
            }
        }
        // Controls help inside the star menu: confirm, back and key 30 return to the list.
        if(showStarOptions && showControls)
        {
            switch(key)
            {
            case -24:
            case -3:
            case -1:
            case 30:
                showControls = false;
                return true;

            case -2:
                showControls = false;
                return true;

            default:
                break;
            }
        }
        if(showStarOptions && !showControls)
        {
            // Star-options list: ids 0 (sound) and 1 (animation) apply live, id 2 shows the
            // controls, id 3 leaves the table, and any other confirm closes the list and saves.
            int action = menu.handleAction(key);
            int id = menu.selectedId();
            int row = menu.indexOfId(id);
            int value = menu.optionIndex[row];
            switch(action)
            {
            case -5:
            case -4:
                switch(id)
                {
                case 0:
                    BaseCanvas.soundLevel = value;
                    if(BaseCanvas.soundLevel > 0)
                        playSound(3, 1);
                    break;

                case 1:
                    animationMode = value;
                    break;

                default:
                    break;
                }
                return true;

            case -3:
                return true;

            default:
            {
                int selected = menu.selectedId();
                switch(key)
                {
                case -24:
                case -1:
                    if(selected == 3)
                    {
                        showStarOptions = false;
                        // Leaving the table records action -2 for the engine and returns to the
                        // main menu; exitState(12) then stops the game.
                        setPendingAction(-2, 0, 0);
                        setState(5, true);
                    } else
                    if(selected == 2)
                    {
                        showControls = true;
                    } else
                    {
                        showStarOptions = false;
                        saveOptions(true);
                    }
                    return true;

                case -3:
                case -2:
                case 30:
                {
                    // Cancel restores the saved options and sets the list values back to match
                    // them.
                    loadOptions();
                    showStarOptions = false;
                    int soundRow = menu.indexOfId(0);
                    if(BaseCanvas.soundsLoaded)
                        menu.optionIndex[soundRow] = BaseCanvas.soundLevel;
                    int animationRow = menu.indexOfId(1);
                    menu.optionIndex[animationRow] = animationMode;
                    return true;
                }

                case 37:
                    return false;

                default:
                    return false;
                }
            }
            }
        }
        // With a dialog open, engine packets (-100) are still processed, so none is lost while it
        // is open.
        if(dialogShown && dialogType > 0)
        {
            switch(key)
            {
            case -100:
                processMessage(null);
                return true;

            case -24:
            case -1:
                dialogShown = false;
                // Confirming the exit dialog (type 2) sets busy, records action -2 and returns to
                // the main menu.
                if(dialogType == 3)
                {
                    busy = false;
                    setState(5, true);
                }
                if(dialogType == 2)
                {
                    busy = true;
                    setPendingAction(-2, 0, 0);
                    setState(5, true);
                }
                dialogType = 0;
                dialogText = null;
                // Closing any dialog restarts the timers that were paused for it.
                resumeTimers();
                return true;

            case -23:
            case -22:
            case -21:
            case -20:
                // Direction keys scroll the dialog body when there is one.
                if(dialogText != null)
                    dialogText.handleKey(key);
                return true;

            case -3:
            case -2:
                dialogShown = false;
                if(dialogType == 3)
                {
                    busy = true;
                    setState(5, true);
                }
                if(dialogType == 4)
                    setPendingAction(-6, 0, 0);
                dialogType = 0;
                dialogText = null;
                resumeTimers();
                return true;

            case 30:
                return false;

            case 34:
            case 36:
            case 38:
            case 40:
                return false;

            case 37:
                return false;

            default:
                break;
            }
        }
        switch(key)
        {
        case -100:
            processMessage(null);
            return true;

        case -24:
        case -1:
            if(connecting)
            {
                setSoftKeys(-1, -1);
                playerTurn = -1;
                setPendingAction(-3, 0, 0);
                connecting = false;
                return true;
            }
            // Confirm on the hand-over panel closes it and zeroes frameDelay, which ends the
            // engine's 10001-tick hold on its next tick.
            if(showHandOver)
            {
                showHandOver = false;
                frameDelay = 0;
            }
            if(wildPrompt)
                return true;
            // Right key 9 is DISCARD. Cards numbered 101 and up open the colour picker; other
            // cards are removed from the local hand at once and sent as play action 4 with colour
            // 0.
            if(rightSoftKey == 9)
            {
                if(players[humanIndex].cards[cardIndex] >= 101)
                {
                    wildPrompt = true;
                } else
                {
                    stopCountdown();
                    playerTurn = -1;
                    setSoftKeys(-1, -1);
                    byte card = players[humanIndex].cards[cardIndex];
                    playCard(card);
                    setPendingAction(4, card, 0);
                }
            }
            // After game over, YES clears the table and zeroes frameDelay, so the engine, now at
            // stage 1, starts a new game on its next tick.
            if(showGameOver && rightSoftKey == 3)
            {
                setSoftKeys(-1, -1);
                playerTurn = -1;
                showGameOver = false;
                clearHands();
                frameDelay = 0;
            }
            return true;

        case -23:
            // In the colour picker, keys -23, -22, -21 and -20 choose colours 0, 1, 3 and 2.
            // Otherwise -22 and -21 move the hand cursor, staying inside the hand.
            if(wildPrompt)
            {
                stopCountdown();
                playerTurn = -1;
                setSoftKeys(-1, -1);
                byte card = players[humanIndex].cards[cardIndex];
                playCard(card);
                setPendingAction(4, card, 0);
                wildPrompt = false;
            }
            return true;

        case -22:
            if(wildPrompt)
            {
                stopCountdown();
                playerTurn = -1;
                setSoftKeys(-1, -1);
                byte card = players[humanIndex].cards[cardIndex];
                playCard(card);
                setPendingAction(4, card, 1);
                wildPrompt = false;
            } else
            if(cardIndex < players[humanIndex].cardCount - 1)
            {
                cardIndex++;
                currentCard = players[humanIndex].cards[cardIndex];
                cardPlayable = canPlayCard(currentCard);
            }
            return true;

        case -21:
            if(wildPrompt)
            {
                stopCountdown();
                playerTurn = -1;
                setSoftKeys(-1, -1);
                byte card = players[humanIndex].cards[cardIndex];
                playCard(card);
                setPendingAction(4, card, 3);
                wildPrompt = false;
            } else
            if(cardIndex > 0)
            {
                cardIndex--;
                currentCard = players[humanIndex].cards[cardIndex];
                cardPlayable = canPlayCard(currentCard);
            }
            return true;

        case -20:
            if(wildPrompt)
            {
                stopCountdown();
                playerTurn = -1;
                setSoftKeys(-1, -1);
                byte card = players[humanIndex].cards[cardIndex];
                playCard(card);
                setPendingAction(4, card, 2);
                wildPrompt = false;
            }
            return true;

        case -4:
            // Key -4 carries timer ticks: timerIndex 2 steps the card animation, 5 runs the turn
            // countdown, and 4 ages the overlays.
            if(timerIndex == 2)
            {
                stepAnimation();
                return true;
            }
            if(timerIndex == 5)
            {
                // The countdown stops while the pass-device prompt is up. At -1 the local player's
                // keys are locked by clearing the soft keys and playerTurn.
                if(!passDevicePrompt)
                    countdown--;
                if(countdown == -1)
                {
                    setSoftKeys(-1, -1);
                    playerTurn = -1;
                    stopCountdown();
                }
                return true;
            }
            if(timerIndex == 4)
            {
                // Each overlay counts overlayTicks down once a second unless the pass-device
                // prompt covers it, and closes itself at 0.
                if(showGameOver && !passDevicePrompt)
                {
                    overlayTicks--;
                    if(overlayTicks <= 0)
                    {
                        stopTimer(4);
                        showGameOver = false;
                        setSoftKeys(-1, -1);
                        clearOverlays();
                        return true;
                    }
                }
                if(showHandOver && !passDevicePrompt)
                {
                    overlayTicks--;
                    if(overlayTicks <= 0)
                    {
                        stopTimer(4);
                        clearHands();
                        showHandOver = false;
                        clearOverlays();
                        return true;
                    }
                }
                if(showSkip && !passDevicePrompt)
                {
                    overlayTicks--;
                    if(overlayTicks <= 0)
                    {
                        stopTimer(4);
                        showSkip = false;
                        clearOverlays();
                        return true;
                    }
                }
                if(showDrawTwo && !passDevicePrompt)
                {
                    overlayTicks--;
                    if(overlayTicks <= 0)
                    {
                        showDrawTwo = false;
                        clearOverlays();
                        return true;
                    }
                }
                if(showUnoViolation && !passDevicePrompt)
                {
                    overlayTicks--;
                    if(overlayTicks <= 0)
                    {
                        stopTimer(4);
                        showUnoViolation = false;
                        clearOverlays();
                        return true;
                    }
                }
                if(showUnoPenalty && !passDevicePrompt)
                {
                    overlayTicks--;
                    if(overlayTicks <= 0)
                    {
                        stopTimer(4);
                        showUnoPenalty = false;
                        clearOverlays();
                        return true;
                    }
                }
                if(showWildDrawFour && !passDevicePrompt)
                {
                    overlayTicks--;
                    if(overlayTicks <= 0)
                    {
                        showWildDrawFour = false;
                        clearOverlays();
                        return true;
                    }
                }
                // Banner types 1 and 2 do not close at 0. They switch to type 0, the skip banner,
                // for one more tick, so a draw-two or draw-four banner is followed by the skip
                // banner for the player who then loses the turn.
                if(showPenaltyBanner && !passDevicePrompt)
                {
                    overlayTicks--;
                    if(overlayTicks <= 0)
                    {
                        if(bannerType != 2 && bannerType != 1)
                        {
                            stopTimer(4);
                            showPenaltyBanner = false;
                            clearOverlays();
                            return true;
                        }
                        overlayTicks = 1;
                        bannerType = 0;
                        return true;
                    }
                }
                // Closes an auto-closing dialog on the timer tick.
                if(dialogAutoClose)
                {
                    dialogAutoClose = false;
                    dialogShown = false;
                    return true;
                }
            }
            return false;

        case -3:
            // Key -3 first cancels the colour picker; otherwise it opens the exit dialog and
            // pauses play.
            if(wildPrompt)
            {
                wildPrompt = false;
                return true;
            }
            dialogLine1 = "Are you sure";
            dialogLine2 = "you want to";
            dialogLine3 = "exit?";
            dialogTitle = "EXIT GAME";
            setDialogKeys(3, 4);
            dialogText = null;
            dialogShown = true;
            dialogType = 2;
            exitDialogPaused = true;
            pause();
            return true;

        case -2:
            if(connecting)
            {
                setPendingAction(-2, 0, 0);
                setState(5, true);
                return true;
            }
            if(wildPrompt)
                return true;
            // Left key 8 is DRAW (action 5) and 10 is PASS (action 6). Both lock input until the
            // next turn packet arrives.
            if(leftSoftKey == 8)
            {
                setSoftKeys(-1, -1);
                playerTurn = -1;
                stopCountdown();
                setPendingAction(5, 0, 0);
            }
            if(leftSoftKey == 10)
            {
                setSoftKeys(-1, -1);
                playerTurn = -1;
                stopCountdown();
                setPendingAction(6, 0, 0);
            }
            // On the game-over panel, NO goes back to the main menu.
            if(showGameOver && leftSoftKey == 4)
                setState(5, true);
            return true;

        case 30:
            showStarOptions = true;
            return true;

        case 31:
            // Toggles between 0 and 1: (0 + 1) & 1 is 1 and (1 + 1) & 1 is 0.
            scoreView = scoreView + 1 & 1;
            return true;

        case 32:
            // Flips the local player's sort order and sorts the hand again.
            if(sortOrder[humanIndex] == 0)
                sortOrder[humanIndex] = 1;
            else
                sortOrder[humanIndex] = 0;
            sortHand();
            return true;

        case 33:
            // Key 33 catches an opponent left with one card (action 13). Separately, while the
            // player holds exactly two cards, it declares the call that goes with the next play.
            if(unoCatchable)
            {
                setPendingAction(13, 0, 0);
                playSound(4, 1);
            }
            if(players[humanIndex].cardCount == 2)
            {
                unoCalled = 1;
                playSound(13, 1);
            }
            return true;

        case 34:
            return false;

        case 36:
            return false;

        case 37:
            return false;

        case 38:
            return false;

        case 39:
            // Keys 39 and 41 jump to the first and the last card.
            cardIndex = 0;
            currentCard = players[humanIndex].cards[cardIndex];
            cardPlayable = canPlayCard(currentCard);
            return true;

        case 40:
            return false;

        case 41:
            cardIndex = players[humanIndex].cardCount - 1;
            currentCard = players[humanIndex].cards[cardIndex];
            cardPlayable = canPlayCard(currentCard);
            return true;

        default:
            return false;
        }
    }

    // Reads one packet sent by the local game engine and dispatches it by message id.
    private void processMessage(DataInputStream stream)
    {
        try
        {
            // Packets that arrive before the table is ready are dropped.
            if(!gameReady)
                return;
            messageId = 0;
            try
            {
                // With no stream given, packetBuffer is reread from its start; reset returns the
                // byte stream to position 0.
                if(stream == null)
                {
                    inStream = defaultInStream;
                    inBytes.reset();
                } else
                {
                    inStream = stream;
                }
                // A failed read leaves messageId at 0, which no case handles.
                messageId = inStream.readByte();
            }
            catch(Exception exception)
            {
            }
            // Any running animation is completed first, so each packet starts from a settled
            // table.
            finishAnimation();
            busy = false;
            int previousType = messageType;
            messageType = messageId;
            // The chance to catch lasts only until a packet other than a turn or a play arrives.
            if(messageId != 4 && messageId != 3)
                unoCatchable = false;
            // The turn countdown stops on every packet, and only a turn packet starts it again.
            stopCountdown();
            switch(messageId)
            {
            // Negative ids and the player-info id keep the previous messageType, so they do not
            // remove soft keys that depend on a turn packet.
            case -7:
                messageType = previousType;
                break;

            case -6:
                messageType = previousType;
                break;

            case -5:
                messageType = previousType;
                break;

            case -4:
                messageType = previousType;
                break;

            case 1:
                messageType = previousType;
                readPlayerInfo();
                break;

            case 2:
                handleDealMessage();
                break;

            case 3:
                handleTurnMessage();
                break;

            case 4:
                handlePlayMessage();
                break;

            case 5:
            case 12:
                handleDrawMessage();
                break;

            case 6:
                handlePassMessage();
                break;

            case 7:
                handleSkipMessage();
                break;

            case 8:
                handleDrawTwoMessage();
                break;

            case 9:
                handleWildDrawFourMessage();
                break;

            case 10:
                handleHandOverMessage();
                break;

            case 11:
                handleGameOverMessage();
                break;

            case 13:
                handleUnoPenaltyMessage();
                break;

            default:
                break;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    // Seat 3 is the local human; the others follow clockwise.
    private void updateSeatOrder()
    {
        // Example: humanIndex 2 gives seatOrder {3, 0, 1, 2}, since (2 + 1) & 3 is 3, (2 + 2) & 3
        // is 0 and (2 + 3) & 3 is 1.
        seatOrder[3] = humanIndex;
        seatOrder[0] = (byte)(humanIndex + 1 & 3);
        seatOrder[1] = (byte)(humanIndex + 2 & 3);
        seatOrder[2] = (byte)(humanIndex + 3 & 3);
    }

    private byte seatOf(byte player)
    {
        // Reverse lookup of seatOrder; a player that is not found maps to seat 0.
        for(int i = 0; i < 4; i++)
            if(seatOrder[i] == player)
                return (byte)i;
        return 0;
    }

    private void readPlayerInfo()
    {
        try
        {
            // The layout matches sendPlayerInfo: four names, four avatar bytes, four int scores,
            // then the table state.
            players[0].name = stripDescription(readString());
            players[1].name = stripDescription(readString());
            players[2].name = stripDescription(readString());
            players[3].name = stripDescription(readString());
            players[0].avatar = inStream.readByte();
            players[1].avatar = inStream.readByte();
            players[2].avatar = inStream.readByte();
            players[3].avatar = inStream.readByte();
            players[0].score = inStream.readInt();
            players[1].score = inStream.readInt();
            players[2].score = inStream.readInt();
            players[3].score = inStream.readInt();
            readTableState(true);
        }
        catch(Exception exception)
        {
        }
        // Names wider than 46 pixels lose characters until the name plus ".." fits.
        int ellipsisWidth = fonts[0].stringWidth("..", 0);
        for(int i = 0; i < 4; i++)
        {
            shortNames[i] = players[i].name;
            if(fonts[0].stringWidth(shortNames[i], 0) > 46)
            {
                while(fonts[0].stringWidth(shortNames[i], 0) + ellipsisWidth > 46)
                {
                    int length = shortNames[i].length();
                    shortNames[i] = shortNames[i].substring(0, length - 1);
                }
                shortNames[i] += "..";
            }
        }
        int slot;
        // The first pass drops cached images that no longer match each player's avatar, then
        // collects garbage before any loading.
        for(slot = 0; slot < 4; slot++)
        {
            int avatar;
            if((avatar = players[slot].avatar) < 0 || avatar > 12)
                avatar = 0;
            if(avatarImageIds[slot] != avatar)
                avatarImages[slot] = null;
        }
        System.gc();
        slot = 0;
        try
        {
            // The second pass loads the missing images. If a load fails, that slot and every later
            // slot fall back to defaultAvatar.
            for(; slot < 4; slot++)
            {
                int avatar;
                if((avatar = players[slot].avatar) < 0 || avatar > 12)
                    avatar = 0;
                if(avatar != avatarImageIds[slot])
                {
                    if(avatar == 0)
                    {
                        avatarImages[slot] = defaultAvatar;
                        avatarImageIds[slot] = 0;
                    } else
                    {
                        avatarImages[slot] = ResourceLoader.loadImage(0, avatar);
                        avatarImageIds[slot] = avatar;
                    }
                }
            }
        }
        catch(Throwable throwable)
        {
            for(; slot < 4; slot++)
            {
                avatarImages[slot] = defaultAvatar;
                avatarImageIds[slot] = 0;
            }
        }
        System.gc();
    }

    private void clearHands()
    {
        // Empties the table-side hands, the staging arrays and the pile state; the engine's own
        // state is not touched.
        for(int i = 0; i < 4; i++)
        {
            for(int j = 0; j < 108; j++)
                players[i].cards[j] = 0;
            players[i].cardCount = 0;
            handSizes[i] = 0;
        }
        for(int i = 0; i < 108; i++)
            handCards[i] = 0;
        clientDeckPos = 0;
        topCard = 0;
        direction = 0;
        cardIndex = 0;
        clientDiscardId = 0;
        clientDiscardCount = 0;
    }

    private void resetFlags()
    {
        // Stops the flying card and closes the star menu and every overlay.
        animating = false;
        showStarOptions = false;
        clearOverlays();
    }

    private void clearOverlays()
    {
        // Closes every overlay and the colour picker. Handlers call it before showing a new
        // overlay so it does not stack on an old one.
        wildPrompt = false;
        showWildDrawFour = false;
        showSkip = false;
        showDrawTwo = false;
        showHandOver = false;
        showGameOver = false;
        showUnoViolation = false;
        showUnoPenalty = false;
        showPenaltyBanner = false;
    }

    private void handleDealMessage()
    {
        // A new hand starts from an empty table.
        clearHands();
        connecting = false;
        resetFlags();
        pendingSelectCard = 0;
        try
        {
            // The layout matches aiDealRound: four int scores, then a table state whose hand is
            // not applied yet.
            players[0].score = inStream.readInt();
            players[1].score = inStream.readInt();
            players[2].score = inStream.readInt();
            players[3].score = inStream.readInt();
        }
        catch(Exception exception)
        {
        }
        readTableState(false);
        // Queues one move per card dealt, filled from the top index down so the moves play in deal
        // order. With 7 cards the first index is 27; round 0, player 0 takes index 27 and plays
        // first.
        int move = handSizes[humanIndex] * 4 - 1;
        pendingMoves = move;
        for(int round = 0; round < handSizes[humanIndex]; round++)
        {
            for(int player = 0; player < 4; player++)
            {
                byte seat = seatOf((byte)player);
                // Start and end are the same seat, so each move covers no distance and lands on
                // its first tick. It only raises the card count and sets the deck position to 1 +
                // round * 4 + player, which is 28 after the last card.
                moveX[move] = CardData.seatX[seat];
                moveY[move] = CardData.seatY[seat];
                moveToX[move] = CardData.seatX[seat];
                moveToY[move] = CardData.seatY[seat];
                moveActor[move] = (byte)player;
                moveCount[move] = (byte)(round + 1);
                moveDeckPos[move] = (byte)(1 + round * 4 + player);
                move--;
            }
        }
        startMove(moveX[pendingMoves], moveY[pendingMoves], moveToX[pendingMoves], moveToY[pendingMoves], moveActor[pendingMoves], moveCount[pendingMoves]);
        // With animations off, the queue is cut to this one move and finished at once, and
        // finishAnimation then applies the real hand sizes.
        if(animationMode == 0)
        {
            pendingMoves = 0;
            animSpeed = 0;
            animSteps = 0;
            stepAnimation();
            return;
        }
        // Otherwise timer 2 steps the queue every 50 ms; a 28-move deal takes about 1.4 s.
        startTimer(2, 50);
    }

    private void handleTurnMessage()
    {
        try
        {
            byte turn = 0;
            int turnTime = 0;
            turnActions[0] = 0;
            turnActions[1] = 0;
            try
            {
                // The layout matches aiStartTurn: player, two action codes, the turn time as an
                // int, then the table state.
                turn = inStream.readByte();
                turnActions[0] = inStream.readByte();
                turnActions[1] = inStream.readByte();
                turnTime = inStream.readInt();
            }
            catch(Exception exception)
            {
            }
            readTableState(true);
            // When a draw is offered, the draw restriction in forcedCard is lifted.
            if(turnActions[0] == 5 || turnActions[1] == 5)
                forcedCard = 0;
            unoCalled = 0;
            playerTurn = turn;
            countdown = 12;
            // Spreads the turn time over 12 bars. The engine's 10 gives 833 ms per bar (10 * 1000
            // / 12 in integer division); the 10000 it sends for human seats gives 833333 ms.
            countdownInterval = turnTime * 1000 / 12;
            if(turn == humanIndex)
            {
                countdownStyle = 0;
                if(networkMode == 1)
                {
                }
            } else
            {
                countdownStyle = 1;
            }
            turnTimerShown = true;
            startTimer(5, countdownInterval);
            // Sound and vibration play only on the local human's own turn.
            if(!players[turn].human)
                return;
            if(turn != humanIndex)
                return;
            playSound(17, 1);
            if(vibrationEnabled)
                vibrate();
        }
        catch(Exception exception)
        {
        }
    }

    // Common table state: direction, deck position, discard pile, hand sizes and the active hand.
    private void readTableState(boolean updateHand)
    {
        clientDiscardId = 0;
        try
        {
            // The layout matches writeTableState: direction, deck position, discard id, discard
            // count, four hand sizes, the shown player's index, then that many card bytes.
            direction = inStream.readByte();
            byte deckPosition = inStream.readByte();
            byte discard = inStream.readByte();
            byte discards = inStream.readByte();
            clientDeckPos = deckPosition;
            clientDiscardId = discard;
            clientDiscardCount = discards;
            handSizes[0] = inStream.readByte();
            handSizes[1] = inStream.readByte();
            handSizes[2] = inStream.readByte();
            handSizes[3] = inStream.readByte();
            humanIndex = inStream.readByte();
            // Clears the staging hand, so cards left over from a bigger earlier hand do not remain
            // past the new size.
            for(int i = 0; i < 108; i++)
                handCards[i] = 0;
            byte size = handSizes[humanIndex];
            for(int i = 0; i < size; i++)
                handCards[i] = inStream.readByte();
            // When false (deal and draw), the visible hand is left alone until finishAnimation
            // copies the staged cards in as the animation lands.
            if(updateHand)
            {
                players[humanIndex].cardCount = size;
                for(int i = 0; i < 108; i++)
                    players[humanIndex].cards[i] = handCards[i];
            }
            // Keeps the cursor inside a hand that shrank: with size 4 and cursor 6, the cursor
            // moves to 3.
            if(size > 0 && cardIndex >= size)
            {
                cardIndex = size - 1;
                currentCard = players[humanIndex].cards[cardIndex];
                cardPlayable = canPlayCard(currentCard);
            }
            // A new human index means another person's hand. The hand is hidden behind the
            // pass-device prompt, the cursor resets and the seats rotate.
            if(humanIndex != lastHumanIndex)
            {
                passDevicePrompt = true;
                showPenaltyBanner = false;
                lastHumanIndex = humanIndex;
                cardIndex = 0;
                currentCard = players[humanIndex].cards[cardIndex];
                cardPlayable = canPlayCard(currentCard);
                updateSeatOrder();
            }
        }
        catch(Exception exception)
        {
        }
        // Sorting runs after every read; sortHand sorts players[humanIndex] up to its cardCount.
        sortHand();
    }

    private void handlePlayMessage()
    {
        byte player = 0;
        byte cardCount = 0;
        clientDiscardId = 0;
        byte card = 0;
        try
        {
            // The layout matches a play packet from aiPerformAction: player, card, cards left,
            // call flag, then the table state.
            player = inStream.readByte();
            card = inStream.readByte();
            cardCount = inStream.readByte();
            unoFlag = inStream.readByte();
        }
        catch(Exception exception)
        {
        }
        readTableState(true);
        unoCatchable = false;
        // A player left with one card who did not call can be caught until the next packet that is
        // neither a turn nor a play.
        if(cardCount == 1 && unoFlag == 0)
            unoCatchable = true;
        byte seat = seatOf(player);
        if(unoFlag == 1)
        {
            clearOverlays();
            overlayTicks = 2;
            bannerSeat = seat;
            bannerType = 3;
            showPenaltyBanner = true;
            startTimer(4, 1000);
        }
        // An opponent's play flies from their seat to the discard pile. A local play was already
        // removed from the hand by playCard.
        animateOpponentPlay(player, seat, cardCount);
        setTopCard((byte)clientDiscardId);
        // Rank 11, the rank the engine treats as a direction change, has its own sound; other
        // opponent plays use sound 3.
        if(CardData.cardRank[card] == 11)
        {
            playSound(14, 1);
            return;
        }
        if(player != humanIndex)
            playSound(3, 1);
    }

    private void handleDrawMessage()
    {
        byte player = 0;
        byte cardCount = 0;
        byte drawn = 0;
        try
        {
            // The layout matches a draw packet: player, card drawn, new card count, then a table
            // state whose hand is not applied yet.
            player = inStream.readByte();
            drawn = inStream.readByte();
            cardCount = inStream.readByte();
        }
        catch(Exception exception)
        {
        }
        readTableState(false);
        byte seat = seatOf(player);
        forcedCard = 0;
        // Only the local player learns the drawn card: the cursor jumps to it after it lands, and
        // forcedCard limits play to it.
        if(player == humanIndex)
        {
            pendingSelectCard = drawn;
            forcedCard = drawn;
        }
        pendingMoves = 0;
        // The card flies from the draw pile, which paintGame draws at (56, 80), to the player's
        // seat.
        moveX[0] = 56;
        moveY[0] = 80;
        moveToX[0] = CardData.seatX[seat];
        moveToY[0] = CardData.seatY[seat];
        moveActor[0] = player;
        moveCount[0] = cardCount;
        moveDeckPos[0] = (byte)clientDeckPos;
        clientDeckPos = moveDeckPos[pendingMoves];
        startMove(moveX[pendingMoves], moveY[pendingMoves], moveToX[pendingMoves], moveToY[pendingMoves], moveActor[pendingMoves], moveCount[pendingMoves]);
        if(animationMode == 0)
        {
            pendingMoves = 0;
            animSpeed = 0;
            animSteps = 0;
            stepAnimation();
        } else
        {
            startTimer(2, 50);
        }
        playSound(2, 1);
    }

    private void handlePassMessage()
    {
        byte player = 0;
        try
        {
            player = inStream.readByte();
            // The card and count bytes of a pass packet are read and thrown away.
            inStream.readByte();
            inStream.readByte();
        }
        catch(Exception exception)
        {
        }
        readTableState(true);
        clearOverlays();
        byte seat = seatOf(player);
        overlayTicks = 2;
        bannerSeat = seat;
        // Shows banner 4 over the passing player's seat for two seconds.
        bannerType = 4;
        showPenaltyBanner = true;
        startTimer(4, 1000);
        playSound(10, 1);
    }

    private void handleSkipMessage()
    {
        byte player = 0;
        try
        {
            player = inStream.readByte();
            // The layout matches aiDrawPenalty: player, four drawn card ids (0 for none), then the
            // table state.
            newCards[0] = inStream.readByte();
            newCards[1] = inStream.readByte();
            newCards[2] = inStream.readByte();
            newCards[3] = inStream.readByte();
        }
        catch(Exception exception)
        {
        }
        readTableState(true);
        // Opponents get a small banner; the local player gets the full panel.
        if(player != humanIndex)
        {
            clearOverlays();
            byte seat = seatOf(player);
            overlayTicks = 2;
            bannerSeat = seat;
            bannerType = 0;
            showPenaltyBanner = true;
            startTimer(4, 1000);
        } else
        {
            clearOverlays();
            showSkip = true;
            overlayTicks = 2;
            startTimer(4, 1000);
        }
        playSound(12, 1);
    }

    private void handleDrawTwoMessage()
    {
        byte player = 0;
        try
        {
            player = inStream.readByte();
            newCards[0] = inStream.readByte();
            newCards[1] = inStream.readByte();
            newCards[2] = inStream.readByte();
            newCards[3] = inStream.readByte();
        }
        catch(Exception exception)
        {
        }
        readTableState(true);
        // Same shape as the skip packet; the local player's panel lists the first two entries of
        // newCards.
        if(player != humanIndex)
        {
            clearOverlays();
            byte seat = seatOf(player);
            overlayTicks = 2;
            bannerSeat = seat;
            bannerType = 1;
            showPenaltyBanner = true;
            startTimer(4, 1000);
        } else
        {
            clearOverlays();
            showDrawTwo = true;
            overlayTicks = 2;
            startTimer(4, 1000);
        }
        playSound(11, 1);
    }

    private void handleWildDrawFourMessage()
    {
        byte player = 0;
        try
        {
            player = inStream.readByte();
            newCards[0] = inStream.readByte();
            newCards[1] = inStream.readByte();
            newCards[2] = inStream.readByte();
            newCards[3] = inStream.readByte();
        }
        catch(Exception exception)
        {
        }
        readTableState(true);
        // The local panel shows up to four new cards, packing the non-zero ones left to right 32
        // pixels apart.
        if(player != humanIndex)
        {
            clearOverlays();
            byte seat = seatOf(player);
            overlayTicks = 2;
            bannerSeat = seat;
            bannerType = 2;
            showPenaltyBanner = true;
            startTimer(4, 1000);
        } else
        {
            clearOverlays();
            showWildDrawFour = true;
            overlayTicks = 2;
            startTimer(4, 1000);
        }
        playSound(11, 1);
    }

    private void handleUnoPenaltyMessage()
    {
        byte player = 0;
        try
        {
            player = inStream.readByte();
            newCards[0] = inStream.readByte();
            newCards[1] = inStream.readByte();
            newCards[2] = inStream.readByte();
            newCards[3] = inStream.readByte();
        }
        catch(Exception exception)
        {
        }
        readTableState(true);
        clearOverlays();
        overlayTicks = 2;
        // Here bannerSeat holds the player index, which the violation panel uses to look up the
        // name.
        bannerSeat = player;
        startTimer(4, 1000);
        // With several humans, everyone sees the named violation panel. With one human, that
        // player sees the penalty-cards panel when they are the one caught.
        if(humanCount > 1)
            showUnoViolation = true;
        else
        if(player != humanIndex)
            showUnoViolation = true;
        else
            showUnoPenalty = true;
        playSound(11, 1);
    }

    private void handleHandOverMessage()
    {
        int delay = 0;
        roundWinner = 0;
        roundPoints = 0;
        try
        {
            // The layout matches checkRoundOver: winner, points won, four scores, four hand
            // points, the panel delay, then the table state.
            roundWinner = inStream.readByte();
            roundPoints = inStream.readInt();
            players[0].score = inStream.readInt();
            players[1].score = inStream.readInt();
            players[2].score = inStream.readInt();
            players[3].score = inStream.readInt();
            players[0].handPoints = inStream.readInt();
            players[1].handPoints = inStream.readInt();
            players[2].handPoints = inStream.readInt();
            players[3].handPoints = inStream.readInt();
            delay = inStream.readInt();
            readTableState(true);
            // Statistics: a win adds the round's points and a loss subtracts the local hand's
            // points, so holding 23 points of cards lowers totalScore by 23.
            int won = 0;
            int points;
            if(roundWinner == humanIndex)
            {
                points = roundPoints;
                won = 1;
            } else
            {
                points = -players[humanIndex].handPoints;
            }
            totalScore += points;
            roundsPlayed++;
            roundsWon += won;
        }
        catch(Exception exception)
        {
        }
        // Saved even if reading failed; savePlayers skips guests.
        savePlayers();
        clearOverlays();
        int ellipsisWidth = fonts[0].stringWidth("..", 0);
        for(int i = 0; i < 4; i++)
        {
            resultNames[i] = players[i].name;
            if(fonts[0].stringWidth(resultNames[i], 0) > 63)
            {
                while(fonts[0].stringWidth(resultNames[i], 0) + ellipsisWidth > 63)
                {
                    int length = resultNames[i].length();
                    resultNames[i] = resultNames[i].substring(0, length - 1);
                }
                resultNames[i] += "..";
            }
        }
        showHandOver = true;
        // The engine sends 10000, so the panel stays up until it is confirmed, and confirming also
        // releases the engine.
        overlayTicks = delay;
        startTimer(4, 1000);
        if(roundWinner == humanIndex)
        {
            playSound(16, 1);
            return;
        }
        playSound(7, 1);
    }

    private void handleGameOverMessage()
    {
        int delay = 0;
        gameWinner = 0;
        winnerScore = 0;
        try
        {
            // The layout matches checkGameOver: winner, four scores, the winning score, the delay,
            // and a won byte that is 1 when player 0 won.
            gameWinner = inStream.readByte();
            players[0].score = inStream.readInt();
            players[1].score = inStream.readInt();
            players[2].score = inStream.readInt();
            players[3].score = inStream.readInt();
            winnerScore = inStream.readInt();
            delay = inStream.readInt();
            byte won = inStream.readByte();
            gamesPlayed++;
            gamesWon += won;
        }
        catch(Exception exception)
        {
        }
        savePlayers();
        // The finished game is marked in the saved-game record, which disables resume.
        clearSavedGame();
        clearOverlays();
        showGameOver = true;
        // playerTurn is set to the local player so paintGame highlights them while YES and NO are
        // offered.
        playerTurn = humanIndex;
        setSoftKeys(3, 4);
        overlayTicks = delay;
        startTimer(4, 1000);
    }

    public final void runCommand(int id)
    {
        switch(id)
        {
        // Id 4 is the engine loop, started by startAi.
        case 4:
            runAiLoop();
            break;

        default:
            break;
        }
    }

    public final void runBody()
        throws Throwable
    {
        memorySamples[1] = runtime.freeMemory();
        System.gc();
        // Progress total: the nine steps in this method plus one per sound name, or 18 when the
        // names are unknown. drawLoading scales its bar by it.
        loadSteps = 9 + (BaseCanvas.soundNames == null ? 18 : BaseCanvas.soundNames.length);
        GameScreen.loadProgress = 0;
        menuBackground = ResourceLoader.loadImage(2, 4);
        GameScreen.loadProgress++;
        redraw();
        tableImage = ResourceLoader.loadImage(2, 0);
        uiSprites = ResourceLoader.loadImage(2, 6);
        GameScreen.loadProgress++;
        redraw();
        dialogFrame = ResourceLoader.loadImage(2, 3);
        GameScreen.loadProgress++;
        redraw();
        cardSymbols = ResourceLoader.loadImage(2, 2);
        GameScreen.loadProgress++;
        redraw();
        cardSprites = ResourceLoader.loadImage(2, 1);
        GameScreen.loadProgress++;
        redraw();
        wildImage = ResourceLoader.loadImage(2, 7);
        GameScreen.loadProgress++;
        redraw();
        effectImage = ResourceLoader.loadImage(2, 5);
        GameScreen.loadProgress++;
        redraw();
        // Text layout helper and the four bitmap fonts that the painters pick by index.
        textBox = new TextBox(176, 200, 176, 25);
        fonts = new BitmapFont[4];
        fonts[0] = new BitmapFont(1, 2);
        fonts[1] = new BitmapFont(1, 3);
        fonts[2] = new BitmapFont(1, 0);
        fonts[3] = new BitmapFont(1, 1);
        GameScreen.loadProgress++;
        redraw();
        // Sounds load between the last two progress steps of this method.
        loadSounds(3, 18);
        defaultAvatar = ResourceLoader.loadImage(0, 0);
        GameScreen.loadProgress++;
        redraw();
    }

    public final void resumeTimers()
    {
        // Any resume also ends the exit-dialog pause.
        exitDialogPaused = false;
        super.resumeTimers();
    }

    public final void draw()
    {
        try
        {
            switch(state)
            {
            case 0:
                drawLoading();
                break;

            case 1:
                paintSoundPrompt();
                break;

            case 2:
                paintLogin();
                break;

            case 3:
                paintNameEntry();
                break;

            case 4:
                paintPlayAs();
                break;

            case 5:
                paintMainMenu();
                break;

            case 7:
                paintHelpMenu();
                break;

            case 8:
                paintStats();
                break;

            case 9:
                paintOptions();
                break;

            case 10:
                paintAbout();
                break;

            case 11:
                paintHelpText();
                break;

            case 12:
                paintGame();
                break;

            case 13:
                paintPlayerList();
                break;

            case 14:
                paintPlayerEdit();
                break;

            case 15:
                paintGameMenu();
                break;

            case 16:
                paintTargetSelect();
                break;

            case 23:
                paintAvatarChange();
                break;

            default:
                break;
            }
            // The dialog is painted after the state, so it lies over any screen.
            if(dialogShown)
                drawDialog();
        }
        catch(Exception exception)
        {
        }
    }

    private void paintMainMenu()
    {
        System.gc();
        drawBackground();
        if(menu != null)
            menu.paint(graphics);
        drawSoftKeys();
    }

    private void paintOptions()
    {
        drawBackground();
        if(menu != null)
            menu.paint(graphics);
        if(gamePanel != null)
            gamePanel.paint(graphics);
        if(nameInput != null)
            nameInput.paint(graphics);
        if(extraInput != null)
            extraInput.paint(graphics);
        drawSoftKeys();
    }

    private void paintGameMenu()
    {
        drawBackground();
        if(menu != null)
            menu.paint(graphics);
        drawSoftKeys();
    }

    private void drawDialogFrame()
    {
        BaseCanvas.drawRegion(graphics, dialogFrame, 0, 0, 172, 90, 0, 3, 40, 20);
    }

    private void drawDialog()
    {
        try
        {
            drawDialogFrame();
            textBox.draw(graphics, fonts[2], dialogTitle, 88, 42, 16842752, -1);
            if(dialogText != null)
            {
                dialogText.paint(graphics);
            } else
            {
                if(dialogLine1 != null)
                    textBox.draw(graphics, fonts[1], dialogLine1, 88, 64, 65536, -1);
                if(dialogLine2 != null)
                    textBox.draw(graphics, fonts[1], dialogLine2, 88, 84, 65536, -1);
                if(dialogLine3 != null)
                    textBox.draw(graphics, fonts[1], dialogLine3, 88, 104, 65536, -1);
            }
            if(dialogLeftKey >= 0)
            {
                BaseCanvas.drawRegion(graphics, uiSprites, 0, 56, 55, 11, 0, 1, 189, 20);
                setButtonText(dialogLeftKey);
                textBox.draw(graphics, fonts[0], buttonLabel, 29, 189, 65536, -1);
            }
            if(dialogRightKey >= 0)
            {
                BaseCanvas.drawRegion(graphics, uiSprites, 0, 56, 55, 11, 0, 120, 189, 20);
                setButtonText(dialogRightKey);
                textBox.draw(graphics, fonts[0], buttonLabel, 148, 189, 65536, -1);
            }
            // Copies the dialog's keys onto the soft keys every frame; drawSoftKeys draws nothing
            // of its own while a dialog is shown.
            setSoftKeys(dialogRightKey, dialogLeftKey);
        }
        catch(Exception exception)
        {
        }
    }

    private void paintHelpMenu()
    {
        drawBackground();
        if(menu != null)
            menu.paint(graphics);
        if(gamePanel != null)
            gamePanel.paint(graphics);
        if(nameInput != null)
            nameInput.paint(graphics);
        if(extraInput != null)
            extraInput.paint(graphics);
        drawSoftKeys();
    }

    private void paintHelpText()
    {
        drawBackground();
        gamePanel.highlightLine = -1;
        if(menu != null)
            menu.paint(graphics);
        if(gamePanel != null)
            gamePanel.paint(graphics);
        if(nameInput != null)
            nameInput.paint(graphics);
        if(extraInput != null)
            extraInput.paint(graphics);
        drawSoftKeys();
    }

    private void paintAbout()
    {
        drawBackground();
        textBox.draw(graphics, fonts[1], UnoStrings.aboutLines[1], 88, 44, 65536, -1);
        textBox.draw(graphics, fonts[1], UnoStrings.aboutLines[2], 88, 58, 65536, -1);
        textBox.draw(graphics, fonts[1], UnoStrings.aboutLines[3], 88, 72, 65536, -1);
        textBox.draw(graphics, fonts[1], UnoStrings.aboutLines[4], 88, 86, 65536, -1);
        textBox.draw(graphics, fonts[1], UnoStrings.aboutLines[5], 88, 110, 65536, -1);
        textBox.draw(graphics, fonts[1], versionText, 88, 124, 65536, -1);
        textBox.draw(graphics, fonts[0], UnoStrings.aboutLines[7], 88, 150, 65536, -1);
        textBox.draw(graphics, fonts[0], UnoStrings.aboutLines[8], 88, 160, 65536, -1);
        textBox.draw(graphics, fonts[0], UnoStrings.aboutLines[9], 88, 170, 65536, -1);
        drawSoftKeys();
    }

    private void paintStats()
    {
        drawBackground();
        textBox.draw(graphics, fonts[1], UnoStrings.statsLabels[1], 10, 38, 50331648, -1);
        textBox.draw(graphics, fonts[1], UnoStrings.statsLabels[3], 25, 52, 0, -1);
        textBox.draw(graphics, fonts[1], Integer.toString(gamesPlayed), 170, 52, 524288, -1);
        textBox.draw(graphics, fonts[1], UnoStrings.statsLabels[4], 25, 64, 0, -1);
        textBox.draw(graphics, fonts[1], Integer.toString(gamesWon), 170, 64, 524288, -1);
        textBox.draw(graphics, fonts[1], UnoStrings.statsLabels[2], 25, 76, 0, -1);
        textBox.draw(graphics, fonts[1], Integer.toString(totalScore), 170, 76, 524288, -1);
        drawSoftKeys();
    }

    private void drawLoading()
    {
        try
        {
            // Before the canvas is shown, timer 3 is re-armed for 400 ms and nothing is drawn.
            if(!isShown())
            {
                startTimer(3, 400);
                return;
            }
            if(splashImage != null)
            {
                graphics.setColor(-11316571);
                graphics.fillRect(0, 0, width, height);
                graphics.drawImage(splashImage, 0, 0, 20);
            } else
            {
                graphics.setColor(-11316571);
                graphics.fillRect(0, 0, width, height);
                graphics.setColor(255, 255, 255);
                graphics.drawString("Loading...", width / 2, height / 2, 17);
            }
            if(loadSteps > 0)
            {
                // The bar is the fraction of progress over steps of 120 pixels: 9 of 27 steps
                // draws 40 pixels.
                int barWidth = 120 * GameScreen.loadProgress / loadSteps;
                graphics.setColor(-12303292);
                graphics.fillRect(28, 130, 120, 12);
                graphics.setColor(-327851);
                graphics.fillRect(28, 130, barWidth, 12);
            }
        }
        catch(Exception exception)
        {
        }
    }

    private void paintSoundPrompt()
    {
        drawBackground();
        textBox.draw(graphics, fonts[2], "Do you want sound?", 88, 50, 65536, -1);
        drawSoftKeys();
    }

    private void paintLogin()
    {
        drawBackground();
        if(menu != null)
            menu.paint(graphics);
        drawSoftKeys();
    }

    private void drawBackground()
    {
        graphics.drawImage(menuBackground, 0, 0, 20);
        int y = 37;
        // Thirty 5-pixel bands of one colour from y 37 form a solid panel down to y 187, the last
        // band starting at 182. The footer strip then covers 188 to 200.
        for(int i = 0; i < 30; i++)
        {
            graphics.setColor(-16777216 + (102 << 16) + 25344 + 173);
            graphics.fillRect(0, y, width, 5);
            y += 5;
            if(y > 200)
                break;
        }
        graphics.setColor(-1238723);
        graphics.fillRect(0, 188, width, 12);
    }

    private void paintPlayerEdit()
    {
        drawBackground();
        // The focused control gets the highlight fill and border; arrows appear only on a focused
        // toggle or avatar box.
        if(editStep == 1)
        {
            nameInput.backColor = -5592406;
            nameInput.borderColor = -256;
        } else
        {
            nameInput.backColor = -3355444;
            nameInput.borderColor = -16777216;
        }
        if(nameInput != null)
            nameInput.paint(graphics);
        textBox.draw(graphics, fonts[1], "Choose Human or Computer", 88, 36, 65536, -16777216);
        if(editStep == 0)
            graphics.setColor(-5592406);
        else
            graphics.setColor(-3355444);
        graphics.fillRect(34, 49, 102, 16);
        if(editStep == 0)
            graphics.setColor(-256);
        else
            graphics.setColor(-16777216);
        graphics.drawRect(34, 49, 102, 16);
        if(humanChoice)
            textBox.draw(graphics, fonts[1], "Human", 88, 51, 65536, -16777216);
        else
            textBox.draw(graphics, fonts[1], "Computer", 88, 51, 65536, -16777216);
        if(editStep == 0)
        {
            BaseCanvas.drawRegion(graphics, uiSprites, 59, 51, 5, 10, 0, 29, 52, 20);
            BaseCanvas.drawRegion(graphics, uiSprites, 59, 63, 5, 10, 0, 137, 52, 20);
        }
        textBox.draw(graphics, fonts[1], "Enter Name (4-8)", 88, 66, 65536, -16777216);
        textBox.draw(graphics, fonts[1], "Select Avatar", 88, 95, 65536, -16777216);
        if(editStep == 2)
            graphics.setColor(-5592406);
        else
            graphics.setColor(-3355444);
        graphics.fillRect(56, 107, 60, 77);
        if(editStep == 2)
            graphics.setColor(-256);
        else
            graphics.setColor(-16777216);
        graphics.drawRect(56, 107, 60, 77);
        if(editStep == 2)
        {
            BaseCanvas.drawRegion(graphics, uiSprites, 59, 51, 5, 10, 0, 51, 140, 20);
            BaseCanvas.drawRegion(graphics, uiSprites, 59, 63, 5, 10, 0, 115, 140, 20);
        }
        if(avatarImages[0] != null)
            BaseCanvas.drawRegion(graphics, avatarImages[0], 0, 0, 58, 75, 0, 57, 108, 20);
        else
        if(defaultAvatar != null)
            BaseCanvas.drawRegion(graphics, defaultAvatar, 0, 0, 58, 75, 0, 57, 108, 20);
        drawSoftKeys();
    }

    private void paintAvatarChange()
    {
        drawBackground();
        textBox.draw(graphics, fonts[1], "Select your new Avatar", 88, 55, 65536, -16777216);
        graphics.setColor(-5592406);
        graphics.fillRect(56, 87, 60, 77);
        graphics.setColor(-256);
        graphics.drawRect(56, 87, 60, 77);
        BaseCanvas.drawRegion(graphics, uiSprites, 59, 51, 5, 10, 0, 51, 120, 20);
        BaseCanvas.drawRegion(graphics, uiSprites, 59, 63, 5, 10, 0, 115, 120, 20);
        if(avatarImages[0] != null)
            BaseCanvas.drawRegion(graphics, avatarImages[0], 0, 0, 58, 75, 0, 57, 88, 20);
        else
        if(defaultAvatar != null)
            BaseCanvas.drawRegion(graphics, defaultAvatar, 0, 0, 58, 75, 0, 57, 88, 20);
        drawSoftKeys();
    }

    private void paintTargetSelect()
    {
        drawBackground();
        textBox.draw(graphics, fonts[1], "Select the number of points", 88, 50, 65536, -1);
        textBox.draw(graphics, fonts[1], "needed to win a game.", 88, 65, 65536, -1);
        graphics.setColor(-16744193);
        graphics.fillRect(58, 90, 60, 20);
        graphics.setColor(-16777216);
        graphics.drawRect(58, 90, 60, 20);
        textBox.draw(graphics, fonts[2], Integer.toString(targetScore), 88, 92, 65536, -1);
        // Arrows show only where another value exists: none left of 100 and none right of 5000.
        if(targetIndex > 0)
            BaseCanvas.drawRegion(graphics, uiSprites, 59, 51, 5, 10, 0, 53, 95, 20);
        if(targetIndex < 6)
            BaseCanvas.drawRegion(graphics, uiSprites, 59, 63, 5, 10, 0, 119, 95, 20);
        drawSoftKeys();
    }

    private void paintNameEntry()
    {
        drawBackground();
        nameInput.backColor = -3355444;
        nameInput.borderColor = -16777216;
        textBox.draw(graphics, fonts[1], "Enter Username", 88, 36, 65536, -16777216);
        if(nameStep == 0)
        {
            nameInput.backColor = -5592406;
            nameInput.borderColor = -256;
        }
        if(nameInput != null)
            nameInput.paint(graphics);
        textBox.draw(graphics, fonts[1], "Select Avatar", 88, 79, 65536, -16777216);
        if(nameStep == 2)
            graphics.setColor(-5592406);
        else
            graphics.setColor(-3355444);
        graphics.fillRect(56, 91, 60, 77);
        if(nameStep == 2)
            graphics.setColor(-256);
        else
            graphics.setColor(-16777216);
        graphics.drawRect(56, 91, 60, 77);
        if(nameStep == 2)
        {
            BaseCanvas.drawRegion(graphics, uiSprites, 59, 51, 5, 10, 0, 51, 124, 20);
            BaseCanvas.drawRegion(graphics, uiSprites, 59, 63, 5, 10, 0, 117, 124, 20);
        }
        if(avatarImages[0] != null)
            BaseCanvas.drawRegion(graphics, avatarImages[0], 0, 0, 58, 75, 0, 57, 92, 20);
        else
        if(defaultAvatar != null)
            BaseCanvas.drawRegion(graphics, defaultAvatar, 0, 0, 58, 75, 0, 57, 92, 20);
        drawSoftKeys();
    }

    private void paintPlayAs()
    {
        drawBackground();
        textBox.draw(graphics, fonts[1], "Always play as", 88, 50, 65536, -1);
        String name;
        // Guests are asked about the guest name; otherwise the stored name is shown without any
        // parenthesised suffix.
        if(isGuest)
            name = "Guest";
        else
            name = stripDescription(playerNames[0]);
        String question = name + "?";
        textBox.draw(graphics, fonts[1], question, 88, 66, 65536, -1);
        drawSoftKeys();
    }

    private void paintPlayerList()
    {
        drawBackground();
        drawSoftKeys();
        textBox.draw(graphics, fonts[1], stripDescription(playerNames[0]), 35, 50, 0, -1);
        if(avatarImages[0] != null)
            BaseCanvas.drawRegion(graphics, avatarImages[0], 0, 0, 19, 25, 0, 140, 45, 20);
        textBox.draw(graphics, fonts[1], "1", 15, 80, 0, -1);
        String name1;
        // Computer seats get a prefix; seat 0 shows the profile name with any parenthesised suffix
        // removed.
        if(humanPlayers[1])
            name1 = playerNames[1];
        else
            name1 = "Computer: " + playerNames[1];
        textBox.draw(graphics, fonts[1], name1, 35, 80, 0, -1);
        if(avatarImages[1] != null)
            BaseCanvas.drawRegion(graphics, avatarImages[1], 0, 0, 19, 25, 0, 140, 75, 20);
        textBox.draw(graphics, fonts[1], "2", 15, 110, 0, -1);
        String name2;
        if(humanPlayers[2])
            name2 = playerNames[2];
        else
            name2 = "Computer: " + playerNames[2];
        textBox.draw(graphics, fonts[1], name2, 35, 110, 0, -1);
        if(avatarImages[2] != null)
            BaseCanvas.drawRegion(graphics, avatarImages[2], 0, 0, 19, 25, 0, 140, 105, 20);
        textBox.draw(graphics, fonts[1], "3", 15, 140, 0, -1);
        String name3;
        if(humanPlayers[3])
            name3 = playerNames[3];
        else
            name3 = "Computer: " + playerNames[3];
        textBox.draw(graphics, fonts[1], name3, 35, 140, 0, -1);
        if(avatarImages[3] != null)
            BaseCanvas.drawRegion(graphics, avatarImages[3], 0, 0, 19, 25, 0, 140, 135, 20);
        textBox.draw(graphics, fonts[0], "Press 1-3 to edit", 88, 160, 65536, -1);
        textBox.draw(graphics, fonts[0], "or OK to accept.", 88, 170, 65536, -1);
    }

    private void loadPlayersOrClear()
    {
        // A missing or unreadable profile record leaves playerNames[0] null, which sends
        // finishSplash to the login menu.
        if(!loadPlayers())
            playerNames[0] = null;
    }

    private boolean loadOptions()
    {
        // Defaults are set first, so a missing or short record leaves them in place and the method
        // returns false.
        BaseCanvas.soundLevel = 0;
        vibrationEnabled = false;
        animationMode = 0;
        playerMode = 2;
        try
        {
            optionsStore = RecordStore.openRecordStore("SaveOptions", false);
            byte[] record = optionsStore.getRecord(1);
            optionsStore.closeRecordStore();
            // Record layout: sound level byte, vibration boolean, animation byte, player-mode
            // byte, target-index byte. saveOptions writes the same order.
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record, 0, record.length));
            BaseCanvas.soundLevel = stream.readByte();
            vibrationEnabled = stream.readBoolean();
            animationMode = stream.readByte();
            playerMode = stream.readByte();
            targetIndex = stream.readByte();
            targetScore = targetScores[targetIndex];
            stream.close();
            return true;
        }
        catch(Exception exception)
        {
            return false;
        }
    }

    private boolean saveOptions(boolean force)
    {
        // Guests skip saving unless forced, and every call in this class passes true.
        if(!force && isGuest)
            return false;
        try
        {
            optionsStore = RecordStore.openRecordStore("SaveOptions", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(bytes);
            stream.writeByte(BaseCanvas.soundLevel);
            stream.writeBoolean(vibrationEnabled);
            stream.writeByte(animationMode);
            stream.writeByte(playerMode);
            stream.writeByte(targetIndex);
            stream.close();
            byte[] record = bytes.toByteArray();
            // Record 1 is added on the first save and overwritten after that.
            if(optionsStore.getNumRecords() == 0)
                optionsStore.addRecord(record, 0, record.length);
            else
                optionsStore.setRecord(1, record, 0, record.length);
            optionsStore.closeRecordStore();
            return true;
        }
        catch(Exception exception)
        {
            try
            {
                optionsStore.closeRecordStore();
            }
            catch(Exception closeException)
            {
            }
            return false;
        }
    }

    private boolean loadPlayers()
    {
        try
        {
            playerStore = RecordStore.openRecordStore("SavePlayer", false);
            byte[] record = playerStore.getRecord(1);
            playerStore.closeRecordStore();
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record, 0, record.length));
            // Layout: profile name and avatar, three more name and avatar pairs, then eight int
            // statistics. It must match savePlayers field for field.
            playerNames[0] = stream.readUTF();
            playerName = playerNames[0];
            avatarIds[0] = stream.readByte();
            for(int i = 1; i < 4; i++)
            {
                playerNames[i] = stream.readUTF();
                avatarIds[i] = stream.readByte();
            }
            gamesPlayed = stream.readInt();
            gamesWon = stream.readInt();
            roundsPlayed = stream.readInt();
            roundsWon = stream.readInt();
            totalScore = stream.readInt();
            fewestCards = stream.readInt();
            longestGame = stream.readInt();
            highestScore = stream.readInt();
            stream.close();
            return true;
        }
        catch(Exception exception)
        {
            return false;
        }
    }

    private boolean savePlayers()
    {
        // Guests never write the profile, so their statistics stay in memory.
        if(isGuest)
            return false;
        try
        {
            playerStore = RecordStore.openRecordStore("SavePlayer", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(bytes);
            stream.writeUTF(playerNames[0]);
            stream.writeByte(avatarIds[0]);
            for(int i = 1; i < 4; i++)
            {
                stream.writeUTF(playerNames[i]);
                stream.writeByte(avatarIds[i]);
            }
            stream.writeInt(gamesPlayed);
            stream.writeInt(gamesWon);
            stream.writeInt(roundsPlayed);
            stream.writeInt(roundsWon);
            stream.writeInt(totalScore);
            stream.writeInt(fewestCards);
            stream.writeInt(longestGame);
            stream.writeInt(highestScore);
            stream.close();
            byte[] record = bytes.toByteArray();
            if(playerStore.getNumRecords() == 0)
                playerStore.addRecord(record, 0, record.length);
            else
                playerStore.setRecord(1, record, 0, record.length);
            playerStore.closeRecordStore();
            return true;
        }
        catch(Exception exception)
        {
            try
            {
                playerStore.closeRecordStore();
            }
            catch(Exception closeException)
            {
            }
            return false;
        }
    }

    private void createStarMenu()
    {
        menu = null;
        int[] ids = new int[4];
        String[][] rows = new String[4][];
        int count = 0;
        // Rows shrink when sounds are missing, while the ids stay 0 sound, 1 animation, 2 controls
        // and 3 leave table, matching handleTableKey.
        if(BaseCanvas.soundsLoaded)
        {
            rows[0] = UnoStrings.soundLevels;
            count++;
            ids[0] = 0;
        }
        rows[count] = UnoStrings.animationOptions;
        ids[count++] = 1;
        rows[count] = UnoStrings.controlOptions;
        ids[count++] = 2;
        rows[count] = UnoStrings.leaveTableOptions;
        ids[count++] = 3;
        menu = new SelectList(count, rows, ids, fonts[0], textBox, 48, 63, 88, 128, true, 1, -8960, -6908266, -1);
        menu.setCursor(true, -1238227);
        int soundRow = menu.indexOfId(0);
        if(BaseCanvas.soundsLoaded)
            menu.optionIndex[soundRow] = BaseCanvas.soundLevel;
        int animationRow = menu.indexOfId(1);
        menu.optionIndex[animationRow] = animationMode;
        showStarOptions = false;
    }

    private void startGame()
    {
        System.gc();
        memorySamples[2] = runtime.freeMemory();
        try
        {
            releaseImages();
            System.gc();
            resetFlags();
            createStarMenu();
            humanIndex = -1;
            int humans = 0;
            // Seeds the table players from the setup screens. The first human seat becomes
            // humanIndex and fixes the seat rotation.
            for(int i = 0; i < 4; i++)
            {
                players[i].set(1, stripDescription(playerNames[i]), avatarIds[i], humanPlayers[i]);
                if(humanPlayers[i])
                {
                    humans++;
                    if(humanIndex < 0)
                    {
                        humanIndex = (byte)i;
                        updateSeatOrder();
                    }
                }
            }
            lastHumanIndex = humanIndex;
            humanCount = humans;
            turnTimerShown = false;
            wildPrompt = false;
            networkMode = 0;
            connecting = false;
            clearHands();
            setSoftKeys(-1, -1);
            redraw();
            // Packets are accepted from here on; startAi then starts or wakes the engine, which
            // begins sending.
            gameReady = true;
            startAi();
        }
        catch(Throwable throwable)
        {
        }
        System.gc();
    }

    private void stopGame()
    {
        try
        {
            releaseImages();
            System.gc();
            menu = null;
            // Stops the countdown, animation and overlay timers and drops the hand-over prompt and
            // overlays. The engine thread parks because exitState cleared workPending.
            stopCountdown();
            stopTimer(2);
            stopTimer(4);
            passDevicePrompt = false;
            connecting = false;
            resetFlags();
        }
        catch(Throwable throwable)
        {
        }
        System.gc();
        memorySamples[4] = runtime.freeMemory();
    }

    private void setButtonText(int label)
    {
        switch(label)
        {
        case 0:
            buttonLabel = "OK";
            return;

        case 1:
            buttonLabel = "BACK";
            return;

        case 2:
            buttonLabel = "EXIT";
            return;

        case 3:
            buttonLabel = "YES";
            return;

        case 4:
            buttonLabel = "NO";
            return;

        case 5:
            buttonLabel = "CANCEL";
            return;

        case 6:
            buttonLabel = "PAUSE";
            return;

        case 7:
            buttonLabel = "RESUME";
            return;

        case 8:
            buttonLabel = "DRAW";
            return;

        case 9:
            buttonLabel = "DISCARD";
            return;

        case 10:
            buttonLabel = "PASS";
            return;

        case 11:
            buttonLabel = "PLAY";
            return;

        case 12:
            buttonLabel = "RESET";
            return;

        case 13:
            buttonLabel = " ";
            return;

        // Unknown label ids show a placeholder text.
        default:
            buttonLabel = "OOPS";
            return;
        }
    }

    private void drawTableBackground()
    {
        graphics.drawImage(tableImage, 0, 0, 20);
    }

    private void paintGame()
    {
        int rightKey = -1;
        int leftKey = -1;
        System.gc();
        memorySamples[3] = runtime.freeMemory();
        // Nothing is drawn until the table image has loaded.
        if(tableImage == null)
            return;
        try
        {
            drawTableBackground();
            if(unoCalled == 1)
            {
                graphics.setColor(-256);
                graphics.drawRect(141, 92, 31, 24);
            }
            for(int slot = 0; slot < 3; slot++)
            {
                // Opponent slots 0 to 2 hold players humanIndex + 1, + 2 and + 3 modulo 4, the
                // same rotation as seatOrder.
                int player = slot + humanIndex + 1 & 3;
                if(players[player] != null && players[player].active > 0)
                {
                    fonts[0].color = -1;
                    int avatarX = CardData.avatarX[slot];
                    int avatarY = CardData.avatarY[slot];
                    if(avatarImages[player] != null)
                        BaseCanvas.drawRegion(graphics, avatarImages[player], 0, 0, 58, 75, 0, avatarX, avatarY, 20);
                    else
                    if(defaultAvatar != null)
                        BaseCanvas.drawRegion(graphics, defaultAvatar, 0, 0, 58, 75, 0, avatarX, avatarY, 20);
                    int shownCards;
                    int count = shownCards = players[player].cardCount;
                    if(shownCards > 0)
                    {
                        if(shownCards > 20)
                            shownCards = 20;
                        // The card-back fan grows 2 pixels per card from 11 pixels, capped at 20
                        // cards: 7 cards give 23 pixels, and 20 or more give 49.
                        int fanWidth = 11 + 2 * (shownCards - 1);
                        int fanX = CardData.seatX[slot] - fanWidth / 2;
                        int fanY = CardData.seatY[slot];
                        BaseCanvas.drawRegion(graphics, uiSprites, 0, 80, fanWidth, 19, 0, fanX, fanY, 20);
                        if(playerTurn == player)
                        {
                            graphics.setColor(-16711936);
                            graphics.drawRect(fanX, fanY, fanWidth, 19);
                        }
                        int badgeX = CardData.seatX[slot] - 7;
                        fanY += 8;
                        BaseCanvas.drawRegion(graphics, uiSprites, 44, 7, 14, 12, 0, badgeX, fanY, 20);
                        fanY += 0;
                        fonts[0].color = -16777216;
                        textBox.draw(graphics, fonts[0], Integer.toString(count), badgeX + 7, fanY, 65536);
                    }
                    int plateX = CardData.cardX[slot];
                    int plateY = CardData.cardY[slot];
                    int plateSpriteY = 32;
                    if(playerTurn == player)
                        plateSpriteY = 43;
                    BaseCanvas.drawRegion(graphics, uiSprites, 0, plateSpriteY, 48, 11, 0, plateX, plateY, 20);
                    int textY = CardData.countY[slot];
                    if(scoreView == 1)
                        textBox.draw(graphics, fonts[0], Integer.toString(players[player].score), plateX + 24, textY, 65536);
                    else
                        textBox.draw(graphics, fonts[0], shortNames[player], plateX + 24, textY, 65536);
                }
            }
            if(turnTimerShown)
            {
                // Countdown column: one 3-pixel bar per remaining tick, stacked upward 4 pixels
                // apart from y 181.
                BaseCanvas.drawRegion(graphics, uiSprites, 68, 29, 11, 50, 0, 135, 136, 20);
                int barY = 181;
                if(countdown > 12)
                    countdown = 12;
                if(countdown > 0)
                {
                    int barSpriteY;
                    if(countdownStyle == 1)
                        barSpriteY = 79;
                    else
                        barSpriteY = 26;
                    for(int i = 0; i < countdown; i++)
                    {
                        BaseCanvas.drawRegion(graphics, uiSprites, 68, barSpriteY, 9, 3, 0, 136, barY, 20);
                        barY -= 4;
                    }
                }
            }
            byte human = humanIndex;
            if(players[human] != null)
            {
                int avatarX = CardData.avatarX[3];
                int avatarY = CardData.avatarY[3];
                if(avatarImages[human] != null)
                    BaseCanvas.drawRegion(graphics, avatarImages[human], 4, 0, 54, 75, 0, avatarX, avatarY, 20);
                else
                if(defaultAvatar != null)
                    BaseCanvas.drawRegion(graphics, defaultAvatar, 4, 0, 54, 75, 0, avatarX, avatarY, 20);
                int plateX = CardData.cardX[3];
                int plateY = CardData.cardY[3];
                int plateSpriteY = 32;
                if(playerTurn == human)
                    plateSpriteY = 43;
                BaseCanvas.drawRegion(graphics, uiSprites, 0, plateSpriteY, 48, 11, 0, plateX, plateY, 20);
                int textY = CardData.countY[3];
                if(scoreView == 1)
                    textBox.draw(graphics, fonts[0], Integer.toString(players[human].score), plateX + 24, textY, 65536);
                else
                    textBox.draw(graphics, fonts[0], shortNames[human], plateX + 24, textY, 65536);
                if(playerTurn == humanIndex)
                {
                    graphics.setColor(-16768886);
                    graphics.fillRect(42, 136, 92, 49);
                    graphics.setColor(-256);
                    graphics.drawRect(42, 136, 91, 48);
                } else
                {
                    graphics.setColor(-16777142);
                    graphics.fillRect(42, 136, 92, 49);
                    graphics.setColor(-7051198);
                    graphics.drawRect(42, 136, 91, 48);
                }
                BaseCanvas.drawRegion(graphics, uiSprites, 33, 27, 5, 3, 0, 81, 137, 20);
                textBox.draw(graphics, fonts[1], Integer.toString(players[humanIndex].score), 162, 162, 65536, -1);
                int handCount = players[human].cardCount;
                textBox.draw(graphics, fonts[1], Integer.toString(handCount), 162, 136, 65536, -16777216);
                // Shows a window of the hand from two cards before the cursor to three after it.
                // The cursor card is raised 10 pixels when it is playable on the local turn, and
                // the last card is cut to 14 pixels wide. Faces become backs while the pass-device
                // prompt is up.
                if(handCount > 0)
                {
                    if(cardIndex > 1)
                    {
                        currentCard = players[human].cards[cardIndex - 2];
                        if(passDevicePrompt)
                            currentCard = 0;
                        drawCard(currentCard, CardData.handX[0], CardData.handY[0], 0);
                    }
                    if(cardIndex > 0)
                    {
                        currentCard = players[human].cards[cardIndex - 1];
                        if(passDevicePrompt)
                            currentCard = 0;
                        drawCard(currentCard, CardData.handX[1], CardData.handY[1], 0);
                    }
                    if(cardIndex >= 0)
                    {
                        currentCard = players[human].cards[cardIndex];
                        cardPlayable = canPlayCard(currentCard);
                        if(passDevicePrompt)
                            drawCard(0, CardData.handX[2], CardData.handY[2], 0);
                        else
                        if(cardPlayable == 1 && playerTurn == humanIndex)
                            drawCard(currentCard, CardData.handX[2], CardData.handY[2] - 10, 0);
                        else
                            drawCard(currentCard, CardData.handX[2], CardData.handY[2], 0);
                    }
                    // Soft keys for a turn: DISCARD (9) only when the cursor card is playable;
                    // DRAW (8) when the turn offers a draw, otherwise PASS (10).
                    if(messageType == 3 && playerTurn == humanIndex && !connecting)
                    {
                        if(cardPlayable == 0)
                        {
                            if(turnActions[0] == 5)
                            {
                                rightKey = -1;
                                leftKey = 8;
                            } else
                            {
                                rightKey = -1;
                                leftKey = 10;
                            }
                        } else
                        if(turnActions[0] == 5)
                        {
                            rightKey = 9;
                            leftKey = 8;
                        } else
                        {
                            rightKey = 9;
                            leftKey = 10;
                        }
                    }
                    if(cardIndex + 1 < players[human].cardCount)
                    {
                        currentCard = players[human].cards[cardIndex + 1];
                        if(passDevicePrompt)
                            currentCard = 0;
                        drawCard(currentCard, CardData.handX[3], CardData.handY[3], 0);
                    }
                    if(cardIndex + 2 < players[human].cardCount)
                    {
                        currentCard = players[human].cards[cardIndex + 2];
                        if(passDevicePrompt)
                            currentCard = 0;
                        drawCard(currentCard, CardData.handX[4], CardData.handY[4], 0);
                    }
                    if(cardIndex + 3 < players[human].cardCount)
                    {
                        currentCard = players[human].cards[cardIndex + 3];
                        if(passDevicePrompt)
                            currentCard = 0;
                        drawCard(currentCard, CardData.handX[5], CardData.handY[5], 14);
                    }
                }
                if(cardIndex > 0)
                    BaseCanvas.drawRegion(graphics, uiSprites, 59, 51, 5, 10, 0, 37, 156, 20);
                if(cardIndex < players[human].cardCount - 1)
                    BaseCanvas.drawRegion(graphics, uiSprites, 59, 63, 5, 10, 0, 134, 156, 20);
            }
            int n;
            // Pile height from the cards left: one back above 0, two above 20, three above 40,
            // four above 80. Deck position 40 leaves 68 cards, which draws three.
            if((n = 108 - clientDeckPos) > 0)
            {
                drawCard(0, 56, 80, 0);
                if(n > 20)
                {
                    drawCard(0, 58, 80, 0);
                    if(n > 40)
                    {
                        drawCard(0, 60, 80, 0);
                        if(n > 80)
                            drawCard(0, 62, 80, 0);
                    }
                }
            }
            if(topCard > 0)
                drawCard(topCard, 97, 80, 0);
            if(direction == 0)
                BaseCanvas.drawRegion(graphics, uiSprites, 50, 38, 12, 9, 0, 6, 94, 20);
            else
                BaseCanvas.drawRegion(graphics, uiSprites, 50, 28, 12, 9, 0, 37, 94, 20);
            // Card in flight during a move animation.
            if(animating)
            {
                int x = animX;
                int y = animY;
                BaseCanvas.drawRegion(graphics, uiSprites, 0, 80, 11, 19, 0, x, y, 20);
            }
            if(showPenaltyBanner)
            {
                byte seat = bannerSeat;
                int x = CardData.penaltyX[seat];
                int y = CardData.penaltyY[seat];
                int srcX = CardData.penaltyImageX[bannerType];
                int srcY = CardData.penaltyImageY[bannerType];
                if(effectImage != null)
                    BaseCanvas.drawRegion(graphics, effectImage, srcX, srcY, 53, 22, 0, x, y, 20);
            }
            if(showGameOver)
            {
                rightKey = 3;
                leftKey = 4;
            }
            // Overlay panels and their soft keys apply only outside the star menu, and later
            // blocks override the soft keys set by earlier ones.
            if(!showStarOptions && !showControls)
            {
                if(showHandOver)
                {
                    rightKey = 0;
                    leftKey = -1;
                }
                if(wildPrompt)
                {
                    rightKey = -1;
                    leftKey = -1;
                }
                if(wildPrompt)
                {
                    drawDialogFrame();
                    textBox.draw(graphics, fonts[2], "WILD CARD", 88, 42, 16843008, -1);
                    if(wildImage != null)
                        BaseCanvas.drawRegion(graphics, wildImage, 0, 0, 65, 64, 0, 55, 60, 20);
                }
                if(showWildDrawFour)
                {
                    drawDialogFrame();
                    textBox.draw(graphics, fonts[2], "WILD DRAW FOUR", 88, 42, 16843008, -1);
                    int shown = 0;
                    for(int i = 0; i < 4; i++)
                    {
                        currentCard = newCards[i];
                        if(currentCard > 0)
                        {
                            drawCard(currentCard, 26 + 32 * shown, 65, 0);
                            shown++;
                        }
                    }
                    if(shown > 0)
                        textBox.draw(graphics, fonts[1], "Your New Cards", 88, 113, 65536, -1);
                    else
                        textBox.draw(graphics, fonts[1], "No New Cards!", 88, 113, 65536, -1);
                }
                if(showDrawTwo)
                {
                    drawDialogFrame();
                    textBox.draw(graphics, fonts[2], "DRAW TWO", 88, 42, 16843008, -1);
                    int shown = 0;
                    for(int i = 0; i < 2; i++)
                    {
                        currentCard = newCards[i];
                        if(currentCard > 0)
                        {
                            drawCard(currentCard, 58 + 32 * shown, 65, 0);
                            shown++;
                        }
                    }
                    if(shown > 0)
                        textBox.draw(graphics, fonts[1], "Your New Cards", 88, 113, 65536, -1);
                    else
                        textBox.draw(graphics, fonts[1], "No New Cards!", 88, 113, 65536, -1);
                }
                if(showHandOver)
                {
                    drawDialogFrame();
                    textBox.draw(graphics, fonts[2], "HAND OVER", 88, 42, 16843008, -1);
                    textBox.draw(graphics, fonts[0], "Hand", 88, CardData.scoreY[4], 50397184, -1);
                    textBox.draw(graphics, fonts[0], "Game", 132, CardData.gameScoreY[4], 50397184, -1);
                    for(n = 0; n < 4; n++)
                    {
                        textBox.draw(graphics, fonts[0], resultNames[n], 19, CardData.nameY[n], 0, -1);
                        textBox.draw(graphics, fonts[0], Integer.toString(players[n].handPoints), 88, CardData.scoreY[n], 65536, -1);
                        textBox.draw(graphics, fonts[0], Integer.toString(players[n].score), 132, CardData.gameScoreY[n], 65536, -1);
                    }
                }
                if(showGameOver)
                {
                    drawDialogFrame();
                    textBox.draw(graphics, fonts[2], "GAME OVER", 88, 42, 16843008, -1);
                    scoreTextBuilder.setLength(0);
                    String name = resultNames[gameWinner];
                    scoreTextBuilder.append(name).append(" wins the");
                    int textWidth = fonts[2].stringWidth(scoreTextBuilder.toString(), 0);
                    int ellipsisWidth = fonts[2].stringWidth("..", 0);
                    // Trims the winner's name until the line plus ".." fits in 170 pixels, and
                    // stores the trimmed name so later frames skip the loop.
                    if(textWidth > 170)
                    {
                        while(fonts[2].stringWidth(scoreTextBuilder.toString(), 0) + ellipsisWidth > 170)
                        {
                            name = name.substring(0, name.length() - 1);
                            scoreTextBuilder.setLength(0);
                            scoreTextBuilder.append(name).append(" wins the");
                        }
                        resultNames[gameWinner] = name + "..";
                    }
                    textBox.draw(graphics, fonts[2], scoreTextBuilder.toString(), 88, 64, 65536, -256);
                    scoreTextBuilder.setLength(0);
                    scoreTextBuilder.append("game with ").append(winnerScore).append(" pts.");
                    textBox.draw(graphics, fonts[2], scoreTextBuilder.toString(), 88, 84, 65536, -256);
                    scoreTextBuilder.setLength(0);
                    scoreTextBuilder.append("Play again?");
                    textBox.draw(graphics, fonts[2], scoreTextBuilder.toString(), 88, 104, 65536, -256);
                }
                if(showSkip)
                {
                    drawDialogFrame();
                    textBox.draw(graphics, fonts[2], "SKIP PLAYER", 88, 42, 16843008, -1);
                    textBox.draw(graphics, fonts[2], "You have been", 88, 74, 65536, -256);
                    textBox.draw(graphics, fonts[3], "SKIPPED", 88, 94, 16843008, -256);
                }
                if(showUnoViolation)
                {
                    drawDialogFrame();
                    textBox.draw(graphics, fonts[2], "UNO VIOLATION", 88, 41, 16843008, -1);
                    scoreTextBuilder.setLength(0);
                    scoreTextBuilder.append(players[bannerSeat].name).append(" has been caught");
                    textBox.draw(graphics, fonts[1], scoreTextBuilder.toString(), 88, 64, 65536, -1);
                    textBox.draw(graphics, fonts[1], "not calling UNO", 88, 79, 65536, -1);
                    textBox.draw(graphics, fonts[1], "and must draw 2 cards.", 88, 94, 65536, -1);
                }
                if(showUnoPenalty)
                {
                    drawDialogFrame();
                    textBox.draw(graphics, fonts[2], "UNO VIOLATION", 88, 41, 65536, -1);
                    int shown = 0;
                    for(int i = 0; i < 2; i++)
                    {
                        currentCard = newCards[i];
                        if(currentCard > 0)
                        {
                            drawCard(currentCard, 58 + 32 * shown, 65, 0);
                            shown++;
                        }
                    }
                    if(shown > 0)
                        textBox.draw(graphics, fonts[1], "Your UNO Penalty cards!", 88, 111, 65536, -1);
                    else
                        textBox.draw(graphics, fonts[1], "No New Cards!", 88, 113, 65536, -1);
                }
                if(connecting)
                {
                    graphics.setColor(-3390464);
                    graphics.fillRect(18, 154, 140, 16);
                    graphics.setColor(-16777216);
                    graphics.drawRect(18, 154, 140, 16);
                    textBox.draw(graphics, fonts[1], "Trying to connect...", 88, 156, 65536, -256);
                }
            } else
            {
                if(showStarOptions && menu != null)
                {
                    drawDialogFrame();
                    textBox.draw(graphics, fonts[2], "STAR OPTIONS", 88, 41, 16842752, -1);
                    menu.paint(graphics);
                    rightKey = 0;
                    leftKey = 5;
                }
                if(showControls)
                {
                    drawDialogFrame();
                    textBox.draw(graphics, fonts[2], UnoStrings.controlsHelp[0], 88, 41, 16842752, -1);
                    textBox.draw(graphics, fonts[0], UnoStrings.controlsHelp[1], 88, 63, 65536, -1);
                    textBox.draw(graphics, fonts[0], UnoStrings.controlsHelp[2], 88, 77, 65536, -1);
                    textBox.draw(graphics, fonts[0], UnoStrings.controlsHelp[3], 88, 91, 65536, -1);
                    textBox.draw(graphics, fonts[0], UnoStrings.controlsHelp[4], 88, 105, 65536, -1);
                    rightKey = 0;
                    leftKey = 1;
                }
            }
            // The pass-device prompt is painted last, over everything, with only OK.
            if(passDevicePrompt)
            {
                rightKey = 0;
                leftKey = -1;
                drawDialogFrame();
                scoreTextBuilder.setLength(0);
                scoreTextBuilder.append(players[humanIndex].name);
                textBox.draw(graphics, fonts[3], scoreTextBuilder.toString(), 88, 41, 16843008, -256);
                scoreTextBuilder.setLength(0);
                scoreTextBuilder.append("Press A Key");
                textBox.draw(graphics, fonts[2], scoreTextBuilder.toString(), 88, 74, 65536, -256);
                scoreTextBuilder.setLength(0);
                scoreTextBuilder.append("When Ready!");
                textBox.draw(graphics, fonts[2], scoreTextBuilder.toString(), 88, 94, 65536, -256);
            }
            // While a dialog is shown, the soft keys are left to drawDialog.
            if(!dialogShown)
            {
                setSoftKeys(rightKey, leftKey);
                drawSoftKeys();
            }
        }
        catch(Exception exception)
        {
        }
    }

    // Draws a card face (or the back when card is 0); clipWidth > 0 cuts the card to that width.
    private void drawCard(int card, int x, int y, int clipWidth)
    {
        int width = 29;
        // The clip only narrows the card: clipWidth 14 gives a 14-pixel card, while 0 or 40 leaves
        // the full 29.
        if(clipWidth > 0 && 29 > clipWidth)
            width = clipWidth;
        if(card == 0)
        {
            if(cardSprites != null)
                BaseCanvas.drawRegion(graphics, cardSprites, CardData.spriteX[5], 0, width, 45, 0, x, y, 20);
            return;
        }
        if(card > 0 && card < 117)
        {
            // Each cardLayout row holds the symbol offset in [0..1], the symbol source rectangle
            // in [2..5], the corner icon source in [6..9] and the base face sprite index in [10].
            short base = CardData.cardLayout[card][10];
            if(cardSprites != null)
                BaseCanvas.drawRegion(graphics, cardSprites, CardData.spriteX[base], 0, width, 45, 0, x, y, 20);
            short offsetX = CardData.cardLayout[card][0];
            short offsetY = CardData.cardLayout[card][1];
            short srcX = CardData.cardLayout[card][2];
            short srcY = CardData.cardLayout[card][3];
            int srcWidth = CardData.cardLayout[card][4];
            short srcHeight = CardData.cardLayout[card][5];
            // Trims the symbol so it does not spill past the clip.
            if(clipWidth > 0 && offsetX + srcWidth > clipWidth)
                srcWidth = clipWidth - offsetX;
            short iconX = CardData.cardLayout[card][6];
            short iconY = CardData.cardLayout[card][7];
            short iconWidth = CardData.cardLayout[card][8];
            short iconHeight = CardData.cardLayout[card][9];
            if(cardSymbols != null)
            {
                BaseCanvas.drawRegion(graphics, cardSymbols, srcX, srcY, srcWidth, srcHeight, 0, x + offsetX, y + offsetY, 20);
                BaseCanvas.drawRegion(graphics, cardSymbols, iconX, iconY, iconWidth, iconHeight, 0, x + 3, y + 2, 20);
            }
        }
    }

    private void drawSoftKeys()
    {
        try
        {
            // Soft keys are not drawn under a dialog, which draws its own.
            if(dialogShown)
                return;
            if(leftSoftKey >= 0)
            {
                BaseCanvas.drawRegion(graphics, uiSprites, 0, 56, 55, 11, 0, 1, 189, 20);
                setButtonText(leftSoftKey);
                textBox.draw(graphics, fonts[0], buttonLabel, 29, 189, 65536, -1);
            }
            if(rightSoftKey >= 0)
            {
                BaseCanvas.drawRegion(graphics, uiSprites, 0, 56, 55, 11, 0, 120, 189, 20);
                setButtonText(rightSoftKey);
                textBox.draw(graphics, fonts[0], buttonLabel, 148, 189, 65536, -1);
            }
        }
        catch(Exception exception)
        {
        }
    }

    private static int randomInt(int bound)
    {
        int value;
        // Takes the magnitude of a random int and reduces it modulo bound.
        if((value = random.nextInt()) < 0)
            value *= -1;
        return value % bound;
    }

    // Sets up a line walk (Bresenham) for a card flying from one point to another.
    private void startMove(int fromX, int fromY, int toX, int toY, int player, int cardCount)
    {
        animating = false;
        int dx;
        if((dx = toX - fromX) < 0)
            dx *= -1;
        int dy;
        if((dy = toY - fromY) < 0)
            dy *= -1;
        int x = fromX;
        int y = fromY;
        int stepOnErrorX;
        int stepX;
        // Step signs follow the direction of travel on each axis.
        if(toX >= fromX)
        {
            stepOnErrorX = 1;
            stepX = 1;
        } else
        {
            stepOnErrorX = -1;
            stepX = -1;
        }
        int stepOnErrorY;
        int stepY;
        if(toY >= fromY)
        {
            stepOnErrorY = 1;
            stepY = 1;
        } else
        {
            stepOnErrorY = -1;
            stepY = -1;
        }
        int limit;
        int error;
        int increment;
        int steps;
        // The longer axis is the major one: every iteration steps once along it, and steps along
        // the other axis whenever the error passes the limit. From (56, 80) to (20, 30): dx is 36
        // and dy is 50, so there are 50 steps, with the error starting at 25 and growing by 36.
        if(dx >= dy)
        {
            stepOnErrorX = 0;
            stepY = 0;
            limit = dx;
            error = dx / 2;
            increment = dy;
            steps = dx;
        } else
        {
            stepX = 0;
            stepOnErrorY = 0;
            limit = dy;
            error = dy / 2;
            increment = dx;
            steps = dy;
        }
        animX = x;
        animY = y;
        errorStepX = stepOnErrorX;
        errorStepY = stepOnErrorY;
        moveStepX = stepX;
        moveStepY = stepY;
        lineError = error;
        lineErrorLimit = limit;
        lineErrorStep = increment;
        animSteps = steps;
        animPlayer = player;
        animCardCount = cardCount;
        // Moves for players in seats 0 and 1 run 16 steps per tick and all others 32. At 50 ms per
        // tick, a 50-step move by a seat-0 player takes 4 ticks.
        switch(seatOf((byte)player))
        {
        case 0:
            animSpeed = 16;
            break;

        case 1:
            animSpeed = 16;
            break;

        case 2:
            animSpeed = 32;
            break;

        default:
            animSpeed = 32;
            break;
        }
        // Set last, so a tick that arrives during setup finds the old move stopped.
        animating = true;
    }

    private void stepAnimation()
    {
        if(!animating)
            return;
        // Advances a full batch of animSpeed steps per tick, even past the end of the line.
        for(int i = 0; i < animSpeed; i++)
        {
            lineError += lineErrorStep;
            if(lineError >= lineErrorLimit)
            {
                lineError -= lineErrorLimit;
                animX += errorStepX;
                animY += errorStepY;
            }
            animX += moveStepX;
            animY += moveStepY;
            animSteps--;
        }
        animating = false;
        if(animSteps > 0)
        {
            animating = true;
            return;
        }
        // When a move lands, its player's shown count takes the value queued with it, so counts
        // climb one card at a time during a deal.
        players[animPlayer].cardCount = animCardCount;
        pendingMoves--;
        if(pendingMoves >= 0)
        {
            // Starts the next queued move and sets the pile counter to the deck position stored
            // with it.
            clientDeckPos = moveDeckPos[pendingMoves];
            startMove(moveX[pendingMoves], moveY[pendingMoves], moveToX[pendingMoves], moveToY[pendingMoves], moveActor[pendingMoves], moveCount[pendingMoves]);
            return;
        }
        // The queue is done, so the table settles on the packet's final state.
        finishAnimation();
    }

    private void stopCountdown()
    {
        // Stops timer 5 and hides the countdown column.
        stopTimer(5);
        turnTimerShown = false;
    }

    private void finishAnimation()
    {
        // Overwrites all animated state with the last packet's values, so an animation cut short
        // still leaves the table correct.
        stopTimer(2);
        animating = false;
        players[0].cardCount = handSizes[0];
        players[1].cardCount = handSizes[1];
        players[2].cardCount = handSizes[2];
        players[3].cardCount = handSizes[3];
        for(int i = 0; i < handSizes[humanIndex]; i++)
            players[humanIndex].cards[i] = handCards[i];
        topCard = clientDiscardId;
        setTopCard((byte)clientDiscardId);
        sortHand();
        // After the local player's draw, the cursor lands on the drawn card.
        if(pendingSelectCard > 0)
        {
            selectCard(pendingSelectCard);
            pendingSelectCard = 0;
        }
    }

    private void writeString(String text)
    {
        // Writes the length as a short, then the UTF-16 chars; readString reads the same shape.
        short length = (short)text.length();
        try
        {
            outStream.writeShort(length);
            outStream.writeChars(text);
        }
        catch(Exception exception)
        {
        }
    }

    private String readString()
    {
        String text = "";
        try
        {
            // If reading fails partway, the characters read so far are kept.
            short length = inStream.readShort();
            for(int i = 0; i < length; i++)
                text += inStream.readChar();
        }
        catch(Exception exception)
        {
        }
        return text;
    }

    private void setPendingAction(int action, int card, int color)
    {
        switch(networkMode)
        {
        case 0:
            // Writes straight into the engine's fields; the engine reads them on its next stage-4
            // tick.
            actionType = action;
            actionCard = (byte)card;
            actionColor = (byte)color;
            // The local call flag travels with this action and is then cleared.
            pendingUnoCall = unoCalled;
            // frameDelay 0 ends any long hold, so the engine runs on its next tick.
            frameDelay = 0;
            unoCalled = 0;
            playerTurn = -1;
            break;

        default:
            break;
        }
    }

    private void setTopCard(byte card)
    {
        // Covers the plain ids and the coloured wild ids 109 to 116; any other value leaves the
        // top unchanged.
        if(card >= 1 && card <= 116)
        {
            byte rank = CardData.cardRank[card];
            byte color = CardData.cardColor[card];
            topRank = rank;
            topColor = color;
        }
    }

    private int canPlayCard(byte card)
    {
        // Cards 1 to 100 match on rank or colour. 101 to 104 are playable only when the hand holds
        // no card of the top colour, and 105 to 108 always are. A non-zero forcedCard allows only
        // that card, and 0 is never playable.
        if(card > 0 && card <= 100)
        {
            byte rank = CardData.cardRank[card];
            byte color = CardData.cardColor[card];
            if((rank == topRank || color == topColor) && (forcedCard == 0 || card == forcedCard))
                return 1;
        }
        if(card >= 101 && card <= 104)
        {
            int hasColor = 0;
            for(int i = 0; i < players[humanIndex].cardCount; i++)
            {
                if(CardData.cardColor[players[humanIndex].cards[i]] == topColor)
                    hasColor = 1;
            }
            if(hasColor == 0 && (forcedCard == 0 || card == forcedCard))
                return 1;
        }
        if(card >= 105 && card <= 108 && (forcedCard == 0 || card == forcedCard))
            return 1;
        return 0;
    }

    private void selectCard(byte card)
    {
        int count = players[humanIndex].cardCount;
        // Moves the cursor onto the card's position; if the card is not in the hand, the cursor
        // stays where it is.
        for(int i = 0; i < count; i++)
        {
            byte handCard;
            if((handCard = players[humanIndex].cards[i]) == card)
            {
                cardIndex = i;
                cardPlayable = canPlayCard(handCard);
            }
        }
    }

    private void sortHand()
    {
        int count;
        int[] keys = new int[count = players[humanIndex].cardCount];
        byte[] sorted = new byte[count];
        boolean sortByRank = sortOrder[humanIndex] == 0;
        byte[] hand = players[humanIndex].cards;
        for(int i = 0; i < count; i++)
        {
            byte card = hand[i];
            byte rank = CardData.cardRank[card];
            byte color = CardData.cardColor[card];
            sorted[i] = card;
            // Keys put the first criterion in the high byte: rank 5, colour 2 becomes 1282 when
            // sorting by rank and 517 when sorting by colour.
            if(sortByRank)
                keys[i] = (rank << 8) + color;
            else
                keys[i] = rank + (color << 8);
        }
        sortCards(keys, sorted);
        // Writes the sorted cards back into the player's hand array.
        for(int i = 0; i < count; i++)
            hand[i] = sorted[i];
    }

    private static void sortCards(int[] keys, byte[] cards)
    {
        // Sorts the keys in ascending order and applies every swap to cards as well, so each card
        // stays with its key.
        quickSort(keys, 0, keys.length - 1, cards);
    }

    private static void swap(int[] keys, int first, int second, byte[] cards)
    {
        int key = keys[first];
        keys[first] = keys[second];
        keys[second] = key;
        byte card = cards[first];
        cards[first] = cards[second];
        cards[second] = card;
    }

    private static void quickSort(int[] keys, int low, int high, byte[] cards)
    {
        int left = low;
        int right = high;
        if(high > low)
        {
            // Swaps the middle element to the low end, then reads the pivot at the middle index,
            // which now holds the former low element.
            swap(keys, low, (low + high) / 2, cards);
            int pivot = keys[(low + high) / 2];
            // Partition: left and right move toward each other, swapping pairs that sit on the
            // wrong side. Each side that still has more than one element is then sorted again.
            while(left <= right)
            {
                for(; left < high && keys[left] < pivot; left++)
                {
                }
                for(; right > low && keys[right] > pivot; right--)
                {
                }
                if(left <= right)
                {
                    swap(keys, left, right, cards);
                    left++;
                    right--;
                }
            }
            if(low < right)
                quickSort(keys, low, right, cards);
            if(left < high)
                quickSort(keys, left, high, cards);
        }
    }

    // Local game engine: runs on its own thread and talks to the table through packets.
    private void startAi()
    {
        // The engine players start as copies of the table players.
        for(int i = 0; i < 4; i++)
            aiPlayers[i].set(1, players[i].name, players[i].avatar, players[i].human);
        currentPlayer = 0;
        resumeSent = false;
        frameDelay = 0;
        aiStage = 1;
        // Resuming replaces the engine state with the saved record; frameDelay 1 lets the loaded
        // stage run on the first tick.
        if(resumeGame)
        {
            loadGame();
            frameDelay = 1;
        }
        // The first game creates the engine thread; later games wake the thread that is waiting on
        // lock.
        if(workerThread == null)
        {
            workPending = true;
            running = true;
            workerThread = startThread(4);
            return;
        }
        workPending = true;
        synchronized(lock)
        {
            lock.notify();
        }
    }

    private void runAiLoop()
    {
        while(running)
        {
            // With no work, the thread waits on lock, then rechecks from the top of the loop.
            if(!workPending)
            {
                synchronized(lock)
                {
                    try
                    {
                        lock.wait();
                    }
                    catch(InterruptedException interruptedException)
                    {
                    }
                    continue;
                }
            }
            try
            {
                long start = System.currentTimeMillis();
                // The delay does not count down while the pass-device prompt or the star menu is
                // up, so the engine waits for the people at the device.
                if(!passDevicePrompt && !showStarOptions)
                    frameDelay--;
                // When the delay runs out, a default delay of 1 is set before the stage runs, and
                // the stage may replace it.
                if(frameDelay <= 0)
                {
                    frameDelay = 1;
                    switch(aiStage)
                    {
                    case 1:
                        aiStartGame();
                        break;

                    case 2:
                        aiDealRound();
                        break;

                    case 3:
                        aiStartTurn();
                        break;

                    case 4:
                        aiPerformAction();
                        break;

                    default:
                        break;
                    }
                }
                int elapsed;
                // Each iteration lasts about one second, so frameDelay values count seconds.
                if((elapsed = (int)(System.currentTimeMillis() - start)) < 1000)
                    Thread.sleep(1000 - elapsed);
            }
            catch(Exception exception)
            {
            }
        }
        workerThread = null;
    }

    private void sendPlayerInfo()
    {
        try
        {
            outBytes.reset();
            // Message 1: four names, four avatar bytes, four scores, then the table state.
            outStream.writeByte(1);
            writeString(aiPlayers[0].name);
            writeString(aiPlayers[1].name);
            writeString(aiPlayers[2].name);
            writeString(aiPlayers[3].name);
            outStream.writeByte(aiPlayers[0].avatar);
            outStream.writeByte(aiPlayers[1].avatar);
            outStream.writeByte(aiPlayers[2].avatar);
            outStream.writeByte(aiPlayers[3].avatar);
            outStream.writeInt(aiPlayers[0].score);
            outStream.writeInt(aiPlayers[1].score);
            outStream.writeInt(aiPlayers[2].score);
            outStream.writeInt(aiPlayers[3].score);
            writeTableState();
            outStream.flush();
            sendPacket(outBytes.toByteArray());
        }
        catch(Exception exception)
        {
        }
    }

    private void aiStartGame()
    {
        frameDelay = 2;
        aiStage = 2;
        // A new game zeroes the engine scores, announces the players and deals after 2 ticks.
        for(int i = 0; i < 4; i++)
            aiPlayers[i].score = 0;
        sendPlayerInfo();
        resumeSent = true;
    }

    private void aiDealRound()
    {
        // Every hand first checks whether someone has already reached the target.
        if(checkGameOver())
            return;
        aiDirection = 0;
        // Waits 4 ticks before the first turn, or 1 with animations off.
        frameDelay = 4;
        if(animationMode == 0)
            frameDelay = 1;
        shuffleDeck();
        for(int i = 0; i < 108; i++)
        {
            aiPlayers[0].cards[i] = 0;
            aiPlayers[1].cards[i] = 0;
            aiPlayers[2].cards[i] = 0;
            aiPlayers[3].cards[i] = 0;
        }
        // Deals seven cards to each player in turn.
        for(int i = 0; i < 7; i++)
        {
            aiPlayers[0].cards[i] = drawFromDeck();
            aiPlayers[1].cards[i] = drawFromDeck();
            aiPlayers[2].cards[i] = drawFromDeck();
            aiPlayers[3].cards[i] = drawFromDeck();
        }
        aiPlayers[0].cardCount = 7;
        aiPlayers[1].cardCount = 7;
        aiPlayers[2].cardCount = 7;
        aiPlayers[3].cardCount = 7;
        currentCard = deck[deckPos];
        // the first discard must be a number card
        if(CardData.cardRank[currentCard] > 9)
        {
            // If the top card is an action card (rank above 9), it is swapped with the first
            // number card among the next 99.
            for(int i = 1; i < 100; i++)
            {
                byte candidate = deck[deckPos + i];
                if(CardData.cardRank[candidate] < 10)
                {
                    deck[deckPos + i] = currentCard;
                    deck[deckPos] = candidate;
                    break;
                }
            }
        }
        // Draws that card as the first discard. drawFromDeck also sets currentCard, which then
        // becomes the engine's top card.
        discardId = drawFromDeck();
        discardCount = 1;
        setAiTopCard(currentCard);
        for(int i = 0; i < 4; i++)
            pendingDraws[i] = 0;
        // The first player is random, 0 to 3.
        aiTurn = randomInt(4);
        nextAction[0] = chooseDrawAction();
        nextAction[1] = 4;
        drawnCard = 0;
        aiStage = 3;
        try
        {
            outBytes.reset();
            // Message 2: four scores, then the table state.
            outStream.writeByte(2);
            outStream.writeInt(aiPlayers[0].score);
            outStream.writeInt(aiPlayers[1].score);
            outStream.writeInt(aiPlayers[2].score);
            outStream.writeInt(aiPlayers[3].score);
            writeTableState();
            outStream.flush();
            sendPacket(outBytes.toByteArray());
        }
        catch(Exception exception)
        {
        }
    }

    private void writeTableState()
    {
        try
        {
            // Only the currentPlayer's hand is sent; the other players appear only as card counts.
            outStream.writeByte(aiDirection);
            outStream.writeByte(deckPos);
            outStream.writeByte(discardId);
            outStream.writeByte(discardCount);
            outStream.writeByte(aiPlayers[0].cardCount);
            outStream.writeByte(aiPlayers[1].cardCount);
            outStream.writeByte(aiPlayers[2].cardCount);
            outStream.writeByte(aiPlayers[3].cardCount);
            outStream.writeByte(currentPlayer);
            int count = aiPlayers[currentPlayer].cardCount;
            for(int i = 0; i < count; i++)
                outStream.writeByte(aiPlayers[currentPlayer].cards[i]);
        }
        catch(Exception exception)
        {
        }
    }

    private void aiStartTurn()
    {
        // On the first turn after a resume, the table's discard, top card and player data are
        // seeded from the loaded state.
        if(resumeGame && !resumeSent)
        {
            topCard = clientDiscardId = discardId;
            clientDiscardCount = discardCount;
            setTopCard((byte)topCard);
            sendPlayerInfo();
            resumeSent = true;
            resumeGame = false;
            redraw();
        }
        // The game is saved at the start of every turn.
        saveGame();
        byte turn = (byte)aiTurn;
        aiStage = 4;
        frameDelay = 1;
        int turnTime = 10;
        // On a human's turn, that human's hand becomes the one sent, and the engine is held for
        // 20000 ticks until setPendingAction zeroes the delay.
        if(aiPlayers[turn].human)
        {
            currentPlayer = aiTurn;
            if(humanCount == 1)
            {
                frameDelay = 20000;
                turnTime = 10000;
            } else
            {
                frameDelay = 20000;
                turnTime = 10000;
            }
        }
        // A finished hand is scored before any penalty or turn is handled.
        if(checkRoundOver())
            return;
        // A waiting penalty replaces the turn.
        if(pendingDraws[turn] > 0)
        {
            aiDrawPenalty();
            return;
        }
        try
        {
            outBytes.reset();
            // Message 3: player, the two offered actions, the turn time, then the table state.
            outStream.writeByte(3);
            outStream.writeByte(turn);
            outStream.writeByte(nextAction[0]);
            outStream.writeByte(nextAction[1]);
            outStream.writeInt(turnTime);
            writeTableState();
            outStream.flush();
            sendPacket(outBytes.toByteArray());
        }
        catch(Exception exception)
        {
        }
        // Computers choose right away; their action runs at stage 4 on the next tick.
        if(!aiPlayers[turn].human)
            aiChooseAction();
    }

    private void aiDrawPenalty()
    {
        byte[] drawn = {0, 0, 0, 0};
        byte turn = (byte)aiTurn;
        int message;
        int count;
        // pendingDraws codes map to packet ids and card counts: 2 gives message 8 with 2 cards, 3
        // gives 9 with 4, 4 gives 13 with 2, and anything else (1) gives message 7 with none.
        switch(pendingDraws[turn])
        {
        case 2:
            message = 8;
            count = 2;
            break;

        case 3:
            message = 9;
            count = 4;
            break;

        case 4:
            message = 13;
            count = 2;
            break;

        default:
            message = 7;
            count = 0;
            break;
        }
        int size = aiPlayers[turn].cardCount;
        for(int i = 0; i < count; i++)
        {
            drawFromDeck();
            // Drawn cards go to the end of the hand. A 0 from an empty deck is recorded in the
            // packet but not added to the hand.
            if(currentCard > 0)
            {
                aiPlayers[turn].cards[size++] = currentCard;
                aiPlayers[turn].cardCount = size;
            }
            drawn[i] = currentCard;
        }
        try
        {
            outBytes.reset();
            outStream.writeByte(message);
            outStream.writeByte(turn);
            outStream.writeByte(drawn[0]);
            outStream.writeByte(drawn[1]);
            outStream.writeByte(drawn[2]);
            outStream.writeByte(drawn[3]);
            writeTableState();
            outStream.flush();
            sendPacket(outBytes.toByteArray());
        }
        catch(Exception exception)
        {
        }
        nextAction[0] = chooseDrawAction();
        nextAction[1] = 4;
        drawnCard = 0;
        aiStage = 3;
        pendingDraws[turn] = 0;
        frameDelay = 3;
        // The penalised player loses the turn.
        advanceTurn();
    }

    private void aiPerformAction()
    {
        byte turn = (byte)aiTurn;
        byte next = nextSeat(turn);
        byte card = 0;
        switch(actionType)
        {
        case 4:
            card = actionCard;
            // A play that is no longer legal becomes a pass.
            if(canAiPlay(turn, card) == 0)
                actionType = 6;
            break;

        default:
            break;
        }
        if(actionType == 13)
        {
            frameDelay = 0;
            previousTurn();
            pendingDraws[aiTurn] = 4;
            nextAction[0] = chooseDrawAction();
            nextAction[1] = 4;
            drawnCard = 0;
            aiStage = 3;
            return;
        }
        if(actionType == 4)
        {
            int i = 0;
            // Removes the first copy of the card and closes the gap.
            while(i < aiPlayers[turn].cardCount)
            {
                if(aiPlayers[turn].cards[i] != card)
                {
                    i++;
                    continue;
                }
                aiPlayers[turn].cards[i] = 0;
                compactAiHand(turn);
                discardId = card;
                discardCount++;
                break;
            }
            byte rank;
            // Rank 12 makes the next player draw two, rank 10 skips them, and rank 11 flips the
            // direction.
            if((rank = CardData.cardRank[card]) == 12)
                pendingDraws[next] = 2;
            else
            if(rank == 10)
                pendingDraws[next] = 1;
            else
            if(rank == 11)
                aiDirection = aiDirection + 1 & 1;
            // wild cards are stored with their chosen colour: 109-112 and 113-116
            if(card >= 101 && card <= 104)
            {
                // Colour 2 turns a 101-104 card into 111 and a 105-108 card into 115. Only the
                // 101-104 cards give the next player penalty 3.
                card = 101;
                if(actionColor >= 0 && actionColor <= 3)
                {
                    card = (byte)(109 + actionColor);
                    discardId = card;
                }
                pendingDraws[next] = 3;
            }
            if(card >= 105 && card <= 108)
            {
                card = 105;
                if(actionColor >= 0 && actionColor <= 3)
                {
                    card = (byte)(113 + actionColor);
                    discardId = card;
                }
            }
        }
        if(actionType == 5 || actionType == 12)
        {
            // A draw adds the drawn card to the hand when the deck had one.
            if((card = drawFromDeck()) > 0)
                aiPlayers[turn].cards[aiPlayers[turn].cardCount++] = card;
            drawnCard = card;
        }
        byte size = (byte)aiPlayers[turn].cardCount;
        setAiTopCard(discardId);
        try
        {
            outBytes.reset();
            // Packet: action id, player, card, new hand size, the call flag for plays only, then
            // the table state.
            outStream.writeByte(actionType);
            outStream.writeByte(turn);
            outStream.writeByte(card);
            outStream.writeByte(size);
            if(actionType == 4)
                outStream.writeByte(pendingUnoCall);
            writeTableState();
            outStream.flush();
            sendPacket(outBytes.toByteArray());
        }
        catch(Exception exception)
        {
        }
        if(actionType != 4 && actionType != 6 && actionType != 12)
        {
            // After a draw, a playable card gives the same player another turn with pass (6)
            // offered. An unplayable card or an empty deck turns into a pass on the next tick.
            if(actionType == 5)
            {
                if(drawnCard > 0)
                {
                    if(canAiPlay(turn, drawnCard) == 0)
                    {
                        actionType = 6;
                        aiStage = 4;
                        frameDelay = 1;
                        return;
                    }
                    frameDelay = 2;
                    nextAction[0] = 6;
                    nextAction[1] = 4;
                    aiStage = 3;
                    return;
                }
                actionType = 6;
                aiStage = 4;
                frameDelay = 1;
            }
            return;
        }
        // Plays, passes and action 12 end the turn.
        frameDelay = 2;
        advanceTurn();
        nextAction[0] = chooseDrawAction();
        nextAction[1] = 4;
        drawnCard = 0;
        aiStage = 3;
    }

    private boolean checkRoundOver()
    {
        int total = 0;
        for(int winner = 0; winner < 4; winner++)
        {
            // A player with no cards wins the hand. Every other player first draws any two or four
            // cards still owed.
            if(aiPlayers[winner].cardCount == 0)
            {
                for(int other = 0; other < 4; other++)
                {
                    if(winner != other)
                    {
                        int extra = 0;
                        switch(pendingDraws[other])
                        {
                        case 2:
                            extra = 2;
                            break;

                        case 3:
                            extra = 4;
                            break;

                        default:
                            break;
                        }
                        if(extra > 0)
                        {
                            for(int i = 0; i < extra; i++)
                            {
                                drawFromDeck();
                                if(currentCard > 0)
                                    aiPlayers[other].cards[aiPlayers[other].cardCount++] = currentCard;
                            }
                        }
                    }
                }
                // Adds up the card points of every hand, the winner's empty hand counting 0: hands
                // worth 12, 30 and 7 give 49.
                for(int player = 0; player < 4; player++)
                {
                    int points = 0;
                    aiPlayers[player].handPoints = 0;
                    int count = aiPlayers[player].cardCount;
                    for(int i = 0; i < count; i++)
                    {
                        byte card = aiPlayers[player].cards[i];
                        byte rank = CardData.cardRank[card];
                        points += CardData.cardPoints[rank];
                    }
                    total += points;
                }
                aiPlayers[winner].handPoints = total;
                aiPlayers[winner].score += total;
                try
                {
                    outBytes.reset();
                    // Message 10 carries delay 10000, so the hand-over panel waits for
                    // confirmation.
                    outStream.writeByte(10);
                    outStream.writeByte(winner);
                    outStream.writeInt(total);
                    outStream.writeInt(aiPlayers[0].score);
                    outStream.writeInt(aiPlayers[1].score);
                    outStream.writeInt(aiPlayers[2].score);
                    outStream.writeInt(aiPlayers[3].score);
                    outStream.writeInt(aiPlayers[0].handPoints);
                    outStream.writeInt(aiPlayers[1].handPoints);
                    outStream.writeInt(aiPlayers[2].handPoints);
                    outStream.writeInt(aiPlayers[3].handPoints);
                    outStream.writeInt(10000);
                    writeTableState();
                    outStream.flush();
                    sendPacket(outBytes.toByteArray());
                }
                catch(Exception exception)
                {
                }
                // Holds the engine until the panel is confirmed; the next stage deals a new hand.
                frameDelay = 10001;
                aiStage = 2;
                saveGame();
                return true;
            }
        }
        return false;
    }

    private boolean checkGameOver()
    {
        int best = 0;
        byte leader = 0;
        // The highest score wins, and equal scores keep the lower index. The target is met when
        // the best score reaches it.
        for(int i = 0; i < 4; i++)
        {
            if(aiPlayers[i].score > best)
            {
                best = aiPlayers[i].score;
                leader = (byte)i;
            }
        }
        if(best >= targetScore)
        {
            int humanWon = 0;
            // The won byte is 1 when player 0 leads.
            if(leader == 0)
                humanWon = 1;
            try
            {
                outBytes.reset();
                outStream.writeByte(11);
                outStream.writeByte(leader);
                outStream.writeInt(aiPlayers[0].score);
                outStream.writeInt(aiPlayers[1].score);
                outStream.writeInt(aiPlayers[2].score);
                outStream.writeInt(aiPlayers[3].score);
                outStream.writeInt(best);
                outStream.writeInt(10000);
                outStream.writeByte(humanWon);
                outStream.flush();
                sendPacket(outBytes.toByteArray());
            }
            catch(Exception exception)
            {
            }
            // Holds the engine until YES; stage 1 then starts a new game.
            frameDelay = 10000;
            aiStage = 1;
            return true;
        }
        return false;
    }

    private void previousTurn()
    {
        if(aiDirection == 0)
        {
            // & 3 wraps around the four players: 0 - 1 gives 3.
            aiTurn = aiTurn - 1 & 3;
            return;
        }
        aiTurn = aiTurn + 1 & 3;
    }

    private void advanceTurn()
    {
        if(aiDirection == 0)
        {
            aiTurn = aiTurn + 1 & 3;
            return;
        }
        aiTurn = aiTurn - 1 & 3;
    }

    private byte nextSeat(byte player)
    {
        byte next;
        // The player after the given one in the current direction, wrapping with & 3.
        if(aiDirection == 0)
            next = (byte)(player + 1 & 3);
        else
            next = (byte)(player - 1 & 3);
        return next;
    }

    private void shuffleDeck()
    {
        for(int i = 0; i < 108; i++)
            deck[i] = baseDeck[i];
        // Eight passes. Each scatters every card to a random slot and, when that slot is taken,
        // steps forward with wrap-around to the next free one.
        for(int pass = 0; pass < 8; pass++)
        {
            for(int i = 0; i < 108; i++)
            {
                shuffleBuffer[i] = deck[i];
                deck[i] = 0;
            }
            for(int i = 0; i < 108; i++)
            {
                byte card = shuffleBuffer[i];
                int slot = randomInt(108);
                while(deck[slot] != 0)
                {
                    if(++slot >= 108)
                        slot = 0;
                }
                deck[slot] = card;
            }
            deckPos = 0;
        }
        discardId = 0;
        discardCount = 0;
        // Keeps this order as the base for the next shuffle.
        for(int i = 0; i < 108; i++)
            baseDeck[i] = deck[i];
    }

    // Rebuilds the draw pile from every card that is neither in a hand nor on top of the discard pile.
    private void reshuffleDiscards()
    {
        try
        {
            forcedCard = 0;
            // Starts from all 108 ids and zeroes those still held in hands or lying on top of the
            // pile.
            for(int i = 0; i < 108; i++)
                deck[i] = (byte)(i + 1);
            for(int player = 0; player < 4; player++)
            {
                for(int i = 0; i < aiPlayers[player].cardCount; i++)
                {
                    byte card = aiPlayers[player].cards[i];
                    deck[card - 1] = 0;
                }
            }
            byte top;
            // Coloured wilds map back to their plain ids: 111 becomes 103 and 115 becomes 107.
            if((top = discardId) > 108)
                top -= 8;
            if(top > 0 && top <= 108)
                deck[top - 1] = 0;
            for(int pass = 0; pass < 8; pass++)
            {
                for(int i = 0; i < 108; i++)
                {
                    shuffleBuffer[i] = deck[i];
                    deck[i] = 0;
                }
                for(int i = 0; i < 108; i++)
                {
                    byte card = shuffleBuffer[i];
                    int slot = randomInt(108);
                    while(deck[slot] != 0)
                    {
                        if(++slot >= 108)
                            slot = 0;
                    }
                    deck[slot] = card;
                }
            }
            // Packs the remaining cards at the end of the deck: with 80 free cards they fill
            // indexes 28 to 107, and deckPos becomes 28.
            for(int i = 0; i < 108; i++)
            {
                shuffleBuffer[i] = deck[i];
                deck[i] = 0;
            }
            int position = 108;
            for(int i = 0; i < 108; i++)
            {
                if(shuffleBuffer[i] > 0)
                {
                    position--;
                    deck[position] = shuffleBuffer[i];
                }
            }
            deckPos = position;
            discardCount = 1;
        }
        catch(Exception exception)
        {
        }
    }

    private byte drawFromDeck()
    {
        boolean found = false;
        // An empty deck is rebuilt from the discards. If it is still empty, 0 is returned and
        // stored in currentCard.
        if(deckPos >= 108)
            reshuffleDiscards();
        if(deckPos >= 108)
        {
            currentCard = 0;
        } else
        {
            // Skips zero slots until a card is found.
            while(!found)
            {
                currentCard = deck[deckPos++];
                if(currentCard > 0)
                    found = true;
            }
        }
        return currentCard;
    }

    private void setAiTopCard(byte card)
    {
        byte rank = CardData.cardRank[card];
        byte color = CardData.cardColor[card];
        aiTopRank = rank;
        aiTopColor = color;
    }

    private int canAiPlay(byte player, byte card)
    {
        // The same rules as canPlayCard, but checked against the engine's top card and without any
        // forced card.
        if(card > 0 && card <= 100)
        {
            byte rank = CardData.cardRank[card];
            byte color = CardData.cardColor[card];
            if(rank == aiTopRank || color == aiTopColor)
                return 1;
        }
        if(card >= 101 && card <= 104)
        {
            int hasColor = 0;
            for(int i = 0; i < aiPlayers[player].cardCount; i++)
            {
                if(CardData.cardColor[aiPlayers[player].cards[i]] == aiTopColor)
                    hasColor = 1;
            }
            if(hasColor == 0)
                return 1;
        }
        if(card >= 105 && card <= 108)
            return 1;
        return 0;
    }

    private void compactAiHand(int player)
    {
        int count = 0;
        // Packs the non-zero cards to the front and recounts the hand.
        for(int i = 0; i < 108; i++)
        {
            byte card = aiPlayers[player].cards[i];
            aiPlayers[player].cards[i] = 0;
            if(card > 0)
                aiPlayers[player].cards[count++] = card;
        }
        aiPlayers[player].cardCount = count;
    }

    private void sendPacket(byte[] packet)
    {
        // Copies the packet into the 500-byte buffer, then raises key -100 so the table handles it
        // through processMessage.
        System.arraycopy(packet, 0, packetBuffer, 0, packet.length);
        handleKey(-100);
    }

    private void aiChooseAction()
    {
        int player = aiTurn;
        actionCard = 0;
        actionColor = 0;
        // Catches a player left without calling three times in four.
        if(unoCatchable && randomInt(4) != 0)
        {
            actionType = 13;
            return;
        }
        chooseCardFor(player);
        if(actionCard > 0)
        {
            // Wild plays without a colour get a random one.
            if(actionCard >= 101 && actionColor == 0)
                actionColor = (byte)randomInt(4);
            actionType = 4;
            int callUno = 0;
            // Calls when going down to one card, but forgets one time in 20.
            if(aiPlayers[player].cardCount == 2)
            {
                callUno = 1;
                if(randomInt(20) == 0)
                    callUno = 0;
            }
            unoCalled = (byte)callUno;
            pendingUnoCall = (byte)callUno;
            return;
        }
        // With no playable card: draw if a draw is offered, otherwise pass.
        if(nextAction[0] == 5)
        {
            actionType = chooseDrawAction();
            return;
        }
        actionType = 6;
    }

    private void chooseCardFor(int player)
    {
        byte bestColor = -1;
        byte bestColorCount = 0;
        for(byte color = 0; color <= 4; color++)
        {
            colorCount[color] = 0;
            maxNumberByColor[color] = 0;
            maxNumberCard[color] = 0;
            maxRankByColor[color] = 0;
            maxRankCard[color] = 0;
        }
        skipCard = 0;
        reverseCard = 0;
        drawTwoCard = 0;
        wildDrawFourCard = 0;
        // Tallies the hand: cards per colour, the highest number and the highest rank in each
        // colour, and the action cards that match the top colour.
        for(int i = 0; i < aiPlayers[player].cardCount; i++)
        {
            currentCard = aiPlayers[player].cards[i];
            if(currentCard > 0)
            {
                byte rank = CardData.cardRank[currentCard];
                byte color = CardData.cardColor[currentCard];
                colorCount[color]++;
                if(color >= 0 && color <= 3)
                {
                    if(rank >= 0 && rank <= 14 && rank >= maxRankByColor[color])
                    {
                        maxRankByColor[color] = rank;
                        maxRankCard[color] = currentCard;
                    }
                    // bestColor is the most common colour from 0 to 3. While tallying, a colour
                    // that ties the best count takes over.
                    if(colorCount[color] >= bestColorCount)
                    {
                        bestColorCount = colorCount[color];
                        bestColor = color;
                    }
                }
                if(rank >= 0 && rank <= 9 && rank >= maxNumberByColor[color])
                {
                    maxNumberByColor[color] = rank;
                    maxNumberCard[color] = currentCard;
                }
                switch(rank)
                {
                case 10:
                    if(color == aiTopColor)
                        skipCard = currentCard;
                    break;

                case 11:
                    if(color == aiTopColor)
                        reverseCard = currentCard;
                    break;

                case 12:
                    if(color == aiTopColor)
                        drawTwoCard = currentCard;
                    break;

                case 13:
                {
                    int hasColor = 0;
                    for(int j = 0; j < aiPlayers[player].cardCount; j++)
                    {
                        if(CardData.cardColor[aiPlayers[player].cards[j]] == aiTopColor)
                            hasColor = 1;
                    }
                    if(hasColor == 0)
                        wildDrawFourCard = currentCard;
                    break;
                }

                default:
                    break;
                }
            }
        }
        byte next;
        byte previous;
        if(aiDirection == 0)
        {
            next = (byte)(player + 1 & 3);
            previous = (byte)(player - 1 & 3);
        } else
        {
            next = (byte)(player - 1 & 3);
            previous = (byte)(player + 1 & 3);
        }
        // When the next player has fewer than 3 cards, the engine attacks them: draw two first,
        // then skip, then draw four, then reverse if the next player has fewer cards than the
        // previous one.
        if(aiPlayers[next].cardCount < 3)
        {
            if(drawTwoCard > 0)
            {
                actionCard = drawTwoCard;
                return;
            }
            if(skipCard > 0)
            {
                actionCard = skipCard;
                return;
            }
            if(wildDrawFourCard > 0)
            {
                actionCard = wildDrawFourCard;
                actionColor = bestColor;
                return;
            }
            if(reverseCard > 0 && aiPlayers[next].cardCount < aiPlayers[previous].cardCount)
            {
                actionCard = reverseCard;
                return;
            }
        }
        int someoneLow = 0;
        for(int i = 0; i < 4; i++)
        {
            if(i != player && aiPlayers[i].cardCount <= 2)
                someoneLow = 1;
        }
        // When any other player has 2 or fewer cards, tries ranks 14 down to 11.
        if(someoneLow > 0)
        {
            for(int rank = 14; rank > 10; rank--)
            {
                if(tryRank((byte)player, (byte)rank) == 1)
                {
                    actionCard = currentCard;
                    if(currentCard >= 101)
                    {
                        if(bestColor >= 0)
                        {
                            actionColor = bestColor;
                            return;
                        }
                        actionColor = (byte)randomInt(4);
                    }
                    return;
                }
            }
        }
        // Otherwise plays the highest-ranked card of the top colour.
        if(colorCount[aiTopColor] > 0)
        {
            actionCard = maxRankCard[aiTopColor];
            return;
        }
        // Switches colour with a same-rank card when the new colour has more than 2 cards in the
        // hand.
        for(int i = 0; i < aiPlayers[player].cardCount; i++)
        {
            currentCard = aiPlayers[player].cards[i];
            if(currentCard > 0)
            {
                byte rank = CardData.cardRank[currentCard];
                byte color;
                if((color = CardData.cardColor[currentCard]) != aiTopColor && rank == aiTopRank && colorCount[color] > 2)
                {
                    actionCard = currentCard;
                    return;
                }
            }
        }
        if(colorCount[aiTopColor] > 0)
        {
            actionCard = maxRankCard[aiTopColor];
            return;
        }
        // Last resort: the first legal card in the hand.
        for(int i = 0; i < aiPlayers[player].cardCount; i++)
        {
            currentCard = aiPlayers[player].cards[i];
            if(canAiPlay((byte)player, currentCard) == 1)
            {
                actionCard = currentCard;
                if(currentCard >= 101)
                {
                    if(bestColor >= 0)
                        actionColor = bestColor;
                    else
                        actionColor = (byte)randomInt(4);
                }
                actionType = 4;
                return;
            }
        }
    }

    private int tryRank(byte player, byte rank)
    {
        // tryCardPlay records the first legal card of this rank as actionCard.
        for(int i = 0; i < aiPlayers[player].cardCount; i++)
        {
            currentCard = aiPlayers[player].cards[i];
            if(CardData.cardRank[currentCard] == rank && tryCardPlay(player, currentCard) == 1)
                return 1;
        }
        return 0;
    }

    private int tryCardPlay(byte player, byte card)
    {
        int playable;
        if((playable = canAiPlay(player, card)) == 1)
        {
            actionCard = currentCard;
            if(currentCard >= 101)
                actionColor = (byte)randomInt(4);
        }
        return playable;
    }

    private boolean hasSavedGame()
    {
        try
        {
            // Opens without creating the store; any error counts as no saved game.
            gameStore = RecordStore.openRecordStore("SaveGame", false);
            if(gameStore == null)
                return false;
            if(gameStore.getNumRecords() == 0)
            {
                gameStore.closeRecordStore();
                return false;
            }
            // a single-byte record marks a finished game
            if(gameStore.getRecord(1).length == 1)
            {
                gameStore.closeRecordStore();
                return false;
            }
            gameStore.closeRecordStore();
            return true;
        }
        catch(Exception exception)
        {
            try
            {
                if(gameStore != null)
                    gameStore.closeRecordStore();
            }
            catch(Exception closeException)
            {
            }
            return false;
        }
    }

    private boolean clearSavedGame()
    {
        try
        {
            // Writes the one-byte finished-game marker over record 1 instead of deleting the
            // store.
            gameStore = RecordStore.openRecordStore("SaveGame", false);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(bytes);
            stream.writeByte(1);
            stream.close();
            byte[] record = bytes.toByteArray();
            if(gameStore.getNumRecords() == 0)
                gameStore.addRecord(record, 0, record.length);
            else
                gameStore.setRecord(1, record, 0, record.length);
            gameStore.closeRecordStore();
            return true;
        }
        catch(RecordStoreException recordStoreException)
        {
            try
            {
                gameStore.closeRecordStore();
            }
            catch(Exception closeException)
            {
            }
            // A record-store error, including a store that does not exist, still counts as
            // cleared.
            return true;
        }
        catch(Exception exception)
        {
            try
            {
                gameStore.closeRecordStore();
            }
            catch(Exception closeException)
            {
            }
            return false;
        }
    }

    private boolean saveGame()
    {
        if(isGuest)
            return false;
        try
        {
            gameStore = RecordStore.openRecordStore("SaveGame", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(bytes);
            // Per player: name length byte and chars, avatar, human flag, score, hand points, card
            // count and cards. Then both decks, the pile and every engine field needed to
            // continue, ending with targetIndex; loadGame reads the same order.
            for(int i = 0; i < 4; i++)
            {
                byte length = (byte)aiPlayers[i].name.length();
                stream.writeByte(length);
                for(int j = 0; j < length; j++)
                    stream.writeChar(aiPlayers[i].name.charAt(j));
                stream.writeByte(aiPlayers[i].avatar);
                stream.writeBoolean(aiPlayers[i].human);
                stream.writeInt(aiPlayers[i].score);
                stream.writeInt(aiPlayers[i].handPoints);
                stream.writeInt(aiPlayers[i].cardCount);
                for(int j = 0; j < aiPlayers[i].cardCount; j++)
                    stream.writeByte(aiPlayers[i].cards[j]);
            }
            for(int i = 0; i < 108; i++)
            {
                stream.writeByte(baseDeck[i]);
                stream.writeByte(deck[i]);
            }
            stream.writeInt(deckPos);
            stream.writeByte(discardId);
            stream.writeByte(discardCount);
            stream.writeInt(frameDelay);
            stream.writeInt(aiStage);
            stream.writeInt(currentPlayer);
            stream.writeInt(aiTurn);
            stream.writeInt(actionType);
            stream.writeByte(drawnCard);
            stream.writeByte(actionCard);
            stream.writeByte(actionColor);
            stream.writeInt(aiTopRank);
            stream.writeInt(aiTopColor);
            for(int i = 0; i < 4; i++)
                stream.writeInt(pendingDraws[i]);
            for(int i = 0; i < 2; i++)
                stream.writeInt(nextAction[i]);
            stream.writeInt(aiDirection);
            stream.writeByte(targetIndex);
            stream.close();
            byte[] record = bytes.toByteArray();
            if(gameStore.getNumRecords() == 0)
                gameStore.addRecord(record, 0, record.length);
            else
                gameStore.setRecord(1, record, 0, record.length);
            gameStore.closeRecordStore();
            return true;
        }
        catch(Exception exception)
        {
            try
            {
                gameStore.closeRecordStore();
            }
            catch(Exception closeException)
            {
            }
            return false;
        }
    }

    private boolean loadGame()
    {
        // Refuses a missing or finished game before reading anything.
        if(!hasSavedGame())
            return false;
        try
        {
            gameStore = RecordStore.openRecordStore("SaveGame", false);
            byte[] record = gameStore.getRecord(1);
            gameStore.closeRecordStore();
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record, 0, record.length));
            for(int i = 0; i < 4; i++)
            {
                byte length = stream.readByte();
                aiPlayers[i].name = "";
                for(int j = 0; j < length; j++)
                    aiPlayers[i].name += stream.readChar();
                aiPlayers[i].avatar = stream.readByte();
                aiPlayers[i].human = stream.readBoolean();
                aiPlayers[i].score = stream.readInt();
                aiPlayers[i].handPoints = stream.readInt();
                aiPlayers[i].cardCount = stream.readInt();
                for(int j = 0; j < aiPlayers[i].cardCount; j++)
                    aiPlayers[i].cards[j] = stream.readByte();
            }
            for(int i = 0; i < 108; i++)
            {
                baseDeck[i] = stream.readByte();
                deck[i] = stream.readByte();
            }
            deckPos = stream.readInt();
            discardId = stream.readByte();
            discardCount = stream.readByte();
            frameDelay = stream.readInt();
            aiStage = stream.readInt();
            currentPlayer = stream.readInt();
            aiTurn = stream.readInt();
            actionType = stream.readInt();
            drawnCard = stream.readByte();
            actionCard = stream.readByte();
            actionColor = stream.readByte();
            aiTopRank = stream.readInt();
            aiTopColor = stream.readInt();
            for(int i = 0; i < 4; i++)
                pendingDraws[i] = stream.readInt();
            for(int i = 0; i < 2; i++)
                nextAction[i] = stream.readInt();
            aiDirection = stream.readInt();
            targetIndex = stream.readByte();
            // Restores the target score along with the game.
            targetScore = targetScores[targetIndex];
            stream.close();
            return true;
        }
        catch(Exception exception)
        {
            return false;
        }
    }

    private void confirmExit()
    {
        // The answer is handled by the main-menu and table key handlers through dialogType 2.
        dialogLine1 = "Are you sure";
        dialogLine2 = "you want to";
        dialogLine3 = "exit?";
        dialogTitle = "EXIT GAME";
        setDialogKeys(3, 4);
        dialogText = null;
        dialogShown = true;
        dialogType = 2;
    }

    // 5 = draw allowed, 6 = deck exhausted, only pass is possible
    private int chooseDrawAction()
    {
        int action = 5;
        // An empty deck is rebuilt first; only if it is still empty is pass (6) offered.
        if(deckPos >= 108)
        {
            reshuffleDiscards();
            if(deckPos >= 108)
                action = 6;
        }
        return action;
    }

    private static String stripDescription(String text)
    {
        int index;
        // Keeps the text before the first '(' unless the '(' is at position 0: "Name (x)" gives
        // "Name ".
        if((index = text.indexOf("(")) > 0)
            return text.substring(0, index);
        return text;
    }

    private void compactHand(int player)
    {
        int count = 0;
        // Packs the non-zero cards to the front and recounts the hand.
        for(int i = 0; i < 108; i++)
        {
            byte card = players[player].cards[i];
            players[player].cards[i] = 0;
            if(card > 0)
                players[player].cards[count++] = card;
        }
        players[player].cardCount = count;
    }

    private void animateOpponentPlay(byte player, byte seat, byte cardCount)
    {
        // Local plays are not animated.
        if(player == humanIndex)
            return;
        pendingMoves = 0;
        moveX[0] = CardData.seatX[seat];
        moveY[0] = CardData.seatY[seat];
        moveToX[0] = 97;
        moveToY[0] = 80;
        moveActor[0] = player;
        moveCount[0] = cardCount;
        moveDeckPos[0] = (byte)clientDeckPos;
        startMove(moveX[pendingMoves], moveY[pendingMoves], moveToX[pendingMoves], moveToY[pendingMoves], moveActor[pendingMoves], moveCount[pendingMoves]);
        // With animations on, timer 2 steps the move; with them off, the move is finished at once.
        if(animationMode != 0 && player != humanIndex)
        {
            startTimer(2, 50);
            return;
        }
        pendingMoves = 0;
        animSpeed = 0;
        animSteps = 0;
        stepAnimation();
    }

    private void playCard(byte card)
    {
        int i = 0;
        // Removes the card from the local hand and shows it on the discard pile before the engine
        // replies.
        while(i < players[humanIndex].cardCount)
        {
            if(players[humanIndex].cards[i] != card)
            {
                i++;
                continue;
            }
            players[humanIndex].cards[i] = 0;
            compactHand(humanIndex);
            topCard = card;
            clientDiscardId = card;
            break;
        }
        int count;
        // Pulls the cursor back into the shorter hand, or to 0 when the hand is empty.
        if((count = players[humanIndex].cardCount) > 0)
        {
            if(cardIndex >= count)
            {
                cardIndex = count - 1;
                currentCard = players[humanIndex].cards[cardIndex];
                cardPlayable = canPlayCard(currentCard);
            }
        } else
        {
            cardIndex = 0;
        }
        playSound(3, 1);
    }

    private String fitText(String text, int maxWidth, int flags)
    {
        int ellipsisWidth = fonts[0].stringWidth("..", flags);
        // Text wider than maxWidth loses characters until the text plus ".." fits, using the given
        // flags for measuring.
        if(fonts[0].stringWidth(text, flags) > maxWidth)
        {
            for(; fonts[0].stringWidth(text, flags) + ellipsisWidth > maxWidth; text = text.substring(0, text.length() - 1))
            {
            }
            text += "..";
        }
        return text;
    }
}
