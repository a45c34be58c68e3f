/*
 * Calls the MIDlet and canvas methods directly to check the rules beneath the screens: what
 * happens past the end of a book, how setString breaks text into lines stored as start offsets in
 * debutsLignes, how the record filter matches a saved list by its key, and a search that gives the
 * same verses for Fete and fête, one list entry per verse.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Test;

/** The rules the jobs rest on: end of a book, line breaking, the list filter, the search's matching. */
public class ReglesTest extends Emulateur {

    @Test
    public void finDeLivre() {
        // Matthieu has no chapter 3 in this text, so the extract is empty.
        bible.livreIndex = 0;
        bible.chapitre = 3;
        assertEquals("", bible.extraitChapitre());
        // At the last chapter of the last book, chapitreSuivant returns that same chapter and
        // leaves chapitre at 2.
        bible.livreIndex = 26;
        bible.chapitre = 2;
        assertTrue(bible.chapitreSuivant().startsWith("Apocalypse 2>"));
        assertEquals(2, bible.chapitre);
    }

    /** Each line fits the screen, and the lines, end to end, are the text (a chapter ends with CR). */
    static void lignesTiennent(ChapitreCanvas c, String texte) {
        // The trailing CR ends the chapter, so the last offset is the text's length and the lines,
        // joined, give the whole text back.
        texte += "\r";
        c.setString(texte);
        assertTrue(c.debutsLignes.size() > 2);
        StringBuffer tout = new StringBuffer();
        for (int i = 0; i + 1 < c.debutsLignes.size(); i++) {
            String ligne = texte.substring(((Integer) c.debutsLignes.elementAt(i)).intValue(),
                    ((Integer) c.debutsLignes.elementAt(i + 1)).intValue());
            assertTrue(ligne.length() > 0);
            // Trailing spaces are trimmed before measuring, because the break falls after the
            // space.
            assertTrue(ligne, c.police.stringWidth(ligne.trim()) < c.getWidth());
            tout.append(ligne);
        }
        assertEquals(texte, tout.toString());
    }

    @Test
    public void decoupageDesLignes() {
        ChapitreCanvas c = bible.canvas;
        c.setString("1/a\r2/b\r");
        // 1/a plus CR is 4 characters, so the lines start at 0 and 4, and 8 marks the end.
        assertEquals(Arrays.asList(0, 4, 8), c.debutsLignes);
        c.setString("1/a\r2/b");
        c.initLignes(0);
        assertEquals(Arrays.asList("1/a\r", "2/b"), c.lignes);
        String phrase = "";
        for (int i = 0; i < 20; i++)
            phrase += "mot" + i + " ";
        // Twenty short words must break at spaces, and an 80-letter word with no space must still
        // be split into lines that fit.
        lignesTiennent(c, phrase);
        String mot = "";
        for (int i = 0; i < 80; i++)
            mot += "m";
        lignesTiennent(c, mot);
    }

    /**
     * A record in the layout the filter reads: the key as UTF, then an int.
     */
    static byte[] enregistrement(String cle) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF(cle);
        dos.writeInt(3);
        return baos.toByteArray();
    }

    @Test
    public void filtreListeSignets() throws Exception {
        FiltreListeSignets f = new FiltreListeSignets("fete Thu Dec 17 15:30");
        assertTrue(f.matches(enregistrement("fete Thu Dec 17 15:30")));
        // The whole key must be equal, so a stamp one minute off does not match.
        assertFalse(f.matches(enregistrement("fete Thu Dec 17 15:31")));
        // A one-byte record, too short to hold a key, is rejected rather than raising an
        // exception.
        assertFalse(f.matches(new byte[]{0}));
    }

    @Test
    public void rechercheSansAccentUnVersetParResultat() throws Exception {
        rechercher("Fete", 0, 26);
        assertEquals("[Luc 2:3, Jean 2:1, Actes 2:2]", bible.resultsVerses.toString());
        assertEquals(3, bible.resultsList.size());
        rechercher("fête", 0, 26);
        assertEquals("[Luc 2:3, Jean 2:1, Actes 2:2]", bible.resultsVerses.toString());
    }
}
