package src;

import java.util.Vector;

import org.json.JSONObject;

/**
 * All state here is static, so building a new Analyzer replaces the pipes, transformations and
 * counts seen through every existing instance.
 */
public class Analyzer implements Constants {

	// The original string of the original pipe
	private static String original_string;
	// The string of the current pipe
	private static String cooked_string;
	// The PipesConfiguration of the original (read in) pipe
	private static PipesConfiguration original_pc;
	// The PipesConfiguration of the current pipe
	private static PipesConfiguration cooked_pc;
	// The PipesConfiguration of the pipe having post-dom
	private static PipesConfiguration post_domination_pc;
	// The Transformations of the original pipe
	private static Transformations original_t;
	// The Transformations of the current pipe
	private static Transformations cooked_t;
	// The Transformations of the pipe having post-dom
	private static Transformations post_domination_t;

	// The original JSON file
	private static JSONObject original_json;
	// Global Subpipe Checking
	public static CheckGlobalSubpipe globalsubpipe = null;
	//Smell metric counts
	public static int sort;
	public static int regex;
	public static int unique;
	public static int filter;
	
	/**
	 * Overwrites the four smell counts shared by all instances.
	 */
	public void setValues(int s_count, int r_count, int u_count, int f_count){
		sort = s_count;
		regex = r_count;
		unique = u_count;
		filter = f_count;
	}
	
	// Builds everything from the string of the pipe
	public Analyzer(String pipe_string, int globalSubpipe){
		//start all values at zero
		sort = 0;
		regex = 0;
		unique = 0;
		filter = 0;
		
		original_pc = new PipesConfiguration();
		cooked_pc = new PipesConfiguration();
		post_domination_pc = new PipesConfiguration();

		// get the original string
		original_string = pipe_string;

		// set the starting values
		original_pc = JSONDecoder.decodeString(original_string);

		// keep track of the original JSON file
		original_json = JSONDecoder.originalJSON;

		// The original transformations are built before cloning, and the cooked pipe is a clone,
		// so transforming the cooked pipe leaves original_pc unchanged.
		original_t = new Transformations( original_pc, true );

		cooked_pc = original_pc.clone();
		cooked_t = new Transformations( cooked_pc, false );
	}
	
	/**
	 * True only above four modules, e.g. five modules gives true and four gives false.
	 */
	public boolean isBigEnough(){
		if(original_pc.getModules().size() > 4)
			return true;
		return false;
	}

	// Builds everything from the file holding the pipe
	public Analyzer(String filename){
		//start all values at zero
		sort = 0;
		regex = 0;
		unique = 0;
		filter = 0;
		
		original_pc = new PipesConfiguration();
		cooked_pc = new PipesConfiguration();
		post_domination_pc = new PipesConfiguration();

		// get the original string
		original_string = PipesIO.readFileName(filename);

		// set the starting values
		original_pc = JSONDecoder.decodeString(original_string);

		// keep track of the original JSON file
		original_json = JSONDecoder.originalJSON;

		original_t = new Transformations( original_pc, true );

		cooked_pc = original_pc.clone();
		cooked_t = new Transformations( cooked_pc, false );
	}

	// Builds everything from the string of the pipe
	public Analyzer(String filename, boolean indicatespipe, String pipeid){
		//start all values at zero
		sort = 0;
		regex = 0;
		unique = 0;
		filter = 0;
		
		original_pc = new PipesConfiguration();
		cooked_pc = new PipesConfiguration();
		post_domination_pc = new PipesConfiguration();

		// get the original string
		original_string = filename;

		// set the starting values
		original_pc = JSONDecoder.decodeString(original_string);

		// keep track of the original JSON file
		original_json = JSONDecoder.originalJSON;

		original_t = new Transformations( original_pc, false, pipeid);

		cooked_pc = original_pc.clone();
		cooked_t = new Transformations( cooked_pc, true, pipeid );
	}


	/**
	 * The cooked pipe becomes a copy of post_domination_pc, which the constructors leave as a
	 * fresh empty PipesConfiguration.
	 */
	public void reSetCooked(){
		cooked_pc = post_domination_pc.clone();
		cooked_t = new Transformations( cooked_pc, true );
	}

	/**
	 * Re-encodes numbered pipe files 001 to 179 and prints the number of each file whose JSON
	 * length changes on the round trip.
	 */
	public void runDiagnostics(){

		String json_string;
		PipesConfiguration pc = new PipesConfiguration();

		for( int i=1; i<=179; i++ ){
			String filenumber = "";

			// Pads to three digits, e.g. 7 gives "007", 42 gives "042" and 123 stays "123".
			if(i < 10)
				filenumber += "00";
			else if(i < 100)
				filenumber += "0";
			filenumber += String.valueOf(i);

			json_string = PipesIO.readFileFromNumber(filenumber);
			pc = JSONDecoder.decodeString(json_string);
			JSONObject json = JSONEncoder.encodePipes( pc, false );
			if(json.toString().length() != json_string.length())
				System.out.println(filenumber);
		}
	}

