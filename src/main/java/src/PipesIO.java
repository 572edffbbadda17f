/*
 * Builds a PipesConfiguration from a textual pipe description: one string holding a module list,
 * then a "wires": section. It does this by scanning characters and indexes by hand rather than
 * with a JSON parser. decodePrettyPOST splits the text at the wires key and passes the two halves
 * on. parseWires reads wire endpoints at fixed token offsets. parseModules cuts the module array
 * into balanced-bracket chunks, which extractModule turns into Module objects, sending regex, loop
 * and other types to separate parsers. Those parsers advance by reassigning a local string after
 * each consumed piece, so every step relies on the previous one having left the text at the right
 * position.
 */
package src;

import conf.Builder;
import conf.Key;
import conf.NamedParamValuePair;
import conf.ParamValuePair;
import conf.Rule;
import conf.Source;
import conf.Target;
import conf.URL;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Stack;
import java.util.Vector;

public class PipesIO {

	/**
	 * The input must contain the wires key: without it split yields one element and split[1]
	 * throws. If the key appears twice, text after the second occurrence is ignored. Wires are
	 * added to the configuration before modules.
	 */
	public static PipesConfiguration decodePrettyPOST(String testString) {
		PipesConfiguration pc = new PipesConfiguration();
		System.out.println(testString + "\n");

			String[] split = testString.split("\"wires\":");
			String wires = split[1];
			String mods = split[0];
			
			System.out.println(split[0]);
			System.out.println(split[1]);
			
			Vector<Wire> wire = parseWires(wires);
			for (int i = 0; i < wire.size(); i++)
				pc.addWire(wire.get(i));
			
			Vector<Module> mod = parseModules(mods);
			for (int i = 0; i < mod.size(); i++)
				pc.addModule(mod.get(i).getId(), mod.get(i));
		return pc;
	}

	/**
	 * Prints exactly one word with no newline; geotag and loop are checked before regex, so text
	 * containing both loop and regex prints the invalid message. Matching is literal, so a space
	 * around the colon defeats it.
	 */
	public static void checkForErrors(String content) {
		if (content.indexOf("\"type\":\"geotag\"") >= 0 || content.indexOf("\"type\":\"loop\"") >=
				0) System.out.print("Invalid Component");
		else if (content.indexOf("\"type\":\"regex\"") >= 0)
		System.out.print("REGEX");
		else System.out.print("OK");
	}
	
	/**
	 * Keeps only the text between the first '[' and the last ']', so a prefix such as "modules":[
	 * and the closing bracket are dropped before splitting into chunks.
	 */
	public static Vector<Module> parseModules(String str) {
		Vector<Module> mods = new Vector<Module>();
		int index = str.indexOf('[');
		str = str.substring(index + 1);
		index = str.lastIndexOf(']');
		str = str.substring(0, index);
		
		Vector<String> moduleStrings = parseModuleStrings(str);
		printVector(moduleStrings);
		System.out.println("\n");
		
		Vector<Module> newMods = new Vector<Module>();
		
		// Each chunk may yield several modules, since extractModule returns a vector; all are
		// appended in chunk order.
		for (int i = 0; i < moduleStrings.size(); i++) {
			newMods = extractModule(moduleStrings.get(i));
			for (int j = 0; j < newMods.size(); j++)
				mods.add(newMods.get(j));
			
		}
		
		return mods;
	}

	
	/**
	 * Walks "name":value pairs of a regex module's conf text; a RULE array is read as objects of
	 * three named type/value parts each, and escaped quotes are skipped by checking the character
	 * before each quote.
	 */
	private static Module parseRegex(Module m, String str) {
		NamedParamValuePair npvp;
		int begin, end;
		char p;
		boolean within = false;
		while (str.length() > 0) {
			begin = str.indexOf('"');
			end = str.indexOf('"', begin + 1);
			String sub = str.substring((begin + 1), end);
			// Adding 2 skips the closing quote and the colon, so str now starts at the value and
			// charAt(0) tells an array '[' from an object.
			str = str.substring(end + 2);
			if (sub.equals("RULE")) {
				npvp = new NamedParamValuePair();
				if (str.charAt(0) == '[') {
					while (str.indexOf('{') >= 0) {
						if (within == true)
							break;
						Rule rule = new Rule();
						for (int i = 0; i < 3; i++) {
							NamedParamValuePair current = new NamedParamValuePair();
							begin = str.indexOf('"');
							end = begin;
							// Searches again whenever the quote found is preceded by a backslash,
							// so an escaped quote inside a name does not end it.
							do {
								end = str.indexOf('"', end + 1);
								p = str.charAt(end - 1);
							} while (p == '\\');
							current.setName(str.substring(begin + 1, end));
							str = str.substring(end + 1);
							int index = AddToNamedParamValuePair(str, current);
							do {
								begin = str.indexOf('}', index);
								p = str.charAt(begin - 1);
							} while (p == '\\');
							// Adding 2 drops the value's closing brace plus one more character:
							// the comma between parts, or the rule's own closing brace after the
							// third part, leaving ',' or ']' at the front.
							str = str.substring(begin + 2);
							npvp = current;
							rule.addPart(npvp);
						}
						if (str.charAt(0) == ']') {
							str = str.substring(1);
							break;
						}
					}
				}
				else
					System.out.println("There was only one RULE - implement me!");
			}
			else {
				npvp = new NamedParamValuePair();
				npvp.setName(sub);
				AddToNamedParamValuePair(str, npvp);
				// An array value is skipped up to its ']' and an object value up to its '}'.
				begin = str.charAt(0) == '[' ? str.indexOf(']') : str.indexOf('}');
				str = str.substring(begin + 1);
			}
		}
		return m;
	}

