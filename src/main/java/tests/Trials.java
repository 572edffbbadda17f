/*
 * Reads one JSON line from standard input, takes its type and conf fields and hands them to
 * JSONDecoder to fill a fresh Module against a new PipesConfiguration.
 */
package tests;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import src.JSONDecoder;
import src.Module;
import src.PipesConfiguration;

public class Trials {
	
	public static void main(String[] args)
	{
	    PipesConfiguration pc = new PipesConfiguration();
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

		// Fallback if reading stdin fails or gives no line; an empty object makes the "type"
		// lookup throw.
		String text = "{}";
		try
		{
			String read = br.readLine();
			if (read != null)
				text = read;
		}
		catch (IOException e1) {
			e1.printStackTrace();
		}
		// This catch handles text that is not valid JSON; the inner one handles a missing or
		// wrongly typed type or conf field.
		try {
		
			JSONObject obj = new JSONObject(text);
			Module m = new Module();
			// key holds the field about to be read, so it names the lookup that fails.
			String key = "type";
			try
			{
				m.setType(obj.getString(key));
				key = "conf";
				JSONDecoder.populateModule(pc, m, obj.getJSONObject(key), "id");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}
	
	public static void prepDecoder(Module m, JSONObject obj)
	{
		
	}

}
