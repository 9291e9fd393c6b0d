/*
 * Holds the vars, namespace names and keywords that the other semantic-search classes import
 * statically. Its helpers wrap clojure.java.jdbc query, execute! and batched execute!,
 * clojure.data.json, SHA-256 hashing, DDL built from schema-0, and the HTTP embedding call. Vars
 * are resolved once at class load and dereferenced through getRawRoot on each call, so
 * redefinitions are picked up. The jdbc and json vars hold functions only after their libraries
 * are required, so a namespace's load must list them before it queries.
 */
package obvaren.semantic_search;

import clojure.lang.Compiler;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.LazilyPersistentVector;
import clojure.lang.PersistentArrayMap;
import clojure.lang.PersistentVector;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Util;
import clojure.lang.Var;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.StringJoiner;

/**
 * Helpers shared by the semantic-search namespaces: the loading and registration steps of their ns forms, the
 * java.jdbc and data.json calls, the table SQL and the embedding call.
 */
final class support {
   /**
    * These namespace names let RT.var reach functions across namespaces without importing their
    * classes.
    */
   static final String INDEX_METADATA = "metabase-enterprise.semantic-search.index-metadata";
   static final String PGVECTOR_API = "metabase-enterprise.semantic-search.pgvector-api";
   static final String REPAIR = "metabase-enterprise.semantic-search.repair";

   static final Var REFER = RT.var("clojure.core", "refer");
   static final Var REQUIRE = RT.var("clojure.core", "require");
   static final Var COMMUTE = RT.var("clojure.core", "commute");
   static final Var LOADED_LIBS = RT.var("clojure.core", "*loaded-libs*");
   static final Var CONJ = RT.var("clojure.core", "conj");
   static final Var QUERY = RT.var("clojure.java.jdbc", "query");
   static final Var EXECUTE = RT.var("clojure.java.jdbc", "execute!");
   static final Var DB_TRANSACTION = RT.var("clojure.java.jdbc", "db-transaction*");
   static final Var WRITE_STR = RT.var("clojure.data.json", "write-str");
   static final Var READ_STR = RT.var("clojure.data.json", "read-str");
   /**
    * schema-0 lives in index-metadata's namespace; createTableSql reads each table's column list
    * from it.
    */
   static final Var SCHEMA_0 = RT.var(INDEX_METADATA, "schema-0");

   static final Keyword VERSION = RT.keyword(null, "version");
   static final Keyword METADATA_TABLE_NAME = RT.keyword(null, "metadata-table-name");
   static final Keyword CONTROL_TABLE_NAME = RT.keyword(null, "control-table-name");
   static final Keyword GATE_TABLE_NAME = RT.keyword(null, "gate-table-name");
   static final Keyword INDEX_TABLE_QUALIFIER = RT.keyword(null, "index-table-qualifier");
   static final Keyword METADATA = RT.keyword(null, "metadata");
   static final Keyword CONTROL = RT.keyword(null, "control");
   static final Keyword GATE = RT.keyword(null, "gate");
   static final Keyword DEFAULT = RT.keyword(null, "default");
   static final Keyword RAW = RT.keyword(null, "raw");
   static final Keyword EMBEDDING_MODEL = RT.keyword(null, "embedding-model");
   static final Keyword TABLE_NAME = RT.keyword(null, "table-name");
   static final Keyword PROVIDER = RT.keyword(null, "provider");
   static final Keyword MODEL_NAME = RT.keyword(null, "model-name");
   static final Keyword VECTOR_DIMENSIONS = RT.keyword(null, "vector-dimensions");
   /**
    * The underscored keywords match row-map column keys, while the hyphenated ones are keys of the
    * Clojure-side maps.
    */
   static final Keyword MODEL_NAME_COLUMN = RT.keyword(null, "model_name");
   static final Keyword VECTOR_DIMENSIONS_COLUMN = RT.keyword(null, "vector_dimensions");
   static final Keyword TABLE_NAME_COLUMN = RT.keyword(null, "table_name");
   static final Keyword INDEX_VERSION = RT.keyword(null, "index_version");
   static final Keyword ACTIVE_ID = RT.keyword(null, "active_id");
   static final Keyword PRESENT = RT.keyword(null, "present");
   static final Keyword INDEX = RT.keyword(null, "index");
   static final Keyword METADATA_ROW = RT.keyword(null, "metadata-row");
   static final Keyword INDEX_TABLE_EXISTS = RT.keyword(null, "index-table-exists");
   static final Keyword ACTIVE = RT.keyword(null, "active");
   static final Keyword FORCE_RESET = RT.keyword(null, "force-reset?");
   static final Keyword REPAIR_TABLE = RT.keyword(null, "repair-table");
   static final Keyword ID = RT.keyword(null, "id");
   static final Keyword MODEL = RT.keyword(null, "model");
   static final Keyword MODEL_ID = RT.keyword(null, "model_id");
   static final Keyword SEARCHABLE_TEXT = RT.keyword(null, "searchable_text");
   static final Keyword UPDATED_AT = RT.keyword(null, "updated_at");
   static final Keyword DOCUMENT = RT.keyword(null, "document");
   static final Keyword DISTANCE = RT.keyword(null, "distance");
   static final Keyword SEARCH_STRING = RT.keyword(null, "search-string");
   static final Keyword MODELS = RT.keyword(null, "models");
   static final Keyword LIMIT = RT.keyword(null, "limit");
   static final Keyword RESULTS = RT.keyword(null, "results");
   static final Keyword RAW_COUNT = RT.keyword(null, "raw-count");
   static final Keyword SCORE = RT.keyword(null, "score");
   static final Keyword MULTI = RT.keyword(null, "multi?");
   static final Keyword KEY_FN = RT.keyword(null, "key-fn");

