/*
 * Stand-in for the pipes web service at pipes.yahoo.com and for the outside web, which cannot be
 * reached here. It is an HTTP proxy: the programs reach it through the JVM's proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so no URL in the code changes.
 * Every answer is computed from the data folder:
 *   pipes/<id>.json  {"pipe":{id, name, description, creatorid, createtime, modifiedtime, pubtime,
 *                    modified, params, definition:{modules, wires}},
 *                    "info":{"runs", "clones", "favorited", "eyuid", "tags":[…], "sources":[…]}}
 *   web/<host><path> the page a url of any other host answers (index.html for a path ending in /)
 * Start: java -cp target/Pipes.jar stubs/PipesWeb.java <port> <data folder>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PipesWeb {

	static File data;

	public static void main(String[] args) throws IOException {
		data = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", PipesWeb::handle);
		server.start();
		System.out.println("PipesWeb serving " + data + " on port " + args[0]);
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").split(":")[0];
			Map<String, String> q = params(uri.getRawQuery());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = uri.getPath();
			System.out.println(ex.getRequestMethod() + " " + uri + (body.isEmpty() ? "" : " " + body));
			if (host.equals("pipes.yahoo.com") && path.startsWith("/pipes/")) {
				String page = path.substring("/pipes/".length());
				if (page.equals("ajax.pipe.load"))
					answer(ex, 200, load(q.get("id")));
				else if (page.equals("ajax.pipe.preview")) {
					String def = params(body).get("def");
					if (def == null)
						answer(ex, 400, "no def");
					else
						answer(ex, 200, preview(new JSONObject(def)));
				} else if (page.equals("pipe.info") && pipe(q.get("_id")) != null)
					answer(ex, 200, info(pipe(q.get("_id"))));
				else if (page.equals("search") && "json".equals(q.get("_out")))
					answer(ex, 200, searchJSON(q));
				else if (page.equals("search"))
					answer(ex, 200, searchPage(q.getOrDefault("q", "")));
				else if (page.equals("person.info"))
					answer(ex, 200, person(q.get("eyuid"), Integer.parseInt(q.getOrDefault("page", "1"))));
				else
					answer(ex, 404, "not found");
			} else {
				File f = web(host, path);
				if (f.isFile())
					answer(ex, 200, Files.readString(f.toPath()));
				else
					answer(ex, 404, "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer(ex, 500, String.valueOf(e));
		}
	}

	static void answer(HttpExchange ex, int status, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	static Map<String, String> params(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null || raw.isEmpty())
			return m;
		for (String part : raw.split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static File web(String host, String path) {
		if (path.isEmpty() || path.endsWith("/"))
			path += "index.html";
		return new File(data, "web/" + host + path);
	}

	/** The stored pipe with its info, or null. */
	static JSONObject pipe(String id) throws IOException {
		File f = new File(data, "pipes/" + id + ".json");
		return id != null && f.isFile() ? new JSONObject(Files.readString(f.toPath())) : null;
	}

	static List<JSONObject> pipes() throws IOException {
		List<JSONObject> all = new ArrayList<>();
		String[] names = new File(data, "pipes").list();
		java.util.Arrays.sort(names);
		for (String n : names)
			if (n.endsWith(".json"))
				all.add(pipe(n.substring(0, n.length() - 5)));
		return all;
	}

	static String load(String id) throws IOException {
		JSONObject p = pipe(id);
		if (p == null)
			return new JSONObject().put("ERROR", "true").put("message", "No pipe with id " + id).toString();
		return new JSONObject().put("pipe", p.getJSONObject("pipe")).toString();
	}

	/** Runs the posted definition: every url of a module that the web data does not serve is an error. */
	static String preview(JSONObject def) {
		// Unlike the real pipes preview, which ran the posted modules and returned the items of
		// the feeds they fetched, nothing is fetched or run here. Every conf value starting with
		// http or www becomes one item, titled and linked by that url, when a file under web/
		// serves it. Any other url gets the same fixed 404 message whatever the cause.
		long start = System.currentTimeMillis();
		if (def.optJSONObject("pipe") != null)
			def = def.getJSONObject("pipe").getJSONObject("definition");
		JSONArray items = new JSONArray();
		JSONObject modules = new JSONObject();
		JSONArray mods = def.getJSONArray("modules");
		for (int i = 0; i < mods.length(); i++) {
			JSONObject m = mods.getJSONObject(i);
			List<String> urls = new ArrayList<>();
			urls(m.opt("conf"), urls);
			for (String u : urls) {
				URI uri = URI.create(u.startsWith("www") ? "http://" + u : u);
				if (web(uri.getHost(), uri.getPath()).isFile())
					items.put(new JSONObject().put("title", u).put("link", u));
				else
					modules.append(m.getString("id"), new JSONObject().put("message", "Error fetching " + u + " : 404 Not Found"));
			}
		}
		JSONObject output = new JSONObject().put("duration", String.valueOf(System.currentTimeMillis() - start)).put("items", items);
		return new JSONObject().put("preview", new JSONObject().put("_OUTPUT", output))
				.put("errors", new JSONObject().put("modules", modules)).toString();
	}

	static void urls(Object o, List<String> urls) {
		if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o;
			String v = j.optString("value");
			if (v.startsWith("http") || v.startsWith("www"))
				urls.add(v);
			for (String k : j.keySet())
				urls(j.get(k), urls);
		} else if (o instanceof JSONArray)
			for (Object e : (JSONArray) o)
				urls(e, urls);
	}

	static String info(JSONObject p) {
		JSONObject info = p.getJSONObject("info");
		return "<html><body><h1>" + p.getJSONObject("pipe").getString("name") + "</h1>\n<ul>\n"
				+ "<li><span class=\"number\">" + info.getInt("runs") + "</span> runs</li>\n"
				+ "<li><span class=\"number\">" + info.getInt("clones") + "</span> clones</li>\n</ul>\n"
				+ "<span id=\"mTagstoptagscount\">" + info.getJSONArray("tags").length() + "</span>\n"
				+ "<span id=\"mSourcestoptagscount\">" + info.getJSONArray("sources").length() + "</span>\n"
				+ "</body></html>\n";
	}

	/** A pipe matches a text query when its author, name, description or a tag contains it. */
	static List<JSONObject> search(String text) throws IOException {
		List<JSONObject> found = new ArrayList<>();
		String t = text.toLowerCase();
		for (JSONObject p : pipes()) {
			JSONObject pipe = p.getJSONObject("pipe");
			String all = pipe.getString("creatorid") + " " + pipe.getString("name") + " " + pipe.getString("description")
					+ " " + p.getJSONObject("info").getJSONArray("tags").join(" ");
			if (all.toLowerCase().contains(t))
				found.add(p);
		}
		return found;
	}

	static String searchPage(String text) throws IOException {
		List<JSONObject> found = search(text);
		String s = "<html><body><h1>Pipes Search: " + text + " (" + found.size() + " results)</h1>\n";
		if (!found.isEmpty())
			s += "<a href='/pipes/person.info?eyuid=" + found.get(0).getJSONObject("info").getString("eyuid") + "'>"
					+ found.get(0).getJSONObject("pipe").getString("creatorid") + "</a>\n";
		return s + "</body></html>\n";
	}

	static String person(String eyuid, int page) throws Exception {
		List<JSONObject> own = new ArrayList<>();
		for (JSONObject p : pipes())
			if (p.getJSONObject("info").getString("eyuid").equals(eyuid))
				own.add(p);
		String s = "<html><body>\n";
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm"), out = new SimpleDateFormat("M/d/yy");
		for (int i = (page - 1) * 10; i < Math.min(page * 10, own.size()); i++) {
			JSONObject pipe = own.get(i).getJSONObject("pipe");
			s += "<div><a href='/pipes/pipe.info?_id=" + pipe.getString("id") + "' >View Results</a> "
					+ "Published on <span class='date''>" + out.format(in.parse(pipe.getString("pubtime"))) + "</span></div>\n";
		}
		return s + "</body></html>\n";
	}

	static String searchJSON(Map<String, String> q) throws IOException {
		List<JSONObject> found;
		String r = q.getOrDefault("r", "");
		if (r.startsWith("source:")) {
			found = new ArrayList<>();
			for (JSONObject p : pipes())
				if (p.getJSONObject("info").getJSONArray("sources").toList().contains(r.substring(7)))
					found.add(p);
		} else
			found = search(q.getOrDefault("q", ""));
		int page = Integer.parseInt(q.getOrDefault("page", "1"));
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * 10; i < Math.min(page * 10, found.size()); i++) {
			JSONObject pipe = found.get(i).getJSONObject("pipe"), info = found.get(i).getJSONObject("info");
			JSONArray types = new JSONArray();
			JSONArray mods = pipe.getJSONObject("definition").getJSONArray("modules");
			for (int j = 0; j < mods.length(); j++)
				types.put(mods.getJSONObject(j).getString("type"));
			items.put(new JSONObject().put("id", pipe.getString("id")).put("title", pipe.getString("name"))
					.put("clones", info.getInt("clones")).put("favorited", info.getInt("favorited"))
					.put("description", pipe.getString("description")).put("tags", info.getJSONArray("tags"))
					.put("categories", new JSONObject().put("sources", info.getJSONArray("sources"))
							.put("tags", info.getJSONArray("tags")).put("module", types)));
		}
		return new JSONObject().put("value", new JSONObject().put("items", items)).toString();
	}
}
