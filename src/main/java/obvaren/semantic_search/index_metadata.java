/*
 * Keeps the Postgres bookkeeping for semantic-search indexes in three tables named by an
 * index-metadata map: metadata rows, a control table whose active_id points at the active index,
 * and a gate table. Setup runs create-tables-if-not-exists!, which creates the three tables and
 * then seeds control row id 1. To add an index, a caller picks a free table name with
 * create-new-index-spec, records it with record-new-index-table!, and points the control row at it
 * with activate-index!. Readers get the active index through get-active-index-state, or the newest
 * one for an embedding model through find-compatible-index!. Functions call each other through
 * their vars, so each call sees the var's current root.
 */
package obvaren.semantic_search;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import static obvaren.semantic_search.support.*;

final class index_metadata$loading__6814__auto____114891 extends AFunction {
   public Object invoke() {
      // Requires clojure.java.jdbc, whose vars the query and execute helpers call, before any
      // function here runs; no sibling namespaces are loaded.
      return load(this, new String[]{"clojure.java.jdbc"});
   }
}

final class index_metadata$fn__114893 extends AFunction {
   public Object invoke() {
      return register(INDEX_METADATA);
   }
}

final class index_metadata$qualify_index extends AFunction {
   public Object invoke(Object index, Object index_metadata) {
      // The qualifier is a format string with the table name as its one argument, e.g. qualifier
      // "search_%s" and table "t1" give "search_t1".
      return RT.assoc(index, TABLE_NAME, String.format((String)RT.get(index_metadata, INDEX_TABLE_QUALIFIER), RT.get(index, TABLE_NAME)));
   }
}

final class index_metadata$create_index_metadata_table_if_not_exists_sql extends AFunction {
   public Object invoke(Object index_metadata) {
      // Each of the three table builders reads its column list from schema-0 under its own key and
      // takes the table name from the index-metadata map.
      return createTableSql(index_metadata, METADATA_TABLE_NAME, METADATA);
   }
}

final class index_metadata$create_control_table_if_not_exists_sql extends AFunction {
   public Object invoke(Object index_metadata) {
      return createTableSql(index_metadata, CONTROL_TABLE_NAME, CONTROL);
   }
}

final class index_metadata$create_gate_table_if_not_exists_sql extends AFunction {
   public Object invoke(Object index_metadata) {
      return createTableSql(index_metadata, GATE_TABLE_NAME, GATE);
   }
}

final class index_metadata$ensure_control_row_exists_BANG_ extends AFunction {
   public Object invoke(Object pgvector, Object index_metadata) {
      // ON CONFLICT DO NOTHING makes re-runs harmless: a second call leaves the existing row, with
      // its version and active_id, as it was.
      return execute(pgvector, "INSERT INTO " + RT.get(index_metadata, CONTROL_TABLE_NAME) + " (id, version) VALUES (?, ?) ON CONFLICT DO NOTHING",
         1L, RT.get(index_metadata, VERSION));
   }
}

final class index_metadata$create_tables_if_not_exists_BANG_ extends AFunction {
   static final Var METADATA_SQL = RT.var(INDEX_METADATA, "create-index-metadata-table-if-not-exists-sql");
   static final Var CONTROL_SQL = RT.var(INDEX_METADATA, "create-control-table-if-not-exists-sql");
   static final Var GATE_SQL = RT.var(INDEX_METADATA, "create-gate-table-if-not-exists-sql");
   static final Var ENSURE_CONTROL_ROW = RT.var(INDEX_METADATA, "ensure-control-row-exists!");

   public Object invoke(Object pgvector, Object index_metadata) {
      // The metadata, control and gate tables are created in that order, and the control row is
      // seeded only after its table exists.
      for(Var sql : new Var[]{METADATA_SQL, CONTROL_SQL, GATE_SQL}) {
         execute(pgvector, ((IFn)sql.getRawRoot()).invoke(index_metadata));
      }
      return ((IFn)ENSURE_CONTROL_ROW.getRawRoot()).invoke(pgvector, index_metadata);
   }
}

