/*
 * Runs pipe refactoring experiments from the command line. With no arguments, main loads pipe IDs
 * through getFiles, reads each pipe from corpus/<id>.txt and has runAll apply
 * REMOVE_DEPRECATED_SOURCES through Analyzer. runAll prints a metrics row for each changed pipe,
 * then averages and per-refactoring counts over all changed pipes. With "-f <infile> <outfile>",
 * runOne analyses that single file and writes the refactored pipe to outfile. In batch mode,
 * Utils.getConnection is called before runAll starts.
 */
package src;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Vector;

import scrape.ScrapeInformation;

/**
 * Implements Constants, so the refactoring identifiers used in runAll (EXTRACT_GLOBAL_SUBPIPE,
 * REMOVE_DEPRECATED_SOURCES and the others) are referenced without qualification.
 */
public class ExperimentalInfrastructure implements Constants {
	/**
	 * Any argument count other than 0 or 3 prints usage and returns. With 3 arguments, the first
	 * must be exactly "-f".
	 */
	public static void main(String[] args) {
		boolean sources=false;
		boolean output=false;
		// Passed unchanged to getFiles and from there to
		// ScrapeInformation.loadPipeIDsFromDirectory.
		int size=-1;//which size pipes this run should consider
		if(args.length > 0) {
			if(args.length!=3) {
				printUsage();
				return; 
			}
			else if(!args[0].equals("-f")) {
				printUsage();
				return;
			}
			String inFile=args[1];
			String outFile=args[2];
			// Passes 99 to Analyzer.runOne, where the batch run passes
			// REMOVE_DEPRECATED_SOURCES; sources stays false and
			// the refactored pipe is written to outFile.
			runOne(inFile,outFile,sources,true,99);
		}
		else {
			// Each entry is a bare pipe ID; runAll adds the directory prefix and the extension to
			// form the path.
			String[] files=getFiles(size);//contains the names of all the pipes
			String directory="corpus/";//specifies where the pipes are located
			String ext=".txt";//default extension of all pipes
			Utils.getConnection();//REMOVE_DEPRECATED_SOURCES looks the urls up in UrlsFSE10
			runAll(files,directory,ext,sources,output);
		}
	}
	
	//informs usage to user
	public static void printUsage() {
		System.out.println("Usage: java -jar Pipes.jar");
		System.out.println("Usage: java -jar Pipes.jar -f <infile> <outfile>");
	}


