/*
 * Checks that choosing Quitter, menu entry 4, ends the MIDlet, so the host no longer reports it as
 * current.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitterTest extends Emulateur {

    @Test
    public void quitter() throws Exception {
        assertSame(bible, MIDletBridge.getCurrentMIDlet());
        choisir(4);
        assertNotSame(bible, MIDletBridge.getCurrentMIDlet());
    }
}
