/*
 * Loads the Clojure namespace for pgvector semantic search into the running JVM when this class is
 * first initialized. The static block fills every constant field through __init0, then runs load
 * with a namespace and class loader pushed, and pops those bindings afterwards even if loading
 * fails. load enters the namespace through in-ns, installs its doc map, runs a loading function
 * object and then another inside a transaction, turns on reflection warnings, and binds nine vars
 * to function objects, each after its metadata. The Var fields are the shared state: other code
 * reaches these functions only through the vars interned here.
 */
package obvaren.semantic_search;

import clojure.lang.AFn;
import clojure.lang.AReference;
import clojure.lang.IFn;
import clojure.lang.IObj;
import clojure.lang.IPersistentMap;
import clojure.lang.LockingTransaction;
import clojure.lang.Namespace;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Tuple;
import clojure.lang.Var;

import java.util.Arrays;

/**
 * Holds no instances; all state is static and set once during class initialization, so the
 * namespace loads at most once per class loader.
 */
public class pgvector_api__init {
    /**
     * Root function of clojure.core/in-ns, invoked in load to create or switch to the namespace
     * named by pgvectorApiNs.
     */
    public static Var inNsVar;
    public static AFn pgvectorApiNs;
    public static AFn nsMeta;
    /**
     * Compared with the namespace symbol so that only clojure.core itself would skip the
     * transaction step; here the names differ, so that step always runs.
     */
    public static AFn clojureCoreSym;
    public static Var warnOnReflectionVar;
    /**
     * From here on, the fields come in pairs of Var and metadata map, one pair per function of the
     * namespace; __init0 interns the Var and builds the map, and load applies the map and then
     * binds the root.
     */
    public static Var freshIndex;
    public static AFn freshIndexMeta;
    public static Var initializeIndex;
    public static AFn initializeIndexMeta;
    public static Var initSemanticSearch;
    public static AFn initSemanticSearchMeta;
    public static Var ensureActiveIndexState;
    public static AFn ensureActiveIndexStateMeta;
    public static Var query;
    public static AFn queryMeta;
    public static Var indexDocuments;
    public static AFn indexDocumentsMeta;
    public static Var gateUpdates;
    public static AFn gateUpdatesMeta;
    public static Var gateDeletes;
    public static AFn gateDeletesMeta;
    public static Var deleteDocuments;
    public static AFn deleteDocumentsMeta;

    static {
        // Constants must be filled before load() runs, because load() reads every field and
        // would hit null otherwise.
        __init0();
        // Pushes thread bindings for the current namespace, the loader and flags such as
        // warn-on-reflection; this class's own loader is used so the function classes named in
        // load resolve from the same place as this class.
        clojure.lang.Compiler.pushNSandLoader(RT.classForName("obvaren.semantic_search.pgvector_api__init").getClassLoader());
        try {
            load();
        } finally {
            // Pops the frame pushed above even when load throws, so a failed load does not leave
            // the calling thread bound to this namespace.
            Var.popThreadBindings();
        }
    }

