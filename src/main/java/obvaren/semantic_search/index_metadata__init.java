/*
 * Loads the semantic-search index-metadata namespace when the class is initialized. It switches
 * into that namespace, attaches its docstring and runs the namespace's loading step, then installs
 * each definition by giving its var a metadata map and binding the var's root. The static fields
 * are filled in two batches by __init0 and __init1, and both must finish before load runs, because
 * load only reads fields that are already set. Two of the installed roots are plain data maps: a
 * column schema for three tables and a default configuration that names those tables. Every other
 * var is bound to a new function object.
 */
package obvaren.semantic_search;

import clojure.lang.AFn;
import clojure.lang.AReference;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.IObj;
import clojure.lang.IPersistentMap;
import clojure.lang.LockingTransaction;
import clojure.lang.Namespace;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Tuple;
import clojure.lang.Util;
import clojure.lang.Var;

import java.util.Arrays;

/**
 * Keeps every var and constant map in a public static field so the static initializer, __init0,
 * __init1 and load can share them without passing arguments; each field is written once during
 * class initialization.
 */
public class index_metadata__init {
   /**
    * load calls this var's raw root directly, so any thread binding of in-ns is bypassed and the
    * core function always runs.
    */
   public static Var inNsVar;
   /**
    * A symbol that carries the namespace docstring as symbol metadata. load uses it as the
    * argument to in-ns and, cast to Symbol, as the lookup key for Namespace.find and as the value
    * compared against clojure.core.
    */
   public static AFn indexMetadataNs;
   public static AFn nsMeta;
   public static AFn clojureCoreSym;
   /**
    * load sets this var with Var.set, which changes the current thread binding rather than the
    * root value.
    */
   public static Var warnOnReflectionVar;
   /**
    * Each definition has a Var field and a matching ...Meta map; the data definitions also keep a
    * ...Value field. load applies the metadata before it binds the value.
    */
   public static Var schema0Var;
   public static AFn schema0Meta;
   public static AFn schema0Value;
   public static Var qualifyIndexVar;
   public static AFn qualifyIndexMeta;
   public static Var defaultIndexMetadataVar;
   public static AFn defaultIndexMetadataMeta;
   public static AFn defaultIndexMetadataValue;
   public static AFn createIndexMetadataTableSqlMeta;
   public static Var createIndexMetadataTableSqlVar;
   public static Var createControlTableSqlVar;
   public static AFn createControlTableSqlMeta;
   public static Var createGateTableSqlVar;
   public static AFn createGateTableSqlMeta;
   public static Var ensureControlRowVar;
   public static AFn ensureControlRowMeta;
   public static Var createTablesVar;
   public static AFn createTablesMeta;
   public static Var dropTablesVar;
   public static AFn dropTablesMeta;
   public static Var rowToIndexVar;
   public static AFn rowToIndexMeta;
   public static Var indexTableExistsVar;
   public static AFn indexTableExistsMeta;
   public static Var controlAndMetadataTablesExistVar;
   public static AFn controlAndMetadataTablesExistMeta;
   public static Var getActiveIndexStateVar;
   public static AFn getActiveIndexStateMeta;
   public static Var activateIndexVar;
   public static AFn activateIndexMeta;
   public static Var findCompatibleIndexVar;
   public static AFn findCompatibleIndexMeta;
   public static Var createNewIndexSpecVar;
   public static AFn createNewIndexSpecMeta;
   public static Var recordNewIndexTableVar;
   public static AFn recordNewIndexTableMeta;

