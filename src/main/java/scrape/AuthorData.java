/*
 * Holds one author's figures (id, eyuid, pipe count, earliest pipe and its date) and renders them
 * as one comma-separated row; setting the earliest Date also rewrites the text date used in that
 * row.
 */
package scrape;

import java.util.Date;

public class AuthorData 
{
	private String id;
	private String eyuid;
	/**
	 * -1 and "none" mark values not yet set and appear as such in the row.
	 */
	private int numPipes = -1;
	private Date earlyPipeDate;
	private String earliestPipeDate = "none";
	private String earliestPipe = "none";
	
	public AuthorData(String id)
	{
		this.id = id;
		this.eyuid = "none";
		// Starts at the current time, but the text date stays "none" until setEarlyPipeDate runs.
		this.earlyPipeDate = new Date();
	}
	
	public String getCSV()
	{
		// Every field, the last included, is followed by a comma, so each row ends in ",\n".
		String csv = "";
		String delim = ",";
		csv += id + delim;
		csv += eyuid + delim;
		csv += numPipes + delim;
		csv += earliestPipe + delim;
		csv += earliestPipeDate + delim;
		csv += "\n";
		return csv;
	}
	
	public int getNumPipes() {
		return numPipes;
	}
	public void setNumPipes(int numPipes) {
		this.numPipes = numPipes;
	}
	public String getEarliestPipeDate() {
		return earliestPipeDate;
	}
	public void setEarliestPipeDate(String earliestPipeDate) {
		this.earliestPipeDate = earliestPipeDate;
	}
	public String getEarliestPipe() {
		return earliestPipe;
	}
	public void setEarliestPipe(String earliestPipe) {
		this.earliestPipe = earliestPipe;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getEyuid() {
		return eyuid;
	}
	public void setEyuid(String eyuid) {
		this.eyuid = eyuid;
	}
	public Date getEarlyPipeDate() {
		return earlyPipeDate;
	}
	public void setEarlyPipeDate(Date earlyPipeDate) {
		this.earlyPipeDate = earlyPipeDate;
		
		// represent the date like so 1/25/08 00:00
		String dateRep = earlyPipeDate.getMonth() + 1 + "/" + earlyPipeDate.getDate()+"/"+String.format("%02d", earlyPipeDate.getYear()-100) +  " 00:00";	

		// For 25 Jan 2008, getMonth() gives 0 and getYear() gives 108, so the text is "1/25/08
		// 00:00".
		setEarliestPipeDate(dateRep);
	}
	
	
	
}
