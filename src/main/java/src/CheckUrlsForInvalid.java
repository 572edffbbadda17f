/*
 * Rechecks every distinct URL in UrlsFSE10 whose stored response is 400, and writes the new
 * response code and validity flags back. main opens the connection, loads the URLs, checks each
 * one and then closes the connection. runUrlChecker stores the URL being checked in the static
 * current. updateUrl reads current to select the row to update, so the row is always the one just
 * checked.
 */
package src;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class CheckUrlsForInvalid{

	private static Connection conn;
    private static Vector<String> urls;
    /**
     * The URL exactly as read from the table, used as the key in updateUrl.
     */
    private static String current;
    
    public static void main(String args[]){
    	initurls();
    	getUrlsToCheck();
    	runUrlChecker();
    	shutdownurls();
    }
    
    private static void initurls(){
    	urls = new Vector<String>();
    	getConnection();
    }
    
    private static void shutdownurls(){
		try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
    
    public static void getUrlsToCheck(){
    	String sql = "SELECT DISTINCT UrlsFSE10.url FROM UrlsFSE10 where response = 400;";
		try {
			PreparedStatement pre = conn.prepareStatement(sql);
			ResultSet rs = pre.executeQuery();
			while (rs.next()) {
				urls.add(rs.getString(1));
			}
			pre.close();
			System.out.println("Run for " + urls.size());
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public static void runUrlChecker(){
    	for(int i = 0; i < urls.size(); i++){
    		// Must be set before processUrl, because updateUrl matches the row on this value.
    		current = urls.get(i);
    		System.out.print(i + " ");
    		try {
				processUrl(current);
			} catch (MalformedURLException e) {
				System.out.println("Final Exception with " + current);
				// Malformed URLs and any other escaping exception are recorded as invalid with
				// response 0.
				updateUrl(0, current, false, false);
			} catch (Exception e) {
				System.out.println("Final Exception with " + current);
				updateUrl(0, current, false, false);
			}
    	}
    }
    
    public static void processUrl(String u) throws Exception{
    	boolean valid = true;
    	boolean forbidden = false;
    	int response = 0;
    	if(!u.contains("://"))
    		u = "http://" + u;
    	try{
	    	URL url = new URL(u);
	    	URLConnection urlc = url.openConnection();
	    	long timeout = urlc.getConnectTimeout();
	    	// A timeout of 0 means wait forever, so an unset connect or read timeout is capped at
	    	// 1000 ms.
	    	if(timeout == 0)
	    		urlc.setConnectTimeout(1000);
	    	if(urlc.getReadTimeout() == 0)
	    		urlc.setReadTimeout(1000);
	    	// A connection that is not HTTP is never opened. It is saved with response 0, valid
	    	// true and forbidden false.
	    	if(urlc instanceof HttpURLConnection){
	    		HttpURLConnection httpc = (HttpURLConnection) urlc;
	    		httpc.setRequestProperty("User-Agent","Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.5; en-US; rv:1.9.1.7) Gecko/20091221 Firefox/3.5.7");
	    		httpc.setRequestProperty("Accept-Language", "en-us,en;q=0.5");
	    		httpc.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
	    		httpc.connect();
	    		response = httpc.getResponseCode();
	    		httpc.disconnect();
	    		// 200 means valid. 401, 403 and 302 mean valid but forbidden. A negative code or
	    		// 204, 404, 503 or 400 means invalid. Any other code is printed and left valid and
	    		// not forbidden.
	    		if(response == 200){
	    			valid = true;
	    			forbidden = false;
	    		}else if(response == 403 || response == 401 || response == 302){
	    			valid = true;
	    			forbidden = true;
	    		}else if(response < 0 || response == 204 || response == 404 || response == 503 || response == 400){
	    			valid = false;
	    		}else{
	    			System.out.println("Error code " + response + " on " + u);
	    		}
	    	}
    	}catch(MalformedURLException e){
    		throw e;
    	}catch(IOException e){
    		System.out.print(response + " ");
    		updateUrl(response, u, false, false);
    		return;
    	}
    	updateUrl(response, u, valid, forbidden);
    }
    
    public static void updateUrl(int response, String u, boolean valid, boolean forbidden){
    	// Only forbidden or invalid results get a full line of output; the rest get a space.
    	if(forbidden || !valid)
			System.out.println("\nUpdated " + valid + " " + forbidden + " " + u);
		else
			System.out.print(" ");
    	String sql = "Update UrlsFSE10 set valid = ?, forbidden = ?, response = ? where url = ?";
    	try {
			PreparedStatement pre = conn.prepareStatement(sql);
			if(valid)
				pre.setInt(1, 1);
			else
				pre.setInt(1, 0);
			if(forbidden)
				pre.setInt(2, 1);
			else
				pre.setInt(2, 0);
			pre.setInt(3, response);
			pre.setString(4, current);
			pre.execute();
			pre.close();
    	} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public static void getConnection() {
		try {
			// Driver and connection errors are only printed, which leaves conn unset.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			String url = "jdbc:mysql://db.example/pipesdb";
			// The user name and password come from the pipes.dbuser and pipes.dbpassword system
			// properties, with built-in defaults.
			conn = DriverManager.getConnection(url, System.getProperty("pipes.dbuser", "dbuser"), System.getProperty("pipes.dbpassword", "PASSWORD"));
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
