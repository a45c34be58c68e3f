/*
 * Keeps only the records whose leading UTF string equals cle, such as the searches ThreadRech
 * saves, whose first string is the filter followed by a date.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordFilter;

public class FiltreListeSignets implements RecordFilter{

	  // Liste de signets à récupérer
	  public String cle;

	  public FiltreListeSignets(String cle)     {
	    this.cle = cle;
	  }

	  public boolean matches(byte[] candidate){
	    DataInputStream dis = 
	      new DataInputStream(new ByteArrayInputStream(candidate));
	    try    {
	      String titre = dis.readUTF();
	      // A record that is too short or not in this format throws IOException and is rejected.
	      if (titre.equals(cle)) return true;
	    }
	    catch (IOException io) {}
	    return false;
	  }
	}