final class index_metadata$drop_tables_if_exists_BANG_ extends AFunction {
   public Object invoke(Object pgvector, Object index_metadata) {
      // One statement drops all three bookkeeping tables; the index tables listed in the metadata
      // table are not dropped here.
      return execute(pgvector, "DROP TABLE IF EXISTS " + RT.get(index_metadata, METADATA_TABLE_NAME) + ", "
         + RT.get(index_metadata, CONTROL_TABLE_NAME) + ", " + RT.get(index_metadata, GATE_TABLE_NAME));
   }
}

final class index_metadata$row__GT_index extends AFunction {
   public Object invoke(Object row) {
      // Maps snake_case column keys back to the index map's shape: provider, model_name and
      // vector_dimensions nest under :embedding-model, and index_version becomes :version.
      return RT.map(EMBEDDING_MODEL, RT.map(PROVIDER, RT.get(row, PROVIDER), MODEL_NAME, RT.get(row, MODEL_NAME_COLUMN),
            VECTOR_DIMENSIONS, RT.get(row, VECTOR_DIMENSIONS_COLUMN)),
         TABLE_NAME, RT.get(row, TABLE_NAME_COLUMN), VERSION, RT.get(row, INDEX_VERSION));
   }
}

final class index_metadata$index_table_exists_QMARK_ extends AFunction {
   public Object invoke(Object pgvector, Object index) {
      // to_regclass gives NULL rather than an error for a missing relation, so the single row's
      // :present is true or false.
      return RT.get(RT.first(query(pgvector, "SELECT to_regclass(?) IS NOT NULL AS present", RT.get(index, TABLE_NAME))), PRESENT);
   }
}

final class index_metadata$control_and_metadata_tables_exist_QMARK_ extends AFunction {
   static final Var INDEX_TABLE_EXISTS_Q = RT.var(INDEX_METADATA, "index-table-exists?");

   public Object invoke(Object pgvector, Object index_metadata) {
      IFn exists = (IFn)INDEX_TABLE_EXISTS_Q.getRawRoot();
      // The && short-circuits, so the metadata table is checked only when the control table
      // exists.
      return RT.booleanCast(exists.invoke(pgvector, RT.map(TABLE_NAME, RT.get(index_metadata, CONTROL_TABLE_NAME))))
         && RT.booleanCast(exists.invoke(pgvector, RT.map(TABLE_NAME, RT.get(index_metadata, METADATA_TABLE_NAME))));
   }
}

final class index_metadata$get_active_index_state extends AFunction {
   static final Var TABLES_EXIST = RT.var(INDEX_METADATA, "control-and-metadata-tables-exist?");
   static final Var ROW_TO_INDEX = RT.var(INDEX_METADATA, "row->index");

   public Object invoke(Object pgvector, Object index_metadata) {
      // Without the tables the join below would fail, so a fresh database yields null instead of
      // an error.
      if(!RT.booleanCast(((IFn)TABLES_EXIST.getRawRoot()).invoke(pgvector, index_metadata))) {
         return null;
      }
      // Only the first joined row is used; the result is null when active_id is unset or matches
      // no metadata row.
      Object row = RT.first(query(pgvector, "SELECT m.* FROM " + RT.get(index_metadata, METADATA_TABLE_NAME) + " m JOIN "
         + RT.get(index_metadata, CONTROL_TABLE_NAME) + " c ON c.active_id = m.id"));
      return row == null ? null : RT.map(INDEX, ((IFn)ROW_TO_INDEX.getRawRoot()).invoke(row), METADATA_ROW, row);
   }
}

final class index_metadata$activate_index_BANG_ extends AFunction {
   public Object invoke(Object pgvector, Object index_metadata, Object index_id) {
      return execute(pgvector, "UPDATE " + RT.get(index_metadata, CONTROL_TABLE_NAME) + " SET active_id = ?, active_updated_at = now()", index_id);
   }
}

