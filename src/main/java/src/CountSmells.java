/*
 * Reads per-pipe smell counts from MySQL tables over JDBC, groups the raw columns into ten smell
 * categories, and prints the results both as labelled console lines and as LaTeX table rows joined
 * by " & ". getConnection must run first, because every report queries the shared static conn. The
 * comparison reports take a table name from getTableName and join it by id against baseTable.
 * countSmells and countPostSmells feed each row through processColumn into the shared counts,
 * totals and num, which printAll later reads; initializeArrays must run before those counters are
 * used. main currently runs only printAvgSmellsPerPipe.
 */
package src;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Vector;

public class CountSmells {
	
	/**
	 * Shared by every query method. It stays null until getConnection succeeds, and the report
	 * methods call prepareStatement on it without a check.
	 */
	private static Connection conn;
	
	/**
	 * Indexed by PipeSmells ordinal: the number of rows in which that column was positive. The
	 * elements are boxed Integers and start as null, so initializeArrays must zero them before
	 * processColumn increments them; otherwise unboxing throws NullPointerException.
	 */
	private static Integer[] counts = new Integer[PipeSmells.values().length];

	/**
	 * Indexed like counts: the sum of the positive values seen for each column. It needs the same
	 * zeroing by initializeArrays.
	 */
	private static Integer[] totals = new Integer[PipeSmells.values().length];
	
	/**
	 * Number of rows that countSmells and countPostSmells have walked. printAll uses it as the
	 * denominator for the per-row rates. It is never reset, so repeated counting runs add up.
	 */
	private static int num = 0;
	
	/**
	 * Reference table that the comparison queries join against by id. It is the same name that
	 * getTableName(0) returns.
	 */
	private static String baseTable = "PipePostSmellsTrial";
	
	/**
	 * Connects first, because the report dereferences conn. It then prints the smells-per-pipe
	 * averages for the one fixed table that printAvgSmellsPerPipe queries.
	 */
	public static void main(String[] args) {
		getConnection();
		
		printAvgSmellsPerPipe();
	}
	
	/**
	 * Both reports run on index 0, which is baseTable itself, so the output is the absolute
	 * figures for the reference table rather than a comparison.
	 */
	private static void runTrials() {
		String table = getTableName(0);
		printSmellinessPerPipe(table);
		printSmellsOnly(table);
	}
	
	/**
	 * Prints the table name as a header, then the per-category change in summed smell counts
	 * against baseTable.
	 */
	private static void run(int i) {
		String table = getTableName(i);
		System.out.println("\n" + table);
		printChangesInSmellinessPerPipe(table);
	}
	
	/**
	 * Same header as run, followed by the change in the number of smelly pipes against the
	 * hard-coded reference values.
	 */
	private static void run2(int i) {
		String table = getTableName(i);
		System.out.println("\n" + table);
		printRelativeChangesInSmellCountsOnly(table);
	}
	
	/**
	 * Maps 0 to 14 onto fixed table names. Any other index falls through to the empty string,
	 * which yields malformed SQL; the report methods catch the resulting SQLException and print
	 * its stack trace. Callers concatenate the returned name straight into SQL text.
	 */
	private static String getTableName(int index) {
		String table = "";
		switch(index) {
			case 0:
				table = "PipePostSmellsTrial";
				break;
			case 1: 
				table = "PipePostSmellsUnreachable";
				break;
			case 2: 
				table = "PipePostSmellsCleanUp";
				break;
			case 3:
				table = "PipePostSmellsMiddleMan";
				break;
			case 4:
				table = "PipePostSmellsPushDown";
				break;
			case 5: 
				table = "PipePostSmellsMergeOps";
				break;
			case 6:
				table = "PipePostSmellsCollapse";
				break;
			case 7:
				table = "PipePostSmellsPullUp";
				break;
			case 8:
				table = "PipePostSmellsExtractLocal";
				break;
			case 9:
				table = "PipePostSmellsDeprecatedSources";
				break;
			case 10:
				table = "PipePostSmellsDeprecatedModules";
				break;
			case 11:
				table = "PipePostSmellsGlobalExtract";
				break;
			case 12:
				table = "PipePostSmellsNormalizeOps";
				break;
			case 13:
				table = "PipePostSmellsOptimized";
				break;
			case 14:
				table = "PipePostSmellsOptimized2";
				break;
			default:
				break;
		}
		return table;
	}
	
	/**
	 * Must run before any processColumn call, because both arrays hold boxed Integers that start
	 * as null.
	 */
	public static void initializeArrays() {
		for(int i = 0; i < counts.length; i++) {
			counts[i] = 0;
			totals[i] = 0;
		}
	}
	
	
	/**
	 * Casts both operands to double before dividing, so 3 and 4 give 0.75 instead of integer 0. A
	 * zero denominator gives NaN (0/0) or an infinity instead of throwing ArithmeticException.
	 */
	private static double divide(int num, int denom) {
		return (double) num / (double) denom;
	}
	
	/**
	 * The double overload. Callers that pass 1.0 as the denominator get their value back
	 * unchanged.
	 */
	private static double divide(double num, double denom) {
		return num / denom;
	}
	
