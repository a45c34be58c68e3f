/**
 * A book index into bible.livres with chapter and verse numbers. toString gives "name chapter:verse".
 */
public class Verset{
	
	public int livre, chapitre, verset;
	
	public Bible_LSG1910 bible;
	
	public Verset(Bible_LSG1910 bible){
		this.bible = bible;
	}
	
	public Verset(Bible_LSG1910 bible, int livre, int chapitre, int verset){
		this.bible = bible;
		this.livre = livre;
		this.chapitre = chapitre;
		this.verset = verset;
	}

	public String toString(){
		return bible.livres.elementAt(livre) + " " + chapitre + ":" + verset;
	}
}
