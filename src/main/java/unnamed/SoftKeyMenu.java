/*
 * Maps keys in the soft-key menu to the results GameScreen.handleKey reads: -3 destroys, -2 closes
 * and -1 ignores. mode selects which keys act and which sound plays.
 */
package unnamed;

public class SoftKeyMenu
        extends Component {

    public int mode = 1;
   
   
    

    public SoftKeyMenu() {
        super(10, 10, 100, 80);
    }

    public final int handleKey(int keyCode) {
        int result = -1;
        switch (keyCode) {
            
            case -24:
            case -1:
                // Modes 0 and 3 ignore these keys and return -1.
                if (mode == 0 || mode == 3) {
                    break;
                }
                screen.requestSound(cancelSoundId, 1);
                return -3;

            case -3:
            case -2:
                if (mode == 2 || mode == 3) {
                    screen.requestSound(errorSoundId, 1);
                    return -2;
                }
             
                screen.requestSound(cancelSoundId, 1);
                return -3;

            case 37: {
                break;
            }
        }
        return result;
    }
}
