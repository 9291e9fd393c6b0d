/*
 * Loads the repair namespace into the running JVM when this class is first initialized, using the
 * same order as the pgvector API loader: constants through __init0, then load under pushed
 * namespace and loader bindings that are popped afterward. load enters the namespace, installs its
 * doc map, runs a loading function object and a transaction function, turns on reflection
 * warnings, and binds seven vars. Their docs describe filling a repair table from documents,
 * finding lost deletes by anti-joining that table against a gate table, flat or grouped by model,
 * creating, naming and dropping the table, and wrapping a caller's function with create and
 * cleanup.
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
 * Holds no instances; every field is static and written during class initialization, so the
 * namespace loads at most once per class loader.
 */
public class repair__init {
    public static Var inNsVar;
    /**
     * Namespace symbol with a doc map attached; load casts it to Symbol both to enter the
     * namespace and to find it for resetMeta.
     */
    public static AFn repairNs;
    public static AFn nsMeta;
    public static AFn clojureCoreSym;
    public static Var warnOnReflectionVar;
    /**
     * From here on, fields come in pairs of Var and metadata map, one pair per function; __init0
     * fills both and load applies them in pair order.
     */
    public static Var populateRepairTable;
    public static AFn populateRepairTableMeta;
    public static Var findLostDeletes;
    public static AFn findLostDeletesMeta;
    public static Var findLostDeletesByModel;
    public static AFn findLostDeletesByModelMeta;
    public static Var createRepairTable;
    public static AFn createRepairTableMeta;
    public static Var dropRepairTable;
    public static AFn dropRepairTableMeta;
    public static Var repairTableName;
    public static AFn repairTableNameMeta;
    public static Var withRepairTable;
    public static AFn withRepairTableMeta;

    static {
        // Runs first because load reads every field; without it load would fail on the first null
        // field it touches.
        __init0();
        // Binds the current namespace, loader and reflection flag on this thread for the duration
        // of load, using this class's loader so the repair function classes resolve beside it.
        clojure.lang.Compiler.pushNSandLoader(RT.classForName("obvaren.semantic_search.repair__init").getClassLoader());
        try {
            load();
        } finally {
            // Pops the pushed frame even when load throws, so the calling thread does not stay
            // bound to the repair namespace.
            Var.popThreadBindings();
        }
    }

    /**
     * Needs the constants from __init0 and the thread bindings from the static block; a second
     * call rebinds each var root to new function objects.
     */
    public static void load() {
        try {
            ((IFn) inNsVar.getRawRoot()).invoke(repairNs);
            ((AReference) Namespace.find((Symbol) repairNs)).resetMeta((IPersistentMap) nsMeta);
            // Runs before any var root is bound, so what it sets up in the namespace exists before
            // the functions below become callable.
            new repair$loading__6814__auto____115127().invoke();
            // The repair symbol never equals clojure.core, so this function always runs inside a
            // LockingTransaction.
            if (!((Symbol) repairNs).equals(clojureCoreSym)) {
                LockingTransaction.runInTransaction(new repair$fn__115129());
            }
            // Succeeds only because pushNSandLoader thread-bound this var; the setting disappears
            // when the static block pops the bindings.
            warnOnReflectionVar.set(Boolean.TRUE);
            populateRepairTable.setMeta((IPersistentMap) populateRepairTableMeta);
            // Metadata is set before each root is bound so a var is already described when it
            // first becomes callable; if a step throws, the later vars stay unbound.
            populateRepairTable.bindRoot(new repair$populate_repair_table_BANG_());
            findLostDeletes.setMeta((IPersistentMap) findLostDeletesMeta);
            findLostDeletes.bindRoot(new repair$find_lost_deletes());
            findLostDeletesByModel.setMeta((IPersistentMap) findLostDeletesByModelMeta);
            findLostDeletesByModel.bindRoot(new repair$find_lost_deletes_by_model());
            createRepairTable.setMeta((IPersistentMap) createRepairTableMeta);
            createRepairTable.bindRoot(new repair$create_repair_table_BANG_());
            dropRepairTable.setMeta((IPersistentMap) dropRepairTableMeta);
            dropRepairTable.bindRoot(new repair$drop_repair_table_BANG_());
            repairTableName.setMeta((IPersistentMap) repairTableNameMeta);
            // repair-table-name is bound like the rest even though it is private; its arglist is
            // empty, so it is called with no arguments.
            repairTableName.bindRoot(new repair$repair_table_name());
            withRepairTable.setMeta((IPersistentMap) withRepairTableMeta);
            // with-repair-table! takes pgvector and a function f; per its doc it calls f with the
            // new table's name and returns f's result after cleanup.
            withRepairTable.bindRoot(new repair$with_repair_table_BANG_());
        } catch (Throwable th) {
            // rethrow never returns; the original Throwable, checked or not, propagates unwrapped
            // to the static block, where the JVM wraps any Exception in
            // ExceptionInInitializerError.
            throw rethrow(th);
        }
    }

