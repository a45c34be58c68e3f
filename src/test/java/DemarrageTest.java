/*
 * Checks what the MIDlet shows once Emulateur's demarrer has started it: the general menu with its
 * five entries in order, the 27 book names loaded into livres and bookChoice, and the A propos
 * form, which is opened from the menu and closed with OK.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DemarrageTest extends Emulateur {

    @Test
    public void menuGeneral() throws Exception {
        assertSame(bible.menu, ecran());
        assertEquals("Menu général", bible.menu.getTitle());
        String[] entrees = {"Aller à", "Recherche", "Résultats de rech.", "A propos", "Quitter"};
        assertEquals(entrees.length, bible.menu.size());
        for (int i = 0; i < entrees.length; i++)
            assertEquals(entrees[i], bible.menu.getString(i));
        assertEquals(27, bible.livres.size());
        assertEquals("Matthieu", bible.livres.firstElement());
        assertEquals("Ephésiens", bible.livres.elementAt(9));
        assertEquals("Apocalypse", bible.livres.lastElement());
        assertEquals(27, bible.bookChoice.size());
    }

    @Test
    public void aPropos() throws Exception {
        // choisir casts the current screen to List, so the menu is put on screen first; entry 3 is
        // A propos, and on the menu choisir sends SELECT_COMMAND.
        bible.display.setCurrent(bible.menu);
        choisir(3);
        assertSame(bible.aboutForm, ecran());
        assertEquals("A propos", bible.aboutForm.getTitle());
        commande(Bible_LSG1910.okCommand);
        assertSame(bible.menu, ecran());
    }
}
