package unnamed;

import java.util.TimerTask;

/**
 * Clears a TextField's pending multi-tap key when its 1000 ms timeout expires.
 */
public class TimeoutTask extends TimerTask
{
    public TextField owner;

    public TimeoutTask(TextField owner)
    {
        this.owner = owner;
    }

    /**
     * Handles the reset by simply cancelling the multi-tap buffer.
     */
    public final void run()
    {
        if (owner.useTimer && owner.pendingKey != -99)
        {
            owner.pendingKey = -99;
            owner.pressCount = 0;
        }
    }
}
