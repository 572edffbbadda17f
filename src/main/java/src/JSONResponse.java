/*
 * Parses response text into org.json objects and compares or prints two such responses, labelled
 * Original and Cooked in the output. Each response is read along the same path: its "preview"
 * object, then "_OUTPUT", then the "items" array. The entries of that array are reduced to their
 * "link" strings for comparison, or to their "title" strings for printing. All methods are static
 * and share no state, and failures end in an empty or false result, often after a printed stack
 * trace.
 */
package src;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONResponse {

	/*
	 * Decode response, return JSONObject or empty JSONObject if there
	 * were any problems decoding response 
	 * 
	 */
	public static JSONObject decodeResponse( String text ) {

		// If the text is not a well-formed JSON object, the constructor throws and the empty
		// object made on the next line is returned, so callers never get null.
		JSONTokener json_tok = new JSONTokener(text);
		JSONObject json1 = new JSONObject();
		try {
			json1 = new JSONObject( json_tok );
			json1.names();
		} catch (JSONException e) { }
		
		return( json1 );
	}
	
	/*
	 * printResponses( a_get, b_get );
	 * 
	 * Prints the titles of the OUTPUT items in the preview of both
	 * responses to screen
	 * 
	 */
	public static void printResponses( JSONObject a, JSONObject b) {
		
		JSONObject a_preview = getPreview(a);
		JSONObject b_preview = getPreview(b);
		JSONArray a_array = a_preview.names();
		JSONArray b_array = b_preview.names();
		
		try {
			// A response without "preview" arrives here as an empty object from getPreview, so
			// this lookup throws and the method only prints the stack trace.
			a_preview = a_preview.getJSONObject("_OUTPUT");
			b_preview = b_preview.getJSONObject("_OUTPUT");
			
			a_array = a_preview.getJSONArray("items");
			b_array = b_preview.getJSONArray("items");
			
			printResponseArrays( a_array, b_array );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public static String getErrors( JSONObject response ) {
		
		String errors = "";
		try {
			// Returns an empty string when "errors" is missing or is not an object.
			JSONObject error = response.getJSONObject("errors");
			errors = error.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return errors;
	}
	
	
	/*
	 * compareResponses( a_get, b_get );
	 * 
	 * Compares items in the response of two pipes by the link in ther OUTPUT items 
	 * of their preview
	 */
	public static boolean compareResponses( JSONObject a, JSONObject b ) {
		
		JSONObject a_preview = getPreview(a);
		JSONObject b_preview = getPreview(b);
		JSONArray a_array = a_preview.names();
		JSONArray b_array = b_preview.names();
		
		try {
			a_preview = a_preview.getJSONObject("_OUTPUT");
			b_preview = b_preview.getJSONObject("_OUTPUT");

			// A missing "duration" on either side makes the whole comparison return false through
			// the empty catch below.
			String a_duration = a_preview.getString("duration"); 
			String b_duration = b_preview.getString("duration"); 		
			System.out.println("Original Duration: "+a_duration);
			System.out.println("Cooked Duration: "+b_duration);
			
			a_array = a_preview.getJSONArray("items");
			b_array = b_preview.getJSONArray("items");

			if ( compareResponseArrays( a_array, b_array ) ) {
				System.out.println("the same!");
				return true;
			} else {
				System.out.print("not the same");
				return false;
			}
			
		} catch (JSONException e) {
		} 
		return false;
	}
	
	/*
	 * compareResponseArrays( a_array, b_array );
	 * 
	 * Compares the data items that came from each of the pipes by their links
	 * 
	 */
	public static boolean compareResponseArrays( JSONArray a_array, JSONArray b_array ) {
		
		boolean same = false;
		Vector<String> a_links = new Vector<String>();
		Vector<String> b_links = new Vector<String>();
	
		try {
			// An entry that is not an object or has no "link" makes the method return false rather
			// than compare partial lists.
			for (int i = 0; i < a_array.length(); i++) {
				JSONObject temp = a_array.getJSONObject(i);
				JSONObject.getNames(temp);
				a_links.add( temp.getString("link") );
			}

			for (int i = 0; i < b_array.length(); i++) {
				JSONObject temp = b_array.getJSONObject(i);
				b_links.add( temp.getString("link") );
			}
			
			// b_links is local, so the removals compareVectors makes in its second argument touch
			// no caller data.
			same = compareVectors( a_links, b_links );
	
		} catch (JSONException e) {
			return false;
		}
		
		return same;
	}
	
	
	public static boolean printResponseArrays( JSONArray a_array, JSONArray b_array ) {
		
		boolean same = false;
		Vector<String> a_links = new Vector<String>();
		Vector<String> b_links = new Vector<String>();
	
		try {
			// Titles print only after both arrays are fully read, so one entry without "title"
			// stops all printing.
			for (int i = 0; i < a_array.length(); i++) {
				JSONObject temp = a_array.getJSONObject(i);
				a_links.add( temp.getString("title") );
			}

			for (int i = 0; i < b_array.length(); i++) {
				JSONObject temp = b_array.getJSONObject(i);
				b_links.add( temp.getString("title") );
			}
			
			System.out.println("Original:");
			for(int i = 0; i < a_links.size(); i++) {
				System.out.println(a_links.get(i));
			}
			
			System.out.println("\nCooked:");
			for(int i = 0; i < b_links.size(); i++) {
				System.out.println(b_links.get(i));
			}
	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return same;
	}
	
	
	/**
	 * Treats both vectors as multisets: each element of a removes one equal element from b, and
	 * they match when b ends empty. For a=[x,x,y] and b=[y,x,x], b ends empty and the result is
	 * true. For a=[x,x] and b=[x,y], [y] is left and the result is false. The caller's b is
	 * changed by the removals.
	 */
	public static boolean compareVectors( Vector<String> a, Vector<String>  b ) {
		
		boolean same = false;
		
		// Without this check a=[x,x] and b=[x] would empty b and wrongly report a match.
		if( a.size() != b.size() ) return same;
		
		for( int i = 0; i < a.size(); i++ ) {
			String temp = a.get(i);
			for( int j = 0; j < b.size(); j++ ) {
				if( temp.equals( b.get(j) ) ) {
					b.remove(j);
					j=b.size();  // remove only the first match
				}
			}
		}
		
		if( b.size() > 0 ) {
			same = false;
		} else {
			same = true;
		}
		
		return same;
	}
	
	
	public static void printArray( JSONArray array, JSONObject obj ) {
		 for( int i = 0; i < array.length(); i++ ) {
			 try {
				 // Each name in array is looked up in obj. Nested objects and arrays print as JSON
				 // text, and other values print through getString. A failing name prints a stack
				 // trace and the loop goes on.
				 if( obj.optJSONObject( array.getString(i) ) != null ) {
					 System.out.println(array.getString(i)+":"+obj.getJSONObject( array.getString(i) ).toString() );
				 } else if ( obj.optJSONArray( array.getString(i) )!= null ) {
					 System.out.println(array.getString(i)+":"+obj.getJSONArray( array.getString(i) ).toString() );
				 } else {
					 System.out.println(array.getString(i)+":"+obj.getString( array.getString(i) ) );					 
				 }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 
		 }

	}
	
	/*
	 * Extract the 'preview' JSON object from the overall JSONResponse object
	 * 
	 */
	public static JSONObject getPreview( JSONObject obj ) {
		JSONObject preview = new JSONObject();
		
		
		try {
			// A missing or non-object "preview" leaves the empty object, so the result is never
			// null.
			preview = obj.getJSONObject("preview");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return preview;
	}
	
}