	/**
	 * For each category, sums the base-table counts (Old) and the given table's counts (New) over
	 * pipes that show that category on either side. It then prints (New - Old) / Old as one LaTeX
	 * row. For example, Old 200 and New 150 give -50 / 200 = -0.25, printed as -25.00\%. An Old
	 * sum of 0 yields NaN or an infinity, which DecimalFormat prints with its own symbols.
	 */
	private static void printChangesInSmellinessPerPipe(String table) {
		DecimalFormat df = new DecimalFormat("0.00");
		// The % in the pattern makes DecimalFormat multiply by 100, and the backslash is copied
		// literally, so the cell escapes the percent sign for LaTeX.
		DecimalFormat df2 = new DecimalFormat("0.00\\%");
		
		// Count of pipes with smell
		int countNoisy = 0;
		int countUnMod = 0;
		int countUnAbst = 0;
		int countDupStr = 0;
		int countDupMod = 0;
		int countLocal = 0;
		int countDepMod = 0;
		int countInvalid = 0;
		int countModOrd = 0;
		int countGlobal = 0;
		
		int countNoisySumOld = 0;
		int countUnModSumOld = 0;
		int countUnAbstSumOld = 0;
		int countDupStrSumOld = 0;
		int countDupModSumOld = 0;
		int countLocalSumOld = 0;
		int countDepModSumOld = 0;
		int countInvalidSumOld = 0;
		int countModOrdSumOld = 0;
		int countGlobalSumOld = 0;
		
		int countNoisySumNew = 0;
		int countUnModSumNew = 0;
		int countUnAbstSumNew = 0;
		int countDupStrSumNew = 0;
		int countDupModSumNew = 0;
		int countLocalSumNew = 0;
		int countDepModSumNew = 0;
		int countInvalidSumNew = 0;
		int countModOrdSumNew = 0;
		int countGlobalSumNew = 0;
		
		int countNoisySum = 0;
		int countUnModSum = 0;
		int countUnAbstSum = 0;
		int countDupStrSum = 0;
		int countDupModSum = 0;
		int countLocalSum = 0;
		int countDepModSum = 0;
		int countInvalidSum = 0;
		int countModOrdSum = 0;
		int countGlobalSum = 0;
		
		
		int index = 0;
		// Both tables share column names, so every column below is read with a table-qualified
		// label to tell the two sides of the join apart. Only ids present in both tables
		// contribute.
		String sql = "SELECT " + table + ".*, " + baseTable + ".* FROM " + table + " JOIN " + baseTable + " WHERE " + 
				table + ".id = " + baseTable + ".id"+";";
		try {
			PreparedStatement pre = conn.prepareStatement(sql);
			ResultSet rs = pre.executeQuery();
			
			String baseTablePrefix = baseTable + ".";
			String tablePrefix = table + ".";
			
			while (rs.next()) {

				index++;
				// The noisy category merges three raw columns: noisy, blanks and dupStrSame. A
				// pipe counts if any of them is positive in either table. The row's contribution
				// is then the sum of all three on each side.
				if(rs.getInt(tablePrefix+"noisy") > 0 || rs.getInt(tablePrefix+"blanks") > 0
						|| rs.getInt(tablePrefix+"dupStrSame") > 0
						|| rs.getInt(baseTablePrefix+"noisy") > 0 || rs.getInt(baseTablePrefix+"blanks") > 0
						|| rs.getInt(baseTablePrefix+"dupStrSame") > 0) {
					countNoisy++;
					int orig = 0;
					int changed = 0;
					orig += rs.getInt(baseTablePrefix+"noisy");
					orig += rs.getInt(baseTablePrefix+"blanks");
					orig += rs.getInt(baseTablePrefix+"dupStrSame");
					changed += rs.getInt(tablePrefix+"noisy");
					changed += rs.getInt(tablePrefix+"blanks");
					changed += rs.getInt(tablePrefix+"dupStrSame");
					countNoisySum += (changed - orig);
					countNoisySumOld += orig;
					countNoisySumNew += changed;
				}
				int swayo = 0;
				int swayc = 0;
				// The sway column is read in its own try so that a table lacking it contributes 0,
				// instead of the SQLException aborting the whole loop.
				try {
					swayo = rs.getInt(baseTablePrefix+"sway");
				} catch (SQLException e) {}
				try {
					swayc = rs.getInt(tablePrefix+"sway");
				} catch (SQLException e) {}
				// The unnecessary-module category merges sway, discon, lazy and dangle, tested
				// across both sides of the join.
				if(swayo > 0 || rs.getInt(baseTablePrefix+"discon") > 0 ||
				rs.getInt(baseTablePrefix+"lazy") > 0 || rs.getInt(baseTablePrefix+"dangle") > 0
				|| swayc > 0 || rs.getInt(tablePrefix+"discon") > 0 ||
				rs.getInt(tablePrefix+"lazy") > 0 || rs.getInt(tablePrefix+"dangle") > 0) {
					countUnMod++;
					int orig = 0;
					int changed = 0;
					orig += swayo;
					orig += rs.getInt(baseTablePrefix+"discon");
					orig += rs.getInt(baseTablePrefix+"lazy");
					orig += rs.getInt(baseTablePrefix+"dangle");
					changed += swayc;
					changed += rs.getInt(tablePrefix+"discon");
					changed += rs.getInt(tablePrefix+"lazy");
					changed += rs.getInt(tablePrefix+"dangle");
					countUnModSum += (changed - orig);
					countUnModSumOld += orig;
					countUnModSumNew += changed;
				}
				if(rs.getInt(baseTablePrefix+"unAbst") > 0 || rs.getInt(tablePrefix+"unAbst") > 0) {
					countUnAbst++;
					int orig = 0;
					int changed = 0;
					orig += rs.getInt(baseTablePrefix+"unAbst");
					changed += rs.getInt(tablePrefix+"unAbst");
					countUnAbstSum += (changed - orig);
					countUnAbstSumOld += orig;
					countUnAbstSumNew += changed;
				}
				if(rs.getInt(baseTablePrefix+"dupStrDiff") > 0 || rs.getInt(tablePrefix+"dupStrDiff") > 0) {
					countDupStr++;
					int orig = 0;
					int changed = 0;
					orig += rs.getInt(baseTablePrefix+"dupStrDiff");
					changed += rs.getInt(tablePrefix+"dupStrDiff");
					countDupStrSum += (changed - orig);
					countDupStrSumOld += orig;
					countDupStrSumNew += changed;
				}
				// The duplicate-module category merges redund and redundop.
				if(rs.getInt(baseTablePrefix+"redund") > 0 || rs.getInt(baseTablePrefix+"redundop") > 0 ||
				rs.getInt(tablePrefix+"redund") > 0 || rs.getInt(tablePrefix+"redundop") > 0) {
					countDupMod++;
					int orig = 0;
					int changed = 0;
					orig += rs.getInt(baseTablePrefix+"redund");
					orig += rs.getInt(baseTablePrefix+"redundop");
					changed += rs.getInt(tablePrefix+"redund");
					changed += rs.getInt(tablePrefix+"redundop");
					countDupModSum += (changed - orig);
					countDupModSumOld += orig;
					countDupModSumNew += changed;
				}
				if(rs.getInt(baseTablePrefix+"pattern") > 0 || rs.getInt(tablePrefix+"pattern") > 0) {
					countLocal++;
					int orig = 0;
					int changed = 0;
					orig += rs.getInt(baseTablePrefix+"pattern");
					changed += rs.getInt(tablePrefix+"pattern");
					countLocalSum += (changed - orig);
					countLocalSumOld += orig;
					countLocalSumNew += changed;
				}
				if(rs.getInt(baseTablePrefix+"depMod") > 0 || rs.getInt(tablePrefix+"depMod") > 0) {
					countDepMod++;
					int orig = 0;
					int changed = 0;
					orig += rs.getInt(baseTablePrefix+"depMod");
					changed += rs.getInt(tablePrefix+"depMod");
					countDepModSum += (changed - orig);
					countDepModSumOld += orig;
					countDepModSumNew += changed;
				}
				if(rs.getInt(baseTablePrefix+"invalidsrc") > 0 || rs.getInt(tablePrefix+"invalidsrc") > 0) {
					countInvalid++;
					int orig = 0;
					int changed = 0;
					orig += rs.getInt(baseTablePrefix+"invalidsrc");
					changed += rs.getInt(tablePrefix+"invalidsrc");
					countInvalidSum += (changed - orig);
					countInvalidSumOld += orig;
					countInvalidSumNew += changed;
				}
				if(rs.getInt(baseTablePrefix+"orderop") > 0 || rs.getInt(tablePrefix+"orderop") > 0) {
					countModOrd++;
					int orig = 0;
					int changed = 0;
					orig += rs.getInt(baseTablePrefix+"orderop");
					changed += rs.getInt(tablePrefix+"orderop");
					countModOrdSum += (changed - orig);
					countModOrdSumOld += orig;
					countModOrdSumNew += changed;
				}
				if(rs.getInt(baseTablePrefix+"global3") > 0 || rs.getInt(tablePrefix+"global3") > 0) {
					countGlobal++;
					int orig = 0;
					int changed = 0;
					orig += rs.getInt(baseTablePrefix+"global3");
					changed += rs.getInt(tablePrefix+"global3");
					countGlobalSum += (changed - orig);
					countGlobalSumOld += orig;
					countGlobalSumNew += changed;
				}
			}
			} catch (SQLException e) {
			e.printStackTrace();
		}
		// index counts joined rows, so it is the number of pipe ids present in both tables.
		System.out.println("Total: " + index);
		
		StringBuilder sb = new StringBuilder();
		Double percent = divide(divide(countNoisySumNew - countNoisySumOld,countNoisySumOld),1.0);
		sb.append(df2.format(percent));
		sb.append(" & ");
		percent = divide(divide(countUnModSumNew - countUnModSumOld,countUnModSumOld),1.0);
		sb.append(df2.format(percent));
		sb.append(" & ");
		percent = divide(divide(countUnAbstSumNew - countUnAbstSumOld,countUnAbstSumOld),1.0);
		sb.append(df2.format(percent));
		sb.append(" & ");
		percent = divide(divide(countDupStrSumNew - countDupStrSumOld,countDupStrSumOld),1.0);
		sb.append(df2.format(percent));
		sb.append(" & ");
		percent = divide(divide(countDupModSumNew - countDupModSumOld,countDupModSumOld),1.0);
		// Also printed on the console without the percent multiplier, so a change of -0.25 shows
		// here as -0.25.
		System.out.println(df.format(percent) + " Duplicate Module");
		sb.append(df2.format(percent));
		sb.append(" & ");
		// Average duplicate-module count per affected pipe, after and then before. For example,
		// 300 over 100 affected pipes prints 3.00. Zero affected pipes gives NaN.
		percent = divide(countDupModSumNew,countDupMod);
		System.out.println(df.format(percent) + " Duplicate Module");
		percent = divide(countDupModSumOld,countDupMod);
		System.out.println(df.format(percent) + " Duplicate Module");
		percent = divide(divide(countLocalSumNew - countLocalSumOld, countLocalSumOld),1.0);
		sb.append(df2.format(percent));
		sb.append(" & ");
		percent = divide(divide(countDepModSumNew - countDepModSumOld, countDepModSumOld),1.0);
		sb.append(df2.format(percent));
		sb.append(" & ");
		percent = divide(divide(countInvalidSumNew - countInvalidSumOld, countInvalidSumOld),1.0);
		sb.append(df2.format(percent));
		sb.append(" & ");
		percent = divide(divide(countModOrdSumNew - countModOrdSumOld, countModOrdSumOld),1.0);
		sb.append(df2.format(percent));
		sb.append(" & ");
		percent = divide(divide(countGlobalSumNew - countGlobalSumOld, countGlobalSumOld),1.0);
		sb.append(df2.format(percent));
		// Closes the LaTeX row and draws a partial rule across columns 2 to 12.
		sb.append(" \\\\ \\cline{2-12}");
		System.out.println(sb.toString());
	}
	
