/*
 * Checks single rules of the decoder, the refactorings and the smell checks on small pipes built
 * with the Jobs helpers, grouped into three nested classes. Most cases go through analyzer, so
 * they see the pipe the refactorings work on. The Smelling cases decode the pipe and call
 * Utils.buildGraph themselves, as the smell jobs do. Several expectations hinge on the order of
 * the module map.
 */
package src;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static src.Jobs.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import conf.Pattern;

/** The rules the decoder, the refactorings and the smell checks rest on. */
public class SlipsTest {

	/**
	 * OUT wires the feed straight to the output; FEED is that single-URL fetch, sw-1.
	 */
	static final String OUT = "sw-1>_OUTPUT";
	static final String FEED = fetch("sw-1", "http://a.example/feed.xml");

	/**
	 * Builds one text parameter; the single quotes become double quotes once pipe runs json.
	 */
	static String text(String value) {
		return "{'type':'text','value':'" + value + "'}";
	}

	/**
	 * embed is appended as is, so pass "" for a loop without an embed, or a fragment starting with
	 * a comma.
	 */
	static String loop(String id, String embed) {
		return mod(id, "loop", "{'assign_to':" + text("loop") + ",'emit_part':" + text("all") + ",'mode':" + text("EMIT")
				+ ",'with':" + text("") + ",'assign_part':" + text("all") + embed + "}");
	}

	/** The pipe as the refactorings see it: decoded, cloned and its graph built. */
	static Analyzer analyzer(String pipe) {
		return new Analyzer(pipe, true, "x");
	}

	/**
	 * Decoding keeps every part and module that the encoder, the URL lists and the pattern matcher
	 * later read.
	 */
	@Nested
	public class Decoding {

		@Test
		public void aSingleRuleKeepsItsPartNames() {
			// RULE is given as one object, not an array.
			String rule = "{'field':" + text("title") + ",'match':" + text("a") + ",'replace':" + text("b") + "}";
			PipesConfiguration pc = JSONDecoder.decodeString(pipe("sw-1>sw-2 sw-2>_OUTPUT", FEED, mod("sw-2", "regex", "{'RULE':" + rule + "}")));
			JSONObject encoded = JSONEncoder.encodePipes(pc, false);
			// The encoded rule must keep its field part, and a rule with a filled field is not
			// flagged.
			assertTrue(encoded.toString().contains(json("'field':{'type':'text','value':'title'}")), encoded.toString());
			assertFalse(Smells.checkRegexRename(pc.get("sw-2")));
		}

		@Test
		public void aLoopWithoutEmbedIsRemovedByRefactoringFive() {
			// The loop has no embed and is wired only into the output's _OTHER terminal.
			Analyzer a = analyzer(pipe(OUT + " sw-2>_OUTPUT:_OTHER", FEED, loop("sw-2", "")));
			// The first count from refactoring 5 must be positive, and the loop must be gone from
			// the result.
			assertTrue(a.runOne(5, false).get(0) > 0);
			assertEquals(null, a.getCookedPC().get("sw-2"));
		}

		@Test
		public void urlBuilderParamsAreNamedByKey() {
			// The builder feeds sw-1's URL terminal and has one key and value parameter.
			PipesConfiguration pc = JSONDecoder.decodeString(pipe("sw-2>sw-1:URL sw-1>_OUTPUT", FEED,
					mod("sw-2", "urlbuilder", "{'BASE':" + text("http://s.example/find") + ",'PATH':[],'PARAM':[{'key':" + text("q")
							+ ",'value':" + text("java") + "}]}")));
			// The URL is the base followed by ?q=java, both from the builder alone and in the
			// pipe's collected URLs after populateUrls.
			assertEquals("[http://s.example/find?q=java]", Utils.getUrlsFromMod(pc.get("sw-2")).toString());
			pc.populateUrls();
			assertTrue(pc.getUrls().contains("http://s.example/find?q=java"), pc.getUrls().toString());
		}

		@Test
		public void emptyConfsAreDecoded() {
			PipesConfiguration pc = JSONDecoder.decodeString(pipe("sw-2>sw-1:URL " + OUT, FEED, mod("sw-2", "textinput", "{}"), mod("sw-3", "truncate", "{}")));
			// The count includes _OUTPUT, the feed and both empty-conf modules, among them the
			// unwired truncate.
			assertEquals(4, pc.getModules().size());
		}

