/*
 * Reads pipe records from a MySQL database over one static JDBC connection, decodes each stored
 * JSON structure into a PipesConfiguration, links its modules into a graph of sources and
 * destinations, and counts structural smells such as disconnected, dangling, lazy, redundant or
 * duplicated modules. main opens the connection, runs setup over every pipe marked for use, and
 * then closes it. The checks share static state: checkForDisconnected rebuilds `connected` with
 * the ids reached from the output module, and most other checks walk only that list, so it must
 * run first for each pipe. Other entry points recount tags, urls and authors into their own
 * tables, and smell counts go to PipeSmells through updateDatabase.
 */
package src;

import conf.Array;
import conf.Conf;
import conf.Element;
import conf.Key;
import conf.Keys;
import conf.NamedParamValuePair;
import conf.Pattern;
import conf.Rule;
import conf.Rules;
import conf.SetParamValuePair;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Every member is static, so the class holds one analysis state per JVM. The module-name arrays
 * used below (uniqueNames, splitNames, urlNames and the like) come from the Constants interface.
 */
public class Smells implements Constants{

	/**
	 * Set once by getConnection and used by every query method, so getConnection must run before
	 * any of them; it stays null if the connection attempt fails.
	 */
	private static Connection conn = null;
	/**
	 * Row count of the whole Pipes table, with no filter, filled in by setup.
	 */
	private static int entries = 0;
	/**
	 * When true, setup skips pipes whose idx is below 25000, and several checks print each smell
	 * they find.
	 */
	private static boolean DEBUG = false;
	/**
	 * Set to true before each module's downstream walk in checkForDangling, and cleared by
	 * dangling() once an output or interior module is reached.
	 */
	private static boolean dangling = false;
	/**
	 * Set to true before each module's upstream walk in checkForSwaying, and cleared by swaying()
	 * once a fetch-like source is reached.
	 */
	private static boolean swaying = false;
	/**
	 * Ids reached from the output module, rebuilt by each checkForDisconnected call. It is null
	 * until the first call, so checks that iterate it need that call first. It may hold interior
	 * ids that name no module, and it may hold repeats.
	 */
	private static Vector<String> connected = null;
	/**
	 * Symbol table of the most recent pipe handed to findDuplicateSources or
	 * checkForDuplicateStrings; each of those calls replaces it.
	 */
	private static SymbolTable st = null;
	
