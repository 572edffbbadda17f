/*
 * Runs one refactoring from the desktop. A file dialog picks a saved, URL-encoded pipe request,
 * and getFile decodes it and cuts out the JSON between &def= and &rnd. runRefactoring feeds that
 * JSON to an Analyzer, prints the integer list it returns, and writes the cooked configuration
 * back in the same request form. The static directory field is set by loadFile and read when
 * writing, so the output lands beside the input in a file named refactored.
 */
package src;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONObject;

import tests.TestResponseParser;

public class TestRefactoring {
	static String directory;
	
	public static void main(String args[]){
		runRefactoring();
	
	}
	
	public static void runRefactoring(){
		String filecontents = getFile();
		p(filecontents);
		if (filecontents.equals(""))
			return; // the file could not be read, or holds no pipe
		
		Analyzer analyzer = new Analyzer(filecontents, 1);
		Vector<Integer> trans = analyzer.runOne(99, false);
		TestResponseParser.printVector(trans);
		System.out.print("\n");
		PipesConfiguration pc = analyzer.getCookedPC();
		JSONObject cookedjson = JSONEncoder.encodePipes(pc, true);
		
		writeToFile("refactored", directory, cookedjson.toString());
	}
	
	public static void writeToFile(String filename, String directory, String contents){
		// The fixed request fields around the URL-encoded JSON give the output the same shape that
		// getFile parses.
		String begin = "_out=json&name=Example_Original_1&tags=&id=YOUR_PIPE_ID&def=";
		String end="&rnd=1441";
		String encoded = URLEncoder.encode(contents);
		
		BufferedWriter out;
		try {
			out = new BufferedWriter(new FileWriter(directory + filename));
			out.write(begin + encoded + end);
	        out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}

	public static String getFile(){
		String filecontents = "";
		String filename = loadFile(new Frame(), "Select File to Refactor", "/Users/exampleuser/Library/Caches/TemporaryItems.", "*");
		p(filename);
		try{
			//encoded JSON file
			FileInputStream fstream = new FileInputStream(filename);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String s;
			
			// readLine drops line breaks, so the lines are joined with nothing between them.
			while ((s= br.readLine()) != null){
				filecontents += s;
			}
			br.close();
		    in.close();
		    fstream.close();
		}catch (Exception e){
	    	e.printStackTrace();
	    }
		p(filecontents);
		String decodedcontents = URLDecoder.decode(filecontents);
		p(decodedcontents);
		
		//grab json from contents
		String begin = "&def=";
		String end = "&rnd";
		// Text without &def= splits into one piece, so an empty string is returned and
		// runRefactoring stops. A cancelled dialog ends the same way: the open fails, the
		// exception is printed, and the contents stay empty.
		String[] parsing = decodedcontents.split(begin);
		String json = "";
		if (parsing.length > 1){
			String[] thisarray = parsing[1].split(end);
			json = thisarray[0];
		}
		return json;
	}
	
	
	public static String loadFile(Frame f, String s, String defDir, String fileType){
        FileDialog fd = new FileDialog(f, s, FileDialog.LOAD);
        fd.setFile(fileType);
        fd.setDirectory(defDir);
        fd.setLocation(50, 50);
        fd.setVisible(true);
        directory = fd.getDirectory();
        String filename = fd.getDirectory() + fd.getFile();

      return filename;
    }
	
	public static void p(String s){
 		System.out.println(s);
	}
	
}
