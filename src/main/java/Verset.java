/**
 * A book index into bible.livres with chapter and verse numbers. toString gives "name chapter:verse".
 */
public class Verset{
	
	public int livre, chapitre, verset;
	
	public Bible_LSG1910 bible;
	
	public Verset(Bible_LSG1910 bible){
		this.bible = bible;
	}
	
	public Verset(Bible_LSG1910 bible, int v1, int v2, int v3){
		this.bible = bible;
		this.livre = v1;
		this.chapitre = v2;
		this.verset = v3;
	}

	public String toString(){
		return bible.livres.elementAt(livre) + " " + chapitre + ":" + verset;
	}
}
