package src;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Attempts to fetch a source and identify deprecated sources
 *
 */
public class IdentifyDeprecatedSource {

	/**
	 * Returns true only for malformed URLs, non-HTTP connections, and answered requests whose
	 * status is not 200. Timeouts and any other failure, including a null address, return false.
	 */
	public static boolean isDeprecated(String address) {
		boolean deprecated=false;
		try {
			if(!address.startsWith("http")) {
				if(address.startsWith("www")) {
					address="http://"+address;
				}
				else {
					String[] parts=address.split("://", 2);//split address into protocol + rest
					address="http://"+parts[1];//get rid of protocol and add http
				}
			}
			URL url = new URL(address);
			URLConnection conn = url.openConnection();
			if ( !( conn instanceof HttpURLConnection ) ) {
				deprecated=true; //this wont be a webpage
			}
			else {
				HttpURLConnection httpConnection = (HttpURLConnection) conn;
		    	// Connecting and reading are each capped at 1000 ms, and a timeout counts as not
		    	// deprecated.
		    	httpConnection.setConnectTimeout(1000);
		    	httpConnection.setReadTimeout(1000);
		    	httpConnection.connect();
		    	int response = httpConnection.getResponseCode();
		    	if(response != HttpURLConnection.HTTP_OK) {
		    		deprecated=true;
		    	}
		    	httpConnection.disconnect();
			}
		}
		//a malformed address means this is deprecated
		catch(MalformedURLException m) {
			deprecated=true;
		}
		catch(SocketTimeoutException e) {
			deprecated = false;	//timeout means it took too long to connect,
								//not that it doesn't exist. So this could still be a source
		}
		catch(IOException j) {
			deprecated=false;
		}
		catch(Exception e) {
			e.printStackTrace();
			deprecated=false;
		}
		
		return deprecated;
	}

}
