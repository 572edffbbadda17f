package scrape;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import src.JSONDecoder;
import src.Module;
import src.PipesConfiguration;

public class ScrapeInformation {
	
	private static Vector<String> ids;
	private static HashMap<String, Integer> fileList;
	private static HashMap<String, AuthorData> authors;
	
	
	private static int maxFilesToGet = 7;
	private static int beginIndex = 0;
	
	public static void main(String[] args) {
		
		// The constructor creates the static collections. It must run before any loader, or they
		// are null.
		ScrapeInformation si = new ScrapeInformation();
		si.loadAuthorData();
		loadPipeIDsFromDirectory(maxFilesToGet, false);		
		initializePipeMetaData("data_x_100509");
	}
	
	
	public void loadAuthorData() {
		
		String authorFile = "csv/author_data.csv";
		
		try {
			// Open the file
		    FileInputStream fstream = new FileInputStream(authorFile);
		    // Get the object of DataInputStream
		    DataInputStream in = new DataInputStream(fstream);
		    BufferedReader br = new BufferedReader(new InputStreamReader(in));
		    String line;
		    
		    //Read File Line By Line
		    while ((line = br.readLine()) != null) {
		    	// extract from line
		    	String []tokens = line.split(",");
		    	// Each line must hold id,eyuid,numPipes,earliestPipe,earliestPipeDate. Fewer
		    	// fields or a non-numeric count throws an exception that is not caught here.
		    	String id = tokens[0];
		    	AuthorData author = new AuthorData(id);
		    	author.setEyuid(tokens[1]);
		    	author.setNumPipes(Integer.parseInt(tokens[2]));
		    	author.setEarliestPipe(tokens[3]);
		    	author.setEarliestPipeDate(tokens[4]);
		    	
		    	// add to global variables
		    	authors.put(id, author);
		    }
		    
		} catch (FileNotFoundException e) {
			System.out.println("No Author File");
			
		} catch (IOException e) {
			System.out.println("Error reading line in author file");
		}
	}
	
	
	
	/**
	 * Gets a list of all pipes contained in the corpus, which are stored in the ids vector
	 * and then added to the fileList.
	 */
	public void getAllFiles() {
		
		//Load for all
		ScrapeInformation.loadPipeIDsFromDirectory(ScrapeInformation.maxFilesToGet, false);
		ScrapeInformation.loadFileList();
	}
	
	/**
	 * Checks if a file id is already saved.
	 */
	public boolean containsID(String id) {
		
		if(fileList.containsKey(id)){
			return true;
		}
		return false;
	}
	
	/**
	 * Add an id an make sure that the file will be ignored in the future.
	 */
	public void addFileID(String id) {
		
		fileList.put(id, 1);
	}
	

	private static void evaluatePipe() {
		
		new PipesConfiguration();
		
	}
	