	/**
	 * Reports, for each category, the average smell count among only the pipes that have that
	 * smell. For example, three noisy pipes with sums 2, 5 and 2 give 9 / 3 = 3.0. A category that
	 * no pipe has divides 0 by 0 and prints NaN.
	 */
	private static void printSmellinessPerPipe(String table) {
		DecimalFormat df = new DecimalFormat("0.0");
		DecimalFormat df2 = new DecimalFormat("0.00");
		
		// Count of pipes with smell
		int countNoisy = 0;
		int countUnMod = 0;
		int countUnAbst = 0;
		int countDupStr = 0;
		int countDupMod = 0;
		int countLocal = 0;
		int countDepMod = 0;
		int countInvalid = 0;
		int countModOrd = 0;
		int countGlobal = 0;
		
		int countNoisySum = 0;
		int countUnModSum = 0;
		int countUnAbstSum = 0;
		int countDupStrSum = 0;
		int countDupModSum = 0;
		int countLocalSum = 0;
		int countDepModSum = 0;
		int countInvalidSum = 0;
		int countModOrdSum = 0;
		int countGlobalSum = 0;
		
		int index = 0;
		// Reads the table alone, with no join, so every row counts, not just the ids shared with
		// baseTable.
		String sql = "SELECT * FROM " + table+";";
		try {
			PreparedStatement pre = conn.prepareStatement(sql);
			ResultSet rs = pre.executeQuery();
			while (rs.next()) {

				index++;
				if(rs.getInt("noisy") > 0 || rs.getInt("blanks") > 0
						|| rs.getInt("dupStrSame") > 0) {
					countNoisy++;
					countNoisySum += rs.getInt("noisy");
					countNoisySum += rs.getInt("blanks");
					countNoisySum += rs.getInt("dupStrSame");
				}
				// Defaults sway to 0 when the column is missing, as in the other reports.
				int sway = 0;
				try {
					sway = rs.getInt("sway");
				} catch (SQLException e) {}
				if(sway > 0 || rs.getInt("discon") > 0 ||
				rs.getInt("lazy") > 0 || rs.getInt("dangle") > 0) {
					countUnMod++;
					countUnModSum += sway;
					countUnModSum += rs.getInt("discon");
					countUnModSum += rs.getInt("lazy");
					countUnModSum += rs.getInt("dangle");
				}
				if(rs.getInt("unAbst") > 0) {
					countUnAbst++;
					countUnAbstSum += rs.getInt("unAbst");
				}
				if(rs.getInt("dupStrDiff") > 0) {
					countDupStr++;
					countDupStrSum += rs.getInt("dupStrDiff");
				}
				if(rs.getInt("redund") > 0 || rs.getInt("redundop") > 0) {
					countDupMod++;
					countDupModSum += rs.getInt("redund");
					countDupModSum += rs.getInt("redundop");
				}
				if(rs.getInt("pattern") > 0) {
					countLocal++;
					countLocalSum += rs.getInt("pattern");
				}
				if(rs.getInt("depMod") > 0) {
					countDepMod++;
					countDepModSum += rs.getInt("depMod");
				}
				if(rs.getInt("invalidsrc") > 0) {
					countInvalid++;
					countInvalidSum += rs.getInt("invalidsrc");
				}
				if(rs.getInt("orderop") > 0) {
					countModOrd++;
					countModOrdSum += rs.getInt("orderop");
				}
				if(rs.getInt("global3") > 0) {
					countGlobal++;
					countGlobalSum += rs.getInt("global3");
				}
			}
			} catch (SQLException e) {
			e.printStackTrace();
		}
		System.out.println("Total: " + index);
		
		// Each average goes to the console with one decimal and a label, and into the LaTeX row
		// with two decimals. The column order is fixed: noisy, unnecessary module, abstraction,
		// duplicate string, duplicate module, pattern, deprecated, invalid, ordering, global.
		StringBuilder sb = new StringBuilder();
		Double percent = divide(countNoisySum,countNoisy);
		System.out.println(df.format(percent) + " Noisy Module");
		sb.append(df2.format(percent));
		sb.append(" & ");
		percent = divide(countUnModSum,countUnMod);
		System.out.println(df.format(percent) + " Unneessary Module");
		sb.append(df2.format(percent));
		sb.append(" & ");
		percent = divide(countUnAbstSum,countUnAbst);
		System.out.println(df.format(percent) + " Unneessary Abstraction");
		sb.append(df2.format(percent));
		sb.append(" & ");
		percent = divide(countDupStrSum,countDupStr);
		System.out.println(df.format(percent) + " Duplicate String");
		sb.append(df2.format(percent));
		sb.append(" & ");
		percent = divide(countDupModSum,countDupMod);
		System.out.println(df.format(percent) + " Duplicate Module");
		sb.append(df2.format(percent));
		sb.append(" & ");
		percent = divide(countLocalSum,countLocal);
		System.out.println(df.format(percent) + " Isomorphic Pattern");
		sb.append(df2.format(percent));
		sb.append(" & ");
		percent = divide(countDepModSum,countDepMod);
		System.out.println(df.format(percent) + " Deprecated Module");
		sb.append(df2.format(percent));
		sb.append(" & ");
		percent = divide(countInvalidSum,countInvalid);
		System.out.println(df.format(percent) + " Invalid Source");
		sb.append(df2.format(percent));
		sb.append(" & ");
		percent = divide(countModOrdSum,countModOrd);
		System.out.println(df.format(percent) + " Module Ordering");
		sb.append(df2.format(percent));
		sb.append(" & ");
		percent = divide(countGlobalSum,countGlobal);
		System.out.println(df.format(percent) + " Global Pattern");
		sb.append(df2.format(percent));
		sb.append(" \\\\ \\cline{2-12}");
		System.out.println(sb.toString());
	}

