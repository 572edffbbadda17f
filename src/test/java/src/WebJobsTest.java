/*
 * Tests the programs that fetch pipes and pages over HTTP. Each test first lays down what it
 * needs: served pipe files, web pages, table rows or CSV files, made through the helpers imported
 * from Jobs. It then runs a program's main or static methods and checks the corpus files, CSV
 * files, table rows or console output that result. The corpus and csv folders are shared by all
 * tests. Each test writes the input files it reads instead of relying on another test's output.
 */
package src;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static src.Jobs.*;

import java.io.File;
import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import MideFen.Experience;
import scrape.GetAJAX;
import scrape.GetUrls;
import scrape.PopulateDatabaseFromFiles;
import scrape.ScrapeInformation;
import tests.TestResponse;

/** The jobs that fetch from the pipes service and the web, through the stand-in. */
public class WebJobsTest {

	static final String PIPE = DatabaseJobsTest.sortThenFilter("http://a.example/feed.xml");

	@BeforeAll
	public static void serve() throws Exception {
		write(web() + "/web/a.example/feed.xml", "<rss/>");
		// listFiles returns null for a folder that does not exist, so both folders are made before
		// any test lists or writes them.
		new File("corpus").mkdirs();
		new File("csv").mkdirs();
	}

	@Test
	public void getAjaxWritesThePipeToTheCorpus() throws Exception {
		servePipe("986f739bf32fdcb173a8786189f42df1", "ann", "ann01", "2009-05-10 14:30", 3, "", PIPE);
		// main must fetch this id's pipe into corpus/<id>.txt, which the next line reads back and
		// checks.
		out(() -> GetAJAX.main(new String[0]));
		JSONObject pipe = new JSONObject(read("corpus/986f739bf32fdcb173a8786189f42df1.txt")).getJSONObject("pipe");
		assertEquals("ann", pipe.getString("creatorid"));
		assertEquals(4, JSONDecoder.decodeString(pipe.getJSONObject("definition")).getModules().size());
		// An unknown id is reported on the captured output rather than thrown, so only the message
		// is checked.
		assertTrue(out(() -> new GetAJAX("nosuch")).contains("Error - Stopped Processing"));
	}

	/**
	 * The separate thread lets a connection hung on the silent server fail the test after 60
	 * seconds instead of blocking the whole run.
	 */
	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	public void checkUrlsStoresTheAnswers() throws Exception {
		sql("DELETE FROM UrlsFSE10");
		// All three start at 400, so any other value afterwards was stored by the program. Both
		// gone.example urls end at 404 but expect different valid flags.
		sql("INSERT INTO UrlsFSE10 (id, url, response) VALUES (?, ?, 400), (?, ?, 400), (?, ?, 404)", "p1", "http://a.example/feed.xml",
				"p1", "http://gone.example/feed.xml", "p2", "http://gone.example/old.xml");
		// a server on this machine that takes the request and never answers
		ServerSocket silent = new ServerSocket(0);
		String mute = "http://127.0.0.1:" + silent.getLocalPort() + "/";
		sql("INSERT INTO UrlsFSE10 (id, url, response) VALUES (?, ?, 400)", "p3", mute);
		out(() -> CheckUrlsForInvalid.main(new String[0]));
		// Closed only after main returns, so the program has to give up on the silent server by
		// itself; its row expects "0 0 0".
		silent.close();
		// CONCAT_WS joins the columns with spaces, so each expectation reads valid, forbidden,
		// response.
		String answer = "SELECT CONCAT_WS(' ', valid, forbidden, response) FROM UrlsFSE10 WHERE url = ?";
		assertEquals("0 0 0", value(answer, mute));
		assertEquals("1 0 200", value(answer, "http://a.example/feed.xml"));
		assertEquals("0 0 404", value(answer, "http://gone.example/feed.xml"));
		assertEquals("1 0 404", value(answer, "http://gone.example/old.xml"));
	}

	@Test
	public void testResponsePostsTheRefactoredPipe() throws Exception {
		// sw-1 and sw-2 both feed the union sw-3, sw-2 through its _OTHER input, and sw-3 feeds
		// the output. Only sw-1's url is served.
		write("096", pipe("sw-1>sw-3 sw-2>sw-3:_OTHER sw-3>_OUTPUT", fetch("sw-1", "http://a.example/feed.xml"),
				fetch("sw-2", "http://gone.example/feed.xml"), mod("sw-3", "union", "{}")));
		out(() -> TestResponse.main(new String[0]));
		JSONObject answer = new JSONObject(TestResponse.getResponse(new Analyzer("096").getCookedString()));
		assertEquals("http://a.example/feed.xml", answer.getJSONObject("preview").getJSONObject("_OUTPUT").getJSONArray("items").getJSONObject(0).getString("link"));
		String errors = answer.getJSONObject("errors").getJSONObject("modules").toString();
		assertTrue(errors.contains("Error fetching http://gone.example/feed.xml"), errors);
		// Port 1 sends the post to a port where no proxy answers, so getResponse gives
		// "badresponse". The finally block restores 8124 so later tests still reach the proxy.
		System.setProperty("http.proxyPort", "1");
		try {
			assertEquals("badresponse", TestResponse.getResponse(read("096")));
		} finally {
			System.setProperty("http.proxyPort", "8124");
		}
	}