	/**
	 * REDUCTION, ABSTRACTION, ALL and STANDARD select their lists, and any other type leaves the
	 * list empty and returns 0.
	 */
	public int runOneType(int type){
		int t = 0;
		int total = 0;
		Integer[] trans = new Integer[0];

		if(type == REDUCTION)
			trans = REDUCTION_LIST;
		else if(type == ABSTRACTION){
			trans = ABSTRACTION_LIST;
			// Abstraction runs REMOVE_UNREACHABLE once before its list.
			RunTransformations.executeTransformation( cooked_t, REMOVE_UNREACHABLE );
		}
		else if(type == ALL)
			trans = ALL_LIST;
		else if(type == STANDARD)
			trans = STANDARDIZE_LIST;

		do{
			t = 0;
			for(int i = 0; i < trans.length; i++){
				int t2 = 0;
				// Each transformation repeats until a pass applies nothing, and every application
				// adds to the total.
				do{
					t2 = RunTransformations.executeTransformation( cooked_t, trans[i]);
					total += t2;
				}while(t2 > 0);
			}
		}while( t > 0 );

		// re-write the questionable JSON
		JSONObject obj = JSONEncoder.encodePipes( cooked_pc, false );			
		// The cooked string is re-encoded after each run so getCookedString matches cooked_pc.
		cooked_string = obj.toString();

		return total;
	}

	//Returns how many transformations been applied.
	public int runOneInOrder(Integer[] list, boolean abstraction){
		int t = 0;
		boolean changed = false;

		t += RunTransformations.applySpecificTransformation(this, cooked_t, REMOVE_UNREACHABLE);
		
		if(abstraction)
			t += RunTransformations.applySpecificTransformation(this, cooked_t, REMOVE_DEPRECATED_SOURCES);

		do{
			changed = false;
			for(int i = 0; i < list.length; i++){
				int t2 = 0;
				do{
					t2 = RunTransformations.applySpecificTransformation(this, cooked_t, list[i]);
					t += t2;
					if(t2 > 0)
						changed = true;
				}while(t2 > 0);
			}
		}while(changed);

		// The sweep loop ends only with changed false, so REMOVE_DEPRECATED and OPERATOR_SEQUENCE
		// always run once at the end.
		if(!changed){
			t += RunTransformations.applySpecificTransformation(this, cooked_t, REMOVE_DEPRECATED);
			t += RunTransformations.applySpecificTransformation(this, cooked_t, OPERATOR_SEQUENCE);
		}

		// re-write the questionable JSON
		JSONObject obj = JSONEncoder.encodePipes( cooked_pc, false );			
		cooked_string = obj.toString();

		return t;
	}
	
	/**
	 * Repeats transformation m until it applies nothing and returns how many times it applied.
	 */
	public int runOneMetric(int m){
		int t = 0;
		int t2 = 0;
		
		do{
			t2 = RunTransformations.applySpecificTransformation(this, cooked_t, m);
			t += t2;
		}while(t2 > 0);
		
		// re-write the questionable JSON
		JSONObject obj = JSONEncoder.encodePipes( cooked_pc, false );			
		cooked_string = obj.toString();
		return t;
	}

	//JUST APPLY ONE!
	public int runJustOne( int m ){
		int t = RunTransformations.applySpecificTransformation( this, cooked_t, m);

		// re-write the questionable JSON
		JSONObject obj = JSONEncoder.encodePipes( cooked_pc, false );
		cooked_string = obj.toString();
		return t;	
	}
	
	// Runs just one specific type of transformation, or all of them
	// RETURNS number of transformations
	public Vector<Integer> runOne( int m, boolean u ){
		Vector<Integer> t = new Vector<Integer>();

		if(m == 98)// Do nothing
			;
		else if(m == 99)
			t = RunTransformations.applyTransformations( this, cooked_pc, cooked_t, u );
		else{
			int t2 = RunTransformations.applySpecificTransformation( this, cooked_t, m);
			t.add(t2);
		}

		// The smell counts are copied from cooked_t on every path, including 98.
		setValues(cooked_t.sort, cooked_t.regex, cooked_t.unique, cooked_t.filter);
		
		// re-write the questionable JSON
		JSONObject obj = JSONEncoder.encodePipes( cooked_pc, false );
		cooked_string = obj.toString();

		return t;
	}

	// Extracts Subgraphs
	public void extractSubGraphs(FindSubGraphs fsg, String d){
		cooked_t.extractSubGraphs(fsg, d);
	}

	public String getOriginalString(){ return original_string; }
	public String getCookedString(){ return cooked_string; }

	public PipesConfiguration getOriginalPC(){ return original_pc; }
	public PipesConfiguration getCookedPC(){ return cooked_pc; }
	public PipesConfiguration getPost_domination_pc() { return post_domination_pc; }

	public static JSONObject getOriginal_json() {
		return original_json;
	}

	public static void setOriginal_json(JSONObject original_json) {
		Analyzer.original_json = original_json;
	}

}
