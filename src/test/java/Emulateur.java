import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Bible_LSG1910 in MicroEmulator's Headless host, in the test's JVM (memory record store),
 * and drives it as the host does: commands to the current screen, keys and pointer through the
 * host's event queue.
 */
public class Emulateur {
    static Bible_LSG1910 bible;

    /** Once a test class: each runs in a JVM of its own (pom.xml: reuseForks false). */
    @BeforeClass
    public static void demarrer() throws Exception {
        Headless.main(new String[]{"--appclassloader", "system", "Bible_LSG1910"});
        bible = (Bible_LSG1910) MIDletBridge.getCurrentMIDlet();
        attendreQue(() -> bible.display.getCurrent() == bible.menu);
    }

    static DisplayAccess hote() {
        return MIDletBridge.getMIDletAccess(bible).getDisplayAccess();
    }

    /** Waits until the host has handled every queued event and paint. */
    static void attendre() throws Exception {
        final CountDownLatch fait = new CountDownLatch(1);
        bible.display.callSerially(fait::countDown);
        fait.await(5, TimeUnit.SECONDS);
        bible.canvas.serviceRepaints();
    }

    static Displayable ecran() throws Exception {
        attendre();
        return bible.display.getCurrent();
    }

    static void commande(Command c) throws Exception {
        hote().commandAction(c, bible.display.getCurrent());
        attendre();
    }

    /** Selects an entry of the current implicit list, as the select key does. */
    static void choisir(int index) throws Exception {
        List liste = (List) ecran();
        liste.setSelectedIndex(index, true);
        Command c = liste == bible.menu ? List.SELECT_COMMAND : Bible_LSG1910.okCommand;
        commande(c);
    }

    static void touche(int code) throws Exception {
        hote().keyPressed(code);
        attendre();
    }

    /** The text of the canvas's top line. */
    static String ligneDuHaut() {
        bible.canvas.initLignes(bible.canvas.ligneCourante);
        return (String) bible.canvas.lignes.firstElement();
    }

    /** Opens a passage through the "Aller à" form; verse "" opens the chapter from the top. */
    static void ouvrir(int livre, int chapitre, String verset) throws Exception {
        bible.display.setCurrent(bible.menu);
        choisir(0);
        bible.bookChoice.setSelectedIndex(livre, true);
        bible.chapterField.setString("" + chapitre);
        bible.verseField.setString(verset);
        commande(Bible_LSG1910.okCommand);
    }

    /** Runs a search from the menu and waits for its end. */
    static void rechercher(String expression, int de, int a) throws Exception {
        lancerRecherche(expression, de, a);
        attendreQue(() -> !bible.searching);
    }

    static void lancerRecherche(String expression, int de, int a) throws Exception {
        bible.display.setCurrent(bible.menu);
        choisir(1);
        bible.expressionField.setString(expression);
        bible.fromChoice.setSelectedIndex(de, true);
        bible.toChoice.setSelectedIndex(a, true);
        commande(Bible_LSG1910.okCommand);
        attendreQue(() -> bible.display.getCurrent() == bible.resultsList);
    }

    interface Condition {
        boolean vraie() throws Exception;
    }

    static void attendreQue(Condition c) throws Exception {
        long fin = System.currentTimeMillis() + 20000;
        while (!c.vraie()) {
            if (System.currentTimeMillis() > fin)
                throw new AssertionError("attente trop longue");
            Thread.sleep(20);
        }
    }
}
