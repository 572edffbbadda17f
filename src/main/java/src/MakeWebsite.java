package src;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MakeWebsite extends Utils {

	public static void main(String[] args) {

		getConnection();
		getIds();

	}
	
	// Writes an HTML table of pipe links, three per row, to the output file
	public static void getIds() {

		// Only pipes flagged touse with more than three modules are listed.
		String sql = "Select id from Pipes where touse = 1 and modules > 3;";
		String id = "";
		String out = "";
		String base = "<a href=\"http://pipes.yahoo.com/pipes/pipe.info?_id=";
		String middle = "\">";
		String end = "</a>";
		
		try {
			PreparedStatement ps = connection.prepareCall(sql);
			ResultSet rs = ps.executeQuery();
			int i = 1;
			
			// The table opening is written straight away. Cells are buffered and written once a
			// row holds three.
			out("<table border=\"1\">");
			out += "<tr>";
			while (rs.next()) {
				
				id = rs.getString("id");
				out += "<td>";
				out += base+id+middle+id+end;
				out += "</td>";
				out += " ";
				if( i % 3 == 0) {
					out += "</tr>";
					out += "\n";
					out(out);
					out = "<tr>";
					System.out.println(i);
				} 
				i++;
			}
			ps.close();

		} catch (SQLException e) {
			throw new RuntimeException(e); // the table would be cut short
		}
		// Writes whatever is left in the buffer, so a final row with fewer than three cells goes
		// out unclosed.
		out(out);
		out("</table>");

	}
	
	/**
	 * Opens the file in append mode on every call, so runs accumulate. Write errors are only
	 * printed.
	 */
	public static void out(String s) {
		 try {
			   // Add Content to a File
			   BufferedWriter out = new BufferedWriter(new FileWriter("outtable3.txt", true));
			   out.append( s );
			   out.close();
			  } catch (IOException e) {
				  e.printStackTrace();
			  }
	}

}
