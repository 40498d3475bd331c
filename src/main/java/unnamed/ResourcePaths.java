/*
 * Lists every resource file name the game loads in a two-level table: the outer index picks a
 * group (avatars, fonts, general images, sounds, splash) and the inner index picks a file within
 * that group.
 */
package unnamed;

/**
 * Groups and files are found by position, so the group numbers in the comments must stay in step
 * with the row order, and inserting an entry shifts every later index in its row. The avatar row
 * holds 26 images, two sets of 13 suffixed 0 to 9 then A to C, and the sounds row holds 18 AMR
 * clips in alphabetical order; the trailing commas are legal in Java array initialisers.
 */
public class ResourcePaths
{
    /**
     * Game application images and files (resource names).
     */
    public static final String resourcePaths[][] =
    {
        // avatars (0)
        {
            "Avatars/P0.png",
            "Avatars/P1.png",
            "Avatars/P2.png",
            "Avatars/P3.png",
            "Avatars/P4.png",
            "Avatars/P5.png",
            "Avatars/P6.png",
            "Avatars/P7.png",
            "Avatars/P8.png",
            "Avatars/P9.png",
            "Avatars/PA.png",
            "Avatars/PB.png",
            "Avatars/PC.png",
            "Avatars/T0.png",
            "Avatars/T1.png",
            "Avatars/T2.png",
            "Avatars/T3.png",
            "Avatars/T4.png",
            "Avatars/T5.png",
            "Avatars/T6.png",
            "Avatars/T7.png",
            "Avatars/T8.png",
            "Avatars/T9.png",
            "Avatars/TA.png",
            "Avatars/TB.png",
            "Avatars/TC.png",
        },

        // fonts (1)
        {
            "Fonts/Arial10.lfn",
            "Fonts/Arial12.lfn",
            "Fonts/Arial6.lfn",
            "Fonts/Arial8.lfn",
        },

        // general images (2)
        {
            "General/UnoBackground.png",
            "General/UnoCardBacks.png",
            "General/UnoCardPieces.png",
            "General/UnoDialog.png",
            "General/UnoMenu.png",
            "General/UnoPenalties.png",
            "General/UnoPieces.png",
            "General/UnoSelect.png",
        },

        // sounds (3)
        {
            "sounds/announce.amr",
            "sounds/card_deal.amr",
            "sounds/card_drawn.amr",
            "sounds/card_played.amr",
            "sounds/challenge.amr",
            "sounds/change_suit.amr",
            "sounds/error.amr",
            "sounds/lose_hand.amr",
            "sounds/menu_item_change.amr",
            "sounds/menu_item_select.amr",
            "sounds/pass.amr",
            "sounds/penalty_drawcard.amr",
            "sounds/penalty_skip.amr",
            "sounds/press_uno.amr",
            "sounds/reverse.amr",
            "sounds/timer_over.amr",
            "sounds/win_hand.amr",
            "sounds/yourturn.amr",
        },

        // splash (4)
        {
            "splashres/UnoSplash.png",
        }
    };
}
