package src;

import java.util.Vector;

import org.json.JSONObject;

import tests.TestResponse;

/**
 * Applies groups of pipe transformations and counts how many changes each group makes.
 */
public class RunTransformations implements Constants {
	
	/**
	 * Every getHeader call replaces this shared vector; applyTransformations sizes its count
	 * vector from the 13 names of getHeader.
	 */
	public static Vector<String> header;
	static int iteration = 0;
	private static JSONObject original_json;
	private static Analyzer analyzer;
	
	/**
	 * @return
	 * 			Returns the names of the measurements as a string vector
	 */
	public static Vector<String> getHeader() {
		//These are the names of all the transformations
		header = new Vector<String>();
		// Order matters: applyTransformations writes counts by position, e.g. slot 10 for
		// deprecated sources and slot 6 for string abstractions, so inserting or moving a name
		// shifts those slots.
		header.add("rum");
		header.add("mrm");
		header.add("pdm");
		header.add("cp");
		header.add("rrm");
		header.add("rmm");
		header.add("pum");
		header.add("rd");
		header.add("els");
		header.add("noo");
		header.add("rds");
		header.add("cus");
		header.add("egs");
		return header;
	}
	
	public static Vector<String> getHeaderReduction() {
		header = new Vector<String>();
		header.add("rdo");
		header.add("f");
		header.add("con");
		header.add("fou");
		header.add("utu");
		header.add("otu");
		header.add("nsc");
		header.add("dop");
		return header;
	}
	public static Vector<String> getHeaderAbstraction() {
		header = new Vector<String>();
		header.add("trun");
		return header;
	}
	
	/**
	 * Also stores a in the static analyzer; returns the group's count, or -1 for an unknown group.
	 */
	public static int applySpecificTransformation(Analyzer a, Transformations t, int i) {
		analyzer = a;
		int total = 0;
		int transformations = executeTransformation(t, i);
		total += transformations;
		return total;
	}
	
	public static int executeTransformation(Transformations t, int i) {
		int transformations = 0;
		//Chooses the type of transformations to run
		//They are in a switch statement which allows developers to run only one of the transformations
		//like in the analyzer.  The type integer i selects which group is run; unknown types return -1
		switch(i) {
		
			// REMOVE_REDUNDANT_MODULES changes nothing and returns 0.
			case REMOVE_UNREACHABLE:
				t.updateReachable();
				transformations += t.removeDisconnected();
				break;
				
			case MERGE_REDUNDANT_MODULES:
				transformations += t.consolidateDuplicates();
				transformations += t.unionToUnionMerge();
				transformations += t.removeDuplicateOperations();
				break;
				
			case PUSH_DOWN_MODULE:
				transformations += t.unWiredURL();
				transformations += t.strConcatManyParam();
				break;
				
			case COLLAPSE_PATHS:
				transformations += t.fetchToUnionTransformation(fetchNames);
				transformations += t.fetchToUnionTransformation(feedAutoDiscovery);
				transformations += t.fetchToUnionTransformation(fetchsitefeedNames);
				transformations += t.fetchToSameModuleTransformation(uniqueNames);
				transformations += t.fetchToSameModuleTransformation(sortNames);
				transformations += t.fetchToSameModuleTransformation(filterNames);
				transformations += t.fetchToSameModuleTransformation(regexNames);
				break;
				
			case REMOVE_REDUNDANT_MODULES:
				break;
				
			case REMOVE_MIDDLE_MAN:
				// updateReachable runs before the removals, and its result is not counted.
				t.updateReachable();
				transformations += t.removeDisconnected();
				transformations += t.removeSway();
				transformations += t.pushDownOther();
				transformations += t.oneItemToUnionTransformation();
				transformations += t.removeBlankLoops();
				transformations += t.removeBlankOperators();
				transformations += t.removeSingleSplits();
				transformations += t.removeUnionsNoInput();
				// This one transformation is also logged by name whenever it changes something.
				int temp = t.strConcatOneParamOneWire();
				if (temp > 0) {
					transformations += temp;
					System.out.println("strConcatOneParamOneWire");
				}
				transformations += t.removeBlankGeneratorModules();
				break;
				
			case PULL_UP_MODULE:
				transformations = t.findStringAbstractions();
				break;
			case REMOVE_DEPRECATED:
				transformations += t.standardize_ca();
				transformations += t.standardize_translate();
				transformations += t.standardize_foreach("foreach");
				transformations += t.standardize_foreach("foreachannotate");
				break;
			case EXTRACT_LOCAL_SUBPIPE:
				transformations += t.checkForLocalPatterns();
				break;
					
			case OPERATOR_SEQUENCE:
				transformations += t.standardizeOperatorSequences();
				break;
				
			case REMOVE_DEPRECATED_SOURCES:
				transformations += t.deprecatedSources();
				break;
				
			case CLEAN_UP_SOURCES:
				transformations += t.removeBlankSources(fetchNames);
				transformations += t.removeBlankSources(fetchsitefeedNames);
				transformations += t.removeBlankSources(feedAutoDiscovery);
				transformations += t.findDuplicateSources();		
				break;
			case EXTRACT_GLOBAL_SUBPIPE:
				transformations += t.checkForGlobalPatterns(Analyzer.globalsubpipe);
				break;
				
			default:
				transformations = -1;
				break;
		}
		return transformations;
	}
	
