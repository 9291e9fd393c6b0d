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
import java.util.concurrent.Callable;

/**
 * Namespace loader for metabase-enterprise.semantic-search.repair. Running it binds the functions
 * used to find lost deletes by anti-joining the gate table against a temporary repair table.
 */
public class repair__init {
    public static Var const__0;
    public static AFn const__1;
    public static AFn const__3;
    public static AFn const__4;
    public static Var const__5;
    public static Var const__6;
    public static AFn const__14;
    public static Var const__15;
    public static AFn const__18;
    public static Var const__19;
    public static AFn const__22;
    public static Var const__23;
    public static AFn const__27;
    public static Var const__28;
    public static AFn const__31;
    public static Var const__32;
    public static AFn const__35;
    public static Var const__36;
    public static AFn const__39;

    static {
        // Constants must exist before load() dereferences them.
        __init0();
        // The finally block pops these bindings whether or not load() succeeds.
        clojure.lang.Compiler.pushNSandLoader(RT.classForName("obvaren.semantic_search.repair__init").getClassLoader());
        try {
            load();
        } finally {
            Var.popThreadBindings();
        }
    }

    /**
     * The namespace is created and its metadata reset before any var below is bound, so all vars
     * belong to it.
     */
    public static void load() {
        try {
            ((IFn) const__0.getRawRoot()).invoke(const__1);
            ((AReference) Namespace.find((Symbol) const__1)).resetMeta((IPersistentMap) const__3);
            ((IFn) new repair$loading__6814__auto____115127()).invoke();
            // The transaction-based library registration is skipped only when the namespace is
            // clojure.core itself.
            if (!((Symbol) const__1).equals(const__4)) {
                LockingTransaction.runInTransaction((Callable) new repair$fn__115129());
            }
            const__5.set(Boolean.TRUE);
            Var populateRepairTable = const__6;
            populateRepairTable.setMeta((IPersistentMap) const__14);
            // populate-repair-table! fills the table with the model and model_id pairs that should
            // exist. Any gate entry missing from it counts as a lost delete.
            populateRepairTable.bindRoot(new repair$populate_repair_table_BANG_());
            Var findLostDeletes = const__15;
            findLostDeletes.setMeta((IPersistentMap) const__18);
            // find-lost-deletes returns gate rows with no matching repair row. A repair table that
            // is missing documents would turn live documents into tombstones.
            findLostDeletes.bindRoot(new repair$find_lost_deletes());
            Var findLostDeletesByModel = const__19;
            findLostDeletesByModel.setMeta((IPersistentMap) const__22);
            // find-lost-deletes-by-model groups the same result as a map of model to a vector of
            // ids.
            findLostDeletesByModel.bindRoot(new repair$find_lost_deletes_by_model());
            Var createRepairTable = const__23;
            createRepairTable.setMeta((IPersistentMap) const__27);
            // The metadata marks create-repair-table! and drop-repair-table! private. They are
            // reached through with-repair-table!, which pairs creation with cleanup.
            createRepairTable.bindRoot(new repair$create_repair_table_BANG_());
            Var dropRepairTable = const__28;
            dropRepairTable.setMeta((IPersistentMap) const__31);
            dropRepairTable.bindRoot(new repair$drop_repair_table_BANG_());
            Var repairTableName = const__32;
            repairTableName.setMeta((IPersistentMap) const__35);
            // repair-table-name takes no arguments and yields names like
            // repair_<millis>_<short-id>. The timestamp lets stale tables be recognised for
            // cleanup.
            repairTableName.bindRoot(new repair$repair_table_name());
            Var withRepairTable = const__36;
            withRepairTable.setMeta((IPersistentMap) const__39);
            // with-repair-table! passes the generated table name to f and returns f's result.
            withRepairTable.bindRoot(new repair$with_repair_table_BANG_());
        } catch (Throwable th) {
            // Rethrows the original throwable so a failed load surfaces as the real cause.
            throw rethrow(th);
        }
    }

