/*
 * Reads an author CSV and a pipe CSV into the static authors map and pipes list. It then attaches
 * each pipe to the author whose id equals its trimmed creator, and for each author prints the
 * listed pipe count and the mean clones over the pipes actually matched. main must read both files
 * before checkExperience, which only reads these collections. File paths are fixed relative to the
 * working directory; a read error is printed, and whatever was loaded up to that point is kept.
 */
package MideFen;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class Experience  {
		
	 /**
	  * Keyed by author id; a later row with the same id replaces the earlier one.
	  */
	 static Map<String,Author> authors = new HashMap<String,Author>();
	 static Vector<Pipe> pipes = new Vector<Pipe>();
	
	public static void main(String[] args){	
		readAuthor();
		readPipeFile();
		
		checkExperience();
		
	}




	private static void checkExperience() {
		
		// first assign pipes to authors
		
		System.out.println("Pipes...");
		
		for (int i = 0; i < pipes.size(); i++){
			Pipe p = pipes.get(i);
			// The creator is trimmed but author ids are stored as read. A pipe whose creator
			// matches no author is dropped from every total, and within one author a repeated pipe
			// id keeps only the last pipe.
			Author a = authors.get(p.creator.trim());
			if (a!=null){
				// relate the pipe to the author
				a.pipes.put(p.id, p);
			}
		}
		
		System.out.println("Authors...");
		
		Set<Map.Entry<String, Author>> l = authors.entrySet(); 
		Iterator<Map.Entry<String, Author>> itr = l.iterator();
		
		while (itr.hasNext()){
			Map.Entry<String,Author> ent = itr.next();
			Author a = ent.getValue();
			int num = 0;
			int clones=0;
			int counted =0;
			double clonesPerPipe = 0.0;
			
			Set<Map.Entry<String, Pipe>> s = a.pipes.entrySet(); 
			Iterator<Map.Entry<String, Pipe>> itrs = s.iterator();	
			
		
			while (itrs.hasNext()){
				Map.Entry<String,Pipe> entp = itrs.next();
				Pipe p = entp.getValue();
				clones = clones + p.clones;		
				
			}
			
			num = a.numPipes ;
			counted  = a.pipes.size();
			
			// Authors listed with zero pipes, or with none of them loaded, print only their id and
			// 0.0.
			if (num ==0 || counted == 0){
				System.out.println(a.id + " " + clonesPerPipe);
			} else {
				// Example: matched pipes with 4, 0 and 2 clones give 6 / 3 = 2.0; num, the count
				// from the author file, is printed, but the division uses counted.
				clonesPerPipe = (double) clones / (double) counted;
				System.out.println( "pipes: " + num + "\t" + "clones per:" + clonesPerPipe + "\t" + "id: " + a.id);
				
			}
		}
		
	}

	/**
	 * Each line needs five comma-separated fields in the order id, eyuid, pipe count, most recent
	 * pipe, its date. StringTokenizer treats adjacent commas as one delimiter, so an empty field
	 * shifts the later ones. A missing field or a non-numeric count throws, which ends the whole
	 * read with earlier authors kept. Extra groups of five on one line overwrite the same Author.
	 */
	private static void readAuthor() {
		String fileName = "csv/author_data.csv";
		try {
			FileInputStream fstream = new FileInputStream(fileName);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = br.readLine()) != null) {
				Author a = new Author();
				StringTokenizer st = new StringTokenizer(line, ",");
			
		
				
				while (st.hasMoreTokens()) {
		
					a.id = st.nextToken();
					
					a.eyuid = st.nextToken();
					a.numPipes = Integer.parseInt(st.nextToken());
					a.mostRecentPipe = st.nextToken();
					a.recentPipeDate = st.nextToken();
			
					
				}
				authors.put(a.id, a);

			}
			// Close the input stream
			br.close();
			in.close();
			fstream.close();
		} catch (Exception e) {// Catch exception if any
			e.printStackTrace();
		}
	}
	
	
	/**
	 * After a header line, reads 22 fields per row into a Pipe in the column order listed below,
	 * trimming each field before it is parsed as an integer. As with the author file, adjacent
	 * commas count as one delimiter, and a short or non-numeric row ends the read with earlier
	 * rows kept.
	 */
	private static void readPipeFile() {
		String fileName = "csv/data_x_100509.csv";
		try {
			FileInputStream fstream = new FileInputStream(fileName);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			line = br.readLine();  // gets rid of the first line
			while ((line = br.readLine()) != null) {
				Pipe p = new Pipe();
				StringTokenizer st = new StringTokenizer(line, ",");
		
				
				while (st.hasMoreTokens()) {				
					
					p.id = st.nextToken();
					p.isCloned = st.nextToken();
					p.clones = Integer.parseInt(st.nextToken().trim());
					p.runs = Integer.parseInt(st.nextToken().trim());
					p.hasTags = st.nextToken();
					p.numTags = Integer.parseInt(st.nextToken().trim());
					p.numSources = Integer.parseInt(st.nextToken().trim());
					p.preconditions = Integer.parseInt(st.nextToken().trim());
					p.creator = st.nextToken();
					p.wasModified = Integer.parseInt(st.nextToken().trim());
					p.modifiedDate = st.nextToken();
					p.descrLength = Integer.parseInt(st.nextToken().trim());
					p.createDate = st.nextToken();
					p.pubDate = st.nextToken();
					
					p.modules = Integer.parseInt(st.nextToken().trim());
					p.params = Integer.parseInt(st.nextToken().trim());
					p.hardParams = Integer.parseInt(st.nextToken().trim());
					p.subpipes = Integer.parseInt(st.nextToken().trim());
					p.wires = Integer.parseInt(st.nextToken().trim());
					p.advanced = Integer.parseInt(st.nextToken().trim());
					p.authorPipes = Integer.parseInt(st.nextToken().trim());
					p.earliestPipe = st.nextToken();
					
					// 1,  2,     3,    4,    5,         6,          7,      8, 9, 10,           11,              12, 
					// 0,  1,     2,    3,    4,         5,          6,      7, 8, 9,           10,               11,
					// id, cloned,clones,runs, has_tags, number_tags,  sources,pre, creator, wasmodified, last_modified,descr_length,
					// 13,   14,         15,    16,    17,    18,    19, 20,            21, 22
					// 12,   13,         14,    15,    16,    17,    18, 19,            20, 21
					// creation_date, publishdate, modules, params,hs, subpipes, wires, adv,authorpipes, earliestPipe
					
					
				}
				// Pipes are appended in file order; duplicates are kept here and collapse only
				// later in each author's map.
				pipes.add(p);
			}
			// Close the input stream
			br.close();
			in.close();
			fstream.close();
		} catch (Exception e) {// Catch exception if any
			e.printStackTrace();
		}
	}
	
}
