/*
 * Drives the Aller à form and the chapter canvas through the host as a user would, and reads the
 * passage shown from the start of the canvas text (book, chapter, '>') and from the top line's
 * verse number. All tests in the class share the one MIDlet started in demarrer, so each test
 * first puts its own starting screen in place with ouvrir or setCurrent. Book indexes follow the
 * order of livres: 0 Matthieu, 1 Marc, 3 Jean, 26 Apocalypse.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The passage form and the reading screen: its keys, key 1, Réglages, Aide, Retour. */
public class LectureTest extends Emulateur {

    @Test
    public void allerA() throws Exception {
        // The passage is set directly so the test can check that the form's fields are filled from
        // it: index 1 shows as Marc, and chapter 2 and verse 3 show as text.
        bible.livreIndex = 1; bible.chapitre = 2; bible.verset = 3;
        bible.display.setCurrent(bible.menu);
        choisir(0);
        assertSame(bible.gotoForm, ecran());
        assertEquals("Marc", bible.bookChoice.getString(bible.bookChoice.getSelectedIndex()));
        assertEquals("2", bible.chapterField.getString());
        assertEquals("3", bible.verseField.getString());
        // choosing a book loads it
        bible.bookChoice.setSelectedIndex(3, true);
        // A setSelectedIndex from code does not call the item listener, so notifyStateChanged
        // makes the form react as it would to a user's choice, loading the chosen book.
        bible.bookChoice.notifyStateChanged();
        assertEquals(3, bible.livreIndex);
        assertEquals("Jean", bible.livreContenu.firstElement());

        bible.chapterField.setString("3");
        bible.verseField.setString("16");
        commande(Bible_LSG1910.okCommand);
        assertSame(bible.canvas, ecran());
        // A top line starting with 16/ means the canvas opened scrolled to verse 16, not at the
        // chapter's start.
        assertTrue(bible.canvas.texte.startsWith("Jean 3>"));
        assertTrue(ligneDuHaut().startsWith("16/"));

        // An empty verse opens the chapter at its first line, ligneCourante 0.
        ouvrir(3, 3, "");
        assertEquals(0, bible.canvas.ligneCourante);

        bible.display.setCurrent(bible.gotoForm);
        // With no chapter number, OK leaves the form on screen; Retour then goes back to the menu.
        bible.chapterField.setString("");
        commande(Bible_LSG1910.okCommand);
        assertSame(bible.gotoForm, ecran());
        commande(Bible_LSG1910.retourCommand);
        assertSame(bible.menu, ecran());
    }

    @Test
    public void touchesDeChapitreEtDeLivre() throws Exception {
        ouvrir(0, 1, "");
        // Key 7 at the very first chapter, followed by star, must still leave Matthieu 1 open.
        touche(Canvas.KEY_NUM7);
        touche(Canvas.KEY_STAR);
        assertTrue(bible.canvas.texte.startsWith("Matthieu 1>"));
        touche(Canvas.KEY_NUM9);
        assertTrue(bible.canvas.texte.startsWith("Matthieu 2>"));
        // In this text Matthieu has two chapters, so 9 past chapter 2 opens Marc 1, and 7 from
        // there goes back to the last chapter of Matthieu.
        touche(Canvas.KEY_NUM9);
        assertTrue(bible.canvas.texte.startsWith("Marc 1>"));
        touche(Canvas.KEY_NUM7);
        assertTrue(bible.canvas.texte.startsWith("Matthieu 2>"));
        // Pound and star move by whole books, to the first chapter of the next or previous book.
        touche(Canvas.KEY_POUND);
        assertTrue(bible.canvas.texte.startsWith("Marc 1>"));
        touche(Canvas.KEY_STAR);
        assertTrue(bible.canvas.texte.startsWith("Matthieu 1>"));
        ouvrir(26, 2, "");
        // At Apocalypse 2, the last chapter of the last book, neither 9 nor pound opens anything
        // else.
        touche(Canvas.KEY_NUM9);
        touche(Canvas.KEY_POUND);
        assertTrue(bible.canvas.texte.startsWith("Apocalypse 2>"));
    }

