import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** In a JVM of its own (pom.xml: reuseForks false), since the MIDlet ends here. */
public class QuitterTest extends Emulateur {

    @Test
    public void quitter() throws Exception {
        demarrer();
        assertSame(bible, MIDletBridge.getCurrentMIDlet());
        choisir(4);
        assertNotSame(bible, MIDletBridge.getCurrentMIDlet());
    }
}
