/*
 * Loads the pgvector-api and repair namespaces, then adds a namespace symbol to *loaded-libs*.
 */
package obvaren.semantic_search;

import clojure.lang.AFunction;

import static obvaren.semantic_search.support.*;

final class init$loading__6814__auto____122607 extends AFunction {
   public Object invoke() {
      return load(this, new String[0], "pgvector_api", "repair");
   }
}

final class init$fn__122609 extends AFunction {
   public Object invoke() {
      return register("metabase-enterprise.semantic-search.init");
   }
}
