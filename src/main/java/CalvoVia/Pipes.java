/*
 * Command-line tool that loads one pipe's text from a MySQL table by id, then detects smells on
 * it, applies a single refactoring, or both, and can write DOT graphs. Static fields carry all
 * state: checkInput validates the four arguments, getPipeString stores the pipe id and text, and
 * setFlags turns the flags into booleans that process reads. process builds an Analyzer from the
 * stored text, fills the shared smellsNew counts through detectSmells and prints them with
 * printSmells, detecting again after the refactoring when both are requested. main must call
 * checkInput before process, since process relies on the fields it sets.
 */
package CalvoVia;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import src.Analyzer;
import src.CheckOrderOfOperations;
import src.Constants;
import src.GenerateGraph;
import src.PipesConfiguration;
import src.Smells;
import src.Utils;

/**
* 
* Refactors and detects smells on a pipe. An input
* pipe id must be passed in. 
* 			
**/
public class Pipes implements Constants {
	

	/**
	 * Set by getPipeString from the matching table row; process hands it to the Analyzer.
	 */
	private static String pipeString;
	private static String pipeid;
	private static boolean refact =false;
	private static boolean dot = false;
	private static boolean smells = false;
	/**
	 * Smell counts indexed by the Constants indices; detectSmells overwrites each slot it uses, so
	 * a second call replaces the before-refactoring values rather than adding to them.
	 */
	private static int [] smellsNew = new int[16];
	/**
	 * Refactoring selectors: setRefactorings sets at most one of them from the third argument, and
	 * processRefactorings runs the first one that is true.
	 */
	private static boolean cm = false;
	private static boolean rnm = false;
	private static boolean pdm = false;
	private static boolean mrm = false;
	private static boolean cdp = false;
	private static boolean pum = false;
	private static boolean rdm = false;
	private static boolean rds = false;
	private static boolean noo = false;
	
	
	/**
	 * When checkInput returns false, including after --help, the run ends with exit status 0
	 * before anything is processed.
	 */
	public static void main(String[] args) {
		//first check the input string
		if (!checkInput(args))
			System.exit(0);
		System.out.println("Processing " + pipeid ); 
		process();
	}

	public static void process(){
		
		// Smells are counted on the cooked configuration both times, while the DOT graphs use the
		// original configuration for the before view.
		Analyzer a = new Analyzer(pipeString, true,pipeid);
		if (smells){
			// detect smells
			detectSmells(pipeid, a.getCookedPC());
			//print
			if (refact)
				System.out.println("Before:");
			printSmells();
		} 
		
		// With analysis -a and output -c or -a, the sequence is detect, print Before:, refactor,
		// detect again on the same Analyzer, then print After:.
		if (refact){
			processRefactorings(a);
			// detect smells again on the refactored pipe
			if (smells){
				detectSmells(pipeid, a.getCookedPC());
				//print
				System.out.println("After:");
				printSmells();
			} 
		}
	
		//DOT graph
		if (dot){
			// The pipe id is the base file name: with refactoring, id_before is drawn from the
			// original configuration and id_after from the cooked one; otherwise one graph is
			// named by the id alone.
			String dir = pipeid;
			if (refact){
				GenerateGraph.MakeDOTFile(a.getOriginalPC(), dir + "_before");		
				GenerateGraph.MakeDOTFile(a.getCookedPC(), dir + "_after");

			} else {
				GenerateGraph.MakeDOTFile(a.getOriginalPC(), dir);			
			}

			
		}

		
	
	}

	/**
	 * After checkInput has accepted the arguments, exactly one branch is taken, because the third
	 * argument must be one of the nine names and each maps to its own flag.
	 */
	private static void processRefactorings(Analyzer a) {

			// runs the single refactoring selected on the command line
			if (cm){
				a.runOne(CLEAN_UP_SOURCES, false);
			}  else if (rnm){
				a.runOne(REMOVE_UNREACHABLE, false);
			}  else if (pdm){
				a.runOne(PUSH_DOWN_MODULE, false);
			}  else if (mrm){
				a.runOne(MERGE_REDUNDANT_MODULES, false);
			}  else if (cdp){
				a.runOne(COLLAPSE_PATHS, false);
			}  else if (pum){
				a.runOne(PULL_UP_MODULE, false);
			}  else if (rdm){
				a.runOne(REMOVE_DEPRECATED, false);
			}  else if (rds){
				Utils.getConnection();//REMOVE_DEPRECATED_SOURCES looks the urls up in UrlsFSE10
				a.runOne(REMOVE_DEPRECATED_SOURCES, false);
			}  else if (noo){
				a.runOne(OPERATOR_SEQUENCE, false);
			}
			

		
	}

