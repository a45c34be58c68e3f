/*
 * Searches the chosen range of books for a lower-cased, accent-folded filter and shows each
 * matching verse in a list as soon as it is found. Each book is read chapter by chapter from a
 * bundled resource. Each hit becomes a Verset in bible.resultsVerses and a list entry, while its
 * book, chapter and verse go into a buffer behind a key string. When anything matched, the buffer
 * is saved as one record in "ListesSignets"; a ticker then gives the count and elapsed time, and
 * bible.searching is cleared.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordStore;

public class ThreadRech extends Thread{

	public Bible_LSG1910 bible;
	public boolean finLivre = false;
	
	/**
	 * Read after each match and after each chapter; setting it to true from another thread ends
	 * run early.
	 */
	public boolean annule = false;
	public int indexLivre;

	public ThreadRech(Bible_LSG1910 bible) {
		this.bible = bible;
	}

	public void run(){
	
		long debut = System.currentTimeMillis();
		
		DataInputStream dis = null;
		int indexVerset;
		int offset;
		
		bible.resultsVerses = new Vector(1000);
		
		String filtre = bible.expressionField.getString().toLowerCase().trim();
		// The filter is folded like the chapter text below, so a typed accent matches too.
		String filtreSansAccents = filtre.replace('ï','i').replace('î','i').
		replace('ê','e').replace('ë','e').replace('ô','o').replace('â','a').replace('û','u');
		bible.resultsList = new List("Versets trouvés", List.IMPLICIT);
        bible.resultsList.addCommand(Bible_LSG1910.okCommand);
        bible.resultsList.addCommand(Bible_LSG1910.retourCommand);
        bible.resultsList.setSelectCommand(Bible_LSG1910.okCommand);        
  
        bible.resultsList.setCommandListener(bible);
		
        // The current screen is kept in bible.previous before afficheResultats, so the results
        // appear while the search is still running.
        bible.previous = bible.display.getCurrent();
        bible.afficheResultats();
		
		try
		{
			bible.recordStore = RecordStore.openRecordStore("ListesSignets",true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// The record key is the filter, a space and the first 20 characters of
			// Date.toString(); FiltreListeSignets compares this key with its cle.
			dos.writeUTF(filtre + " " + new Date(System.currentTimeMillis()).toString().substring(0, 20));
			/*
			 * La clé de la recherche est écrite en premier,
			 * suivie des versets trouvés
			 * */
			boolean trouve = false;
            // Books run from the fromChoice index through the toChoice index, both included; if
            // from comes after to, nothing is searched.
            for (indexLivre = bible.fromChoice.getSelectedIndex(); indexLivre <= bible.toChoice.getSelectedIndex(); indexLivre++){
                // Each book resource is read as a sequence of writeUTF strings, one per chapter,
                // and EOFException ends the book.
                dis = new DataInputStream(getClass().getResourceAsStream("LivresLsg/" + bible.livres.elementAt(indexLivre))); 
                bible.resultsList.setTitle("Rech. dans " + bible.livres.elementAt(indexLivre));
                finLivre = false;
                while (!finLivre){
                    String chapitre = null;
                    offset = 0;
                    try {
                        chapitre = dis.readUTF().toLowerCase().replace('ï','i').replace('î','i').
						replace('ê','e').replace('ë','e').replace('ô','o').replace('â','a').replace('û','u');
					}
					catch (EOFException eofe){
					    eofe.printStackTrace();
					    break;
					}
                    // A chapter string begins with its number followed by '>'; for example,
                    // "3>..." gives chapter 3.
                    int indexChapitre = Integer.parseInt(chapitre.substring(0, chapitre.indexOf(">")));
                    while ((indexVerset = chapitre.indexOf(filtreSansAccents, offset)) != -1){
                        trouve = true;
                        int indiceCR = chapitre.lastIndexOf('\r', indexVerset);
                        int indiceSlash = chapitre.lastIndexOf('/', indexVerset);
                        // The verse number lies between the carriage return before the match and
                        // the '/' before it; for example, "\r16/car dieu" gives 16.
                        int numVerset = Integer.parseInt(chapitre.substring(indiceCR + 1, indiceSlash));
                        Verset v = new Verset(bible);
                        v.livre = indexLivre;
                        v.chapitre = indexChapitre; 
                        v.verset = numVerset;
                        bible.resultsVerses.addElement(v);
                        bible.resultsList.append(v.toString(), null);						
						// After the key, each hit adds three ints: book, chapter and verse.
						dos.writeInt(indexLivre);
						dos.writeInt(indexChapitre);
						dos.writeInt(numVerset);
                        // The search resumes at the carriage return after the match, which skips
                        // the rest of that verse.
                        offset = chapitre.indexOf("\r", indexVerset);
					    // Pause entre deux résultats
						sleep(50);
						// Sortie de la recherche
							if (annule) return;
                    }
					// Sortie de la recherche
						if (annule) return;
                }
                dis.close();
            }
			// The record is stored only when at least one verse matched.
			if (trouve) {
				bible.recordStore.addRecord(baos.toByteArray(), 0, baos.size());
			}			
		}
		catch (Exception e){e.printStackTrace();}
		finally {
			// Closed on every way out: nothing found, Stopper rech, or an exception.
			try {if (dis != null) dis.close();} catch (Exception e){}
			try {bible.recordStore.closeRecordStore();} catch (Exception e){}
		}
      
		long fin = System.currentTimeMillis();
		
		// Affichage du temps
		int delai = (int)(fin - debut) / 1000; // secondes
		int minutes = delai / 60;
		delai = delai % 60;
		Ticker ticker = new Ticker("Résultats pour \"" + filtre + "\" " + bible.resultsVerses.size() + " verset(s) trouvé(s) en " + minutes + " min " + delai + " secondes");
        bible.resultsList.setTicker(ticker);
		bible.resultsList.setTitle("Rech. terminée");        
		bible.searching = false;
        // Removes the entry at index 5 of bible.menu once the search is over.
        bible.menu.delete(5); 
	}
}