	/**
	 * Uses a fixed table. For each pipe it records how many categories are present and the summed
	 * raw counts across them. It then prints both figures averaged over all pipes and over only
	 * the affected pipes. For example, category counts 0, 2 and 1 give 3 / 3 = 1.0 per pipe
	 * overall and 3 / 2 = 1.5 per affected pipe.
	 */
	private static void printAvgSmellsPerPipe() {
		
		int index = 0;
		String sql = "SELECT * FROM PipePostSmellsOptimized2;";
		Vector<Integer> smells = new Vector<Integer>();
		Vector<Integer> smellsum = new Vector<Integer>();
		try {
			PreparedStatement pre = conn.prepareStatement(sql);
			ResultSet rs = pre.executeQuery();
			while (rs.next()) {
				index++;
				int smellsCount = 0;
				int smellsCountSum = 0;
				int sway = 0;
				try {
					sway = rs.getInt("sway");
				} catch (SQLException e) {}
				// Unlike the other reports, this one folds the noisy and unnecessary-module
				// columns into a single category. A pipe can therefore show at most nine
				// categories here.
				if(sway > 0 || rs.getInt("discon") > 0 || rs.getInt("lazy") > 0 || rs.getInt("dangle") > 0
						|| rs.getInt("noisy") > 0 || rs.getInt("blanks") > 0
						|| rs.getInt("dupStrSame") > 0) {
					smellsCount++;
					smellsCountSum += sway;
					smellsCountSum += rs.getInt("discon");
					smellsCountSum += rs.getInt("lazy");
					smellsCountSum += rs.getInt("dangle");
					smellsCountSum += rs.getInt("noisy");
					smellsCountSum += rs.getInt("blanks");
					smellsCountSum += rs.getInt("dupStrSame");
				}
				if(rs.getInt("unAbst") > 0) {
					smellsCount++;
					smellsCountSum += rs.getInt("unAbst");
				}
				if(rs.getInt("dupStrDiff") > 0) {
					smellsCount++;
					smellsCountSum += rs.getInt("dupStrDiff");
				}
				if(rs.getInt("redund") > 0 || rs.getInt("redundop") > 0) {
					smellsCount++;
					smellsCountSum += rs.getInt("redund");
					smellsCountSum += rs.getInt("redundop");
				}
				if(rs.getInt("pattern") > 0) {
					smellsCount++;
					smellsCountSum += rs.getInt("pattern");
				}
				if(rs.getInt("depMod") > 0) {
					smellsCount++;
					smellsCountSum += rs.getInt("depMod");
				}
				if(rs.getInt("invalidsrc") > 0) {
					smellsCount++;
					smellsCountSum += rs.getInt("invalidsrc");
				}
				if(rs.getInt("orderop") > 0) {
					smellsCount++;
					smellsCountSum += rs.getInt("orderop");
				}
				if(rs.getInt("global3") > 0) {
					smellsCount++;
					smellsCountSum += rs.getInt("global3");
				}
				
				// The two vectors are filled in step, so position i in each belongs to the same
				// row.
				smells.add(Integer.valueOf(smellsCount));
				smellsum.add(Integer.valueOf(smellsCountSum));
			}
			// The statement is closed only after the loop completes. If an SQLException occurs,
			// control jumps to the catch and skips this close.
			pre.close();
			} catch (SQLException e) {
			e.printStackTrace();
		}
		System.out.println("Total: " + index);
		// Equals index, since exactly one entry is added per row.
		int total = smells.size();
		int impacted = 0;
		int smellsperpipe = 0;
		// A pipe counts as impacted when at least one category is present. The same test drives
		// the second loop, so both halves use the same set of impacted pipes.
		for(int i = 0; i < smells.size(); i++) {
			if(smells.get(i) > 0) {
				impacted++;
				smellsperpipe += smells.get(i);
			}
		}
		System.out.println("Total: " + total);
		System.out.println("Impacted: " + impacted);
		System.out.println("SmellsPerPipeTotal: " + (double)smellsperpipe/(double)total);
		// If no pipe is impacted this divides by zero and prints NaN or Infinity.
		System.out.println("SmellsPerPipeImpacted: " + (double)smellsperpipe/(double)impacted);
		
		total = smellsum.size();
		impacted = 0;
		smellsperpipe = 0;
		// Indexes smells rather than smellsum for the impact test. Both vectors have the same
		// length, so the same positions are selected.
		for(int i = 0; i < smellsum.size(); i++) {
			if(smells.get(i) > 0) {
				impacted++;
				smellsperpipe += smellsum.get(i);
			}
		}
		System.out.println("Total: " + total);
		System.out.println("Impacted: " + impacted);
		System.out.println("SmellinessPerPipeTotal: " + (double)smellsperpipe/(double)total);
		System.out.println("SmellinessPerPipeImpacted: " + (double)smellsperpipe/(double)impacted);
	}
	
