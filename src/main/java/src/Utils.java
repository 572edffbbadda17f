package src;

import conf.Array;
import conf.Conf;
import conf.Element;
import conf.Key;
import conf.Keys;
import conf.SetParamValuePair;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

/*
 * This class contains static methods that are used by other classes
 */

public class Utils {
	
	public static Connection connection;
	public static Vector<String> connected; //list of modules that are reachable from the output module
	
	/**
	 * If loading the driver or connecting fails, the stack trace is printed and connection keeps
	 * its previous value, which is null on the first call.
	 */
	public static void getConnection() {
        try {                  
            // Loading the driver class registers it with DriverManager before getConnection is
            // called.
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            String url = "jdbc:mysql://db.example/pipesdb";
   
            //establishes the connection
            connection = DriverManager.getConnection(url, System.getProperty("pipes.dbuser", "DB_USER"), System.getProperty("pipes.dbpassword", "DB_PASSWORD"));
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
	
	/**
	 * Matches exactly and is case-sensitive.
	 */
	public static boolean isLoop(String s) {
		String[] sources = {"foreachannotate", "loop", "foreach"};
		for(int i = 0; i < sources.length; i++) {
			if(s.equals(sources[i]))
				return true;
		}
		return false;
	}
	
	
	// returns the first url built
	protected static String getUrlFromUrlBuilder(Conf c) {
		String url = ""; //used to return result
		String buildingUrl = ""; //used to build result
		
		
		String base = ""; //base url
		Vector<String> path = new Vector<String>(); //existing path parts
		Vector<String> query = new Vector<String>(); //existing query parts... this is the left side
		Vector<String> params = new Vector<String>(); //existing query parts... this is the right side
		
		//this will try to run through the first url built. If a part required to build the url has no value, the process aborts. 

		for(int i = 0; i < c.getParams().size(); i++) {
			Object o = c.getParams().get(i);
			if(o instanceof Element) {
				Element e = (Element) o;
				// If several Elements appear, the last one's value becomes the base.
				if(e.getP().containsType("value"))
					base = e.getP().getValueFromType("value");
				else
					return url;
			}
			else if(o instanceof Array) {
				Array a = (Array) o;
				for(int j = 0; j < a.getElements().size(); j++) {
					SetParamValuePair s = a.getElements().get(j);
					if(s.containsType("value"))
					{
						if(!s.getValueFromType("value").equals("")) //skips empty strings
							path.add(s.getValueFromType("value"));
					}
					else
						return url;
				}
			}
			else if(o instanceof Keys) {
				Keys ks = (Keys) o;
				for(int j = 0; j < ks.getAllKeys().size(); j++) {
					Key k = ks.getAllKeys().get(j);
					if(k.getFirst().containsType("value") && k.getSecond().containsType("value"))
					{
						// A pair is skipped only when both sides are empty, so one empty side
						// still yields "k=" or "=v".
						if(k.getFirst().getValueFromType("value").equals("") && k.getSecond().getValueFromType("value").equals("")) //skips empty pairs
							{;}
						else {
							query.add(k.getNPVPByName("key").getValueFromType("value"));
							params.add(k.getNPVPByName("value").getValueFromType("value"));
						}
					}
					else
						return url;
				}				
			}
		}
		
		//now we can build out the url
		String encoder = "UTF-8";
		try {
			buildingUrl = base;		
			if(path.size() > 0) {
				// The trailing slash is removed only when path parts follow, so joining them does
				// not produce a double slash.
				if(buildingUrl.endsWith("/"))
					buildingUrl = buildingUrl.substring(0, buildingUrl.length() - 1);
				for(int i = 0; i < path.size(); i++) {
					buildingUrl += "/";
					buildingUrl += URLEncoder.encode(path.get(i), encoder);
				}
			}
			if(query.size() > 0) {
				buildingUrl += "?";
				for(int i = 0; i < query.size(); i++) {
					buildingUrl += URLEncoder.encode(query.get(i), encoder);
					buildingUrl += "=";	
					buildingUrl += URLEncoder.encode(params.get(i), encoder);
					if(i+1 < query.size())
						buildingUrl += "&";
				}
			}			
		} catch(Exception e) {
			return url;
		}
		url = buildingUrl;
		return url;
	}
	
	protected static Vector<String> getUrlsFromMod(Module m) {
		Vector<String> u = new Vector<String>(); //used to return result

		Conf c = m.getConf(); //get the module configuration
		String type = m.getType(); //get the module type

		// For urlbuilder the loop stops after its first pass, so at most one url is added. With no
		// params nothing is added.
		for(int i = 0; i < c.getParams().size(); i++) {
			Object o = c.getParams().get(i);
			//get the url based on the type of the module
			if(type.equals("urlbuilder")) {
				// if the url building process in the url builder is successful, the url will be added to the list of u
				String str = getUrlFromUrlBuilder(c);
				if(!str.equals(""))
					u.add(str);
				break;
			} 
			else if(type.equals("fetch") || type.equals("fetchsitefeed") || type.equals("feedautodiscovery")) {
				if(o instanceof Array) {
					Array a = (Array) o;
					for(int j = 0; j < a.getElements().size(); j++) {
						SetParamValuePair s = a.getElements().get(j);
						if(s.containsType("value"))
							u.add(s.getValueFromType("value"));
					}
				}
			}
			else if(type.equals("fetchpage") || type.equals("fetchdata")) {
				if(o instanceof Element) {
					Element e = (Element) o;
					SetParamValuePair s = e.getP();
					if(e.getName().equals("URL") && s.containsType("value")) {
						u.add(s.getValueFromType("value"));
					}
				}
			}
			else if(type.equals("ysearch")) {
				if(o instanceof Array) {
					Array a = (Array) o;
					for(int j = 0; j < a.getElements().size(); j++) {
						SetParamValuePair s = a.getElements().get(j);
						if(s.containsType("value"))
							u.add(s.getValueFromType("value"));
					}
				}
			}
			else if(type.equals("flickr")) {
				// Fixed urls are added once per param, so a module with several params yields
				// duplicates.
				u.add("http://www.flickr.com/");
			}
			else if(type.equals("gbase")) {
				u.add("http://www.google.com/");
			}
			else if(type.equals("ylocal")) {
				u.add("http://www.yahoo.com/");
			}
			else if(type.equals("csv")) {
				if(o instanceof Element) {
					Element e = (Element) o;
					if(e.getName().equals("URL")) {
						SetParamValuePair s = e.getP();
						if(s.containsType("value"))
							u.add(s.getValueFromType("value"));		
					}
				}
			}
			else if(type.equals("yql")) {
				if(o instanceof Element) {
					Element e = (Element) o;
					if(e.getName().equals("envURL")) {
						SetParamValuePair s = e.getP();
						if(s.containsType("value"))
							u.add(s.getValueFromType("value"));		
					}
				}
			}
			else if(type.equals("urlinput")) {
				if(o instanceof Element) {
					Element e = (Element) o;
					if(e.getName().equals("default")) {
						SetParamValuePair s = e.getP();
						if(s.containsType("value"))
							u.add(s.getValueFromType("value"));		
					}
				}
			}
			else
			{
				// This is printed once per param for any type not listed here.
				System.out.println("Error with getting urls");
			}
		}
		return u;
	}
	
	
	//determines if the we are looking at a module type that contains urls which we might want to test
	public static boolean typeContainsUrls(String s) {
		// This list matches the types handled in getUrlsFromMod, so a type added to one belongs in
		// the other too.
		if(s.equals("fetch") || s.equals("urlbuilder") || s.equals("feedautodiscovery") ||
				s.equals("fetchsitefeed") || s.equals("fetchdata") || s.equals("fetchpage") ||
				s.equals("ysearch") || s.equals("urlinput") || s.equals("gbase") || s.equals("flickr") ||
				s.equals("ylocal") || s.equals("csv") || s.equals("yql")) {
			return true;
		}
		return false;
	}
	
	//determines if the operators in src are operators reported on in the table
	public static boolean isOperator(String s) {
		String[] sources = {"stringtokenizer", "uniq", "truncate", "tail", "translate", "translatestring",
				"regex", "rename", "webservice", "subelement", "substr", "strregex", "strreplace", "filter",
				"sort"};
		for(int i = 0; i < sources.length; i++) {
			if(s.equals(sources[i]))
				return true;
		}
		return false;
	}
	
	protected static void buildGraph(PipesConfiguration pc) {  	
		Iterator<Wire> it = pc.getWires().iterator();
		while(it.hasNext()) {
			Wire w = it.next();
			String source = w.getSrc().getModuleId();
			String destination = w.getTgt().getModuleId();
			if(!(source.equals(destination))) { //wires from a module to itself are skipped
				// Both ids must be keys of getModules(); otherwise get returns null and this line
				// throws.
				pc.getModules().get(source).destinations.add(destination);
				pc.getModules().get(destination).sources.add(source);
			}
		}
	}
	
	public static void createConnected(PipesConfiguration pc) {
		Vector<String> reachable = new Vector<String>(); //list of module ids that are reachable from the module
		connected = new Vector<String>();
		Module output = pc.getModules().get("_OUTPUT");
		// Without an "_OUTPUT" key, the first module of type "output" in the map's iteration order
		// is used.
		if(output == null) {
			Iterator<String> it = pc.getModules().keySet().iterator();
			while(it.hasNext()) {
				String id = it.next();
				boolean contains = false;
				if(pc.getModules().get(id).getType().equals("output")) {
					output = pc.getModules().get(id);
					for(int i = 0; i < reachable.size(); i++) {
						if(reachable.get(i).equals(id)) {
							contains = true;
							break;
						}
					}
					if(!contains)
						reachable.add(id);
					break;
				}
			}
			// output is still null when it is passed to Smells.getConnected.
			if(output == null)
				System.out.println("ERROR getting OUTPUT module for pipe");
		}
		else {
			reachable.add("_OUTPUT"); //add output module to the reachable list
		}
		Smells.getConnected(output, pc, reachable, 0);
		// connected holds a copy of reachable and is replaced on each call.
		connected = (Vector<String>) reachable.clone();
	}
}