    /**
     * Fills every static field; RT.var interns each var in the repair namespace, creating that
     * namespace if needed, so all vars exist unbound before load runs.
     */
    public static void __init0() {
        inNsVar = (Var) RT.var("clojure.core", "in-ns");
        repairNs = (AFn) ((IObj) Symbol.intern(null, "metabase-enterprise.semantic-search.repair")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "doc"), "Index repair functionality for detecting and fixing lost deletes in semantic search.\n\n  When `metabase-enterprise.semantic-search.core/repair-index!` is called with the full set of documents\n  that should be in the index, we re-gate new and updated documents, and also populate a temporary repair table\n  with the model/model_id pairs of all provided documents. We use this repair table to do an anti-join against\n  the gate table to find lost deletes that we issue tombstones for."));
        // Built separately from the symbol's doc map with the same text; resetMeta replaces the
        // namespace's metadata with it rather than merging.
        nsMeta = (AFn) RT.map(RT.keyword(null, "doc"), "Index repair functionality for detecting and fixing lost deletes in semantic search.\n\n  When `metabase-enterprise.semantic-search.core/repair-index!` is called with the full set of documents\n  that should be in the index, we re-gate new and updated documents, and also populate a temporary repair table\n  with the model/model_id pairs of all provided documents. We use this repair table to do an anti-join against\n  the gate table to find lost deletes that we issue tombstones for.");
        clojureCoreSym = (AFn) Symbol.intern(null, "clojure.core");
        warnOnReflectionVar = (Var) RT.var("clojure.core", "*warn-on-reflection*");
        populateRepairTable = (Var) RT.var("metabase-enterprise.semantic-search.repair", "populate-repair-table!");
        // populate-repair-table! takes pgvector, a repair table name and documents.
        populateRepairTableMeta = (AFn) RT.map(RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "repair-table-name"), Symbol.intern(null, "documents"))})), RT.keyword(null, "doc"), "Populates the repair table with model/model_id pairs from the provided documents.\n  This creates a whitelist of documents that should exist in the index, to detect lost deletes.", RT.keyword(null, "line"), Integer.valueOf(22), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/repair.clj");
        findLostDeletes = (Var) RT.var("metabase-enterprise.semantic-search.repair", "find-lost-deletes");
        // find-lost-deletes takes pgvector plus the gate and repair table names, in that order.
        findLostDeletesMeta = (AFn) RT.map(RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "gate-table-name"), Symbol.intern(null, "repair-table-name"))})), RT.keyword(null, "doc"), "Performs an anti-join to find documents that exist in the gate table\n  but are not in the repair table. These represent lost deletes.", RT.keyword(null, "line"), Integer.valueOf(38), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/repair.clj");
        findLostDeletesByModel = (Var) RT.var("metabase-enterprise.semantic-search.repair", "find-lost-deletes-by-model");
        // Same three parameters as find-lost-deletes; its doc says it returns a map from model to
        // a vector of ids.
        findLostDeletesByModelMeta = (AFn) RT.map(RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "gate-table-name"), Symbol.intern(null, "repair-table-name"))})), RT.keyword(null, "doc"), "Finds lost deletes and groups them by model for easier processing.\n  Returns a map of {model [id1 id2 ...]}.", RT.keyword(null, "line"), Integer.valueOf(61), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/repair.clj");
        createRepairTable = (Var) RT.var("metabase-enterprise.semantic-search.repair", "create-repair-table!");
        // Marked private; takes pgvector and the repair table name.
        createRepairTableMeta = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "repair-table-name"))})), RT.keyword(null, "doc"), "Creates an empty temporary table for tracking documents during index repair.", RT.keyword(null, "line"), Integer.valueOf(71), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/repair.clj");
        dropRepairTable = (Var) RT.var("metabase-enterprise.semantic-search.repair", "drop-repair-table!");
        // Marked private and has no doc string; same two parameters as create-repair-table!.
        dropRepairTableMeta = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "repair-table-name"))})), RT.keyword(null, "line"), Integer.valueOf(82), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/repair.clj");
        repairTableName = (Var) RT.var("metabase-enterprise.semantic-search.repair", "repair-table-name");
        // Tuple.create() with no arguments is an empty vector, so the single arglist declares a
        // zero-argument function.
        repairTableNameMeta = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create()})), RT.keyword(null, "doc"), "Generates a unique name for a repair table with timestamp for cleanup.\n  Format: repair_<millis-since-epoch>_<short-id>", RT.keyword(null, "line"), Integer.valueOf(91), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/repair.clj");
        withRepairTable = (Var) RT.var("metabase-enterprise.semantic-search.repair", "with-repair-table!");
        // This var is not marked private, unlike the create, drop and name helpers it sits beside.
        withRepairTableMeta = (AFn) RT.map(RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "f"))})), RT.keyword(null, "doc"), "Creates a repair table, executes a function with the table name, and ensures cleanup.\n  Returns the result of calling f with the repair table name.", RT.keyword(null, "line"), Integer.valueOf(99), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/repair.clj");
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // The cast to T is erased at runtime, so the object is thrown as it is and keeps its real
        // type for callers.
        throw (T) th;
    }
}
