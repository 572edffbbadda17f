/*
 * Runs the database jobs end to end. Each test empties six tables, stores pipes as the scrape
 * would through Jobs.storePipe, and seeds the smell rows that a job updates rather than inserts.
 * It then calls the job's main and checks what the job wrote to the tables, printed or saved to a
 * file. Every statement goes through the programs' own connection, so the tests and the jobs read
 * and write the same rows.
 */
package src;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static src.Jobs.*;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs that read and write the pipes database, against the real MariaDB. */
public class DatabaseJobsTest {

	/** fetch → sort → filter, with ids p1, p2 and p3 */
	static String chain(String url, String p) {
		// Builds modules only, with no wires; callers supply the wires. The prefix p keeps the ids
		// of several chains in one pipe apart.
		return fetch(p + "1", url) + "," + mod(p + "2", "sort", SORT) + "," + mod(p + "3", "filter", FILTER);
	}

	/** fetch → sort → filter → output, the sort before the filter */
	static String sortThenFilter(String url) {
		return pipe("sw-1>sw-2 sw-2>sw-3 sw-3>_OUTPUT", chain(url, "sw-"));
	}

	/** two alike fetch → truncate branches into a union */
	static String twoBranches(String url) {
		String truncate = "{'count':{'type':'number','value':'5'}}";
		// The fourth wire feeds the union's _OTHER terminal and the third takes the default
		// _INPUT, so each branch enters the union by its own terminal.
		return pipe("sw-1>sw-2 sw-3>sw-4 sw-2>sw-5 sw-4>sw-5:_OTHER sw-5>_OUTPUT", fetch("sw-1", url),
				mod("sw-2", "truncate", truncate), fetch("sw-3", url), mod("sw-4", "truncate", truncate), mod("sw-5", "union", "{}"));
	}

	@BeforeEach
	public void empty() throws Exception {
		// Removes every row, so counts and seeded values come only from the test that follows. If
		// any of these tables is missing, the test fails here.
		for (String t : new String[] {"Pipes", "PipeStructure", "PipeSmells", "UrlsFSE10", "AuthorsFSE10", "PipePostSmellsOptimized2"})
			sql("DELETE FROM " + t);
	}

	@Test
	public void smellsStoresPatternCounts() throws Exception {
		storePipe("p1", "ann", twoBranches("http://a.example/"));
		storePipe("p2", "ann", sortThenFilter("http://a.example/"));
		// p1's two alike branches give pattern 2, and the straight chain p2 gives 0.
		assertTrue(out(() -> Smells.main(new String[0])).contains("Inserted p1 for pattern = 2"));
		assertEquals("2", value("SELECT pattern FROM PipeSmells WHERE id = ?", "p1"));
		assertEquals("0", value("SELECT pattern FROM PipeSmells WHERE id = ?", "p2"));
		// Every row is set to 7, so the 2 read back after the second run shows that the job
		// updates the existing row and prints Updated instead of inserting.
		sql("UPDATE PipeSmells SET pattern = ?", 7);
		assertTrue(out(() -> Smells.main(new String[0])).contains("Updated p1 for pattern = 2"));
		assertEquals("2", value("SELECT pattern FROM PipeSmells WHERE id = ?", "p1"));
	}

	@Test
	public void countSmellsSumsTheOptimizedTable() throws Exception {
		// The expected figures fit two smell kinds and a sum of three in p1. Two kinds over 2
		// pipes is 1.0 and over the 1 impacted pipe is 2.0; a sum of 3 over 2 pipes is 1.5 and
		// over 1 is 3.0.
		sql("INSERT INTO PipePostSmellsOptimized2 (id, depMod, discon) VALUES (?, 2, 1), (?, 0, 0)", "p1", "p2");
		String printed = out(() -> CountSmells.main(new String[0]));
		assertTrue(printed.contains("Total: 2\nImpacted: 1\nSmellsPerPipeTotal: 1.0\nSmellsPerPipeImpacted: 2.0"), printed);
		assertTrue(printed.contains("SmellinessPerPipeTotal: 1.5\nSmellinessPerPipeImpacted: 3.0"), printed);
	}

	@Test
	public void orderOfOperationsFlagsSortBeforeFilter() throws Exception {
		storePipe("p1", "ann", sortThenFilter("http://a.example/"));
		storePipe("p2", "ann", pipe("sw-1>sw-3 sw-3>sw-2 sw-2>_OUTPUT", fetch("sw-1", "http://a.example/"),
				mod("sw-3", "filter", FILTER), mod("sw-2", "sort", SORT)));
		// a sort between two filters, with the filters' ids either way round
		String[] mods = {fetch("sw-1", "http://a.example/"), mod("sw-2", "filter", FILTER),
				mod("sw-3", "sort", SORT), mod("sw-4", "filter", FILTER)};
		storePipe("p3", "ann", pipe("sw-1>sw-2 sw-2>sw-3 sw-3>sw-4 sw-4>_OUTPUT", mods));
		// The same four modules, wired backwards by id, still run fetch, filter, sort, filter, so
		// the result must not depend on which filter has the lower id.
		storePipe("p4", "ann", pipe("sw-1>sw-4 sw-4>sw-3 sw-3>sw-2 sw-2>_OUTPUT", mods));
		// orderop starts at 5 in all four rows, so an expected 0 or 1 can only come from the job
		// overwriting it.
		sql("INSERT INTO PipeSmells (id, orderop) VALUES (?, 5), (?, 5), (?, 5), (?, 5)", "p1", "p2", "p3", "p4");
		out(() -> CheckOrderOfOperations.main(new String[0]));
		assertEquals("1", value("SELECT orderop FROM PipeSmells WHERE id = ?", "p1"));
		assertEquals("0", value("SELECT orderop FROM PipeSmells WHERE id = ?", "p2"));
		assertEquals("1", value("SELECT orderop FROM PipeSmells WHERE id = ?", "p3"));
		assertEquals("1", value("SELECT orderop FROM PipeSmells WHERE id = ?", "p4"));
	}

