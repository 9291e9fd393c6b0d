/*
 * Provides the public operations on semantic-search indexes stored in Postgres with the vector
 * extension. init-semantic-search! creates the extension and bookkeeping tables. It then uses one
 * transaction to reuse or create an index table for an embedding model and mark it active. query,
 * index-documents! and delete-documents! each first resolve that active index and throw if there
 * is none; documents are embedded through support's embed and upserted keyed by (model, model_id).
 * gate-updates! and gate-deletes! instead write change rows to the gate table, and gate-updates!
 * can also note each document in a repair table.
 */
package obvaren.semantic_search;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.ITransientCollection;
import clojure.lang.PersistentArrayMap;
import clojure.lang.PersistentVector;
import clojure.lang.RT;
import clojure.lang.RestFn;
import clojure.lang.Var;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import static obvaren.semantic_search.support.*;

final class pgvector_api$loading__6814__auto____115205 extends AFunction {
   public Object invoke() {
      return load(this, new String[]{"clojure.java.jdbc", "clojure.data.json"}, "index_metadata", "repair");
   }
}

final class pgvector_api$fn__115207 extends AFunction {
   public Object invoke() {
      return register(PGVECTOR_API);
   }
}

final class pgvector_api$fresh_index extends RestFn {
   static final Var QUALIFY_INDEX = RT.var(INDEX_METADATA, "qualify-index");

   public int getRequiredArity() {
      return 2;
   }

   protected Object doInvoke(Object index_metadata, Object embedding_model, Object args) {
      // Options arrive as trailing keyword arguments or as one map; only :force-reset? is read.
      Object force_reset_QMARK_ = RT.get(options(args), FORCE_RESET);
      Object index = newIndex(embedding_model);
      // The flag is kept on the index map only when truthy, so a false or absent option yields the
      // same map as a plain fresh index.
      if(RT.booleanCast(force_reset_QMARK_)) {
         index = RT.assoc(index, FORCE_RESET, force_reset_QMARK_);
      }
      return ((IFn)QUALIFY_INDEX.getRawRoot()).invoke(index, index_metadata);
   }
}

final class pgvector_api$initialize_index_BANG_ extends AFunction {
   static final Var FIND_COMPATIBLE_INDEX = RT.var(INDEX_METADATA, "find-compatible-index!");
   static final Var FRESH_INDEX = RT.var(PGVECTOR_API, "fresh-index");
   static final Var RECORD_NEW_INDEX_TABLE = RT.var(INDEX_METADATA, "record-new-index-table!");
   static final Var ACTIVATE_INDEX = RT.var(INDEX_METADATA, "activate-index!");

   public Object invoke(Object tx, Object index_metadata, Object embedding_model, Object opts) {
      // Reuse comes first: a compatible recorded index keeps its table name and metadata row, and
      // fresh-index is called only when none exists.
      Object compatible = ((IFn)FIND_COMPATIBLE_INDEX.getRawRoot()).invoke(tx, index_metadata, embedding_model);
      Object forceReset = RT.get(opts, FORCE_RESET);
      Object index = compatible != null ? RT.get(compatible, INDEX)
         : ((IFn)FRESH_INDEX.getRawRoot()).invoke(index_metadata, embedding_model, FORCE_RESET, forceReset);
      // With force-reset the index table is dropped before the CREATE below, so it comes back
      // empty; without it, CREATE IF NOT EXISTS keeps existing rows.
      if(RT.booleanCast(forceReset)) {
         execute(tx, "DROP TABLE IF EXISTS " + RT.get(index, TABLE_NAME));
      }
      execute(tx, createIndexTableSql(index));
      // A reused index keeps its existing metadata id, so repeated inits for one model activate
      // the same row instead of adding one.
      Object id = compatible != null ? RT.get(RT.get(compatible, METADATA_ROW), ID)
         : ((IFn)RECORD_NEW_INDEX_TABLE.getRawRoot()).invoke(tx, index_metadata, index);
      ((IFn)ACTIVATE_INDEX.getRawRoot()).invoke(tx, index_metadata, id);
      return index;
   }
}

final class pgvector_api$init_semantic_search_BANG_ extends RestFn {
   static final Var CREATE_TABLES = RT.var(INDEX_METADATA, "create-tables-if-not-exists!");
   static final Var INITIALIZE_INDEX = RT.var(PGVECTOR_API, "initialize-index!");

   public int getRequiredArity() {
      return 3;
   }