	public static void printIntermediate(PipesConfiguration pc, Vector<Integer> transformations) {
	}
	
	
	/**
	 * @param a - The analyzer holding the original pipe
	 * @param pc - The pipeline configuration to be analyzed
	 * @param t - The transformations to apply
	 * @param sources - Whether deprecated sources are removed as well
	 * @return - A vector with the number of times each transformation occurred
	 */
	public static Vector<Integer> applyTransformations(Analyzer a, PipesConfiguration pc, Transformations t, boolean sources) {
		// Counts per transformation slot, indexed as in getHeader; the vector starts with 13
		// zeros.
		Vector<Integer> transformations = new Vector<Integer>();
		boolean transformed;
		int changes, changes1, changes2, changes3;
		RunTransformations.getHeader();
		//Initialize the vector with zeroes so that I can increase the numbers
		for (int i = 0; i < RunTransformations.header.size(); i++)
			transformations.add(0);
		
		//Remove disconnected ends will remove any end or loop that isn't connected to anything
		changes = t.removeDisconnected();
		if (changes > 0) {
			transformations.set(0, transformations.get(0) + changes);
			printIntermediate(pc, transformations);
		}
		
		if (sources) {
			// The original pipe's response is fetched and decoded so that deprecated sources can
			// be judged against it.
			String original = a.getOriginalString();
			String original_response = TestResponse.getResponse(original);
			original_json = JSONResponse.decodeResponse(original_response);
			analyzer = a;
			changes = t.removeDeprecatedSources(analyzer, original_json);
			if (changes > 0) {
				transformations.set(10, transformations.get(10) + changes);
				printIntermediate(pc, transformations);
			}
		}

		
		// Whole passes repeat until one pass changes nothing, so the loop ends only once every
		// transformation in it returns 0.
		do {
			transformed = false;
			
			//Special case if all 3 are present to change fetch configs to filters
			if (t.checkStandardizeFetchTruncate() > 1)
				changes = t.standardizeFetchTruncate();
			else
				changes = 0;
			if (t.checkStandardizeFetchRegex() > 1)
				changes1 = t.standardizeFetchRegex();
			else
				changes1 = 0;

			if (changes > 0 || changes1 > 0) {
				transformed = true;
				transformations.set(12, transformations.get(12) + changes + changes1);
				printIntermediate(pc, transformations);
			}
			
			// A second round of the same checks, now with filter-block-all, catches cases made by
			// the first round; its counts go to slot 8 rather than 12.
			if (t.checkStandardizeFetchTruncate() > 1)
				changes = t.standardizeFetchTruncate();
			else
				changes = 0;
			if (t.checkStandardizeFetchRegex() > 1)
				changes1 = t.standardizeFetchRegex();
			else
				changes1 = 0;
			if (t.checkStandardizeFetchFilterBlockAll() > 1)
				changes2 = t.standardizeFetchFilterBlockAll();
			else
				changes2 = 0;
			if (changes > 0 || changes1 > 0 || changes2 > 0) {
				transformed = true;
				transformations.set(8, transformations.get(8) + changes + changes1 + changes2);
				printIntermediate(pc, transformations);
			}
			
			//Unions multiple feeds until the end if they are the same
			changes = t.fetchToUnionTransformation(fetchNames);
			changes1 = t.fetchToUnionTransformation(feedAutoDiscovery);
			changes3 = t.fetchToUnionTransformation(fetchsitefeedNames);
			changes2 = t.consolidateDuplicates();
			//if any still need to be refactored
			if (changes > 0 || changes1 > 0 || changes2 > 0 || changes3 > 0) {
				transformed = true;
				transformations.set(1, transformations.get(1) + changes + changes1 + changes2 + changes3);
				printIntermediate(pc, transformations);
			}
			
			changes = t.unionToUnionMerge();
			changes1 = t.removeDuplicateOperations();
			if (changes > 0 || changes1 > 0) {
				transformed = true;
				transformations.set(4, transformations.get(4) + changes + changes1);
				printIntermediate(pc, transformations);
			}
			
			//If a module outputs a number of sources, but some of the sources are not 
			//connected to anything, remove them
			changes = t.removeBlankSources(fetchNames);
			changes1 = t.removeBlankSources(fetchsitefeedNames);
			changes2 = t.findDuplicateSources();
			if (changes > 0 || changes1 > 0 || changes2 > 0) {
				transformed = true;
				transformations.set(11, transformations.get(11) + changes + changes1 + changes2);
				printIntermediate(pc, transformations);
			}
			
			changes = t.fetchToSameModuleTransformation(uniqueNames);
			changes1 = t.fetchToSameModuleTransformation(sortNames);
			changes2 = t.fetchToSameModuleTransformation(filterNames);
			changes3 = t.fetchToSameModuleTransformation(regexNames);
			
			if (changes > 0 || changes1 > 0 || changes2 > 0 || changes3 > 0) {
				transformed = true;
				transformations.set(3, transformations.get(3) + changes + changes1 + changes2 + changes3);
				printIntermediate(pc, transformations);
			}
			
			
			changes = t.unWiredURL();
			changes1 = t.strConcatManyParam();
			if (changes > 0 || changes1 > 0) {
				transformed = true;
				transformations.set(2, transformations.get(2) + changes + changes1);
				printIntermediate(pc, transformations);
			}
			
			//Remove loops or removes that don't output anything or have an input that isn't even connected to anything
			changes = t.removeBlankLoops();

			//If a module is a union at the end of the pipeline and only has one input to that union, remove union
			changes1 = t.oneItemToUnionTransformation();
			changes2 = t.removeSingleSplits();
			changes3 = t.removeUnionsNoInput();
			
			if (changes > 0 || changes1 > 0 || changes2 > 0 || changes3 > 0) {
				transformed = true;
				transformations.set(5, transformations.get(5) + changes + changes1 + changes2 + changes3);
				printIntermediate(pc, transformations);
			}	
			
			//When transformations on a string are seen enough times, they are replaced by a translator module
			changes = t.findStringAbstractions();
			if (changes > 0) {
				transformed = true;
				transformations.set(6, transformations.get(6) + changes);
				printIntermediate(pc, transformations);
			}
			
		}while (transformed == true);
		// These run once after the loop; changes here do not start another pass.
		changes = t.standardize_ca();
		changes1 = t.standardize_translate();
		if (changes > 0 || changes1 > 0) {
			transformed = true;
			transformations.set(7, transformations.get(7) + changes + changes1);
			printIntermediate(pc, transformations);
		}
			
		changes = t.standardizeOperatorSequences();
		if (changes > 0) {
			transformed = true;
			transformations.set(9, transformations.get(9) + changes);
			printIntermediate(pc, transformations);
		}
		
		return transformations;
	}
}
