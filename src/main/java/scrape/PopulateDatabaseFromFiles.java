/*
 * Loads scraped pipe and author data from CSV files and per-pipe text files into a MySQL database
 * through JDBC. run opens one static connection, picks one loader by its level constant, then
 * closes the connection in a finally block; every SQL call here uses that shared conn, so
 * getConnection must run before any loader or insert helper. The description path fills four
 * static maps keyed by pipe id, then insertUrls reads urlmap and fills urlcount, which insertPipes
 * later reads. Each loader reads a file line by line and sends each record to an insert or update
 * statement, and most failures are printed rather than thrown.
 */
package scrape;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class PopulateDatabaseFromFiles {
	/**
	 * Maps keyed by pipe id, filled by loadDescriptionData; they are created only in the
	 * DESCRIPTION branch of run, so the helpers that read them need that branch to have run first.
	 */
	static Map<String, String> names, descriptions, urlmap;
	/**
	 * Pipe id to the number of space-split tokens in its url field, written by insertUrls and read
	 * by insertPipes.
	 */
	static Map<String, Integer> urlcount;
	/**
	 * Shared connection set by getConnection and used by every statement in this class.
	 */
	static Connection conn;
	/**
	 * Level codes for run; each value selects exactly one loader, and any other value loads
	 * nothing.
	 */
	public static final int AUTHOR = 1;
	public static final int STRUCTURES = 2;
	public static final int DESCRIPTION = 3;
	public static final int PIPES = 4;

	public static void main(String[] args) {
		run(PIPES);
	}

	public static void run(int level) {
		// The finally block closes the connection whether or not the chosen loader succeeds.
		try {
			getConnection();

			// Load the author data from CSV files into the database
			if (level == AUTHOR) {
				loadAuthorData();
			}
			// Load the pipe structures from the corpus files into the
			// database
			else if (level == STRUCTURES) {
				loadPipeStructures();
			}
			// Load the pipe descriptions and names from the CSV files
			else if (level == DESCRIPTION) {
				// Fresh maps are made on each DESCRIPTION run, because loadDescriptionData and
				// insertUrls write into them.
				names = new HashMap<String, String>();
				urlmap = new HashMap<String, String>();
				descriptions = new HashMap<String, String>();
				urlcount = new HashMap<String, Integer>();
				loadDescriptionData();
			} else if (level == PIPES) {
				loadPipeData();
			}
		} 
		finally {
			try {
				// Close database connection
				conn.close();
				System.out.println("Connection Closed");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Connects to the database and stores the connection in {@code conn}.
	 */
	public static void getConnection() {

		try {
			// Initialize database connection
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			String url = "jdbc:mysql://db.example/pipesdb";
			conn = DriverManager.getConnection(url, System.getProperty("pipes.dbuser", "dbuser"), System.getProperty("pipes.dbpassword", "PASSWORD"));
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void loadPipeStructures() {
		FileInputStream fstream = null;
		DataInputStream in = null;
		BufferedReader br = null;
		String folder = "corpus/";
		String ext = ".txt";
		String line, file = "";
		Vector<String> loaded = ScrapeInformation.loadPipeIDsFromDirectory(-1,
				true);

		// The loop begins at index 3146, so entries before that index in the loaded id list are
		// not read.
		for (int i = 3146; i < loaded.size(); i++) {
			String pipeid = loaded.get(i);
			file = folder + pipeid + ext;

			try {
				fstream = new FileInputStream(file);
				in = new DataInputStream(fstream);
				br = new BufferedReader(new InputStreamReader(in));

				// Keep reading each line of the file until you have everything
				String structure = "";
				// readLine drops line terminators, so structure holds the file's lines joined with
				// no newlines between them.
				while ((line = br.readLine()) != null) {
					structure += line;
				}

				// One PipeStructure row per pipe id; a failing insert is caught by the generic
				// handler, printed, and the loop moves on to the next id.
				PreparedStatement pre = conn
						.prepareStatement("INSERT INTO PipeStructure (id, pipe) VALUES(?,?);");
				pre.setString(1, pipeid);
				pre.setString(2, structure);
				pre.execute();
				pre.close();

				System.out.println("Loaded " + pipeid);

			} catch (FileNotFoundException e) {
				System.out.println("No Author File");
			} catch (IOException e) {
				System.out.println("Error reading line in author file");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (br != null)
						br.close();
					if (in != null)
						in.close();
					if (fstream != null)
						fstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void loadDescriptionData() {
		FileInputStream fstream;
		DataInputStream in;
		BufferedReader br;
		String line;
		String authorFile = "csv/data_x_100509_desc.csv";
		String pipe = "";

		try {
			fstream = new FileInputStream(authorFile);
			in = new DataInputStream(fstream);
			br = new BufferedReader((new InputStreamReader(in)));

			while ((line = br.readLine()) != null) {

				// A limit of five pieces keeps any commas in the quoted name and description
				// inside pieces[4]. Example: p1, 2, u1 u2, 5, "Hello", 3, "abc", splits into p1,
				// 2, u1 u2, 5 and "Hello", 3, "abc", .
				String[] pieces = line.split(", ", 5);
				pipe = pieces[0];
				if (pipe.equals("gs3JG2TE3BGJUwVkzKky6g")) {
				}

				// Line format: id, url count, urls, name length, "name", description length, "description"
				int desclen = Integer.parseInt(pieces[1].trim());
				urlmap.put(pipe, pieces[2]);
				int sizename = Integer.parseInt(pieces[3].trim());
				String restofline = pieces[4];

				// The name is the sizename characters after the opening quote; for "Hello", 3,
				// "abc", with sizename 5 this is substring(1, 6), giving Hello.
				String name = restofline.substring(1, sizename+1);
				
				names.put(pipe, name);
		
				// The search starts at index sizename, so commas earlier in the quoted name are
				// skipped; in the example it finds the comma at index 7, leaving  3, "abc", for
				// the description split.
				int begin = restofline.indexOf(',', sizename);
				int index = restofline.length();
				restofline = restofline.substring(begin + 1, index);		
			
				pieces = restofline.split(", ", 2);
				int sizedescr = Integer.parseInt(pieces[0].trim());
				restofline = pieces[1];
			
				// Descriptions may span several lines; append lines until the closing quote
				while(restofline.length() <= sizedescr && !restofline.endsWith("\", ")){
					restofline += br.readLine();
					sizedescr--;
				}
				
				// Removing the opening quote and the trailing quote, comma and space leaves the
				// description; "abc",  of length 7 gives substring(1, 4), which is abc, matching
				// sizedescr 3.
				String descr = restofline.substring(1, restofline.length() - 3);
				// A length mismatch is only reported, and the description is still stored.
				if (sizedescr != descr.length())
					System.out.println("Bad Description on " + pipe + " " + sizedescr + "!=" + descr.length());		
				descriptions.put(pipe, descr);
			
			}
			br.close();

		} catch (FileNotFoundException e) {
			System.out.println("No Author File");
		} catch (IOException e) {
			System.out.println("Error reading line in author file");
		} catch (Exception e) {
			// Any parse failure prints the id of the current record and stops reading the rest of
			// the file, but the counts are still printed and insertUrls still runs.
			System.out.println(pipe);
			e.printStackTrace();
		}
		
		System.out.println("urlmap: " + urlmap.size());
		System.out.println("description: " + descriptions.size());
		System.out.println("names: " + names.size());
		// Only URLs are written here; insertPipes and insertDescriptions are not called on this
		// path.
		insertUrls();
	}

	public static void loadPipeData() {
		FileInputStream fstream;
		DataInputStream in;
		BufferedReader br;
		String line;
		String authorFile = "csv/data_x_100509.csv";

		try {
			fstream = new FileInputStream(authorFile);
			in = new DataInputStream(fstream);
			br = new BufferedReader((new InputStreamReader(in)));
			// The first line is read and discarded as a header row before records are processed.
			line = br.readLine();

			while ((line = br.readLine()) != null) {
				insertPipe(line);
			}
			br.close();

		} catch (FileNotFoundException e) {
			System.out.println("No Author File");
		} catch (IOException e) {
			System.out.println("Error reading line in author file");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadAuthorData() {
		FileInputStream fstream;
		DataInputStream in;
		BufferedReader br;
		String line;
		String authorFile = "csv/author_data.csv";

		try {
			fstream = new FileInputStream(authorFile);
			in = new DataInputStream(fstream);
			br = new BufferedReader((new InputStreamReader(in)));

			while ((line = br.readLine()) != null) {
				insertAuthor(line);
			}
			br.close();

		} catch (FileNotFoundException e) {
			System.out.println("No Author File");
		} catch (IOException e) {
			System.out.println("Error reading line in author file");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public static void insertPipes(){
		// Each key is caught separately, so a key with no urlcount entry throws when its count is
		// unboxed, is printed, and the loop goes on.
		Iterator<String> it = names.keySet().iterator();
		
		while (it.hasNext()) {
			try {
				String key = it.next();
				String value = names.get(key);

				PreparedStatement pre = conn
						.prepareStatement("INSERT INTO Pipes (id, name, urls) VALUES(?,?,?);");
				pre.setString(1, key);
				pre.setString(2, value);
				pre.setInt(3, urlcount.get(key));
				pre.execute();			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	
	public static void insertDescriptions(){
		Iterator<String> it = descriptions.keySet().iterator();
		
		// The try wraps the whole loop, so the first failing insert stops all remaining
		// descriptions.
		try {
			while (it.hasNext()) {
				String key = it.next();
				String value = descriptions.get(key);

				PreparedStatement pre = conn
						.prepareStatement("INSERT INTO PipeDescription (id, descr) VALUES(?,?);");
				pre.setString(1, key);
				pre.setString(2, value);
				pre.execute();			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void insertUrls(){
		Iterator<String> it = urlmap.keySet().iterator();
		
		try {
			while (it.hasNext()) {
				String key = it.next();
				String value = urlmap.get(key);
				// Splitting on single spaces counts empty tokens: u1  u2 gives three tokens but
				// two rows, and an empty field counts 1 with no rows.
				String[] urls = value.split(" ");
				
				// The count is stored before any insert, so it is recorded even when a later
				// insert for this key fails.
				urlcount.put(key, urls.length);
				for (int i = 0; i < urls.length; i++){
					if (urls[i].length() > 0){
						PreparedStatement pre = conn
							.prepareStatement("INSERT INTO PipeUrls (id, url) VALUES(?,?);");
						pre.setString(1, key);
						pre.setString(2, urls[i]);
						pre.execute();	
					}		
				}			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void insertPipe(String line) {
		// Fields are split on every comma, so the line needs at least 22 tokens; a shorter line
		// throws out of this method and ends loadPipeData's loop.
		String[] tokens = line.split(",");
		String id = tokens[0].trim();
		String isCloned = tokens[1].trim();
		String clones = tokens[2].trim();
		String description = tokens[3].trim();
		String name = tokens[4].trim();
		String numTags = tokens[5].trim();
		String loops = tokens[6].trim();
		String preconditions = tokens[7].trim();
		String creator = tokens[8].trim().trim();
		String wasModified = tokens[9].trim();
		String modifiedDate = tokens[10].trim();
		String hasDescription = tokens[11].trim();
		String createDate = tokens[12].trim();
		String pubDate = tokens[13].trim();
		String modules = tokens[14].trim();
		String params = tokens[15].trim();
		String hardParams = tokens[16].trim();
		String subpipes = tokens[17].trim();
		String wires = tokens[18].trim();
		String advanced = tokens[19].trim();
		String condCount = tokens[20].trim();
		String loopCount = tokens[21].trim();

		System.out.println(id);

		try {
			PreparedStatement pre = conn
					.prepareStatement("SELECT * FROM Pipes where id=?;");
			pre.setString(1, id);

			ResultSet result = pre.executeQuery();

			// No row for this id means insert; otherwise update. The insert stores urls as -1 and
			// an empty name, and the update never writes those two columns.
			if (!result.first()){
				pre.close();
				pre = conn
						.prepareStatement("INSERT INTO Pipes (id, cloned, clones, urls, name, tags, precons, author, modified, moddate, createdate, pubdate, modules, params, hardparams, subpipes, wires, advanced) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
				pre.setString(1, id);
				// Any value other than the exact text false is stored as 1.
				if (isCloned.equals("false"))
					pre.setInt(2, 0);
				else
					pre.setInt(2, 1);
				// A non-numeric field throws NumberFormatException, which this method's
				// SQLException handler does not catch, so it reaches loadPipeData and stops the
				// file.
				pre.setInt(3, Integer.parseInt(clones));
				pre.setInt(4, -1);
				pre.setString(5, "");
				pre.setInt(6, Integer.parseInt(numTags));
				pre.setInt(7, Integer.parseInt(preconditions));
				pre.setString(8, creator);
				pre.setInt(9, Integer.parseInt(wasModified));
				pre.setDate(10, new Date(getDateInMillis(modifiedDate)));
				pre.setDate(11, new Date(getDateInMillis(createDate)));
				pre.setDate(12, new Date(getDateInMillis(pubDate)));
				pre.setInt(13, Integer.parseInt(modules));
				pre.setInt(14, Integer.parseInt(params));
				pre.setInt(15, Integer.parseInt(hardParams));
				pre.setInt(16, Integer.parseInt(subpipes));
				pre.setInt(17, Integer.parseInt(wires));
				pre.setInt(18, Integer.parseInt(advanced));
				pre.execute();
				pre.close();
			}
			else{
				pre.close();
				pre = conn
						.prepareStatement("UPDATE Pipes SET cloned=?, clones=?, tags=?, precons=?, author=?, modified=?, moddate=?, createdate=?, pubdate=?, modules=?, params=?, hardparams=?, subpipes=?, wires=?, advanced=? WHERE id=?;");
				if (isCloned.equals("false"))
					pre.setInt(1, 0);
				else
					pre.setInt(1, 1);
				pre.setInt(2, Integer.parseInt(clones));
				pre.setInt(3, Integer.parseInt(numTags));
				pre.setInt(4, Integer.parseInt(preconditions));
				pre.setString(5, creator);
				pre.setInt(6, Integer.parseInt(wasModified));
				pre.setDate(7, new Date(getDateInMillis(modifiedDate)));
				pre.setDate(8, new Date(getDateInMillis(createDate)));
				pre.setDate(9, new Date(getDateInMillis(pubDate)));
				pre.setInt(10, Integer.parseInt(modules));
				pre.setInt(11, Integer.parseInt(params));
				pre.setInt(12, Integer.parseInt(hardParams));
				pre.setInt(13, Integer.parseInt(subpipes));
				pre.setInt(14, Integer.parseInt(wires));
				pre.setInt(15, Integer.parseInt(advanced));
				pre.setString(16, id);
				pre.execute();
				pre.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Expects yyyy-mm-dd hh:mm with optional seconds: 2009-05-10 14:30:00 sets 2009, month 4, day
	 * 10, 14:30, since Calendar months start at zero. Seconds and milliseconds keep the current
	 * clock's values, and the default time zone applies.
	 */
	public static long getDateInMillis(String date) {
		long millis = 0;
		Calendar c = Calendar.getInstance();
		String[] d = date.split("-");
		String[] d2 = d[2].split(" ");
		String[] t = d2[1].split(":");

		c.set(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1,
				Integer.parseInt(d2[0]), Integer.parseInt(t[0]),
				Integer.parseInt(t[1]));
		millis = c.getTimeInMillis();

		return millis;
	}

	public static void insertAuthor(String line) {
		Calendar c = Calendar.getInstance();

		String[] tokens = line.split(",");
		String id = tokens[0];

		System.out.println(id);

		if (id.equals("sampleauthor#en"))
			System.out.println("Start debugging");

		AuthorData data = new AuthorData(id);

		String eyuid = tokens[1];
		int numPipes = Integer.parseInt(tokens[2]);
		String earliest = tokens[3];
		String earliestDate = tokens[4];
		try {
			PreparedStatement pre = conn
					.prepareStatement("INSERT INTO PipesAuthor (author, eyuid, numpipes, earliest, startdate) VALUES(?,?,?,?,?);");
			long millis = 0;

			// The literal none stores the current time as the start date.
			if (earliestDate.equals("none")) {
				c = Calendar.getInstance();
				millis = c.getTimeInMillis();
			} else {
				// Fewer than three slash-separated parts means a dash date: 2008-03-15 10:00 sets
				// 2008, month 2, day 15. Otherwise 3/15/08 10:00 is read as month, day, and
				// two-digit year plus 2000, giving the same date. The time of day stays at the
				// current time in both cases.
				String[] d = earliestDate.split("/");

				// Dates come either as yyyy-mm-dd or as mm/dd/yy
				if (d.length < 3) {
					d = earliestDate.split("-");
					String[] d2 = d[2].split(" ");
					c.set(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1,
							Integer.parseInt(d2[0]));
				} else {
					String[] d2 = d[2].split(" ");
					c.set(Integer.parseInt(d2[0]) + 2000,
							Integer.parseInt(d[0]) - 1, Integer.parseInt(d[1]));
				}
				millis = c.getTimeInMillis();
			}
			pre.setString(1, id);
			pre.setString(2, eyuid);
			pre.setInt(3, numPipes);
			pre.setString(4, earliest);
			pre.setDate(5, new Date(millis));
			pre.execute();
		} catch (SQLIntegrityConstraintViolationException e) {
			System.out.println("Already populated");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