	/**
	 * Wraps mod in a one-element vector.
	 */
	private static Vector<Module> parseLoop(Module mod, String str) {
		Vector<Module> mods = new Vector<Module>();
			
		mods.add(mod);
		return mods;
	}

	/**
	 * Expects type, then id, then conf, in that order. For {"type":"fetch","id":"m1","conf":{...}}
	 * begin is the colon after type; +2 skips the colon and opening quote and end-1 drops the
	 * closing quote before the comma, giving fetch.
	 */
	private static Vector<Module> extractModule(String str) {
		Module toReturn = new Module();
		Vector<Module> mods = new Vector<Module>();
		
		int begin = str.indexOf(':');
		int end = str.indexOf(',');
		String sub = str.substring((begin + 2), (end - 1));
		str = str.substring(end + 1);
		toReturn.setType(sub);
		String type = sub;
		
		begin = str.indexOf(':');
		end = str.indexOf(',');
		sub = str.substring((begin + 2), (end - 1));
		str = str.substring(end + 1);
		toReturn.setId(sub);
		
		// Adding 7 skips the seven characters conf":{ and end-1 drops the conf's closing brace
		// before the module's last '}', so an empty conf {} leaves an empty string.
		begin = str.indexOf("conf");
		end = str.lastIndexOf('}');
		str = str.substring((begin + 7), (end - 1));
		
		if (str.length() == 0) {
			mods.add(toReturn);
			return mods;
		}
		
		if (type.equals("regex")) {
			toReturn = parseRegex(toReturn, str);
			mods.add(toReturn);
		}
		else if (type.equals("loop")) {
			mods = parseLoop(toReturn, str);
		}
		else {
			toReturn = getModule(toReturn, str);
			mods.add(toReturn);
		}
		
		return mods;
		
	}
	/**
	 * Dispatches on each parameter name in conf: KEY and RULE arrays are read as fixed-size groups
	 * of named type/value objects, URL as one object or an array of them, BASE hands the rest to
	 * createBuilder, and any other name is skipped past its value.
	 */
	private static Module getModule(Module m, String str) {
		NamedParamValuePair npvp;
		int begin, end;
		
		while (str.length() > 0) {
			begin = str.indexOf('"');
			end = str.indexOf('"', begin + 1);
			String sub = str.substring((begin + 1), end);
			str = str.substring(end + 2);
			if (sub.equals("KEY")) {
				if (str.charAt(0) == '[') {
					// The same two-slot array is reused for every key in the list; each Key is
					// given the two parts just read.
					NamedParamValuePair[] npvp_array = new NamedParamValuePair[2];
					if (str.charAt(0) == '[') {
						while (str.indexOf('{') >= 0) {
							Key key = new Key();
							for (int i = 0; i < 2; i++) {
								NamedParamValuePair current = new NamedParamValuePair();
								begin = str.indexOf('"');
								end = str.indexOf('"', begin + 1);
								current.setName(str.substring((begin + 1), end));
								str = str.substring(end + 1);
								AddToNamedParamValuePair(str, current);
								begin = str.indexOf('}');
								str = str.substring(begin + 2);
								npvp_array[i] = current;
							}
							key.setFirst(npvp_array[0]);
							key.setSecond(npvp_array[1]);
							if (str.charAt(0) == ']') {
								str = str.substring(1);
								break;
							}
						}
					}
				}
				else
					System.out.println("There was only one KEY - implement me!");
			}
			else if (sub.equals("URL")) {
				if (str.charAt(0) == '[') {
					URL u;
					// Stops at the closing ']' or when no further object remains.
					while (str.indexOf('{') >= 0 && str.charAt(0) != ']') {
						u = new URL(getFirstPair(str));
						begin = str.indexOf('}');
						str = str.substring(begin + 1);
					}
					if (str.charAt(0) == ']')
						str = str.substring(1);

				}
				else {
					URL u = new URL(getFirstPair(str));
					begin = str.indexOf('}');
					str = str.substring(begin + 1);
				}
			}
			else if (sub.equals("RULE")) {
				npvp = new NamedParamValuePair();
				if (str.charAt(0) == '[') {
					while (str.indexOf('{') >= 0) {
						Rule rule = new Rule();
						for (int i = 0; i < 3; i++) {
							NamedParamValuePair current = new NamedParamValuePair();
							begin = str.indexOf('"');
							end = str.indexOf('"', begin + 1);
							current.setName(str.substring((begin + 1), end));
							str = str.substring(end + 1);
							AddToNamedParamValuePair(str, current);
							begin = str.indexOf('}');
							str = str.substring(begin + 2);
							npvp = current;
							rule.addPart(npvp);
						}
						if (str.charAt(0) == ']') {
							str = str.substring(1);
							break;
						}
					}
				}
				else
					System.out.println("There was only one RULE - implement me!");
			}
			else if (sub.equals("BASE")) {
				
				// BASE consumes everything left, and clearing str ends the loop, so BASE must be
				// the last parameter of conf.
				Builder b = createBuilder(str);
				str = "";
				
			}
			else {
				npvp = new NamedParamValuePair();
				npvp.setName(sub);
				AddToNamedParamValuePair(str, npvp);
				begin = str.charAt(0) == '[' ? str.indexOf(']') : str.indexOf('}');
				str = str.substring(begin + 1);
			}
		}
		return m;
	}
	