	/**
	 * Analyses one pipe file and prints the original and refactored profiles. When newOutput is
	 * true, it writes the refactored text to outfile. It prints the metrics row only when at least
	 * one entry of the change vector returned by Analyzer.runOne is positive.
	 */
	public static void runOne(String infile, String outfile,boolean sources,boolean newOutput, int num) {
		Vector<Integer> changesV;
		String file = "";
		int transformed = 0;
		int total = 0;
		System.out.println("pipe \t\t Mods \t\t Cplx \t\t Wired \t ");
		DecimalFormat df = new DecimalFormat("0.00");
		total = 0;
		transformed = 0;
		file = infile;
		total++;
		Analyzer analyzer = new Analyzer(file);
		changesV = analyzer.runOne(num, false);
		int changes=0;//check if a transformation was done
		// Counts how many refactoring slots report a positive number of changes; any positive
		// count marks the pipe as changed.
		for(int j = 0; j < changesV.size(); j++) {
			if(changesV.get(j) > 0) changes++;
		}
		if(changes > 0) transformed++;
		PipesConfiguration cooked = analyzer.getCookedPC();
		PipesConfiguration orig = analyzer.getOriginalPC();
		orig.printProfile(0);
		cooked.printProfile(0);
		if(newOutput) {//do we want to save the new pipe to a file?
			String cookedString = analyzer.getCookedString();
			String testOut=outfile;			
			try {
				// A FileWriter on outfile replaces any existing content; I/O errors are printed
				// and the method goes on to the metrics row.
				BufferedWriter out = new BufferedWriter(new FileWriter(testOut));
			    out.write(cookedString);
			    out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		//do NOT print info about pipes that weren't changed
		if(changes > 0) {
			System.out.println(file + "\t" + orig.getNumModules() + "\t" + 
					cooked.getNumModules() + "\t" + orig.getComplexity() + "\t" + 
					cooked.getComplexity() + "\t" + df.format(orig.getWiresToModules()) + "\t" +
					df.format(cooked.getWiresToModules()));
		}
		
	
		System.out.print("\n");
		
		
	}
	
	
	/**
	 * Batch driver. For each pipe ID it builds the path directory + id + ext, analyses pipes that
	 * pass isBigEnough, and for changed pipes appends to three parallel vectors. After the loop it
	 * reduces those vectors to average differences and per-refactoring statistics.
	 */
	public static void runAll(String[] files, String directory, 
					String ext, boolean sources, boolean newOutput) {
		Vector<Vector<Double>> original = new Vector<Vector<Double>>();
		Vector<Vector<Double>> refactored = new Vector<Vector<Double>>();
		Vector<Double> temp = new Vector<Double>();
		Vector<Integer> changesV;
		Vector<Vector<Integer>> refactorings = new Vector<Vector<Integer>>();
		String file = "";
		int transformed = 0;
		int total = 0;

		// Nine refactoring kinds; order receives them rearranged by the first permutation that
		// PermutationGenerator produces over nine indices.
		Integer[] all = {EXTRACT_GLOBAL_SUBPIPE, EXTRACT_LOCAL_SUBPIPE, MERGE_REDUNDANT_MODULES,
				REMOVE_REDUNDANT_MODULES, CLEAN_UP_SOURCES, COLLAPSE_PATHS, PUSH_DOWN_MODULE, REMOVE_MIDDLE_MAN,
				PULL_UP_MODULE};
		System.out.println("pipe \t\t Mods \t\t Cplx \t\t Wired \t ");
		PermutationGenerator x = new PermutationGenerator(all.length);
		DecimalFormat df = new DecimalFormat("0.00");
		DecimalFormat df2 = new DecimalFormat("0.00%");
		int[] indices = x.getNext();
		Integer[] order = new Integer[all.length];
		for(int i = 0; i < indices.length; i++) {
			order[i] = all[indices[i]];
		}
		total = 0;
		transformed = 0;
		int t=0;
		// The loop starts at t, so setting t to a later index starts the batch from that pipe,
		// with the printed index still matching its position in files.
		for(int i = t; i < files.length; i++) {
			file = directory;
			file += files[i];
			file += ext; //full path of the pipe
			System.out.print(i + "\t" + files[i] + "\t");
			// This one pipe ID is skipped by name before any parsing, and it is counted in neither
			// total nor transformed.
			if(files[i].equals("oK45OH0b3BGZokvCnkartA")) {
				System.out.println("invalid pipe");
				continue;
			}
			try {
				// the pipe id, the file name, keys the UrlsFSE10 lookup of REMOVE_DEPRECATED_SOURCES
				Analyzer analyzer = new Analyzer(PipesIO.readFileName(file), true, files[i]);
				// Pipes that fail isBigEnough are excluded from total, so the Transformed/Total
				// ratio covers only pipes large enough to analyse.
				if(analyzer.isBigEnough()) {
					total++;
					// Change vectors are kept only for changed pipes. That gives refactorings,
					// original and refactored one entry per transformed pipe, in the same order.
					// the count of REMOVE_DEPRECATED_SOURCES goes to its own slot of the 13
					changesV = new Vector<Integer>(Collections.nCopies(13, 0));
					// Only the first element of the vector that Analyzer.runOne returns is kept,
					// placed at index REMOVE_DEPRECATED_SOURCES; every other slot stays 0.
					changesV.set(REMOVE_DEPRECATED_SOURCES, analyzer.runOne(REMOVE_DEPRECATED_SOURCES, false).get(0));
					int changes=0;//check if a transformation was done
					for(int j = 0; j < changesV.size(); j++) {
						if(changesV.get(j) > 0) changes++;
					}
					if(changes > 0) {
						transformed++;
						refactorings.add(changesV);
					}
					PipesConfiguration cooked = analyzer.getCookedPC();
					PipesConfiguration orig = analyzer.getOriginalPC();
					String outNum = String.valueOf(i);
					// Left-pads the loop index with zeros to at least three digits, e.g. 7 becomes
					// "007" and 42 becomes "042"; 1234 stays "1234".
					while(outNum.length() < 3) {outNum = "0"+outNum;}
					orig.printProfile(0);
					cooked.printProfile(0);
					if(newOutput) {//do we want to save the new pipe to a file?
						String cookedString = analyzer.getCookedString();
						// The trans directory must already exist, otherwise FileWriter throws
						// FileNotFoundException, which is printed, and the pipe's metrics still
						// follow.
						String testOut="trans/" + outNum + ".txt";
						try {
							BufferedWriter out = new BufferedWriter(new FileWriter(testOut));
						    out.write(cookedString);
						    out.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
					//do NOT print info about pipes that weren't changed
					if(changes > 0) {
						System.out.println("\t" + orig.getNumModules() + "\t" + 
								cooked.getNumModules() + "\t" + orig.getComplexity() + "\t" + 
								cooked.getComplexity() + "\t" + df.format(orig.getWiresToModules()) + "\t" +
								df.format(cooked.getWiresToModules()));
						
						// Each metrics vector holds, in order, module count, complexity and
						// wires-to-modules ratio; the averaging below relies on indices 0, 1 and 2
						// in that order.
						temp = new Vector<Double>();
						temp.add((double) orig.getNumModules());
						temp.add((double) orig.getComplexity());
						temp.add(orig.getWiresToModules());
						original.add(temp);
						temp = new Vector<Double>();
						temp.add((double) cooked.getNumModules());
						temp.add((double) cooked.getComplexity());
						temp.add(cooked.getWiresToModules());
						refactored.add(temp);
					} else {
						System.out.println("no changes");
					}
				}
				else {
					System.out.println("not big enough");
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		// Three metrics, matching the three entries stored per pipe in original and refactored.
		int metrics = 3;
		Vector<Double> totals = new Vector<Double>();
		Vector<Double> percentages = new Vector<Double>();
		for(int i = 0; i < metrics; i++) {
			totals.add(0.0);
			percentages.add(0.0);
		}
		double tempi;
		double percenti;
		for(int i = 0; i < original.size(); i++) {
			// For module count and complexity, totals accumulate the absolute change and
			// percentages the relative change. For example, 10 modules becoming 8 adds -2 to
			// totals and -0.2 to percentages. A metric whose original value is 0 adds to totals
			// only, yet still counts in the divisor size.
			for(int j = 0; j < 2; j++) {
				tempi = (double)refactored.get(i).get(j) - (double)original.get(i).get(j);
				totals.set(j, totals.get(j) + tempi);
				if((double)original.get(i).get(j) != 0) {
					percenti = tempi / (double)original.get(i).get(j);
					percentages.set(j, percentages.get(j) + percenti);
				}
			}
			
			//deal with F_w
			tempi = (double)refactored.get(i).get(2) - (double)original.get(i).get(2);
			totals.set(2, totals.get(2) + tempi);
			percentages.set(2, percentages.get(2) + tempi);
		}
		// Number of changed pipes; every average below divides by it. With no changed pipes the
		// divisions are 0.0/0.0, and NaN is printed.
		double size = original.size();
		System.out.println("Transformed/Total = " + transformed + "/" + total + " = " + (double)transformed / (double)total);
		String sep = "\t";
		System.out.print(sep);
		for(int i = 0; i < metrics; i++) {
			System.out.print(sep + df.format(totals.get(i) / size));
			System.out.print(sep + df2.format(percentages.get(i) / size));
		}
		System.out.print("\n");
		
		
		// Thirteen slots, the same length as each change vector; totalChanges sums change counts
		// per refactoring kind, and hasChanged counts the pipes in which that kind applied at
		// least once.
		Vector<Integer> totalChanges = new Vector<Integer>();
		Vector<Integer> hasChanged = new Vector<Integer>();
		for(int i = 0; i < 13; i++) {
			totalChanges.add(0);
			hasChanged.add(0);
		}
		Vector<Integer> numberRefactorings = new Vector<Integer>();
		Vector<Integer> totalRefactorings = new Vector<Integer>();
		Vector<Integer> curr;
		// For each changed pipe, numref counts the distinct refactoring kinds with a positive
		// count, and subtotal sums all counts. For example, slot counts 3 and 1 give numref 2 and
		// subtotal 4.
		for(int i = 0; i < refactorings.size(); i++) {
			curr = refactorings.get(i);
			int numref = 0;
			int subtotal = 0;
			for(int j = 0; j < curr.size(); j++) {
				int past = totalChanges.get(j);
				subtotal += curr.get(j);
				totalChanges.set(j, past + curr.get(j));
				if(curr.get(j) > 0) {
					past = hasChanged.get(j);
					hasChanged.set(j, past + 1);
					numref++;
				}
			}
			numberRefactorings.add(numref);
			totalRefactorings.add(subtotal);
		}
		for(int i = 0; i < 13; i++) {
			System.out.print(refactoringNames[i] + "\t");
			// The first ratio is the share of changed pipes that used this refactoring; the second
			// is the mean number of applications among those pipes, and prints 0.00 when no pipe
			// used it.
			System.out.print(hasChanged.get(i) + "/" + transformed + " = " + df2.format((double)hasChanged.get(i) / transformed) + "\t");
			if(hasChanged.get(i) > 0)
				System.out.print(totalChanges.get(i) + "/" + hasChanged.get(i) + " = " + df.format((double)totalChanges.get(i) / (double)hasChanged.get(i)) + "\t");
			else System.out.print(totalChanges.get(i) + "/" + hasChanged.get(i) + " = " + "0.00" + "\t");
			
			System.out.print("\n");
		}
		int totalref = 0;
		int sumref = 0;
		for(int i = 0; i < numberRefactorings.size(); i++) {
			totalref += numberRefactorings.get(i);
			sumref += totalRefactorings.get(i);
		}
		System.out.print("\n");
		// Both averages divide by transformed, the number of changed pipes, not by total.
		System.out.println("Unique Refactorings applied per pipe, when changed: " + totalref + "/" + 
				transformed + " = " + df.format((double)totalref / transformed));
		System.out.println("Total Refactorings applied per pipe, when changed: " + sumref + "/" + 
				transformed + " = " + df.format((double)sumref / transformed));
	}


	/**
	 * 
	 * @param size : specify which size pipes to load
	 * @return : an array of all the pipe IDs 
	 */
	private static String[] getFiles(int size) {
		// Copies the loaded ID vector into an array of the same length, preserving order.
		Vector<String> loaded = ScrapeInformation.loadPipeIDsFromDirectory(size, true);
		int num = loaded.size();
		String[] files = new String[num];
		for(int i = 0; i < loaded.size(); i++) {
			files[i] = loaded.get(i);
		}
		return files;
	}

	/**
	 * For each of the first 200 tests entries, it copies a file into trial2000/ under a
	 * zero-padded index name such as "trial2000/007.txt". It prints each new name in quotes
	 * followed by a comma, and copy errors are printed per file.
	 */
	private static void moveFilesToFolder() {
		String newDirectory = "trial2000/";
		for(int i = 0; i < 200; i++) {
			String s_testOld = tests[i];
			int i_testOld = Integer.parseInt(s_testOld);
			String s_testNew = String.valueOf(i);
			while(s_testNew.length() < 3) {s_testNew = "0" + s_testNew;}
			String newFile = newDirectory + s_testNew + ".txt";
			File f_testOld = new File("test" + s_testOld + ".txt");
			File f_testNew = new File(newFile);
			try {
				InputStream in = new FileInputStream(f_testOld);
				OutputStream out = new FileOutputStream(f_testNew);
				byte[] buf = new byte[1024];
				int len;
				// InputStream.read returns -1 at end of stream, which ends the copy; each pass
				// writes only the len bytes actually read into the 1024-byte buffer.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.println("\"" + newFile + "\", ");
		}
	}

	/**
	 * Two hundred relative paths, where entry i is orig/ followed by i padded to three digits and
	 * ".txt"; moveFilesToFolder walks exactly these 200 entries.
	 */
	public static String[] tests = {
		"orig/000.txt", //0
		"orig/001.txt", 
		"orig/002.txt", 
		"orig/003.txt", 
		"orig/004.txt",
		"orig/005.txt", //5
		"orig/006.txt", 
		"orig/007.txt", 
		"orig/008.txt", 
		"orig/009.txt",
		"orig/010.txt", //10
		"orig/011.txt", 
		"orig/012.txt", 
		"orig/013.txt", 
		"orig/014.txt",
		"orig/015.txt",//15
		"orig/016.txt", 
		"orig/017.txt", 
		"orig/018.txt", 
		"orig/019.txt",
		"orig/020.txt",//20
		"orig/021.txt", 
		"orig/022.txt", 
		"orig/023.txt", 
		"orig/024.txt",
		"orig/025.txt",//25
		"orig/026.txt", 
		"orig/027.txt", 
		"orig/028.txt", 
		"orig/029.txt",
		"orig/030.txt",//30
		"orig/031.txt", 
		"orig/032.txt", 
		"orig/033.txt", 
		"orig/034.txt",
		"orig/035.txt",//35
		"orig/036.txt", 
		"orig/037.txt", 
		"orig/038.txt", 
		"orig/039.txt",
		"orig/040.txt",//40
		"orig/041.txt", 
		"orig/042.txt", 
		"orig/043.txt", 
		"orig/044.txt",
		"orig/045.txt",//45
		"orig/046.txt", 
		"orig/047.txt", 
		"orig/048.txt", 
		"orig/049.txt",
		"orig/050.txt",//50
		"orig/051.txt", 
		"orig/052.txt", 
		"orig/053.txt", 
		"orig/054.txt",
		"orig/055.txt",//55
		"orig/056.txt", 
		"orig/057.txt", 
		"orig/058.txt", 
		"orig/059.txt",
		"orig/060.txt",//60
		"orig/061.txt", 
		"orig/062.txt", 
		"orig/063.txt", 
		"orig/064.txt",
		"orig/065.txt",//65
		"orig/066.txt", 
		"orig/067.txt", 
		"orig/068.txt", 
		"orig/069.txt",
		"orig/070.txt",//70
		"orig/071.txt", 
		"orig/072.txt", 
		"orig/073.txt", 
		"orig/074.txt",
		"orig/075.txt",//75
		"orig/076.txt", 
		"orig/077.txt", 
		"orig/078.txt", 
		"orig/079.txt",
		"orig/080.txt",//80
		"orig/081.txt", 
		"orig/082.txt", 
		"orig/083.txt", 
		"orig/084.txt",
		"orig/085.txt",//85
		"orig/086.txt", 
		"orig/087.txt", 
		"orig/088.txt", 
		"orig/089.txt",
		"orig/090.txt",//90
		"orig/091.txt", 
		"orig/092.txt", 
		"orig/093.txt", 
		"orig/094.txt",
		"orig/095.txt",//95
		"orig/096.txt", 
		"orig/097.txt", 
		"orig/098.txt", 
		"orig/099.txt",
		"orig/100.txt",
		"orig/101.txt", 
		"orig/102.txt", 
		"orig/103.txt", 
		"orig/104.txt",
		"orig/105.txt",
		"orig/106.txt", 
		"orig/107.txt", 
		"orig/108.txt", 
		"orig/109.txt",
		"orig/110.txt",
		"orig/111.txt", 
		"orig/112.txt", 
		"orig/113.txt", 
		"orig/114.txt",
		"orig/115.txt",
		"orig/116.txt", 
		"orig/117.txt", 
		"orig/118.txt", 
		"orig/119.txt",
		"orig/120.txt",
		"orig/121.txt", 
		"orig/122.txt", 
		"orig/123.txt", 
		"orig/124.txt",
		"orig/125.txt",
		"orig/126.txt", 
		"orig/127.txt", 
		"orig/128.txt", 
		"orig/129.txt",
		"orig/130.txt",
		"orig/131.txt", 
		"orig/132.txt", 
		"orig/133.txt", 
		"orig/134.txt",
		"orig/135.txt",
		"orig/136.txt", 
		"orig/137.txt", 
		"orig/138.txt", 
		"orig/139.txt",
		"orig/140.txt",
		"orig/141.txt", 
		"orig/142.txt", 
		"orig/143.txt", 
		"orig/144.txt",
		"orig/145.txt",
		"orig/146.txt", 
		"orig/147.txt", 
		"orig/148.txt", 
		"orig/149.txt",
		"orig/150.txt",
		"orig/151.txt", 
		"orig/152.txt", 
		"orig/153.txt", 
		"orig/154.txt",
		"orig/155.txt",
		"orig/156.txt", 
		"orig/157.txt", 
		"orig/158.txt", 
		"orig/159.txt",
		"orig/160.txt",
		"orig/161.txt", 
		"orig/162.txt", 
		"orig/163.txt", 
		"orig/164.txt",
		"orig/165.txt",
		"orig/166.txt", 
		"orig/167.txt", 
		"orig/168.txt", 
		"orig/169.txt",
		"orig/170.txt",
		"orig/171.txt", 
		"orig/172.txt", 
		"orig/173.txt", 
		"orig/174.txt",
		"orig/175.txt",
		"orig/176.txt", 
		"orig/177.txt", 
		"orig/178.txt", 
		"orig/179.txt",
		"orig/180.txt",
		"orig/181.txt", 
		"orig/182.txt", 
		"orig/183.txt", 
		"orig/184.txt",
		"orig/185.txt",
		"orig/186.txt", 
		"orig/187.txt", 
		"orig/188.txt", 
		"orig/189.txt",
		"orig/190.txt",
		"orig/191.txt", 
		"orig/192.txt", 
		"orig/193.txt", 
		"orig/194.txt",
		"orig/195.txt",
		"orig/196.txt", 
		"orig/197.txt", 
		"orig/198.txt", 
		"orig/199.txt",
	};
}