   /** The layout of the index tables that pgvector-api creates, as index-metadata records it. */
   static final Long INDEX_LAYOUT_VERSION = 1L;
   /**
    * One shared HttpClient serves every embed call.
    */
   static final HttpClient HTTP = HttpClient.newHttpClient();

   /**
    * A namespace's ns form: with Compiler.LOADER bound to its loading function's loader, refers clojure.core,
    * requires the libraries and loads the other semantic-search namespaces through their __init classes.
    */
   static Object load(IFn loading, String[] libs, String... namespaces) {
      // Binding Compiler.LOADER to the caller's loader lets required code resolve classes from it;
      // the finally pops the binding on success or failure.
      Var.pushThreadBindings(RT.mapUniqueKeys(Compiler.LOADER, loading.getClass().getClassLoader()));
      try {
         ((IFn)REFER.getRawRoot()).invoke(Symbol.intern(null, "clojure.core"));
         for(String lib : libs) {
            ((IFn)REQUIRE.getRawRoot()).invoke(Symbol.intern(null, lib));
         }
         for(String ns : namespaces) {
            // Each sibling is loaded by initializing its __init class in this package, e.g.
            // "repair" resolves to repair__init.
            RT.classForName("obvaren.semantic_search." + ns + "__init");
         }
         return null;
      } finally {
         Var.popThreadBindings();
      }
   }

   /** Adds the namespace to *loaded-libs*, so a later require of it is a no-op. */
   static Object register(String ns) {
      return ((IFn)COMMUTE.getRawRoot()).invoke(LOADED_LIBS.get(), CONJ.getRawRoot(), Symbol.intern(null, ns));
   }

   static Object query(Object db, Object... sqlParams) {
      return ((IFn)QUERY.getRawRoot()).invoke(db, RT.vector(sqlParams));
   }

   static Object execute(Object db, Object... sqlParams) {
      return ((IFn)EXECUTE.getRawRoot()).invoke(db, RT.vector(sqlParams));
   }

   /** Runs sql once for each group of parameters, in one batch; returns the rows it changed. */
   static long executeBatch(Object db, String sql, List<Object> groups) {
      // An empty batch returns 0 without touching the database.
      if(groups.isEmpty()) {
         return 0;
      }
      // java.jdbc's multi form takes [sql params1 params2 ...], so the SQL goes first and each
      // group follows, e.g. two groups give [sql [a 1] [b 2]].
      List<Object> sqlParams = new ArrayList<>(groups);
      sqlParams.add(0, sql);
      long changed = 0;
      // With :multi? true, execute! runs the groups as one batch and returns one update count per
      // group, summed below.
      Object counts = ((IFn)EXECUTE.getRawRoot()).invoke(db, PersistentVector.create(sqlParams), RT.map(MULTI, Boolean.TRUE));
      for(ISeq s = RT.seq(counts); s != null; s = s.next()) {
         changed += ((Number)s.first()).longValue();
      }
      return changed;
   }

   /** A collection or a reducible, as a vector. */
   static List<Object> items(Object coll) {
      // The result is a vector, which implements List, so callers can index and size it.
      return (List<Object>)LazilyPersistentVector.create(coll);
   }

   /** The map of keyword arguments after `&`: key-value pairs, or one trailing map. */
   static Object options(Object args) {
      ISeq s = RT.seq(args);
      // No trailing arguments gives null, which RT.get reads as a map with no keys.
      if(s == null) {
         return null;
      }
      // A single trailing value is taken as the map itself; otherwise the pairs are assoc'ed in
      // order, so with a duplicate key the later value wins.
      return s.next() == null ? s.first() : PersistentArrayMap.createAsIfByAssoc(RT.toArray(s));
   }

   static String json(Object x) {
      return (String)((IFn)WRITE_STR.getRawRoot()).invoke(x);
   }

   static Object readJson(Object text) {
      // Keys are turned into keywords, so a document written from keyword keys reads back with the
      // same keys.
      return ((IFn)READ_STR.getRawRoot()).invoke(text, KEY_FN, RT.var("clojure.core", "keyword").getRawRoot());
   }

   static String sha256(String text) {
      try {
         // Hex of the SHA-256 digest of the UTF-8 bytes: always 64 lowercase characters.
         return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
      } catch (Exception e) {
         // The checked exception from getInstance is rethrown unchecked instead of being declared.
         throw Util.sneakyThrow(e);
      }
   }