	/**
	 * Expects a base object, then a path given either as one object or as an array of objects,
	 * then an array of params where each Key is two consecutive named type/value objects.
	 */
	private static Builder createBuilder(String str) {
		Builder b = new Builder();
		int begin, end;
		b.setBase(getFirstPair(str));
		begin = str.indexOf('}');
		str = str.substring(begin + 1);
	
		// When the next '[' is more than 10 characters away, the path is read as a single object;
		// otherwise the array branch reads every path object up to ']'.
		if (str.indexOf('[') > 10) {
			b.addToPath(getFirstPair(str));
			begin = str.indexOf('[');
			str = str.substring(begin + 1);
		}
		else {
			str = str.substring(str.indexOf('[') + 1);
			
			while (str.charAt(0) != ']') {
				begin = str.indexOf('{');
				b.addToPath(getFirstPair(str));
				end = str.indexOf('}', begin + 1);
				str = str.substring(end + 1);
			}
			begin = str.indexOf('[');
			str = str.substring(begin + 1);	
		}
		
		// Each pass consumes two named objects and adds them to the builder as one Key; a trailing
		// ']' is stripped after the last pair.
		while (str.indexOf('{') >= 0) {
			Key k = new Key();
			NamedParamValuePair first = new NamedParamValuePair();
			NamedParamValuePair second = new NamedParamValuePair();
			first = new NamedParamValuePair();
			begin = str.indexOf('"');
			end = str.indexOf('"', begin + 1);
			first.setName(str.substring((begin + 1), end));
			str = str.substring(end + 1);
			AddToNamedParamValuePair(str, first);
			
			begin = str.indexOf('}');
			str = str.substring(begin + 2);
			
			second = new NamedParamValuePair();
			begin = str.indexOf('"');
			end = str.indexOf('"', begin + 1);
			second.setName(str.substring((begin + 1), end));
			str = str.substring(end + 1);
			AddToNamedParamValuePair(str, second);
			begin = str.indexOf('}');
			str = str.substring(begin + 2);
			k.setFirst(first);
			k.setSecond(second);
			b.addToParams(k);
			if (str.charAt(0) == ']') {
				str = str.substring(1);
			}
		}
		return b;
	}