    /**
     * Must run after __init0 and inside the bindings pushed by the static block; calling it again
     * rebinds every var root to new function objects.
     */
    public static void load() {
        try {
            ((IFn) inNsVar.getRawRoot()).invoke(pgvectorApiNs);
            ((AReference) Namespace.find((Symbol) pgvectorApiNs)).resetMeta((IPersistentMap) nsMeta);
            // Invoked before any var root is bound, so whatever it sets up in the namespace is in
            // place before the functions below exist.
            new pgvector_api$loading__6814__auto____115205().invoke();
            // For this namespace the symbols differ, so the function always runs inside a
            // LockingTransaction, which retries it if it conflicts with another ref transaction.
            if (!((Symbol) pgvectorApiNs).equals(clojureCoreSym)) {
                LockingTransaction.runInTransaction(new pgvector_api$fn__115207());
            }
            // Var.set only works on a thread-bound var; the binding comes from pushNSandLoader, so
            // this flag lasts only until the static block pops it, and calling load on a thread
            // without that binding would throw.
            warnOnReflectionVar.set(Boolean.TRUE);
            // Each var gets its metadata (arglists, doc, source position, private flag) before its
            // root is bound, so it is already described when it first becomes callable.
            // The metadata marks fresh-index private; arglists show index-metadata,
            // embedding-model and an optional force-reset? key.
            freshIndex.setMeta((IPersistentMap) freshIndexMeta);
            // Vars are bound strictly in this order; if one step throws, every var after it, such
            // as query, stays interned but unbound, and the throwable leaves load through rethrow.
            freshIndex.bindRoot(new pgvector_api$fresh_index());
            initializeIndex.setMeta((IPersistentMap) initializeIndexMeta);
            // initialize-index! takes tx, index-metadata, embedding-model and opts as four
            // positional parameters.
            initializeIndex.bindRoot(new pgvector_api$initialize_index_BANG_());
            initSemanticSearch.setMeta((IPersistentMap) initSemanticSearchMeta);
            initSemanticSearch.bindRoot(new pgvector_api$init_semantic_search_BANG_());
            ensureActiveIndexState.setMeta((IPersistentMap) ensureActiveIndexStateMeta);
            // Marked private in its metadata and carries no doc string; it takes pgvector and
            // index-metadata.
            ensureActiveIndexState.bindRoot(new pgvector_api$ensure_active_index_state());
            query.setMeta((IPersistentMap) queryMeta);
            // query takes pgvector, index-metadata and search-context; its doc says it throws
            // unless init-semantic-search! has set an active index first.
            query.bindRoot(new pgvector_api$query());
            indexDocuments.setMeta((IPersistentMap) indexDocumentsMeta);
            indexDocuments.bindRoot(new pgvector_api$index_documents_BANG_());
            gateUpdates.setMeta((IPersistentMap) gateUpdatesMeta);
            // gate-updates! accepts an optional trailing repair-table keyword, which is how this
            // namespace feeds the repair table used to find lost deletes.
            gateUpdates.bindRoot(new pgvector_api$gate_updates_BANG_());
            gateDeletes.setMeta((IPersistentMap) gateDeletesMeta);
            gateDeletes.bindRoot(new pgvector_api$gate_deletes_BANG_());
            deleteDocuments.setMeta((IPersistentMap) deleteDocumentsMeta);
            deleteDocuments.bindRoot(new pgvector_api$delete_documents_BANG_());
        } catch (Throwable th) {
            // rethrow never returns normally; the throw keyword only lets the method end, while
            // the original Throwable propagates unwrapped up to the static block, where the JVM
            // wraps any Exception in ExceptionInInitializerError.
            throw rethrow(th);
        }
    }