   /**
    * CREATE TABLE IF NOT EXISTS for the table that index-metadata names under nameKey, with schema-0's columns
    * under schemaKey. A column is [name type & constraints]; keywords are their names, '-' read as a space.
    */
   static String createTableSql(Object indexMetadata, Keyword nameKey, Keyword schemaKey) {
      StringJoiner columns = new StringJoiner(", ");
      // In each schema entry, the first two items are the column name and type and the rest are
      // constraints.
      for(ISeq spec = RT.seq(RT.get(SCHEMA_0.getRawRoot(), schemaKey)); spec != null; spec = spec.next()) {
         ISeq s = RT.seq(spec.first());
         // Hyphens become spaces in both name and type, e.g. [:score :double-precision] gives
         // "score double precision".
         StringBuilder column = new StringBuilder(words(s.first())).append(' ').append(words(RT.second(s)));
         for(s = s.next().next(); s != null; s = s.next()) {
            Object constraint = s.first();
            // :default takes the next item and writes its first keyword as a call, e.g. :default
            // [:now] appends " DEFAULT now()".
            if(constraint == DEFAULT) {
               s = s.next();
               column.append(" DEFAULT ").append(words(RT.first(s.first()))).append("()");
            } else if(constraint instanceof Keyword) {
               column.append(' ').append(words(constraint).toUpperCase());
            } else if(RT.first(constraint) == RAW) {
               column.append(' ').append(RT.second(constraint));
            } else {
               column.append(' ').append(words(RT.first(constraint)).toUpperCase());
            }
         }
         columns.add(column);
      }
      return "CREATE TABLE IF NOT EXISTS " + RT.get(indexMetadata, nameKey) + " (" + columns + ")";
   }

   private static String words(Object keyword) {
      // The cast throws for anything but a keyword, so every name, type and constraint head in
      // schema-0 must be a keyword.
      return ((Keyword)keyword).getName().replace('-', ' ');
   }

   /** The index map for a model's first index, before qualify-index: index_table_<provider>_<model>_<dims>. */
   static Object newIndex(Object embeddingModel) {
      // Lowercases and turns every character outside a-z, 0-9 and _ into _, e.g. provider "p",
      // model "Text-Model.2" and 384 give index_table_p_text_model_2_384.
      String tableName = ("index_table_" + RT.get(embeddingModel, PROVIDER) + "_" + RT.get(embeddingModel, MODEL_NAME) + "_"
         + RT.get(embeddingModel, VECTOR_DIMENSIONS)).toLowerCase().replaceAll("[^a-z0-9_]", "_");
      // :version takes INDEX_LAYOUT_VERSION, which record-new-index-table! stores as
      // index_version.
      return RT.map(EMBEDDING_MODEL, embeddingModel, TABLE_NAME, tableName, VERSION, INDEX_LAYOUT_VERSION);
   }

   static String createIndexTableSql(Object index) {
      // The vector column's size is the model's dimension count, so each stored embedding must
      // have exactly that many values; UNIQUE (model, model_id) is the conflict target of
      // index-documents!'s upsert.
      return "CREATE TABLE IF NOT EXISTS " + RT.get(index, TABLE_NAME) + " (id bigint GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY,"
         + " model text NOT NULL, model_id text NOT NULL, content text NOT NULL, document jsonb NOT NULL, embedding vector("
         + RT.intCast(RT.get(RT.get(index, EMBEDDING_MODEL), VECTOR_DIMENSIONS)) + ") NOT NULL,"
         + " updated_at timestamp with time zone NOT NULL DEFAULT now(), UNIQUE (model, model_id))";
   }

   /** The embedding server's vectors for the texts, one for each, in order. */
   static List<Object> embed(Object embeddingModel, Object texts) {
      Object provider = RT.get(embeddingModel, PROVIDER);
      // Only one provider string is accepted; any other fails before a request is sent.
      if(!"ollama".equals(provider)) {
         throw new ExceptionInfo("Unsupported embedding provider: " + provider, RT.map(PROVIDER, provider));
      }
      String body = json(RT.map("model", RT.get(embeddingModel, MODEL_NAME), "input", texts));
      // The server base URL comes from a system property, with a localhost default, and /api/embed
      // is appended.
      HttpRequest request = HttpRequest.newBuilder(URI.create(System.getProperty("ollama.url", "http://localhost:11434") + "/api/embed"))
         .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build();
      try {
         HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
         // The body is parsed before the status check so the server's error field can go into the
         // exception.
         Object answer = ((IFn)READ_STR.getRawRoot()).invoke(response.body());
         // Any status other than 200 becomes an ExceptionInfo carrying the status and the error
         // text.
         if(response.statusCode() != 200) {
            throw new ExceptionInfo("Embedding request failed: " + RT.get(answer, "error"),
               RT.map(RT.keyword(null, "status"), response.statusCode(), RT.keyword(null, "error"), RT.get(answer, "error")));
         }
         // The embeddings list is returned as parsed: one vector per input text, in input order.
         return (List<Object>)RT.get(answer, "embeddings");
      } catch (java.io.IOException | InterruptedException e) {
         // IO and interrupt failures are rethrown unchecked rather than declared.
         throw Util.sneakyThrow(e);
      }
   }
}