    @Test
    public void touchesDeDefilement() throws Exception {
        ouvrir(3, 3, "");
        ChapitreCanvas c = bible.canvas;
        // debutsLignes holds one more offset than there are lines, so fin is the line count minus
        // a screen of nbLignes: the top line of the last full screen, where key 0 jumps.
        int fin = c.debutsLignes.size() - 1 - c.nbLignes;
        assertTrue(fin > c.nbLignes); // plus de deux écrans
        // 0 jumps to the last screen and 2 goes back to the top; 8 moves one line down, and once
        // the text runs out it opens the next chapter, Actes 1, because Jean ends at chapter 3
        // here.
        touche(Canvas.KEY_NUM0);
        assertEquals(fin, c.ligneCourante);
        touche(Canvas.KEY_NUM2);
        assertEquals(0, c.ligneCourante);
        touche(Canvas.KEY_NUM0);
        touche(Canvas.KEY_NUM8);
        assertEquals(fin + 1, c.ligneCourante);
        touche(Canvas.KEY_NUM8);
        assertTrue(c.texte.startsWith("Actes 1>"));
        assertEquals(0, c.ligneCourante);
        ouvrir(3, 3, "");
        touche(Canvas.KEY_NUM8);
        // 8 and DOWN each move one line down, and 5 and UP each move one line up.
        touche(c.getKeyCode(Canvas.DOWN));
        assertEquals(2, c.ligneCourante);
        touche(Canvas.KEY_NUM5);
        touche(c.getKeyCode(Canvas.UP));
        assertEquals(0, c.ligneCourante);
        hote().pointerPressed(10, 100);
        hote().pointerDragged(10, 80);
        attendre();
        assertEquals(1, c.ligneCourante);
        hote().pointerDragged(10, 90);
        attendre();
        assertEquals(0, c.ligneCourante);
        touche(Canvas.KEY_NUM5);
        assertTrue(c.texte.startsWith("Jean 2>"));
    }

    @Test
    public void toucheUn() throws Exception {
        ouvrir(3, 3, "");
        // Key 1 shows an Alert naming the passage, which goes back to the canvas by itself, so the
        // test waits for the canvas instead of sending a command.
        touche(Canvas.KEY_NUM1);
        Alert a = (Alert) ecran();
        assertEquals("Jean 3", a.getString());
        attendreQue(() -> bible.display.getCurrent() == bible.canvas);
    }

    @Test
    public void reglages() throws Exception {
        // Opening at verse 16 lets the checks after OK show that a font change keeps verse 16 at
        // the top.
        ouvrir(3, 3, "16");
        commande(bible.reglagesCommand);
        assertSame(bible.canvas.formulaire, ecran());
        // Size index 2 and style index 1 give a large, bold font, as the police assertions show.
        bible.canvas.choixTaille.setSelectedIndex(2, true);
        bible.canvas.choixStyle.setSelectedIndex(1, true);
        commande(Bible_LSG1910.okCommand);
        assertSame(bible.canvas, ecran());
        assertEquals(Font.SIZE_LARGE, bible.canvas.police.getSize());
        assertEquals(Font.STYLE_BOLD, bible.canvas.police.getStyle());
        assertTrue(ligneDuHaut().startsWith("16/"));
        // The choice is kept in the Fonte record store as two ints, size then style, and a new
        // canvas reads it back, as its large font shows.
        RecordStore fonte = RecordStore.openRecordStore("Fonte", false);
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
                fonte.enumerateRecords(null, null, false).nextRecord()));
        assertEquals(Font.SIZE_LARGE, dis.readInt());
        assertEquals(Font.STYLE_BOLD, dis.readInt());
        fonte.closeRecordStore();
        assertEquals(Font.SIZE_LARGE, new ChapitreCanvas(bible, "").police.getSize());

        // Retour changes nothing; from the chapter heading the form opens too
        touche(Canvas.KEY_NUM2);
        commande(bible.reglagesCommand);
        assertSame(bible.canvas.formulaire, ecran());
        assertEquals(1, bible.verset);
        bible.canvas.choixTaille.setSelectedIndex(0, true);
        commande(Bible_LSG1910.retourCommand);
        assertSame(bible.canvas, ecran());
        assertEquals(Font.SIZE_LARGE, bible.canvas.police.getSize());
        assertEquals(0, bible.canvas.ligneCourante);
        // OK with nothing changed lays the lines out again from verse 1.
        commande(bible.reglagesCommand);
        commande(Bible_LSG1910.okCommand);
        assertTrue(ligneDuHaut().startsWith("1/"));
    }

    @Test
    public void aide() throws Exception {
        ouvrir(0, 1, "");
        commande(Bible_LSG1910.aideCommand);
        assertSame(bible.helpForm, ecran());
        // The help form holds an image first, then a text listing the keys, such as 9 for the next
        // chapter.
        assertNotNull(((ImageItem) bible.helpForm.get(0)).getImage());
        assertTrue(((StringItem) bible.helpForm.get(1)).getText().contains("9: Chap. suivant"));
        commande(Bible_LSG1910.okCommand);
        assertSame(bible.canvas, ecran());
    }

    @Test
    public void retourEtAllerAuVerset() throws Exception {
        // Retour from the canvas leads to the Aller à form; after OK reopens the passage,
        // allerCommand leads to that same form.
        ouvrir(0, 1, "2");
        commande(Bible_LSG1910.retourCommand);
        assertSame(bible.gotoForm, ecran());
        commande(Bible_LSG1910.okCommand);
        commande(bible.allerCommand);
        assertSame(bible.gotoForm, ecran());
    }
}
