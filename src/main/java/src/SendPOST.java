package src;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Posts a pipe definition to the pipes service for a preview run, with the session cookie and
 * crumb as GetAJAX sends them, and returns the service's answer.
 */
public class SendPOST {

	public static final String PREVIEW = "http://pipes.yahoo.com/pipes/ajax.pipe.preview";
	private static String cookie = "";
	private static String crumb = "";

	public static void setCookie(String value) {
		cookie = value;
	}

	public static void setCrumb(String value) {
		crumb = value;
	}

	/**
	 * Returns the response body, or "badresponse" on an error status or when nothing answers.
	 */
	public static String constructPOSTString(String json) {
		String encoder = "UTF-8";
		String line = "";
		String temp;
		try {
			// the same body TestRefactoring.writeToFile writes, plus the crumb
			String data = "_out=json&name=Example_Original_1&tags=&id=YOUR_PIPE_ID&def="
					+ URLEncoder.encode(json, encoder) + "&rnd=1441&.crumb=" + crumb;
			URLConnection conn = new URL(PREVIEW).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoder);
			conn.setRequestProperty("Cookie", cookie);
			conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
			conn.setUseCaches(false);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			while ((temp = rd.readLine()) != null)
				line += temp;
			rd.close();
			wr.close();
		} catch (IOException e) {
			return "badresponse";
		}
		return line;
	}
}