   protected Object doInvoke(Object pgvector, Object index_metadata, Object embedding_model, Object args) {
      Object opts = options(args);
      // The extension must exist before any vector column is created; the bookkeeping tables are
      // made here, outside the transaction below.
      execute(pgvector, "CREATE EXTENSION IF NOT EXISTS vector");
      ((IFn)CREATE_TABLES.getRawRoot()).invoke(pgvector, index_metadata);
      // db-transaction* calls the function with the transaction connection, so lookup, drop,
      // create, record and activate commit or roll back together.
      return ((IFn)DB_TRANSACTION.getRawRoot()).invoke(pgvector, new AFunction() {
         public Object invoke(Object tx) {
            return ((IFn)INITIALIZE_INDEX.getRawRoot()).invoke(tx, index_metadata, embedding_model, opts);
         }
      });
   }
}

final class pgvector_api$ensure_active_index_state extends AFunction {
   static final Var GET_ACTIVE_INDEX_STATE = RT.var(INDEX_METADATA, "get-active-index-state");

   public Object invoke(Object pgvector, Object index_metadata) {
      Object state = ((IFn)GET_ACTIVE_INDEX_STATE.getRawRoot()).invoke(pgvector, index_metadata);
      // A missing active index is an error here rather than null, so every caller below can take
      // :index directly.
      if(state == null) {
         throw new ExceptionInfo("No active semantic search index: call init-semantic-search! first", PersistentArrayMap.EMPTY);
      }
      return state;
   }
}

final class pgvector_api$query extends AFunction {
   static final Var ENSURE_ACTIVE_INDEX_STATE = RT.var(PGVECTOR_API, "ensure-active-index-state");

   public Object invoke(Object pgvector, Object index_metadata, Object search_context) {
      Object index = RT.get(((IFn)ENSURE_ACTIVE_INDEX_STATE.getRawRoot()).invoke(pgvector, index_metadata), INDEX);
      // The search string is embedded on its own with the active index's model, so its vector has
      // that index's dimensions.
      Object embedding = embed(RT.get(index, EMBEDDING_MODEL), RT.vector(RT.get(search_context, SEARCH_STRING))).get(0);
      // <=> is the vector extension's distance operator: rows come nearest first, capped at
      // :limit, which defaults to 50. The embedding is passed as JSON array text and cast to
      // vector.
      Object rows = query(pgvector, "SELECT model, document::text AS document, embedding <=> ?::vector AS distance FROM "
         + RT.get(index, TABLE_NAME) + " ORDER BY distance LIMIT ?", json(embedding), RT.get(search_context, LIMIT, 50L));
      // Model filtering happens after the LIMIT, so fewer than :limit results can come back;
      // :raw-count reports the rows returned before filtering.
      Object models = RT.get(search_context, MODELS);
      ITransientCollection results = PersistentVector.EMPTY.asTransient();
      for(ISeq s = RT.seq(rows); s != null; s = s.next()) {
         Object row = s.first();
         if(models == null || RT.booleanCast(RT.contains(models, RT.get(row, MODEL)))) {
            // Score is 1 minus distance, e.g. a distance of 0.25 gives 0.75; the stored document
            // JSON is read back with keyword keys.
            results.conj(RT.assoc(readJson(RT.get(row, DOCUMENT)), SCORE, 1.0 - ((Number)RT.get(row, DISTANCE)).doubleValue()));
         }
      }
      return RT.map(RESULTS, results.persistent(), RAW_COUNT, RT.count(rows));
   }
}

final class pgvector_api$index_documents_BANG_ extends AFunction {
   static final Var ENSURE_ACTIVE_INDEX_STATE = RT.var(PGVECTOR_API, "ensure-active-index-state");

   public Object invoke(Object pgvector, Object index_metadata, Object documents) {
      Object index = RT.get(((IFn)ENSURE_ACTIVE_INDEX_STATE.getRawRoot()).invoke(pgvector, index_metadata), INDEX);
      List<Object> docs = items(documents);
      // An empty input returns 0 without calling the embedding server.
      if(docs.isEmpty()) {
         return 0L;
      }
      List<Object> texts = new ArrayList<>();
      for(Object doc : docs) {
         texts.add(RT.get(doc, SEARCHABLE_TEXT));
      }
      // One embedding request covers all texts, and the vectors come back in input order, so index
      // i pairs each document with its own vector.
      List<Object> embeddings = embed(RT.get(index, EMBEDDING_MODEL), texts);
      List<Object> rows = new ArrayList<>();
      for(int i = 0; i < docs.size(); i++) {
         Object doc = docs.get(i);
         // model_id is stored as text, so ids 7 and "7" land on the same row.
         rows.add(RT.vector(RT.get(doc, MODEL), String.valueOf(RT.get(doc, ID)), texts.get(i), json(doc), json(embeddings.get(i))));
      }
      // The upsert on (model, model_id) replaces content, document and embedding; the result is
      // the batch's summed update count.
      return executeBatch(pgvector, "INSERT INTO " + RT.get(index, TABLE_NAME) + " (model, model_id, content, document, embedding)"
         + " VALUES (?, ?, ?, ?::jsonb, ?::vector) ON CONFLICT (model, model_id) DO UPDATE SET content = EXCLUDED.content,"
         + " document = EXCLUDED.document, embedding = EXCLUDED.embedding, updated_at = now()", rows);
   }
}

