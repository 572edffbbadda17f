/*
 * Runs the programs that work from files, standard input or built-in examples. Jobs.out captures
 * what each prints, and the test checks that output or the file the program writes. The last test
 * takes one path through Analyzer, TestResponseParser and TestRefactoring.
 */
package src;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static src.Jobs.*;

import java.net.URLDecoder;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import tests.TestDecoder;
import tests.TestResponseParser;
import tests.Trials;

/** The programs that need neither the database nor the web. */
public class ProgramsTest {

	/**
	 * Six modules counting _OUTPUT: two single-URL fetches into a union, the union into a
	 * truncate, and sw-9, a fetch with no wires.
	 */
	static final String DUPLICATES = pipe("sw-1>sw-3 sw-2>sw-3:_OTHER sw-3>sw-4 sw-4>_OUTPUT",
			fetch("sw-1", "http://a.example/feed.xml"), fetch("sw-2", "http://b.example/feed.xml"),
			mod("sw-3", "union", "{}"), mod("sw-4", "truncate", "{'count':{'type':'number','value':'5'}}"),
			fetch("sw-9", "http://c.example/feed.xml"));

	@Test
	public void refactorsOnePipeFileAndWritesIt() throws Exception {
		write("in.json", DUPLICATES);
		String printed = out(() -> ExperimentalInfrastructure.main(new String[] {"-f", "in.json", "out.txt"}));
		// The printed 6 and 3 match the module counts before and after. The result keeps _OUTPUT,
		// the truncate and sw-1, whose URL list now holds both feeds.
		assertTrue(printed.contains("in.json\t6\t3\t"), printed);
		PipesConfiguration pc = JSONDecoder.decodeString(read("out.txt"));
		assertEquals(3, pc.getModules().size());
		assertEquals(2, ((conf.Array) pc.get("sw-1").getConf().getParams().get(0)).getElements().size());
	}

	@Test
	public void wrongArgumentsPrintUsage() throws Exception {
		// An unknown flag makes the program print its usage line.
		assertTrue(out(() -> ExperimentalInfrastructure.main(new String[] {"-x", "a", "b"})).contains("-f <infile> <outfile>"));
	}

	@Test
	public void decodesTestFile() throws Exception {
		// TestDecoder reads this file name from the working directory. sw-2 has no wires but must
		// still be printed.
		write("test096.txt", pipe("sw-1>sw-4 sw-4>_OUTPUT", fetch("sw-1", "http://a.example/feed.xml"),
				mod("sw-2", "strconcat", "{'part':[{'type':'text','value':'a'},{'type':'text','value':'b'}]}"),
				mod("sw-4", "truncate", "{'count':{'type':'number','value':'5'}}")));
		String printed = out(() -> TestDecoder.main(new String[0]));
		assertTrue(printed.contains("_w0:{src:sw-1::_OUTPUT, tgt:sw-4::_INPUT}"), printed);
		assertTrue(printed.contains("type:strconcat, id:sw-2") && printed.contains("type:truncate, id:sw-4"), printed);
	}

	@Test
	public void readsOneModuleFromStandardInput() throws Exception {
		// A module type the decoder lacks is reported as not implemented, not thrown.
		String printed = out(json("{'type':'nosuch','conf':{'a':{'value':'1'}}}\n"), () -> Trials.main(new String[0]));
		assertTrue(printed.contains("*** nosuch is not implemented"), printed);
	}

	@Test
	public void printsExampleCorrelations() throws Exception {
		// Both programs print a result starting with -0.1757 from examples of their own.
		assertTrue(out(() -> SpearmanRank.main(new String[0])).startsWith("-0.1757"));
		assertTrue(out(() -> PearsonCorrelation.main(new String[0])).startsWith("-0.1757"));
	}

	@Test
	public void refactorsAPostedPipeAfterTheDialog() throws Exception {
		// what runRefactoring does with the file the dialog picked
		Analyzer analyzer = new Analyzer(DUPLICATES, 1);
		Vector<Integer> trans = analyzer.runOne(99, false);
		String counts = out(() -> TestResponseParser.printVector(trans));
		// printVector ends each count with a tab, and split drops the trailing empty piece, so the
		// length is the number of counts: thirteen.
		assertEquals(13, counts.split("\t").length);
		assertTrue(counts.startsWith("1\t1\t"), counts);
		TestRefactoring.writeToFile("refactored", "", JSONEncoder.encodePipes(analyzer.getCookedPC(), true).toString());
		String written = URLDecoder.decode(read("refactored"), "UTF-8");
		// writeToFile saves the URL-encoded form body; after decoding, the pipe definition is the
		// text between &def= and &rnd.
		String def = written.split("&def=")[1].split("&rnd")[0];
		assertEquals(3, new JSONObject(def).getJSONArray("modules").length());
	}
}
