/*
 * Runs searches from the menu and checks the results list, the Stopper rech entry that the menu
 * has while a search runs, and the result lists saved in the ListesSignets record store. A search
 * that finds verses adds one record there, counted before and after by listesEnregistrees, while a
 * stopped or empty search adds none. The search runs in the background with bible.searching set,
 * so the tests wait on that flag through attendreQue.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Recherche, Stopper rech and Résultats de rech. */
public class RechercheTest extends Emulateur {

    static int listesEnregistrees() throws Exception {
        // Opening with create set to true gives a count of 0, not an exception, when no list has
        // been saved yet.
        RecordStore rs = RecordStore.openRecordStore("ListesSignets", true);
        int n = rs.getNumRecords();
        rs.closeRecordStore();
        return n;
    }

    static String[] elements(List liste) {
        String[] s = new String[liste.size()];
        for (int i = 0; i < s.length; i++)
            s[i] = liste.getString(i);
        return s;
    }

    @Test
    public void recherche() throws Exception {
        int avant = listesEnregistrees();
        bible.display.setCurrent(bible.menu);
        choisir(1);
        assertSame(bible.searchForm, ecran());
        // Once the listener is notified, choosing a start book moves the end choice to that same
        // book.
        bible.fromChoice.setSelectedIndex(2, true);
        bible.fromChoice.notifyStateChanged();
        assertEquals(2, bible.toChoice.getSelectedIndex());

        lancerRecherche("exemple", 0, 26);
        assertSame(bible.resultsList, ecran());
        // While the search runs, the menu has a sixth entry, Stopper rech, and Recherche shows the
        // results list instead of the form; once the search ends, the menu has five entries again.
        assertEquals("Stopper rech", bible.menu.getString(5));
        bible.display.setCurrent(bible.menu);
        choisir(1);
        assertSame(bible.resultsList, ecran());
        attendreQue(() -> !bible.searching);
        assertEquals(5, bible.menu.size());
        int n = bible.resultsVerses.size();
        assertTrue(n > 20);
        assertEquals(n, bible.resultsList.size());
        assertEquals("Matthieu 1:3", bible.resultsList.getString(0));
        // The list's ticker reports how many verses were found.
        assertTrue(bible.resultsList.getTicker().getString().contains(" " + n + " verset(s)"));
        assertEquals(avant + 1, listesEnregistrees());

        // The second result opens Matthieu 2 with verse 2 at the top, and Retour goes back to the
        // results.
        bible.resultsList.setSelectedIndex(1, true);
        commande(Bible_LSG1910.okCommand);
        assertSame(bible.canvas, ecran());
        assertTrue(bible.canvas.texte.startsWith("Matthieu 2>"));
        assertTrue(ligneDuHaut().startsWith("2/"));
        commande(Bible_LSG1910.retourCommand);
        assertSame(bible.resultsList, ecran());

        // An empty expression leaves the list empty and saves nothing.
        rechercher("", 0, 26);
        assertEquals(0, bible.resultsList.size());
        assertEquals(avant + 1, listesEnregistrees());
    }

    @Test
    public void stopperRecherche() throws Exception {
        int avant = listesEnregistrees();
        lancerRecherche("exemple", 0, 26);
        bible.display.setCurrent(bible.menu);
        // Entry 5 is Stopper rech: it clears searching at once and removes the entry, and the
        // pause leaves time for any late save before the records are counted.
        choisir(5);
        assertEquals(5, bible.menu.size());
        assertFalse(bible.searching);
        Thread.sleep(200);
        assertEquals(avant, listesEnregistrees());
        choisir(1);
        assertSame(bible.searchForm, ecran());
    }

    @Test
    public void resultatsDeRecherche() throws Exception {
        rechercher("lampe", 0, 26);
        bible.display.setCurrent(bible.menu);
        choisir(2);
        List listes = bible.listesSignets;
        assertSame(listes, ecran());
        // The newest saved list is last and is named by the expression followed by a space and
        // more text; choosing it shows its verses.
        int i = listes.size() - 1;
        assertTrue(listes.getString(i).startsWith("lampe "));
        choisir(i);
        assertSame(bible.bookmarkList, ecran());
        assertArrayEquals(new String[]{"Matthieu 1:2", "Apocalypse 1:3"}, elements(bible.bookmarkList));
        assertTrue(bible.bookmarkList.getTicker().getString().endsWith(" :2 verset(s)"));
        // On this list choisir sends okCommand, which opens Apocalypse 1 with verse 3 at the top.
        choisir(1);
        assertSame(bible.canvas, ecran());
        assertTrue(ligneDuHaut().startsWith("3/"));
        commande(Bible_LSG1910.retourCommand);
        assertSame(bible.bookmarkList, ecran());
        commande(Bible_LSG1910.retourCommand);
        assertSame(listes, ecran());

        // effacerCommand deletes the selected list, so the list has one entry fewer.
        listes.setSelectedIndex(i, true);
        commande(bible.effacerCommand);
        assertEquals(i, bible.listesSignets.size());
        while (bible.listesSignets.size() > 0)
            commande(bible.effacerCommand);
        List vide = bible.listesSignets;
        // On the empty list, OK and a further effacer keep the same empty list on screen instead
        // of replacing it.
        commande(Bible_LSG1910.okCommand);
        commande(bible.effacerCommand);
        assertSame(vide, ecran());
        assertSame(vide, bible.listesSignets);
    }
}
