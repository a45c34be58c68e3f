/*
 * Shows one chapter text on a full-screen canvas, wrapped into lines that fit the screen width and
 * drawn one screenful at a time. initOffsetsLignes computes the line start offsets in debutsLignes
 * from the current font, and each paint turns the offsets from ligneCourante onward into strings
 * through initLignes. Keys and pointer drags move ligneCourante, switch chapter or book through
 * bible and setString, or set mode, which paint reads to move one line per paint. The font size
 * and style are kept as one record in the store "Fonte" and changed through a form whose commands
 * go to bible.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ChapitreCanvas extends Canvas{
	
	// Callback du drag Y de l'écran
		public int dernierY = 0;
		public int pointeurY = 0;
		
		public Bible_LSG1910 bible;
		public String texte;
		/**
		 * Strings for the lines now on screen, rebuilt from debutsLignes by initLignes on each
		 * paint.
		 */
		public Vector lignes;
		/**
		 * Integer offsets into texte where each wrapped line starts, plus a final end offset, so
		 * line i is the text between entries i and i+1.
		 */
		public Vector debutsLignes;
		
		// Pour stocker la police
		public RecordStore stockage;
		public Font police;
		public int taillePolice = 0;
		public int stylePolice = Font.STYLE_PLAIN;
		
		// Pour régler la police
		public Form formulaire;
		public ChoiceGroup choixTaille =  new ChoiceGroup("Taille", Choice.POPUP, new String[]{"Petite","Moyennne","Grande"}, null);
		public ChoiceGroup choixStyle =  new ChoiceGroup("Style", Choice.POPUP,
				new String[] {"Normal", "Gras", "Italique", "Gras Italique"}, null);
		
		public int position = 0;
	    /**
	     * Number of lines that fit on screen: the screen height divided by the font height.
	     */
	    public int nbLignes;
	    public int largeurLigne;
	    
	    // Mode défilement continu : 2 vers le haut, 8 vers le bas, 0 arrêté
	    public int mode = 0;
	    /**
	     * Index into debutsLignes of the line shown at the top of the screen.
	     */
	    public int ligneCourante = 0;
		
		public ChapitreCanvas(Bible_LSG1910 bible, String donnees){
			
			this.bible = bible;
			texte = donnees;
			
			// Full-screen mode is set before the offsets are computed, because nbLignes and the
			// wrapping read getHeight and getWidth.
			setFullScreenMode(true);
			police = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			
	        // Initialisation des offsets par rapport aux paramètres de la police
	        initOffsetsLignes();
	        
	        // Initialisation du formulaire
	        formulaire = new Form("Choisissez la police");
	        formulaire.append(choixTaille);
	        formulaire.append(choixStyle);
	        formulaire.addCommand(Bible_LSG1910.okCommand);
	        formulaire.addCommand(Bible_LSG1910.retourCommand);
	        formulaire.setCommandListener(bible);
	        
	        // Essai de récupération de la police
			try
			{
				// The record holds two ints, size then style, in the order appliquerReglages
				// writes them. Any failure here leaves the small plain font set above.
				stockage = RecordStore.openRecordStore("Fonte",true);
					if(stockage.getNumRecords() > 0)
					{
						RecordEnumeration enume = stockage.enumerateRecords(null, null, false);
						byte[] enregistrement = enume.nextRecord();
						DataInputStream dis = new DataInputStream(new ByteArrayInputStream(enregistrement));
						taillePolice = dis.readInt();
						stylePolice = dis.readInt();
						dis.close();
						// Accrochage de la police
						police = Font.getFont(Font.FACE_PROPORTIONAL, stylePolice, taillePolice);						
					}
				    stockage.closeRecordStore();

			} catch (Exception e) {}
			
		}
		
		public void paint(Graphics g) {
			
            g.setFont(police);
            
 	        // Each paint moves at most one line in scroll mode. Mode 2 at the top loads the
 	        // previous chapter and shows its end, and mode 8 at the bottom loads the next chapter.
 	        // setString resets mode to 0, so scrolling stops at a chapter change.
 	        if (mode == 2){
	    		if (ligneCourante > 0){ 
		    		ligneCourante--; 
	    		}
			    else {
			        // setString returns false when the text is unchanged, and in that case the top
			        // line stays at 0.
			        if (setString(bible.chapitrePrecedent())){
			        	ligneCourante = debutsLignes.size() - nbLignes;
			        	if (ligneCourante < 0) ligneCourante = 0;
			        }
	    		}
		    } 
	        else if (mode == 8){
	            if (ligneCourante < (debutsLignes.size() - nbLignes)) {
		    		ligneCourante++; 
	    		}
	            else {
	            	setString(bible.chapitreSuivant());
				}
	        }
		    
	        // Initialisation des lignes à partir des offsets
	        initLignes(ligneCourante);
	           

	        // Affichage du texte
	        g.setGrayScale(0);
			// The background is black and the text is drawn in gray 200, one font height per line.
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setGrayScale(200);

	        // When fewer lines than nbLignes exist, the missing element throws and drawing stops
	        // after the last line.
	        try{
	            for (int i=0;i<nbLignes;i++){
	                // Each line substring keeps its trailing carriage return, which is drawn as a
	                // space.
	                g.drawString(((String)lignes.elementAt(i)).replace('\r', ' '),
	            	 0,i*police.getHeight(),Graphics.TOP|Graphics.LEFT);
	            }
	        }
	        catch (Exception e){}
		}

		/**
		 * Walks the top line back to the nearest line containing '/' and stores the number before
		 * the '/' in bible.verset. On the chapter heading (line 0 has no '/') the verse is the first.
		 */
		public void reglerAffichage(){
            int indice;
            // Besides setting the verse, the loop leaves ligneCourante on the line it found.
            // indice is relative to that line: for example, the line "12/Et il dit" gives indice 2
            // and verse 12.
            while ((indice = texte.substring(((Integer)debutsLignes.elementAt(ligneCourante)).intValue(), 
                    ((Integer)debutsLignes.elementAt(ligneCourante + 1)).intValue()).indexOf("/")) 
                    == -1 && ligneCourante > 0){
                ligneCourante--;
            }
			bible.verset = (indice == -1) ? 1 : Integer.parseInt(texte.substring(((Integer)debutsLignes.elementAt(ligneCourante)).intValue(), 
            ((Integer)debutsLignes.elementAt(ligneCourante + 1)).intValue()).substring(0, indice));           
            // The form's OK and back commands go to bible, which the constructor set as the
            // listener.
            bible.display.setCurrent(formulaire);
		}
			
		public void appliquerReglages(){
		    // The indices follow the order of the choice labels; an index outside these cases
		    // keeps the previous value.
		    switch (choixTaille.getSelectedIndex()){
			    case 0: taillePolice = Font.SIZE_SMALL;break;
			    case 1: taillePolice = Font.SIZE_MEDIUM;break;
			    case 2: taillePolice = Font.SIZE_LARGE;break;
		    }
		    switch (choixStyle.getSelectedIndex()){
			    case 0: stylePolice = Font.STYLE_PLAIN;break;
			    case 1: stylePolice = Font.STYLE_BOLD;break;
			    case 2: stylePolice = Font.STYLE_ITALIC;break;
			    case 3: stylePolice = Font.STYLE_BOLD|Font.STYLE_ITALIC;break;
		    }
		    police = Font.getFont(Font.FACE_PROPORTIONAL, stylePolice, taillePolice);
		    
			// Mémorisation dans la base de données
		    try		{
		    	// Suppression de l'ancien
				RecordStore.deleteRecordStore("Fonte");
			    stockage = RecordStore.openRecordStore("Fonte",true);
			    ByteArrayOutputStream bas = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bas);
                dos.writeInt(taillePolice);
                dos.writeInt(stylePolice);
                stockage.addRecord(bas.toByteArray(), 0, bas.size()); 
                stockage.closeRecordStore();
		    }
		    catch (Exception e) {}
		    	    
		    // Recalcul des paramètres de mise en page
		    initOffsetsLignes();
			mode = 0; // Arrêt du défilement si activé
		    bible.gotoVerset();		    
		}
				
		public void initLignes(int debut){
			// The catch ends the loop when i + 1 runs past debutsLignes, so near the end of the
			// text lignes holds fewer than nbLignes entries.
			lignes = new Vector(nbLignes);
	        try	{
			    for (int i = debut; i < debut + nbLignes; i++){
	                lignes.addElement(texte.substring(((Integer)debutsLignes.elementAt(i)).intValue(),
	                ((Integer)debutsLignes.elementAt(i + 1)).intValue()));
			    }
	        } catch (Exception e){}
	    }
		
	    public void initOffsetsLignes(){
	        // For example, a 320-pixel screen with a 16-pixel font gives 20 lines.
	        nbLignes = getHeight()/police.getHeight();
	        lignes = new Vector(nbLignes);
	        StringBuffer sb;
	        int finMot = 0;
	        char c;
	        largeurLigne = 0;
	        position = 0;
	        debutsLignes = new Vector(1000);
	        debutsLignes.addElement(new Integer(0));

	        // Détermination des offsets de ligne
	        while (position < texte.length()){
	            // A CR or LF closes the line. The new line starts just after it, so the break
	            // character stays at the end of the previous line's substring.
	            if ((c = texte.charAt(position)) == '\n' || c == '\r'){
			        position++;
                    debutsLignes.addElement(new Integer(position));
	                largeurLigne = 0;
	            }
	            else {
		            String motcourant;
	                // A space is its own one-character word, so lines can break just before or
	                // just after a space.
	                if (c == ' '){
			            motcourant = " ";
		            }
		            else {
                        // A word ends at the next space or carriage return, whichever comes first,
                        // or at the end of texte when neither follows; a line feed does not end a
                        // word.
                        int p_retour = texte.indexOf('\r', position);		            	
		                int p_espace = texte.indexOf(' ', position);
		                if (p_espace > 0 && p_retour > 0){
		                    finMot = (p_espace < p_retour)? p_espace : p_retour;		 	            	
		                }
		                else if (p_espace < 0 && p_retour > 0){
		                	finMot = p_retour;
		                }
		                else if (p_espace > 0 && p_retour < 0){
		                	finMot = p_espace;
		                }
		                else{
		                	finMot = texte.length();
		                }
		                
	                    motcourant = texte.substring(position, finMot);
		            }
       	            int largeurMot = police.stringWidth(motcourant);
	                // A word at least as wide as the screen is cut one character at a time until
	                // it fits. position then advances only by the kept characters, so the rest is
	                // laid out as the next word.
	                if (largeurMot >= getWidth()){
		                sb = new StringBuffer(motcourant);
		                do{
			                sb.deleteCharAt(sb.length() - 1);
		                	largeurMot = police.stringWidth(sb.toString());
		                } while (largeurMot >= getWidth());
		                motcourant = sb.toString();
	                }
	                largeurLigne += largeurMot;
	                // When the word overflows the line, the new line starts at the word and its
	                // width starts the new line total. For example, with a width of 240, a line at
	                // 200 and a word of 50, the total 250 is at least 240, so a line starts here
	                // with width 50.
	                if (largeurLigne >= getWidth()){
			            debutsLignes.addElement(new Integer(position));
		                largeurLigne = largeurMot;
		            }
	                position += motcourant.length();
	            }
	        }
	        // A last line that no CR or LF ends still gets its end offset.
	        if (((Integer)debutsLignes.lastElement()).intValue() < texte.length())
	            debutsLignes.addElement(new Integer(texte.length()));
	    }
	    
	    public boolean setString(String donnees){
	    	// mode is cleared first, so scrolling stops even when the text turns out to be the
	    	// same.
	    	mode = 0;
	    	// The texts are compared by content. A false return means the given text is already
	    	// shown, and nothing else changes.
	    	if (!donnees.equals(texte)){
	    		texte = donnees;
	    		ligneCourante = 0;
	            initOffsetsLignes();
	    		return true;
	    	}
	    	else{
	    		return false;
	    	}
	    }

	    public void keyPressed(int keyCode){
	    	switch (keyCode){
		    	// Keys 7 and 9 step chapters and keys * and # step books; each one reloads through
		    	// setString and redraws.
		    	case Canvas.KEY_NUM7: 
		    			setString(bible.chapitrePrecedent());
		    		repaint();
		    		break;
		    	case Canvas.KEY_NUM9: 
		    		setString(bible.chapitreSuivant());
		    		repaint(); 
		    		break;
		    	case Canvas.KEY_STAR:
		    		setString(bible.livrePrecedent());
		    		repaint();
		    		break;
		    	case Canvas.KEY_POUND:
		    		setString(bible.livreSuivant());
		    		repaint();
		    		break;
		    	case Canvas.KEY_NUM0:
		    		mode = 0;
		    		ligneCourante = debutsLignes.size() - 1 - nbLignes;
		    		if (ligneCourante < 0) ligneCourante = 0;
		    		repaint();
		    		break;
		    	case Canvas.KEY_NUM2:
		    		mode = 0; // Arrêt du défilement si activé
		    		ligneCourante = 0;
		    		repaint();
		    		break;
		    	// Keys 5 and 8 only set the mode and ask for one paint; each paint or key repeat
		    	// then moves one line.
		    	case Canvas.KEY_NUM5: 
		    		// Défilement continu du texte vers le haut
		    		mode = 2;
		    		repaint();
		    		break;
		    	case Canvas.KEY_NUM8:
		    		// Défilement continu du texte vers le bas
		    		mode = 8;
		    		repaint();
		    		break;
		    	case Canvas.KEY_NUM1:
		    		// Shows the book name and chapter for 2000 ms, then returns to bible.canvas.
		    		Alert a = new Alert("Information", bible.livres.elementAt(bible.livreIndex) + " " + bible.chapitre, null, AlertType.INFO);
		    		a.setTimeout(2000);
		    		bible.display.setCurrent(a, bible.canvas);
		    		break;
	    	}
	    	// Touches de direction haut et bas
	    	if (keyCode == getKeyCode(UP)){
	    		mode = 2;
	    		repaint();
	    	}
	    	else if (keyCode == getKeyCode(DOWN)){
	    		mode = 8;
	    		repaint();
	    	}
	    }
	    
	    public void keyRepeated(int keyCode){
	    	// Holding a key repeats its action; for example, holding 9 steps chapter after
	    	// chapter.
	    	keyPressed(keyCode);
	    }

		public void pointerPressed(int x, int y){
			dernierY = y;
		}
		
		public void pointerDragged(int x, int y){
			  // Moving up by any amount acts as key 8 and moving down acts as key 5; an unchanged
			  // y does nothing. Each step compares with the previous event, not the press point,
			  // so it follows the latest motion.
			  pointeurY = y;
			  if (pointeurY < dernierY) {
				  keyPressed(Canvas.KEY_NUM8);
			  }
			  if (pointeurY > dernierY) {
				  keyPressed(Canvas.KEY_NUM5);
			  }
			  dernierY = pointeurY;
		}		
	}