final class index_metadata$find_compatible_index_BANG_ extends AFunction {
   static final Var ROW_TO_INDEX = RT.var(INDEX_METADATA, "row->index");
   static final Var INDEX_TABLE_EXISTS_Q = RT.var(INDEX_METADATA, "index-table-exists?");

   public Object invoke(Object pgvector, Object index_metadata, Object embedding_model) {
      // Picks the newest recorded index (highest id) for the exact provider, model name and
      // dimension triple; null when none was recorded.
      Object row = RT.first(query(pgvector, "SELECT * FROM " + RT.get(index_metadata, METADATA_TABLE_NAME)
            + " WHERE provider = ? AND model_name = ? AND vector_dimensions = ? ORDER BY id DESC LIMIT 1",
         RT.get(embedding_model, PROVIDER), RT.get(embedding_model, MODEL_NAME), RT.get(embedding_model, VECTOR_DIMENSIONS)));
      if(row == null) {
         return null;
      }
      Object index = ((IFn)ROW_TO_INDEX.getRawRoot()).invoke(row);
      // If the control table has no row, activeId is null and :active below comes out false.
      Object activeId = RT.get(RT.first(query(pgvector, "SELECT active_id FROM " + RT.get(index_metadata, CONTROL_TABLE_NAME))), ACTIVE_ID);
      // :index-table-exists is reported separately, so a caller can recreate a table whose
      // metadata row outlived it.
      return RT.map(INDEX, index, METADATA_ROW, row, INDEX_TABLE_EXISTS, ((IFn)INDEX_TABLE_EXISTS_Q.getRawRoot()).invoke(pgvector, index),
         ACTIVE, Util.equiv(activeId, RT.get(row, ID)));
   }
}

final class index_metadata$create_new_index_spec extends AFunction {
   static final Var QUALIFY_INDEX = RT.var(INDEX_METADATA, "qualify-index");

   public Object invoke(Object pgvector, Object index_metadata, Object embedding_model) {
      Object spec = newIndex(embedding_model);
      // Tries the bare name first, then name_2, name_3 and so on, returning the first whose
      // qualified form has no metadata row.
      for(int n = 1; ; n++) {
         Object tableName = n == 1 ? RT.get(spec, TABLE_NAME) : RT.get(spec, TABLE_NAME) + "_" + n;
         // Each candidate is qualified before the lookup because the metadata table stores
         // qualified names; e.g. for bare name "t", the second try checks the qualified form of
         // "t_2".
         Object index = ((IFn)QUALIFY_INDEX.getRawRoot()).invoke(RT.assoc(spec, TABLE_NAME, tableName), index_metadata);
         if(RT.seq(query(pgvector, "SELECT id FROM " + RT.get(index_metadata, METADATA_TABLE_NAME) + " WHERE table_name = ?",
               RT.get(index, TABLE_NAME))) == null) {
            return index;
         }
      }
   }
}

final class index_metadata$record_new_index_table_BANG_ extends AFunction {
   public Object invoke(Object pgvector, Object index_metadata, Object index) {
      Object model = RT.get(index, EMBEDDING_MODEL);
      // RETURNING id gives the new row's generated id, which callers pass to activate-index!;
      // index_created_at comes from the database clock.
      return RT.get(RT.first(query(pgvector, "INSERT INTO " + RT.get(index_metadata, METADATA_TABLE_NAME)
            + " (provider, model_name, vector_dimensions, table_name, index_version, index_created_at) VALUES (?, ?, ?, ?, ?, now()) RETURNING id",
         RT.get(model, PROVIDER), RT.get(model, MODEL_NAME), RT.get(model, VECTOR_DIMENSIONS), RT.get(index, TABLE_NAME), RT.get(index, VERSION))), ID);
   }
}
