package phone;

import org.microemu.device.j2se.J2SEDevice;

/**
 * Stand-in for the phone's vibrator: MicroEmulator's device always answers that it cannot
 * vibrate. This one can, and prints each request (0 stops it). phone.xml names it.
 */
public class PhoneDevice extends J2SEDevice {

    public boolean vibrate(int duration) {
        System.out.println("vibrate: " + duration + " ms");
        return true;
    }
}
