package game;

import org.junit.After;

/** Base of the test classes: the phone a test starts, ended after it. */
public abstract class PhoneTest {

    protected Phone phone;

    @After
    public void stopPhone() throws Exception {
        if (phone != null && !phone.ended()) phone.stop();
    }
}