	/**
	 * Prints the share of pipes that have each category: pipes with the smell divided by all rows
	 * read. For example, 120 noisy pipes out of 1000 print 0.120000 on the console and 12.0000\%
	 * in the LaTeX row. With no rows, every share is 0/0 and prints NaN.
	 */
	private static void printSmellsOnly(String table) {
		DecimalFormat df = new DecimalFormat("0.000000");
		DecimalFormat df2 = new DecimalFormat("0.0000");
		
		// Count of pipes with smell
		int countNoisy = 0;
		int countUnMod = 0;
		int countUnAbst = 0;
		int countDupStr = 0;
		int countDupMod = 0;
		int countLocal = 0;
		int countDepMod = 0;
		int countInvalid = 0;
		int countModOrd = 0;
		int countGlobal = 0;
		
		int index = 0;
		String sql;
		// The trial table is baseTable itself, so no join is needed. Any other table is joined so
		// that only ids also present in baseTable are counted.
		if(table.equals("PipePostSmellsTrial")) {
			sql = "SELECT * from " + table + ";";
		} else {
			// The select keeps only the given table's columns, so the unqualified column names
			// below resolve to that table.
			sql = "SELECT " + table + ".* FROM " + table + " JOIN " + baseTable + " WHERE " + 
				table + ".id = " + baseTable + ".id" + ";";
		}
		
		try {
			PreparedStatement pre = conn.prepareStatement(sql);
			ResultSet rs = pre.executeQuery();
			while (rs.next()) {
				
				index++;
				if(rs.getInt("noisy") > 0 || rs.getInt("blanks") > 0
						|| rs.getInt("dupStrSame") > 0) {
					countNoisy++;
				}
				int sway = 0;
				try {
					sway = rs.getInt("sway");
				} catch (SQLException e) {}
				if(sway > 0 || rs.getInt("discon") > 0 ||
				rs.getInt("lazy") > 0 || rs.getInt("dangle") > 0) {
					countUnMod++;
				}
				if(rs.getInt("unAbst") > 0) {
					countUnAbst++;
				}
				if(rs.getInt("dupStrDiff") > 0) {
					countDupStr++;
				}
				if(rs.getInt("redund") > 0 || rs.getInt("redundop") > 0) {
					countDupMod++;
				}
				if(rs.getInt("pattern") > 0) {
					countLocal++;
				}
				if(rs.getInt("depMod") > 0) {
					countDepMod++;
				}
				// invalidsrc is read only when the table is not named PipeSmells. For that name,
				// countInvalid stays 0.
				if(!table.equals("PipeSmells")) {
					if(rs.getInt("invalidsrc") > 0) {
						countInvalid++;
					}
				}
				if(rs.getInt("orderop") > 0) {
					countModOrd++;
				}
				if(rs.getInt("global3") > 0) {
					countGlobal++;
				}
			}
			} catch (SQLException e) {
			e.printStackTrace();
		}
		System.out.println("Total: " + index);
		
		StringBuilder sb = new StringBuilder();
		Double percent = divide(countNoisy,index);
		System.out.println(df.format(percent) + " Noisy Module");
		// df2 has no percent sign in its pattern, so the share is multiplied by 100 here and the
		// escaped percent is appended as text.
		sb.append(df2.format(percent*100));
		sb.append("\\% &");
		percent = divide(countUnMod,index);
		System.out.println(df.format(percent) + " Unneessary Module");
		sb.append(df2.format(percent*100));
		sb.append("\\% &");
		percent = divide(countUnAbst,index);
		System.out.println(df.format(percent) + " Unneessary Abstraction");
		sb.append(df2.format(percent*100));
		sb.append("\\% &");
		percent = divide(countDupStr,index);
		System.out.println(df.format(percent) + " Duplicate String");
		sb.append(df2.format(percent*100));
		sb.append("\\% &");
		percent = divide(countDupMod,index);
		System.out.println(df.format(percent) + " Duplicate Module");
		sb.append(df2.format(percent*100));
		sb.append("\\% &");
		percent = divide(countLocal,index);
		System.out.println(df.format(percent) + " Isomorphic Pattern");
		sb.append(df2.format(percent*100));
		sb.append("\\% &");
		percent = divide(countDepMod,index);
		System.out.println(df.format(percent) + " Deprecated Module");
		sb.append(df2.format(percent*100));
		sb.append("\\% &");
		percent = divide(countInvalid,index);
		System.out.println(df.format(percent) + " Invalid Source");
		sb.append(df2.format(percent*100));
		sb.append("\\% &");
		percent = divide(countModOrd,index);
		System.out.println(df.format(percent) + " Module Ordering");
		sb.append(df2.format(percent*100));
		sb.append("\\% &");
		percent = divide(countGlobal,index);
		System.out.println(df.format(percent) + " Global Pattern");
		sb.append(df2.format(percent*100));
		sb.append("\\% \\\\ \\cline{2-12}");
		System.out.println(sb.toString());
	}

