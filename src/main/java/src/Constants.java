/*
 * Shared constants for the pipe analysis classes: a debug flag, numeric ids for smell types and
 * for refactorings, display names, mode selectors, lists of module type names and ordered groups
 * of refactorings. A class that implements the interface, as CheckOrderOfOperations does, can use
 * them without qualification.
 */
package src;

public interface Constants {

	public static final boolean DEBUG=false;
	
	//smell types that are detected
	public static final int DISCON=0;
	/**
	 * Smell ids run from 0 to 15 with no gaps.
	 */
	public static final int DUPSAME=1;
	public static final int DUPDIFF=2;
	public static final int LAZY=3;
	public static final int UNMOD=4;
	public static final int DANGLE=5;
	public static final int BLANKS=6;
	public static final int NOISY=7;
	public static final int REDUND=8;
	public static final int REDUNDOP=9; 
	public static final int PAT=10;
	public static final int GLOBAL=11;
	public static final int OPS=12;
	public static final int SWAY=13;
	public static final int SOURCE=14;
	public static final int DEPRECATED=15;
	
	//refactorings
	public static final int REMOVE_UNREACHABLE=0;
	/**
	 * Refactoring ids run from 0 to 12 and double as indexes into refactoringNames.
	 */
	public static final int MERGE_REDUNDANT_MODULES=1;
	public static final int PUSH_DOWN_MODULE=2;
	public static final int COLLAPSE_PATHS=3;
	public static final int REMOVE_REDUNDANT_MODULES=4;
	public static final int REMOVE_MIDDLE_MAN=5;
	public static final int PULL_UP_MODULE=6;
	public static final int REMOVE_DEPRECATED=7;
	public static final int EXTRACT_LOCAL_SUBPIPE=8;
	public static final int OPERATOR_SEQUENCE=9; 
	public static final int REMOVE_DEPRECATED_SOURCES=10;
	public static final int CLEAN_UP_SOURCES=11;
	public static final int EXTRACT_GLOBAL_SUBPIPE=12;
	
	/**
	 * Holds 12 of the 13 refactoring ids and leaves out REMOVE_DEPRECATED_SOURCES, in an order
	 * that differs from the numbering.
	 */
	public static final Integer[] ALL_LIST={REMOVE_UNREACHABLE, MERGE_REDUNDANT_MODULES, PUSH_DOWN_MODULE, COLLAPSE_PATHS, REMOVE_REDUNDANT_MODULES, REMOVE_MIDDLE_MAN, EXTRACT_LOCAL_SUBPIPE, PULL_UP_MODULE, REMOVE_DEPRECATED, OPERATOR_SEQUENCE, EXTRACT_GLOBAL_SUBPIPE, CLEAN_UP_SOURCES};
	
	/**
	 * Indexed by refactoring id, with entry 9 naming OPERATOR_SEQUENCE. The trailing tabs pad
	 * shorter names so printed columns line up.
	 */
	public static final String[] refactoringNames={"Remove Unreachable\t",
	"Merge Redundant Modules\t",
	"Push Down Module\t",
	"Collapse Paths\t\t",
	"Remove Redundant Modules",
	"Remove Middle Man\t",
	"Pull Up Module\t\t",
	"Remove Deprecated Module",
	"Extract Local Subpipe\t",
	"Operator Sequence\t",
	"Remove Deprecated Sources",
	"Clean Up Sources\t",
	"Extract Global Subpipe\t"};
	
	/**
	 * These mode values lie outside the 0 to 12 range of refactoring ids.
	 */
	public static final int REDUCTION=98;
	public static final int ABSTRACTION=97;
	public static final int ALL=96;
	public static final int STANDARD=95;
	
	
	public static final String[] fetchNames={"fetch"};
	public static final String[] unionNames={"union"};
	public static final String[] feedAutoDiscovery={"feedautodiscovery"};
	/**
	 * Each array lists the module type strings for one kind of module. These two match the "uniq"
	 * and "sort" literals tested in CheckOrderOfOperations.
	 */
	public static final String[] uniqueNames={"uniq"};
	public static final String[] sortNames={"sort"};
	public static final String[] urlNames={"urlbuilder"};
	public static final String[] strconcatNames={"strconcat"};
	
	/**
	 * Three type strings count as a loop module.
	 */
	public static final String[] loopNames={"loop", "foreachannotate", "foreach"};
	public static final String[] truncateNames={"truncate"};
	public static final String[] filterNames={"filter"};
	public static final String[] splitNames={"split"};
	
	public static final String[] regexNames={"regex"};
	public static final String[] caNames={"ca"};
	public static final String[] transNames={"translate"};
	public static final String[] renameNames={"rename"};
	public static final String[] fetchsitefeedNames={"fetchsitefeed"};

	public static final String[] outputNames={"_OUTPUT"};
	
	public static final String[] othersetternames={"datebuilder", "locationbuilder"};
	
	
	/**
	 * Ordered id lists, presumably for the REDUCTION, ABSTRACTION and STANDARD modes above.
	 */
	public static final Integer[] REDUCTION_LIST={REMOVE_UNREACHABLE,MERGE_REDUNDANT_MODULES,COLLAPSE_PATHS,REMOVE_REDUNDANT_MODULES,REMOVE_MIDDLE_MAN};
	public static final Integer[] ABSTRACTION_LIST={PULL_UP_MODULE, EXTRACT_LOCAL_SUBPIPE};
	/**
	 * Holds the same 12 ids as ALL_LIST in a different order, again without
	 * REMOVE_DEPRECATED_SOURCES.
	 */
	public static final Integer[] IDEAL={REMOVE_UNREACHABLE, REMOVE_REDUNDANT_MODULES, CLEAN_UP_SOURCES, COLLAPSE_PATHS, REMOVE_MIDDLE_MAN, PUSH_DOWN_MODULE, EXTRACT_LOCAL_SUBPIPE, PULL_UP_MODULE, EXTRACT_GLOBAL_SUBPIPE, MERGE_REDUNDANT_MODULES, REMOVE_DEPRECATED, OPERATOR_SEQUENCE};
	public static final Integer[] STANDARDIZE_LIST={REMOVE_DEPRECATED, EXTRACT_LOCAL_SUBPIPE, OPERATOR_SEQUENCE};
}
