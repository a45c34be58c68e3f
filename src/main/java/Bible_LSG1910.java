/*
 * A MIDlet that reads the Louis Segond 1910 Bible from bundled resources, shows one chapter at a
 * time on a ChapitreCanvas, runs expression searches on a background ThreadRech, and lists saved
 * bookmark lists kept in the "ListesSignets" record store. The constructor reads the book names
 * from Livres.txt and builds every form and list once. After that, commandAction routes each
 * command by the screen it came from. The current position lives in livreIndex, chapitre and
 * verset, and every navigation method changes those fields and then calls extraitChapitre.
 * extraitChapitre reloads livreContenu through initLivre whenever the selected book is not the one
 * already cached.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
* Concordance biblique : lecture et recherche dans la Bible Louis Segond 1910
*/
public class Bible_LSG1910 extends MIDlet
        implements CommandListener, ItemStateListener {
    public Form aboutForm = new Form("A propos");
    public Form helpForm = new Form("Aide à la navigation");
    public Image helpImage;
    /**
     * Filled once in the constructor. A name's position here is the book number used by
     * livreIndex, by Verset.livre and by the three book ChoiceGroups, which are filled in the same
     * order.
     */
    public Vector livres; // Tous les livres; 27 si nouveau testament
    public List menu;  //Menu général
    public Form gotoForm; // Choix du Livre, chapitre et verset de la Bible à afficher
    public Form searchForm; // Choix de l'expression clé à chercher
    public TextField expressionField; // nom de l'expression à rechercher
    /**
     * Start and end of the search range; itemStateChanged copies a new start selection into
     * toChoice.
     */
    public ChoiceGroup fromChoice;
    public ChoiceGroup toChoice;
    /**
     * Kept so that the "Stopper rech" menu entry can set its annule flag.
     */
    public ThreadRech rechercheThread;
    public List resultsList;  // Contient liste des versets de la recherche
    public List bookmarkList; //Contient liste des versets de bookmarks

    // Commun à recherches + liste des vers. de bookmarks
    public Vector resultsVerses;
    /**
     * Filled by afficherSignets in step with bookmarkList, so list index i maps to element i.
     */
    public Vector signetsVerses;

    /**
     * True from rechercheExpr until the user stops the search; while true the menu has a sixth
     * entry, and "Recherche" opens the results instead of the form.
     */
    public boolean searching;
    public ChapitreCanvas canvas;

    // Concernant la saisie d'un passage de la bible à afficher
    public TextField chapterField; //entrer le chapitre
    public TextField verseField; //entrer le verset
    public ChoiceGroup bookChoice; // Choix du livre de la Bible
    // COMMANDS
    public static Command okCommand = new Command("OK", Command.OK, 1);
    public static Command retourCommand = new Command("Retour",
            Command.BACK, 1);
    public static Command aideCommand = new Command("Aide",
            Command.HELP, 1);
    public Command effacerCommand;
    public Command allerCommand;
    public Command reglagesCommand;
    // Livre, chapitre et verset courants
    public int livreIndex;
    /**
     * Chapter numbers start at 1 and index livreContenu directly, because element 0 of
     * livreContenu holds the book name.
     */
    public int chapitre;
    public int verset;
    public Display display;
    public List listesSignets;
    /**
     * Each bookmark method opens and closes this store itself, so the field only holds the handle
     * of the latest call.
     */
    public RecordStore recordStore;
    /**
     * Element 0 is the very String object from livres for the loaded book; elements 1..n are the
     * chapters in file order.
     */
    public Vector livreContenu;
    /**
     * The screen the canvas's Retour command returns to, recorded just before a chapter is shown.
     */
    public Displayable previous;


    public Bible_LSG1910() {
        aboutForm.append("Concordance biblique v 1.2\n(c) 2006-2007\n Jean D. MARTIN\n" +
                "jmartin@mail.example, RCI\n\n" +
                "Bible version Louis Segond éd. 1910\n");
        aboutForm.addCommand(okCommand);
        aboutForm.setCommandListener(this);
        try {
            helpImage = Image.createImage("/AideChapitre.png");
            helpForm.append(helpImage);
        } catch (IOException e) {
            e.printStackTrace();
        }
        helpForm.append(
                "Touches:\n5,8: Haut, Bas\n7: Chap. précedent\n" +
                        "9: Chap. suivant\n2: Debut du chapitre\n0: Fin du chapitre\n" +
                        "*: Livre précédent\n#: Livre suivant");
        helpForm.addCommand(okCommand);
        helpForm.setCommandListener(this);
        // 66 is only the initial capacity; the loop below decides how many names are actually
        // read.
        livres = new Vector(66);
        //possibilité d'avoir une version du nouveau testament
        menu = null;
        searching = false;
        canvas = new ChapitreCanvas(this, "");
        effacerCommand = new Command("Effacer", Command.OK, 1);
        allerCommand = new Command("Aller au verset", Command.OK, 1);
        reglagesCommand = new Command("Réglages", Command.OK, 1);
        livreIndex = 0;
        chapitre = 1;
        verset = 1;
        display = Display.getDisplay(this);
        // This placeholder is a different object from every name built from Livres.txt, so the
        // first extraitChapitre call always triggers initLivre.
        livreContenu = new Vector(1); //un seul livre
        livreContenu.addElement("Martinski");
        // Livres.txt is read one byte at a time and each byte is cast to a char, so names are
        // taken as single-byte characters.
        InputStream is = getClass().getResourceAsStream("Livres.txt");
        DataInputStream dis = new DataInputStream(is);
        try {
            boolean ok = false;
            int i, nbLivres = 66;
            is = getClass().getResourceAsStream("LivresLsg/Exode");
            // The presence of the Exode resource decides whether 66 names or 27 are read from
            // Livres.txt; this stream is only used for that test.
            if (is == null) nbLivres = 27;
            // Each name ends at a comma, so the last name also needs a trailing comma; for example
            // "Genese,Exode," yields "Genese" and then "Exode".
            for (i = 0; i < nbLivres; i++) {
                int b;
                StringBuffer sb = new StringBuffer();
                ok = false;
                do {
                    b = dis.read();
                    if (b != ',') // Séparé par des virgules
                        sb.append((char) b);
                    else
                        ok = true;
                } while (!ok);
                livres.addElement(sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 5 items ; "Stopper rech" est ajouté pendant une recherche
        menu = new List("Menu général", List.IMPLICIT,
                new String[]{"Aller à", "Recherche", "Résultats de rech.",
                        "A propos", "Quitter"},
                null);

        menu.setCommandListener(this);
        searchForm = new Form("Trouver expression", null);
        expressionField = new TextField("Expression :", "", 100, TextField.ANY);
        bookChoice = new ChoiceGroup("Choisissez le livre", ChoiceGroup.POPUP);
        fromChoice = new ChoiceGroup("De :", ChoiceGroup.POPUP);
        toChoice = new ChoiceGroup("à :", ChoiceGroup.POPUP);
        // À noter : initialisation à la même liste de livres
        int i;
        // fromChoice, toChoice and bookChoice get identical entries, so one index means the same
        // book in all three.
        for (i = 0; i < livres.size(); i++) {
            fromChoice.append((String) livres.elementAt(i), null);
            toChoice.append((String) livres.elementAt(i), null);
            bookChoice.append((String) livres.elementAt(i), null);
        }
        for (i = 0; i < bookChoice.size(); i++)
            bookChoice.setFont(i,
                    Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        searchForm.append(expressionField);
        searchForm.append(fromChoice);
        searchForm.append(toChoice);
        searchForm.addCommand(okCommand);
        searchForm.addCommand(retourCommand);
        // Lets itemStateChanged see fromChoice changes and align toChoice.
        searchForm.setItemStateListener(this);
        searchForm.setCommandListener(this);
        // Saisie d'un passage de la bible à afficher
        chapterField = new TextField("Entrez le chapitre", "", 3, TextField.NUMERIC);
        verseField = new TextField("Entrez le verset", "", 3, TextField.NUMERIC);
        gotoForm = new Form("Aller à", null);
        gotoForm.append(bookChoice); //chbox initialisée
        gotoForm.append(chapterField);
        gotoForm.append(verseField);
        gotoForm.addCommand(okCommand);
        gotoForm.addCommand(retourCommand);
        // Selecting a book in bookChoice loads that book at once through itemStateChanged.
        gotoForm.setItemStateListener(this);
        gotoForm.setCommandListener(this);
        canvas.addCommand(allerCommand);
        canvas.addCommand(reglagesCommand);
        canvas.addCommand(aideCommand);
        canvas.addCommand(retourCommand);
        canvas.setCommandListener(this);
    } // END Constructor

    // MIDlet INTERFACE

    public void startApp() {
        // Shows the main menu every time the MIDlet is started or resumed.
        initMenu();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean inconditionnel) {
    }

    // MORE METHODS
    public void initMenu() {
        Display.getDisplay(this).setCurrent(menu);
    }

    public void choixPassage() {
        // Pre-fills the form with the current position, so OK without any edits reopens the same
        // place.
        bookChoice.setSelectedIndex(livreIndex, true);
        chapterField.setString("" + chapitre);
        verseField.setString("" + verset);
        display.setCurrent(gotoForm);
    }

    public String extraitChapitre() {
        // Compares references, not text. This works because initLivre stores the livres element
        // itself at index 0.
        if (livres.elementAt(livreIndex) != livreContenu.firstElement())
            initLivre();
        String s = "";
        // Returns "" when chapitre is past the last chapter; the navigation methods use that empty
        // string as the end-of-book signal. For example, a 50-chapter book gives size 51, so
        // chapter 51 yields "".
        if (chapitre < livreContenu.size())
            s = livres.elementAt(livreIndex) + " " +
                    livreContenu.elementAt(chapitre);
        return s;
    }

    public String chapitreSuivant() {
        // Moving past the last chapter goes to chapter 1 of the next book. In the last book the
        // increment is undone, so the reader stays on the final chapter.
        chapitre++;
        if (extraitChapitre().length() == 0) {
            if (livreIndex < livres.size() - 1) {
                livreIndex++;
                chapitre = 1;
                return extraitChapitre();
            } else
                chapitre--;
        }
        return extraitChapitre();
    }

    public String chapitrePrecedent() {
        // Going back from chapter 1 goes to the last chapter of the previous book. initLivre must
        // run before size() is read; size()-1 is then the last chapter, since index 0 holds the
        // name. At chapter 1 of the first book nothing changes.
        if (chapitre > 1)
            chapitre--;
        else if (livreIndex > 0) {
            livreIndex--;
            initLivre();
            chapitre = livreContenu.size() - 1;
        }
        return extraitChapitre();
    }

    public void afficheChapitre() {
        canvas.setString(extraitChapitre());
        canvas.ligneCourante = 0; // setString keeps the top line when the chapter is already shown
        display.setCurrent(canvas);
    }

    public String livrePrecedent() {
        // At the first book the position is left as it is and the same chapter is returned again.
        if (livreIndex > 0) {
            livreIndex--;
            chapitre = 1;
        }
        return extraitChapitre();
    }

    public String livreSuivant() {
        // At the last book the position is left as it is.
        if (livreIndex < livres.size() - 1) {
            livreIndex++;
            chapitre = 1;
        }
        return extraitChapitre();
    }

    /**
     * Contenu d'un livre
     */
    public void initLivre() {
        // Starts a fresh cache whose element 0 is the livres entry itself, which is what
        // extraitChapitre's reference check looks for.
        livreContenu = new Vector(1);
        livreContenu.addElement(livres.elementAt(livreIndex));
        InputStream is = getClass().getResourceAsStream(
                "LivresLsg/" + livres.elementAt(livreIndex));
        DataInputStream dis = new DataInputStream(is);

        try {
            // Each chapter is one readUTF string. The loop only ends on an IOException, normally
            // end of stream, and keeps every chapter read before it.
            while (true)
                livreContenu.addElement(dis.readUTF());
        } catch (IOException ioe) {
        }
        try {
            dis.close();
        } catch (IOException ioe) {
        }
    }

    /**
     * Verset
     */
    public void gotoVerset() {
        // Verse markers in the chapter text have the form "<n>/"; for example, verse 3 is found by
        // looking for "3/".
        canvas.mode = 0;
        // Searching the whole text first means the line scan only runs when the marker is known to
        // exist.
        int i = canvas.texte.indexOf(verset + "/");
        if (i != -1) {
            i = 0;
            int iRecherche = -1;
            while (true) {
                // debutsLignes holds the start offsets of the displayed lines, so line i covers
                // texte from entry i up to entry i+1.
                int iDeb = ((Integer) canvas.debutsLignes.elementAt(i)).intValue();
                int iFin = ((Integer) canvas.debutsLignes.elementAt(i + 1)).intValue();
                String sLigneAfficheeNonTronquee = canvas.texte.substring(iDeb, iFin);
                int j = sLigneAfficheeNonTronquee.indexOf(verset + "/");
                if (j != -1)
                    iRecherche = i;
                i++;
                // Stops at the first span containing the marker, and that index is what goes into
                // canvas.ligneCourante.
                if (iRecherche != -1) break;
            }
            // Fin while
            canvas.ligneCourante = iRecherche;
        }
        // The canvas is shown even when the marker is absent, with ligneCourante left as setString
        // set it.
        display.setCurrent(canvas);
        canvas.repaint();
    }

    public void afficheVerset() {
        // The chapter text must be loaded into the canvas before gotoVerset searches canvas.texte
        // and canvas.debutsLignes.
        canvas.setString(extraitChapitre());
        gotoVerset();
    }

    public void saisirExpression() {
        // While a search is running, the results list is shown instead of starting a second
        // search.
        if (searching) {
            afficheResultats();
            return;
        }
        display.setCurrent(searchForm);
    }

    public void rechercheExpr() {
        // The flag is set and the menu entry is appended at index 5 before the thread starts;
        // commandAction case 5 removes that same index.
        searching = true;
        menu.append("Stopper rech", null);
        rechercheThread = new ThreadRech(this);
        rechercheThread.start();
    }

    public void afficheResultats() {
        display.setCurrent(resultsList);
    }

    public void initLstListesSignets() {
        // A new List is built on every call, so it always reflects the current records.
        listesSignets = new List("Listes des rech.", List.IMPLICIT);
        listesSignets.addCommand(okCommand);
        listesSignets.addCommand(retourCommand);
        listesSignets.addCommand(effacerCommand);
        listesSignets.setSelectCommand(okCommand);
        listesSignets.setCommandListener(this);
        try {
            // Created if absent. Each record begins with a readUTF list name, and entries are
            // appended in enumeration order.
            recordStore = RecordStore.openRecordStore("ListesSignets", true);
            RecordEnumeration enume = recordStore.enumerateRecords(null, null, false);
            int i;
            // Calls nextRecord once for each record in the store; any exception stops the loop and
            // keeps the entries appended so far.
            for (i = 0; i < recordStore.getNumRecords(); i++) {
                byte[] enregistrement = enume.nextRecord();
                ByteArrayInputStream bais = new ByteArrayInputStream(enregistrement);
                DataInputStream dis = new DataInputStream(bais);
                // The first 2 bytes
                // of the encoded byte strings are taken to contain
                // the length in bytes of the subsequent encoded
                // portion of the byte strings
                String s = dis.readUTF();
                listesSignets.append(s, null);
            } // END FOR
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Affiche les listes de résultats de recherche enregistrées
     */
    public void afficherListesSignets() {
        initLstListesSignets();
        display.setCurrent(listesSignets);
    }

    public void afficherSignets() {
        // Does nothing when no list is selected.
        if (listesSignets.getSelectedIndex() == -1)
            return;
        String listesSignetsStr = listesSignets.getString(
                listesSignets.getSelectedIndex());
        bookmarkList = new List(listesSignetsStr, List.IMPLICIT);
        signetsVerses = new Vector(1000); // arbitraire ; grow si nécessaire
        try {
            // Record layout: the list name as UTF, then three ints per verse (book, chapter,
            // verse), or 12 bytes per bookmark.
            recordStore = RecordStore.openRecordStore("ListesSignets", false);
            FiltreListeSignets filtrePourListeSignets =
                    new FiltreListeSignets(listesSignetsStr);
            byte[] enregistrement;
            RecordEnumeration enume = recordStore.enumerateRecords(
                    filtrePourListeSignets,
                    null, false);
            // Only the first record accepted by the name filter is read.
            enregistrement = enume.nextRecord();
            ByteArrayInputStream bais = new ByteArrayInputStream(enregistrement);
            DataInputStream dis = new DataInputStream(bais);
            dis.readUTF(); //nom de liste
            // There is no count field, so the loop ends by an exception at the end of the record
            // data.
            while (true) {
                Verset signet = new Verset(this);
                signet.livre = dis.readInt();
                signet.chapitre = dis.readInt();
                signet.verset = dis.readInt();
                signetsVerses.addElement(signet);
                bookmarkList.append(signet.toString(), null);
            }
        } catch (Exception e) { //end of stream
            // All screen setup happens in this handler, which runs on every path because the read
            // loop only exits by throwing.
            try {
                recordStore.closeRecordStore();
            } catch (Exception fermeture) {
            }
            bookmarkList.addCommand(okCommand);
            bookmarkList.addCommand(retourCommand);
            bookmarkList.setSelectCommand(okCommand);
            bookmarkList.setCommandListener(this);
            // The ticker shows the list name and how many verses were read.
            Ticker ticker = new Ticker(listesSignetsStr + " :" + signetsVerses.size() +
                    " verset(s)");
            bookmarkList.setTicker(ticker);
            display.setCurrent(bookmarkList);
        }
    }

    public void effacerListeSignets() {
        // Does nothing when no list is selected.
        int selectedIndex = listesSignets.getSelectedIndex();
        if (selectedIndex != -1) {
            int id = 0;
            try {
                recordStore = RecordStore.openRecordStore("ListesSignets", false);
                RecordEnumeration enume = recordStore.enumerateRecords(null,
                        null, false);
                int i = 0;
                // Advances the enumeration selectedIndex+1 times, so index 2 gives the third
                // record id; this depends on the same unsorted order that initLstListesSignets
                // used to build the list.
                while (i <= selectedIndex) {
                    id = enume.nextRecordId();
                    i++;
                }
                recordStore.deleteRecord(id);
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
            // Rebuilds and shows the list, so the deleted entry disappears from the screen.
            afficherListesSignets();
        }
    }

    public void aPropos() {
        display.setCurrent(aboutForm);
    }

    /**
     * Implements CommandListener
     */
    public void commandAction(Command cmd, Displayable displayable) {
        // Routes first by the screen the command came from, then by command. Combinations not
        // handled below are ignored.
        if (displayable == menu) {
            if (cmd == List.SELECT_COMMAND) {
                // The case numbers match the menu's entry order; case 5 exists only while a search
                // is running.
                switch (menu.getSelectedIndex()) {
                    case 0:
                        choixPassage();
                        break;
                    case 1:
                        saisirExpression();
                        break;
                    case 2:
                        afficherListesSignets();
                        break;
                    case 3:
                        aPropos();
                        break;
                    case 4:
                        notifyDestroyed();
                        break;
                    case 5:
                        // Signals the thread to stop, drops the results and removes the "Stopper
                        // rech" entry added by rechercheExpr.
                        rechercheThread.annule = true;
                        resultsList = null;
                        searching = false;
                        menu.delete(5);
                        System.gc();
                        break;
                } // END switch
                return;
            } // END SELECT
        }// END if menu
        else if (displayable == gotoForm) {
            if (cmd == okCommand) {
                // The chapter is required and the verse is optional. With no valid chapter the
                // form stays on screen; with no valid verse the chapter is shown from its top.
                boolean chapitreLu = false;
                boolean versetLu = false;
                livreIndex = bookChoice.getSelectedIndex();
                try {
                    chapitre = Integer.parseInt(chapterField.getString());
                    chapitreLu = true;
                } catch (NumberFormatException nfe) {
                }
                try {
                    verset = Integer.parseInt(verseField.getString());
                    versetLu = true;
                } catch (NumberFormatException nfe) {
                }
                if (chapitreLu) {
                    // previous becomes gotoForm here, so Retour on the canvas comes back to this
                    // form.
                    previous = display.getCurrent();
                    if (versetLu)
                        afficheVerset();
                    else
                        afficheChapitre();
                }
                return;
            } // END OK
            else if (cmd == retourCommand) {
                display.setCurrent(menu);
                return;
            }
        }
        else if (displayable == searchForm) {
            if (cmd == okCommand) {
                rechercheExpr();
                return;
            } // OK
            else if (cmd == retourCommand) {
                display.setCurrent(menu);
                return;
            }
        }
        else if (displayable == resultsList) {
            if (cmd == okCommand) {
                // The selected row index is used directly as the index into resultsVerses.
                Verset sel = (Verset) resultsVerses.elementAt(resultsList.getSelectedIndex());
                livreIndex = sel.livre;
                chapitre = sel.chapitre;
                verset = sel.verset;
                previous = display.getCurrent();
                afficheVerset();
                return;
            }   // END OK
            else if (cmd == retourCommand) {
                display.setCurrent(menu);
                return;
            }
        }
        else if (displayable == bookmarkList) {
            if (cmd == okCommand) {
                Verset sel = (Verset) signetsVerses.elementAt(bookmarkList.getSelectedIndex());
                livreIndex = sel.livre;
                chapitre = sel.chapitre;
                verset = sel.verset;
                previous = display.getCurrent();
                afficheVerset();
                return;
            }   // END OK
            else if (cmd == retourCommand) {
                // Going back from a bookmark list returns to the list of saved lists, not to the
                // menu.
                display.setCurrent(listesSignets);
                return;
            }
        }
        else if (displayable == canvas) {
            if (cmd == allerCommand) {
                choixPassage();
                return;
            } else if (cmd == retourCommand) {
                // Returns to whichever screen opened the chapter: gotoForm, resultsList or
                // bookmarkList.
                display.setCurrent(previous);
                return;
            } else if (cmd == aideCommand) {
                display.setCurrent(helpForm);
                return;
            }
            else if (cmd == reglagesCommand) {
                // The OK and Retour commands of canvas.formulaire are handled in its own branch
                // below.
                canvas.reglerAffichage();
                return;
            } // END RÉGLAGES
            return;
        } // if displayable == canvas END
        else if (displayable == listesSignets) {
            if (cmd == okCommand) {
                afficherSignets();
                return;
            } else if (cmd == effacerCommand) {
                effacerListeSignets();
                return;
            } else if (cmd == retourCommand) {
                display.setCurrent(menu);
                return;
            }
            return;
        }
        else if (displayable == canvas.formulaire) {
            // OK applies the settings before the canvas is shown again. Retour shows the canvas
            // without applying them, and any other command is ignored.
            if (cmd == okCommand)
                canvas.appliquerReglages();
            else if (cmd != retourCommand)
                return;
            display.setCurrent(canvas);
            return;
        } else if (displayable == aboutForm) {
            if (cmd == okCommand) {
                // Any other command on the about screen is ignored.
                display.setCurrent(menu);
            } else
                return;
        } else if (displayable == helpForm) {
            if (cmd == okCommand) {
                // Help is only reachable from the canvas, so OK returns there.
                display.setCurrent(canvas);
            } else
                return;

        }
    } // END methode commandAction

    /**
     * Implements ItemStateListener
     */
    public void itemStateChanged(Item item) {
        if (item == fromChoice) {
            // Choosing a start book sets the end book to the same one, so the range starts as a
            // single book.
            toChoice.setSelectedIndex(fromChoice.getSelectedIndex(), true);
        } else if (item == bookChoice) {
            // Updates the current book and loads it as soon as it is picked, even before OK is
            // pressed.
            livreIndex = bookChoice.getSelectedIndex();
            initLivre();
        }
    }
}