	/**
	 * Counts smelly pipes per category exactly as printSmellsOnly does. It then reports each
	 * count's relative difference from a fixed reference as a percentage. For example, 2000 noisy
	 * pipes against the noisy reference give (2000 - 2277.998) / 2277.998 ≈ -0.1220, printed as
	 * -12.20.
	 */
	private static void printRelativeChangesInSmellCountsOnly(String table) {
		DecimalFormat df2 = new DecimalFormat("0.00");
		
		// Count of pipes with smell
		int countNoisy = 0;
		int countUnMod = 0;
		int countUnAbst = 0;
		int countDupStr = 0;
		int countDupMod = 0;
		int countLocal = 0;
		int countDepMod = 0;
		int countInvalid = 0;
		int countModOrd = 0;
		int countGlobal = 0;
		
		int index = 0;
		String sql;
		// Same choice as in printSmellsOnly: the trial table is read alone, and any other table is
		// restricted to ids shared with baseTable.
		if(table.equals("PipePostSmellsTrial")) {
			sql = "SELECT * from " + table + ";";
		} else {
			sql = "SELECT " + table + ".* FROM " + table + " JOIN " + baseTable + " WHERE " + 
				table + ".id = " + baseTable + ".id" + ";";
		}
		
		try {
			PreparedStatement pre = conn.prepareStatement(sql);
			ResultSet rs = pre.executeQuery();
			while (rs.next()) {
				
				index++;
				if(rs.getInt("noisy") > 0 || rs.getInt("blanks") > 0
						|| rs.getInt("dupStrSame") > 0) {
					countNoisy++;
				}
				int sway = 0;
				try {
					sway = rs.getInt("sway");
				} catch (SQLException e) {}
				if(sway > 0 || rs.getInt("discon") > 0 ||
				rs.getInt("lazy") > 0 || rs.getInt("dangle") > 0) {
					countUnMod++;
				}
				if(rs.getInt("unAbst") > 0) {
					countUnAbst++;
				}
				if(rs.getInt("dupStrDiff") > 0) {
					countDupStr++;
				}
				if(rs.getInt("redund") > 0 || rs.getInt("redundop") > 0) {
					countDupMod++;
				}
				if(rs.getInt("pattern") > 0) {
					countLocal++;
				}
				if(rs.getInt("depMod") > 0) {
					countDepMod++;
				}
				if(!table.equals("PipeSmells")) {
					if(rs.getInt("invalidsrc") > 0) {
						countInvalid++;
					}
				}
				if(rs.getInt("orderop") > 0) {
					countModOrd++;
				}
				if(rs.getInt("global3") > 0) {
					countGlobal++;
				}
			}
			} catch (SQLException e) {
			e.printStackTrace();
		}
		System.out.println("Total: " + index);
		
		// Reference values the counts are compared against
		double noisy = 2277.9982459999997;
		double unnecessaryMod = 1004.9982789999999;
		double unnecessaryAbstraction = 986.9962429999999;
		double duplicateStrings = 2589.998649;
		double duplicateModules = 1849.9990349999998;
		double pattern = 552.9990369999999;
		double deprecated = 1435.002189;
		double invalid = 1106.996398;
		double ordering = 1522.999619;
		double global = 461.00025999999997;
			
		StringBuilder sb = new StringBuilder();
		// The reference values are doubles, so the double overload of divide is used and the
		// result keeps its fraction.
		Double percent = divide(countNoisy-noisy,noisy);
		sb.append(df2.format(percent*100));
		sb.append("\\% &");
		percent = divide(countUnMod-unnecessaryMod,unnecessaryMod);
		Double percent2 = divide(countUnMod,8051);
		sb.append(df2.format(percent*100));
		sb.append("\\% &");
		percent = divide(countUnAbst-unnecessaryAbstraction,unnecessaryAbstraction);
		percent2 = divide(countUnAbst,8051);
		sb.append(df2.format(percent*100));
		sb.append("\\% &");
		percent = divide(countDupStr-duplicateStrings,duplicateStrings);
		sb.append(df2.format(percent*100));
		sb.append("\\% &");
		percent = divide(countDupMod-duplicateModules,duplicateModules);
		percent2 = divide(countDupMod,8051);
		sb.append(df2.format(percent*100));
		sb.append("\\% &");
		percent = divide(countLocal-pattern,pattern);
		sb.append(df2.format(percent*100));
		sb.append("\\% &");
		percent = divide(countDepMod-deprecated,deprecated);
		sb.append(df2.format(percent*100));
		sb.append("\\% &");
		percent = divide(countInvalid-invalid,invalid);
		sb.append(df2.format(percent*100));
		sb.append("\\% &");
		percent = divide(countModOrd-ordering,ordering);
		sb.append(df2.format(percent*100));
		sb.append("\\% &");
		percent = divide(countGlobal-global,global);
		sb.append(df2.format(percent*100));
		sb.append("\\% \\\\ \\cline{2-12}");
		System.out.println(sb.toString());
	}
	
	
	/**
	 * Prints four comma-separated lines, all in PipeSmells declaration order: the affected-row
	 * counts, those counts divided by num, the summed totals, and the totals divided by the counts
	 * (the average value per affected row). The hard-coded header is right only while it matches
	 * that enum order.
	 */
	private static void printAll() {
		DecimalFormat df = new DecimalFormat("0.0000");
		
		System.out.println("depMod, dupStrTotal, unAbst, dupStrSame, dupStrDiff, discon, dangle, sway, "
				+ "lazy, noisy, blanks, redund, redundop, pattern, orderop, "
				+ "global3");
		// For any enum, values()[i].ordinal() equals i, so this walks the arrays in index order.
		for(int i = 0; i < PipeSmells.values().length; i++) {
			System.out.print(counts[PipeSmells.values()[i].ordinal()] + ",");
		}
		System.out.print("\n");
		for(int i = 0; i < PipeSmells.values().length; i++) {
			// When num is 0 every entry is 0/0 and prints as NaN.
			System.out.print(df.format((double)counts[PipeSmells.values()[i].ordinal()]/(double)num) + ",");
		}
		System.out.print("\n");
		for(int i = 0; i < PipeSmells.values().length; i++) {
			System.out.print(totals[PipeSmells.values()[i].ordinal()] + ",");
		}
		System.out.print("\n");
		for(int i = 0; i < PipeSmells.values().length; i++) {
			// A column that was never positive has count 0 and prints NaN here.
			System.out.print(df.format((double)totals[PipeSmells.values()[i].ordinal()]/(double)counts[PipeSmells.values()[i].ordinal()]) + ",");
		}
		System.out.print("\n");
	}
	