		@Test
		public void prettyPostReadsFieldsAfterArraysAndEscapedQuotes() {
			String x = ",'X':" + text("y") + "}";
			// Each conf has a field after its array. The regex key holds a backslash-escaped
			// quote, which after json becomes an escaped double quote inside a JSON key.
			String pipe = pipe("sw-1>sw-2 sw-2>sw-3 sw-3>sw-4 sw-4>_OUTPUT", mod("sw-1", "fetch", "{'URL':[{'type':'url','value':'http://a.example/'}]" + x),
					mod("sw-2", "sort", SORT.replace("]}", "]" + x)), mod("sw-3", "filter", FILTER.replace("]}", "]" + x)),
					mod("sw-4", "regex", "{'RULE':[{'fi\\'eld':" + text("t") + ",'match':" + text("a") + ",'replace':" + text("b") + "}]}"));
			// The decode runs under a 30-second preemptive timeout, so a parser that loops fails
			// the test instead of hanging; the five modules include _OUTPUT.
			PipesConfiguration pc = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> PipesIO.decodePrettyPOST(pipe));
			assertEquals(5, pc.getModules().size());
		}

		@Test
		public void aSecondProfileCountsTheSame() {
			PipesConfiguration pc = analyzer(pipe(OUT + " sw-2>_OUTPUT:_OTHER", FEED, mod("sw-2", "pipe:abc", "{}"))).getCookedPC();
			String first = pc.printProfile(0);
			// A second profile must print the same text, so printing changes no counts.
			assertEquals(first, pc.printProfile(0));
			assertEquals(1, pc.getSubpipes());
			// pipe:abc is the one subpipe, and the two wires into _OUTPUT fit the fan-out of 2.
			assertEquals(2, pc.getTotalFanOut());
		}

