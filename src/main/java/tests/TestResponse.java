/*
 * Runs Analyzer on saved file 096, takes its cooked JSON string and posts it through SendPOST,
 * returning the reply text.
 */
package tests;

import src.Analyzer;
import src.Constants;
import src.SendPOST;

public class TestResponse implements Constants{
	
	public static void main(String[] args)
	{
		Analyzer a = new Analyzer("096");
		a.runOne(99, false);
		
		String json = a.getCookedString();
		// The reply is neither printed nor kept.
		getResponse(json);
		
	}
	
	public static String getResponse(String json)
	{
		String ret = "";
		
		
		// Cookie and crumb are set before the first post, so the retry also sends them.
		String cookie = "YOUR_COOKIE";
		SendPOST.setCookie(cookie);

		String crumb = "YOUR_CRUMB";
		SendPOST.setCrumb(crumb);
		
		ret = SendPOST.constructPOSTString(json);
		int count = 0;
		// retry once on a bad response
		while (ret.equals("badresponse") && count < 1)
		{
			System.out.println("badresponse");
			ret = SendPOST.constructPOSTString(json);
			count ++;
		}
		
		return ret;
	}

}