	/**
	 * Accumulates into counts, totals and num over rows of PipeSmells whose pipe has more than
	 * three modules and a touse flag of 1. initializeArrays must run first.
	 */
	private static void countSmells() {
		try {
			PreparedStatement pre = conn.prepareStatement(
				"SELECT PipeSmells.* FROM PipeSmells JOIN Pipes WHERE PipeSmells.id = Pipes.id AND Pipes.modules > 3 AND Pipes.touse = 1;");
			ResultSet rs = pre.executeQuery();
			while (rs.next()) {
				processCurrentRequest(rs);
				num++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies the same Pipes filter to the given table and adds to the same counters, so without
	 * re-initializing, the results combine with any earlier run. The table name is concatenated
	 * into the SQL, so it should come from getTableName.
	 */
	private static void countPostSmells(String tableName) {
		try {
			String stmt = "SELECT " + tableName + ".* FROM " + tableName +
					" JOIN Pipes WHERE " + tableName + ".id = Pipes.id AND Pipes.modules > 3 AND Pipes.touse = 1;"; 
			
			PreparedStatement pre = conn.prepareStatement(stmt);
			ResultSet rs = pre.executeQuery();
			// num is incremented even when processCurrentPostRequest stopped early on a missing
			// column, so the row still enters the denominator.
			while (rs.next()) {
				processCurrentPostRequest(rs);
				num++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads seventeen smell columns in a fixed order and passes each to processColumn. If one
	 * getInt throws, the remaining columns of that row are skipped, while the columns already
	 * processed stay counted.
	 */
	private static void processCurrentPostRequest(ResultSet r) {
		try {
			int i = r.getInt("depMod");
			processColumn(PipeSmells.depMod, i);
			i = r.getInt("dupStrTotal");
			processColumn(PipeSmells.dupStrTotal, i);
			i = r.getInt("dupStrSame");
			processColumn(PipeSmells.dupStrSame, i);
			i = r.getInt("dupStrDiff");
			processColumn(PipeSmells.dupStrDiff, i);
			i = r.getInt("unAbst");
			processColumn(PipeSmells.unAbst, i);
			i = r.getInt("discon");
			processColumn(PipeSmells.discon, i);
			i = r.getInt("dangle");
			processColumn(PipeSmells.dangle, i);
			i = r.getInt("sway");	
			processColumn(PipeSmells.sway, i);
			i = r.getInt("lazy");
			processColumn(PipeSmells.lazy, i);
			i = r.getInt("noisy");	
			processColumn(PipeSmells.noisy, i);
			i = r.getInt("blanks");
			processColumn(PipeSmells.blanks, i);
			i = r.getInt("redund");	
			processColumn(PipeSmells.redund, i);
			i = r.getInt("redundop");
			processColumn(PipeSmells.redundop, i);
			i = r.getInt("pattern");
			processColumn(PipeSmells.pattern, i);
			i = r.getInt("global3");
			processColumn(PipeSmells.global3, i);
			i = r.getInt("orderop");
			processColumn(PipeSmells.orderop, i);
			i = r.getInt("invalidsrc");
			processColumn(PipeSmells.invalidsrc, i);
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Performs the same column reads as processCurrentPostRequest, for rows of the original
	 * PipeSmells table.
	 */
	private static void processCurrentRequest(ResultSet r) {
		try {
			int i = r.getInt("depMod");
			processColumn(PipeSmells.depMod, i);
			i = r.getInt("dupStrTotal");
			processColumn(PipeSmells.dupStrTotal, i);
			i = r.getInt("dupStrSame");
			processColumn(PipeSmells.dupStrSame, i);
			i = r.getInt("dupStrDiff");
			processColumn(PipeSmells.dupStrDiff, i);
			i = r.getInt("unAbst");
			processColumn(PipeSmells.unAbst, i);
			i = r.getInt("discon");
			processColumn(PipeSmells.discon, i);
			i = r.getInt("dangle");
			processColumn(PipeSmells.dangle, i);
			i = r.getInt("sway");	
			processColumn(PipeSmells.sway, i);
			i = r.getInt("lazy");
			processColumn(PipeSmells.lazy, i);
			i = r.getInt("noisy");	
			processColumn(PipeSmells.noisy, i);
			i = r.getInt("blanks");
			processColumn(PipeSmells.blanks, i);
			i = r.getInt("redund");	
			processColumn(PipeSmells.redund, i);
			i = r.getInt("redundop");
			processColumn(PipeSmells.redundop, i);
			i = r.getInt("pattern");
			processColumn(PipeSmells.pattern, i);
			i = r.getInt("global3");
			processColumn(PipeSmells.global3, i);
			i = r.getInt("orderop");
			processColumn(PipeSmells.orderop, i);
			i = r.getInt("invalidsrc");
			processColumn(PipeSmells.invalidsrc, i);
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only positive values are recorded; zero and negative values leave both arrays unchanged. For
	 * example, values 0, 3 and 1 for one column give a count of 2 and a total of 4.
	 */
	private static void processColumn(PipeSmells index, int value) {
		if(value > 0) {
			counts[index.ordinal()]++;
			totals[index.ordinal()] += value;
		}
	}
	
	/**
	 * Loads the MySQL JDBC driver and opens the shared connection. The user name and password come
	 * from the system properties pipes.dbuser and pipes.dbpassword, with built-in fallbacks when
	 * they are unset. On any failure the stack trace is printed and conn keeps its previous value,
	 * so later queries run against null.
	 */
	private static void getConnection() {
	    
	    try {
	    	
			// Loading the class by name runs its static initialization; newInstance also
			// constructs one driver object.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			String host = "db.example";
			
		    String url = "jdbc:mysql://" + host + "/pipesdb";
		    conn = DriverManager.getConnection(url, System.getProperty("pipes.dbuser", "smelluser"), System.getProperty("pipes.dbpassword", "DB_PASSWORD"));
		    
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
