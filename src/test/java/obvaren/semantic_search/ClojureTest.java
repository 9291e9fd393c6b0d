/*
 * Loads semantic-search.test-util, takes its list of test vars and wraps each var as a JUnit
 * dynamic test named after it, which passes when that namespace's failures function returns
 * nothing for the var.
 */
package obvaren.semantic_search;

import clojure.java.api.Clojure;
import clojure.lang.IFn;
import clojure.lang.RT;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

import java.util.Collection;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Runs each clojure.test test under src/test/clojure as a JUnit test of its own. */
class ClojureTest {
   @TestFactory
   Stream<DynamicTest> clojureTests() {
      Clojure.var("clojure.core", "require").invoke(Clojure.read("semantic-search.test-util"));
      IFn failures = Clojure.var("semantic-search.test-util", "failures");
      Collection<?> tests = (Collection<?>)Clojure.var("semantic-search.test-util", "test-vars").invoke();
      return tests.stream().map(test -> DynamicTest.dynamicTest(test.toString(), () -> {
         Object problems = failures.invoke(test);
         // RT.count counts nil as 0, so a nil result also passes; on failure the message prints
         // whatever came back.
         assertEquals(0, RT.count(problems), String.valueOf(problems));
      }));
   }
}
