package src;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONObject;

/**
 * Helpers of the tests, which run in target/work: files, captured output, small pipes, the
 * database through the programs' own connection, and the web stand-in.
 */
public class Jobs {

	public interface Job {
		void run() throws Exception;
	}

	/** Single quotes stand for double quotes, to keep the pipes in the tests short. */
	public static String json(String s) {
		return s.replace('\'', '"');
	}

	public static void write(String name, String text) throws IOException {
		File f = new File(name);
		if (f.getAbsoluteFile().getParentFile() != null)
			f.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	public static String read(String name) throws IOException {
		return Files.readString(new File(name).toPath());
	}

	/** Runs the job with stdin given and returns what it printed. */
	public static String out(String stdin, Job job) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		System.setIn(new ByteArrayInputStream(stdin.getBytes()));
		try {
			job.run();
		} finally {
			System.setOut(old);
		}
		old.print(b);
		return b.toString();
	}

	public static String out(Job job) throws Exception {
		return out("", job);
	}

	/** The confs of a sort by title and of a filter on title. */
	public static final String SORT = "{'KEY':[{'field':{'type':'text','value':'title'},'dir':{'type':'text','value':'ASC'}}]}";
	public static final String FILTER = "{'MODE':{'type':'text','value':'permit'},'COMBINE':{'type':'text','value':'and'},"
			+ "'RULE':[{'field':{'type':'text','value':'title'},'op':{'type':'text','value':'contains'},'value':{'type':'text','value':'x'}}]}";

	public static String mod(String id, String type, String conf) {
		return "{'type':'" + type + "','id':'" + id + "','conf':" + conf + "}";
	}

	public static String fetch(String id, String... urls) {
		String u = "";
		for (String url : urls)
			u += (u.isEmpty() ? "" : ",") + "{'type':'url','value':'" + url + "'}";
		return mod(id, "fetch", "{'URL':[" + u + "]}");
	}

	/**
	 * A pipe of the modules and an _OUTPUT; wires are "src>tgt" or "src>tgt:terminal", apart by
	 * spaces.
	 */
	public static String pipe(String wires, String... modules) {
		String m = mod("_OUTPUT", "output", "{}");
		for (String s : modules)
			m += "," + s;
		String w = "";
		int n = 0;
		for (String s : wires.trim().split(" +")) {
			String[] st = s.split("[>:]");
			w += (n == 0 ? "" : ",") + "{'id':'_w" + n++ + "','src':{'id':'_OUTPUT','moduleid':'" + st[0]
					+ "'},'tgt':{'id':'" + (st.length > 2 ? st[2] : "_INPUT") + "','moduleid':'" + st[1] + "'}}";
		}
		return json("{'modules':[" + m + "],'wires':[" + w + "]}");
	}

	/** The programs' own connection, opened again where a job closed it. */
	public static Connection db() throws SQLException {
		if (Utils.connection == null || Utils.connection.isClosed())
			Utils.getConnection();
		return Utils.connection;
	}

	static PreparedStatement statement(String sql, Object... values) throws SQLException {
		PreparedStatement pre = db().prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			pre.setObject(i + 1, values[i]);
		return pre;
	}

	public static void sql(String sql, Object... values) throws SQLException {
		statement(sql, values).execute();
	}

	/** The first column of the first row, as text. */
	public static String value(String query, Object... values) throws SQLException {
		ResultSet rs = statement(query, values).executeQuery();
		return rs.next() ? rs.getString(1) : null;
	}

	/** Stores a pipe as the scrape stores it: touse 1, more than three modules. */
	public static void storePipe(String id, String author, String pipe) throws SQLException {
		sql("DELETE FROM Pipes WHERE id = ?", id);
		sql("DELETE FROM PipeStructure WHERE id = ?", id);
		sql("INSERT INTO Pipes (id, author, modules, touse) VALUES (?, ?, ?, 1)", id, author,
				JSONDecoder.decodeString(pipe).getModules().size());
		sql("INSERT INTO PipeStructure (id, pipe) VALUES (?, ?)", id, pipe);
	}

	static Process web;

	/**
	 * Starts the web stand-in once, on the data folder the tests fill, and points the JVM's
	 * proxy at it.
	 */
	public static File web() throws Exception {
		File data = new File("web").getAbsoluteFile();
		if (web == null) {
			new File(data, "pipes").mkdirs();
			String jar = new File(JSONObject.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
			web = new ProcessBuilder("java", "-cp", jar, System.getProperty("stubs") + "/PipesWeb.java", "8124",
					data.getPath()).inheritIO().start();
			Runtime.getRuntime().addShutdownHook(new Thread(web::destroy));
			for (int i = 0; i < 100; i++) {
				try (Socket s = new Socket("127.0.0.1", 8124)) {
					break;
				} catch (IOException e) {
					Thread.sleep(200);
				}
			}
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "8124");
		}
		return data;
	}

	/** Stores a pipe with the service, as its data file holds it. */
	public static void servePipe(String id, String author, String eyuid, String pubtime, int clones,
			String sources, String pipe) throws Exception {
		JSONObject p = new JSONObject().put("id", id).put("name", "pipe " + id).put("description", "about " + id)
				.put("creatorid", author).put("createtime", pubtime).put("modifiedtime", pubtime).put("pubtime", pubtime)
				.put("modified", "0").put("params", "").put("definition", new JSONObject(pipe));
		JSONObject info = new JSONObject(json("{'runs':" + 2 * clones + ",'clones':" + clones + ",'favorited':1,'eyuid':'"
				+ eyuid + "','tags':['t'],'sources':[" + sources + "]}"));
		write(web() + "/pipes/" + id + ".json", new JSONObject().put("pipe", p).put("info", info).toString());
	}
}