    /**
     * Fills every static field; RT.var interns each var in its namespace, creating the namespace
     * if needed, so all vars exist, still unbound, before load gives them roots.
     */
    public static void __init0() {
        inNsVar = (Var) RT.var("clojure.core", "in-ns");
        // The namespace symbol carries the same doc string as nsMeta. nsMeta is what resetMeta
        // later installs on the namespace object itself.
        pgvectorApiNs = (AFn) ((IObj) Symbol.intern(null, "metabase-enterprise.semantic-search.pgvector-api")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "doc"), "High-level API for pgvector based semantic search over metabase.search documents.\n\n  Provides the primary interface for search, indexing, and document management.\n\n  Determines which index to target in the database using the index-metadata lib.\n\n  Important: The pgvector database must be setup for metadata by calling (init-semantic-search!)\n  After this, the document management and query functions will work as long as you pass the same index-metadata configuration."));
        // resetMeta replaces rather than merges, so any metadata the namespace held before, for
        // example from an earlier load, is dropped in favour of this map.
        nsMeta = (AFn) RT.map(RT.keyword(null, "doc"), "High-level API for pgvector based semantic search over metabase.search documents.\n\n  Provides the primary interface for search, indexing, and document management.\n\n  Determines which index to target in the database using the index-metadata lib.\n\n  Important: The pgvector database must be setup for metadata by calling (init-semantic-search!)\n  After this, the document management and query functions will work as long as you pass the same index-metadata configuration.");
        clojureCoreSym = (AFn) Symbol.intern(null, "clojure.core");
        warnOnReflectionVar = (Var) RT.var("clojure.core", "*warn-on-reflection*");
        freshIndex = (Var) RT.var("metabase-enterprise.semantic-search.pgvector-api", "fresh-index");
        // The single arglist is two positional parameters, then & and a keys map, so force-reset?
        // arrives as a trailing keyword argument, for example (fresh-index md model :force-reset?
        // true).
        freshIndexMeta = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "index-metadata"), Symbol.intern(null, "embedding-model"), Symbol.intern(null, "&"), RT.map(RT.keyword(null, "keys"), Tuple.create(Symbol.intern(null, "force-reset?"))))})), RT.keyword(null, "line"), Integer.valueOf(34), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/pgvector_api.clj");
        initializeIndex = (Var) RT.var("metabase-enterprise.semantic-search.pgvector-api", "initialize-index!");
        initializeIndexMeta = (AFn) RT.map(RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "tx"), Symbol.intern(null, "index-metadata"), Symbol.intern(null, "embedding-model"), Symbol.intern(null, "opts"))})), RT.keyword(null, "doc"), "Creates an index for the provided embedding model (if it does not exist or if we're asking to force reset).\n\n  Returns the index that you can use with semantic.search.index functions to operate on the index.", RT.keyword(null, "line"), Integer.valueOf(43), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/pgvector_api.clj");
        initSemanticSearch = (Var) RT.var("metabase-enterprise.semantic-search.pgvector-api", "init-semantic-search!");
        // Trailing keyword arguments after & are gathered by :as into one map named opts, for
        // example :force-reset? true becoming {:force-reset? true}.
        initSemanticSearchMeta = (AFn) RT.map(RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "index-metadata"), Symbol.intern(null, "embedding-model"), Symbol.intern(null, "&"), RT.map(RT.keyword(null, "as"), Symbol.intern(null, "opts")))})), RT.keyword(null, "doc"), "Initialises a pgvector database for semantic search if it does not exist and creates an index for the provided\n  embedding model (if it does not exist).\n\n  Returns the index that you can use with semantic.search.index functions to operate on the index.\n\n  Designed to be called once at application startup (or in tests).", RT.keyword(null, "line"), Integer.valueOf(67), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/pgvector_api.clj");
        ensureActiveIndexState = (Var) RT.var("metabase-enterprise.semantic-search.pgvector-api", "ensure-active-index-state");
        ensureActiveIndexStateMeta = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "index-metadata"))})), RT.keyword(null, "line"), Integer.valueOf(82), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/pgvector_api.clj");
        query = (Var) RT.var("metabase-enterprise.semantic-search.pgvector-api", "query");
        // Each metadata map pairs keyword keys with values in RT.map order, so the doc, arglists
        // and position keys can be read back from the var by any Clojure tooling.
        queryMeta = (AFn) RT.map(RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "index-metadata"), Symbol.intern(null, "search-context"))})), RT.keyword(null, "doc"), "Executes a semantic search query against the active index. Returns results and metadata about filtering.\n  Requires init-semantic-search! to have been called first to establish active index, otherwise an exception will be thrown.", RT.keyword(null, "line"), Integer.valueOf(86), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/pgvector_api.clj");
        indexDocuments = (Var) RT.var("metabase-enterprise.semantic-search.pgvector-api", "index-documents!");
        indexDocumentsMeta = (AFn) RT.map(RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "index-metadata"), Symbol.intern(null, "documents"))})), RT.keyword(null, "doc"), "Indexes documents into the active semantic search index.\n  Documents are upserted - existing documents with same id are replaced.\n\n  This is the 'immediate mode' API for inserting documents, the expected production behaviour\n  is to instead (gate-updates!) the documents and allow the indexer task to pick them up.\n\n  `documents` is a logical collection, but can be reducible to save memory usage.", RT.keyword(null, "line"), Integer.valueOf(93), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/pgvector_api.clj");
        gateUpdates = (Var) RT.var("metabase-enterprise.semantic-search.pgvector-api", "gate-updates!");
        gateUpdatesMeta = (AFn) RT.map(RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "index-metadata"), Symbol.intern(null, "documents"), Symbol.intern(null, "&"), RT.map(RT.keyword(null, "keys"), Tuple.create(Symbol.intern(null, "repair-table"))))})), RT.keyword(null, "doc"), "Stages document updates through the gate table to enable async indexing. See gate.clj.\n\n  If passed a repair-table name, document models & IDs are also recorded in that table to enable detection of\n  lost deletes.\n\n  NOTE: Returns a frequency map of input {model id-count} for compatibility with existing caller expectations -\n  but it is redundant and should otherwise be ignored.", RT.keyword(null, "line"), Integer.valueOf(105), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/pgvector_api.clj");
        gateDeletes = (Var) RT.var("metabase-enterprise.semantic-search.pgvector-api", "gate-deletes!");
        gateDeletesMeta = (AFn) RT.map(RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "index-metadata"), Symbol.intern(null, "model"), Symbol.intern(null, "ids"))})), RT.keyword(null, "doc"), "Stages document deletes through the gate table for async indexing. See gate.clj.\n\n  NOTE: Returns a frequency map of input {model id-count} for compatibility with existing caller expectations -\n  but it is redundant and should otherwise be ignored.", RT.keyword(null, "line"), Integer.valueOf(128), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/pgvector_api.clj");
        deleteDocuments = (Var) RT.var("metabase-enterprise.semantic-search.pgvector-api", "delete-documents!");
        // delete-documents! takes pgvector, index-metadata, a model and a collection of ids, which
        // per its doc may be reducible rather than fully realized.
        deleteDocumentsMeta = (AFn) RT.map(RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "index-metadata"), Symbol.intern(null, "model"), Symbol.intern(null, "ids"))})), RT.keyword(null, "doc"), "Removes documents from the active index by model (search.spec model string) and ids.\n  `ids` is a logical collection, but can be reducible to save memory usage.", RT.keyword(null, "line"), Integer.valueOf(146), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/pgvector_api.clj");
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // The cast to T is erased at runtime, so the object is thrown as it is and callers catch
        // its real type rather than a wrapper.
        throw (T) th;
    }
}