	@Test
	public void scrapeInformationWritesTheDataFiles() throws Exception {
		// Emptied so the line counts below see only the files written by this test; the corpus
		// test above leaves a file here.
		for (File f : new File("corpus").listFiles())
			f.delete();
		for (File f : new File("csv").listFiles())
			f.delete();
		for (int i = 1; i <= 3; i++) {
			servePipe("a0" + i, "amy", "amy01", "2009-03-0" + i + " 10:00", 10 * i, "'a.example'", PIPE);
			write("corpus/a0" + i + ".txt", read(web() + "/pipes/a0" + i + ".json"));
		}
		// twelve pipes of bob's, two pages; his earliest is the first of the second page
		for (int i = 1; i <= 12; i++) {
			// For i other than 11 the day is i % 9 + 1, e.g. i = 9 gives 2009-06-01. b11 is dated
			// 2008 and so is bob's earliest.
			servePipe(String.format("b%02d", i), "bob", "bob02", i == 11 ? "2008-01-05 10:00" : "2009-06-0" + (i % 9 + 1) + " 10:00", 5, "", PIPE);
			// Only b01 to b04 go into the corpus, so with a01 to a03 there are seven pipes to
			// scrape.
			if (i <= 4)
				write("corpus/b0" + i + ".txt", read(web() + "/pipes/b0" + i + ".json"));
		}
		out(() -> ScrapeInformation.main(new String[0]));
		String data = read("csv/data_x_100509.csv");
		assertTrue(data.startsWith(ScrapeInformation.getHeader()), data);
		// Header line plus the seven scraped pipes.
		assertEquals(8, data.split("\n").length);
		assertTrue(data.contains("a02, false, 20, 40, true, 1, 1, 0, amy, 0, 2009-03-02 10:00, 9, 2009-03-02 10:00, 2009-03-02 10:00, 4, 8, 8, 0, 3, 0,3,3/1/09 00:00\n"), data);
		assertEquals(7, read("csv/data_x_100509_desc.csv").split("\n").length);
		String authors = read("csv/author_data.csv");
		assertTrue(authors.contains("amy,amy01,3,a01,3/1/09 00:00,\n"), authors);
		// b11 is the eleventh of bob's twelve pipes, so it is found only by reading the second
		// page of ten.
		assertTrue(authors.contains("bob,bob02,12,b11,1/5/08 00:00,\n"), authors);
	}

	@Test
	public void populateInsertsThenUpdatesThePipes() throws Exception {
		// Emptied so that the first run has to insert p1.
		sql("DELETE FROM Pipes");
		String row = "p1, false, 12, 40, true, 1, 1, 2, ann, 0, 2009-05-10 14:30, 7, 2009-05-01 10:00, 2009-05-02 11:00, 6, 5, 4, 1, 5, 0,3,1/1/09 00:00\n";
		write("csv/data_x_100509.csv", ScrapeInformation.getHeader() + row);
		out(() -> PopulateDatabaseFromFiles.main(new String[0]));
		// Only the date part of the row's create and publish times is expected back.
		assertEquals("ann 12 2009-05-01 2009-05-02 6 5", value("SELECT CONCAT_WS(' ', author, clones, createdate, pubdate, modules, wires) FROM Pipes WHERE id = ?", "p1"));
		// Same id with clones 12 changed to 13, so the second run must update the existing row
		// instead of adding one.
		write("csv/data_x_100509.csv", ScrapeInformation.getHeader() + row.replace(", 12, ", ", 13, "));
		out(() -> PopulateDatabaseFromFiles.main(new String[0]));
		assertEquals("13", value("SELECT clones FROM Pipes WHERE id = ?", "p1"));
	}

	@Test
	public void experienceAveragesTheClonesOfEachAuthor() throws Exception {
		write("csv/author_data.csv", "ann,ann01,3,a1,1/1/09 00:00,\n");
		String rows = ScrapeInformation.getHeader();
		for (int i = 1; i <= 3; i++)
			rows += "a" + i + ", false, " + 10 * i + ", 40, true, 1, 1, 2, ann, 0, 2009-05-10 14:30, 7, 2009-05-01 10:00, 2009-05-02 11:00, 6, 5, 4, 1, 5, 0,3,1/1/09 00:00\n";
		write("csv/data_x_100509.csv", rows);
		assertTrue(out(() -> Experience.main(new String[0])).contains("pipes: 3\tclones per:20.0\tid: ann"));
	}

	@Test
	public void getUrlsReloadsBrokenStructures() throws Exception {
		servePipe("c1", "ann", "ann01", "2009-05-10 14:30", 7, "", PIPE);
		storePipe("c1", "ann", "uncompressed/chunked");
		GetUrls.getConnection();
		// the steps main takes for each search page, without its pauses
		JSONArray items = GetUrls.getJSONFromSearchPage("http://pipes.yahoo.com/pipes/search?q=pipe+c1&x=0&y=0&page=1&_out=json");
		assertEquals("c1", items.getJSONObject(0).getString("id"));
		out(() -> GetUrls.updateEntryIntoPipes(items.getJSONObject(0), "c1"));
		assertEquals("7 1 1 4", value("SELECT CONCAT_WS(' ', clones, favorited, touse, modules) FROM Pipes WHERE id = ?", "c1"));
		// After the update the stored structure decodes to the four modules of PIPE.
		assertEquals(4, JSONDecoder.decodeString(value("SELECT pipe FROM PipeStructure WHERE id = ?", "c1")).getModules().size());
	}
}
