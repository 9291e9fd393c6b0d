/*
 * Loads a namespace that defines no vars: it switches into the namespace, runs its loading step
 * and, unless the namespace is clojure.core, runs a setup function inside an STM transaction.
 */
package obvaren.semantic_search;

import clojure.lang.AFn;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.LockingTransaction;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Util;
import clojure.lang.Var;


public class init__init {
   public static Var inNsVar;
   public static AFn initNs;
   public static AFn clojureCoreSym;

   public static void __init0() {
      inNsVar = (Var)RT.var("clojure.core", "in-ns");
      initNs = Symbol.intern(null, "metabase-enterprise.semantic-search.init");
      clojureCoreSym = Symbol.intern(null, "clojure.core");
   }

   public static void load() {
      try {
         ((IFn)inNsVar.getRawRoot()).invoke(initNs);
         new init$loading__6814__auto____122607().invoke();
         // The transactional step is skipped only for clojure.core.
         if(!((Symbol)initNs).equals(clojureCoreSym)) {
            LockingTransaction.runInTransaction(new init$fn__122609());
         }

      } catch (Throwable thrown) {
         throw Util.sneakyThrow(thrown);
      }
   }

   static {
      __init0();
      // Bindings pushed here are popped in the finally below even if load throws, so this thread's
      // binding stack stays balanced.
      Compiler.pushNSandLoader(RT.classForName("obvaren.semantic_search.init__init").getClassLoader());

      try {
         load();
      } finally {
         Var.popThreadBindings();
      }

   }
}