   /**
    * Interns vars and builds constant maps. RT.var creates a var in the named namespace if none
    * exists, so these lookups work before load has switched namespaces. The batch ends mid-pair:
    * the create-control-table var is interned here but its metadata is built in __init1.
    */
   public static void __init0() {
      inNsVar = (Var)RT.var("clojure.core", "in-ns");
      // The namespace symbol and nsMeta hold the same docstring. If it changes, both must be
      // updated, because load replaces the namespace's metadata with nsMeta alone.
      indexMetadataNs = (AFn)((IObj)Symbol.intern(null, "metabase-enterprise.semantic-search.index-metadata")).withMeta((IPersistentMap)RT.map(new Object[]{RT.keyword(null, "doc"), "Multi-index management for pgvector semantic search.\n\n  Tracks multiple embedding model indexes through metadata tables, supporting model switching\n  without data loss. Each embedding model (provider/name/dimensions) gets its own index table,\n  with a control table managing which index is currently active."}));
      nsMeta = (AFn)RT.map(new Object[]{RT.keyword(null, "doc"), "Multi-index management for pgvector semantic search.\n\n  Tracks multiple embedding model indexes through metadata tables, supporting model switching\n  without data loss. Each embedding model (provider/name/dimensions) gets its own index table,\n  with a control table managing which index is currently active."});
      clojureCoreSym = Symbol.intern(null, "clojure.core");
      warnOnReflectionVar = (Var)RT.var("clojure.core", "*warn-on-reflection*");
      schema0Var = (Var)RT.var("metabase-enterprise.semantic-search.index-metadata", "schema-0");
      // :private true marks schema-0 as not public, so code in other namespaces that refers to it
      // by qualified symbol is rejected. The line, column and file entries give source positions
      // that tools can look up.
      schema0Meta = (AFn)RT.map(new Object[]{RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "line"), 25, RT.keyword(null, "column"), 1, RT.keyword(null, "file"), "obvaren/semantic_search/index_metadata.clj", RT.keyword(null, "doc"), "The version 0 schema for an index metadata system. This acts as a 'root' for indexes, and assumes a single set of documents\n  that will be indexed into multiple indexes (for different embedding models and so on)."});
      // Maps each table key (:metadata, :control, :gate) to a vector of column specs. Each spec is
      // a column name, then a type, then constraint keywords or nested forms such as
      // [:primary-key], [:raw ...] and [:default [:clock_timestamp]]. In the metadata table,
      // table_name is :unique, which matches the constraint-violation rule stated for
      // record-new-index-table!. The control table has a nullable active_id, so no index is active
      // until it is set. Gate rows are keyed by a text id.
      schema0Value = (AFn)RT.map(new Object[]{RT.keyword(null, "metadata"), RT.vector(new Object[]{Tuple.create(RT.keyword(null, "id"), RT.keyword(null, "bigint"), Tuple.create(RT.keyword(null, "primary-key")), Tuple.create(RT.keyword(null, "raw"), "GENERATED BY DEFAULT AS IDENTITY")), Tuple.create(RT.keyword(null, "provider"), RT.keyword(null, "text"), RT.keyword(null, "not-null")), Tuple.create(RT.keyword(null, "model_name"), RT.keyword(null, "text"), RT.keyword(null, "not-null")), Tuple.create(RT.keyword(null, "vector_dimensions"), RT.keyword(null, "int"), RT.keyword(null, "not-null")), Tuple.create(RT.keyword(null, "table_name"), RT.keyword(null, "text"), RT.keyword(null, "not-null"), RT.keyword(null, "unique")), Tuple.create(RT.keyword(null, "index_version"), RT.keyword(null, "int"), RT.keyword(null, "not-null")), Tuple.create(RT.keyword(null, "index_created_at"), RT.keyword(null, "timestamp-with-time-zone"), RT.keyword(null, "not-null")), Tuple.create(RT.keyword(null, "indexer_last_poll"), RT.keyword(null, "timestamp-with-time-zone"), RT.keyword(null, "null")), Tuple.create(RT.keyword(null, "indexer_last_seen"), RT.keyword(null, "timestamp-with-time-zone"), RT.keyword(null, "null")), Tuple.create(RT.keyword(null, "indexer_last_seen_id"), RT.keyword(null, "text"), RT.keyword(null, "null")), Tuple.create(RT.keyword(null, "indexer_last_seen_hash"), RT.keyword(null, "text"), RT.keyword(null, "null")), Tuple.create(RT.keyword(null, "indexer_stalled_at"), RT.keyword(null, "timestamp-with-time-zone"), RT.keyword(null, "null"))}), RT.keyword(null, "control"), Tuple.create(Tuple.create(RT.keyword(null, "id"), RT.keyword(null, "bigint"), Tuple.create(RT.keyword(null, "primary-key"))), Tuple.create(RT.keyword(null, "version"), RT.keyword(null, "text"), RT.keyword(null, "not-null")), Tuple.create(RT.keyword(null, "active_id"), RT.keyword(null, "int"), RT.keyword(null, "null")), Tuple.create(RT.keyword(null, "active_updated_at"), RT.keyword(null, "timestamp-with-time-zone"), RT.keyword(null, "null"))), RT.keyword(null, "gate"), RT.vector(new Object[]{Tuple.create(RT.keyword(null, "id"), RT.keyword(null, "text"), RT.keyword(null, "not-null"), RT.keyword(null, "primary-key")), Tuple.create(RT.keyword(null, "model"), RT.keyword(null, "text"), RT.keyword(null, "not-null")), Tuple.create(RT.keyword(null, "model_id"), RT.keyword(null, "text"), RT.keyword(null, "not-null")), Tuple.create(RT.keyword(null, "updated_at"), RT.keyword(null, "timestamp-with-time-zone"), RT.keyword(null, "not-null")), Tuple.create(RT.keyword(null, "gated_at"), RT.keyword(null, "timestamp-with-time-zone"), RT.keyword(null, "not-null"), RT.keyword(null, "default"), Tuple.create(RT.keyword(null, "clock_timestamp"))), Tuple.create(RT.keyword(null, "document"), RT.keyword(null, "jsonb"), RT.keyword(null, "null")), Tuple.create(RT.keyword(null, "document_hash"), RT.keyword(null, "text"), RT.keyword(null, "null"))})});
      qualifyIndexVar = (Var)RT.var("metabase-enterprise.semantic-search.index-metadata", "qualify-index");
      // The arglists entry is a list holding one vector [index index-metadata], so qualify-index
      // is documented with exactly two parameters. It has no :private entry, so the var is public.
      qualifyIndexMeta = (AFn)RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "index"), Symbol.intern(null, "index-metadata"))})), RT.keyword(null, "doc"), "Qualifies an index-map, returning a new index-map that might have additional disambiguating prefixes\n   applied to table names.\n\n  This ensures tables/constraints created as part of operating a meta index can be isolated within\n  the same database.", RT.keyword(null, "line"), 61, RT.keyword(null, "column"), 1, RT.keyword(null, "file"), "obvaren/semantic_search/index_metadata.clj"});
      defaultIndexMetadataVar = (Var)RT.var("metabase-enterprise.semantic-search.index-metadata", "default-index-metadata");
      defaultIndexMetadataMeta = (AFn)RT.map(new Object[]{RT.keyword(null, "line"), 75, RT.keyword(null, "column"), 1, RT.keyword(null, "file"), "obvaren/semantic_search/index_metadata.clj", RT.keyword(null, "doc"), "The default index metadata configuration that will be used for the search engine integration."});
      // Four of the five entries are strings: the version "2" and the three table names
      // index_metadata, index_control and index_gate. index-table-qualifier is the bare pattern
      // %s, which adds no text around whatever is put into it.
      defaultIndexMetadataValue = (AFn)RT.map(new Object[]{RT.keyword(null, "version"), "2", RT.keyword(null, "metadata-table-name"), "index_metadata", RT.keyword(null, "control-table-name"), "index_control", RT.keyword(null, "gate-table-name"), "index_gate", RT.keyword(null, "index-table-qualifier"), "%s"});
      createIndexMetadataTableSqlVar = (Var)RT.var("metabase-enterprise.semantic-search.index-metadata", "create-index-metadata-table-if-not-exists-sql");
      // Each create-...-sql var is marked :private and documented with the single parameter
      // index-metadata.
      createIndexMetadataTableSqlMeta = (AFn)RT.map(new Object[]{RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "index-metadata"))})), RT.keyword(null, "line"), 83, RT.keyword(null, "column"), 1, RT.keyword(null, "file"), "obvaren/semantic_search/index_metadata.clj"});
      // This var is interned here, but its metadata map is assigned at the start of __init1; load
      // needs both before it can bind the var.
      createControlTableSqlVar = (Var)RT.var("metabase-enterprise.semantic-search.index-metadata", "create-control-table-if-not-exists-sql");
   }

   /**
    * Continues __init0 and must run after it. Its first step builds the metadata for the
    * create-control-table var that __init0 interned last.
    */
   public static void __init1() {
      createControlTableSqlMeta = (AFn)RT.map(new Object[]{RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "index-metadata"))})), RT.keyword(null, "line"), 90, RT.keyword(null, "column"), 1, RT.keyword(null, "file"), "obvaren/semantic_search/index_metadata.clj"});
      createGateTableSqlVar = (Var)RT.var("metabase-enterprise.semantic-search.index-metadata", "create-gate-table-if-not-exists-sql");
      createGateTableSqlMeta = (AFn)RT.map(new Object[]{RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "index-metadata"))})), RT.keyword(null, "line"), 97, RT.keyword(null, "column"), 1, RT.keyword(null, "file"), "obvaren/semantic_search/index_metadata.clj"});
      ensureControlRowVar = (Var)RT.var("metabase-enterprise.semantic-search.index-metadata", "ensure-control-row-exists!");
      // ensure-control-row-exists! and the table-creation and table-dropping vars below are all
      // public and share the two-parameter arglist [pgvector index-metadata].
      ensureControlRowMeta = (AFn)RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "index-metadata"))})), RT.keyword(null, "doc"), "Ensures the singleton control row exists in the control table.\n  Idempotent - uses ON CONFLICT DO NOTHING to avoid duplicate key errors.", RT.keyword(null, "line"), 109, RT.keyword(null, "column"), 1, RT.keyword(null, "file"), "obvaren/semantic_search/index_metadata.clj"});
      createTablesVar = (Var)RT.var("metabase-enterprise.semantic-search.index-metadata", "create-tables-if-not-exists!");
      createTablesMeta = (AFn)RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "index-metadata"))})), RT.keyword(null, "doc"), "Creates the metadata and control tables if they do not already exist", RT.keyword(null, "line"), 129, RT.keyword(null, "column"), 1, RT.keyword(null, "file"), "obvaren/semantic_search/index_metadata.clj"});
      dropTablesVar = (Var)RT.var("metabase-enterprise.semantic-search.index-metadata", "drop-tables-if-exists!");
      dropTablesMeta = (AFn)RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "index-metadata"))})), RT.keyword(null, "doc"), "Drops both metadata and control tables if they exist.\n  Used for cleanup in tests and development - destructive operation.", RT.keyword(null, "line"), 169, RT.keyword(null, "column"), 1, RT.keyword(null, "file"), "obvaren/semantic_search/index_metadata.clj"});
      rowToIndexVar = (Var)RT.var("metabase-enterprise.semantic-search.index-metadata", "row->index");
      // The arglist is a destructuring map {:keys [provider model_name vector_dimensions
      // table_name index_version]}. Its snake_case names are the same as columns in the schema-0
      // metadata table, which shows that this function takes a metadata row.
      rowToIndexMeta = (AFn)RT.map(new Object[]{RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(RT.map(new Object[]{RT.keyword(null, "keys"), Tuple.create(Symbol.intern(null, "provider"), Symbol.intern(null, "model_name"), Symbol.intern(null, "vector_dimensions"), Symbol.intern(null, "table_name"), Symbol.intern(null, "index_version"))}))})), RT.keyword(null, "line"), 193, RT.keyword(null, "column"), 1, RT.keyword(null, "file"), "obvaren/semantic_search/index_metadata.clj"});
      indexTableExistsVar = (Var)RT.var("metabase-enterprise.semantic-search.index-metadata", "index-table-exists?");
      // Like row->index, this predicate and the next one are :private, so only code in this
      // namespace should call them.
      indexTableExistsMeta = (AFn)RT.map(new Object[]{RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "index"))})), RT.keyword(null, "line"), 204, RT.keyword(null, "column"), 1, RT.keyword(null, "file"), "obvaren/semantic_search/index_metadata.clj"});
      controlAndMetadataTablesExistVar = (Var)RT.var("metabase-enterprise.semantic-search.index-metadata", "control-and-metadata-tables-exist?");
      controlAndMetadataTablesExistMeta = (AFn)RT.map(new Object[]{RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "index-metadata"))})), RT.keyword(null, "line"), 207, RT.keyword(null, "column"), 1, RT.keyword(null, "file"), "obvaren/semantic_search/index_metadata.clj"});
      getActiveIndexStateVar = (Var)RT.var("metabase-enterprise.semantic-search.index-metadata", "get-active-index-state");
      // The docstring says the result has two keys, :index and :metadata-row, and that the
      // function returns nil when no index is active.
      getActiveIndexStateMeta = (AFn)RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "index-metadata"))})), RT.keyword(null, "doc"), "Returns the currently active index configuration, or nil if none active.\n\n  Expect a map with:\n  - :index\n     The indexes parameters, table-name, model etc, that you can use with functions taking `index` in the semantic search package)\n  - :metadata-row\n     The metadata record for this index, as returned by next.jdbc. Keys are unqualified.", RT.keyword(null, "line"), 212, RT.keyword(null, "column"), 1, RT.keyword(null, "file"), "obvaren/semantic_search/index_metadata.clj"});
      activateIndexVar = (Var)RT.var("metabase-enterprise.semantic-search.index-metadata", "activate-index!");
      // activate-index! takes a third parameter, index-id, and its docstring says this is the id
      // column of a metadata row.
      activateIndexMeta = (AFn)RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "index-metadata"), Symbol.intern(null, "index-id"))})), RT.keyword(null, "doc"), "Sets the specified index as active by updating the control table. The index-id is the `id` column value for\n  the indexes metadata row.", RT.keyword(null, "line"), 235, RT.keyword(null, "column"), 1, RT.keyword(null, "file"), "obvaren/semantic_search/index_metadata.clj"});
      findCompatibleIndexVar = (Var)RT.var("metabase-enterprise.semantic-search.index-metadata", "find-compatible-index!");
      // find-compatible-index!, create-new-index-spec and record-new-index-table! each take three
      // parameters: the pgvector and index-metadata pair plus either embedding-model or index.
      findCompatibleIndexMeta = (AFn)RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "index-metadata"), Symbol.intern(null, "embedding-model"))})), RT.keyword(null, "doc"), "Locates a compatible existing index for the given embedding model.\n\n  Returns information about the compatible index if found, or nil if no compatible index exists.\n\n  Returns map with:\n  - :index              the index parameters, table name, version etc.\n  - :metadata-row       the unqualified next.jdbc row\n  - :index-table-exists whether the table named by the `:index` actually exists in the database\n  - :active             whether this index is currently active\n\n  Returns nil if no compatible index is found.", RT.keyword(null, "line"), 250, RT.keyword(null, "column"), 1, RT.keyword(null, "file"), "obvaren/semantic_search/index_metadata.clj"});
      createNewIndexSpecVar = (Var)RT.var("metabase-enterprise.semantic-search.index-metadata", "create-new-index-spec");
      createNewIndexSpecMeta = (AFn)RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "index-metadata"), Symbol.intern(null, "embedding-model"))})), RT.keyword(null, "doc"), "Creates a new index specification for the given embedding model.\n  This is used when no compatible index exists and a new one needs to be created.", RT.keyword(null, "line"), 310, RT.keyword(null, "column"), 1, RT.keyword(null, "file"), "obvaren/semantic_search/index_metadata.clj"});
      recordNewIndexTableVar = (Var)RT.var("metabase-enterprise.semantic-search.index-metadata", "record-new-index-table!");
      recordNewIndexTableMeta = (AFn)RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "index-metadata"), Symbol.intern(null, "index"))})), RT.keyword(null, "doc"), "Records an index in the metadata table and returns its assigned ID.\n  The indexes :table-name must be unique, or you will receive a constraint violation.", RT.keyword(null, "line"), 319, RT.keyword(null, "column"), 1, RT.keyword(null, "file"), "obvaren/semantic_search/index_metadata.clj"});
   }

   /**
    * Runs inside the thread bindings pushed by the static initializer. Any Throwable, checked or
    * not, is rethrown unchanged, so class initialization fails and the initializer's finally still
    * pops the bindings.
    */
   public static void load() {
      try {
         ((IFn)inNsVar.getRawRoot()).invoke(indexMetadataNs);
         ((AReference)Namespace.find((Symbol)indexMetadataNs)).resetMeta((IPersistentMap)nsMeta);
         // Runs the namespace's loading function after the namespace switch and before any var
         // below is bound.
         new index_metadata$loading__6814__auto____114891().invoke();
         // The body of fn__ runs inside LockingTransaction.runInTransaction for every namespace
         // except clojure.core. Because this is an STM transaction, the body may be retried if it
         // conflicts with another transaction.
         if(!((Symbol)indexMetadataNs).equals(clojureCoreSym)) {
            LockingTransaction.runInTransaction(new index_metadata$fn__114893());
         }

         // Var.set works only when the var already has a thread binding on this thread; otherwise
         // it throws, and sneakyThrow propagates the error.
         warnOnReflectionVar.set(Boolean.TRUE);
         // The local target is reused for every definition. Each var gets setMeta and then
         // bindRoot, in that order, so its :private and :doc entries are in place before its root
         // value is set.
         Var target = schema0Var;
         target.setMeta((IPersistentMap)schema0Meta);
         // schema-0 and default-index-metadata have the prebuilt maps as their roots, not function
         // objects, so callers dereference them directly instead of calling them.
         target.bindRoot(schema0Value);
         target = qualifyIndexVar;
         target.setMeta((IPersistentMap)qualifyIndexMeta);
         // Each function var gets a new function-object instance as its root, and calls through
         // the var reach it by way of that root.
         target.bindRoot(new index_metadata$qualify_index());
         target = defaultIndexMetadataVar;
         target.setMeta((IPersistentMap)defaultIndexMetadataMeta);
         target.bindRoot(defaultIndexMetadataValue);
         target = createIndexMetadataTableSqlVar;
         target.setMeta((IPersistentMap)createIndexMetadataTableSqlMeta);
         // The three SQL-building functions are bound in the same order as their vars were
         // interned, first for the metadata table, then control, then gate.
         target.bindRoot(new index_metadata$create_index_metadata_table_if_not_exists_sql());
         target = createControlTableSqlVar;
         target.setMeta((IPersistentMap)createControlTableSqlMeta);
         target.bindRoot(new index_metadata$create_control_table_if_not_exists_sql());
         target = createGateTableSqlVar;
         target.setMeta((IPersistentMap)createGateTableSqlMeta);
         target.bindRoot(new index_metadata$create_gate_table_if_not_exists_sql());
         target = ensureControlRowVar;
         target.setMeta((IPersistentMap)ensureControlRowMeta);
         target.bindRoot(new index_metadata$ensure_control_row_exists_BANG_());
         target = createTablesVar;
         target.setMeta((IPersistentMap)createTablesMeta);
         target.bindRoot(new index_metadata$create_tables_if_not_exists_BANG_());
         target = dropTablesVar;
         target.setMeta((IPersistentMap)dropTablesMeta);
         target.bindRoot(new index_metadata$drop_tables_if_exists_BANG_());
         target = rowToIndexVar;
         target.setMeta((IPersistentMap)rowToIndexMeta);
         target.bindRoot(new index_metadata$row__GT_index());
         target = indexTableExistsVar;
         target.setMeta((IPersistentMap)indexTableExistsMeta);
         target.bindRoot(new index_metadata$index_table_exists_QMARK_());
         target = controlAndMetadataTablesExistVar;
         target.setMeta((IPersistentMap)controlAndMetadataTablesExistMeta);
         target.bindRoot(new index_metadata$control_and_metadata_tables_exist_QMARK_());
         target = getActiveIndexStateVar;
         target.setMeta((IPersistentMap)getActiveIndexStateMeta);
         target.bindRoot(new index_metadata$get_active_index_state());
         target = activateIndexVar;
         target.setMeta((IPersistentMap)activateIndexMeta);
         target.bindRoot(new index_metadata$activate_index_BANG_());
         target = findCompatibleIndexVar;
         target.setMeta((IPersistentMap)findCompatibleIndexMeta);
         target.bindRoot(new index_metadata$find_compatible_index_BANG_());
         target = createNewIndexSpecVar;
         target.setMeta((IPersistentMap)createNewIndexSpecMeta);
         target.bindRoot(new index_metadata$create_new_index_spec());
         target = recordNewIndexTableVar;
         target.setMeta((IPersistentMap)recordNewIndexTableMeta);
         // record-new-index-table! is the last var bound. If any earlier setMeta or bindRoot
         // throws, the vars after it are left unbound.
         target.bindRoot(new index_metadata$record_new_index_table_BANG_());
      } catch (Throwable thrown) {
         // Util.sneakyThrow rethrows the original Throwable without wrapping it, so callers see
         // the real exception type even though load declares no checked exceptions.
         throw Util.sneakyThrow(thrown);
      }
   }

   static {
      // Both batches run before load because load only reads the fields they fill; running load
      // first would hit null fields.
      __init0();
      __init1();
      // Binds the current namespace and the class loader for this thread. The push happens before
      // the try, so the finally block below always pops exactly this frame.
      Compiler.pushNSandLoader(RT.classForName("obvaren.semantic_search.index_metadata__init").getClassLoader());

      try {
         load();
      } finally {
         // Runs whether load succeeds or throws, which keeps this thread's binding stack balanced.
         Var.popThreadBindings();
      }

   }
}
