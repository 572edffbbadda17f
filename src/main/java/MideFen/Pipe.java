/*
 * Plain record for one row of the pipe CSV: Experience fills every field in column order and reads
 * id, clones and creator to match pipes to authors and total their clones.
 */
package MideFen;

/**
 * Class representing a pipe.
 */
public class Pipe {

	public String id;

	public String isCloned;

	public int clones;

	public int runs;

	public String hasTags;

	public int numTags;

	public int numSources;

	public int preconditions;

	public String creator;

	public int wasModified;

	public String modifiedDate;

	public int descrLength;

	public String createDate;

	public String pubDate;
	
	public int modules;

	public int params;

	public int hardParams;

	public int subpipes;

	public int wires;

	public int advanced;

	public int authorPipes;

	public String earliestPipe;

}