	@Test
	public void noisyAddsTheInvalidUrls() throws Exception {
		storePipe("p1", "ann", sortThenFilter("http://a.example/"));
		sql("INSERT INTO PipeSmells (id, noisy) VALUES (?, 2)", "p1");
		// Starting from 2, the two rows marked invalid raise noisy to 4; the valid URL adds
		// nothing.
		sql("INSERT INTO UrlsFSE10 (id, url, valid) VALUES (?, ?, 0), (?, ?, 0), (?, ?, 1)",
				"p1", "http://x.example/", "p1", "http://y.example/", "p1", "http://a.example/");
		out(() -> UpdateNoisyInDatabase.main(new String[0]));
		assertEquals("4", value("SELECT noisy FROM PipeSmells WHERE id = ?", "p1"));
	}

	@Test
	public void globalSubpipesAreCountedPerPipe() throws Exception {
		// the same chain under other module ids, as in pipes of different authors
		for (int i = 2; i <= 3; i++)
			storePipe("p" + i, "ann", sortThenFilter("http://a.example/").replace("sw-", "sw" + i + "-"));
		// p1 holds the chain twice, into a union
		storePipe("p1", "ann", pipe("sw-1>sw-2 sw-2>sw-3 sw-3>sw-5 t-1>t-2 t-2>t-3 t-3>sw-5:_OTHER sw-5>_OUTPUT",
				chain("http://a.example/", "sw-"), chain("http://a.example/", "t-"), mod("sw-5", "union", "{}")));
		storePipe("p4", "ann", twoBranches("http://b.example/"));
		sql("UPDATE Pipes SET clones = ?", 20);
		// p3 has no row to update. The expected 2 for p1 counts each copy of the shared chain,
		// while p4's two alike branches, which appear in no other pipe, give 0.
		sql("INSERT INTO PipeSmells (id, global3) VALUES (?, 9), (?, 9), (?, 9)", "p1", "p2", "p4");
		out(() -> CheckGlobalSubpipe.main(new String[0]));
		assertEquals("2", value("SELECT global3 FROM PipeSmells WHERE id = ?", "p1"));
		assertEquals("1", value("SELECT global3 FROM PipeSmells WHERE id = ?", "p2"));
		assertEquals("0", value("SELECT global3 FROM PipeSmells WHERE id = ?", "p4"));
	}

	@Test
	public void correlationIsWrittenForProlificAuthors() throws Exception {
		// The file is deleted first, so the file read below comes from this run.
		new File("correlation10.csv").delete();
		for (int i = 1; i <= 4; i++) {
			storePipe("p" + i, "ann", sortThenFilter("http://a.example/"));
			// clones i, favorited 2i and wires 5-i are exact linear functions of i. Each
			// coefficient between them is therefore 1 or -1, as the clones and wires rows expect.
			sql("UPDATE Pipes SET clones = ?, favorited = ?, wires = ?, hardparams = 0 WHERE id = ?", i, i * 2, 5 - i, "p" + i);
			sql("INSERT INTO PipeSmells (id) VALUES (?)", "p" + i);
		}
		// bob, with 3 and no pipes, must be left out of the file, while ann, with 10 and four
		// pipes, is written.
		sql("INSERT INTO AuthorsFSE10 VALUES (?, 10), (?, 3)", "ann", "bob");
		out(() -> CalculateCorrelation.main(new String[0]));
		String csv = read("correlation10.csv");
		assertTrue(csv.startsWith("Author: ann\nNum Rows: 4\nPearson's Correlation\n"), csv);
		assertTrue(csv.contains("\nclones, 1.0000, 1.0000, \n"), csv);
		assertTrue(csv.contains("\nwires, -1.0000, -1.0000, \n"), csv);
		assertTrue(!csv.contains("bob"));
	}

	@Test
	public void websiteTableLinksEveryPipe() throws Exception {
		// The file is deleted first, so a table left by an earlier run can't satisfy the checks.
		new File("outtable3.txt").delete();
		for (int i = 1; i <= 4; i++)
			storePipe("p" + i, "ann", sortThenFilter("http://a.example/"));
		out(() -> MakeWebsite.main(new String[0]));
		String html = read("outtable3.txt");
		for (int i = 1; i <= 4; i++)
			assertTrue(html.contains("<a href=\"http://pipes.yahoo.com/pipes/pipe.info?_id=p" + i + "\">p" + i + "</a>"), html);
	}
}