	// Scans one {"type":"...","value":"..."} object; returns the index of its closing brace.
	private static int AddToNamedParamValuePair(String str, NamedParamValuePair n) {
		int begin, end, index;
		char p = 'a', o;
		// Finds the first '{', checking the character before it for a backslash.
		do {
			begin = str.indexOf('{');
			if (begin > 0) 
				p = str.charAt(begin - 1);
		} while (p == '\\');
		index = begin;
		// Finds a colon with a quote on both sides, the one in "type":"..., so colons inside
		// values are passed over.
		do {
			end = str.indexOf(':', index);
			p = str.charAt(end - 1);
			o = str.charAt(end + 1);
			index = (end + 1);
		} while (p != '\"' || o != '\"');
		begin = end + 1;
		index = begin;
		// Then the comma between two quotes that ends the type value, then the colon of the value
		// key, then the first '}' not preceded by a backslash.
		do {
			end = str.indexOf(',', index);
			p = str.charAt(end - 1);
			o = str.charAt(end + 1);
			index = (end + 1);
		} while (p != '\"' || o != '\"');
		begin = end + 1;
		index = begin;
		do {
			end = str.indexOf(':', index);
			p = str.charAt(end - 1);
			o = str.charAt(end + 1);
			index = (end + 1);
		} while (p != '\"' || o != '\"');
		begin = end + 1;
		index = begin;
		do {
			end = str.indexOf('}', index);
			p = str.charAt(end - 1);
			index = (end + 1);
		} while (p == '\\');	
		return end;
	}
	

	/**
	 * For {"type":"text","value":"abc"} begin+2 skips '{' and the quote and end-1 stops before the
	 * closing quote, giving type text; the value starts one past its colon-side quote and ends
	 * before the quote preceding the comma, giving abc.
	 */
	private static ParamValuePair getFirstPair(String str) {
		ParamValuePair extracted = new ParamValuePair();
		int begin, end;
		begin = str.indexOf('{');
		end = str.indexOf(':', begin);
		extracted.setA_type(str.substring((begin + 2), (end - 1)));
		
		begin = end + 1;
		end = str.indexOf(',', begin);
		extracted.setA_value(str.substring((begin + 1), (end - 1)));
		
		begin = end + 1;
		end = str.indexOf(':', begin);
		begin = end + 1;
		end = str.indexOf('}', begin);

		return extracted;
		
	}

	/**
	 * Returns a new empty vector whatever str holds.
	 */
	private static Vector<String> parseConfigurations(String str) {
		Vector<String> configs = new Vector<String>();
		
		return configs;
	}
	