	/**
	 * The order matters: the connection must exist before setup issues any query, and it is closed
	 * only after every pipe has been processed.
	 */
	public static void main(String[] args) {
		getConnection();
		setup();
		try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-extracts url lists for pipes with touse = 1 and more than 3 modules, and hands each
	 * stored structure to analyzePipeForUrls, which inserts the urls into UrlsFSE10. index is a
	 * 1-based running count used only for progress output.
	 */
	public static void redoUrls(){
		try {
			// _begin set of conditions for SQL selection
			PreparedStatement pre = conn.prepareStatement("SELECT id FROM Pipes WHERE touse = 1 AND modules > 3;");
			// Prepared once outside the loop, with the pipe id rebound for each row of the outer
			// result.
			PreparedStatement struct = conn.prepareStatement("SELECT pipe FROM PipeStructure WHERE id=?;");
			ResultSet idResults = pre.executeQuery();
			int index = 0;
			while(idResults.next()){
				index++;
				String pipeid = idResults.getString("id");
				struct.setString(1,pipeid);
				ResultSet structure = struct.executeQuery();
				// Only the first PipeStructure row per id is used; ids with no structure row are
				// skipped silently.
				if(structure.next()){
					analyzePipeForUrls(index,pipeid,structure);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts the qualifying pipes per author in memory, then upserts each count into AuthorsFSE10:
	 * a SELECT checks whether the author row exists, then an UPDATE or an INSERT runs. Example:
	 * three qualifying pipes by one author and one by another store 3 and 1.
	 */
	public static void updateAuthorsFSE10(){
		Map<String,Integer> authorCounts = new HashMap<String,Integer>();
		try {
			// _begin set of conditions for SQL selection
			PreparedStatement pre = conn.prepareStatement("SELECT id, author FROM Pipes WHERE touse = 1 AND modules > 3;");
			ResultSet ids = pre.executeQuery();
			int index = 0;
			while(ids.next()){
				index++;
				String author = ids.getString("author");
				// First sight of an author stores 1; each later pipe by the same author raises the
				// stored count by one.
				if(authorCounts.containsKey(author)){
					int num = authorCounts.get(author);
					num++;
					authorCounts.put(author, num);
				}else{
					authorCounts.put(author, 1);
				}
			}
			// The three statements are prepared once and rebound for each author, so the number of
			// round trips grows with authors, not with pipes.
			PreparedStatement contains = conn.prepareStatement("Select author from AuthorsFSE10 where author=?;");
			Iterator<String> it = authorCounts.keySet().iterator();
			PreparedStatement insert = conn.prepareStatement("Insert into AuthorsFSE10 (author, num) VALUES(?,?);");
			PreparedStatement update = conn.prepareStatement("Update AuthorsFSE10 SET num=? where author=?;");
			while(it.hasNext()){
				String author = it.next();
				int num = authorCounts.get(author);
				contains.setString(1, author);
				ResultSet contRes = contains.executeQuery();
				if(contRes.next()){
					update.setInt(1, num);
					update.setString(2, author);
					update.execute();
					System.out.println("Updated "+author+" = "+num+" pipes ");
				}else{
					insert.setString(1, author);
					insert.setInt(2, num);
					insert.execute();
					System.out.println("Inserted "+author+" = "+num+" pipes ");
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same tally as updateAuthorsFSE10, but it only inserts, with no existence check, so it suits
	 * an empty AuthorsFSE10; updateAuthorsFSE10 is the variant that updates existing rows.
	 */
	public static void createAuthorsFSE10(){
		Map<String,Integer> authorCounts = new HashMap<String,Integer>();
		try {
			// _begin set of conditions for SQL selection
			PreparedStatement pre = conn.prepareStatement("SELECT id, author FROM Pipes WHERE touse = 1 AND modules > 3;");
			ResultSet ids = pre.executeQuery();
			int index = 0;
			while(ids.next()){
				index++;
				String author = ids.getString("author");
				if(authorCounts.containsKey(author)){
					int num = authorCounts.get(author);
					num++;
					authorCounts.put(author, num);
				}else{
					authorCounts.put(author, 1);
				}
			}
			Iterator<String> it = authorCounts.keySet().iterator();
			PreparedStatement insert = conn.prepareStatement("Insert into AuthorsFSE10 (author, num) VALUES(?,?);");
			while(it.hasNext()){
					String author = it.next();
					int num = authorCounts.get(author);
					insert.setString(1, author);
					insert.setInt(2, num);
					insert.execute();
					System.out.println("Inserted "+author+" = "+num+" pipes ");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For each pipe with touse = 1 and more than 3 modules, counts its distinct urls in UrlsFSE10
	 * and writes that number to Pipes.urls. A COUNT query always returns one row, so pipes with no
	 * url rows get 0.
	 */
	public static void updateUrlCount(){
		try {
			PreparedStatement pre = conn.prepareStatement("SELECT DISTINCT Pipes.id from Pipes where Pipes.touse = 1 and Pipes.modules > 3;");
			ResultSet ids = pre.executeQuery();
			int index = 0;
			while(ids.next()){
				index++;
				String id = ids.getString(1);
				// Both statements are prepared anew for every pipe id rather than once outside the
				// loop.
				PreparedStatement count = conn.prepareStatement("SELECT count(DISTINCT url) from UrlsFSE10 where id=?");
				count.setString(1, id);
				ResultSet cnt = count.executeQuery();
				if(cnt.next()){
					int num = cnt.getInt(1);
					PreparedStatement update = conn.prepareStatement("UPDATE Pipes SET urls=? WHERE id=?");
					update.setInt(1, num);
					update.setString(2,id);
					update.execute();
					System.out.println(index+" Updated Urls For "+id+" to "+num);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ids come from PipeTags joined to usable pipes, with no module-count filter. Pipes with no
	 * tag rows are never visited, so their tags column is left unchanged rather than set to 0.
	 */
	public static void updateTagCount(){
		try {
			PreparedStatement pre = conn.prepareStatement("SELECT DISTINCT PipeTags.id from PipeTags JOIN Pipes where PipeTags.id = Pipes.id and Pipes.touse = 1;");
			ResultSet ids = pre.executeQuery();
			int index = 0;
			while(ids.next()){
				index++;
				String id = ids.getString(1);
				PreparedStatement count = conn.prepareStatement("SELECT count(*) from PipeTags where id=?");
				count.setString(1, id);
				ResultSet cnt = count.executeQuery();
				if(cnt.next()){
					int num = cnt.getInt(1);
					PreparedStatement update = conn.prepareStatement("UPDATE Pipes SET tags=? WHERE id=?");
					update.setInt(1, num);
					update.setString(2,id);
					update.execute();
					System.out.println(index+" Updated "+id+" to "+num);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Records the total pipe count, then analyzes every pipe with touse = 1. The value passed on
	 * as num is the pipe's own idx column, not a loop counter.
	 */
	public static void setup(){
			try {
				PreparedStatement pre = conn.prepareStatement("SELECT count(*) from Pipes;");
				ResultSet count = pre.executeQuery();
				if(count.next()){
					// The result column is read by the text of its expression as its label.
					entries = count.getInt("count(*)");
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			int begin = 0;
			if(DEBUG){
				begin = 25000;
			}
			int index=begin;
			try {
				// _begin set of conditions for SQL selection
				PreparedStatement pre = conn.prepareStatement("SELECT id, idx FROM Pipes WHERE touse = 1;");
				PreparedStatement struct = conn.prepareStatement("SELECT pipe FROM PipeStructure WHERE id=?;");
				ResultSet idResults = pre.executeQuery();
				while(idResults.next()){
					String pipeid = idResults.getString("id");
					index = idResults.getInt("idx");
					// With DEBUG off, begin is 0, so only rows with a negative idx are skipped;
					// with DEBUG on, rows below 25000 are.
					if(index<begin){
						continue;
					}
					struct.setString(1,pipeid);
					ResultSet structure = struct.executeQuery();
					if(structure.next()){
							analyzePipe(index,pipeid,structure);
					}
				}
			} catch (SQLException e) {
			e.printStackTrace();
			}
	}
	
	// Build graph of connections by parsing PipeConfiguration for "wires" objects
	private static void buildGraph(PipesConfiguration pc){
		// Each wire adds the target id to the source's destinations and the source id to the
		// target's sources. Two wires between the same pair give two entries, which later counts
		// that walk these lists see twice. Every check below reads these lists, so this must run
		// before detectSmells.
		Iterator<Wire> it = pc.getWires().iterator();
		while(it.hasNext()){
			Wire w = it.next();
			String source = w.getSrc().getModuleId();
			String destination = w.getTgt().getModuleId();
			if(!source.equals(destination)){ // skip wires from a module to itself
				pc.get(source).destinations.add(destination);
				pc.get(destination).sources.add(source);
			}
		}
	}
	
	/**
	 * num is used only in the progress line. Each url goes to insertUrls under this pipe id.
	 */
	public static void analyzePipeForUrls(int num, String pipeid, ResultSet structure){
		// First, decode the JSON and store it.
		try {
			String struct = structure.getString("pipe");
			PipesConfiguration pc = JSONDecoder.decodeString(struct);
			pc.populateUrls();
			Vector<String> urls = pc.getUrls();
			System.out.println(num+" "+pipeid);
			insertUrls(pipeid, urls);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For each url the configuration yields, looks up that pipe and url in UrlsFSE10 and counts
	 * rows whose valid column is 0. Urls with no row are not counted, and a url that repeats in
	 * the list is counted each time. Example: urls a, b, c with a valid = 0, b valid = 1 and c
	 * absent gives 1.
	 */
	public static int checkPCForInvalid(String pipeid, PipesConfiguration pc){
		pc.populateUrls();
		Vector<String> urls = pc.getUrls();
		String sql = "SELECT * from UrlsFSE10 where id = ? and url = ?;";
		int invalid = 0;
		try {
			PreparedStatement pre = conn.prepareStatement(sql);
			// The pipe id is bound once and only the url parameter changes per query.
			pre.setString(1, pipeid);
			for(int i=0;i<urls.size();i++){
				pre.setString(2, urls.get(i));
				ResultSet rs = pre.executeQuery();
				if(rs.next()){
					int valid = rs.getInt("valid");
					if(valid==0){
						invalid++;
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return invalid;
	}
	
	/**
	 * Inserts one UrlsFSE10 row per url for this pipe, leaving the valid column to the table's
	 * default.
	 */
	public static void insertUrls(String pipeid, Vector<String> urls){
		String sql = "Insert into UrlsFSE10 (id, url) VALUES(?,?);";
		try {
			PreparedStatement pre = conn.prepareStatement(sql);
			pre.setString(1, pipeid);
			for(int i=0;i<urls.size();i++){
				// The url is bound before the blank test, but a skipped blank is overwritten by
				// the next bind and never executed, so blank or whitespace-only urls never reach
				// the table.
				pre.setString(2, urls.get(i));
				if(!urls.get(i).trim().equals("")){
					pre.execute();
					System.out.println("Inserted "+urls.get(i));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	// Master analysis method for a pipe given its id
	public static void analyzePipe(int num, String pipeid, ResultSet structure){
		// First, decode the JSON and store it.
		try {
			// The order is fixed: decode, build the source and destination lists, then detect
			// smells, because every smell check reads the graph that buildGraph fills.
			String struct = structure.getString("pipe");
			PipesConfiguration pc = JSONDecoder.decodeString(struct);
			buildGraph(pc);
			detectSmells(num, pipeid,pc);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Upserts a single column of the PipeSmells row for pipeid: it updates the column if the row
	 * exists, and otherwise inserts a row with only the id and that column set. colname is spliced
	 * into the statement text rather than bound, so it must be an existing column name; the
	 * callers pass "pattern", "dupStrSame" and "dupStrDiff".
	 */
	public static void updateDatabase(int num, String pipeid, String colname, int smells){
		try {
			PreparedStatement pre = conn.prepareStatement("SELECT * FROM PipeSmells WHERE id=?;");
			pre.setString(1,pipeid);
			ResultSet result = pre.executeQuery();
			// pipe is in table so update columns
			if(result.first()){
				String sql = "UPDATE PipeSmells SET "+colname+"=? where id=?;"; 
				pre = conn.prepareStatement(sql);
				pre.setInt(1, smells);
				pre.setString(2, pipeid);
				pre.execute();
				System.out.println(num+" Updated "+pipeid+" for "+colname+" = "+smells);
			}else{
				String sql = "INSERT INTO PipeSmells (id, "+colname+") VALUES(?, ?);"; 
				pre = conn.prepareStatement(sql);
				pre.setString(1,pipeid);
				pre.setInt(2, smells);
				pre.execute();
				System.out.println(num+" Inserted "+pipeid+" for "+colname+" = "+smells);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	// Runs the smell checks for a pipe and stores the results
	public static void detectSmells(int num, String pipeid, PipesConfiguration pc){
		// Runs first for its side effect of rebuilding connected, which the pattern search walks;
		// its disconnected count is discarded. Only the pattern count is stored.
		checkForDisconnected(pipeid,pc);
		int patterns = checkForPatterns(pipeid, pc);
		updateDatabase(num,pipeid,"pattern",patterns);
	}
	
	/**
	 * Sums the repeated-chain counts for the three fetch-like start types. Each start type has its
	 * own pattern list, so chains starting at different types are never merged.
	 */
	public static int checkForPatterns(String pipeid, PipesConfiguration pc){
		int patterns = 0;
		patterns += detectPatternStartingWith("fetch",pc);
		patterns += detectPatternStartingWith("fetchsitefeed",pc);
		patterns += detectPatternStartingWith("feedautodiscovery",pc);
		return patterns;
	}
	
	/**
	 * The same three start types as checkForPatterns, but each chain is grouped by
	 * doesPatternStructMatch instead of doesPatternMatch.
	 */
	private static int checkForPatternStruct(String pipeid, PipesConfiguration pc){
		int patterns = 0;
		patterns += detectPatternStructStartingWith("fetch",pc);
		patterns += detectPatternStructStartingWith("fetchsitefeed",pc);
		patterns += detectPatternStructStartingWith("feedautodiscovery",pc);
		return patterns;
	}
	
	/**
	 * Runs the same chain search as detectPatternStartingWith, but returns the surviving pattern
	 * list itself, each with frequency above 1, instead of a count.
	 */
	public static Vector<Pattern> detectPatternLocal(String type,PipesConfiguration pc){
		int patterns = 0;
		Vector<Pattern> pats = new Vector<Pattern>();
		for(int i=0;i<connected.size();i++){
			if(connected.get(i).equals("")){
				continue;
			}
			if(pc.get(connected.get(i))==null || !pc.get(connected.get(i)).getType().equals(type)){
				continue;
			}
			Vector<Module> tryme = new Vector<Module>();
			Module m1 = pc.get(connected.get(i));
			if(m1.destinations.size()<=0){
				continue;
			}
			Module m2 = pc.get(m1.destinations.get(0));
			if(!isPatternType(m2)){
				continue;
			}
			tryme.add(m1);
			tryme.add(m2);
			handlePatternCheck(pats,tryme,pc);
			if(m2.destinations.size()<=0){
				continue;
			}
			Module m3 = pc.get(m2.destinations.get(0));
			if(!isPatternType(m3)){
				continue;
			}
			tryme = new Vector<Module>();
			tryme.add(m1);
			tryme.add(m2);
			tryme.add(m3);
			handlePatternCheck(pats,tryme,pc);
			if(m3.destinations.size()<=0){
				continue;
			}
			Module m4 = pc.get(m3.destinations.get(0));
			if(!isPatternType(m4)){
				continue;
			}
			tryme = new Vector<Module>();
			tryme.add(m1);
			tryme.add(m2);
			tryme.add(m3);
			tryme.add(m4);
			handlePatternCheck(pats,tryme,pc);
		}
		Vector<Pattern> frequent = removeSubPatterns(pats);
		for(int i=0;i<frequent.size();i++){
			Pattern p = frequent.get(i);
			if(p.getFrequency()>1){
				patterns += p.getFrequency();
			}
		}
		return frequent;
	}
	
	/**
	 * For each connected module of the given type, follows only the first destination at each
	 * step. It builds chains of 2, 3 and 4 modules while each next module passes isPatternType,
	 * and hands every chain, prefixes included, to handlePatternCheck. removeSubPatterns then
	 * keeps patterns seen more than once, and the result sums their frequencies. Example: two
	 * fetch modules each feeding a filter and then a sort give patterns [fetch,filter] and
	 * [fetch,filter,sort] at frequency 2 each; the result is 4, or 2 if the shorter one is dropped
	 * as a conflicting sub-pattern.
	 */
	private static int detectPatternStartingWith(String type,PipesConfiguration pc){
		int patterns = 0;
		Vector<Pattern> pats = new Vector<Pattern>();
		for(int i=0;i<connected.size();i++){
			if(connected.get(i).equals("")){
				continue;
			}
			// Empty ids and ids that name no module are skipped; connected can hold both because
			// getConnected adds interior ids without checking them.
			if(pc.get(connected.get(i))==null || !pc.get(connected.get(i)).getType().equals(type)){
				continue;
			}
			Vector<Module> tryme = new Vector<Module>();
			Module m1 = pc.get(connected.get(i));
			if(m1.destinations.size()<=0){
				continue;
			}
			// Branching is not explored: only the first destination extends a chain, and the
			// starting module itself is not tested with isPatternType.
			Module m2 = pc.get(m1.destinations.get(0));
			if(!isPatternType(m2)){
				continue;
			}
			tryme.add(m1);
			tryme.add(m2);
			// The 2-module chain is recorded before trying to extend it, so a 4-module chain also
			// contributes its 2- and 3-module prefixes.
			handlePatternCheck(pats,tryme,pc);
			if(m2.destinations.size()<=0){
				continue;
			}
			Module m3 = pc.get(m2.destinations.get(0));
			if(!isPatternType(m3)){
				continue;
			}
			tryme = new Vector<Module>();
			tryme.add(m1);
			tryme.add(m2);
			tryme.add(m3);
			handlePatternCheck(pats,tryme,pc);
			if(m3.destinations.size()<=0){
				continue;
			}
			Module m4 = pc.get(m3.destinations.get(0));
			if(!isPatternType(m4)){
				continue;
			}
			tryme = new Vector<Module>();
			tryme.add(m1);
			tryme.add(m2);
			tryme.add(m3);
			tryme.add(m4);
			handlePatternCheck(pats,tryme,pc);
		}
		Vector<Pattern> frequent = removeSubPatterns(pats);
		for(int i=0;i<frequent.size();i++){
			Pattern p = frequent.get(i);
			if(p.getFrequency()>1){
				patterns += p.getFrequency();
			}
		}
		return patterns;
	}

	/**
	 * Same chain search as detectPatternStartingWith, but it groups chains with
	 * handlePatternStructCheck. The type lookup has no null guard, so every non-empty id in
	 * connected must name a module.
	 */
	public static int detectPatternStructStartingWith(String type, PipesConfiguration pc){
		int patterns = 0;
		Vector<Pattern> pats = new Vector<Pattern>();
		for(int i=0;i<connected.size();i++){
			if(connected.get(i).equals("")){
				continue;
			}
			if(!pc.get(connected.get(i)).getType().equals(type)){
				continue;
			}
			Vector<Module> tryme = new Vector<Module>();
			Module m1 = pc.get(connected.get(i));
			if(m1.destinations.size()<=0){
				continue;
			}
			Module m2 = pc.get(m1.destinations.get(0));
			if(!isPatternType(m2)){
				continue;
			}
			tryme.add(m1);
			tryme.add(m2);
			handlePatternStructCheck(pats,tryme,pc);
			if(m2.destinations.size()<=0){
				continue;
			}
			Module m3 = pc.get(m2.destinations.get(0));
			if(!isPatternType(m3)){
				continue;
			}
			tryme = new Vector<Module>();
			tryme.add(m1);
			tryme.add(m2);
			tryme.add(m3);
			handlePatternStructCheck(pats,tryme,pc);
			if(m3.destinations.size()<=0){
				continue;
			}
			Module m4 = pc.get(m3.destinations.get(0));
			if(!isPatternType(m4)){
				continue;
			}
			tryme = new Vector<Module>();
			tryme.add(m1);
			tryme.add(m2);
			tryme.add(m3);
			tryme.add(m4);
			handlePatternStructCheck(pats,tryme,pc);
		}
		Vector<Pattern> frequent = removeSubPatterns(pats); 
		for(int i=0;i<frequent.size();i++){
			Pattern p = frequent.get(i);
			if(p.getFrequency()>1){
				patterns += p.getFrequency();
			}
		}
		return patterns;
	}
	
	/**
	 * union, split and simplemath modules end a chain; any other type may extend one.
	 */
	public static boolean isPatternType(Module m){
		if(m.getType().equals("union") || m.getType().equals("split") || m.getType().equals("simplemath")){
			return false;
		}
		return true;
	}
	
	/**
	 * Keeps only patterns with frequency above 1, then drops each pattern that is a sub-pattern of
	 * another and whose conflicting instances removeInstancesThatConflictWithPattern removes. A
	 * lone frequent pattern is returned without comparison.
	 */
	public static Vector<Pattern> removeSubPatterns(Vector<Pattern> pats){
		Vector<Pattern> frequent = new Vector<Pattern>();
		for(int i=0;i<pats.size();i++){
			Pattern p1 = pats.get(i);
			if(p1.getFrequency()>1){
				frequent.add(p1);
			}
		}
		if(frequent.size()==1){
			return frequent;
		}
		Pattern max = null;
		if(frequent.size()>0){
			max = frequent.get(0);
		}
		for(int i=0;i<frequent.size();i++){
			Pattern p1 = frequent.get(i);
			for(int j=0;j<frequent.size();j++){
				Pattern p2 = frequent.get(j);
				// Pairs with identical text are not compared, which also skips comparing a pattern
				// with itself.
				if(p1.toString().equals(p2.toString())){
					continue;
				}
				if(p1.isSubPattern(p2)){
					if(p1.removeInstancesThatConflictWithPattern(p2)){
						// The decrement makes the outer loop re-examine slot i, which now holds
						// the next pattern after the removal, and the break restarts the inner
						// scan for it.
						frequent.remove(i);
						i--;
						break;
					}
				}
			}
		}
		return frequent;
	}
	
	/**
	 * The first pattern in pats that matches the chain (with false as the match flag) takes the
	 * chain as a new instance; when none matches, the chain starts a new pattern. List order
	 * therefore decides which pattern wins when several match.
	 */
	public static void handlePatternCheck(Vector<Pattern> pats,Vector<Module> mod,PipesConfiguration pc){
		boolean hasPattern = false;
		for(int i=0;i<pats.size();i++){
			Pattern p = pats.get(i);
			if(p.doesPatternMatch(mod, pc,false)){
				p.addPatternInstance(mod);
				hasPattern = true;
				break;
			}
		}
		if(!hasPattern){
			Pattern p = new Pattern(mod);
			pats.add(p);
		}
	}
	
	/**
	 * Same grouping as handlePatternCheck, with matching done by doesPatternStructMatch.
	 */
	public static void handlePatternStructCheck(Vector<Pattern> pats, Vector<Module> mod, PipesConfiguration pc) {
		boolean hasPattern = false;
		for(int i=0;i<pats.size();i++){
			Pattern p = pats.get(i);
			if(p.doesPatternStructMatch(mod, pc)){
				p.addPatternInstance(mod);
				hasPattern = true;
				break;
			}
		}
		if(!hasPattern){
			Pattern p = new Pattern(mod);
			pats.add(p);
		}		
	}
	
	/**
	 * Any pair whose first module is not a filter counts as compatible. Two filters are compatible
	 * only when both have MODE and COMBINE elements with equal value texts; if any of the four is
	 * missing, the result is false. Example: MODE X and COMBINE Y on both gives true; MODE X
	 * against MODE Z gives false.
	 */
	public static boolean compatibleOps(Module m1,Module m2){
		boolean compatible = false;
		if(!m1.getType().equals("filter")){
			compatible = true;
			return compatible;
		}
		Element mode1 = null;
		Element mode2 = null;
		Element combine1 = null;
		Element combine2 = null;
		Conf c1 = m1.getConf();
		Conf c2 = m2.getConf();
		for(int i=0;i<c1.getParams().size();i++){
			Object o = c1.getParams().get(i);
			if(o instanceof Element){
				Element e = (Element)o;
				// If a param list holds several MODE or COMBINE elements, the last one found is
				// the one compared.
				if(e.getName().equals("MODE")){
					mode1 = e;
				}
				if(e.getName().equals("COMBINE")){
					combine1 = e;
				}
			}
		}
		for(int i=0;i<c2.getParams().size();i++){
			Object o = c2.getParams().get(i);
			if(o instanceof Element){
				Element e = (Element)o;
				if(e.getName().equals("MODE")){
					mode2 = e;
				}
				if(e.getName().equals("COMBINE")){
					combine2 = e;
				}
			}
		}
		if(mode1==null || mode2==null || combine1==null || combine2==null){
			return compatible;
		}
		if(!mode1.getP().getValueFromType("value").equals(mode2.getP().getValueFromType("value"))){
			return compatible;
		}
		if(!combine1.getP().getValueFromType("value").equals(combine2.getP().getValueFromType("value"))){
			return compatible;
		}
		compatible = true;
		return compatible;
	}
	
	/**
	 * Collects the modules whose type exactly equals one of names, in the iteration order of the
	 * module map.
	 */
	public static Vector<Module> getModuleType(PipesConfiguration pc, String[] names){
		Vector<Module> matches = new Vector<Module>();
		Iterator<Module> it = pc.getModules().values().iterator();
		while(it.hasNext()){
			Module m = it.next();
			if(stringMatches(m.getType(),names)){
				matches.add(m);
			}
		}		
		return matches;
	}
	
	/**
	 * The test is an exact, case-sensitive equality; an empty list yields false.
	 */
	public static boolean stringMatches(String s, String[] list){
		for(int i=0;i<list.length;i++){
			if(list[i].equals(s)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Buckets modules by hasSameParams, using the first member of each bucket as its
	 * representative. A module joins the first bucket whose representative matches, so grouping is
	 * not transitive. Example: A matches C and B differs, so [A, B, C] gives [[A, C], [B]].
	 * Buckets of size 1 hold modules with no duplicate.
	 */
	public static Vector<Vector<Module>> findDuplicates(PipesConfiguration pc,Vector<Module> mods){
		Vector<Vector<Module>> duplicates = new Vector<Vector<Module>>();
		for(int i=0;i<mods.size();i++){
			Module current = mods.get(i);
			if(!containsDuplicate(pc,duplicates,current)){
				Vector<Module> temp = new Vector<Module>();
				temp.add(current);
				duplicates.add(temp);
			}
		}
		return duplicates;
	}
	
	/**
	 * As a side effect, appends m to the first bucket whose first module has the same params, and
	 * returns whether it did.
	 */
	public static boolean containsDuplicate(PipesConfiguration pc,Vector<Vector<Module>> dups,Module m){
		boolean hasModule = false;
		for(int i=0;i<dups.size();i++){
			Module toCheck = dups.get(i).get(0); //assume duplicate list has at least 1 element
			if(hasSameParams(pc,toCheck,m)){
				hasModule = true;
				dups.get(i).add(m);
				break;
			}
		}
		return hasModule;
	}
	
	/**
	 * Two modules are equal when their param lists have the same length with equal toString values
	 * position by position, so order matters. The wires feeding each module, apart from those
	 * landing on _INPUT, must also come from the same multiset of source module ids.
	 */
	public static boolean hasSameParams(PipesConfiguration pc,Module a, Module b){
		int sizeA = a.getConf().getParams().size();
		int sizeB = b.getConf().getParams().size();
		if(sizeA!=sizeB){
			return false;
		}
		for(int i=0;i<a.getConf().getParams().size();i++){
			String paramA = a.getConf().getParams().get(i).toString();
			String paramB = b.getConf().getParams().get(i).toString();
			if(!paramA.equals(paramB)){
				return false;
			}
		}
		Vector<Wire> aWire = new Vector<Wire>();
		Vector<Wire> bWire = new Vector<Wire>();
		for(int i=0;i<pc.getWires().size();i++){
			Wire w = pc.getWires().get(i);
			if(w.getTgt().getModuleId().equals(a.getId()) && !w.getTgt().getId().equals("_INPUT")){
				aWire.add(w);
			}
			if(w.getTgt().getModuleId().equals(b.getId()) && !w.getTgt().getId().equals("_INPUT")){
				bWire.add(w);
			}
		}
		if(aWire.size()!=bWire.size()){
			return false;
		}
		// Each wire into a consumes at most one b wire with the same source module. Since both
		// lists had equal sizes, any b wire left over means some wire into a found no partner.
		for(int i=0;i<aWire.size();i++){
			Wire w = aWire.get(i);
			for(int j=0;j<bWire.size();j++){
				if(w.getSrc().getModuleId().equals(bWire.get(j).getSrc().getModuleId())){
					bWire.remove(j);
					break;
				}
			}
		}
		if(bWire.size()>0){
			return false;
		}
		return true;
	}
	
	/**
	 * Counts duplicated unique, sort, filter and regex operations that feed one another upstream
	 * with no split or truncate between them.
	 */
	public static int removeDuplicateOperations(String pipeid, PipesConfiguration pc){
		int transformed = 0;
		//1. Create vectors for various module types to handle
		Vector<Module> uniqueMods = getModuleType(pc,uniqueNames);
		Vector<Module> sortMods = getModuleType(pc,sortNames);
		Vector<Module> filterMods = getModuleType(pc,filterNames);
		Vector<Module> regexMods = getModuleType(pc,regexNames);
		
		//2. Investigate each vector of modules to find duplicate candidates
		Vector<Vector<Module>> duplicateUnique = findDuplicates(pc,uniqueMods);
		Vector<Vector<Module>> duplicateSort = findDuplicates(pc,sortMods);
		Vector<Vector<Module>> duplicateFilter = findDuplicates(pc,filterMods);
		Vector<Vector<Module>> duplicateRegex = findDuplicates(pc,regexMods);
		
		//3. Aggregate duplicates together for inspection
		Vector<Vector<Vector<Module>>> allDuplicates = new Vector<Vector<Vector<Module>>>();
		allDuplicates.add(duplicateUnique);
		allDuplicates.add(duplicateSort);
		allDuplicates.add(duplicateFilter);
		allDuplicates.add(duplicateRegex);
		
		//4. Find the deepest reachable duplicate not separated by a split or truncate,
		//   and count the duplicates of each such group
		// A group adds all of its members once at least one pair in it is linked upstream with no
		// split or truncate between them. For example, three identical sorts where one feeds
		// another through a filter add 3.
		for(int i=0;i<allDuplicates.size();i++){
			for(int j=0;j<allDuplicates.get(i).size();j++){
				if(allDuplicates.get(i).get(j).size()>1){
					Vector<Module> toCheck = allDuplicates.get(i).get(j);
					// deep starts as a fresh Module. The first qualifying base replaces it, and a
					// later base replaces it only when deep lies upstream of that base. deep only
					// decides whether the group counts; it does not change how much the group
					// adds.
					Module deep = new Module();
					for(int k=0;k<toCheck.size();k++){
						Module base = toCheck.get(k);
						for(int l=0;l<toCheck.size();l++){
							if(base.getId().equals(toCheck.get(l).getId())){
								continue;
							}
							if(!isReachable(pc,base,toCheck.get(l))){
								continue;
							}
							if(hasSplit(pc,base,toCheck.get(l))){
									continue;
							}
							if(hasTruncate(pc,base,toCheck.get(l))){
									continue;
							}
							if(deep.getId() == ""){
								deep = base;
							}else{
								if(isReachable(pc,base,deep)){
									deep = base;
								}
							}
						}
					}
					if(deep.getId()!=""){
						// Adds the whole group size, one per member, rather than one per linked
						// pair.
						for(int k=0;k<toCheck.size();k++){
							transformed++;
						}
					}
				}
			}
		}
		if(transformed>0){
			System.out.println(pipeid+" smells!");
		}
		return transformed;
	}
	
	/*checks if check is reachable upstream from base through its sources*/
	public static boolean isReachable(PipesConfiguration pc,Module base, Module check){
		// Direct sources are checked before recursing into each source in turn. Example: with X
		// feeding Y and Y feeding Z, isReachable(pc, Z, X) is true via Y, while isReachable(pc, X,
		// Z) is false.
		for(int i=0;i<base.sources.size();i++){
			if(base.sources.get(i).equals(check.getId())){
				return true;
			}
		}
		for(int i=0;i<base.sources.size();i++){
			if(isReachable(pc,pc.getModules().get(base.sources.get(i)),check)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * For each connected filter, regex, sort, rename or union module, counts every source and
	 * every destination of the same type that compatibleOps accepts, then adds
	 * removeDuplicateOperations. Two adjacent connected sorts are counted once from each side,
	 * giving 2.
	 */
	public static int checkRedundantOps(String pipeid, PipesConfiguration pc){
		int redundop = 0;
		for(int i=0;i<connected.size();i++){
			Module m = pc.get(connected.get(i));
			if(m==null || !isRedundantOpType(m.getType())){
				continue;
			}
			String type = m.getType();
			for(int j=0;j<m.sources.size();j++){
				Module n = pc.get(m.sources.get(j));
				String temp = n.getType();
				if(temp.equals(type) && compatibleOps(m,n)){
					redundop++;
					if(DEBUG){
						System.out.println("Redundant "+type);
					}
				}
			}
			for(int j=0;j<m.destinations.size();j++){
				Module n = pc.get(m.destinations.get(j));
				String temp = n.getType();
				if(temp.equals(type) && compatibleOps(m,n)){
					redundop++;
					if(DEBUG){
						System.out.println("Redundant "+type);
					}
				}
			}
		}
		redundop += removeDuplicateOperations(pipeid,pc);
		return redundop;
	}
	
	/**
	 * True when some split-type module lies upstream of base while check lies upstream of that
	 * split, which places the split between them on a source path.
	 */
	public static boolean hasSplit(PipesConfiguration pc,Module base, Module check){
		boolean reachable = false;
		Vector<Module> splits = getModuleType(pc,splitNames);
		for(int i=0;i<splits.size();i++){
			Module m = splits.get(i);
			if(isReachable(pc,base,m) && isReachable(pc,m,check)){
				return true;
			}
		}
		return reachable;
	}
	
	/**
	 * Same test as hasSplit, but the in-between module must be one of truncateNames.
	 */
	public static boolean hasTruncate(PipesConfiguration pc,Module base, Module check){
		boolean reachable = false;
		Vector<Module> splits = getModuleType(pc,truncateNames);
		for(int i=0;i<splits.size();i++){
			Module m = splits.get(i);
			if(isReachable(pc,base,m) && isReachable(pc,m,check)){
				return true;
			}
		}
		return reachable;
	}
	// 1. Loop through union modules
	// 2. Count the sources of each type
	// 3. Add up the fetch types used more than once
	public static int checkRedundantSources(String pipeid, PipesConfiguration pc){
		// Example: a union fed by two fetch modules and one yql adds 2, because only fetch,
		// fetchsitefeed and feedautodiscovery are tallied, and only when a type occurs more than
		// once. A source listed twice because of two wires is counted twice.
		int redundant = 0;
		for(int i=0;i<connected.size();i++){
			Module m = pc.get(connected.get(i));
			if(m==null || !m.getType().equals("union")){
				continue;
			}
			Map<String,Integer> typesAndCounts = new HashMap<String,Integer>();
			for(int j=0;j<m.sources.size();j++){
				Module s = pc.get(m.sources.get(j));
				String type = s.getType();
				if(typesAndCounts.containsKey(type)){
					int temp = typesAndCounts.get(type).intValue();
					temp++;
					typesAndCounts.put(type, temp);
				}else{
					typesAndCounts.put(type, 1);
				}
			}
			Iterator<String> it = typesAndCounts.keySet().iterator();
			while(it.hasNext()){
				String type = it.next();
				if(isRedundantType(type)){
					int temp = typesAndCounts.get(type).intValue();
					if(temp>1){
						redundant += temp;
						if(DEBUG){
							System.out.println("Redundant "+type);
						}
					}
				}
			}
		}
		return redundant;
	}
	
	/**
	 * True only for filter, regex, sort, rename and union.
	 */
	public static boolean isRedundantOpType(String type){
		boolean r = false;
		if(!type.equals("filter") && !type.equals("regex") && !type.equals("sort") && !type.equals("rename") && !type.equals("union")){
			return r;
		}
		return true;
	}
	
	/**
	 * True only for the three fetch-like source types.
	 */
	public static boolean isRedundantType(String type){
		boolean r = false;
		if(!type.equals("feedautodiscovery") && !type.equals("fetch") && !type.equals("fetchsitefeed")){
			return r;
		}
		return true;
	}
	
	// Counts blank URL values in the connected fetch modules
	public static int checkBlanks(String pipeid, PipesConfiguration pc){
		// Counts every url element whose value text is empty, unlike checkUrlArray, which only
		// asks whether the list is empty. It stops at the first id that names no module, the empty
		// id included, and returns the count so far. The first param of these types is cast to
		// Array.
		int noisy = 0;
		String[] multiUrlFetches = {"fetch","fetchsitefeed","feedautodiscovery"};
		for(int index=0;index<connected.size();index++){
			Module m = pc.get(connected.get(index));
			if(m==null){
				return noisy;
			}
			boolean valid=false;
			for(int i=0;i<multiUrlFetches.length;i++){
				if(m.getType().equals(multiUrlFetches[i])){
					valid = true;
					break;
				}
			}
			if(valid){
				Array a = (Array)m.getConf().getParams().get(0);
				for(int j=0;j<a.getElements().size();j++){
					SetParamValuePair s = a.getElements().get(j);
					if(s.containsType("value")){
						String value = s.getValueFromType("value");
						if(value.equals("")){
							noisy++;
						}
					}
				}
			}
		}
		return noisy;
	}
	
	// Check for the same module being used in duplicates
	public static int findDuplicateSources(PipesConfiguration pc){
		// Rebuilds the shared symbol table. For each entry, it takes that entry's string, gathers
		// every entry with the same string, keeps those from fetch modules, and groups them by
		// module id. Each group of more than one adds 1. The outer loop visits every entry, so one
		// fetch module holding the same string twice adds 2 if getEntries returns both entries.
		st = new SymbolTable(pc);
		int transformed = 0;
		Set<Map.Entry<SymbolTableEntry, String>> entries = st.getEntriesSet();
		Iterator<Map.Entry<SymbolTableEntry,String>> it = entries.iterator();
		while(it.hasNext()){
			String temp = it.next().getValue();
			List<SymbolTableEntry> matches = st.getEntries(temp);
			List<List<SymbolTableEntry>> fetchMatches = new ArrayList<List<SymbolTableEntry>>();
			for(int i=0;i<matches.size();i++){
				SymbolTableEntry current = matches.get(i);
				if(!current.getM().getType().equals("fetch")){
					continue;
				}
				boolean included = false;
				for(int j = 0;j<fetchMatches.size() && !included;j++){
					SymbolTableEntry current2 = fetchMatches.get(j).get(0);
					if(current.getM().getId().equals(current2.getM().getId())){
						included = true;
						fetchMatches.get(j).add(current);
					}
				}
				if(!included){
					List<SymbolTableEntry> fetches = new ArrayList<SymbolTableEntry>();
					fetches.add(current);
					fetchMatches.add(fetches);
				}
			}
			for(int k=0;k<fetchMatches.size();k++){
				List<SymbolTableEntry> fetches = fetchMatches.get(k);
				if(fetches.size()>1){
					transformed++;
				}
			}
		}
		return transformed;
	}
	
	/**
	 * Chooses a check by module type: splits, unions, loop-like modules, sources, setters, then
	 * everything else through checkBlank. Interior modules are skipped here; a blank or missing
	 * interior is counted through its loop by checkLoopForBlank.
	 */
	public static int checkLazy(String pipeid, PipesConfiguration pc){
		int lazy = 0;
		boolean interest = false;
		for(int i=0;i<connected.size();i++){
			String id = connected.get(i);
			if(id.equals("")){
				continue;
			}
			Module m = pc.get(id);
			if(m==null || m.isInteriorModule){
				continue;
			}
			if(m.getType().equals("split")){
				lazy += checkSplitForLazy(m);
			}else if(m.getType().equals("union")){
				lazy += checkUnionForLazy(m);
			}else if(m.getType().equals("loop") || m.getType().equals("foreachannotate") || m.getType().equals("foreach")){
				lazy += checkLoopForBlank(m,pc);
			}else if(isSource(m.getType())){
				int add = checkBlankSource(m);
				lazy += add;
				if(add>0){
					interest = true;
				}
			}else if(isSetter(m.getType())){
				int add = checkBlankSetter(m);
				lazy += add;
				if(add>0){
					interest = true;
				}
			}else{
				int add = checkBlank(m);
				lazy += add;
				if(add>0){
					interest = true;
				}
			}
		}
		return lazy;
	}
	
	/**
	 * strconcat is blank when its first-param url array is empty, and datebuilder or
	 * locationbuilder when its first element has an empty value. privatestring never counts; any
	 * other type prints an error and adds 0.
	 */
	public static int checkBlankSetter(Module m){
		int blank = 0;
		String type = m.getType();
		if(type.equals("strconcat")){
			if(checkUrlArray(m)){
				blank++;
			}
		}else if(type.equals("privatestring")){
		}
		else if(type.equals("datebuilder") || type.equals("locationbuilder")){
			if(checkOneNamedParamValuePairForBlank(m)){
				blank++;
			}
		}else{
			System.out.println("Error: Did not account for setter "+type);
		}
		if(blank>0 && DEBUG){
			System.out.println("Lazy "+type);
		}
		return blank;
	}
	
	/**
	 * Each source type has its own emptiness rule, and each adds at most 1. ylocal, yql and csv
	 * look only at their named elements, gbase is never counted, and an unlisted type prints an
	 * error and adds 0.
	 */
	public static int checkBlankSource(Module m){
		int blank = 0;
		String type = m.getType();
		if(type.equals("feedautodiscovery") || type.equals("fetch") || type.equals("fetchsitefeed")){
			if(checkUrlArray(m)){
				blank++;
			}
		}else if(type.equals("fetchdata") || type.equals("flickr") || type.equals("fetchpage") || type.equals("rssitembuilder")){
			if(checkManyParamValuePairAllBlank(m)){
				blank++;
			}
		}else if(type.equals("ysearch")){
			if(checkManyParamValuePairAllBlank(m)){
				blank++;
			}
		}else if(type.equals("ylocal")){
			if(checkManyParamValuePairAllBlank(m,"query","location")){
				blank++;
			}
		}else if(type.equals("yql")){
			if(checkManyParamValuePairAllBlank(m,"yqlquery")){
				blank++;
			}
		}else if(type.equals("csv")){
			if(checkManyParamValuePairAllBlank(m,"URL")){
				blank++;
			}
		}else if(type.equals("itembuilder")){
			if(checkKeys(m)){
				blank++;
			}
		}else if(type.equals("gbase")){
		}else{
			System.out.println("Error: Did not account for source "+type);
		}
		if(blank>0 && DEBUG){
			System.out.println("Lazy "+type);
		}
		return blank;
	}
	
	/**
	 * True only when the Array in the first param has no elements; a single element with an empty
	 * value still counts as filled.
	 */
	public static boolean checkUrlArray(Module m){
		boolean blank = true;
		Array a = (Array)m.getConf().getParams().get(0);
		if(a.getElements().size()>0){
			blank = false;
		}
		return blank;
	}
	
	/**
	 * Exact match against the four setter types that checkLazy hands to checkBlankSetter.
	 */
	public static boolean isSetter(String s){
		String[] sources = {"datebuilder","privatestring","strconcat","locationbuilder"};
		for(int i=0;i<sources.length;i++){
			if(s.equals(sources[i])){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Exact match against the source types that checkLazy hands to checkBlankSource.
	 */
	public static boolean isSource(String s){
		String[] sources = {"csv","feedautodiscovery","fetch","fetchdata","fetchpage","fetchsitefeed","flickr","gbase","itembuilder","rssitembuilder","ylocal","yql","ysearch"};
		for(int i=0;i<sources.length;i++){
			if(s.equals(sources[i])){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Each listed type adds at most 1 through its own emptiness test; any other type adds 0.
	 */
	public static int checkBlank(Module mod){
		int blank = 0;
		String m = mod.getType();
		if(m.equals("stringtokenizer") || m.equals("uniq") || m.equals("truncate") || m.equals("tail")
				|| m.equals("subelement") || m.equals("translate") || m.equals("translatestring")){
			if(checkOneNamedParamValuePairForBlank(mod)){
				if(DEBUG){
					System.out.println("Lazy "+m);
				}
				blank++;
			}
		}else if(m.equals("regex") || m.equals("rename")){
			if(checkRegexRename(mod)){
				if(DEBUG){
					System.out.println("Lazy "+m);
				}
				blank++;
			}
		}else if(m.equals("webservice") || m.equals("substr")){
			if(checkManyParamValuePairAllBlank(mod)){
				if(DEBUG){
					System.out.println("Lazy "+m);
				}
				blank++;
			}
		}else if(m.equals("strregex")){
			if(checkKeys(mod)){
				if(DEBUG){
					System.out.println("Lazy "+m);
				}
				blank++;
			}
		}else if(m.equals("strreplace")){
			if(checkRuleTwoParams(mod,"find","replace")){
				if(DEBUG){
					System.out.println("Lazy "+m);
				}
				blank++;
			}
		}else if(m.equals("filter")){
			if(getRule(mod,"field","value")){
				if(DEBUG){
					System.out.println("Lazy "+m);
				}
				blank++;
			}
		}else if(m.equals("sort")){
			if(checkKeys(mod)){
				if(DEBUG){
					System.out.println("Lazy "+m);
				}
				blank++;
			}
		}
		return blank;
	}
	
	/**
	 * The first param must be a Keys object. The module is blank unless some key's first part has
	 * a non-empty value, a terminal or a subkey; a module with no keys is blank.
	 */
	public static boolean checkKeys(Module m){
		boolean blank = true;
		Keys keys = (Keys)m.getConf().getParams().get(0);
		for(int i=0;i<keys.getAllKeys().size();i++){
			Key key = keys.getAllKeys().get(i);
			if(!key.getFirst().getValueFromType("value").equals("")){
				blank = false;
				break;
			}
			if(key.getFirst().containsType("terminal")){
				blank = false;
				break;
			}
			if(key.getFirst().containsType("subkey")){
				blank = false;
				break;
			}
		}
		return blank;
	}
	
	/**
	 * Looks only at elements named first. A non-empty value, any terminal or a non-empty subkey
	 * marks the module filled. If no element has that name, the result is true.
	 */
	public static boolean checkManyParamValuePairAllBlank(Module m, String first){
		boolean blank = true;
		for(int i=0;i<m.getConf().getParams().size();i++){
			if(m.getConf().getParams().get(i) instanceof Element){
				Element e = (Element)m.getConf().getParams().get(i);
				if(e.getName().equals(first)){
					SetParamValuePair s = e.getP();
					if(s.containsType("value")){
						if(!s.getValueFromType("value").equals("")){
							blank = false;
						}
					}else if(s.containsType("terminal")){
						blank = false;
					}else if(s.containsType("subkey")){
						if(!s.getValueFromType("subkey").equals("")){
							blank = false;
						}
					}
				}
			}
		}
		return blank;
	}
	
	/**
	 * Every param is cast to Element, so this suits modules whose params are all Elements. Only
	 * the two named elements are tested, and a subkey does not mark them filled here.
	 */
	public static boolean checkManyParamValuePairAllBlank(Module m, String first, String second){
		boolean blank = true;
		for(int i=0;i<m.getConf().getParams().size();i++){
			Element e = (Element)m.getConf().getParams().get(i);
			if(!e.getName().equals(first) && !e.getName().equals(second)){
				continue;
			}
			SetParamValuePair s = e.getP();
			if(s.containsType("value")){
				if(!s.getValueFromType("value").equals("")){
					blank = false;
				}
			}else if(s.containsType("terminal")){
				blank = false;
			}
		}
		return blank;
	}
	
	/**
	 * Every element of an Array param is tested. Any terminal or subkey counts as filled,
	 * whatever its text.
	 */
	public static boolean checkManyParamValuePairAllBlank(Module m){
		// The result is true only when no pair has a non-empty value, a terminal or a subkey; a
		// module with no params is blank.
		boolean blank = true;
		Vector<SetParamValuePair> sets = new Vector<SetParamValuePair>();
		for(int i=0;i<m.getConf().getParams().size();i++){
			if(m.getConf().getParams().get(i) instanceof Array){
				Array a = (Array)m.getConf().getParams().get(i);
				sets.addAll(a.getElements());
			}else{
				Element e = (Element)m.getConf().getParams().get(i);
				sets.add(e.getP());
			}
		}
		for(SetParamValuePair s : sets){
			if(s.containsType("value")){
				if(!s.getValueFromType("value").equals("")){
					blank = false;
				}
			}else if(s.containsType("terminal")){
				blank = false;
			}else if(s.containsType("subkey")){
				blank = false;
			}
		}
		return blank;
	}

	
	/**
	 * The opposite sense of the AllBlank checks: true as soon as any element has an empty value.
	 * Example: elements with values "a" and "" give true.
	 */
	public static boolean checkManyParamValuePair(Module m){
		boolean blank = false;
		for(int i=0;i<m.getConf().getParams().size();i++){
			Element e = (Element)m.getConf().getParams().get(i);
			SetParamValuePair s = e.getP();
			if(s.containsType("value")){
				if(s.getValueFromType("value").equals("")){
					blank = true;
				}
			}
		}
		return blank;
	}
	
	/**
	 * True exactly when the pair's value text is empty.
	 */
	public static boolean checkValue(NamedParamValuePair n){
		if(n.getValueFromType("value").equals("")){
			return true;
		}
		return false;
	}
	
	/**
	 * Only the first Rules param is examined; a module without one is not blank.
	 */
	public static boolean getRule(Module m, String first, String second){
		boolean blank = false;
		for(int i=0;i<m.getConf().getParams().size();i++){
			if(m.getConf().getParams().get(i) instanceof Rules){
				blank = processRule((Rules)m.getConf().getParams().get(i),first,second);
				break;
			}
		}
		return blank;
	}
	
	/**
	 * The first param must be a Rules object; checkBlank uses this for strreplace with its find
	 * and replace parts.
	 */
	public static boolean checkRuleTwoParams(Module m, String first, String second){
		Rules rules = (Rules)m.getConf().getParams().get(0);
		return processRuleOR(rules,first,second);
	}
	
	/**
	 * A rule counts as blank only when both named parts have empty values, and a part without a
	 * value type counts as filled. The result is true when every rule is blank, including when
	 * there are no rules. Example: rules ("", "") and ("a", "") give false.
	 */
	public static boolean processRuleOR(Rules rules, String first, String second){
		boolean blank = true; // if replace and match are empty
		Vector<Boolean> ruleBlanks = new Vector<Boolean>();
		for(int i=0;i<rules.getAllRules().size();i++){
			boolean match = false;
			boolean replace = false;
			Rule rule = rules.getAllRules().get(i);
			NamedParamValuePair n = rule.getPartByName(first);
			if(n.containsType("value")){
				match = checkValue(n);
			}
			n = rule.getPartByName(second);
			if(n.containsType("value")){
				replace = checkValue(n);
			}
			if(replace && match){
				ruleBlanks.add(true);
			}else{
				ruleBlanks.add(false);
			}
		}
		for(int i=0;i<ruleBlanks.size();i++){
			if(!(ruleBlanks.get(i))){
				blank = false;
				break;
			}
		}
		return blank;
	}
	
	/**
	 * A rule counts as blank when either named part has an empty value, and the result is true
	 * only when every rule is blank. A rule missing the first part makes the whole call false at
	 * once. Example: a filter rule with an empty field and value "x" is blank.
	 */
	public static boolean processRule(Rules rules, String first, String second){
		boolean blank = true;
		Vector<Boolean> ruleBlanks = new Vector<Boolean>();
		for(int i=0;i<rules.getAllRules().size();i++){
			boolean match = false; // first part is empty
			boolean replace = false; // second part is empty
			Rule rule = rules.getAllRules().get(i);
			NamedParamValuePair n = rule.getPartByName(first);
			if(n==null){
				return false;
			}
			if(n.containsType("value")){
				match = checkValue(n);
			}
			n = rule.getPartByName(second);
			if(n.containsType("value")){
				replace = checkValue(n);
			}
			if(!replace && !match){
				ruleBlanks.add(false);
			}else{
				ruleBlanks.add(true);
			}
		}
		for(int i=0;i<ruleBlanks.size();i++){
			if(!(ruleBlanks.get(i))){
				blank = false;
				break;
			}
		}
		return blank;
	}
	
	/**
	 * A rename rule is filled when its field is non-empty and its newval is non-empty or has no
	 * value type. A regex rule is filled when its field is non-empty and its match has a non-empty
	 * value or a terminal. The module is blank only when every rule is blank, and with no rules it
	 * is blank.
	 */
	public static boolean checkRegexRename(Module m){
		boolean blank = true;
		Rules rules = (Rules)m.getConf().getParams().get(0);
		boolean field = false;
		boolean replace = false;
		boolean match = false;
		Vector<Boolean> ruleBlanks = new Vector<Boolean>();
		for(int i=0;i<rules.getAllRules().size();i++){
			blank = true;
			field = false;
			replace = false;
			match = false;
			Rule rule = rules.getAllRules().get(i);
			NamedParamValuePair n = rule.getPartByName("field");
			if(n.containsType("value")){
				field = checkValue(n);
			}
			if(m.getType().equals("rename")){
				n = rule.getPartByName("newval");
				if(n.containsType("value")){
					if(!field && !checkValue(n)){
						blank = false;
					}else{
						blank = true;
					}
				}else{
					if(!field){
						blank = false;
					}else{
						blank = true;
					}
				}
			}else{
				// For regex, only field and match decide the outcome; a missing match value or
				// terminal makes the rule blank.
				if(!field){
					n = rule.getPartByName("match");
					if(n.containsType("value")){
						match = checkValue(n);
					}else if(n.containsType("terminal")){
						match = false;
					}else{
						match = true;
					}
					n = rule.getPartByName("replace");
					if(n.containsType("value")){
						replace = checkValue(n);
					}else if(n.containsType("terminal")){
						replace = false;
					}else{
						replace = true;
					}
					if(match){
						blank = true;
					}else{
						blank = false;
					}
				}else{
					blank = true;
				}
			}
			ruleBlanks.add(blank);
		}
		blank = true;
		for(int i=0;i<ruleBlanks.size();i++){
			if(!(ruleBlanks.get(i))){
				blank = false;
				break;
			}
		}
		return blank;
	}

	/**
	 * The first param must be an Element. It is blank only when it holds a value and that value is
	 * empty; a subkey or terminal counts as filled.
	 */
	public static boolean checkOneNamedParamValuePairForBlank(Module m){
		boolean blank = false;
		Element e = (Element)m.getConf().getParams().get(0);
		if(e.getP().containsType("value")){
			String value = e.getP().getValueFromType("value");
			if(value.equals("")){
				blank = true;
			}
		}else if(e.getP().containsType("subkey")){
			blank = false;
		}
		return blank;
	}
	
	public static int checkLoopForBlank(Module m,PipesConfiguration pc){
		// Either urlbuilder is blank or Interior Module DNE
		int loop = 0;
		// Get Interior Module and check to make sure it exists
		Module interior = pc.get(m.getInteriorModule());
		if(interior==null){
			loop++;
			if(DEBUG){
				System.out.println("Lazy Loop Interior - DNE");
			}
		}else if(interior.getType().equals("urlbuilder") && Transformations.isBlankURLBuilder(interior)){
			loop++;
			if(DEBUG){
				System.out.println("Lazy UrlBuilder");
			}
		}
		return loop;
	}
	
	/**
	 * A split with fewer than two destinations is counted once as lazy.
	 */
	public static int checkSplitForLazy(Module m){
		int split = 0;
		if(m.destinations.size()<2){
			if(DEBUG){
				System.out.println("Lazy Split");
			}
			split++;
		}
		return split;
	}
	
	/**
	 * A union with at most one source is counted once as lazy.
	 */
	public static int checkUnionForLazy(Module m){
		int union = 0;
		if(m.sources.size()<=1){
			if(DEBUG){
				System.out.println("Lazy Union");
			}
			union++;
		}
		return union;
	}
	
	/**
	 * Skips sources, user inputs, builders, sub-pipes and outputs, which have no upstream of their
	 * own. Of the rest, counts non-interior modules with no sources, plus non-union modules with
	 * sources whose wires never land on their _INPUT terminal. Each counted module is printed.
	 */
	public static int checkSway(String pipeid, PipesConfiguration pc){
		int sway = 0;
		for(int i=0;i<connected.size();i++){
			String id = connected.get(i);
			if(id.equals("")){
				continue;
			}
			Module m = pc.get(id);
			if(m==null){
				continue;
			}
			if(m.getType().equals("csv") || m.getType().equals("feedautodiscovery") || m.getType().equals("fetch")
					|| m.getType().equals("fetchdata") || m.getType().equals("fetchpage") || m.getType().equals("fetchsitefeed")
					|| m.getType().equals("flickr") || m.getType().equals("gbase") || m.getType().equals("itembuilder")
					|| m.getType().equals("rssitembuilder") || m.getType().equals("ylocal") || m.getType().equals("yql")
					|| m.getType().equals("ysearch") || m.getType().equals("dateinput") || m.getType().equals("locationinput")
					|| m.getType().equals("numberinput") || m.getType().equals("privateinput") || m.getType().equals("textinput")
					|| m.getType().equals("urlinput") || m.getType().equals("urlbuilder") || m.getType().equals("strconcat")
					|| m.getType().equals("datebuilder") || m.getType().equals("privatestring") || m.getType().startsWith("pipe:")
					|| m.getType().startsWith("locationbuilder") || m.getType().equals("output") || m.getType().contains("Pipe:")
					|| m.getType().equals("_OUTPUT") || m.getId().equals("_OUTPUT")){
				continue;
			}
			if(m.sources.size()<=0 && !m.isInteriorModule){
				sway++;
				System.out.println("Sway "+m.getId());
			}else if(m.sources.size()>0 && !m.getType().equals("union")){
				boolean top = true;
				// top stays true only if no wire targets m on _INPUT. After the first such wire,
				// top is false and the loop just runs out.
				for(int j=0;j<pc.getWires().size();j++){
					Wire w = pc.getWires().get(j);
					if(!(w.getTgt().getModuleId().equals(m.getId())) && top){
						continue;
					}
					if(w.getTgt().getId().equals("_INPUT")){
						top = false;
					}
				}
				if(top){
					sway++;
					System.out.println("Sway "+m.getId());
				}
			}
		}
		return sway;
	}
	
	/**
	 * Counts connected modules with no destinations, except output-type modules, the _OUTPUT id
	 * and interior modules, which have no downstream of their own.
	 */
	public static int checkDangling(String pipeid, PipesConfiguration pc){
		int dangle = 0;
		for(int i=0;i<connected.size();i++){
			String id = connected.get(i);
			if(id.equals("")){
				continue;
			}
			Module m = pc.get(id);
			if(m==null){
				continue;
			}
			if(id.equals("sw-277")){
				System.out.println("sw-277");
			}
			if(m.destinations.size()<=0 && !m.getType().equals("output") && !m.getId().equals("_OUTPUT") && !m.isInteriorModule){
				dangle++;
			}
		}
		return dangle;
	}
	
	// Using the graph built already for the pipe
	// 1. find the output module
	// 2. collect everything connected to it
	// 3. count every module that is not connected
	public static int checkForDisconnected(String pipeid, PipesConfiguration pc){
		// The output is the module with id _OUTPUT, or else the first output-type module in the
		// map's iteration order. If neither exists, the method returns 0 and connected stays
		// empty. Example: five modules of which four are reached from the output give 1.
		int disconnected = 0;
		Vector<String> reachable = new Vector<String>();
		connected = new Vector<String>();
		// Graph is already built for the pipe, use the pipe configuration
		Module output = pc.get("_OUTPUT");
		if(output==null){ // some pipes have no _OUTPUT id
			// Look for a module with type output instead
			Iterator<String> it = pc.getModules().keySet().iterator();
			while(it.hasNext()){
				String id = it.next();
				boolean contains=false;
				if(pc.get(id).getType().equals("output")){
					output = pc.get(id);
					for(int i=0;i<reachable.size();i++){
						if(reachable.get(i).equals(id)){
							contains=true;
							break;
						}
					}
					if(!contains){
						reachable.add(id);
					}
					break;
				}
			}
			if(output==null){
				System.out.println("ERROR getting OUTPUT module for "+pipeid);
				return disconnected;
			}
		}else{
			reachable.add("_OUTPUT");
		}
		// Collect the modules connected to the output module; any module not among them is disconnected
		getConnected(output,pc,reachable, 0);
		// connected gets its own copy, so later changes to reachable do not affect it.
		connected = (Vector<String>)reachable.clone();
		Iterator<String> it = pc.getModules().keySet().iterator();
		while(it.hasNext()){
			String current = it.next();
			boolean contains = false;
			for(int i=0;i<reachable.size();i++){
				if(reachable.get(i).equals(current)){
					contains=true;
					break;
				}
			}
			if(!contains){
				disconnected++;
			}
		}
		return disconnected;
	}
	
	/**
	 * Counts connected modules from which no output or interior module is reached downstream
	 * within 100 levels. Any exception prints the current pipe and module and returns the count so
	 * far.
	 */
	public static int checkForDangling(String pipeid, PipesConfiguration pc){
		int dang=0;
		int i=0;
		String id = "?";
		try{
			for(i=0;i<connected.size();i++){
				dangling = true;
				id = connected.get(i);
				if(id.equals("")){
					continue;
				}
				Module m = pc.get(id);
				if(m == null){
					continue; // an interior id that names no module
				}
				dangling(m,pc,0);
				if(dangling){
					dang++;
				}
			}
			return dang;
		}catch(Exception e){
			System.out.println("Dangling error on "+pipeid+" module "+id);
			e.printStackTrace();
		}
		return dang;
	}

	/**
	 * Inputs and private strings are skipped. Every other connected module counts when its
	 * upstream walk reaches no fetch-like source within 100 levels, and any exception returns the
	 * count so far.
	 */
	public static int checkForSwaying(String pipeid, PipesConfiguration pc){
		int dang=0;
		int i=0;
		String id = "?";
		try{
			for(i=0;i<connected.size();i++){
				swaying = true;
				id = connected.get(i);
				if(id.equals("")){
					continue;
				}
				Module m = pc.get(id);
				if(m == null){
					continue; // an interior id that names no module
				}
				if(m.getType().equals("dateinput") || m.getType().equals("numberinput") || m.getType().equals("privateinput") || m.getType().equals("privatestring") || m.getType().equals("textinput") || m.getType().equals("urlinput")){
					continue;
				}
				swaying(m,pc,0);
				if(swaying){
					dang++;
				}
			}
			return dang;
		}catch(Exception e){
			System.out.println("Swaying error on "+pipeid+" module "+id);
			e.printStackTrace();
		}
		return dang;
	}
	
	/**
	 * Clears the flag and stops at the first fetch-like source. The depth cap bounds walks through
	 * long or cyclic source chains, and interior modules do not recurse into their sources.
	 */
	public static void swaying(Module m,PipesConfiguration pc,int depth){
		if(m.getType().equals("fetchdata") || m.getType().equals("fetch") || m.getType().equals("fetchpage") ||
			m.getType().equals("fetchsitefeed") || m.getType().equals("urlbuilder") || m.getType().equals("ysearch") ||
			m.getType().equals("yql") || m.getType().equals("ylocal") || m.getType().equals("flickr") || 
			m.getType().equals("fetch") || m.getType().equals("fetch") || m.getType().equals("fetch") || 
			m.getType().equals("fetch") || m.getType().equals("fetch")){
			swaying = false;
			return;
		}
		if(depth>=100){
			return;
		}
		for(int i=0;i<m.sources.size();i++){
			if(!m.isInteriorModule){
					swaying(pc.get(m.sources.get(i)),pc,depth+1);
			}
		}
	}
	
	/**
	 * Clears the flag at an output or interior module but keeps recursing, so the flag only ever
	 * goes from true to false. The depth cap bounds cyclic or long chains.
	 */
	public static void dangling(Module m,PipesConfiguration pc,int depth){
		if(m.getId().equals("_OUTPUT") || m.getType().equals("output") || m.isInteriorModule){
			dangling = false;
		}
		if(depth>=100){
			return;
		}
		for(int i=0;i<m.destinations.size();i++){
			if(!m.isInteriorModule){
					dangling(pc.get(m.destinations.get(i)),pc,depth+1);
			}
		}
	}
	
	/**
	 * Walks both ways from m. Each destination is added before it is recursed into, so a
	 * destination already present is not revisited. Each source is added if new but always
	 * recursed into, within the 50-level cap. A module with no sources returns before reaching its
	 * destinations, so another branch hanging off a fetch is collected only if reached some other
	 * way.
	 */
	public static void getConnected(Module m, PipesConfiguration pc, Vector<String> reaches,int depth){
		// a module without sources only leads on to its interior module, if any
		if(m.sources.size()==0){
			if(!m.getInteriorModule().equals("dne")){ // add the interior module, and continue
				reaches.add(m.getInteriorModule());
				Module m2 = pc.get(m.getInteriorModule());
				if(m2!=null){ // the interior module may not exist
					getConnected(m2,pc,reaches,depth+1);
				}
			}
			return;
		}
		if(depth>=50){
			return;
		}
		for(int i=0;i<m.destinations.size();i++){ 
			boolean contains = false;
			for(int j=0;j<reaches.size();j++){
				if(reaches.get(j).equals(m.destinations.get(i))){
					contains = true;
					break;
				}
			}
			if(contains){
				continue;
			}
			reaches.add(m.destinations.get(i));
			getConnected(pc.get(m.destinations.get(i)),pc,reaches,depth+1);
		}
		for(int i=0;i<m.sources.size();i++){
			boolean contains = false;
			for(int j=0;j<reaches.size();j++){
				if(reaches.get(j).equals(m.sources.get(i))){
					contains = true;
					break;
				}
			}
			if(!contains){
				reaches.add(m.sources.get(i));
			}
			if(!m.getInteriorModule().equals("dne")){ // add the interior module, and continue
				// The interior id is added with no duplicate check, and once for each source, so
				// reaches can hold repeats and ids that name no module.
				reaches.add(m.getInteriorModule());
				Module m2 = pc.get(m.getInteriorModule());
				if(m2!=null){ // the interior module may not exist
					getConnected(m2,pc,reaches,depth+1);
				}
			}
			getConnected(pc.get(m.sources.get(i)),pc,reaches,depth+1);
		}
	}
	
	// Discussion of different unnecessary Abstractions:
	// 1. When urlbuilders point only to one module without wires to _INPUT themselves
	// 2. When strconcats point only to one module without dynamic elements, or any terminals
	public static int checkForUnnecessaryAbstraction(PipesConfiguration pc,String pipeid){
		// A urlbuilder counts when Transformations.checkForWires finds no wires for it and it has
		// exactly one destination. A non-interior strconcat with one destination is scored as
		// described below.
		int unnecessary = 0;
		Vector<Module> urlBuilders = new Vector<Module>();
		Vector<Module> strconcats = new Vector<Module>();
		Iterator<Module> it = pc.getModules().values().iterator();
		while(it.hasNext()){
			Module m = it.next();
			if(Transformations.stringMatches(m.getType(), urlNames)){
				urlBuilders.add(m);
			}
		}
		for(int i=0;i<urlBuilders.size();i++){
			Module m = urlBuilders.get(i);
			if(Transformations.checkForWires(m)){
				continue;
			}
			if(m.destinations.size()==1){
				unnecessary++;
			}
		}
		it = pc.getModules().values().iterator();
		while(it.hasNext()){
			Module m = it.next();
			if(Transformations.stringMatches(m.getType(), strconcatNames)){
				strconcats.add(m);
			}
		}
		for(int i=0;i<strconcats.size();i++){
			Module m = strconcats.get(i);
			boolean okay = true;
			Array parameters = (Array)m.getConf().getParams().get(0);
			// With a single parameter element, each value-type pair in it adds 1, unless a wire
			// from this strconcat reaches its destination on _INPUT. Example: two value pairs
			// wired to the destination on another terminal add 2.
			if(parameters.getElements().size()==1 && !m.isInteriorModule && m.destinations.size()==1){
				String dest = m.destinations.get(0);
				for(int j=0;j<pc.getWires().size();j++){
					Wire w = pc.getWires().get(j);
					if(w.getSrc().getModuleId().equals(m.getId()) && w.getTgt().getModuleId().equals(dest) && w.getTgt().getId().equals("_INPUT")){
						okay = false;
					}
				}
				SetParamValuePair set = parameters.getElements().get(0);
				for(int j=0;j<set.getSetOfPairs().size() && okay;j++){
					if(set.getSetOfPairs().get(j).getA_type().equals("value")){
						unnecessary++;
					}
				}
			}else if(!m.isInteriorModule && m.destinations.size()==1){
				// With several parameter elements, the strconcat adds 1 only when no pair is a
				// terminal.
				boolean unwired = true;
				Vector<SetParamValuePair> params = parameters.getElements();
				for(int j=0;j<params.size();j++){
					SetParamValuePair set = params.get(j);
					for(int k=0;k<set.getSetOfPairs().size();k++){
						if(set.getSetOfPairs().get(k).getA_type().equals("terminal")){
							unwired = false;
						}
					}
				}
				if(unwired){
					unnecessary++;
				}
			}
		}
		return unnecessary;
	}
	
	// Returns the total number of duplicated strings and stores
	// the same-module and different-module counts in the database
	public static int checkForDuplicateStrings(int num,String pipeid, PipesConfiguration pc,boolean refactored){
		// Rebuilds the shared symbol table. Example: string "a" held twice in module M1 and once
		// in M2 gives total 3 (one per entry whose value is shared), same 2 (one for each M1
		// entry) and diff 3 (each entry sees another module), assuming getEntries returns all
		// three entries. The refactored flag is not read.
		st = new SymbolTable(pc);
		// Iterate over hash set
		// get list of duplicate entries strings
		Set<Map.Entry<SymbolTableEntry, String>> entries = st.getEntriesSet();
		Vector<String> duplicatesTotal = new Vector<String>();
		int duplicatesSame = 0;
		int duplicatesDiff = 0;
		Iterator<Map.Entry<SymbolTableEntry,String>> it = entries.iterator();
		while(it.hasNext()){
			Map.Entry<SymbolTableEntry,String> current = it.next();
			String temp = current.getValue();
			String modid = current.getKey().getModuleID();
			List<SymbolTableEntry> matches = st.getEntries(temp);
			if(matches.size()>1){
				duplicatesTotal.add(temp);
			}
			boolean another = false;
			for(int i=0;i<matches.size();i++){
				if(matches.get(i).getModuleID().equals(modid)){
					if(!another){
						another=true;
						continue;
					}else{
						duplicatesSame++;
						break;
					}
				}
			}
			for(int i=0;i<matches.size();i++){
				if(!matches.get(i).getModuleID().equals(modid)){
					duplicatesDiff++;
					break;
				}
			}
		}
        updateDatabase(num,pipeid,"dupStrSame",duplicatesSame);
        updateDatabase(num,pipeid,"dupStrDiff",duplicatesDiff);
        int duplicated = duplicatesTotal.size();
		return duplicated;
	}
	
	// Returned int value
	// 0 - total duplicates
	// 1 - duplicates with duplicates in the same module
	// 2 - duplicates with duplicates spanning different modules
	public static int[] checkForDuplicateStrings(PipesConfiguration pc){
		// Same counting as the four-argument overload, but the three figures are returned in slots
		// 0 to 2 and nothing is written to the database.
		int[] duplicated = new int[3];
		st = new SymbolTable(pc);
		// Iterate over hash set
		// get list of duplicate entries strings
		Set<Map.Entry<SymbolTableEntry, String>> entries = st.getEntriesSet();
		Vector<String> duplicatesTotal = new Vector<String>();
		int duplicatesSame = 0;
		int duplicatesDiff = 0;
		Iterator<Map.Entry<SymbolTableEntry,String>> it = entries.iterator();
		while(it.hasNext()){
			Map.Entry<SymbolTableEntry,String> current = it.next();
			String temp = current.getValue();
			String modid = current.getKey().getModuleID();
			List<SymbolTableEntry> matches = st.getEntries(temp);
			if(matches.size()>1){
				duplicatesTotal.add(temp);
			}
			boolean another = false;
			for(int i=0;i<matches.size();i++){
				if(matches.get(i).getModuleID().equals(modid)){
					if(!another){
						another=true;
						continue;
					}else{
						duplicatesSame++;
						break;
					}
				}
			}
			for(int i=0;i<matches.size();i++){
				if(!matches.get(i).getModuleID().equals(modid)){
					duplicatesDiff++;
					break;
				}
			}
		}
        duplicated[0] = duplicatesTotal.size();
        duplicated[1] = duplicatesSame;
        duplicated[2] = duplicatesDiff;
		return duplicated;
	}
	
	public static int checkForDuplicateStringsSameModule(PipesConfiguration pc){
		// Uses a local table, leaving the shared st field untouched. Each entry counts once when
		// any match shares its module; if getEntries includes the entry itself, every entry counts
		// and the result equals the entry total.
		SymbolTable st = new SymbolTable(pc);
		// Iterate over hash set
		// get list of duplicate entries strings
		Set<Map.Entry<SymbolTableEntry, String>> entries = st.getEntriesSet();
		Vector<String> duplicates = new Vector<String>();
		Iterator<Map.Entry<SymbolTableEntry,String>> it = entries.iterator();
		while(it.hasNext()){
			Map.Entry<SymbolTableEntry,String> current = it.next();
			String temp = current.getValue();
			String modid = current.getKey().getModuleID();
			List<SymbolTableEntry> matches = st.getEntries(temp);
			for(int i=0;i<matches.size();i++){
				if(matches.get(i).getModuleID().equals(modid)){
					duplicates.add(temp);
					break;
				}
			}
		}
        int duplicated = duplicates.size();
		return duplicated;
	}
	
	public static int checkForDuplicateStringsDifferentModule(PipesConfiguration pc){
		// There is no break, so each entry adds one per match in another module and the result
		// counts ordered pairs. In the M1, M1, M2 example above, the two M1 entries add 1 each and
		// the M2 entry adds 2, giving 4.
		SymbolTable st = new SymbolTable(pc);
		// Iterate over hash set
		// get list of duplicate entries strings
		Set<Map.Entry<SymbolTableEntry, String>> entries = st.getEntriesSet();
		Vector<String> duplicates = new Vector<String>();
		Iterator<Map.Entry<SymbolTableEntry,String>> it = entries.iterator();
		while(it.hasNext()){
			Map.Entry<SymbolTableEntry,String> current = it.next();
			String temp = current.getValue();
			String modid = current.getKey().getModuleID();
			List<SymbolTableEntry> matches = st.getEntries(temp);
			for(int i=0;i<matches.size();i++){
				if(!matches.get(i).getModuleID().equals(modid)){
					duplicates.add(temp);
				}
			}
		}
        int duplicated = duplicates.size();
		return duplicated;
	}
	
	// Counts modules of deprecated types
	public static int checkForDeprecated(PipesConfiguration pc){
		// Looks at every module in the configuration, connected or not.
		int deprecated = 0;
		Iterator<String> it = pc.getModules().keySet().iterator();
		while(it.hasNext()){
			String modulekey = it.next();
			Module toCheck = pc.get(modulekey);
			String type = toCheck.getType();
			if(type.equals("ca") || type.equals("translate") || type.equals("foreach") || type.equals("foreachannotate")){
				deprecated++;
			}
		}
		return deprecated;
	}
	
	/**
	 * Loading the driver class by name registers it with DriverManager before the connection is
	 * requested. The user and password come from the pipes.dbuser and pipes.dbpassword system
	 * properties, with fallback values when those are unset. Every failure is only printed,
	 * leaving conn null.
	 */
	public static void getConnection(){
		try {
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
}
