/*
 * Runs the api-routes core namespace's load steps. The first function refers clojure.core with
 * this class's loader bound. The second adds the namespace symbol to *loaded-libs*. The third
 * forces the semantic-search init class to load.
 */
package metabase.api_routes;

import clojure.lang.AFunction;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

final class core$loading__6814__auto____142115 extends AFunction {
   static final Var REFER = RT.var("clojure.core", "refer");

   public Object invoke() {
      // Binding Compiler.LOADER to this class's loader lets code loaded during refer resolve
      // classes from the same loader. The finally pops it, so the binding never outlives this
      // call.
      Var.pushThreadBindings(RT.mapUniqueKeys(Compiler.LOADER, getClass().getClassLoader()));
      try {
         return ((IFn)REFER.getRawRoot()).invoke(Symbol.intern(null, "clojure.core"));
      } finally {
         Var.popThreadBindings();
      }
   }
}

final class core$fn__142117 extends AFunction {
   static final Var COMMUTE = RT.var("clojure.core", "commute");
   static final Var LOADED_LIBS = RT.var("clojure.core", "*loaded-libs*");
   static final Var CONJ = RT.var("clojure.core", "conj");

   public Object invoke() {
      // Conj-ing the symbol into *loaded-libs* makes a later require of this namespace skip
      // loading it.
      return ((IFn)COMMUTE.getRawRoot()).invoke(LOADED_LIBS.get(), CONJ.getRawRoot(), Symbol.intern(null, "metabase.api-routes.core"));
   }
}

/** Loads the semantic-search module through its init namespace. */
final class core$fn__142119 extends AFunction {
   public Object invoke() {
      return RT.classForName("obvaren.semantic_search.init__init");
   }
}