	/**
	 *
	 * Prints a summary of the smells found by detectSmells.
	 *
	 */
	public static void printSmells() {

		// Builds one line per smell category, as count, tab, name, merging several detector
		// indices into one category; a category with no positive count is left out.
		String s = "";
		String delim = "\n";
		String tab = "\t";

		// indices as filled in by detectSmells
		if (smellsNew[NOISY] > 0 || smellsNew[BLANKS] > 0 || smellsNew[DUPSAME] > 0){
			// For example, counts 2, 0 and 1 at NOISY, BLANKS and DUPSAME print "3", a tab and
			// "Noisy Module".
			int sum = smellsNew[NOISY] + smellsNew[BLANKS] + smellsNew[DUPSAME];
			s += sum+ tab;
			s += "Noisy Module";
			s += delim;
		}
		
		// Four detector counts fold into one line: SWAY 1, DISCON 0, LAZY 2, DANGLE 0 prints 3, a
		// tab and Unnecessary Module.
		if (smellsNew[SWAY] > 0 || smellsNew[DISCON] > 0 || smellsNew[LAZY] > 0 || smellsNew[DANGLE] > 0){
			int sum = smellsNew[SWAY] + smellsNew[DISCON] + smellsNew[LAZY] + smellsNew[DANGLE];
			s += sum+ tab;
			s+= "Unnecessary Module";
			s+= delim;
		}
		if (smellsNew[UNMOD] > 0){
			int sum = smellsNew[UNMOD];
			s += sum+ tab;
			s+= "Unnecessary Abstraction";
			s+= delim;

		}
		if (smellsNew[DUPDIFF] > 0){
			int sum = smellsNew[DUPDIFF];
			s += sum+ tab;
			s+= "Duplicate Strings";
			s+= delim;
		}
		if (smellsNew[REDUND] > 0 || smellsNew[REDUNDOP] > 0){
			int sum = smellsNew[REDUND] + smellsNew[REDUNDOP];
			s += sum+ tab;
			s+= "Duplicate Modules";
			s+= delim;
		}
		if (smellsNew[DEPRECATED] > 0){
			int sum = smellsNew[DEPRECATED];
			s += sum+ tab;
			s+= "Deprecated Module";
			s+= delim;

		}
		if (smellsNew[SOURCE] > 0){
			int sum = smellsNew[SOURCE];
			s += sum+ tab;
			s+= "Invalid Source";
			s+= delim;

		}
		// After detectSmells, OPS holds a 0-or-1 flag, so this line reads 1 followed by the name
		// whenever it appears.
		if (smellsNew[OPS] > 0){
			int sum = smellsNew[OPS];
			s += sum+ tab;
			s+= "Non-conforming Module ordering";
			s+= delim;

		}
		if (smellsNew[PAT] > 0){
			int sum = smellsNew[PAT];
			s += sum+ tab;
			s+= "Isomorphic Paths";
			s+= delim;

		}
		// at the end
		if ( s.length()==0 ){
			// Reached only when every printed index is 0; GLOBAL is never printed.
			s = "No Smells\n";
		}

		// print rather than println, because every line built above already ends in a newline.
		System.out.print(s);

	}