final class pgvector_api$delete_documents_BANG_ extends AFunction {
   static final Var ENSURE_ACTIVE_INDEX_STATE = RT.var(PGVECTOR_API, "ensure-active-index-state");

   public Object invoke(Object pgvector, Object index_metadata, Object model, Object ids) {
      Object index = RT.get(((IFn)ENSURE_ACTIVE_INDEX_STATE.getRawRoot()).invoke(pgvector, index_metadata), INDEX);
      List<Object> rows = new ArrayList<>();
      // Ids are stringified the same way as in index-documents!, so they match the stored
      // model_id.
      for(Object id : items(ids)) {
         rows.add(RT.vector(model, String.valueOf(id)));
      }
      // An id with no row changes nothing, so the result counts only rows actually removed.
      return executeBatch(pgvector, "DELETE FROM " + RT.get(index, TABLE_NAME) + " WHERE model = ? AND model_id = ?", rows);
   }
}

final class pgvector_api$gate_updates_BANG_ extends RestFn {
   static final Var POPULATE_REPAIR_TABLE = RT.var(REPAIR, "populate-repair-table!");
   static final Var FREQUENCIES = RT.var("clojure.core", "frequencies");
   static final Var MAP = RT.var("clojure.core", "map");

   public int getRequiredArity() {
      return 3;
   }

   protected Object doInvoke(Object pgvector, Object index_metadata, Object documents, Object args) {
      // Only :repair-table is read; when given, each document is also noted in that table.
      Object repair_table = RT.get(options(args), REPAIR_TABLE);
      List<Object> docs = items(documents);
      List<Object> rows = new ArrayList<>();
      for(Object doc : docs) {
         String document = json(doc);
         // The hash is taken over the exact JSON text that is stored, so a document that
         // serialises identically gets the same hash.
         rows.add(row(RT.get(doc, MODEL), RT.get(doc, ID), RT.get(doc, UPDATED_AT), document, sha256(document)));
      }
      // Gate rows are written before the repair table is filled.
      gate(pgvector, index_metadata, rows);
      if(repair_table != null) {
         ((IFn)POPULATE_REPAIR_TABLE.getRawRoot()).invoke(pgvector, repair_table, docs);
      }
      // Returns the count of input documents per model, e.g. models a, a, b give {a 2, b 1},
      // whatever the writes changed.
      return ((IFn)FREQUENCIES.getRawRoot()).invoke(((IFn)MAP.getRawRoot()).invoke(MODEL, docs));
   }

   /** A gate row: id <model>_<id>; a null document is a tombstone, and a null updated_at is now. */
   static Object row(Object model, Object id, Object updatedAt, String document, String documentHash) {
      // java.time.Instant is turned into java.sql.Timestamp for JDBC; any other value, null
      // included, passes through unchanged.
      Object timestamp = updatedAt instanceof Instant ? Timestamp.from((Instant)updatedAt) : updatedAt;
      // The gate id joins model and id with '_', e.g. model "card" and id 12 give "card_12".
      return RT.vector(model + "_" + id, model, String.valueOf(id), timestamp, document, documentHash);
   }

   static long gate(Object pgvector, Object index_metadata, List<Object> rows) {
      // The upsert keys on that id, so the latest write for a document replaces the earlier one;
      // gated_at uses clock_timestamp(), the actual time of the write rather than the transaction
      // start.
      return executeBatch(pgvector, "INSERT INTO " + RT.get(index_metadata, GATE_TABLE_NAME)
         + " (id, model, model_id, updated_at, document, document_hash) VALUES (?, ?, ?, COALESCE(?, now()), ?::jsonb, ?)"
         + " ON CONFLICT (id) DO UPDATE SET updated_at = EXCLUDED.updated_at, gated_at = clock_timestamp(),"
         + " document = EXCLUDED.document, document_hash = EXCLUDED.document_hash", rows);
   }
}

final class pgvector_api$gate_deletes_BANG_ extends AFunction {
   public Object invoke(Object pgvector, Object index_metadata, Object model, Object ids) {
      List<Object> rows = new ArrayList<>();
      for(Object id : items(ids)) {
         // Each id becomes a row with the same gate id as that document's update row, so it
         // overwrites any earlier gate entry for it.
         rows.add(pgvector_api$gate_updates_BANG_.row(model, id, null, null, null));
      }
      pgvector_api$gate_updates_BANG_.gate(pgvector, index_metadata, rows);
      // Returns {model n}, where n is the number of ids given, not the number of rows changed.
      return RT.map(model, (long)rows.size());
   }
}
