/*
 * Data holder for one author row from the author CSV, plus the pipes matched to that author, keyed
 * by pipe id; the constructor starts strings empty, the count at zero and the map empty.
 */
package MideFen;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Class representing an author.
 */
public class Author {

	public String id;

	public String eyuid;

	public String mostRecentPipe;

	public String recentPipeDate;
	
	public Date recentPipe;
	
	public int numPipes;
	
	public Map<String,Pipe> pipes;
	

	/**
	 * Constructor initializes the instance variables
	 */
	public Author() {
		id = "";
		eyuid = "";
		mostRecentPipe = "";
		recentPipeDate = "";
		numPipes = 0;
		pipes = new HashMap<String,Pipe>();
	}

}