	/**
	 * Runs all smell checks on the given pipe and stores the counts in smellsNew.
	 */
	public static void detectSmells(String pipeid, PipesConfiguration pc){
		
		// Each check result is written straight to its own slot, so every index that printSmells
		// reads is refreshed on each call.
		int discon = Smells.checkForDisconnected(pipeid, pc);
		smellsNew[DISCON] = discon;

		// Only positions 1 and 2 of the returned array are kept: position 1 counts toward Noisy
		// Module and position 2 is reported as Duplicate Strings.
		int [] dups = Smells.checkForDuplicateStrings(pc);
		smellsNew[DUPSAME] = dups[1];
		smellsNew[DUPDIFF] = dups[2];
		
		int lazy = Smells.checkLazy( pipeid, pc);
		smellsNew[LAZY] = lazy;

		int dep = Smells.checkForDeprecated(pc);
		smellsNew[DEPRECATED] = dep;

		int unMod = Smells.checkForUnnecessaryAbstraction(pc, pipeid);
		smellsNew[UNMOD] = unMod;

		int dangle = Smells.checkDangling(pipeid, pc);
		smellsNew[DANGLE] = dangle;

		int blanks = Smells.checkBlanks(pipeid, pc);
		smellsNew[BLANKS] = blanks;

		int noisy = Smells.findDuplicateSources(pc);
		smellsNew[NOISY] = noisy;

		int redundant = Smells.checkRedundantSources(pipeid, pc);
		smellsNew[REDUND] = redundant;

		int redundantop = Smells.checkRedundantOps(pipeid, pc);
		smellsNew[REDUNDOP] = redundantop;

		int patterns = Smells.checkForPatterns(pipeid, pc);
		smellsNew[PAT] = patterns;

		// GLOBAL is always 0 and printSmells does not read it.
		int global = 0; 
		smellsNew[GLOBAL] = global;

		int sway = Smells.checkSway(pipeid, pc);
		smellsNew[SWAY] = sway;

		Smells.getConnection();

		int invalidsrc = Smells.checkPCForInvalid(pipeid, pc);
		smellsNew[SOURCE] = invalidsrc;

		// Order is reported as a flag, not a count: OPS is 0 when detectPatterns returns true and
		// 1 otherwise.
		boolean order = CheckOrderOfOperations.detectPatterns(pc,true,false);
		if (order){
			smellsNew[OPS] = 0;
		} else {
			smellsNew[OPS] = 1;
		}

	}

