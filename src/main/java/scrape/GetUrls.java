/*
 * Crawls paged JSON search results of a pipe-sharing site and mirrors each listed pipe into a
 * MySQL database through one static connection. getConnection must run first, because every
 * database method reads the shared conn field. runScraper searches once per source domain; it
 * inserts pipes it has not seen (metadata, description, URLs, structure, tags and modules) and
 * sets the touse flag on known ones. reGrabStructures refreshes only pipes whose stored structure
 * contains a given marker. Pipe structure is fetched through GetAJAX and turned into metadata by
 * ScrapeInformation before any row is written.
 */
package scrape;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetUrls {
	/**
	 * Running total of search items seen, shared by both iterateOverPages overloads and never
	 * reset, so within one run it keeps counting across pages and across source domains.
	 */
	private static int count = 0;
	/**
	 * When true, most writers build their statements but skip execute and the log line.
	 * updateStructure and insertStructure do not check it.
	 */
	private static boolean DEBUG = false;
	/**
	 * Shared connection set by getConnection. It stays null if the first connect attempt fails.
	 */
	private static Connection conn;
	private static String[] modules = {"count", "createrss", "csv", "datebuilder", "dateformat", "dateinput", "feedautodiscovery", 
		"fetch", "fetchdata", "ca", "fetchpage", "fetchsitefeed", "filter", "flickr", "foreach", "foreachannotate", 
		"gbase", "geotag", "itembuilder", "locationbuilder", "locationinput", "loop", "numberinput", "privateinput",
		"privatestring", "regex", "rename", "reverse", "rssitembuilder", "shortcuts", "simplemath", "sort", "split", 
		"strconcat", "stringtokenizer", "strregex", "strreplace", "subelement", "subpipe", "substr", "tail", 
		"termextraction", "textinput", "translate", "translatestring", "truncate", "union", "uniq", "urlbuilder", 
		"urlinput", "webservice", "ylocal", "yql", "ysearch"};
	/**
	 * Each domain is appended to the source search query, giving one 101-page search per entry in
	 * runScraper.
	 */
	private static String[] sources = {"feedburner.com", "yahoo.com", "feeds.feedburner.com", 
		"google.com", "flickr.com",  "api.flickr.com", 
		"blogspot.com", "search.yahoo.com", "twitter.com", 
		"news.google.com", "api.search.yahoo.com", "technorati.com", "wordpress.com", 
		"news.search.yahoo.com", "feeds2.feedburner.com", "maps.yahoo.com", "gws.maps.yahoo.com", "craigslist.org", 
		"del.icio.us", "live.com", "digg.com", "nytimes.com", "blogsearch.google.com", "youtube.com", 
		"newsrss.bbc.co.uk", "cnn.com", "bloglines.com", 
		"search.twitter.com", "search.live.com", "rss.cnn.com", "api.technorati.com", 
		"feeds.technorati.com", "news.yahoo.com", "sports.yahoo.com", "delicious.com", "feeds.delicious.com", 
		"findory.com", "shortcuts.yahoo.com", "rss.findory.com", "pipes.yahoo.com"};

	public static void main(String[] args) {
		// Runs only the structure refresh; runScraper is not called from here.
		reGrabStructures();
	}

	public static void reGrabStructures() {
		// Ids of pipes whose stored structure contains the marker text; only these pipes are
		// refreshed while the search pages are walked.
		Vector<String> ids = new Vector<String>();
		try {
			getConnection();
			PreparedStatement pre = conn.prepareStatement("select Pipes.id from PipeStructure JOIN Pipes where " +
					"PipeStructure.id = Pipes.id AND LOCATE('uncompressed/chunked', PipeStructure.pipe) > 0;");
			ResultSet result = pre.executeQuery();
			while (result.next()) {
				ids.add(result.getString("id"));
			}
			String base = "http://pipes.yahoo.com/pipes/search?q=My+Digg%2C+del.icio.us%2C+Reddit%2C+Slashdot+mashup&x=0&y=0&page=";
			// Starts at page 1 and refreshes each listed pipe whose id is in ids. The connection
			// is left open afterwards.
			iterateOverPages(base, 1, ids);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void runScraper() {
		String base = "http://pipes.yahoo.com/pipes/search?r=source:";
		try {
			// This will load the MySQL driver, each DB has its own driver
			getConnection();
			for (int i = 0; i < sources.length; i++) {					
				// For example, "flickr.com" gives a base ending in "source:flickr.com&page=", to
				// which iterateOverPages appends the page number.
				String b = base + sources[i] + "&page=";
				iterateOverPages(b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the shared connection after all sources, so any later database call needs
			// getConnection again.
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public static void getConnection() {
		try {
			// Loads and instantiates the MySQL JDBC driver class so DriverManager can match the
			// jdbc:mysql URL.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			String url = "jdbc:mysql://db.example/pipesdb";
			// Credentials come from the pipes.dbuser and pipes.dbpassword system properties, with
			// the given defaults when they are unset.
			conn = DriverManager.getConnection(url, System.getProperty("pipes.dbuser", "DB_USER"), System.getProperty("pipes.dbpassword", "DB_PASSWORD"));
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

	public static void testdatabaseContains(boolean valid) {
		getConnection();
		if (valid) {
			databaseContains("4512f4a275bc654fdc02e6ac50ca628f");
		}
		else {
			databaseContains("hello");
		}
	}

	public static boolean databaseContains(String pipeid) {
		try {
			PreparedStatement pre = conn.prepareStatement("SELECT * FROM Pipes where id=?;");
			pre.setString(1, pipeid);
			ResultSet result = pre.executeQuery();
			// first() is true if the query returned at least one row for this id. A database error
			// also gives false, so callers treat the pipe as absent.
			if (result.first()) {
				return true;
			}
			else {
				return false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean databaseStructureContains(String pipeid) {
		try {
			PreparedStatement pre = conn.prepareStatement("SELECT * FROM PipeStructure where id=?;");
			pre.setString(1, pipeid);
			ResultSet result = pre.executeQuery();
			if (result.first()) {
				return true;
			}
			else {
				return false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void updateEntry(JSONObject obj, String pipeid) {
		try {
			// A missing "favorited" key throws JSONException before anything is written.
			int favorited = obj.getInt("favorited");
			PreparedStatement pre = conn.prepareStatement("UPDATE Pipes SET favorited=? where id=?;");
			pre.setInt(1, favorited);
			pre.setString(2, pipeid);
			if (!DEBUG) {
				pre.execute();
				System.out.println("Updated Pipes with " + pipeid);
			}	

			// Get all the Sources, Tags and Module information
			JSONObject categories = obj.getJSONObject("categories");	
			if (categories != null) {
				// This local array hides the static sources field within the block.
				JSONArray sources = categories.optJSONArray("sources");
				if (sources != null) {
					// The Pipes update statement is closed and pre is reused for each insert in
					// turn. The final close further down closes whichever statement was prepared
					// last.
					pre.close();
					pre = conn.prepareStatement("INSERT INTO PipeUrls (id, url) VALUES(?,?);");
					pre.setString(1, pipeid);

					PreparedStatement test = conn.prepareStatement("SELECT * FROM PipeUrls where id=? and url=?;");
					test.setString(1, pipeid);
					// The existence check runs before each insert, so a repeated value in one
					// array is stored once: for ["a","a"] the first "a" is inserted and the second
					// finds that row. In DEBUG mode nothing is inserted, so neither would be
					// found.
					for (int i = 0; i < sources.length(); i++) {
						String temp = sources.getString(i);
						test.setString(2, temp);
						ResultSet result = test.executeQuery();
						// Insert only when the pair is not stored yet
						if (!result.first()) {
							pre.setString(2, temp);
							if (!DEBUG) {
								pre.execute();
								System.out.println("Inserted PipeUrls with " + pipeid + " " + temp);
							}
						}
					}
					test.close();
				}
				JSONArray tags = categories.optJSONArray("tags");
				if (tags != null) {
					pre.close();
					pre = conn.prepareStatement("INSERT INTO PipeTags (id, tag) VALUES(?,?);");
					pre.setString(1, pipeid);

					PreparedStatement test = conn.prepareStatement("SELECT * FROM PipeTags where id=? and tag=?;");
					test.setString(1, pipeid);
					for (int i = 0; i < tags.length(); i++) {
						String temp = tags.getString(i);
						test.setString(2, temp);
						ResultSet result = test.executeQuery();
						// Insert only when the pair is not stored yet
						if (!result.first()) {
							pre.setString(2, temp);
							if (!DEBUG) {
								pre.execute();
								System.out.println("Inserted PipeTags with " + pipeid + " " + temp);
							}
						}				
					}
					test.close();
				}
				// This block reads the key "module" (singular) and its local array hides the
				// static modules field.
				JSONArray modules = categories.optJSONArray("module");
				if (modules != null) {
					pre.close();
					pre = conn.prepareStatement("INSERT INTO PipeModules (id, module) VALUES(?,?);");
					pre.setString(1, pipeid);

					PreparedStatement test = conn.prepareStatement("SELECT * FROM PipeModules where id=? and module=?;");
					test.setString(1, pipeid);
					for (int i = 0; i < modules.length(); i++) {
						String temp = modules.getString(i);
						test.setString(2, temp);
						ResultSet result = test.executeQuery();
						// Insert only when the pair is not stored yet
						if (!result.first()) {
							pre.setString(2, temp);
							if (!DEBUG) {
								pre.execute();
								System.out.println("Inserted PipeModules with " + pipeid + " " + temp);
							}
						}
					}	
					test.close();
				}
			}
			pre.close();
		} catch (SQLException e) {
			System.out.println("Error inserting entry into Tags OR Modules " + pipeid);
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void updateEntryWithNewStructure(JSONObject obj, String pipeid) {
		try {
			// Only the favorited count is rewritten; no other Pipes column or category table is
			// touched.
			int favorited = obj.getInt("favorited");
			PreparedStatement pre = conn.prepareStatement("UPDATE Pipes SET favorited=? where id=?;");
			pre.setInt(1, favorited);
			pre.setString(2, pipeid);
			if (!DEBUG) {
				pre.execute();
				System.out.println("Updated Pipes with " + pipeid);
			}	
		} catch (SQLException e) {
			System.out.println("Error inserting entry into Tags OR Modules " + pipeid);
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void updateEntryForToUse(String pipeid) {
		try {
			PreparedStatement pre = conn.prepareStatement("UPDATE Pipes SET touse=? where id=?;");
			// Marks an existing pipe row with touse = 1.
			pre.setInt(1, 1);
			pre.setString(2, pipeid);
			if (!DEBUG) {
				pre.execute();
				System.out.println("Updated Pipes for touse: " + pipeid);
			}
		} catch (SQLException e) {
			System.out.println("Error inserting entry into Tags OR Modules " + pipeid);
			e.printStackTrace();
		}
	}

	// Expects dates like "yyyy-MM-dd HH:mm:ss"; falls back to the current time
	public static long getDateInMillis(String date) {
		long millis = 0;
		Calendar cal = Calendar.getInstance();
		try {
			// Trace of "2009-03-15 10:42:07": d is ["2009","03","15 10:42:07"], d2 is
			// ["15","10:42:07"], t is ["10","42","07"], giving cal.set(2009, 2, 15, 10, 42).
			String [] d = date.split("-");
			String [] d2 = d[2].split(" ");
			String [] t = d2[1].split(":");
			// Calendar months start at 0, hence the minus one. Seconds and milliseconds are not
			// set, so they keep the values of the current time.
			cal.set(Integer.parseInt(d[0]), (Integer.parseInt(d[1])-1), 
					Integer.parseInt(d2[0]), Integer.parseInt(t[0]), Integer.parseInt(t[1]));
		} catch (Exception e) {
			System.out.println("Error parsing date " + date);
			cal = Calendar.getInstance();
		}
		finally {
			// Runs on both paths, so the result is the parsed time or the time of the fallback
			// Calendar.
			millis = cal.getTimeInMillis();
		}
		return millis;
	}

	public static void updateEntryIntoPipes(JSONObject obj, String pipeid) {
		PipeMetaData pipe = new PipeMetaData(pipeid);
		try {
			// A pipe without a "tags" array counts as having zero tags.
			JSONArray tags = obj.optJSONArray("tags");
			int numTags;
			if (tags == null) {
				numTags = 0;
			}
			else {
				numTags = tags.length();
			}
			// A missing title, clones or favorited key throws JSONException, which aborts the
			// method before any fetch or write.
			String name = obj.getString("title");
			int clones = obj.getInt("clones");
			int favorited = obj.getInt("favorited");
			String pipeContents = "";
			try {
				// The cookie and crumb are set on GetAJAX before each fetch because getAJAX is
				// called right after them.
				GetAJAX.setCookie("SESSION_COOKIE_PLACEHOLDER");
				GetAJAX.setCrumb("CRUMB_PLACEHOLDER");
				pipeContents = GetAJAX.getAJAX(pipeid);
			} catch (Exception e) {
				System.out.println("Error getting Pipe Structure " + pipeid);
				e.printStackTrace();
				// A failed fetch leaves the database untouched for this pipe.
				return;
			}
			// Fill the metadata from the fetched pipe contents
			boolean success = ScrapeInformation.populateMetaDataFromFile(pipeid, pipeContents, pipe);
			if (!success) {
				return; // we couldn't parse it so return
			}
			// Populate our metadata from the new results
			ScrapeInformation.populateMetaDataFromPC(pipe);
			PreparedStatement pre = conn.prepareStatement("UPDATE Pipes SET cloned=?, clones=?, urls=?, name=?, tags=?, precons=?, author=?, modified=?, moddate=?, createdate=?, pubdate=?, modules=?, params=?, hardparams=?, subpipes=?, wires=?, advanced=?, touse=?, favorited=? ".concat(" WHERE id=?;"));
			// The boolean cloned flag is stored as 0 or 1.
			if (!pipe.isCloned()) {
				pre.setInt(1, 0);
			}
			else {
				pre.setInt(1, 1);
			}
			pre.setInt(2, clones);
			pre.setInt(3, pipe.getUrls());
			pre.setString(4, name);
			pre.setInt(5, numTags);
			pre.setInt(6, pipe.getPreconditions());
			pre.setString(7, pipe.getCreatorid());
			pre.setInt(8, pipe.getModified());

			// If a date can't be parsed the current time is stored
			pre.setDate(9, new Date(getDateInMillis(pipe.getModifiedtime())));
			pre.setDate(10, new Date(getDateInMillis(pipe.getCreatetime())));
			pre.setDate(11, new Date(getDateInMillis(pipe.getPubtime())));

			pre.setInt(12, pipe.getModules());
			pre.setInt(13, pipe.getParameters());
			pre.setInt(14, pipe.getHardParams());
			pre.setInt(15, pipe.getInteriorModules());
			pre.setInt(16, pipe.getWires());
			pre.setInt(17, pipe.getAdvancedModules());
			// Refreshing a pipe also marks it with touse = 1.
			pre.setInt(18, 1);
			pre.setInt(19, favorited);
			pre.setString(20, pipeid);
			if (!DEBUG) {
				pre.execute();
				System.out.println("Updated All Params in Pipes for " + pipeid);
			}
			// Runs after the Pipes update and overwrites the stored structure with the freshly
			// fetched text, even in DEBUG mode.
			updateStructure(pipeid, pipeContents);
		} catch (SQLException e) {
			System.out.println("Error inserting entry into Pipes " + pipeid);
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void insertEntry(JSONObject obj, String pipeid) {
		PipeMetaData pipe = new PipeMetaData(pipeid);
		try {
			///// Proceed with inserting into Pipes ////
			JSONArray tags = obj.optJSONArray("tags");
			int numTags;
			if (tags == null) {
				numTags = 0;
			}
			else {
				numTags = tags.length();
			}
			String name = obj.getString("title");
			int clones = obj.getInt("clones");
			// The steps up to the fetch match updateEntryIntoPipes, except that favorited is not
			// read here.
			String pipeContents = "";
			try {
				GetAJAX.setCookie("SESSION_COOKIE_PLACEHOLDER");

				GetAJAX.setCrumb("CRUMB_PLACEHOLDER");
				pipeContents = GetAJAX.getAJAX(pipeid);
			} catch (Exception e) {
				System.out.println("Error getting Pipe Structure " + pipeid);
				e.printStackTrace();
				return;
			}
			// Fill the metadata from the fetched pipe contents
			boolean success = ScrapeInformation.populateMetaDataFromFile(pipeid, pipeContents, pipe);
			if (!success) {
				return; // we couldn't parse it so return
			}
			// Populate our metadata from the new results
			ScrapeInformation.populateMetaDataFromPC(pipe);

			// No favorited column is inserted; updateEntry at the end sets it with an UPDATE,
			// which needs this row to exist first.
			PreparedStatement pre = conn.prepareStatement("INSERT INTO Pipes (id, cloned, clones, urls, name, tags, precons, author, modified, moddate, createdate, pubdate, modules, params, hardparams, subpipes, wires, advanced, touse) VALUES" + 
			"(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, ?);");

			pre.setString(1, pipeid);
			if (!pipe.isCloned()) {
				pre.setInt(2, 0);
			}
			else {
				pre.setInt(2, 1);
			}
			pre.setInt(3, clones);
			pre.setInt(4, pipe.getUrls());
			pre.setString(5, name);
			pre.setInt(6, numTags);
			pre.setInt(7, pipe.getPreconditions());
			pre.setString(8, pipe.getCreatorid());
			pre.setInt(9, pipe.getModified());

			// If a date can't be parsed the current time is stored
			pre.setDate(10, new Date(getDateInMillis(pipe.getModifiedtime())));
			pre.setDate(11, new Date(getDateInMillis(pipe.getCreatetime())));
			pre.setDate(12, new Date(getDateInMillis(pipe.getPubtime())));

			pre.setInt(13, pipe.getModules());
			pre.setInt(14, pipe.getParameters());
			pre.setInt(15, pipe.getHardParams());
			pre.setInt(16, pipe.getInteriorModules());
			pre.setInt(17, pipe.getWires());
			pre.setInt(18, pipe.getAdvancedModules());
			pre.setInt(19, 1);
			if (!DEBUG) {
				pre.execute();
				System.out.println("Inserted Pipes with " + pipeid);
			}

			// A missing "description" throws here, after the Pipes row is already inserted, so the
			// description, URLs, structure and categories are skipped.
			String description = obj.getString("description");
			insertDescription(pipeid, description);
			Vector<String> urls = pipe.getUrlVector();
			insertUrls(pipeid, urls);
			// The structure row is only inserted when none exists, so existing stored structure is
			// never overwritten here.
			if (!databaseStructureContains(pipeid)) {
				insertStructure(pipeid, pipeContents);
			}
			// Adds the favorited count and the source, tag and module rows from the search item to
			// what was just inserted.
			updateEntry(obj, pipeid);
		} catch (SQLException e) {
			System.out.println("Error inserting entry into Pipes " + pipeid);
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void insertUrls(String pipeid, Vector<String> urls) {
		try {
			PreparedStatement pre = conn.prepareStatement("INSERT INTO PipeUrls (id, url) VALUES(?,?);");
			pre.setString(1, pipeid);

			PreparedStatement test = conn.prepareStatement("SELECT * FROM PipeUrls where id=? and url=?;");
			test.setString(1, pipeid);
			for (int i = 0; i < urls.size(); i++) {
				String temp = urls.get(i);
				// Empty URLs are skipped. A null element would throw, which ends the loop through
				// the catch below.
				if (!temp.equals("")) {
					test.setString(2, temp);
					ResultSet result = test.executeQuery();
					// Insert only when the pair is not stored yet
					if (!result.first()) {
						pre.setString(2, temp);
						if (!DEBUG) {
							System.out.println("Inserted PipeUrls with " + pipeid + " " + temp);
							pre.execute();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void updateStructure(String pipeid, String structure) {
		try {
			PreparedStatement pre = conn.prepareStatement("UPDATE PipeStructure SET pipe=? where id=?;");
			// Parameters are bound by index, so their order here does not matter: 1 is the new
			// text and 2 the id.
			pre.setString(2, pipeid);
			pre.setString(1, structure);
			pre.execute();
			System.out.println("Updated PipeStructure with " + pipeid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void insertStructure(String pipeid, String structure) {
		try {
			PreparedStatement pre = conn.prepareStatement("INSERT INTO PipeStructure (id, pipe) VALUES" + 
			"(?,?);");
			pre.setString(1, pipeid);
			pre.setString(2, structure);
			pre.execute();
			System.out.println("Inserted PipeStructure with " + pipeid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void insertDescription(String pipeid, String description) {
		try {
			PreparedStatement pre = conn.prepareStatement("INSERT INTO PipeDescription (id, descr) VALUES" + 
			"(?,?);");
			pre.setString(1, pipeid);
			pre.setString(2, description);
			if (!DEBUG) {
				pre.execute();
				System.out.println("Inserted PipeDescription with " + pipeid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Linear scan with equals, so each call costs one comparison per stored id.
	 */
	public static boolean containsString(Vector<String> ids, String id) {
		boolean match = false;
		for (int i = 0; i < ids.size(); i++) {
			String temp = ids.get(i);
			if (temp.equals(id)) {
				match = true;
				break;
			}
		}
		return match;
	}

	public static void iterateOverPages(String base, int beginpage, Vector<String> ids) {
		// Pages run from beginpage to 101 inclusive, and each URL asks for JSON output.
		for (int i = beginpage; i <= 101; i++) {
			String next = base + i + "&_out=json";
			System.out.println(next);
			JSONArray searchItems = getJSONFromSearchPage(next);
			// A null result (fetch or parse failure, or no "items" array) skips the page with no
			// pause.
			if (searchItems != null) {
				for (int j = 0; j < searchItems.length(); j++) {
					try {
						JSONObject current = searchItems.getJSONObject(j);
						String pipeid = current.getString("id");
						count++;
						System.out.println(count + " " + pipeid);
						if (containsString(ids, pipeid)) {
							updateEntryIntoPipes(current, pipeid);
							// Pauses three seconds after each refreshed pipe and again after each
							// page, so consecutive requests are spaced out.
							Thread.sleep(3000);
						}						
					} catch (JSONException e) {
						System.out.println("Invalid Object on i " + i + ", j " + j);
						e.printStackTrace();
						// Skip the rest of this page
						break;
					} catch (InterruptedException e) {
						System.out.println("Interrupted");
					}
				}
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	public static void iterateOverPages(String base) {
		for (int i = 1; i <= 101; i++) {
			String next = base + i + "&_out=json";
			System.out.println(next);
			JSONArray searchItems = getJSONFromSearchPage(next);
			if (searchItems != null) {
				for (int j = 0; j < searchItems.length(); j++) {
					try {
						JSONObject current = searchItems.getJSONObject(j);
						String pipeid = current.getString("id");
						count++;
						// Items are counted but not processed until the shared counter reaches
						// 1452. Because count is never reset, this threshold applies to the total
						// across all sources in runScraper.
						if (count >= 1452) {
							System.out.println(count + " " + pipeid);
							// Known pipes only get their touse flag set; new pipes are inserted in
							// full, followed by a ten-second pause.
							if (databaseContains(pipeid)) {
								updateEntryForToUse(pipeid);
							}
							else {
								insertEntry(current, pipeid);
								Thread.sleep(10000);
							}						
						}
					} catch (JSONException e) {
						System.out.println("Invalid Object on i " + i + ", j " + j);
						e.printStackTrace();
						// Skip the rest of this page
						break;
					} catch (InterruptedException e) {
						System.out.println("Interrupted");
					}
				}
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Trace of the token href="/pipes/pipe.edit?_id=abc123"></a>: "id=" is found inside "_id=",
	 * the text after it is abc123"></a>, and cutting at the closing marker leaves abc123. Both
	 * markers must be present, or substring throws.
	 */
	public static String extractID(String url) {
		int begin = url.indexOf("id=");
		url = url.substring(begin + 3);
		int end = url.indexOf("\"></a>");
		url = url.substring(0, end);
		return url;
	}

	public static JSONArray getJSONFromSearchPage(String page) {
		JSONArray searchItems = null; 
		JSONObject searchObject = null;
		JSONObject value = null;
		try {
			URL url = new URL(page);
			URLConnection conn = url.openConnection();
			// With doOutput set, the empty flushed writer makes an HTTP connection send a POST
			// with an empty body, not a GET.
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());
			wr.flush();

			// Get the response
			String line = "";
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String temp;
			// Lines are joined with no separator, which is harmless for JSON but removes newlines
			// inside the text.
			while ((temp = rd.readLine()) != null) {
				line += temp;
			}
			rd.close();
			wr.close();

			JSONTokener json_tok = new JSONTokener(line);
			searchObject = new JSONObject(json_tok);
			// A response without a "value" object throws and is caught below, so the method
			// returns null. A "value" without "items" also returns null.
			value = searchObject.getJSONObject("value");
			searchItems = value.optJSONArray("items");
			return searchItems;
		} catch (IOException e) {
			System.out.println("IO Error on " + page);
			e.printStackTrace();
		} catch (Exception e2) {
			System.out.println("General error on " + page);
			e2.printStackTrace();
		}
		// Reached only after an exception, when searchItems is still null.
		return searchItems;
	}

	public static Vector<String> getURLsFromPage(String page) {
		Vector<String> urls = new Vector<String>();
		try {
			URL url = new URL(page);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());
			wr.flush();

			// Get the response
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String temp;
			while ((temp = rd.readLine()) != null) {
				String line = temp;
				// Only lines containing the edit-link marker are split on spaces, and each token
				// that holds the marker yields one id, so a line with two links adds two ids.
				if (line.contains("\"/pipes/pipe.edit?_id=")) {
					StringTokenizer st = new StringTokenizer(line, " ");
					while (st.hasMoreTokens()) {
						String token = st.nextToken();
						if (token.contains("\"/pipes/pipe.edit?_id=")) {
							urls.add(extractID(token));
						}
					}
				}
			}
			rd.close();
			wr.close();
			return urls;
		} catch (IOException e) {
			System.out.println("Error");
			// On an I/O failure the ids gathered so far are returned, possibly none.
			return urls;
		}
	}
}
