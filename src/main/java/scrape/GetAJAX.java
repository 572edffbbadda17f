package scrape;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import src.PipesIO;

public class GetAJAX 
{	 	
	/**
	 * All state is static, so every instance shares one cookie, crumb, connection and pipeID. Each
	 * new GetAJAX overwrites what an earlier one set.
	 */
	private static String cookie = "";
	private static String crumb = "";
	private static URL url;
	private static URLConnection conn;
	public static String pipeID = "";
	
	
	public static void main(String[] args) 
	{
		String id = "986f739bf32fdcb173a8786189f42df1";
		
		try {
			new GetAJAX(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The GetAJAX makes ajax requests for pipes. 
	 * Each pipe gets a file with the JSON representation in it.
	 * The file name is the pipe ID, and the file is written to the corpus directory
	 * 
	 */
	public GetAJAX(String id) throws Exception
	{
		// Must be set before exploreJSON runs, because writeJSONToFile takes the file name from
		// this static field rather than from a parameter.
		pipeID = id;
		
		// this sets the Yahoo pipes session cookie
		setCookie("YOUR_YAHOO_COOKIE");
		// The crumb is read when getAJAX builds its query, so it has to be set before the request.
		setCrumb("YOUR_YAHOO_CRUMB");
	// Test using cookie and crumb	
	try {
		// Get the AJAX response 
		String post = getAJAX(pipeID);
		
		// Check the JSON object
			exploreJSON(post,true,false);
		} catch(Exception e) 
		{
			throw e;
		}
	}
	
	
	/**
	 * Instead of using the internet simply open the file
	 * @param file
	 */
	public static String getJSONFromFile(String file)
	{
		String json_string = PipesIO.readFileName(file);
		return json_string;
	}
	
	
	/**
	 * This makes the AJAX request as if we requested from the website
	 * @param pipeID
	 */
	public static String getAJAX(String pipeID) throws Exception
	{	
		String data = "";
		String line = "";
		String temp = "";
		String encoder = "UTF-8";
		String queryBegin = "http://pipes.yahoo.com/pipes/ajax.pipe.load?id=";
		// The crumb is appended without URL encoding.
		String queryEnd = "&_out=json&modinfo=true&rnd=504&.crumb="+crumb;
		String query = queryBegin + pipeID + queryEnd;
			
		try
		{
			url = new URL(query);
			conn = url.openConnection();
			// A timeout of 0 means the connect waits indefinitely.
			conn.setConnectTimeout(0);
	        // Turning on output makes the request a POST. Its body is the empty string in data.
	        conn.setDoOutput(true);    
			conn.setRequestProperty("Content-Type", "application/json; charset=" + encoder);							
			conn.setRequestProperty("Host","pipes.yahoo.com");
			conn.setRequestProperty("User-Agent","Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.5; en-US; rv:1.9.0.14) Gecko/2009082706 Firefox/3.0.14");
			conn.setRequestProperty("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			conn.setRequestProperty("Accept-Charset","ISO-8859-1,utf-8;q=0.7,*;q=0.7");
			conn.setRequestProperty("Keep-Alive","300");
			conn.setRequestProperty("Connection","keep-alive");
			conn.setRequestProperty("Cookie",cookie);
			conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");		
			conn.setUseCaches(false);
				
		} 
		catch(MalformedURLException e)
		{
			throw e;
		}	
		catch(IOException e)
		{
			throw e;
		}
		
		try
		{
			// write to the server
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();	 
			// get the response
		    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		    // readLine drops line breaks, so the response is joined with no separators. JSON
		    // parses the same either way.
		    while ((temp = rd.readLine()) != null)
		    	line+=temp;
		    rd.close();
		    wr.close();

		    return line;
		}
		catch(MalformedURLException e)
		{
			throw e;
		}
		catch (IOException e)
		{
			throw e;
		}
	}
	
	
	public static void setCookie(String value)
	{
		cookie = value;
	}
	
	public static String getCookie()
	{
		return cookie;
	}
	
	public static String getCrumb()
	{
		return crumb;
	}
	
	public static void setCrumb(String value)
	{
		crumb = value;
	}
	
	
	
	public static void exploreJSON(String jsonText, boolean writeToFile, boolean printOutput)
	{
		JSONTokener json_tok = new JSONTokener(jsonText);
		try {
			JSONObject json1 = new JSONObject(json_tok);			
			
			// Only an ERROR value of "true" stops processing, and in that case nothing is written
			// to disk.
			if(json1.has("ERROR"))
			{
				String error = json1.getString("ERROR");
				if(error.equals("true"))
				{
					System.out.println("Error - Stopped Processing");
					return;
				}
			}
			
			// The file is written before the "pipe" key is checked. A response without "pipe" is
			// still saved, and the following getJSONObject then throws a JSONException, which is
			// caught below.
			if(writeToFile)
				writeJSONToFile(pipeID ,json1);
				
			JSONObject pipe = json1.getJSONObject("pipe");
										
			// go through each key
			for (@SuppressWarnings("unchecked")
					Iterator<String> it = pipe.keys(); it.hasNext(); )
			{    			
				String key = it.next();
				
				// if array - print its key
				if(pipe.optJSONArray(key) != null)
				{
					System.out.println("Array: " + key);
				} 
				// if object take its json and print string
				else if (pipe.optJSONObject(key) != null)
				{
					if(printOutput)
					{
						System.out.println("Object: " + key);
						System.out.println(pipe.getJSONObject(key).toString(2));
					}
				}
			} 
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the whole JSON pipe object to a file using the pipes ID as the title, that
	 * is placed in the corpus directory under the working directory.
	 * @param id
	 */
	public static void writeJSONToFile(String id, JSONObject obj)
	{
		// The corpus directory has to exist under the working directory, or FileWriter throws and
		// the error is only printed. An existing file with the same ID is overwritten.
		String fileName = "corpus/" + id + ".txt";
		
		try{
			BufferedWriter out = new BufferedWriter(new FileWriter(fileName));			
			out.write(obj.toString());
			out.close();
		}catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
}