	/**
	 * Looks the id up in PipeStructure and returns true only when a row exists and its pipe text
	 * starts with an opening brace. A found row also stores pid and the text in pipeid and
	 * pipeString, even if the brace test then fails. Driver and SQL errors are printed and any
	 * other throwable is ignored; the method then returns whatever contains holds at that point.
	 */
	public static boolean getPipeString(String pid) {
		
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean contains = false;
	
		try {
		
			try {
			
			           // Credentials come from the pipes.dbuser and pipes.dbpassword system
			           // properties, falling back to built-in defaults when they are unset.
			           String userName = System.getProperty("pipes.dbuser", "dbuser");

			            String password = System.getProperty("pipes.dbpassword", "PASSWORD");

			            String url = "jdbc:mysql://db.example/pipesdb";
			            
			            // Loads the driver class by name so that DriverManager can find it for the
			            // connection below.
			            Class.forName ("com.mysql.jdbc.Driver").newInstance ();
			            conn = DriverManager.getConnection (url, userName, password);
			            
			            // The id is bound as a parameter, so it is sent as data and never becomes
			            // part of the SQL text.
			            ps = conn.prepareStatement("Select pipe from PipeStructure where id=?;");
			            
			            ps.setString(1, pid);
			            
			            rs = ps.executeQuery();
			            
			            // Only the first row is read; any further row with the same id is ignored.
			            if (rs.next()){
			   
			            	contains =true;
			            	pipeid = pid;
			            	pipeString = rs.getString("pipe");
			         
  	
			            } else {
			            	contains =false;
	
			            }
			            if (!pipeString.startsWith("{")){
			            	contains= false;
			            }

	            
			  
	
		} catch (InstantiationException e) {
			
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			
			e.printStackTrace();
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		} catch (Throwable e) {
			
		} finally {
			// Closing the connection is attempted on every path, and a failure while closing is
			// ignored.
			try { if (conn != null) conn.close(); } catch (SQLException e) { }
		}
		
		 
		return (contains);
	}

	
	/**
	 * Accepts the form analysis, output, refactoring, pipe id, each checked by position; arguments
	 * past the fourth are ignored. Every rejection prints a message and returns false. The pipe is
	 * fetched only after all three flags pass, and setFlags runs only once that fetch succeeds.
	 */
	public static boolean checkInput(String[] args) {

		// --help is recognised only as the first argument and needs no others.
		if (args.length > 0 && args[0].equals("--help")){
			String help ="";

			help+= "Proper Usage: Pipes <analysis> <output> <refactoring> pipeid\n";
			help+= "\t<analysis>\n";
			help+= "\t\t-s\tSmell Detection Only\n";
			help+= "\t\t-a\tSmell Detection And Refactoring\n";
			help+= "\n";
			help+= "\t<output>\n";
			help+= "\t\t-d\tDOT format output\n";
			help+= "\t\t-c\tCommand line description of smell detection\n";
			help+= "\t\t-a\tDOT output and command line description \n";
			help+= "\n";
			help+= "\t<refactoring>\n";
			help+= "\t\t-cm\tClean Up Module\n";
			help+= "\t\t-rnm\tRemove Non-Contributing Module\n";
			help+= "\t\t-pdm\tPush Down Module\n";
			help+= "\t\t-mrm\tMerge Redundant Module\n";
			help+= "\t\t-cdp\tCollapse Duplicate Paths\n";
			help+= "\t\t-pum\tPull Up Module\n";
			help+= "\t\t-rdm\tReplace Deprecated Module\n";
			help+= "\t\t-rds\tRemove Deprecated Sources\n";
			help+= "\t\t-noo\tNormalize Order of Operations\n";

			System.out.print(help);

			return(false);
		}

		// use the help flag
		if (args.length < 4){
			System.out.println("Proper Usage: Pipes <analysis> <output> <refactoring> pipeid");
			printhelp();
			
			return false;
		}
		
		// -a means refactoring in the first position but both outputs in the second; setFlags
		// likewise reads each flag by its position.
		if (!args[0].equals("-s") && !args[0].equals("-a")){
			System.out.println("Invalid <analysis> flag");
			printhelp();
			return(false);
			
		} else if (!args[1].equals("-d") && !args[1].equals("-c") && !args[1].equals("-a")){
			System.out.println("Invalid <output> flag");
			printhelp();
			return(false);
			
		} else if (!args[2].equals("-cm") && !args[2].equals("-rnm") && !args[2].equals("-pdm")
				&& !args[2].equals("-mrm") && !args[2].equals("-cdp") && !args[2].equals("-pum")
				&& !args[2].equals("-rdm") && !args[2].equals("-rds") && !args[2].equals("-noo")
				 ) {
			System.out.println("Invalid <refactoring> flag");
			printhelp();
			return(false);
			
		}
		
		
		//now pull in the pipe
		if (!getPipeString(args[3])){
			System.out.println("Cannot process pipe with id = " + args[3]);
			return false;
		}
		setFlags(args);
		
		return(true);	
	}



	/**
	 * Maps the third argument onto its matching flag; a name with no branch here leaves every flag
	 * false, and processRefactorings then runs nothing.
	 */
	private static void setRefactorings(String[] args) {

		if (args[2].equals("-all")){
			

		} else {

			if (args[2].equals("-cm")){
				cm = true;
			}
			else if (args[2].equals("-rnm")){
				rnm = true;
			}
			else if (args[2].equals("-pdm")){
				pdm = true;
			}
			else if (args[2].equals("-mrm")){
				mrm = true;
			}
			else if (args[2].equals("-cdp")){
				cdp = true;
			}
			else if (args[2].equals("-pum")){
				pum = true;
			}
			else if (args[2].equals("-rdm")){
				rdm = true;
			}
			else if (args[2].equals("-rds")){
				rds = true;
			}
			else if (args[2].equals("-noo")){
				noo = true;
			}
	
		}
		
	}

	/**
	 * Example: -a -c -pdm 42 sets refact, smells and pdm but not dot, so process prints smells
	 * before and after the -pdm refactoring and writes no graph.
	 */
	public static void setFlags(String[] args) {
		
		if (args[0].equals("-a")){
			refact = true;
		} 
		
		if (args[1].equals("-d")){
			dot = true;
		} else if (args[1].equals("-c")){
			smells = true;
		} else if (args[1].equals("-a")){
			dot = true;
			smells = true;
		}
		
		setRefactorings(args);
		

		
	}


	private static void printhelp() {
		
		System.out.println("Use --help flag for details");
	}
}
