/*
 * Reads pipe smell and pipe metric rows from a database and writes Pearson and Spearman
 * correlation tables for them, one block per group of rows. run opens the connection,
 * getResultSetPerAuthor runs one query per qualifying author, and doAllCorrelation turns the rows
 * into a 27-column matrix and prints the tables through print. The methods share static state:
 * conn must be set by getConnection before any query, each query stores its rows in results before
 * a correlation method reads them, and out names the CSV file that print appends to.
 */
package src;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Vector;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.RealMatrix;
import org.apache.commons.math.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math.stat.correlation.SpearmansCorrelation;

public class CalculateCorrelation {

	/**
	 * Set only by getConnection; if connecting fails it keeps its previous value.
	 */
	private static Connection conn;
	/**
	 * Rows of the most recent query; each getResultSet* method replaces it, and doAllCorrelation
	 * and doCorrelation read it.
	 */
	private static ResultSet results;
	/**
	 * True sends print output to the file named by out; false sends it to standard output.
	 */
	public static boolean file = true;
	/**
	 * Reassigned by each getResultSet* method before printing; for example num 10 gives
	 * correlation10.csv.
	 */
	public static String out = "temp.csv";

	public static void main(String[] args) {
		run();
	}

	public static void run(){

		getConnection();

		getResultSetPerAuthor(10);

		try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the file in append mode on every call, so output adds to any earlier contents and
	 * nothing truncates it.
	 */
	private static void print(String s, boolean tofile){
		if(tofile){
			try{
				BufferedWriter bw = new BufferedWriter(new FileWriter(out, true));
				bw.write(s);
				bw.close();
			}
			catch(IOException ie){
				ie.printStackTrace();
			}
		}
		else
			System.out.print(s);
	}

	private static void doAllCorrelation(String author){
		print("Author: " + author + "\n", file);
		// 27 matches the number of columns read per row and the length of the header array in
		// printRealMatrix.
		int cols = 27;

		try{
			// Moving to the last row lets getRow give the row count used to size the matrix;
			// beforeFirst then rewinds so the loop starts at the first row.
			results.last();
			int numRows = results.getRow();
			print("Num Rows: " + numRows + "\n", file);
			double[][] resultMatrix = new double[numRows][cols];
			results.beforeFirst();
			int currentRow = 0;
			while(results.next()){
				int favorited = results.getInt("favorited");
				int clones = results.getInt("clones");
				int depMod = results.getInt("depMod");
				int dupStrTotal = results.getInt("dupStrTotal");
				int unAbst = results.getInt("unAbst");
				int dupStrSame = results.getInt("dupStrSame");
				int dupStrDiff = results.getInt("dupStrDiff");
				int discon = results.getInt("discon");
				int sway = results.getInt("sway");
				int lazy = results.getInt("lazy");
				int noisy = results.getInt("noisy");
				int blanks = results.getInt("blanks");
				int redund = results.getInt("redund");
				int redundop = results.getInt("redundop");
				int pattern = results.getInt("pattern");
				int patternStruct = results.getInt("patternStruct");
				int cloned = results.getInt("cloned");
				int urls = results.getInt("urls");
				int tags = results.getInt("tags");
				int precons = results.getInt("precons");
				int modified = results.getInt("modified");
				int modules = results.getInt("modules");
				int params = results.getInt("params");
				int hardparams = results.getInt("hardparams");
				int subpipes = results.getInt("subpipes");
				int wires = results.getInt("wires");
				int advanced = results.getInt("advanced");

				// The order here must match the header order in printRealMatrix, because matrix
				// column i is labelled header[i].
				double[] row = {favorited, clones, depMod, dupStrTotal, unAbst, dupStrSame, dupStrDiff, discon, sway, lazy, noisy, blanks, redund, redundop, pattern, patternStruct, cloned, urls, tags, precons, modified, modules, params, hardparams, subpipes, wires, advanced};
				resultMatrix[currentRow] = row;
				currentRow++;
			}

			// Both correlation objects compare columns, so each gives a 27 by 27 matrix of metric
			// pairs.
			RealMatrix matrix = new Array2DRowRealMatrix(resultMatrix);
			PearsonsCorrelation pc = new PearsonsCorrelation(matrix);
			SpearmansCorrelation sc = new SpearmansCorrelation(matrix);

			// With cols 2 and rows 27, only the first two columns, favorited and clones, are
			// printed against all 27 metrics.
			cols = 2;
			int rows = 27;

			print("Pearson's Correlation\n", file);
			RealMatrix pcmatrix = pc.getCorrelationMatrix();
			printRealMatrix(pcmatrix, cols, rows);

			print("Standard Error\n", file);
			printRealMatrix(pc.getCorrelationStandardErrors(), cols, rows);

			print("\n", file);

			print("Spearman's Correlation\n", file);
			RealMatrix scmatrix = sc.getCorrelationMatrix();
			printRealMatrix(scmatrix, cols, rows);

			return;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Prints a header of the first cols names, then one line per row i labelled header[i] with
	 * entries (i,0) to (i,cols-1) at four decimals, so 0.5 prints as 0.5000; rows and cols must
	 * not exceed 27.
	 */
	private static void printRealMatrix(RealMatrix rm, int cols, int rows){
		DecimalFormat df = new DecimalFormat("0.0000");
		String[] header = {"favorited", "clones", "depMod", "dupStrTotal", "unAbst", "dupStrSame", "dupStrDiff", "discon", "sway", "lazy", "noisy", "blanks", "redund", "redundop", "pattern", "patternStruct", "cloned", "urls", "tags", "precons", "modified", "modules", "params", "hardparams", "subpipes", "wires", "advanced"};

		print(" , ", file);
		//Print Header
		for(int i = 0; i < header.length; i++){
			if(i < cols){
				print(header[i] + ", ", file);
			}
		}
		print("\n", file);

		for(int i = 0; i < rows; i++){
			print(header[i] + ", ", file);
			for(int j = 0; j < cols; j++){
				print(df.format(rm.getEntry(i,j)) + ", ", file);
			}
			print("\n", file);
		}
	}

	/**
	 * Rewinds the shared results, copies columns a and b into parallel arrays and prints both
	 * coefficients to standard output whatever the file flag says.
	 */
	private static void doCorrelation(String a, String b){

		Vector<Integer> first = new Vector<Integer>();
		Vector<Integer> second = new Vector<Integer>();

		try{
			results.beforeFirst();
			while(results.next()){
				first.add(results.getInt(a));
				second.add(results.getInt(b));
			}
		}catch(SQLException e){
			e.printStackTrace();
		}

		int size = first.size();
		double[] arrayA = new double[size];
		double[] arrayB = new double[size];

		for(int i = 0; i < size; i++){
			arrayA[i] = first.get(i);
			arrayB[i] = second.get(i);
		}

		PearsonsCorrelation pca = new PearsonsCorrelation();
		double pcac = pca.correlation(arrayA, arrayB);

		SpearmansCorrelation sca = new SpearmansCorrelation();
		double scac = sca.correlation(arrayA, arrayB);

		System.out.println("Spearman's Correlation for "+a+" and "+b+" = "+scac);
		System.out.println(" Pearson's Correlation for "+a+" and "+b+" = "+pcac);
	}

	/**
	 * Authors come from AuthorsFSE10 with num at or above the argument, and each author's rows get
	 * their own correlation block in the same file.
	 */
	private static void getResultSetPerAuthor(int num){

		out = "correlation" +  String.valueOf(num) + ".csv";
		
		try {
			PreparedStatement auth = conn.prepareStatement("SELECT author from AuthorsFSE10 where num >= ?;");
			auth.setInt(1, num);
			ResultSet authors = auth.executeQuery();
			
			// Prepared once and rebound for each author, which replaces results; only pipes with
			// more than 3 modules and touse 1 are kept.
			PreparedStatement pre = conn.prepareStatement("select PipeSmells.*, Pipes.* FROM PipeSmells JOIN Pipes WHERE PipeSmells.id = Pipes.id AND Pipes.modules > 3 AND Pipes.author = ? AND Pipes.touse = 1;");
			
			while(authors.next()){
				String author = authors.getString("author");
				
				pre.setString(1, author);
				results = pre.executeQuery();
			
				doAllCorrelation(author);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * LOCATE(PipeUrls.url, ?) > 0 keeps pipes whose stored URL occurs anywhere inside the given
	 * url string.
	 */
	private static void getResultSetUrl(String url){
		try {
			out = "url_" + url + ".csv";
			PreparedStatement pre = conn.prepareStatement("SELECT PipeSmells.*, Pipes.* FROM PipeSmells JOIN Pipes JOIN PipeUrls WHERE PipeUrls.id = Pipes.id AND PipeSmells.id = Pipes.id AND Pipes.touse = 1 AND Pipes.modules > 3 AND LOCATE(PipeUrls.url, ?) > 0;");
			pre.setString(1, url);
			results = pre.executeQuery();
			
			doAllCorrelation(url);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches pipes having exactly the given tag, with the same module and touse filters.
	 */
	private static void getResultSetTag(String tag){
		try {
			out = "tags" + tag + ".csv";
			PreparedStatement pre = conn.prepareStatement("SELECT PipeSmells.*, Pipes.* FROM PipeSmells JOIN Pipes JOIN PipeTags WHERE PipeTags.id = Pipes.id AND PipeSmells.id = Pipes.id AND Pipes.touse = 1 AND Pipes.modules > 3 AND PipeTags.tag = ?;");
			pre.setString(1, tag);
			results = pre.executeQuery();
			
			doAllCorrelation(tag);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only fills results, for authors whose num is at least 5, and prints nothing.
	 */
	private static void getResultSet(){
		try {
			PreparedStatement pre = conn.prepareStatement("select PipeSmells.*, Pipes.* FROM PipeSmells JOIN Pipes JOIN AuthorsFSE10 WHERE PipeSmells.id = Pipes.id AND Pipes.modules > 3 AND AuthorsFSE10.author = Pipes.author AND AuthorsFSE10.num >= 5 AND Pipes.touse = 1;");
			results = pre.executeQuery();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the JDBC driver by class name, then reads user and password from the pipes.dbuser and
	 * pipes.dbpassword system properties, falling back to built-in defaults; any error is printed
	 * and the method returns normally.
	 */
	private static void getConnection(){

		try{
			Class.forName("com.mysql.jdbc.Driver").newInstance();

			String url = "jdbc:mysql://db.example/pipesdb";
			conn = DriverManager.getConnection(url, System.getProperty("pipes.dbuser", "dbuser"), System.getProperty("pipes.dbpassword", "PASSWORD"));


		}catch(InstantiationException e){
			e.printStackTrace();
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		}catch(SQLException e){
			e.printStackTrace();
		}

	}

}
