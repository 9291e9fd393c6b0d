/*
 * Finds gate rows whose documents were not seen during a repair pass. with-repair-table! creates a
 * uniquely named (model, model_id) table, hands its name to the body, and drops it afterwards even
 * if the body throws. gate-updates! fills the table through populate-repair-table!.
 * find-lost-deletes lists gate entries with no matching repair row, and find-lost-deletes-by-model
 * groups them by model.
 */
package obvaren.semantic_search;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.PersistentArrayMap;
import clojure.lang.PersistentVector;
import clojure.lang.RT;
import clojure.lang.Var;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static obvaren.semantic_search.support.*;

final class repair$loading__6814__auto____115127 extends AFunction {
   public Object invoke() {
      return load(this, new String[]{"clojure.java.jdbc"});
   }
}

final class repair$fn__115129 extends AFunction {
   public Object invoke() {
      return register(REPAIR);
   }
}

final class repair$repair_table_name extends AFunction {
   public Object invoke() {
      // Milliseconds plus the first eight hex characters of a random UUID keep concurrent passes
      // from sharing a table name.
      return "repair_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
   }
}

final class repair$create_repair_table_BANG_ extends AFunction {
   public Object invoke(Object pgvector, Object repair_table_name) {
      // Plain CREATE TABLE without IF NOT EXISTS, so a name clash fails instead of reusing another
      // pass's table.
      return execute(pgvector, "CREATE TABLE " + repair_table_name + " (model text NOT NULL, model_id text NOT NULL, PRIMARY KEY (model, model_id))");
   }
}

final class repair$drop_repair_table_BANG_ extends AFunction {
   public Object invoke(Object pgvector, Object repair_table_name) {
      return execute(pgvector, "DROP TABLE IF EXISTS " + repair_table_name);
   }
}

final class repair$with_repair_table_BANG_ extends AFunction {
   static final Var REPAIR_TABLE_NAME = RT.var(REPAIR, "repair-table-name");
   static final Var CREATE_REPAIR_TABLE = RT.var(REPAIR, "create-repair-table!");
   static final Var DROP_REPAIR_TABLE = RT.var(REPAIR, "drop-repair-table!");

   public Object invoke(Object pgvector, Object f) {
      Object name = ((IFn)REPAIR_TABLE_NAME.getRawRoot()).invoke();
      ((IFn)CREATE_REPAIR_TABLE.getRawRoot()).invoke(pgvector, name);
      try {
         return ((IFn)f).invoke(name);
      } finally {
         ((IFn)DROP_REPAIR_TABLE.getRawRoot()).invoke(pgvector, name);
      }
   }
}

final class repair$populate_repair_table_BANG_ extends AFunction {
   public Object invoke(Object pgvector, Object repair_table_name, Object documents) {
      List<Object> rows = new ArrayList<>();
      for(Object doc : items(documents)) {
         rows.add(RT.vector(RT.get(doc, MODEL), String.valueOf(RT.get(doc, ID))));
      }
      // The primary key plus ON CONFLICT DO NOTHING lets the same document be noted more than once
      // without error.
      return executeBatch(pgvector, "INSERT INTO " + repair_table_name + " (model, model_id) VALUES (?, ?) ON CONFLICT DO NOTHING", rows);
   }
}

final class repair$find_lost_deletes extends AFunction {
   public Object invoke(Object pgvector, Object gate_table_name, Object repair_table_name) {
      // Anti-join: a gate row is listed only if no repair row has the same model and model_id;
      // sorting keeps the output order stable.
      return query(pgvector, "SELECT g.model, g.model_id FROM " + gate_table_name + " g WHERE NOT EXISTS (SELECT 1 FROM "
         + repair_table_name + " r WHERE r.model = g.model AND r.model_id = g.model_id) ORDER BY g.model, g.model_id");
   }
}

final class repair$find_lost_deletes_by_model extends AFunction {
   static final Var FIND_LOST_DELETES = RT.var(REPAIR, "find-lost-deletes");

   public Object invoke(Object pgvector, Object gate_table_name, Object repair_table_name) {
      Object byModel = PersistentArrayMap.EMPTY;
      for(ISeq s = RT.seq(((IFn)FIND_LOST_DELETES.getRawRoot()).invoke(pgvector, gate_table_name, repair_table_name)); s != null; s = s.next()) {
         Object model = RT.get(s.first(), MODEL);
         // Builds a map from model to a vector of model_ids in query order, e.g. rows (a,1),
         // (a,2), (b,9) give {a [1 2], b [9]}.
         byModel = RT.assoc(byModel, model, RT.conj((PersistentVector)RT.get(byModel, model, PersistentVector.EMPTY), RT.get(s.first(), MODEL_ID)));
      }
      return byModel;
   }
}