	public static String getHeader() {
		
		String hdr = "";
		hdr += "id, " ;
		hdr += "isCloned, ";
		hdr += "clones, runs, ";
		hdr += "hasTags, numTags, ";
		hdr += "numSources, preconditions,creator, ";
		hdr += "wasModified, modifiedDate, ";
		hdr += "descrLength, ";
		hdr += "createDate, pubDate, ";
		hdr += "modules, params, hardParams,subpipes, wires, advanced, ";
		hdr += "authorPipes, earliestPipe,";
		hdr += "\n";
		
		return hdr;
	}


	
	private static void writeOneToCSV(PipeMetaData current, String file) {
		
		String fileName = "csv/" + file + ".csv";
		String toPrint = "";
		try {
			// Create file 
			BufferedWriter out = new BufferedWriter(new FileWriter(fileName,true));

			toPrint += current.getCSV();
			
			// print author data
			String creator = current.getCreatorid();
			AuthorData author = authors.get(creator);
			String delim = ",";
			// A creator without author data gets a row without the two trailing author columns.
			if(author != null) {
				toPrint += delim;
				toPrint += author.getNumPipes() + delim;
				toPrint += author.getEarliestPipeDate();
			}
			
			toPrint += "\n";
			
			out.write(toPrint);
			
			//Close the output stream
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private static void writeOneToAuthorFile(AuthorData current) {
		
		String fileName = "csv/author_data.csv";
		String toPrint = "";
		try {
			// Create file 
			BufferedWriter out = new BufferedWriter(new FileWriter(fileName,true));

			toPrint += current.getCSV();

			out.write(toPrint);
			
			//Close the output stream
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private static void writeOneToDesc(PipeMetaData current, String file) {
		
		String fileName = "csv/" + file + ".csv";
		String toPrint = "";
		try {
			// Create file 
			BufferedWriter out = new BufferedWriter(new FileWriter(fileName,true));

			toPrint += current.getCSVDesc();
			
			out.write(toPrint);
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private static void writeHeaderToCSV(String file) {
		
		String fileName = "csv/" + file + ".csv";
		String toPrint = "";
		try {
			// Create file 
			BufferedWriter out = new BufferedWriter(new FileWriter(fileName));

			toPrint += ScrapeInformation.getHeader();
			
			out.write(toPrint);
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private static void initializePipeMetaData(String f) {
		
		// Ids are listed from the relative corpus directory, and contents are read from it too.
		String base = "corpus/";
		String ext = ".txt";
		// the readers of the data file skip its first line
		writeHeaderToCSV(f);
				
		String id, file, contents;
		// Starting at beginIndex lets a run resume partway. Errors are caught per pipe, so one
		// failure does not stop the rest.
		for(int i = beginIndex; i < ids.size(); i++) {
			id = ids.get(i);
			PipeMetaData current = new PipeMetaData(id);

			//taken from file
			file = base + id + ext;
			contents = GetAJAX.getJSONFromFile(file);

			try {
				populateMetaDataFromFile(id, contents, current);
				populateMetaDataFromPC(current);
				
				// from external
				System.out.print(i + ": ");
				getCloneAndRunInformationForOne(current, id);
				getAuthorInformation(current);
				
				// write to data file
				writeOneToCSV(current, f);
				writeOneToDesc(current, f+"_desc");
			}catch(Exception e){
				System.out.println("Error on: " + id);
				e.printStackTrace();
			}
		}	
	}
	

	private static void getAuthorInformation(PipeMetaData current) {
		
		String baseUrl = "http://pipes.yahoo.com/pipes/search?q=";
		String author = current.getCreatorid();
		String suffixUrl = "&x=0&y=0";
		
		String delimPrefix = "Pipes Search: ";
		String delimBase = delimPrefix;
		String delimEnd = " results)";
		String eyuidBase = "<a href='/pipes/person.info?eyuid=";
		String eyuidEnd = "'>";
		String personBase = "http://pipes.yahoo.com/pipes/person.info?eyuid=";
		String personEnd = "&page=";
		String pipeBegin = "<a href='/pipes/pipe.info?_id=";
		String pipeEnd = "' >View Results";
		String dateBegin = "Published on <span class='date''>";
		String dateEnd = "</span>";
		int begin;
		int end;
		String queryID;
		String temp;
		String line;
		
		// Each creator is looked up online at most once. Results persist in author_data.csv, and
		// loadAuthorData reloads them into this map on the next run.
		if(authors.containsKey(author)){
			return; // the author has already been added
		}
		
		// create a new object for the author
		AuthorData auth = new AuthorData(author);
		
		queryID = baseUrl + author +  suffixUrl;
		line = "";
		
		try {
			URL url = new URL(queryID);
			URLConnection conn = url.openConnection();
			// Requesting the output stream turns the HTTP request into a POST with an empty body.
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

			wr.flush();

			// Get the response
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			while ((temp = rd.readLine()) != null) {
				line += temp;
			}
			rd.close();
			wr.close();
		} catch (IOException e) {
			e.printStackTrace();
			return; // nothing is recorded, so a later pipe of the author asks again
		}
		
		// now extract information
		begin = line.indexOf(delimBase, 0);
		// If the search page lacks its marker, this fallback records the author anyway. The
		// author gets one pipe, and the current pipe becomes the earliest one.
		if(begin < 0) {
			// author not found ...something went wrong
			auth.setNumPipes(1);
			auth.setEyuid("unknown");
			auth.setEarliestPipe(current.getPipeID());
			auth.setEarliestPipeDate(current.getCreatetime());
			
			authors.put(author, auth);
			writeOneToAuthorFile(auth);
			
			return;
		}
		
		// The count sits between '(' and " results)". For example "(42 results)" gives 42. A
		// non-numeric count throws NumberFormatException out to initializePipeMetaData, and no row
		// is written for that pipe.
		begin = line.indexOf('(', begin);
		end = line.indexOf(delimEnd, begin);
		String numPipes = line.substring(begin+1, end);
		int pipes = Integer.parseInt(numPipes);
		
		auth.setNumPipes(pipes);
		
		begin = line.indexOf(eyuidBase, end);
		if(begin < 0) {
			// author not found ...something went wrong
			auth.setNumPipes(1);
			auth.setEyuid("unknown");
			auth.setEarliestPipe(current.getPipeID());
			auth.setEarliestPipeDate(current.getCreatetime());
			
			authors.put(author, auth);
			writeOneToAuthorFile(auth);
			
			return;
		}
		
		end = line.indexOf(eyuidEnd, begin);
		String eyuid = line.substring(begin + eyuidBase.length(), end);
		auth.setEyuid(eyuid);
		
		// now, need to iterate through all pages
		int pages = (int) Math.ceil(pipes/10.0);
		
		for(int i = 1; i <= pages; i++) {
			
			// compile the url
			String personURL = personBase + eyuid + personEnd + String.valueOf(i);
			
			// get the information
			line = "";
			try {
				URL url = new URL(personURL);
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

				// Get the response
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

				while ((temp = rd.readLine()) != null) {
					line += temp;
				}
				rd.close();
				wr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			

			// now get information from page, scanning it from its start
			end = 0;
			boolean hasMore = true;
			try{
				// read through the page
				while(hasMore) {
					begin = line.indexOf(pipeBegin, end);
					end = line.indexOf(pipeEnd, begin);
					
					// A result of -1 means no more pipe links on this page, which ends the loop.
					if(begin > 0) {
						String pipeExt = line.substring(begin + pipeBegin.length(), end);
						
						begin = line.indexOf(dateBegin, end);
						end = line.indexOf(dateEnd, begin);
						if(begin > 0 ) {
							String dateExt = line.substring(begin + dateBegin.length(), end);
							String[] dateTokens = dateExt.split("/");
							int month =  Integer.parseInt(dateTokens[0]) - 1; // months are zero-based
							int day = Integer.parseInt(dateTokens[1]);
							int year = Integer.parseInt(dateTokens[2]);
							// Date(year, month, day) counts years from 1900, so a two-digit year
							// gets 100 added. For example "10/7/09" gives month 9 (October,
							// zero-based), day 7 and year 109, which is 2009.
							year += 100; // correction to Date numbers
							Date date = new Date(year, month, day);
							
							// now compare with current earliest
							Date currentEarly = auth.getEarlyPipeDate();
							if(date.before(currentEarly)) {
								// update the earliest until then
								auth.setEarlyPipeDate(date);
								auth.setEarliestPipe(pipeExt);
							}
						} else {
							hasMore = false; // no date found for this pipe
						}
					} else {
						hasMore = false; // done processing the current page
					}
				}
			}catch(StringIndexOutOfBoundsException e) {
				// done processing this page
			}

			try {
				// Waits ten seconds before the next page request.
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		authors.put(author, auth);
		writeOneToAuthorFile(auth);
		System.out.println("Author " + author);
		return;
	}

	private static void loadFileList() {
		
		for(int i = 0; i < ids.size(); i++) {
			fileList.put(ids.get(i), 1);
		}
	}
	
	// populates heights
	public static Vector<Integer> getHeight(PipesConfiguration pc, Module m, Vector<Integer> heights, int height) {
		
		// A module with no sources ends a path, and the path length is recorded there. A module
		// reached by several paths is counted once per path. For example, _OUTPUT fed by A, which
		// is fed by B, records 3.
		if(m.sources.size() == 0) {
			heights.add(height);
			return heights;
		}
		
		for(int i = 0; i < m.sources.size(); i++) {
			getHeight(pc, pc.getModules().get(m.sources.get(i)),heights, height+1);
		}
		 
		return heights;
	}
	
	public static int treeHeight(PipesConfiguration pc) {
		
		// Height counts _OUTPUT as 1 and is 0 when there is no _OUTPUT module.
		Module m = pc.getModules().get("_OUTPUT");
		if(m == null) {
			return 0;
		}
		
		Vector<Integer> height = new Vector<Integer>();
		
		height = getHeight(pc, m, height, 1);
	
		int max = 0;
		for(int i = 0; i < height.size(); i++) {
			
			if(height.get(i) > max) {
				max = height.get(i);
			}
		}
		
		return max;
	}

	public static void populateMetaDataFromPC(PipeMetaData meta) {
		
		int set;
		PipesConfiguration pc = meta.getPc();
					
		// get the height
		int height = 0;
		pc.printProfile(height);

		meta.setHeight(height);
		
		// get the number of modules
		set = pc.getNumModules();
		meta.setModules(set);
		
		// get the wires
		set = pc.getNumWires();
		meta.setWires(set);
				
		// get the complexity
		set = pc.getComplexity();
		meta.setParameters(set);
		
		// get the subpipes
		set = pc.getSubpipes();
		meta.setInteriorModules(set);
				
		// get the hardParams
		set = pc.getFieldComputed();
		meta.setHardParams(set);
		
		//get the urls
		pc.populateUrls();
		meta.setUrls(pc.getUrls());
	
		// get advanced modules
		set = pc.getAdvancedModules();
		meta.setAdvancedModules(set);
	}
	
	
	private static void getCloneAndRunInformationForOne(PipeMetaData current, String id) {
		
		String base = "http://pipes.yahoo.com/pipes/pipe.info?_id=";
		String runsBase, clonesBase, clonesEnd, runsEnd, tagsBase, tagsEnd, sourceBase, sourceEnd;
		int begin, end;
		String queryID ;
		String temp;
		String line;
		String runs, clones, source, tags;
		
		 runsBase = "<li><span class=\"number\">";
		 clonesBase = "<li><span class=\"number\">";
		 clonesEnd = "</span> clones";
		 runsEnd = "</span> runs";
		 tagsBase = "<span id=\"mTagstoptagscount\">";
		 tagsEnd = "</span>";
		 sourceBase = "<span id=\"mSourcestoptagscount\">";
		 sourceEnd = "</span>";
			
		
		queryID = base + id;		
		line = "";
		
		 try {
				URL url = new URL(queryID);
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

				wr.flush();

				// Get the response
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

				while ((temp = rd.readLine()) != null) {
					line += temp;
				}
				rd.close();
				wr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		 
		 // extract information
		 begin = line.indexOf(runsBase, 0);
		 end = line.indexOf(runsEnd, begin);
		 runs = line.substring(begin + runsBase.length(), end);
		 
		 begin = line.indexOf(clonesBase, end);
		 end = line.indexOf(clonesEnd, begin);
		 clones = line.substring(begin + clonesBase.length(), end);
		 
		 // get number of tags
		try{
			 begin = line.indexOf(tagsBase, end);
			 end = line.indexOf(tagsEnd, begin);
			
			 // indexOf returns -1 when the marker is absent, so a missing tag count is recorded as
			 // zero tags.
			 if(begin > 0) {
				 tags = line.substring(begin + tagsBase.length(), end);
			 } else {
				 tags = "0";
			 }
		 } catch(StringIndexOutOfBoundsException e) {
			 tags = "0";
		 }
		 
		 // get number of sources
		 try{
			 begin = line.indexOf(sourceBase, end);
			 end = line.indexOf(sourceEnd, begin);
			 if(begin > 0) {
				 source = line.substring(begin + sourceBase.length(), end);
			 } else {
				 // "00" and "000" both parse to 0, so a missing source count is recorded as zero
				 // sources.
				 source = "00";
			 }
		 } catch(StringIndexOutOfBoundsException e) {
			 source = "000";
		 }
		 
		 System.out.println("Populated " + id);
		 current.setClones(Integer.parseInt(clones));
		 current.setRuns(Integer.parseInt(runs));

		 
		 current.setNumTags(Integer.parseInt(tags));
		 if(Integer.parseInt(tags) > 0) {
			 current.setHasTags(true);
		 } else {
			 current.setHasTags(false);
		 }
		 
		 current.setNumSources(Integer.parseInt(source));
		 
		 try {
			 // Each pipe's page request is followed by a ten-second pause before the next pipe is
			 // processed.
			 Thread.sleep(10000);
		 } catch (InterruptedException e) {
			e.printStackTrace();
		 }
	}

	ScrapeInformation() {
		ids = new Vector<String>();
		fileList	= new HashMap<String, Integer>();
		authors = new HashMap<String, AuthorData>();
	}

	/**
	 * Reads all values from the JSON file information
	 * and then populates the fields with the information.
	 */

	public static boolean populateMetaDataFromFile(String id, String fileContents, PipeMetaData meta){
		
		PipesConfiguration pc = new PipesConfiguration();
		
		String set;
		
		JSONTokener tok = new JSONTokener(fileContents);
		JSONObject pipe = new JSONObject();
		try {
			JSONObject json1 = new JSONObject(tok);
			
			if(json1.optJSONObject("pipe") != null){
				pipe = json1.getJSONObject("pipe");	
			} else {
				System.out.println(id + ": No Pipe Information");
				return false;
			}
						
			for (Iterator<String> it = pipe.keys(); it.hasNext();) {
				String key = it.next();
								
				// Nested objects are never handled as strings. Only "definition" is decoded, and
				// the others are skipped.
				if(pipe.optJSONObject(key) != null) {
					
					// get the pipe definition 
					if(key.equals("definition")) {
						JSONObject pipeDef = pipe.getJSONObject(key);
						pc = JSONDecoder.decodeString(pipeDef);
						// store the decoded configuration
						meta.setPc(pc);
					}
						
					continue;
				}
				
				if(pipe.optString(key) != null) {
					set = pipe.getString(key).toString();
					if(key.equals("creatorid")) {
						meta.setCreatorid(set);
						
					}else if(key.equals("id")) {
						meta.setPipeID(set);
						
					}else if(key.equals("modified")) {					
						// A non-numeric value throws NumberFormatException, which is not a
						// JSONException and reaches the caller.
						meta.setModified(Integer.valueOf(set));
						
					}else if(key.equals("description")) {
						meta.setDescription(set);
						meta.setDescription_length(set.length());
						
					}else if(key.equals("modifiedtime")) {					
						meta.setModifiedtime(set);
						
					}else if(key.equals("createtime")) {
						meta.setCreatetime(set);
						
					}else if(key.equals("name")) {
						meta.setName(set);
						
					}else if(key.equals("pubtime")) {				
						meta.setPubtime(set);
					}else if(key.equals("params")) {
						// Preconditions are counted by occurrences of the delimiter. For example
						// "a<input name=x<input name=y" splits into 3 pieces, giving 2.
						String delim = "<input name=";
						String []split = set.split(delim);
						
						// size-1 instances of the delimiter 
						meta.setPreconditions(split.length-1);	
					}
					
				} else {
					
					System.out.println(key);
					// not yet parsed
				}
				
			} 
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
				
		return true;
	}

	/**
	 * Process a list of txt files from the corpus directory.
	 * @param num number of files to read, or all files if negative
	 * @param external whether to return the ids instead of storing them
	 */
	
	public static Vector<String> loadPipeIDsFromDirectory(int num, boolean external) {
			
		File dir = new File("corpus");
		Vector<String> temp = new Vector<String>();
		
		String[] children = dir.list();

		int len = 0;
		// A negative num reads every entry, and so does a num past the entry count. File.list
		// gives no particular order.
		if(num < 0) {
			len = children.length;
		}else {
			len = Math.min(num, children.length);
		}
		
		String id;
		for (int i = 0; i < len; i++) {
			
			// Get filename of file or directory
			id = extractIDFromFileName(children[i]);
			// Entries without ".txt" still use up one of the num slots, so fewer than num ids may
			// be loaded.
			if(!id.equals("")){
				// When not external, ids go into the static vector and the returned vector stays
				// empty.
				if(!external) {
					ids.add(id);
				}else {
					temp.add(id);
				}
			}
		}
		
		if(!external) {
			System.out.println("Total: " + ids.size());
		}
		
		return temp;
	}
	
	/**
	 * Strip all data from the file name that is unrelated to the id.
	 * @param fileName
	 * @return
	 */
	
	private static String extractIDFromFileName(String fileName) {
		
		String id = "";
		// avoid .DS or similar files
		try{
			// For example "abc.txt" gives "abc". A name without ".txt" makes substring throw,
			// leaving "" so the caller skips it.
			int index = fileName.indexOf(".txt");
			id = fileName.substring(0, index);
		} catch (StringIndexOutOfBoundsException e) {
			System.out.println("Error with:  " + fileName);
		}
		
		return id;
	}
	
}