	/**
	 * Splits text into top-level balanced {...} or [...] chunks; separators between chunks are
	 * dropped. For {"a":[1]},{"b":"}"} it returns two chunks, because the quoted brace is not
	 * popped while the within flag is set.
	 */
	private static Vector<String> parseModuleStrings(String str) 
	{
		Vector<String> moduleStrings = new Vector<String>();
		Stack<Character> charStack = new Stack<Character>();
		int begin = 0, end = 0;
		boolean within = false;
		for (int i = 0; i < str.length(); i++) 
		{
			char c = str.charAt(i);
			if (c == '{' || c == '[') 
			{
				// The start index is recorded only when no bracket is open, so it marks the
				// beginning of a top-level chunk.
				if (charStack.isEmpty())
					begin = i;
				if (!within)
					charStack.push(c);
			}
			else if (c == '}' || c == ']') 
			{
				if ((c == '}' && charStack.peek() ==	 '{') || (c == ']' && charStack.peek() == '['))
				{
					if (!within)
						charStack.pop();
					if (charStack.isEmpty()) 
					{
						end = i;
						String sub = str.substring(begin, end + 1);
						moduleStrings.add(sub);
					}
				}
			}
			else if (c == '"')
			{
				// A quote preceded by a backslash leaves the within flag unchanged.
				if (i > 0 && str.charAt(i - 1) == '\\') {}
				else if (within)
					within = false;
				else if (!within)
					within = true;
			}

			
		}
		return moduleStrings;
	}
		
	private static Vector<Wire> parseWires(String str) {
		Wire toAdd;
		Source src1;
		Target tgt;
		Vector<Wire> wires = new Vector<Wire>();
		// each wire starts at an "id" token; its fields sit at fixed offsets after it
		String[] split = str.split("\"");
		// Splitting {"id":"w1","src":{"id":"p","moduleid":"m1"},"tgt":{"id":"q","moduleid":"m2"}}
		// on quotes puts id at i=1, then w1 at i+2, p at i+8, m1 at i+12, q at i+18 and m2 at
		// i+22.
		for (int i = 0; i < split.length; i++) {
			if (split[i].equals("id")) {
				toAdd = new Wire();
				toAdd.setId(split[i + 2]);
				src1 = new Source();
				src1.setId(split[i + 8]);
				src1.setModuleId(split[i + 12]);
				toAdd.setSrc(src1);
				tgt = new Target();
				tgt.setId(split[i + 18]);
				tgt.setModuleId(split[i + 22]);
				
				toAdd.setTgt(tgt);
				wires.add(toAdd);
				// Jumping 22 tokens past the wire moves beyond the nested src and tgt id tokens,
				// so they are not taken as new wires.
				i += 22;
			}
		}
		return wires;
	}
	
	 /**
	  * A bare number such as 7 becomes test7.txt; any argument already containing .txt is used
	  * unchanged.
	  */
	 public static String readFileFromNumber(String fileNumber)
     {
			String contents = "";
		 	String fileName = "";
			if (!fileNumber.contains(".txt"))
			{
				fileName = "test";
				fileName+=fileNumber;
				fileName+=".txt";
			}
			else
				fileName = fileNumber;
			
	        contents = readFileName(fileName);
	      
	        return contents;
     }
	 
	 /**
	  * Lines are joined with no separator, since readLine drops line terminators. A missing file
	  * prints a message and returns an empty string; another I/O error prints the stack trace and
	  * returns the lines read before it.
	  */
	 public static String readFileName(String name)
	 {
		 String contents = "";
		 try
	      {
			 	File file = new File(name);
	        	FileInputStream fs = new FileInputStream(file);
	        	DataInputStream ds = new DataInputStream(fs);
	        	BufferedReader br = new BufferedReader(new InputStreamReader(ds));
	        	String line;
	
	        	while ((line = br.readLine()) != null) 
	        	{
	                	contents += line;
	        	}
	        br.close();
	        ds.close();
	        fs.close();
	      }
	      catch (FileNotFoundException e) {
	             System.out.println("File Not Found");
	     } catch (IOException e) {
	           e.printStackTrace();
	     }
        
       return contents;
	
	 }
	 
	 /**
	  * Prints each array element on its own line.
	  */
	 public static void printSplit(String[] s)
	 {
		 int size = s.length;
		 for (int i = 0; i < size; i++)
		 {
			 System.out.println(s[i]);
		 }
	 }
	 
	 /**
	  * Prints each vector element on its own line, in index order.
	  */
	 public static void printVector(Vector<String> s)
	 {
		 int size = s.size();
		 for (int i = 0; i < size; i++)
		 {
			 System.out.println(s.get(i));
		 }
	 }
	 
}