    /**
     * Creates the var references and metadata maps for repair.clj. The line and file entries
     * record where each function is defined in the source.
     */
    public static void __init0() {
        const__0 = (Var) RT.var("clojure.core", "in-ns");
        const__1 = (AFn) ((IObj) Symbol.intern(null, "metabase-enterprise.semantic-search.repair")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "doc"), "Index repair functionality for detecting and fixing lost deletes in semantic search.\n\n  When `metabase-enterprise.semantic-search.core/repair-index!` is called with the full set of documents\n  that should be in the index, we re-gate new and updated documents, and also populate a temporary repair table\n  with the model/model_id pairs of all provided documents. We use this repair table to do an anti-join against\n  the gate table to find lost deletes that we issue tombstones for."));
        const__3 = (AFn) RT.map(RT.keyword(null, "doc"), "Index repair functionality for detecting and fixing lost deletes in semantic search.\n\n  When `metabase-enterprise.semantic-search.core/repair-index!` is called with the full set of documents\n  that should be in the index, we re-gate new and updated documents, and also populate a temporary repair table\n  with the model/model_id pairs of all provided documents. We use this repair table to do an anti-join against\n  the gate table to find lost deletes that we issue tombstones for.");
        const__4 = (AFn) Symbol.intern(null, "clojure.core");
        const__5 = (Var) RT.var("clojure.core", "*warn-on-reflection*");
        const__6 = (Var) RT.var("metabase-enterprise.semantic-search.repair", "populate-repair-table!");
        const__14 = (AFn) RT.map(RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "repair-table-name"), Symbol.intern(null, "documents"))})), RT.keyword(null, "doc"), "Populates the repair table with model/model_id pairs from the provided documents.\n  This creates a whitelist of documents that should exist in the index, to detect lost deletes.", RT.keyword(null, "line"), Integer.valueOf(22), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/repair.clj");
        const__15 = (Var) RT.var("metabase-enterprise.semantic-search.repair", "find-lost-deletes");
        const__18 = (AFn) RT.map(RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "gate-table-name"), Symbol.intern(null, "repair-table-name"))})), RT.keyword(null, "doc"), "Performs an anti-join to find documents that exist in the gate table\n  but are not in the repair table. These represent lost deletes.", RT.keyword(null, "line"), Integer.valueOf(38), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/repair.clj");
        const__19 = (Var) RT.var("metabase-enterprise.semantic-search.repair", "find-lost-deletes-by-model");
        const__22 = (AFn) RT.map(RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "gate-table-name"), Symbol.intern(null, "repair-table-name"))})), RT.keyword(null, "doc"), "Finds lost deletes and groups them by model for easier processing.\n  Returns a map of {model [id1 id2 ...]}.", RT.keyword(null, "line"), Integer.valueOf(61), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/repair.clj");
        const__23 = (Var) RT.var("metabase-enterprise.semantic-search.repair", "create-repair-table!");
        const__27 = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "repair-table-name"))})), RT.keyword(null, "doc"), "Creates an empty temporary table for tracking documents during index repair.", RT.keyword(null, "line"), Integer.valueOf(71), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/repair.clj");
        const__28 = (Var) RT.var("metabase-enterprise.semantic-search.repair", "drop-repair-table!");
        const__31 = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "repair-table-name"))})), RT.keyword(null, "line"), Integer.valueOf(82), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/repair.clj");
        const__32 = (Var) RT.var("metabase-enterprise.semantic-search.repair", "repair-table-name");
        const__35 = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create()})), RT.keyword(null, "doc"), "Generates a unique name for a repair table with timestamp for cleanup.\n  Format: repair_<millis-since-epoch>_<short-id>", RT.keyword(null, "line"), Integer.valueOf(91), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/repair.clj");
        const__36 = (Var) RT.var("metabase-enterprise.semantic-search.repair", "with-repair-table!");
        const__39 = (AFn) RT.map(RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "pgvector"), Symbol.intern(null, "f"))})), RT.keyword(null, "doc"), "Creates a repair table, executes a function with the table name, and ensures cleanup.\n  Returns the result of calling f with the repair table name.", RT.keyword(null, "line"), Integer.valueOf(99), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "obvaren/semantic_search/repair.clj");
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