		@Test
		public void clonedLoopsStillMatchByInterior() {
			// The two loops embed fetches of the same URL under different ids, sw-4 and sw-5.
			PipesConfiguration pc = analyzer(pipe("sw-2>_OUTPUT sw-3>_OUTPUT", FEED,
					loop("sw-2", ",'embed':{'type':'module','value':" + fetch("sw-4", "http://a.example/") + "}"),
					loop("sw-3", ",'embed':{'type':'module','value':" + fetch("sw-5", "http://a.example/") + "}"))).getCookedPC();
			Vector<Module> one = new Vector<Module>(), other = new Vector<Module>();
			one.add(pc.get("sw-2"));
			other.add(pc.get("sw-3"));
			// Each loop, taken as a one-module pattern, must match the other after cloning, by
			// what it holds rather than by id.
			assertTrue(new Pattern(one).doesPatternMatch(other, pc, false));
		}
	}

	/**
	 * Refactorings checks what single transformations change and the counts they return.
	 */
	@Nested
	public class Refactorings {

		@Test
		public void aTextOnlyStrconcatIntoAnEmptySubpipeChangesNothing() {
			String strconcat = mod("sw-2", "strconcat", "{'part':[" + text("a") + "," + text("b") + "]}");
			String urlbuilder = mod("sw-3", "urlbuilder", "{'BASE':" + text("http://s.example/") + "}");
			// Text-only parts go to the subpipe's q terminal and a builder to its u terminal;
			// refactoring 2 must report 0.
			Analyzer a = analyzer(pipe("sw-2>sw-4:q sw-3>sw-4:u sw-4>_OUTPUT", strconcat, urlbuilder, mod("sw-4", "pipe:abc", "{}")));
			assertEquals(0, a.runOne(2, false).get(0));
		}

		@Test
		public void foreachAnnotateBecomesALoopAssigningToItsKey() {
			// A foreachannotate with key loc and an embedded fetch.
			Analyzer a = analyzer(pipe("sw-1>sw-2 sw-2>_OUTPUT", FEED, mod("sw-2", "foreachannotate", "{'MODE':" + text("EMIT")
					+ ",'key':" + text("loc") + ",'embed':{'type':'module','value':" + fetch("sw-3", "http://b.example/") + "}}")));
			assertEquals(1, a.runOne(7, false).get(0));
			String encoded = JSONEncoder.encodePipes(a.getCookedPC(), false).toString();
			// Refactoring 7 turns it into a loop whose assign_to holds loc.
			assertTrue(encoded.contains(json("'assign_to':{'type':'text','value':'loc'}")), encoded);
		}

		@Test
		public void aBlankOperatorFedTwiceIsRemoved() {
			// A truncate with a blank count fed by two fetches is removed by refactoring 5, with a
			// count of 1.
			Analyzer a = analyzer(pipe("sw-1>sw-2 sw-3>sw-2 sw-2>_OUTPUT", FEED, fetch("sw-3", "http://b.example/"),
					mod("sw-2", "truncate", "{'count':" + text("") + "}")));
			assertEquals(1, a.runOne(5, false).get(0));
			assertEquals(null, a.getCookedPC().get("sw-2"));
		}

		@Test
		public void truncateCountsShareABuilderAfterASingleCount() {
			// sw-3 comes first in the module map
			Analyzer a = analyzer(pipe("sw-1>sw-2 sw-2>sw-3 sw-3>sw-4 sw-4>_OUTPUT", FEED, mod("sw-2", "truncate", "{'count':" + text("5") + "}"),
					mod("sw-3", "truncate", "{'count':" + text("3") + "}"), mod("sw-4", "truncate", "{'count':" + text("5") + "}")));
			// Counts 5, 3 and 5; one abstraction is expected.
			assertEquals(1, new Transformations(a.getCookedPC(), false).abstractTruncateValues());
		}

		@Test
		public void aSourcelessOperatorDoesNotEndTheSearchForRepeats() {
			// sw-7, without a source, comes first in the module map
			Analyzer a = analyzer(pipe("sw-1>sw-4 sw-4>sw-5 sw-5>sw-6 sw-6>_OUTPUT sw-7>_OUTPUT:_OTHER", FEED, mod("sw-7", "sort", SORT),
					mod("sw-4", "sort", SORT), mod("sw-5", "truncate", "{'count':" + text("3") + "}"), mod("sw-6", "sort", SORT)));
			// Only sw-4, the first of two sorts around a truncate, is removed, giving a count of
			// 1.
			assertEquals(1, new Transformations(a.getCookedPC(), false).opOtherOp(new String[] {"sort"}));
			assertEquals(null, a.getCookedPC().get("sw-4"));
		}

		@Test
		public void swayingModulesCountOnceEach() {
			// sw-2 and sw-3 never reach the output; each is counted once, for a total of 2.
			Analyzer a = analyzer(pipe(OUT + " sw-2>sw-3", FEED, mod("sw-2", "sort", SORT), mod("sw-3", "truncate", "{'count':" + text("5") + "}")));
			Transformations t = new Transformations(a.getCookedPC(), false);
			assertEquals(2, t.removeSway());
		}

		@Test
		public void removalsOfBlankSettersAndEmptyUnionsAreCounted() {
			// One input-less union on _OTHER and a date builder with a blank DATE on sw-1's URL
			// terminal.
			Analyzer a = analyzer(pipe(OUT + " sw-2>_OUTPUT:_OTHER sw-4>sw-1:URL", FEED, mod("sw-2", "union", "{}"),
					mod("sw-4", "datebuilder", "{'DATE':" + text("") + "}")));
			Transformations t = new Transformations(a.getCookedPC(), false);
			// pushDownOther and removeUnionsNoInput each report 1.
			assertEquals(1, t.pushDownOther());
			assertEquals(1, t.removeUnionsNoInput());
			// a union without input that feeds two modules
			a = analyzer(pipe(OUT + " sw-2>sw-3 sw-2>sw-4 sw-3>_OUTPUT:_OTHER sw-4>_OUTPUT:_OTHER2", FEED, mod("sw-2", "union", "{}"),
					mod("sw-3", "sort", SORT), mod("sw-4", "sort", SORT)));
			// A union with no input that feeds two sorts is still one removal, not one per
			// consumer.
			assertEquals(1, new Transformations(a.getCookedPC(), false).removeUnionsNoInput());
		}
	}

	/**
	 * Smelling runs the smell checks on graphs with many branches, cycles, repeats and mixed blank
	 * values.
	 */
	@Nested
	public class Smelling {

		@Test
		public void manyBranchesReachingTheOutputAreConnected() {
			String wires = "sw-0>_OUTPUT";
			Vector<String> mods = new Vector<String>();
			mods.add(mod("sw-0", "union", "{}"));
			for (int i = 1; i <= 55; i++) {
				// Branch 1 enters the union by its default terminal and each later branch by
				// _OTHER followed by its number, giving 55 fetch-and-truncate branches in all.
				wires += " f" + i + ">t" + i + " t" + i + ">sw-0" + (i == 1 ? "" : ":_OTHER" + i);
				mods.add(fetch("f" + i, "http://a.example/" + i));
				mods.add(mod("t" + i, "truncate", "{'count':" + text("5") + "}"));
			}
			PipesConfiguration pc = analyzer(pipe(wires, mods.toArray(new String[0]))).getCookedPC();
			// Every branch reaches the output through the union, so none is flagged as
			// disconnected.
			assertEquals(0, Smells.checkForDisconnected("x", pc));
		}

		@Test
		public void aWireCycleEndsTheWalk() {
			// graph built as the smell jobs build it; the refactorings take no cycles
			PipesConfiguration pc = JSONDecoder.decodeString(pipe(OUT + " sw-2>_OUTPUT:_OTHER sw-2>sw-3 sw-3>sw-2", FEED, mod("sw-2", "sort", SORT), mod("sw-3", "sort", SORT)));
			Utils.buildGraph(pc);
			// sw-2 and sw-3 wire into each other, and each check must still return. The checkSway
			// result is not asserted; the call must only end.
			assertEquals(0, Smells.checkForDisconnected("x", pc));
			Smells.checkSway("x", pc);
			assertEquals(0, Smells.checkDangling("x", pc));
		}

		@Test
		public void aRunOfThreeSortsIsCountedOnce() throws Exception {
			// sw-3 comes first in the module map, then sw-4
			PipesConfiguration pc = JSONDecoder.decodeString(pipe("sw-1>sw-3 sw-3>sw-4 sw-4>sw-2 sw-2>_OUTPUT", FEED,
					mod("sw-3", "sort", SORT), mod("sw-4", "sort", SORT), mod("sw-2", "sort", SORT)));
			Utils.buildGraph(pc);
			// orders is a private static map that keeps its entries across calls, so it is cleared
			// before detectPatterns runs.
			Field f = CheckOrderOfOperations.class.getDeclaredField("orders");
			f.setAccessible(true);
			Map<?, ?> orders = (Map<?, ?>) f.get(null);
			orders.clear();
			CheckOrderOfOperations.detectPatterns(pc, false, false);
			// The three sorts in a row are recorded once.
			assertEquals("{sort=1}", orders.toString());
		}

		@Test
		public void everySiteOfASearchIsTested() {
			// The blank site is placed first, then last; either way a filled site means not all
			// pairs are blank.
			for (String sites : new String[] {"[" + text("a.example") + "," + text("") + "]", "[" + text("") + "," + text("a.example") + "]"}) {
				PipesConfiguration pc = JSONDecoder.decodeString(pipe("sw-2>_OUTPUT", mod("sw-2", "ysearch", "{'query':" + text("q") + ",'site':" + sites + "}")));
				assertFalse(Smells.checkManyParamValuePairAllBlank(pc.get("sw-2")), sites);
			}
		}

		@Test
		public void eachRenameRuleIsJudgedOnItsOwn() {
			String blank = "{'field':" + text("") + ",'op':" + text("copy") + ",'newval':" + text("") + "}";
			// The filled rule names its field by subkey instead of value.
			String filled = "{'field':{'type':'text','subkey':'title'},'op':" + text("copy") + ",'newval':" + text("name") + "}";
			PipesConfiguration pc = JSONDecoder.decodeString(pipe("sw-2>_OUTPUT", mod("sw-2", "rename", "{'RULE':[" + blank + "," + filled + "]}")));
			// The blank first rule must not decide the result, since the second rule is filled.
			assertFalse(Smells.checkRegexRename(pc.get("sw-2")));
		}
	}
}
